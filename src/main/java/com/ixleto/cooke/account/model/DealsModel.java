/*
 * Record of one account transaction: its type, amount, change in coin value, status, note and
 * date, plus book and type-name fields kept outside the database.
 */
package com.ixleto.cooke.account.model;

import com.ixleto.cooke.base.ModelBase;

public class DealsModel extends ModelBase{
	public String ID="";
	public String AccountID="";
	public String TransType="";//交易类型
	public double PayPrice=0;//原币值
	public int Coin=0;//账户变化币值
	public int Status=0;//状态
	public String Note="";//备注
	public String AddDt="";//交易日期

	//非DB字段
	public String BookId="";
	public String BookName="";
	public String TransType_Name="";
}
