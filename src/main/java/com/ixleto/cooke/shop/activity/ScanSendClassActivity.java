/*
 * Lists the courses returned for a scanned code in one unpaged request. onCreate reads the "Code"
 * extra and the account ID, and initView sends them with the device IMEI through ScanFreeHttpUtil,
 * whose reply goes to hdlGetScanSendClassList. A successful reply inflates the layout once through
 * bindView and fills an adapter that also receives the code. A null or empty list shows the
 * no-match message, and an error reply shows its own text. Tapping a row opens BookDetailActivity
 * with that row's course ID.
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

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.shelf.activity.BookDetailActivity;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shop.adapter.ScanSendClassAdapter;
import com.ixleto.cooke.shop.http.ScanFreeHttpUtil;
import com.ixleto.cooke.util.DeviceInfo;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

public class ScanSendClassActivity extends ActivityBase{
	private Context _ctx = null;
	private int iPageNum = 1;

	private AbPullListView mAbPullListView = null;
	private ScanSendClassAdapter adapter = null;
	
	private int pageSize = 28;
	private int _iTotal = 0;
	/**
	 * Set after the first successful reply, so bindView inflates the layout only once.
	 */
	private boolean _bBind = false;
	
	/**
	 * Code from the "Code" extra; null when the intent has no extras. It is sent with the request
	 * and handed to the adapter.
	 */
	private String strCode;
	private String strAccountID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			_ctx = this.getBaseContext();		
			
			this.getTitleBar().setTitleText("扫码有礼");
			
			Intent it = this.getIntent();
			Bundle bundle = it.getExtras();
			if(bundle != null)
			{
				strCode = bundle.getString("Code");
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
		
		// The device IMEI is sent with the code and account ID in the request.
		String strIMEI = DeviceInfo.getIMEI(_ctx);
		ScanFreeHttpUtil.getScanSendClassList(strCode, _ctx, strAccountID, strIMEI, hdlGetScanSendClassList);
	}
	
	
	Handler hdlGetScanSendClassList = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 2 is a failure; the error text in msg.obj is logged and also shown to the user
			// as is.
			if (msg.what == 2) {
				String strErr = msg.obj.toString();
				LogHelp.writeLog(strErr);
				toInitFailed(strErr);
			} else if (msg.what == 1) {
				if (!_bBind) {
					bindView();
					_bBind = true;
				}
				// Here msg.obj is the course list itself rather than a JSONObject with paging
				// fields.
				ArrayList<CourseModel> books = (ArrayList<CourseModel>) msg.obj;
				// A null or empty list counts as no match and shows the failure message instead of
				// the list.
				if(books != null && books.size() != 0){
					if (adapter == null) {
						// The adapter gets the activity as context and the scanned code along with
						// the courses.
						adapter = new ScanSendClassAdapter(ScanSendClassActivity.this,books,strCode);
						mAbPullListView.setAdapter(adapter);
					} else {
						adapter.AppendBook(books);
						adapter.notifyDataSetChanged();
					}
				}else{
					toInitFailed("对不起，没有相符的课程！");
				}
			}
		}
	};
	
	private void bindView(){
		this.setAbContentView(R.layout.shop_scansendclass_layout);

		mAbPullListView = (AbPullListView) this.findViewById(R.id.shop_scansend_container);
		mAbPullListView.setPullRefreshEnable(false);
		// Pull-up loading stays off because this screen makes only the single request from
		// initView, and no load-more listener is set.
		mAbPullListView.setPullLoadEnable(false);
		// 设置进度条的样式
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the CourseModel from the row view's tag and passes its CourseID to the
				// detail screen under "ID".
				CourseModel  mdl= (CourseModel) view.getTag();
				Intent it = new Intent();
				it.setClass(ScanSendClassActivity.this, BookDetailActivity.class);												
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
