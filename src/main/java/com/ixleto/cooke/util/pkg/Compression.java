/*
 * Compression method codes as used in ZIP entries: 0 stores data unchanged, 8 means Deflate.
 */
package com.ixleto.cooke.util.pkg;

public class Compression
{
	public static final int Store =0;
	public static final int Deflate =8;
}
