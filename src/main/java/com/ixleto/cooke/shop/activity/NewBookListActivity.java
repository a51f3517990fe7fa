/*
 * Shows the new-course ranking as a paged list, titled with the "RankingName" extra it was started
 * with. onCreate sets the title, reads the account ID and calls checkNetWork. The initView
 * override sends the request for page one. The content layout is set only when the first
 * successful reply arrives: the handler calls bindView once, guarded by _bBind, then builds or
 * extends the adapter and advances paging. An error reply, or a TotalPage of 0, goes to
 * toInitFailed with a message instead. Pulling up at the list's end requests the next page, and
 * tapping a row opens BookDetailActivity for that course.
 */
package com.ixleto.cooke.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.shelf.activity.BookDetailActivity;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shop.adapter.NewBookListAdapter;
import com.ixleto.cooke.shop.http.ShopHttpUtil;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：新课榜
 */
public class NewBookListActivity extends ActivityBase {
	private AbPullListView mAbPullListView = null;
	/**
	 * Next page to request; the handler raises it after each reply that has rows.
	 */
	private int _iCurrentPage = 1;
	private int _iTotal = 0;
	/**
	 * Read from ContextData in onCreate and sent with every list request.
	 */
	private String strAccountID;
	/**
	 * Title bar text; stays null when the intent carries no extras.
	 */
	private String name;
	/*
	 * 每页加载的条目数量
	 */
	private int _iPageSize = 10;
	private NewBookListAdapter adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All of the setup sits in one try block: any exception is logged and its text is shown as
		// a toast, and the activity stays open.
		try{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			name=bundle.getString("RankingName");
		}	
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(name);
		strAccountID = ContextData.getAccountID(this);
		checkNetWork();
		} catch (Exception e) {
			LogHelp.writeLog(e);
			Toast.makeText(getBaseContext(), e.toString(), 1000).show();
		}
	}
	@Override
	public void initView() {
		super.initView();
		// The first request uses the field defaults, page 1 with 10 items; bindView later sets the
		// same values again.
		ShopHttpUtil.getNewBooksList(this,strAccountID,
				_iPageSize, _iCurrentPage, _hdl_http_GetRankingList);
	}
	/*
	 * 绑定listview事件
	 */
	private boolean _bBind = false;

	/**
	 * The unchecked cast of the reply's "List" entry to ArrayList<CourseModel> is what this
	 * annotation silences.
	 */
	@SuppressWarnings("unchecked")
	private Handler _hdl_http_GetRankingList = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 2 is the error reply: the message object is logged and the screen is handed to
			// toInitFailed.
			if (msg.what == 2) {				
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if (msg.what == 1) {
				// The content view is set only on the first success, and _bBind stops later pages
				// from resetting it, which would throw away the list and its adapter.
				if (!_bBind) {
					bindView();
					_bBind = true;
				}
				JSONObject iobj = (JSONObject) msg.obj;
				ArrayList<CourseModel> books = null;
				try {
					_iTotal = Integer.parseInt(iobj.getString("TotalPage"));
					// TotalPage 0 means nothing matched: the failure screen is shown and the
					// handler returns before touching the adapter, even though bindView has
					// already run.
					if (_iTotal == 0) {
						toInitFailed("对不起，没有相符的课程！");
						return;
					}
					books = (ArrayList<CourseModel>) iobj.get("List");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (adapter == null) {
					adapter = new NewBookListAdapter(
							NewBookListActivity.this, books);
					mAbPullListView.setAdapter(adapter);
				} else {
					adapter.AppendBook(books);
					adapter.notifyDataSetChanged();
				}
				// The counter moves only when rows came back, so an empty page is asked for again.
				if (books.size() > 0)
					_iCurrentPage++;
				// Example: with TotalPage 2, page 2 raises the counter to 3, and load-more is then
				// turned off.
				if (_iTotal < _iCurrentPage) {
					mAbPullListView.setPullLoadEnable(false);
				}
				mAbPullListView.stopLoadMore();
			}
		};
	};
	private void bindView() {

		// mAbPullListView exists only after this call, which is why the handler must run bindView
		// before using the list.
		setAbContentView(R.layout.shop_newbook_layout);

		mAbPullListView = (AbPullListView) findViewById(R.id.shop_newbook_lstv);

		// 设置进度条的样式
		mAbPullListView.setPullRefreshEnable(false);
		mAbPullListView.setPullLoadEnable(true);
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));

		// These run before the first reply's increment, so the next page counted from here is
		// still page 1 and the size stays 10.
		_iPageSize = 10;
		_iCurrentPage = 1;

		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Requests whatever page the handler last left in _iCurrentPage.
				ShopHttpUtil.getNewBooksList(NewBookListActivity.this, strAccountID,
						_iPageSize, _iCurrentPage, _hdl_http_GetRankingList);
			}
		});

		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Relies on each row view's tag holding its CourseModel; its CourseID is sent as the
			// "ID" extra.
			CourseModel mdl = (CourseModel) view.getTag();	
			Intent intent = new Intent();
			intent.setClass(NewBookListActivity.this, BookDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("ID", mdl.CourseID);
			intent.putExtras(bundle);
			NewBookListActivity.this.startActivity(intent);				
		}
	});
	}
}
