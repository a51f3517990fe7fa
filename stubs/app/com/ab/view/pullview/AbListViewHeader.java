// Stand-in for the com.ab UI framework's pull list header (the framework is not available): the row
// above the data rows of an AbPullListView.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AbListViewHeader extends AbListViewRow {

	public AbListViewHeader(Context context) {
		super(context, "下拉刷新", "正在刷新...");
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		setProgressBarDrawable(drawable);
	}
}
