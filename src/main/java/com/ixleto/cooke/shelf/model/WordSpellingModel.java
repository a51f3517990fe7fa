package com.ixleto.cooke.shelf.model;

public class WordSpellingModel {
	public String CatalogID="";		//VARCHAR(40) NOT NULL ,--单元栏目号
	public String WordID="";       //VARCHAR(36) NOT NULL CONSTRAINT DF_E_WORDBASEINFO_WORDID DEFAULT(''),  --Word表的ID 对应Word_BaseInfo的ID也可以用WordName代替
	public int  SubType=0;		    //INT CONSTRAINT DF_WORD_SPELLINGTESTRESULT_SUBTYPE DEFAULT(0) NOT NULL,	--栏目子类型 1,2
	public int  Times=0;		   //INT CONSTRAINT DF_WORD_SPELLINGTESTRESULT_TIMES DEFAULT(0) NOT NULL,	--重复次数
	public int  RightCount=0;		//INT CONSTRAINT DF_WORD_SPELLINGTESTRESULT_RIGHTCOUNT DEFAULT(0) NOT NULL,	--正确的次数
	/**
	 * Named ErrorCount here but ErrCount in WordModel, so copying between the two needs explicit
	 * mapping.
	 */
	public int  ErrorCount=0; 	    //INT CONSTRAINT DF_WORD_SPELLINGTESTRESULT_ERRORCOUNT DEFAULT(0) NOT NULL,	--错误的次数
	/**
	 * Dates are kept as strings and start empty, not null.
	 */
	public String LastDt="";			//DATETIME NULL,		--上次复习时间（系数越少，遗忘速度越快，就要越早学习，反之就越迟）
	public String NextDt="";			//DATETIME NULL,		--下次复习时间（系数越少，遗忘速度越快，就要越早学习，反之就越迟）
}
