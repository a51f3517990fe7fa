// Stand-in for the com.ab UI framework's AbTitleBar (the framework is not available): a bar with a
// logo that works as a back button, a title, and views added on the right.
package com.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class AbTitleBar extends LinearLayout {

	private ImageView mLogoView;
	private TextView mTitleTextView;
	private LinearLayout mRightLayout;
	private PopupWindow mPopupWindow;

	public AbTitleBar(final Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));

		mLogoView = new ImageView(context);
		mLogoView.setVisibility(GONE);
		// The logo closes the screen unless the screen sets its own listener on getLogoView().
		mLogoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		addView(mLogoView);

		mTitleTextView = new TextView(context);
		mTitleTextView.setTextColor(Color.WHITE);
		mTitleTextView.setTextSize(18);
		mTitleTextView.setGravity(Gravity.CENTER);
		addView(mTitleTextView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		mRightLayout = new LinearLayout(context);
		mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(mRightLayout);
	}

	public void setLogo(int resId) {
		mLogoView.setImageResource(resId);
		mLogoView.setVisibility(VISIBLE);
	}

	public ImageView getLogoView() {
		return mLogoView;
	}

	public void setTitleText(String text) {
		mTitleTextView.setText(text);
	}

	public void setTitleTextBackgroundResource(int resId) {
		mTitleTextView.setBackgroundResource(resId);
	}

	/** Tapping the title then drops the view down under it; hideWindow() closes it. */
	public void setTitleTextDropDown(View view) {
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mTitleTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.showAsDropDown(mTitleTextView);
			}
		});
	}

	public void hideWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/** Views are placed left to right in the order added. */
	public void addRightView(View view) {
		mRightLayout.addView(view);
	}
}
