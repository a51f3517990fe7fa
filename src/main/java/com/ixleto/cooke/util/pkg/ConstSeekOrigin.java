/*
 * Seek origin codes: a position counts from the start, the current position or the end.
 */
package com.ixleto.cooke.util.pkg;

public class ConstSeekOrigin {
	public static int Begin =0;
	public static int Current =1;
	public static int End =2;
}
