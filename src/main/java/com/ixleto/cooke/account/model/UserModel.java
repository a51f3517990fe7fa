package com.ixleto.cooke.account.model;

import com.ixleto.cooke.base.ModelBase;

import java.io.Serializable;

/**
 * Serializable, so an instance can be put into an Intent or Bundle extra and passed between
 * screens.
 */
public class UserModel extends ModelBase implements Serializable{
	public String AccountID="";//用户唯一标识
	public String Name="";//名称
	/**
	 * Coin is the remaining usable balance. It is kept apart from Voucher below, which is a
	 * separate balance.
	 */
	public int Coin=0;//剩余可用代币(入账为正，出帐为负)
	public String UserID="";//用户ID;可以是电话或邮箱等Name字符串形式
	public String Pwd="";//密码
	public String Email="";
	public String Mobile="";
	public String QQ="";//QQ信息
	public String QQNickName="";
	public int LogInType=0;//登录形式,目前为1
	public int Status=0;//是否审核通过
	public String LastDt="";//最后一次登录日期
	public String PubCode="";//手机版本唯一标识 推广使用
	public String IMEI="";
	public String Notice="";//权限公告
	public int Voucher=0;//朵朵币
}
