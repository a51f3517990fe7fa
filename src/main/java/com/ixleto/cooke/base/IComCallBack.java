/*
 * Single-method callback that receives a result as an untyped Object.
 */
package com.ixleto.cooke.base;

/**
 * 业务处理函数
 */
public interface IComCallBack {
	public void CallBack(Object o);
}
