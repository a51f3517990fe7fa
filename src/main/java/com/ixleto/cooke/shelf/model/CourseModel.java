package com.ixleto.cooke.shelf.model;

import android.graphics.Bitmap;

import com.ixleto.cooke.base.ModelBase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization also writes BmpCover and CatalogList. Bitmap and CatalogModel are not
 * Serializable, so serializing needs BmpCover null and CatalogList empty.
 */
public class CourseModel extends ModelBase implements Serializable {
	public CourseModel()
	{
	}
	public String   CourseID=""; //                VARCHAR(40)     NOT NULL,
	public String   Name=""; //                    VARCHAR(100)    NOT NULL,
	public int GetWay=0; //       				  INT  CONSTRAINT DF_COURSE_GETWAY DEFAULT(0)  NOT NULL,
	public int TotalPay=0; //                      INT  CONSTRAINT DF_COURSE_TOTALPAY DEFAULT(0)   NOT NULL,
	public String   AddDt=""; //                   DATETIME           NULL,
	/**
	 * Price and CutPrice are whole ints, while PaperPrice below is a double.
	 */
	public int Price=0; //                         INT  CONSTRAINT DF_COURSE_PRICE DEFAULT(0)	NOT NULL,
	public int CutPrice=0; //                      INT  CONSTRAINT DF_COURSE_CUTPRICE DEFAULT(0)	NOT NULL,
	public String   Cover=""; //                   VARCHAR(100)   NULL,
	public String   DB=""; //	  				          VARCHAR(500)   NULL,
	public Bitmap BmpCover=null; //封面图片
	public String   Description="";	 //             VARCHAR(MAX)    NULL,
	public String   EditDt=""; //                  DATETIME           NULL,
	public String   Author=""; //                  VARCHAR(40)         NULL,
	public String   PubName=""; //                 VARCHAR(100)        NULL,
	public int  Stars=0; 		                //INT  CONSTRAINT  DF_COURSE_STARS DEFAULT(0)  NOT NULL,      --星级
	/**
	 * Defaults to 1 here, unlike the 0 status defaults elsewhere, matching DF_COURSE_STATUS.
	 */
	public int  Status=1;		                    //INT  CONSTRAINT  DF_COURSE_STATUS DEFAULT(1)  NOT NULL,
	public int  IsFree=0;		                    //0收费，1免费 默认为收费
	public int  HaveGet=0;
	public String   MainEditor=""; //              VARCHAR(100) NULL, --主编
	public String   ISBN=""; //                    VARCHAR(50) NULL,  --ISBN
	public String   PubDt=""; //                  VARCHAR(20) NULL,  --发行日期
	public String   TotalCount=""; //             VARCHAR(40) NULL,  --印刷次数
	public String   Staravg=""; //                VARCHAR(20) NULL,  --推荐星级
	public int   Grade=0; //                       INT  NULL,         --适用人群
	public double PaperPrice=0.0; //               NUMERIC(15, 2)    NULL,   --平装价
	public String   PubID=""; //                  VARCHAR(40) NULL,  --出版社ID

	public boolean  IsLocal=false;                  //是否本地显示
	public int BuyCount=0;                  //购买人数
	public int  CType=0;              //'课程类型：0为图文，1为音视频，2为PDF形
	public int  IsMPay=0;              //IsMPay   INT  CONSTRAINT DF_COURSE_ISMPAY DEFAULT(0)  NOT NULL,   --时长付费状态（0，不支持，1支持）
	public   int IsJoinMPay=0;              //int  CONSTRAINT DF_COURSE_ISJOINMPAY DEFAULT(0)  NOT NULL ,    --是否能参与时长消费（0，不支持，1支持）
	public ArrayList<CatalogModel> CatalogList =new ArrayList<CatalogModel>();	//Catalog


}
