package com.ixleto.cooke.shelf.model;

import com.ixleto.cooke.base.ModelBase;

//资源文件表：type：1为提问资源，2为极速咨询资源，3为答案，4为极速咨询答案
public class ResFileModel extends ModelBase {
	public ResFileModel()
	{}
	public  String ID=""; //uniqueidentifier
	/**
	 * Its target kind follows the type code above, but this class has no type field.
	 */
	public  String ResID=""; //提问ID或提问回复ID或极速咨询ID或资源ID
	public  String FileName=""; //VARCHAR(500)
	public  String AddDt=""; //DATETIME
	public  String EditDt=""; //DATETIME null,		--更新日期
}
