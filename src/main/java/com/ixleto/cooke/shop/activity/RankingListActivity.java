/*
 * Shows the hot-review ranking as a paged list, titled with the "RankingName" extra. onCreate sets
 * the title and account ID, then calls checkNetWork. The initView override requests page one
 * through ShopHttpUtil.getRankingList. The layout is inflated only when the first successful reply
 * comes in: the handler runs bindView once, then creates or extends the adapter and pages forward
 * until the page counter passes TotalPage. An error reply or an empty result shows a failure
 * screen through toInitFailed. Rows open BookDetailActivity with their course ID.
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
import com.ixleto.cooke.shop.adapter.RankingListAdapter;
import com.ixleto.cooke.shop.http.ShopHttpUtil;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：热评榜
 */
public class RankingListActivity extends ActivityBase {
	private AbPullListView mAbPullListView = null;
	/**
	 * Page to request next; only raised by the handler after a reply with rows.
	 */
	private int _iCurrentPage = 1;
	/**
	 * TotalPage from the most recent successful reply.
	 */
	private int _iTotal = 0;
	/**
	 * Taken from ContextData in onCreate and passed with every request.
	 */
	private String strAccountID;
	private String name;
	/*
	 * 每页加载的条目数量
	 */
	private int _iPageSize = 10;
	private RankingListAdapter adapter = null;
	/**
	 * Errors anywhere in setup, including a missing title bar, are logged and shown as a toast
	 * instead of closing the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		// The first request goes out with page 1 and a size of 10, before any layout with the list
		// view exists.
		ShopHttpUtil.getRankingList(RankingListActivity.this, strAccountID,
				_iPageSize, _iCurrentPage, _hdl_http_GetRankingList);
	}
	/*
	 * 绑定listview事件
	 */
	private boolean _bBind = false;

	/**
	 * The handler is a field initializer, so it exists before initView hands it to the first
	 * request.
	 */
	@SuppressWarnings("unchecked")
	private Handler _hdl_http_GetRankingList = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 2 is the error reply: the message text is logged and toInitFailed replaces the
			// screen.
			if (msg.what == 2) {				
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if (msg.what == 1) {
				// bindView must run before the list view is used, and _bBind keeps later replies
				// from replacing the content view and losing loaded rows.
				if (!_bBind) {
					bindView();
					_bBind = true;
				}
				JSONObject iobj = (JSONObject) msg.obj;
				ArrayList<CourseModel> books = null;
				try {
					_iTotal = Integer.parseInt(iobj.getString("TotalPage"));
					// Zero pages means no courses: the failure screen is shown and the handler
					// returns before adapter work.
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
					adapter = new RankingListAdapter(
							RankingListActivity.this, books);
					mAbPullListView.setAdapter(adapter);
				} else {
					adapter.AppendBook(books);
					adapter.notifyDataSetChanged();
				}
				// An empty page leaves the counter unchanged, so the next pull repeats it.
				if (books.size() > 0)
					_iCurrentPage++;
				// Example: TotalPage 1 and one page loaded gives a counter of 2, so load-more is
				// disabled after the first page.
				if (_iTotal < _iCurrentPage) {
					mAbPullListView.setPullLoadEnable(false);
				}
				mAbPullListView.stopLoadMore();
			}
		};
	};
	private void bindView() {

		// Sets the activity's content for the first time; shop_order_lstv can only be found after
		// this.
		setAbContentView(R.layout.shop_order_ranking_layout);

		mAbPullListView = (AbPullListView) findViewById(R.id.shop_order_lstv);

		// 设置进度条的样式
		mAbPullListView.setPullRefreshEnable(false);
		mAbPullListView.setPullLoadEnable(true);
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));

		// Page 1 is still correct here because bindView runs before the first increment.
		_iPageSize = 10;
		_iCurrentPage = 1;

		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Sends the current page number; the handler raises it only once the reply has
				// arrived.
				ShopHttpUtil.getRankingList(RankingListActivity.this, strAccountID,
						_iPageSize, _iCurrentPage, _hdl_http_GetRankingList);
			}
		});

		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row view's tag must hold a CourseModel; its CourseID is passed as the "ID"
			// extra.
			CourseModel mdl = (CourseModel) view.getTag();	
			Intent intent = new Intent();
			intent.setClass(RankingListActivity.this, BookDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("ID", mdl.CourseID);
			intent.putExtras(bundle);
			RankingListActivity.this.startActivity(intent);				
		}
	});
	}
}
