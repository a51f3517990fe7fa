/*
 * Shows a paged list of free-trial courses and loads more pages as the user pulls up at the bottom
 * of the list. onCreateView inflates the layout, resets the paging state and wires the load-more
 * and row-click listeners, then requests page one through ShopHttpUtil with _hdl_http_GetFreeList
 * as the reply handler. The handler creates the adapter on the first successful reply and appends
 * rows on later ones. It advances _iCurrentPage and turns off load-more once that counter passes
 * the server's TotalPage. The handler and the listeners all share _iCurrentPage, _iTotal and
 * adapter.
 */
package com.ixleto.cooke.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.FragmentBase;
import com.ixleto.cooke.shelf.activity.BookDetailActivity;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shop.adapter.FreeReadingAdapter;
import com.ixleto.cooke.shop.http.ShopHttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：在线体验
 */
public class FreeReadingFragement extends FragmentBase {
	/**
	 * The list view in the inflated layout, set in onCreateView; the handler uses it to attach the
	 * adapter and end the footer spinner.
	 */
	private AbPullListView mAbPullListView = null;
	/*
	 * 当前加载的页面 本对象生命周期内有效
	 */
	private int _iCurrentPage = 1;
	private FreeReadingAdapter adapter = null;
	private int _iPageSize = 15;
	private Context _ctx = null;
	/**
	 * Page count from the latest successful reply's TotalPage, compared with _iCurrentPage to
	 * decide when to stop loading.
	 */
	private int _iTotal = 0;

	/**
	 * The reply's "List" entry is cast straight to ArrayList<CourseModel>, which is the unchecked
	 * cast this annotation silences.
	 */
	@SuppressWarnings("unchecked")
	private Handler _hdl_http_GetFreeList = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Code 2 is the error reply: after HandError the footer spinner is stopped, and the
			// page counter is left alone so the next pull asks for the same page again.
			if (msg.what == 2) {
				HandError(msg);
				mAbPullListView.stopLoadMore();
			} else if (msg.what == 1) {
				JSONObject iobj = (JSONObject) msg.obj;
				ArrayList<CourseModel> books = null;
				try {
					_iTotal = Integer.parseInt(iobj.getString("TotalPage"));
					books = (ArrayList<CourseModel>) iobj.get("List");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The first reply attaches a new adapter; later replies append to the same one and
				// notify it, so rows already loaded stay in the list.
				if (adapter == null) {
					adapter = new FreeReadingAdapter(_ctx, books);
					mAbPullListView.setAdapter(adapter);
				} else {
					adapter.AppendBook(books);
					adapter.notifyDataSetChanged();
				}
				// The page only counts as loaded when it brought rows, so an empty reply leads to
				// the same page being requested next time.
				if (books.size() > 0)
					_iCurrentPage++;
				// Example: with TotalPage 3, loading page 3 moves the counter to 4, 3 < 4 holds,
				// and load-more is switched off.
				if (_iTotal < _iCurrentPage) {
					mAbPullListView.setPullLoadEnable(false);
				}

				// Any exception from stopLoadMore is swallowed here so it cannot escape
				// handleMessage.
				try {
					mAbPullListView.stopLoadMore();
				} catch (Exception e) {

				}
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_freereading_layout, null);
		// The hosting activity's base context, used for requests, the adapter and the detail
		// intent; the activity is attached when onCreateView runs.
		_ctx = this.getActivity().getBaseContext();

		mAbPullListView = (AbPullListView) view
				.findViewById(R.id.shop_free_lstv);

		// 设置进度条的样式
		mAbPullListView.setPullRefreshEnable(false);
		// Pull-to-refresh is off and onRefresh is empty, so the footer's load-more is the only way
		// to fetch further pages.
		mAbPullListView.setPullLoadEnable(true);
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));

		// These override the field defaults, so every request from this fragment asks for 5 items
		// starting at page 1. A view made anew gets its own adapter.
		_iPageSize = 5;
		_iCurrentPage = 1;
		adapter = null;

		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Asks for page _iCurrentPage, which only changes when a reply is handled, so two
				// pulls before a reply request the same page.
				ShopHttpUtil.getFreeFragementList(_ctx, _iPageSize,
						_iCurrentPage, _hdl_http_GetFreeList);

			}
		});

		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each row view's tag is expected to hold its CourseModel, whose CourseID goes
					// to BookDetailActivity as the "ID" extra.
					CourseModel mdl = (CourseModel) view.getTag();	
					Intent intent = new Intent();
					intent.setClass(_ctx, BookDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("ID", mdl.CourseID);
					intent.putExtras(bundle);
					startActivity(intent);				
				}
			});
		// The first page is requested at once; its reply builds the adapter in the handler.
		ShopHttpUtil.getFreeFragementList(_ctx, _iPageSize, _iCurrentPage,
				_hdl_http_GetFreeList);

		return view;
	}
}
