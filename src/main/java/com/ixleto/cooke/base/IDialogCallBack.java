/*
 * Callback that a dialog calls when it closes, passing one of the result codes below and an
 * object.
 */
package com.ixleto.cooke.base;

/**
 * 对话框回调
 */
public interface IDialogCallBack {
	public static int CODE_SUCCESS=1; // 成功
	public static int CODE_NEEDBUY=2; // 需要购买
	public static int CODE_NOINSTALLPKG=3; // 没有安装包
	public static int CODE_NEEDGET=4; // 需要领取
	public void dialogClosed(int iResult,Object obj);
}
