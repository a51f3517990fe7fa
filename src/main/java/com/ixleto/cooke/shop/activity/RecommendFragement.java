/*
 * Shows a paged list of recommended courses for the current account. onCreateView reads the
 * account ID, sets up the list, resets the paging state and requests page one; later pages are
 * requested from the load-more footer. _hdl_http_GetRecommendList receives the replies: code 1
 * builds or extends the adapter and advances paging, code 2 goes through HandError, and any other
 * code only shows a toast. Tapping a row opens BookDetailActivity with that course's ID.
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
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.FragmentBase;
import com.ixleto.cooke.shelf.activity.BookDetailActivity;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shop.adapter.RecommendAdapter;
import com.ixleto.cooke.shop.http.ShopHttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 好书推荐
 */

public class RecommendFragement extends FragmentBase {
	private AbPullListView mAbPullListView = null;
	/**
	 * Next page to request; raised by the handler only after a reply that has rows.
	 */
	private int _iCurrentPage = 1;
	/**
	 * TotalPage from the latest successful reply; loading stops once _iCurrentPage exceeds it.
	 */
	private int _iTotal = 0;
	/**
	 * Read in onCreateView and sent with every recommendation request.
	 */
	private String strAccountID;
	private RecommendAdapter adapter = null;
	/*
	 * 每页加载的条目数量
	 */
	private int _iPageSize = 15;
	private Context _ctx = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_recomment_layout, null);
		// The hosting activity's base context is kept for requests, the adapter and intents; the
		// fragment is attached to its activity when this method runs.
		_ctx = this.getActivity().getBaseContext();
		strAccountID = ContextData.getAccountID(_ctx);
		mAbPullListView = (AbPullListView) view
				.findViewById(R.id.shop_recomment_lstv);

		// 设置进度条的样式
		mAbPullListView.setPullRefreshEnable(false);
		// Refresh is off and onRefresh does nothing, so only load-more triggers further requests.
		mAbPullListView.setPullLoadEnable(true);
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// This overrides the field default of 15, so every request here uses 10 items per page,
		// starting at page 1. A view made anew gets its own adapter.
		_iPageSize = 10;
		_iCurrentPage = 1;
		adapter = null;
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Requests page _iCurrentPage with the same account and page size as the first
				// call.
				ShopHttpUtil.getRecommendList(_ctx, strAccountID, _iPageSize,
						_iCurrentPage, _hdl_http_GetRecommendList);

			}
		});

		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Assumes each row view's tag is its CourseModel and passes its CourseID as the "ID"
			// extra.
			CourseModel mdl = (CourseModel) view.getTag();	
			Intent intent = new Intent();
			intent.setClass(_ctx, BookDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("ID", mdl.CourseID);
			intent.putExtras(bundle);
			startActivity(intent);				
		}
	});
		// Page one is fetched straight away; the adapter only exists once this reply is handled.
		ShopHttpUtil.getRecommendList(_ctx, strAccountID, _iPageSize,
				_iCurrentPage, _hdl_http_GetRecommendList);

		return view;
	}

	/**
	 * The handler is a field initializer, so it already exists when onCreateView passes it to the
	 * first request; the annotation covers the unchecked cast of "List".
	 */
	@SuppressWarnings("unchecked")
	private Handler _hdl_http_GetRecommendList = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// On an error reply the footer spinner is stopped and the page counter is kept, so the
			// next pull retries that page.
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
				// The first reply creates and attaches the adapter; later replies append rows to
				// it and notify it to redraw.
				if (adapter == null) {
					adapter = new RecommendAdapter(_ctx, books);
					mAbPullListView.setAdapter(adapter);
				} else {
					adapter.AppendBook(books);
					adapter.notifyDataSetChanged();
				}
				// Example: TotalPage 2, page 1 loaded gives a counter of 2, and loading stays on;
				// page 2 loaded gives 3 > 2, so load-more turns off.
				if (books.size() > 0)
					_iCurrentPage++;
				if (_iTotal < _iCurrentPage) {
					mAbPullListView.setPullLoadEnable(false);
				}
				mAbPullListView.stopLoadMore();
			} else {
				// Any message code other than 1 or 2 ends up here, and only a generic error toast
				// is shown.
				Toast.makeText(_ctx, "抱歉，获取数据出错！", 1000).show();
			}
		};

	};
}
