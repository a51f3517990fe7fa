// Stand-in for the com.ab UI framework (not available): what the header and footer rows of an
// AbPullListView share, a spinner and a text; hidden while the pull is not enabled.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class AbListViewRow extends LinearLayout {

	private ProgressBar mProgressBar;
	private TextView mTextView;
	private String mNormalText;
	private String mBusyText;

	AbListViewRow(Context context, String normalText, String busyText) {
		super(context);
		mNormalText = normalText;
		mBusyText = busyText;
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mProgressBar = new ProgressBar(context);
		addView(mProgressBar, new LayoutParams(pad * 3, pad * 3));
		mTextView = new TextView(context);
		mTextView.setPadding(pad, pad, pad, pad);
		addView(mTextView);
		update(true, false);
	}

	void setProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	/** A row whose pull is off shows nothing and takes no height; a busy row spins. */
	void update(boolean shown, boolean busy) {
		mProgressBar.setVisibility(shown && busy ? VISIBLE : GONE);
		mTextView.setVisibility(shown ? VISIBLE : GONE);
		mTextView.setText(busy ? mBusyText : mNormalText);
	}
}
