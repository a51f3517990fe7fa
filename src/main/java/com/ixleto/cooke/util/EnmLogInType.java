package com.ixleto.cooke.util;

/**
 * 登录类型
 */
public class EnmLogInType 
{	
	/**
	 * 0 is also Java's default int value, so an unset field reads as UnKnown.
	 */
	public static final int UnKnown = 0;  		// 未知
	public static final int UserID = 1;			// 用户名 
	public static final int QQ = 2;				// QQ
}
