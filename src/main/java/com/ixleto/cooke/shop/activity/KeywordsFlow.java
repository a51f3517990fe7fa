/*
 * Places up to ten keywords in a frame, one per horizontal band, each with a random font size,
 * colour and left offset, then animates them in. Callers clear with rubKeywords, add with
 * feedKeyword, then call go2Show. If the view has no size yet, the request waits and onSizeChanged
 * replays it after layout.
 */
package com.ixleto.cooke.shop.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Cloud of hot keywords. Up to ten fed keywords are shown as TextViews, one per row of the area
 * at a random horizontal place; a click on one reaches the item click listener with its TextView.
 */
public class KeywordsFlow extends FrameLayout {
	private static final int MAX = 10;
	/** go2Show(1): the keywords grow in where they stand; go2Show(2): they fly out of the centre. */
	private static final int ANIMATION_OUT = 2;
	/**
	 * One of these colours is picked at random for each keyword.
	 */
	private static final int[] COLORS = { 0xff1e6fb5, 0xffc2381f, 0xff2e8b3a, 0xff8a3fa8, 0xffb5761e };

	ArrayList<String> _lstKeywords = new ArrayList<String>();
	long _lDuration = 800L;
	View.OnClickListener _itemClick = null;
	/**
	 * _iPendingType 0 means no show is waiting; any other value is the animation type to replay.
	 */
	int _iPendingType = 0;
	Random _random = new Random();

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long lDuration) {
		_lDuration = lDuration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		_itemClick = listener;
	}

	/**
	 * Keywords past the tenth are dropped until rubKeywords empties the set.
	 */
	public boolean feedKeyword(String strKeyword) {
		if (_lstKeywords.size() >= MAX) return false;
		_lstKeywords.add(strKeyword);
		return true;
	}

	public void rubKeywords() {
		_lstKeywords.clear();
	}

	/**
	 * Replaces the shown keywords with the fed set. Before the first layout the size is unknown,
	 * so the set is shown once onSizeChanged gives it.
	 */
	public void go2Show(int iAnimType) {
		int iW = getWidth();
		int iH = getHeight();
		if (iW == 0 || iH == 0) {
			_iPendingType = iAnimType;
			return;
		}
		// Earlier keyword views are removed, so each call shows only the current set.
		removeAllViews();
		int iCount = _lstKeywords.size();
		for (int i = 0; i < iCount; i++) {
			TextView txv = new TextView(getContext());
			txv.setText(_lstKeywords.get(i));
			// setTextSize takes sp here, so the size is one of 14, 17, 20 or 23.
			txv.setTextSize(14 + _random.nextInt(4) * 3);
			txv.setTextColor(COLORS[_random.nextInt(COLORS.length)]);
			txv.setOnClickListener(_itemClick);
			// Measuring with no limits gives the text's natural size, which is needed to place it
			// before layout.
			txv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int iTxvW = txv.getMeasuredWidth();
			int iTxvH = txv.getMeasuredHeight();

			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The left edge is picked from 0 up to the width minus the text width, so the text
			// stays inside. For width 480 and text 100 that is 0..380. A text wider than the frame
			// starts at 0.
			lp.leftMargin = _random.nextInt(Math.max(iW - iTxvW, 0) + 1);
			// Each keyword gets its own band: height 400 with 8 keywords gives tops 0, 50, …, 350.
			// iCount is at least 1 inside the loop.
			lp.topMargin = i * iH / iCount;
			addView(txv, lp);

			Animation anim;
			if (iAnimType == ANIMATION_OUT) {
				// From the centre of the flow to the keyword's place.
				float fFromX = iW / 2f - (lp.leftMargin + iTxvW / 2f);
				float fFromY = iH / 2f - (lp.topMargin + iTxvH / 2f);
				anim = new TranslateAnimation(fFromX, 0, fFromY, 0);
			} else {
				anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			}
			// Fade and move or scale share one interpolator and one duration, so they finish
			// together.
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.addAnimation(anim);
			set.setDuration(_lDuration);
			txv.startAnimation(set);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size does not trigger the replay; the pending type is cleared before posting so
		// the show runs only once.
		if (_iPendingType != 0 && w > 0 && h > 0) {
			final int iType = _iPendingType;
			_iPendingType = 0;
			// Views are not added during layout; the show runs right after it.
			post(new Runnable() {
				@Override
				public void run() {
					go2Show(iType);
				}
			});
		}
	}
}
