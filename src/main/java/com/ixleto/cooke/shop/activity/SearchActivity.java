/*
 * Shows a paged list of courses: search results for a keyword, or, when the intake extra is
 * "mpay", a monthly course list with its own search bar. onCreate reads intake and keyword, sets
 * the title from intake and stores the account ID. initView asks ShopHttpUtil.GetSerchBooks for
 * the first page, and replies go to hdlGetSerchBooks. The handler inflates the layout once via
 * bindView, replaces or extends the adapter depending on the page, and advances iPageNum. Pull-up
 * loads and the search button send further requests through the same handler, sharing keyword and
 * iPageNum.
 */
package com.ixleto.cooke.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.shelf.activity.BookDetailActivity;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shop.adapter.SerchAdapter;
import com.ixleto.cooke.shop.http.ShopHttpUtil;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends ActivityBase {
	private Context _ctx = null;

	/**
	 * Next page to request; the handler advances it after a non-empty reply, and the search button
	 * resets it to 1.
	 */
	private int iPageNum = 1;

	private AbPullListView mAbPullListView = null;

	
	private int pageSize = 28;
	/**
	 * Page count from the latest reply's TotalPage, used to switch off pull-up loading after the
	 * last page.
	 */
	private int _iTotal = 0;
	/**
	 * Set after the first successful reply, so bindView inflates the layout only once.
	 */
	private boolean _bBind = false;
	/**
	 * Replaced by a new adapter on every first-page reply and appended to on later pages.
	 */
	private SerchAdapter serchAdapter = null;
	
	private RelativeLayout search_mpay_rel;
	private EditText search_mpay_keyword;
	private Button search_btn;
	
	// 传进来的参数
	private String intake;
	/**
	 * Account ID sent with every request.
	 */
	private String strAccountID;
	/**
	 * Starts from the "keyword" extra and is overwritten by the search button.
	 */
	private String keyword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			_ctx = this.getBaseContext();
			
			Intent it = this.getIntent();
			Bundle bundle = it.getExtras();
			if(bundle != null)
			{
				intake = bundle.getString("intake");
				keyword = bundle.getString("keyword");
			}
			
			// intake decides both the title here and whether bindView shows the search bar.
			if(intake.equals("mpay")){
				this.getTitleBar().setTitleText("包月课程列表");
			}else{
				this.getTitleBar().setTitleText("搜索列表");
			}
			
			strAccountID = ContextData.getAccountID(this);	
			this.checkNetWork();			
		} catch (Exception ex) {
			LogHelp.writeLog(ex);
			Toast.makeText(this.getBaseContext(), ex.toString(), 1000).show();
		}
	}

	@Override
	public void initView() {
		super.initView();
		ShopHttpUtil.GetSerchBooks(_ctx, strAccountID, pageSize, iPageNum, intake, keyword, hdlGetSerchBooks);
	}

	Handler hdlGetSerchBooks = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if (msg.what == 1) {
				if (!_bBind) {
					bindView();
					_bBind = true;
				}
				JSONObject iobj = (JSONObject) msg.obj;
				ArrayList<CourseModel> books = null;
				// A first page (a new search) replaces the list; later pages append to it.
				int iFlag = (iPageNum == 1) ? 0 : 1;
				try {
					// A TotalPage of 0 shows the no-match message and returns before the adapter
					// or iPageNum change.
					_iTotal = Integer.parseInt(iobj.getString("TotalPage"));
					if(_iTotal==0){
						toInitFailed("对不起，没有相符的课程！");
						return;
					}
			
					books = (ArrayList<CourseModel>) iobj.get("List");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On a new search this drops the previous adapter, so earlier results disappear.
				if (iFlag == 0) {
					serchAdapter = new SerchAdapter(
							getApplicationContext(),books);
					mAbPullListView.setAdapter(serchAdapter);
				} else {
					serchAdapter.AppendBook(books);
					serchAdapter.notifyDataSetChanged();
				}

				if (books.size() > 0) {
					iPageNum += 1;
				}
				// With TotalPage 2, page 1 moves iPageNum to 2 and loading stays on; page 2 moves
				// it to 3, 2 < 3 holds, and pull-up loading is turned off.
				if (_iTotal < iPageNum) {
					mAbPullListView.setPullLoadEnable(false);
				}
				// Ends the footer's loading state after each successful reply.
				mAbPullListView.stopLoadMore();
			}else{
				// Any what value other than 1 or 2 only shows the error toast; the screen is not
				// put into the failed state.
				Toast.makeText(getBaseContext(), "抱歉，获取数据出错！", 1000).show();
			}
		}
	};
	
	private void bindView(){
		this.setAbContentView(R.layout.shop_serch_layout);
		
		search_mpay_rel = (RelativeLayout) findViewById(R.id.search_mpay_rel);
		search_mpay_keyword = (EditText) findViewById(R.id.search_mpay_keyword);
		search_btn = (Button) findViewById(R.id.search_btn);
		
		
		mAbPullListView = (AbPullListView) this
				.findViewById(R.id.shop_serch_container);
		mAbPullListView.setPullRefreshEnable(false);
		// Pull-up loading starts enabled; the handler disables it after the last page and the
		// search button re-enables it.
		mAbPullListView.setPullLoadEnable(true);
		// 设置进度条的样式
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Requests the page in iPageNum with the current keyword, so after a new search it
				// continues that search.
				ShopHttpUtil.GetSerchBooks(SearchActivity.this, strAccountID, pageSize, iPageNum, intake, keyword, hdlGetSerchBooks);
			}
		});

		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the CourseModel from the row view's tag and passes its CourseID to the
				// detail screen under "ID".
				CourseModel  mdl= (CourseModel) view.getTag();
				Intent it = new Intent();
				it.setClass(SearchActivity.this, BookDetailActivity.class);												
				Bundle bundle = new Bundle();
				bundle.putString("ID", mdl.CourseID);
				it.putExtras(bundle);
				startActivity(it);
			}
		});
		
		
		// 包月入口时显示搜索栏
		if(intake.equals("mpay")){
			search_mpay_rel.setVisibility(View.VISIBLE);
		}
		
		
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed keyword replaces the one from the extras and is also used by later
				// pull-up loads. The new search starts again from page 1, with pull-up loading on.
				keyword = search_mpay_keyword.getText().toString();
				iPageNum = 1;
				mAbPullListView.setPullLoadEnable(true);
				
				// Because iPageNum is 1 again, the handler treats this reply as a first page and
				// replaces the list.
				ShopHttpUtil.GetSerchBooks(SearchActivity.this, strAccountID, pageSize, iPageNum, intake, keyword, hdlGetSerchBooks);
			}
		});
	}
	
	@Override  
    public void onBackPressed() {  
        super.onBackPressed();  
    }
}
