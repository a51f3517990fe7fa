/*
 * Pages through three inflated guide views in a ViewPager. The button on the third page records
 * that the guide has been seen, opens the shelf and closes the guide, so Back does not return to
 * it.
 */
package com.ixleto.cooke.shelf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixleto.cooke.R;
import com.ixleto.cooke.util.SharedPreferUtil;

import java.util.ArrayList;

/**
 * Guide pages shown on the first start. The start button on the last page clears the pref
 * "login_first", so WelComeActivity opens the shelf from then on, and goes to the shelf.
 */
public class GuideActivity extends Activity {
	/**
	 * The three pages are inflated once and kept for the screen's life; the adapter only attaches
	 * and detaches them.
	 */
	ArrayList<View> _lstView = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);

		LayoutInflater inflater = LayoutInflater.from(this);
		_lstView.add(inflater.inflate(R.layout.guide_view01, null));
		_lstView.add(inflater.inflate(R.layout.guide_view02, null));
		_lstView.add(inflater.inflate(R.layout.guide_view03, null));

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return _lstView.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its own view, so a page matches only the view it returned.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A view can have one parent, so every page added here is removed again in
				// destroyItem before the pager adds it back.
				container.addView(_lstView.get(position));
				return _lstView.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		// Index 2 is the last page. Its button can be wired before the page is shown because the
		// view already exists.
		Button btn = (Button) _lstView.get(2).findViewById(R.id.startBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferUtil.saveBooleanData(GuideActivity.this, "login_first", false);
				startActivity(new Intent(GuideActivity.this, ShelfActivity.class));
				finish();
			}
		});
	}
}
