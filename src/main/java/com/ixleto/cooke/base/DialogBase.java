/*
 * Base dialog that keeps an optional IDialogCallBack for subclasses to report results through, and
 * offers a long toast helper. The callback stays null when the one-argument constructor is used.
 */
package com.ixleto.cooke.base;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

public class DialogBase extends Dialog {

	protected IDialogCallBack _dlgCallBack = null;

	public DialogBase(Context context) {
		super(context);
	}
	
	public DialogBase(Context context, IDialogCallBack dlgCallBack)
	{
		super(context);
		_dlgCallBack = dlgCallBack;
	}
	
	public void showToastText(String strTxt) {
		Toast.makeText(getContext(), strTxt, Toast.LENGTH_LONG).show();
	}
	
    
}
