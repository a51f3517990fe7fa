/*
 * Integer user-state codes: 0 unknown, then logged in, logged out, forbidden and expired.
 */
package com.ixleto.cooke.util;

public class EnmUserStatus 
{
	 public static final int UnKnown = 0; //未知
	 
	 public static final int LogIn = 1;   // 登入
	 
	 public static final int LogOut = 2;    // 登出
	 
	 public static final int Forbidden = 3;   // 禁止使用
	 
	 public static final int Expire = 4;    // 过期
}
