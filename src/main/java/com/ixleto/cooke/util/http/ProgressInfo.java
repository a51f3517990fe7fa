/*
 * Holds a transfer's progress counters in public fields and derives the completed percentage from
 * them.
 */
package com.ixleto.cooke.util.http;

public class ProgressInfo
{
	public int Status=0;
	public long TotalLen=0;
	public long DownLen=0;
	public int SegLen=0;
	public String Descript="";
	public String ShortName="";
	/**
	 * Example: DownLen 50 of TotalLen 200 gives 25.0. A TotalLen of zero or below gives 0 instead
	 * of dividing.
	 */
	public double GetPercentage()
	{
		double dPercent=0;
		if(TotalLen>0)
		{
			dPercent=100*DownLen*1.0/TotalLen;
		}
		return dPercent;
	}
}
