package com.ixleto.cooke.shelf.model;

//分句表
public class SplitClause {
	public SplitClause()
	{}
	public   String Text="";//字符串：声音对应的文字
	/**
	 * Times are milliseconds into the audio. Seq gives recording order.
	 */
	public   int StartMSec=0;//开始时间：声音的开始时间
	public   int EndMSec=0; //结束时间：声音的结束时间
	public   int	Seq=0;//录音顺序
	public   int	IsTitle=0;//是否标题:0，否，1是
}
