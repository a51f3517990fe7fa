package com.ixleto.cooke.shelf.model;

import com.ixleto.cooke.base.ModelBase;

public class RateModel extends ModelBase {
	public RateModel()
	{}
	public  String    ExchangeRateID="";		//VARCHAR(40) NOT NULL,
	/**
	 * Held as text, so parse it before using it as a number.
	 */
	public  String  Rate="";		    //VARCHAR(40) NOT NULL ,			--汇率
	public  String  Note="";		    //VARCHAR(2000) NULL ,			--备注
	public  String  AddDt="";		    //DATETIME NOT NULL,			--添加日期
	public  String  StartDt="";		    //DATETIME  NULL,	            --启用日期


}
