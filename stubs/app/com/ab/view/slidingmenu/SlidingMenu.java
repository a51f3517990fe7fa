// Stand-in for the com.ab UI framework's SlidingMenu (the framework is not available): the activity's
// content gets a menu layer over its left side that showMenu() shows and showContent() hides
// (a tap beside the menu hides it too). No drag gestures, shadow or fade.
package com.ab.view.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private FrameLayout mMenuLayer;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
		mMenuLayer = new FrameLayout(context);
		mMenuLayer.setVisibility(GONE);
		mMenuLayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
	}

	/** Only LEFT is used. */
	public void setMode(int mode) {
	}

	/**
	 * These setters are empty in this stub, so touch mode, shadow width, shadow drawable and fade
	 * degree are ignored. In the SlidingMenu library they set which touches open the menu and how
	 * its edge shadow and fade look.
	 */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	/** The menu leaves this much of the content uncovered on its right. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		addView(mMenuLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResID) {
		View menu = LayoutInflater.from(getContext()).inflate(layoutResID, mMenuLayer, false);
		menu.setClickable(true);
		if (menu.getBackground() == null) {
			menu.setBackgroundColor(Color.WHITE);
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = mBehindOffset;
		mMenuLayer.removeAllViews();
		mMenuLayer.addView(menu, params);
	}

	public boolean isMenuShowing() {
		return mMenuLayer.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		mMenuLayer.setVisibility(VISIBLE);
	}

	public void showContent() {
		mMenuLayer.setVisibility(GONE);
	}
}
