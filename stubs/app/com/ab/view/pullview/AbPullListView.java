// Stand-in for the com.ab UI framework's AbPullListView (the framework is not available): a ListView
// with a refresh row above the data rows and a load-more row below them. A pull down at the top
// or a tap on the top row calls onRefresh; a pull up at the end or a tap on the "加载更多" row
// calls onLoadMore; each only while enabled and not already running (stopRefresh/stopLoadMore end
// it). Item clicks reach the screen's listener only for data rows, with the adapter's position.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView implements AdapterView.OnItemClickListener {

	private AbListViewHeader mHeaderView;
	private AbListViewFooter mFooterView;
	private AbOnListViewListener mListViewListener;
	private OnItemClickListener mOnItemClickListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mDownY;

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new AbListViewHeader(context);
		mFooterView = new AbListViewFooter(context);
		addHeaderView(mHeaderView);
		addFooterView(mFooterView);
		super.setOnItemClickListener(this);
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		mHeaderView.update(enable, mRefreshing);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mLoading = false;
		mFooterView.update(enable, false);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderView.update(mPullRefreshEnable, false);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.update(mPullLoadEnable, false);
	}

	private void startRefresh() {
		if (mPullRefreshEnable && !mRefreshing && mListViewListener != null) {
			mRefreshing = true;
			mHeaderView.update(true, true);
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoading && mListViewListener != null) {
			mLoading = true;
			mFooterView.update(true, true);
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view == mHeaderView) {
			startRefresh();
		} else if (view == mFooterView) {
			startLoadMore();
		} else if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - mDownY;
			float pull = 60 * getResources().getDisplayMetrics().density;
			if (dy > pull && getFirstVisiblePosition() == 0) {
				startRefresh();
			} else if (dy < -pull && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
