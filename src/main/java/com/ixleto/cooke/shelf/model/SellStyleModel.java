package com.ixleto.cooke.shelf.model;

import com.ixleto.cooke.base.ModelBase;

public class SellStyleModel extends ModelBase {
	public SellStyleModel()
	{}
	public  String    StyleID="";     //VARCHAR(40) NOT NULL, --销售模式编号
	public  String    Name="";      //VARCHAR(128) NOT NULL ,
	/**
	 * Strings although the columns are NUMERIC(15,2), so parse before comparing or adding.
	 */
	public  String    Price="";      //NUMERIC(15, 2) NULL ,
	public  String    CutPrice="";    //NUMERIC(15, 2) NULL ,
	public  String    Note="";      //VARCHAR(500) NULL ,
}
