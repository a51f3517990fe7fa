/*
 * Integer codes for an install check: absent, current or needing upgrade.
 */
package com.ixleto.cooke.util;

public class EnmPkgStatus 
{
	public static final int UnInstalled = 0;   // 未安装
	
	public static final int IsMaxVersion = 1;  // 当前版本已是 最高版本
	
	public static final int NeedUpgrade = 2;  // 需要升级
}
