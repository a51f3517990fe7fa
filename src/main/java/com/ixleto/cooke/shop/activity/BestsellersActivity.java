/*
 * Shows a ranking list of courses that loads page by page. onCreate reads the title from the
 * RankingName extra and the account ID, and initView sends the first page request. The handler
 * builds the layout on the first successful reply, then creates or extends the adapter, advances
 * _iCurrentPage and turns off load-more once the counter passes TotalPage. Reaching the list's end
 * calls onLoadMore, which requests the current page into the same handler. Tapping a row opens
 * BookDetailActivity with that course's ID.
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
import com.ixleto.cooke.shop.adapter.BestsellersAdapter;
import com.ixleto.cooke.shop.http.ShopHttpUtil;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//排行榜模块界面显示
public class BestsellersActivity  extends ActivityBase {
	private AbPullListView mAbPullListView = null;
	/**
	 * Next page to request, counted from 1. It advances only when a reply carries rows.
	 */
	private int _iCurrentPage=1;
	private int _iTotal=0;
    private int _iPageSize=10;
	private String name;
	private String strAccountID;
	private BestsellersAdapter adapter=null;
	/**
	 * Makes bindView run once, on the first successful reply, so later pages do not rebuild the
	 * layout.
	 */
	private boolean _bBind=false;
	 /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try{
	        super.onCreate(savedInstanceState);
	        Intent intent = getIntent();
	        Bundle bundle = intent.getExtras();
	        if(bundle!=null)
	        {
	        	 name=bundle.getString("RankingName"); 
	        } 
	    
	        mAbTitleBar = this.getTitleBar(); 
	        mAbTitleBar.setTitleText(name);
	        strAccountID=ContextData.getAccountID(this);
    		this.checkNetWork();
    	}catch(Exception ex)
    	{
    		LogHelp.writeLog(ex);
    		Toast.makeText(getBaseContext(), ex.toString(), 1000).show();
    	}
    }
    @Override
    public void initView(){
    	  	super.initView();
    		// Requests page _iCurrentPage of _iPageSize rows. The reply arrives at
    		// _hdl_http_GetRankingList.
    		ShopHttpUtil.getBestSellsList(this,strAccountID,_iPageSize,_iCurrentPage,_hdl_http_GetRankingList);
    }
    private Handler _hdl_http_GetRankingList = new Handler() {
    	@SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// what 2 is treated as a failed request. what 1 is treated as a reply whose obj is a
    		// JSONObject with TotalPage and List.
    		if(msg.what==2)
    		{
    			LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
    		}
    		else if(msg.what==1)
    		{
    			if(!_bBind)
    			{
    				// bindView must run before the adapter is set, because it inflates
    				// mAbPullListView and resets the page counter to 1.
    				bindView();
    				_bBind=true;
    			}
    			JSONObject iobj = (JSONObject)msg.obj;//获取iobj
				ArrayList<CourseModel> books=null;
				try {
					_iTotal=Integer.parseInt(iobj.getString("TotalPage"));//获取总页数
					// A TotalPage of zero shows the failure message and leaves the list untouched.
					if(_iTotal==0)
					{
						toInitFailed("对不起，没有相符的课程！");
						return;
					}
					books=(ArrayList<CourseModel>)iobj.get("List");//获取图书列表
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The first page creates the adapter. Later pages are appended and the list is
				// refreshed.
				if(adapter==null)
				{
					adapter=new BestsellersAdapter(BestsellersActivity.this, books);
					mAbPullListView.setAdapter(adapter);
				}else
				{
					adapter.AppendBook(books);
					adapter.notifyDataSetChanged();
				}
				if(books.size() >0)
				{
					// Example: with TotalPage 3, loading page 3 moves the counter to 4. Since 3 <
					// 4, load-more is switched off.
					_iCurrentPage++;
				}
				if(_iTotal < _iCurrentPage)
				{
		        	mAbPullListView.setPullLoadEnable(false);
				}
				// Ends the footer's loading state for this reply.
				mAbPullListView.stopLoadMore();
    		}
    	}
    };
    /** 
     * 绘制视图 
     */  
    @SuppressWarnings("deprecation")
	private void bindView() { 
        setAbContentView(R.layout.shop_bestsells_layout);
        mAbPullListView = (AbPullListView)findViewById(R.id.shop_bestsells_lstv);
        //设置监听器
        mAbPullListView.setPullRefreshEnable(false);
        mAbPullListView.setPullLoadEnable(true);
      //设置进度条的样式
    	mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
    	mAbPullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));    
    	// Page size 10 and page 1 are set here, before any reply is appended.
    	_iPageSize=10;
        _iCurrentPage=1;
        mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onLoadMore() {
			   ShopHttpUtil.getBestSellsList(BestsellersActivity.this,strAccountID, _iPageSize, _iCurrentPage, _hdl_http_GetRankingList);
			}
		});
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			 public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The tapped row's tag is read as a CourseModel. Its CourseID goes to
					// BookDetailActivity under the key ID.
					CourseModel mdl=(CourseModel)view.getTag();
					Intent intent = new Intent();
					intent.setClass(BestsellersActivity.this, BookDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("ID", mdl.CourseID);
					intent.putExtras(bundle);
					startActivity(intent); 
			    }
			});
    }
}
