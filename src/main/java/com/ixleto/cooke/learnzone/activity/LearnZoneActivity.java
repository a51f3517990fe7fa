/*
 * Shows a paged list of learn-zone posts with pull-to-refresh and load-more. The first page is
 * requested from initView; its reply reaches hdl_getLearnZoneList, which binds the layout once and
 * creates the adapter, and later pages are appended through the same handler. Pull-to-refresh asks
 * for rows newer than _strLastRefreshDt, and hdl_getLearnZoneListNew puts them at the top. Both
 * handlers read msg.what as 1 for a JSONObject reply and 2 for an error whose obj is logged. The
 * title-bar button opens login or the image editor, and returning from the editor fetches new
 * rows.
 */
package com.ixleto.cooke.learnzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.titlebar.AbTitleBar;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.LogInActivity;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.learnzone.adapter.LearnZoneAdapter;
import com.ixleto.cooke.learnzone.http.LearnZoneHttpUtil;
import com.ixleto.cooke.learnzone.model.LearnZoneModel;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.TypeParse;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnZoneActivity extends ActivityBase {

	/**
	 * 头部标题栏
	 */
	private AbTitleBar mAbTitleBar = null;
	
	/**
	 * Next page to request; starts at 1 and grows only after a page reply that held rows.
	 */
	private int iPageNum=1;

	/**
	 * 下拉刷新
	 */
	private AbPullListView mAbPullListView = null;
	
	private LearnZoneAdapter adapter=null;

	/**
	 * Rows per page, sent with each page request.
	 */
	private int pageSize = 10;
	
	private int _iTotal=0; //总页数
	private boolean _bBind=false; //是否已绑定
	private String _strLastRefreshDt = ""; //上次刷新时间
	/**
	 * Filled from the first reply's EndDt and then kept, so later page requests send the same end
	 * time while only iPageNum moves.
	 */
	private String _strEndDt=""; //上次最后一条记录的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			//设置样式
			setTitle();
			
			checkNetWork();
		} catch (Exception e) {
			LogHelp.writeLog(e);
			Toast.makeText(getBaseContext(),e.toString(), 1000).show();
		}
	}
	
	@Override
	public void initView(){
		super.initView();
		// Requests page iPageNum with the current _strEndDt, which is still empty on the first
		// call.
		LearnZoneHttpUtil.getLearnZoneList(this,_strEndDt, pageSize,iPageNum, hdl_getLearnZoneList);
	}
	
	@SuppressWarnings("deprecation")
	private void bindView(){
		// Sets the layout and wires the list; the page handler calls it once, guarded by _bBind.
		setAbContentView(R.layout.learn_layout);
		
		mAbPullListView = (AbPullListView)findViewById(R.id.mPhotoGridView);
		// 启用下拉刷新和上拉加载
		mAbPullListView.setPullRefreshEnable(true);
		mAbPullListView.setPullLoadEnable(true);
		
		// 设置进度条的样式
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		// 设置监听器
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener(){
			@Override
			public void onRefresh() {
				LearnZoneHttpUtil.getLearnZoneListNew(LearnZoneActivity.this,_strLastRefreshDt, hdl_getLearnZoneListNew);
			}

			@Override
			public void onLoadMore() {
				LearnZoneHttpUtil.getLearnZoneList(LearnZoneActivity.this,_strEndDt, pageSize,iPageNum, hdl_getLearnZoneList);
			}
		});
		
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Expects the row view's tag to hold its LearnZoneModel; the counts reach the
				// detail screen as strings.
				LearnZoneModel mdl = (LearnZoneModel)view.getTag();
				
				Intent intent = new Intent();
				intent.setClass(LearnZoneActivity.this, LearnZoneInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("LearnZoneID", mdl.LearnZoneID);
				bundle.putString("LookCount", String.valueOf(mdl.LookCount));
				bundle.putString("CommentCount", String.valueOf(mdl.CommentCount));
				bundle.putString("FlowerCount", String.valueOf(mdl.FlowerCount));
				bundle.putString("BadCount", String.valueOf(mdl.BadCount));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	Handler hdl_getLearnZoneList=new Handler(){
		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			
			if(msg.what==2){
				LogHelp.writeLog(msg.obj.toString());
				// A failed load-more keeps the rows shown; only a first load shows the failure page.
				if(adapter!=null){
					mAbPullListView.stopLoadMore();
					showToast("抱歉，获取数据出错！");
					return;
				}
				toInitFailed("抱歉，获取数据出错！");
				return;
			}
			
			if(msg.what==1){
				// The layout is set only once a page reply succeeds, so no list view exists after
				// a failed first load.
				if(_bBind==false){
					bindView();
					_bBind=true;
				}
				
				JSONObject iobj=(JSONObject)msg.obj;
				
				//列表绑定
				ArrayList<LearnZoneModel> posts=null;
				try {
					// A TotalPage of 0 stops here with the empty-content message, before any
					// adapter is made.
					_iTotal=Integer.parseInt(iobj.getString("TotalPage"));
					if(_iTotal==0){
						toInitFailed("对不起，暂无学习内容！");
						return;
					}
					
					if(_strEndDt==""){
						_strEndDt=iobj.getString("EndDt");
					}
					
					// Until a refresh has run, a refresh asks for rows newer than the first
					// reply's EndDt.
					if(_strLastRefreshDt==""){
						_strLastRefreshDt=_strEndDt;
					}
					
					posts=(ArrayList<LearnZoneModel>) iobj.get("List"); 
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(adapter == null){
					adapter=new LearnZoneAdapter(LearnZoneActivity.this,posts);
					mAbPullListView.setAdapter(adapter); 
				}else{
					adapter.AppendData(posts); 
					adapter.notifyDataSetChanged();
				}
				
				// Worked example: with TotalPage 3, loading pages 1, 2 and 3 raises iPageNum to 4,
				// and 3 < 4 then turns load-more off. An empty page leaves the counter unchanged.
				if (posts.size()>0) iPageNum++;
				
				//结束分页
				if(_iTotal<iPageNum){
					mAbPullListView.setPullLoadEnable(false);
				}
				//完成加载
				mAbPullListView.stopLoadMore();
			}
		}
	};

	Handler hdl_getLearnZoneListNew=new Handler(){
		@Override
		public void handleMessage(Message msg) { 
			// The refresh spinner is stopped first, so it ends on success and on error alike.
			super.handleMessage(msg); 
			
			//完成刷新
			mAbPullListView.stopRefresh();
			
			if(msg.what==2){
				LogHelp.writeLog(msg.obj.toString());
				// A failed refresh keeps the rows shown.
				if(adapter!=null){
					showToast("抱歉，获取数据出错！");
					return;
				}
				toInitFailed("抱歉，获取数据出错！");
				return;
			}
			
			if(msg.what==1){
				JSONObject iobj=(JSONObject)msg.obj;
				
				//列表绑定
				ArrayList<LearnZoneModel> posts=null;
				
				// The stamp is taken before the rows are read, so the next refresh asks for rows
				// after this moment.
				_strLastRefreshDt=TypeParse.DateToStr(new Date(), "");
				
				try {
					posts=(ArrayList<LearnZoneModel>) iobj.get("List"); 
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(adapter == null){
					adapter=new LearnZoneAdapter(LearnZoneActivity.this,posts);
					mAbPullListView.setAdapter(adapter); 
				}else{
					// Refreshed rows go to the top, ahead of the rows already shown.
					adapter.InsertData(0, posts); 
					adapter.notifyDataSetChanged();
				}
				
			}
		}
	};
	
	/**
	 * 设置头部标题栏
	 */
	private void setTitle(){
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("学习圈");

		// 添加右侧的布局
		View rightViewApp = mInflater.inflate(R.layout.learn_btn_image, null);
		rightViewApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				
				// With no stored user the button opens login under request 100, otherwise the
				// image editor under 101.
				if(ContextData.getUser(LearnZoneActivity.this)==null){
					intent = new Intent();
					intent.setClass(LearnZoneActivity.this, LogInActivity.class);   
					LearnZoneActivity.this.startActivityForResult(intent,100);
				}else{
					intent.setClass(LearnZoneActivity.this, ImageEditActivity.class);   
					LearnZoneActivity.this.startActivityForResult(intent,101);
				}
			}
		});
		
		mAbTitleBar.addRightView(rightViewApp);
	}
	
	@Override
	protected void onActivityResult(int iReqCode,int iResultCode,Intent intent){
		super.onActivityResult(iReqCode, iResultCode, intent);
		
		// Request 100, the return from login, needs no action here.
		if(iReqCode==100){
			
		}else if (iReqCode==101){
			// On return from the image editor, rows newer than the last refresh are fetched,
			// whatever the result code. A list that shows no rows yet is loaded from the start.
			if(adapter!=null){
				LearnZoneHttpUtil.getLearnZoneListNew(LearnZoneActivity.this,_strLastRefreshDt, hdl_getLearnZoneListNew);
			}else{
				// Clearing _bBind makes the next successful page reply call bindView again.
				_bBind=false;
				checkNetWork();
			}
		}
	}
}
