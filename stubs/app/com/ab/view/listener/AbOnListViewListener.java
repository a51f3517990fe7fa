// Stand-in for the com.ab UI framework's AbOnListViewListener (the framework is not available).
package com.ab.view.listener;

public interface AbOnListViewListener {

	/** A pull at the top of an AbPullListView. */
	void onRefresh();

	/** A pull at the end of an AbPullListView. */
	void onLoadMore();
}
