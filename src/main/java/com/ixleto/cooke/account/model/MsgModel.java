/*
 * Record of one message, holding its title, content, time and read flag.
 */
package com.ixleto.cooke.account.model;

import com.ixleto.cooke.base.ModelBase;

public class MsgModel extends ModelBase{
	public String ID = "";//id
	public String Title = "";//标题
	public String AddDt ="";//时间
	public String Content="";//内容
	public int IsRead=0;
}
