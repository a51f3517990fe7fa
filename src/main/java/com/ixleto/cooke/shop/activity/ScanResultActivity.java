/*
 * Shows the courses returned for a scanned QR code as a paged list. onCreate reads the "QRCode"
 * extra and the account ID, initView asks ShopHttpUtil for the first page, and replies are
 * delivered to hdlGetScanResultList. The first successful reply inflates the layout through
 * bindView. Each successful reply then creates or extends the adapter and advances iPageNum, and
 * pull-up loads request the next page through the same handler. Tapping a row opens
 * BookDetailActivity with that row's course ID.
 */
package com.ixleto.cooke.shop.activity;

import android.content.Context;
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
import com.ixleto.cooke.shop.adapter.ScanResultAdapter;
import com.ixleto.cooke.shop.http.ShopHttpUtil;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanResultActivity extends ActivityBase{
	/**
	 * Base context captured in onCreate and used for the first request; pull-up loads pass the
	 * activity itself instead.
	 */
	private Context _ctx = null;
	/**
	 * Next page to request, starting at 1; the handler advances it only when a reply contains at
	 * least one course.
	 */
	private int iPageNum = 1;

	private AbPullListView mAbPullListView = null;
	private ScanResultAdapter adapter = null;
	
	private int pageSize = 28;
	/**
	 * Page count from the latest reply's TotalPage, compared with iPageNum to decide when pull-up
	 * loading stops.
	 */
	private int _iTotal = 0;
	/**
	 * Set after the first successful reply, so bindView inflates the layout only once.
	 */
	private boolean _bBind = false;
	
	/**
	 * Stays null when the intent carries no extras or no "QRCode" entry.
	 */
	private String strQRCode;
	private String strAccountID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is logged and shown as a toast rather than propagated.
		try {
			super.onCreate(savedInstanceState);
			_ctx = this.getBaseContext();		
			
			this.getTitleBar().setTitleText("扫描返回结果");
			
			Intent it = this.getIntent();
			Bundle bundle = it.getExtras();
			if(bundle != null)
			{
				strQRCode = bundle.getString("QRCode");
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
		
		// Requests the first page, since iPageNum is still 1. Replies arrive on hdlGetScanResultList.
		ShopHttpUtil.getScanResultList(strQRCode, _ctx, strAccountID, pageSize, iPageNum, hdlGetScanResultList);
	}
	
	
	
	Handler hdlGetScanResultList = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 2 is handled as a failed request with the error in msg.obj; what 1 carries a
			// JSONObject with TotalPage and List.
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
				try {
					_iTotal = Integer.parseInt(iobj.getString("TotalPage"));
					// A TotalPage of 0 shows the no-match message and leaves the list and iPageNum
					// unchanged.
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
				// The first page creates and attaches the adapter; later pages are appended to it
				// and the list is refreshed.
				if (adapter == null) {
					adapter = new ScanResultAdapter(
							getApplicationContext(),books);
					mAbPullListView.setAdapter(adapter);
				} else {
					adapter.AppendBook(books);
					adapter.notifyDataSetChanged();
				}

				if (books.size() > 0) {
					iPageNum += 1;
				}
				// With TotalPage 3, page 1 moves iPageNum to 2 and loading stays on; after page 3
				// iPageNum is 4, 3 < 4 holds, and pull-up loading is turned off.
				if (_iTotal < iPageNum) {
					mAbPullListView.setPullLoadEnable(false);
				}
				// Ends the footer's loading state after every successful reply, whether or not
				// more pages remain.
				mAbPullListView.stopLoadMore();
			}
		}
	};
	
	private void bindView(){
		this.setAbContentView(R.layout.shop_scanresult_layout);

		mAbPullListView = (AbPullListView) this.findViewById(R.id.shop_scan_container);
		// Only pull-up loading is used, so onRefresh below does nothing.
		mAbPullListView.setPullRefreshEnable(false);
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
				// Requests whatever page iPageNum now holds, which the handler has already moved
				// past the pages shown.
				ShopHttpUtil.getScanResultList(strQRCode, ScanResultActivity.this, strAccountID, pageSize, iPageNum, hdlGetScanResultList);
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
				it.setClass(ScanResultActivity.this, BookDetailActivity.class);												
				Bundle bundle = new Bundle();
				bundle.putString("ID", mdl.CourseID);
				it.putExtras(bundle);
				startActivity(it);
			}
		});
	}
	
	@Override  
    public void onBackPressed() {  
        super.onBackPressed();  
    }
}
