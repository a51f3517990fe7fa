/*
 * Shows the current account's transaction records as a paged list that grows each time the user
 * pulls up to load more, filtered by a transaction type chosen from a drop-down in the title bar.
 * Every request goes through TransHttpUtil.getTransList with the account ID, page size, next page
 * number and type. The replies arrive on _hdl_http_getTransList, which appends the page and
 * advances _iPgNum. Choosing a filter resets paging and asks for the first page again, so _iPgNum
 * and _iTransType are state shared by the initial load, load-more and filter paths.
 */
package com.ixleto.cooke.account.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.global.AbMenuItem;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.adapter.ListPopAdapter;
import com.ixleto.cooke.account.adapter.TransAdapter;
import com.ixleto.cooke.account.http.TransHttpUtil;
import com.ixleto.cooke.account.model.DealsModel;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.EnmTransType;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.TypeParse;

import java.util.ArrayList;
import java.util.List;

public class TransActivity extends ActivityBase {

	////////////变量///////////////////
	private Context _ctx=null;
	
	private String strID="";
	private int _iPgSize =5;
	/**
	 * Number of the next page to request. It advances only when a page comes back with records, so
	 * after an empty page the next load-more asks for the same page again.
	 */
	private int _iPgNum=1;
	/**
	 * Total page count from the last reply. Once _iPgNum passes it, load-more is switched off.
	 */
	private int _iTotal=0;
	private String _strDt="";
	private String _strLastRefDt="";

	private AbPullListView _lstv = null;
	private TransAdapter _adapter = null;
	/**
	 * Type filter sent with each request; -1 matches the "all" entry of the drop-down.
	 */
	int _iTransType=-1;
	
	////////////////////////////////////////////////////
	private Handler _hdl_http_getTransList = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeProgressDialog();// 取消进度提示
			// A what of 1 carries the result list; any other value is passed to HandError.
			if (msg.what == 1) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> lstAll = (ArrayList<Object>) msg.obj;
				if(lstAll!=null){
					try{
						// 第一项为本页记录，第二项为总页数
						@SuppressWarnings("unchecked")
						ArrayList<DealsModel> lst = (ArrayList<DealsModel>) lstAll.get(0);
						// The second element is the page count, parsed with 0 given as the
						// fallback argument.
						_iTotal=TypeParse.GetInt(lstAll.get(1),0);
						if(lst.size()>0){
			    			// The first non-empty page creates the adapter. Later pages are
			    			// appended, including those after a filter change, because a filter
			    			// change only empties the existing adapter.
			    			if(_adapter==null){
			    				_adapter = new TransAdapter(_ctx,lst);
			    				_lstv.setAdapter(_adapter);
			    			}else{
			    				_adapter.AppendData(lst);
			    				_lstv.stopLoadMore();
			    			}
			    			_iPgNum++;
			    		}
						// Example: with 3 total pages, _iPgNum becomes 4 after page 3 arrives, and
						// 4 > 3 disables load-more. A reply with 0 total pages disables it at
						// once, since _iPgNum is at least 1.
						if(_iPgNum>_iTotal){
			    			_lstv.setPullLoadEnable(false);
			    		}
					}catch(Exception ex){
						LogHelp.writeLog(ex);
						showToast(ex.toString());
					}
				}
			} else {
				HandError(msg);
			}
			// Ends the footer's loading state on every reply, whether it succeeded or failed.
			_lstv.stopLoadMore();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ctx=getBaseContext();
		setAbContentView(R.layout.account_deals_layout);
		
		setTitle();
		
		_lstv = (AbPullListView) findViewById(R.id.account_lstv);
		// Only bottom load-more is used; pull-down refresh is off and its onRefresh does nothing.
		_lstv.setPullRefreshEnable(false);
		_lstv.setPullLoadEnable(true);
		_lstv.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		_lstv.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		_lstv.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onLoadMore() {
				// Requests whatever page _iPgNum points at, under the current type filter.
				TransHttpUtil.getTransList(_ctx,
						ContextData.getAccountID(_ctx), _iPgSize, _iPgNum, _iTransType,
						_hdl_http_getTransList);
    			showProgressDialog();
			}
		});
		
		// The first page is requested as soon as the screen is built.
		TransHttpUtil.getTransList(_ctx, ContextData.getAccountID(_ctx), _iPgSize, _iPgNum, _iTransType, _hdl_http_getTransList);
		showProgressDialog();
	}

	private void setTitle() {
		getTitleBar().setTitleText("交易记录");
        // 标题栏 自定义背景
		mAbTitleBar.setTitleTextBackgroundResource(R.drawable.drop_down_title_btn);
        View view = mInflater.inflate(R.layout.list_pop, null);
        ListView lsv = (ListView) view.findViewById(R.id.pop_list);
        List<AbMenuItem> list = new ArrayList<AbMenuItem>();
        list.add(new AbMenuItem(-1, "全部"));
        list.add(new AbMenuItem(EnmTransType.Recharge, "充值"));
        list.add(new AbMenuItem(EnmTransType.Refund, "退款"));
        list.add(new AbMenuItem(EnmTransType.Give, "赠予"));
        list.add(new AbMenuItem(EnmTransType.ByGiving, "被赠予"));
        list.add(new AbMenuItem(EnmTransType.Buy, "购买"));
        final ListPopAdapter mListPopAdapter = new ListPopAdapter(this,list,R.layout.list_pop_item);
        lsv.setAdapter(mListPopAdapter);
        mAbTitleBar.setTitleTextDropDown(view);
        // Picking a type restarts paging: page 1, an emptied adapter, load-more turned back on,
        // then a fresh request with the new type.
        lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                mAbTitleBar.hideWindow();
                _iPgNum=1;
                AbMenuItem item =(AbMenuItem)mListPopAdapter.getItem(position);
                _iTransType=item.getId();
                if(_adapter!=null){
                	_adapter.RemoveAll();
                }
                _lstv.setPullLoadEnable(true);
                TransHttpUtil.getTransList(_ctx, ContextData.getAccountID(_ctx), _iPgSize, _iPgNum, _iTransType, _hdl_http_getTransList);
        		showProgressDialog();
            }
        });
	}
}
