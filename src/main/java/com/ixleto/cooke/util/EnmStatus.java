package com.ixleto.cooke.util;

/**
 * 状态
 */
public class EnmStatus 
{	
	/**
	 * 0 matches an unset int, so an unassigned status reads as UnKnown rather than success or
	 * failure.
	 */
	public static final int UnKnown = 0;  		// 未知
	public static final int SUCCESS = 1;			// 成功 
	public static final int ERROR = 2;				// 失败
}
