/*
 * Status codes that DownFile puts in ProgressInfo.Status and Message.what.
 */
package com.ixleto.cooke.util.http;

public class EnmDownStatus 
{
	public static final int UnKnown=0;
	public static final int START=1;
	public static final int DOWNLOADING=2;
	public static final int PAUSE=3;
	public static final int FINISHED=4;
	public static final int ERROR=5;
}
