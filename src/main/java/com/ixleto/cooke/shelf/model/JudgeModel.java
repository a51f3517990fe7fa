package com.ixleto.cooke.shelf.model;

import com.ixleto.cooke.base.ModelBase;

public class JudgeModel extends ModelBase {
	public JudgeModel()
	{}
	public	String	ID="";		        //NUNIQUEIDENTIFIER,
	public	String	CourseID="";		//VARCHAR(40)   NOT NULL , --目录编号
	/**
	 * Spelled accountID, lower-case first letter, unlike the other fields.
	 */
	public	String	accountID="";		//VARCHAR(40)   NOT NULL ,  --用户ID
	public	String	AddDt="";		//DATETIME
	public	String	Note="";		//  VARCHAR(150)  NULL , --审核备注
	/**
	 * Star starts at 0 and IMEI empty, matching their column defaults.
	 */
	public  int    Star=0;		     //INT    NOT NULL CONSTRAINT DF_TABLENAME_NODATE DEFAULT(0),--星级
	public  String IMEI="";		    //VARCHAR(20) NOT NULL CONSTRAINT DF_TABLENAME_IMEI DEFAULT(''),--IMEI
	public  String Content="";		 //VARCHAR(200)  NULL , --评论内容
	public  String PersonName="";	//VARCHAR(40) NULL , --评论人名称


}
