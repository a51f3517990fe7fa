/*
 * Integer codes classifying content as other, non-interacting or interacting practice.
 */
package com.ixleto.cooke.util;

/**
 * 内容类型
 */
public class EnmCType 
{	
	public static int Other = 0;  				// 其它类型,包括Word,Pdf,媒件等
	public static int NonInteracting = 1;		// 非交互练习 
	public static int Interacting = 2;			// 交互练习
}
