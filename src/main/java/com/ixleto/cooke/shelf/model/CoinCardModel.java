package com.ixleto.cooke.shelf.model;

import com.ixleto.cooke.base.ModelBase;

public class CoinCardModel extends ModelBase {
	public CoinCardModel()
	{}
    /**
     * No initializer, so it starts at 0 (normal), matching the column default.
     */
    public	int 	Status;		                        //TINYINT NOT NULL CONSTRAINT DF_COINCARD_STATUS DEFAULT ((0)) --0正常，1禁用
	public	String	CardID="";		                  //VARCHAR(40) NOT NULL,
    /**
     * Coin and Money are held as text, not numbers, so parse them before any arithmetic.
     */
    public	String	Coin="";		                    //VARCHAR(40)  NOT NULL,
    public	String	Money="";		                   //VARCHAR(40)  NOT NULL,
    public	String	Code="";		                   //VARCHAR(40)  NOT NULL,
    public	String	ExpireDt="";		                //DATETIME NOT NULL,	    --失效日期
    public	String	AddDt="";		                   // 	DATETIME NOT NULL,	    --添加日期
    public	String	UseDt="";		                    //DATETIME NULL,		    --使用日期
}
