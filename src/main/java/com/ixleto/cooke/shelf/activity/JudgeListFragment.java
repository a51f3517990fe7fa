/*
 * Shows a paged list of judge items for one book and keeps it current in both directions.
 * onCreateView requests the first page at once, so setData must supply the book id before the view
 * is created. Pull-up asks ShelfHttpUtil.getJudgeList for the next page, and
 * _hdl_http_GetJudgeList appends it. Pull-down asks getRefreshList for items newer than
 * _strLastRefreshDt, and _hdl_http_getRefreshList inserts them at the top. Both handlers expect
 * msg.what 1 with a JSONObject whose "Data" holds the JudgeModel list, and they share one adapter,
 * which whichever reply arrives first creates.
 */
package com.ixleto.cooke.shelf.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.FragmentBase;
import com.ixleto.cooke.shelf.adapter.JudgeItemAdapter;
import com.ixleto.cooke.shelf.http.ShelfHttpUtil;
import com.ixleto.cooke.shelf.model.JudgeModel;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.NetUtil;
import com.ixleto.cooke.util.TypeParse;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class JudgeListFragment extends FragmentBase {
	
	private String _strBookID="";
	private AbPullListView mAbPullListView=null;
	/**
	 * Page number sent with the next load-more request; it advances only after a non-empty page
	 * arrives.
	 */
	private int _iCurrentPage=1;
	/**
	 * Last "Total" reported by the server, compared with _iCurrentPage to decide when to stop
	 * paging.
	 */
	private int _iTotal=0;
	private int _iPageSize=5;
	private JudgeItemAdapter _adpt=null;
	/**
	 * End date sent with every page request; it is filled from the first reply and then kept for
	 * all later pages.
	 */
	private String _strEndDt="";
	/**
	 * Lower bound for pull-down refresh: first the first page's end date, then the time of each
	 * successful refresh.
	 */
	private String _strLastRefreshDt="";
	private Context _ctx=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.shelf_bookdetail_judgelist_layout, null);
		
		_ctx=getActivity().getBaseContext();
		
		mAbPullListView=(AbPullListView)view.findViewById(R.id.shelf_bookdetail_judgelist_lstv);
		
		mAbPullListView.setPullRefreshEnable(true);
		mAbPullListView.setPullLoadEnable(true);

		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped here, since no handler reply will
				// arrive to stop it.
				if(NetUtil.isNetworkConnected(_ctx)==false){
					showToastText("对不起，请检查网络是否可用！");
					mAbPullListView.stopRefresh();
					return;
				}
				ShelfHttpUtil.getRefreshList(_strBookID,_strLastRefreshDt,_hdl_http_getRefreshList);
			}
			
			@Override
			public void onLoadMore() {
				if(NetUtil.isNetworkConnected(_ctx)==false){
					showToastText("对不起，请检查网络是否可用！");
					mAbPullListView.stopLoadMore();
					return;
				}
				
				ShelfHttpUtil.getJudgeList(_strBookID,_iPageSize,_iCurrentPage,_strEndDt,_hdl_http_GetJudgeList);
			}
		});
		
		
		// The first page loads here with the initial values: page 1 and an empty end date.
		if(NetUtil.isNetworkConnected(_ctx)==false){
			showToastText("对不起，请检查网络是否可用！");
		}
		else{
			ShelfHttpUtil.getJudgeList(_strBookID,_iPageSize,_iCurrentPage,_strEndDt,_hdl_http_GetJudgeList);
		}
		
		return view;
	}
	
	public void setData(String strBookID) {
		_strBookID=strBookID;
	}
	
	public void Refresh(){
		ShelfHttpUtil.getRefreshList(_strBookID,_strLastRefreshDt,_hdl_http_getRefreshList);
	}
	
	private Handler _hdl_http_GetJudgeList=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				
				if(msg.what==1){	
					JSONObject jObj=(JSONObject)msg.obj;
					// Both dates are read only while they still hold their initial empty value, so
					// each is set once, from the first reply.
					_iTotal=jObj.getInt("Total");
					if(_strEndDt==""){
						_strEndDt=jObj.getString("EndDt");
					}
					if(_strLastRefreshDt==""){
						_strLastRefreshDt=_strEndDt;
					}
					@SuppressWarnings("unchecked")
					ArrayList<JudgeModel> lst=(ArrayList<JudgeModel>)jObj.get("Data");
					
					// An empty page returns here, so the page counter does not advance.
					if(lst==null || lst.size()==0){
						mAbPullListView.stopLoadMore();
						return;
					}
					
					if(_adpt==null){
						_adpt=new JudgeItemAdapter(getActivity(),lst);
						mAbPullListView.setAdapter(_adpt);
					}
					else
					{
						_adpt.AppendData(lst);
						_adpt.notifyDataSetChanged();
					}
					
					// Total is compared with the next page number, so it acts as a page count.
					// With Total 3, loading page 3 raises the counter to 4, and pull-up loading is
					// switched off.
					_iCurrentPage+=1;
					if(_iTotal<_iCurrentPage){
						mAbPullListView.setPullLoadEnable(false);
					}
				}
				else{
					HandError(msg);
				}
				
				// Stopping the footer here ends the load-more spinner for both success and error
				// replies.
				mAbPullListView.stopLoadMore();
			} catch (Exception e) {
				LogHelp.writeLog(e);
				showToastText(e.toString());
			}
		}
	};
	
	private Handler _hdl_http_getRefreshList=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				
				// The header spinner stops before the result is checked, so every reply ends the
				// refresh animation.
				mAbPullListView.stopRefresh();
				if(msg.what==2){					
					LogHelp.writeLog(msg.obj.toString());
					return;
				}

				
				if(msg.what==1){	
					JSONObject jObj=(JSONObject)msg.obj;
					// The refresh time moves to now even when no new items came back, so the next
					// refresh asks only from this moment.
					_strLastRefreshDt=TypeParse.DateToStr(new Date(),"");
					@SuppressWarnings("unchecked")
					ArrayList<JudgeModel> lst=(ArrayList<JudgeModel>)jObj.get("Data");
					
					if(lst==null || lst.size()==0){
						return;
					}
					
					if(_adpt==null){
						_adpt=new JudgeItemAdapter(_ctx,lst);
						mAbPullListView.setAdapter(_adpt);
					}
					else
					{
						// New items are prepended at position 0, so the newest entries stay above
						// the paged ones.
						_adpt.InsertData(0,lst);
						_adpt.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				LogHelp.writeLog(e);
			}
		}
	};

}
