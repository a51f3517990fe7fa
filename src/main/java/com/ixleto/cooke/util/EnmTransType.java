package com.ixleto.cooke.util;

/**
 * 交易类型
 */
public class EnmTransType 
{	
	/**
	 * Here 0 is a real type, Recharge, so an unset int field reads as a recharge.
	 */
	public static final int Recharge = 0;  		// 充值
	public static final int Refund = 1;			// 退款 
	public static final int Give = 2;			// 赠送
	public static final int ByGiving = 3;		// 被赠送 
	public static final int Buy = 4;			// 购买
	public static final int BuyMPay = 5;		// 移动支付购买 
}
