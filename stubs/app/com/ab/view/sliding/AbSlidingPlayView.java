// Stand-in for the com.ab UI framework's AbSlidingPlayView (the framework is not available): the
// added pages are shown one at a time and turned on a timer while playing.
package com.ab.view.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class AbSlidingPlayView extends ViewFlipper {

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startPlay() {
		startFlipping();
	}

	public void stopPlay() {
		stopFlipping();
	}
}
