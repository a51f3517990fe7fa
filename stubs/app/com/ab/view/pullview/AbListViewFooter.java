// Stand-in for the com.ab UI framework's pull list footer (the framework is not available): the row
// below the data rows of an AbPullListView.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AbListViewFooter extends AbListViewRow {

	public AbListViewFooter(Context context) {
		super(context, "加载更多", "正在加载...");
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		setProgressBarDrawable(drawable);
	}
}
