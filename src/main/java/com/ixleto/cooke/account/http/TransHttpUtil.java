/*
 * Loads one page of an account's transactions of a given type and converts each entry to a
 * DealsModel. The inner Handler passed to HttpServer.Send parses any reply whose what is not 2. It
 * then forwards a new Message to the caller's handler holding a list of the models and the
 * TotalPages string. Errors and parsing exceptions arrive as what=2 with the service's obj or an
 * exception string.
 */
package com.ixleto.cooke.account.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.account.model.DealsModel;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TransHttpUtil extends HttpBase {

	public static String getServerUrl(){
		return ContextData.BaseUrl + "/Account/TransSv.aspx";
	}
		
	public static void getTransList(Context context, String strID,
			int iPageSize, int iPageNum, int iTransType, final Handler hdl) {

		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("iPageSize", String.valueOf(iPageSize)));
		lst.add(new BasicNameValuePair("iPageNum", String.valueOf(iPageNum)));
		lst.add(new BasicNameValuePair("AccountID", strID));
		// TransType is sent as its decimal string, so 3 becomes "3".
		lst.add(new BasicNameValuePair("TransType", Integer.toString(iTransType)));

		HttpServer.Send(getServerUrl(), "getTransList", lst, new Handler() {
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
						ArrayList<DealsModel> lst=new ArrayList<DealsModel>();
						DealsModel mdl=null;
						JSONObject jsnTmp=null;
						JSONObject jsnObj = (JSONObject) msg.obj;
						// TotalPages stays a string; the caller reads it from index 1 of the
						// result list, after the models at index 0.
						String strTotalPages=jsnObj.getString("TotalPages");
						JSONArray arrMsg = jsnObj.getJSONArray("DateTransList");
						
						if (arrMsg != null) {
							for (int i = 0; i < arrMsg.length(); i++) {
								mdl=new DealsModel();
								jsnTmp=(JSONObject) arrMsg.get(i);
								mdl.ID=jsnTmp.getString("TransactionID");
								mdl.AccountID=jsnTmp.getString("AccountID");
								mdl.TransType=jsnTmp.getString("TransType");
								// Money, Coin and Status fall back to 0 when absent or not
								// numeric; every other field is required, and one missing entry
								// turns the whole page into an error.
								mdl.PayPrice=jsnTmp.optDouble("Money", 0d);
								mdl.Coin=jsnTmp.optInt("Coin", 0);
								mdl.Status=jsnTmp.optInt("Status", 0);
								mdl.Note=jsnTmp.getString("Note");
								mdl.AddDt=jsnTmp.getString("AddDt");
								mdl.TransType_Name=jsnTmp.getString("TransType_Name");
								lst.add(mdl);
							}
							ArrayList<Object> ary = new ArrayList<Object>();
							ary.add(lst);
							ary.add(strTotalPages);
							msgList.obj=ary;
						}
					}
				} catch (Exception ex) {
					msgList.what = 2;
					msgList.obj = ex.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgList);
				}
			}
		});

	}
}
