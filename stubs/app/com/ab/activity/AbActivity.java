// Stand-in for the com.ab UI framework's AbActivity (the framework is not available): a support
// FragmentActivity that shows a title bar above a content area built in code.
package com.ab.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends FragmentActivity {

	protected LayoutInflater mInflater;
	protected AbTitleBar mAbTitleBar;
	private FrameLayout mContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		mAbTitleBar = new AbTitleBar(this);
		mContentLayout = new FrameLayout(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(mAbTitleBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(mContentLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}

	/** Replaces whatever is under the title bar with the given layout. */
	public void setAbContentView(int layoutResID) {
		mContentLayout.removeAllViews();
		mInflater.inflate(layoutResID, mContentLayout);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** May be called from any thread. */
	public void showToastInThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(text);
			}
		});
	}

	public void showDialog(String title, String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/** A confirm dialog: the listener runs when OK is pressed. */
	public void showDialog(String title, String msg, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", onOk).setNegativeButton("取消", null).show();
	}
}
