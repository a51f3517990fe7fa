/*
 * File access mode codes. ReadWrite is Read and Write combined, since 3 = 1 | 2.
 */
package com.ixleto.cooke.util.pkg;

public class FileAccess
{
	public static int Read=1 ;
	public static int Write=2 ;
	public static int ReadWrite=3 ;
}
