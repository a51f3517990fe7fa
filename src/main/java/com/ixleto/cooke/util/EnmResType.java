/*
 * Integer resource-type codes: structural kinds use 0 to 3, while PDF, media and word kinds start
 * at 10, leaving a gap.
 */
package com.ixleto.cooke.util;

public class EnmResType 
{
	public static final int Common = 0; 		// 普通的模块  
    public static final int Course = 1; 		// 课本
    public static final int ColumnSet = 2;	 	// 栏目集合 
    public static final int SubColumnSet = 3;  	// 子级栏目集合
    public static final int PDF = 10;  			// PDF  
    public static final int MEDIA = 11;  		// 多媒件
    public static final int WORD = 12;  		// WORD单词
}
