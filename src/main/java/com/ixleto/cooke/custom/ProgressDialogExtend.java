/*
 * ProgressDialog preset as a spinner with a title, a message and the launcher icon; the user can't
 * cancel it, so the caller must dismiss it.
 */
package com.ixleto.cooke.custom;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixleto.cooke.R;

//重绘 进度条弹出框
public class ProgressDialogExtend extends ProgressDialog{
	/**
	 * This constructor skips setStyle, so none of the preset style, title, message or icon is
	 * applied.
	 */
	public ProgressDialogExtend(Context context, int theme) {
		super(context, theme);
	}
	
	public ProgressDialogExtend(Context context) {
		super(context);
		setStyle("处理中", "请稍加等待...");
	}
	
	public ProgressDialogExtend(Context context,String strTitle,String strMsg)
	{
		super(context);
		setStyle(strTitle, strMsg);
	}
	
	private void setStyle(String strTitle,String strMsg)
	{
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		setTitle(strTitle);
		setMessage(strMsg);
		
		setIcon(R.drawable.ic_launcher);
		setIndeterminate(false);
		// With cancel turned off, neither the back key nor a touch outside closes the dialog.
		setCancelable(false);
	}
	
}
