// Stand-in for the com.ab UI framework's AbHorizontalProgressBar (the framework is not available):
// a horizontal ProgressBar.
package com.ab.view.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AbHorizontalProgressBar extends ProgressBar {

	public AbHorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
