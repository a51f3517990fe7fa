package com.ixleto.cooke.shelf.model;

public class WordModel {
public WordModel()
{}
public  long  ID=0;	          //ID NUMERIC(18,0) IDENTITY(1,1) NOT NULL,	--自成长
public  String  A="";	          //Word VARCHAR(128) NOT NULL,				--单词
public  String  AA="";	    //WordAlt VARCHAR(500) NULL,			    --单复数形式（英英解释）
public  String  B="";	      //Meaning VARCHAR(500) NULL,			    --中文意义
public  String  BB="";	   //MeaningAlt VARCHAR(500) NULL,			    --中文意义复数(中文汉语多义同形)
public  String  VoiceFile="";	    //VoiceFile VARCHAR(250) NULL,		     	--单词与短句，保存对应的音频文件名
public  String  PicFile="";	        //PicFile VARCHAR(250) NULL,		      	--图片文件夹
public  String  Yb="";	    //Phonetic VARCHAR(250) NULL,				--拼写音标记
public  int  RightCount=0;	    //RightCount INT CONSTRAINT DF_WORD_RIGHTCOUNT DEFAULT(0) NOT NULL,	--     --正确单词数量
public  int  ErrCount=0;	     //ErrCount INT CONSTRAINT DF_WORD_ERRCOUNT DEFAULT(0) NOT NULL,		   --     --考试的时候正常的提交该单词和错题记录条数，用于显示太犯了就要印象加深，突破一定次数才跳转到一遍学习、发音水平均衡
public  int  IsPassed=0;	     //IsPassed INT CONSTRAINT DF_WORD_STATUS DEFAULT(0) NOT NULL,	 	    --     --该题是否已经通过
public  String  InputEn="";	      //InputEn VARCHAR(500) NULL,			                    --标记备注做题的英文答案(默认为空)
public  String  Changed="";	      //Changed VARCHAR(100) NULL,			      	--新增属性，该题目是否已修改，并使用
public  String  ColumnSetID="";  //ColumnSetID VARCHAR(40) NOT NULL CONSTRAINT DF_WORD_COLUMNSETID DEFAULT(''),--该学习的记录ID，用于区别是哪次的考试
public  String  ColumnID="";	      //ColumnID VARCHAR(40) NOT NULL CONSTRAINT DF_WORD_COLUMNID DEFAULT(''),	--ColumnSetID对应栏目ID,该题目学习过一次、就表标记记录一次
public  int  Times=0;	        //TIMES INT CONSTRAINT ＤＦ＿A＿ＴＩＭＥＳ ＤＥＦＡＵＬＴ((0)) NOT NULL              --听写重复次数（默认为0）
public  int  Score=0;	       //Score INT CONSTRAINT ＤＦ＿WORDLIBRAY_SCORE DEFAULT((0)) NOT NULL ,	--单词得分（默认为0）
public  int  Seq=0;	          //ItemSeq INT CONSTRAINT DF_ITEM_ITEMSEQ DEFAULT((0)) NOT NULL,		--排序
public  int  ExamTimes=0;	    //ExamTimes INT CONSTRAINT ＤＦ＿A＿ＥＸＡＭＴＩＭＥ ＤＥＦＡＵＬＴ((0)) NOT NULL	    --考试次数（默认为0）
public  String  AddDt="";	     //DATETIME NOT NULL

public long ZT=0;
public int SubType=0;//0为拼写测试,1为本地拼写总结(对错一起)类型
/**
 * Share of correct answers out of all answers, between 0 and 1 for non-negative counts. For
 * example, 3 right and 1 wrong gives 0.75.
 */
public double getRightRate()
{
	double dVal=0.0;
	// With no answers yet it returns 0 rather than dividing by zero.
	if(RightCount+ErrCount>0)
	{
		// Multiplying by 1.0 forces floating division; integer division would give 0 for 3/4.
		dVal=RightCount*1.0/(RightCount+ErrCount);
	}
	return dVal; 
}

}
