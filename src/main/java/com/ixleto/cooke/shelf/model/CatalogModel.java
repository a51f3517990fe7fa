package com.ixleto.cooke.shelf.model;

import java.util.ArrayList;

public class CatalogModel {
	public CatalogModel()
	{}
	public	String	ID="";		//              		VARCHAR(40)  NOT NULL,
	public	String	ParentID="";		//        		VARCHAR(40)  NOT NULL,
	public	String	Name="";		//            		VARCHAR(100) NOT NULL,
	/**
	 * Defaults to 1, as the column default does.
	 */
	public	int	    OrderNo=1;		      //          		INT CONSTRAINT DF_CATALOG_ORDERNO DEFAULT(1) NOT NULL,
	public	int	    IsFree=0;		          //    		INT NOT NULL       --0收费，1免费 默认为收费
	public	int	    IsColumn=0; 		      //    		INT NOT NULL       --是否为栏目，0为目录，1为栏目
	public	int	    ResType=0;  		      //    		INT NOT NULL       --资源类型0图文，1音频，2PDF,3流媒体
	public	String	Description="";		//          	VARCHAR(500) NULL, --目录描述
	public	String	AddDt="";    		  	//DATETIME NOT NULL,	    --添加日期
    public  String  EditDt=""; 		        //  DATETIME null,		--更新日期
	/**
	 * Holds child catalogs, forming a tree. It starts empty, never null.
	 */
	public	ArrayList<CatalogModel> CatalogList=new 	ArrayList<CatalogModel>();		//CatalogList,
	public	int    Status=0;			//0正常，1不正常
	public  int ShowFreeText=0;/*免费课程的凭证:0不显示，1显示*/
    public  String Icon="";

}
