/*
 * Dialog subclass that only passes its context and optional callback on to DialogBase.
 */
package com.ixleto.cooke.base;

import android.content.Context;

public class CountDownDlg extends DialogBase {
	
	public CountDownDlg(Context context, IDialogCallBack dlgCallBack) {
		super(context, dlgCallBack);

	}
	
	public CountDownDlg(Context context) {
		super(context);

	}
	
}
