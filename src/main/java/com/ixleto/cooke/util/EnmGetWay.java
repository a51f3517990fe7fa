/*
 * Integer codes 0 to 4 recording how an item was obtained, 0 meaning not obtained.
 */
package com.ixleto.cooke.util;

public class EnmGetWay 
{   
	public static final int UnGet = 0; 		// 未获取
	public static final int Buy = 1; 		// 通过购买获取
	public static final int Free = 2; 		// 免费获取(通过发放的学习卡或自动激活获取)
	public static final int ScanFree = 3; 	// 扫一扫免费获取
	public static final int MPay = 4; 		// 通过移动支付购买的
}
