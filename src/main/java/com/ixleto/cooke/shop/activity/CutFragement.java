/*
 * Shows a course list that loads page by page. onCreateView sets up the list and its listeners and
 * requests the first page. Each reply in _hdl_http_GetCutList appends that page's courses,
 * advances _iCurrentPage and disables load-more once the counter passes TotalPage. Loading more
 * asks for the current counter value with the same handler. Tapping a row opens BookDetailActivity
 * with the course ID.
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
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.FragmentBase;
import com.ixleto.cooke.shelf.activity.BookDetailActivity;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shop.adapter.CutAdapter;
import com.ixleto.cooke.shop.http.ShopHttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CutFragement  extends FragmentBase {
	private AbPullListView mAbPullListView = null;
	private int _iCurrentPage=1;
	private CutAdapter adapter=null;
    private int _iPageSize=15;
	private Context _ctx=null;
	/**
	 * TotalPage from the latest reply, which bounds how far paging goes.
	 */
	private int _iTotal=0;
	private String strAccountID;
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
	        Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.shop_cut_layout,null);
	    _ctx=getActivity().getBaseContext();
	    // The account ID is read once and reused for every page request.
	    strAccountID=ContextData.getAccountID(_ctx);
	    mAbPullListView = (AbPullListView)view.findViewById(R.id.shop_cut_lstv);
	    //设置监听器
	    mAbPullListView.setPullRefreshEnable(false);
	    mAbPullListView.setPullLoadEnable(true);
	    //设置进度条的样式
	    mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
	    mAbPullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));    
	    // These override the field defaults before any request is sent. A view made anew gets
	    // its own adapter from page 1.
	    _iPageSize=5;
	    _iCurrentPage=1;
	    adapter=null;
	    mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onLoadMore() {
			   // The counter has already been advanced past the last page that returned rows, so
			   // this asks for the next one.
			   ShopHttpUtil.getCutFragementList(_ctx,strAccountID,_iPageSize,_iCurrentPage,_hdl_http_GetCutList);
			}
		});
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			 public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					CourseModel mdl=(CourseModel)view.getTag();
					Intent intent = new Intent();
					intent.setClass(_ctx, BookDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("ID", mdl.CourseID);
					intent.putExtras(bundle);
					startActivity(intent); 
			    }
		});
	    // First request, sent only after the listeners and page values are in place.
	    ShopHttpUtil.getCutFragementList(_ctx,strAccountID,_iPageSize,_iCurrentPage,_hdl_http_GetCutList);
		return view;
	}
	
	private Handler _hdl_http_GetCutList = new Handler() {
	    	@SuppressWarnings("unchecked")
			@Override
	        public void handleMessage(Message msg) {
				super.handleMessage(msg);
	    		if(msg.what==2)
	    		{
	    			// On failure the counter is unchanged, so the next load-more asks for the same
	    			// page again.
	    			HandError(msg);
	    			mAbPullListView.stopLoadMore();
	    		}else if(msg.what==1){
	    			JSONObject iobj = (JSONObject)msg.obj;//获取iobj
					ArrayList<CourseModel> books=null;
					try {
						_iTotal=Integer.parseInt(iobj.getString("TotalPage"));//获取总页数
						books=(ArrayList<CourseModel>)iobj.get("List");//获取图书列表
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The first reply creates the adapter. Later replies append to it and refresh
					// the list.
					if(adapter==null)
					{
						adapter=new CutAdapter(_ctx, books);
						mAbPullListView.setAdapter(adapter);
					}else
					{
						adapter.AppendBook(books);
						adapter.notifyDataSetChanged();
					}
					// An empty page leaves the counter where it was.
					if(books.size() >0)
					{
						_iCurrentPage++;
					}
					// Example: with TotalPage 2, the second reply moves the counter to 3. Since 2
					// < 3, load-more is disabled.
					if(_iTotal < _iCurrentPage)
					{
			        	mAbPullListView.setPullLoadEnable(false);
					}
					mAbPullListView.stopLoadMore();
	    		}
	    	}
	 };
}
