package com.ixleto.cooke.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of PDF pages that turns one page per fling, where a plain Gallery would run on over
 * several.
 */
public class GalleryExtend extends Gallery {

	public GalleryExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the left shows the next page, a fling to the right the previous one.
		int iKey = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		onKeyDown(iKey, null);
		return true;
	}
}
