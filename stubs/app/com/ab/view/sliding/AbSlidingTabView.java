// Stand-in for the com.ab UI framework's AbSlidingTabView (the framework is not available): a row of
// tabs over a support ViewPager of support Fragments; tapping a tab shows its fragment.
package com.ab.view.sliding;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbSlidingTabView extends LinearLayout {

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private List<TextView> mTabs = new ArrayList<TextView>();
	private int mTabTextColor = Color.BLACK;
	private int mTabSelectColor = Color.BLACK;
	private int mTabBackgroundResource;
	private int[] mTabPadding = new int[4];

	public AbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mViewPager = new ViewPager(context);
		mViewPager.setId(View.generateViewId());
		addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mAdapter = new FragmentPagerAdapter(((FragmentActivity) context).getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabs();
			}
		});
	}

	public void addItemView(String title, Fragment fragment) {
		final int index = mTabs.size();
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(index);
			}
		});
		mTabLayout.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mTabs.add(tab);
		mFragments.add(fragment);
		mAdapter.notifyDataSetChanged();
		updateTabs();
	}

	public void setTabTextColor(int color) {
		mTabTextColor = color;
		updateTabs();
	}

	public void setTabSelectColor(int color) {
		mTabSelectColor = color;
		updateTabs();
	}

	public void setTabBackgroundResource(int resId) {
		mTabBackgroundResource = resId;
		updateTabs();
	}

	public void setTabLayoutBackgroundResource(int resId) {
		mTabLayout.setBackgroundResource(resId);
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		mTabPadding = new int[] { left, top, right, bottom };
		updateTabs();
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	private void updateTabs() {
		for (int i = 0; i < mTabs.size(); i++) {
			TextView tab = mTabs.get(i);
			boolean selected = i == mViewPager.getCurrentItem();
			if (mTabBackgroundResource != 0) {
				tab.setBackgroundResource(mTabBackgroundResource);
			}
			tab.setPadding(mTabPadding[0], mTabPadding[1], mTabPadding[2], mTabPadding[3]);
			tab.setTextColor(selected ? mTabSelectColor : mTabTextColor);
			tab.setSelected(selected);
		}
	}
}
