/*
 * Shows the signed-in account's messages in a pull-to-refresh list, and the list layout is only
 * bound once the first page has arrived. initView requests page one with a timestamp taken at that
 * moment. _hdl_http_getMsgList then either fails the whole screen (before binding) or binds the
 * layout, creates or extends the adapter and advances the page number. Pulling down asks for
 * messages newer than _strLastRefDt and inserts them at the top, while pulling up loads the next
 * page against the same start timestamp. Both handlers treat msg.what == 2 as failure.
 */
package com.ixleto.cooke.account.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.adapter.MsgAdapter;
import com.ixleto.cooke.account.http.MsgHttpUtil;
import com.ixleto.cooke.account.model.MsgModel;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.TypeParse;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MsgActivity extends ActivityBase {

	Context _ctx = null;
	/**
	 * _iPgNum is the next page to request and only grows after a non-empty page; _iTotal is
	 * compared with it, so it acts as a page count, e.g. with _iTotal 3, page 3 arriving makes
	 * _iPgNum 4 and turns load-more off.
	 */
	int _iPgSize = 5, _iPgNum = 1, _iTotal = 0;
	/**
	 * Set once in initView and reused by every page request, so all pages are cut from the same
	 * point in time.
	 */
	String _strDt = "";
	/**
	 * Refresh marker, seeded from _strDt after the first good page and then replaced by the
	 * "LastRefDt" of each refresh answer.
	 */
	String _strLastRefDt = "";

	AbPullListView _lstv = null;
	MsgAdapter _adapter = null;
	/**
	 * Decides how a page failure is handled: before binding the whole screen fails, after it only
	 * the load-more footer stops.
	 */
	boolean _bBinded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_ctx = this.getBaseContext();
		this.getTitleBar().setTitleText("消息");
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		// Without a signed-in user no request is made and the screen shows the login prompt
		// instead.
		if (ContextData.getUser(_ctx) == null) {
			this.toInitFailed("请先登录！");
		} else {
			UserModel user = ContextData.getUser(_ctx);
			String strAccountID = user == null ? "" : user.AccountID;

			_strDt = TypeParse.DateToStr(new Date(), "");
			MsgHttpUtil.getMsgList(_ctx, strAccountID, _iPgSize, _iPgNum, _strDt, _hdl_http_getMsgList);
		}
	}

	/**
	 * 初始化列表
	 */
	private void bindView() {
		// Runs once, on the first non-empty result, so _lstv stays null until then.
		this.setAbContentView(R.layout.account_msg_layout);
		_lstv = (AbPullListView) findViewById(R.id.account_msg_lstv_msg);
		//setting lstv
		_lstv.setPullLoadEnable(true);
		_lstv.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		_lstv.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		
		//setting listener
		_lstv.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				UserModel user = ContextData.getUser(_ctx);
				String strAccountID = user == null ? "" : user.AccountID;

				// A refresh sends only the marker, not page size or number.
				MsgHttpUtil.getRefreshMsgList(_ctx, strAccountID, _strLastRefDt, _hdl_http_getRefreshList);
			}

			@Override
			public void onLoadMore() {
				UserModel user = ContextData.getUser(_ctx);
				String strAccountID = user == null ? "" : user.AccountID;

				// Uses the page number already advanced by the handler and the original start
				// timestamp.
				MsgHttpUtil.getMsgList(_ctx, strAccountID, _iPgSize, _iPgNum, _strDt, _hdl_http_getMsgList);
			}
		});
	}
	
	/**
	 * 刷新数据
	 */
	private Handler _hdl_http_getRefreshList = new Handler() {

		@SuppressWarnings({ "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				// Stopped first so the header spinner ends on failure or on an exception too.
				_lstv.stopRefresh();
				
				if (msg.what == 2) {
					HandError(msg);
				} else {
					//获取数据并更新适配器
					JSONObject jsn = (JSONObject) msg.obj;
					// Here msg.obj is a JSONObject whose "Data" entry holds an ArrayList of
					// MsgModel, hence the cast.
					_strLastRefDt = jsn.getString("LastRefDt");
					ArrayList<MsgModel> lst = (ArrayList<MsgModel>) jsn
							.get("Data");
					if (_adapter == null) {
						_adapter = new MsgAdapter(_ctx, lst);
						_lstv.setAdapter(_adapter);
					} else {
						// Inserting at index 0 puts the newer messages above those already listed.
						_adapter.InsertData(0, lst);
					}
				}
			} catch (Exception e) {
				showToast(e.toString());
			}
		}

	};

	/**
	 * 拉取数据
	 */
	Handler _hdl_http_getMsgList = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				if (msg.what == 2 && _bBinded) {
					// A later page failed: the messages already shown stay.
					_lstv.stopLoadMore();
					HandError(msg);
				} else if (msg.what == 2) {
					LogHelp.writeLog(msg.obj.toString());
					toInitFailed(msg.obj.toString());
				} else {
					ArrayList<MsgModel> lst = new ArrayList<MsgModel>();
					// On success msg.obj is a list: index 0 the page's messages, index 1 the
					// total.
					ArrayList<Object> lstAll = (ArrayList<Object>) msg.obj;
					if (lstAll == null) {
						return;
					}
					lst = (ArrayList<MsgModel>) lstAll.get(0);
					_iTotal = TypeParse.GetInt(lstAll.get(1), 0);
					if (_iTotal == 0) {
						toInitFailed("暂没有消息！");
						return;
					}
					// Must come before the adapter is set, because bindView creates _lstv.
					if (!_bBinded) {
						bindView();
						_bBinded = true;
					}

					if (_strLastRefDt == "") {
						_strLastRefDt = _strDt;
					}
					
					if (_adapter == null) {
						_adapter = new MsgAdapter(_ctx, lst);
						_lstv.setAdapter(_adapter);
					} else {
						// Later pages are appended and the footer spinner is stopped.
						_adapter.AppendData(lst);
						_lstv.stopLoadMore();
					}
					
					// An empty page leaves _iPgNum unchanged, so the next pull-up asks for the
					// same page again.
					if (lst != null && lst.size() > 0) {
						_iPgNum++;
						if (_iPgNum > _iTotal) {
							_lstv.setPullLoadEnable(false);
						}
					}
				}

			} catch (Exception e) {
				showToast(e.toString());
			}

		}

	};
	
	
}
