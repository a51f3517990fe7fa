/*
 * Plain data holder for one bookmark, giving where in a column it points and the note shown with
 * it; each field starts empty or zero.
 */
package com.ixleto.cooke.shelf.model;

import com.ixleto.cooke.base.ModelBase;

//标签模块
public class BookMark extends ModelBase {
	public BookMark()
	{}
	public	String	ID="";		//NUNIQUEIDENTIFIER,
	public	String	ColumnID="";		//VARCHAR(40),		  --如果是指针，Item="1"和Item.Value均为目录ID
	public	int	PageNum=0;		//          --如果是图文型，Item="2"和Item.Value为页面ID，如果是音频型，Item="2"=时间位置、如果是PDF形，Item="2"=页位置
	public	double	Percent=0.0;		//          --Item="3"和Item.Vlaue版面位置，版面上、根据学习内容不同，可以选择括图文，音视频、PDF等位置信息，用于逻辑判断
	public	String	Note="";		//          --Item="4"和Item.Value,用于显示的备注
	public	String	AddDt="";		//DATETIME
}
