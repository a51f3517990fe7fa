/*
 * Fetches a user's messages from the message service, either one page at a time or only those
 * newer than a given time, and turns each JSON entry into a MsgModel. Both methods hand
 * HttpServer.Send an inner Handler that parses a non-error reply and forwards a new Message to the
 * caller's handler. A what=2 reply, or any parsing exception, reaches the caller as what=2. The
 * paged call delivers a two-element list of the models and the TotalPages string. The refresh call
 * delivers the reply's JSONObject with its Data entry replaced by the parsed list.
 */
package com.ixleto.cooke.account.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.account.model.MsgModel;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgHttpUtil extends HttpBase {
	
	public static String getServerUrl(){
		return ContextData.BaseUrl + "/Account/MsgSv.aspx";
	}
		
	public static void getMsgList(Context context, String strID,
			int iPageSize, int iPageNum,String strDt, final Handler hdl) {
		
		// Requests page iPageNum of size iPageSize for strID, with strDt sent as MsgDate. On
		// success obj is an ArrayList whose index 0 holds the ArrayList<MsgModel> and index 1 the
		// TotalPages string, so callers must read it by position.
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("iPageSize", String
				.valueOf(iPageSize)));
		lst.add(new BasicNameValuePair("iPageNum", String
				.valueOf(iPageNum)));
		lst.add(new BasicNameValuePair("UserID", strID));
		lst.add(new BasicNameValuePair("MsgDate", strDt));

		HttpServer.Send(getServerUrl(), "GetUserMsg", lst, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgList = new Message();
				try {
					// Any code other than 2 is treated as success and passed on unchanged.
					if (msg.what == 2) {
						msgList.what = msg.what;
						msgList.obj = msg.obj;
					} else {
						msgList.what = msg.what;
						ArrayList<MsgModel> lst = new ArrayList<MsgModel>();
						MsgModel mdl = null;
						JSONObject jsnTmp = null;
						JSONObject jsnObj = (JSONObject) msg.obj;
						// TotalPages is kept as a string and not converted; a missing key throws
						// and becomes an error.
						String strTotalPages = jsnObj.getString("TotalPages");
						JSONArray arrMsg = jsnObj.getJSONArray("UserMsgList");

						if (arrMsg != null) {
							for (int i = 0; i < arrMsg.length(); i++) {
								mdl = new MsgModel();
								jsnTmp = (JSONObject) arrMsg.get(i);
								mdl.ID = jsnTmp.getString("MsgID");
								mdl.AddDt = jsnTmp.getString("AddDt");
								mdl.Content = jsnTmp.getString("Content");
								// IsRead falls back to 0 when absent or not a number, while MsgID,
								// AddDt and Content are required.
								mdl.IsRead = jsnTmp.optInt("IsRead", 0);
								// Title is the message ID followed by the 、 separator, so ID 15
								// gives "15、".
								mdl.Title = mdl.ID + "、";
								lst.add(mdl);
							}
							ArrayList<Object> ary = new ArrayList<Object>();
							ary.add(lst);
							ary.add(strTotalPages);
							msgList.obj = ary;
						}
					}
				} catch (Exception ex) {
					msgList.what = 2;
					msgList.obj = ex.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgList);
				}
			}});
	}
	
	/****
	 * 消息中心，下拉获取新消息
	 * 
	 * @param context
	 * @param strID
	 * @param strLastDt
	 * @param hdl
	 */
	public static void getRefreshMsgList(Context context, String strID,
			String strLastDt, final Handler hdl) {
		// Sends the user ID and the time of the last refresh, passing strLastDt as LastRefDt
		// without change.
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("UserID", strID));
		lst.add(new BasicNameValuePair("LastRefDt", strLastDt));

		HttpServer.Send(getServerUrl(), "GetUserRefMsg", lst, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgList = new Message();
				try {
					if (msg.what == 2) {
						msgList.what = msg.what;
						msgList.obj = msg.obj;
					} else {
						msgList.what = msg.what;
						JSONObject jsnObj = (JSONObject) msg.obj;
						JSONArray arrMsg = jsnObj.getJSONArray("Data");
						MsgModel mdl = null;
						JSONObject jsnTmp = null;
						ArrayList<MsgModel> lst = new ArrayList<MsgModel>();

						if (arrMsg != null) {
							for (int i = 0; i < arrMsg.length(); i++) {
								mdl = new MsgModel();
								jsnTmp = (JSONObject) arrMsg.get(i);
								mdl.ID = jsnTmp.getString("MsgID");
								mdl.AddDt = jsnTmp.getString("AddDt");
								mdl.Content = jsnTmp.getString("Content");
								mdl.Title = mdl.ID + "、";
								lst.add(mdl);
							}
							// Overwrites the Data array inside the reply with the
							// ArrayList<MsgModel>, so the caller gets the same JSONObject with
							// Data holding models and any other keys intact; IsRead is not set on
							// this path.
							jsnObj.put("Data", lst);
							msgList.obj = jsnObj;
						}
					}
				} catch (Exception ex) {
					msgList.what = 2;
					msgList.obj = ex.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgList);
				}
			}});
	}
}
