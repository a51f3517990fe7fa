/*
 * Queries the Chinese dictionary service at ContextData.BaseUrl plus a fixed path through
 * HttpServer.Send. The raw JSON reply is turned into ChMdl objects before it is passed on. Each
 * method wraps the caller's handler in its own: an error reply with what 2 is forwarded unchanged,
 * and a parse failure becomes what 2 with the exception text. If the caller's handler is null, the
 * result is dropped.
 */
package com.ixleto.cooke.sys.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.sys.model.ChMdl;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DicChHttpUtil extends HttpBase {

	public static String getServerUrl() {

		return ContextData.BaseUrl + "/ChDic/ChDicSv.aspx";

	}

	// 搜索中文单词;
	public static void SearchCh(Context ctx, String strKeyWord, String strIMEI, Handler hdl) {

		List<ArrayList<Object>> lstAll = new ArrayList<ArrayList<Object>>();

		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("KeyWord", strKeyWord));
		prms.add(new BasicNameValuePair("IMEI", strIMEI));

		// The action name "SearchCh" selects the server operation; the reply is expected to be a
		// JSON array.
		HttpServer.Send(getServerUrl(), "SearchCh", prms, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// A new Message is built because the received one is still being dispatched and
				// cannot be sent again.
				Message msgRslt = new Message();
				try {
					if (msg.what == 2) {
						msgRslt.what = msg.what;
						msgRslt.obj = msg.obj;
					} else {
						msgRslt.what = msg.what;
						ArrayList<ChMdl> lst = new ArrayList<ChMdl>();
						JSONArray array = (JSONArray) msg.obj;
						// A null array gives an empty list rather than an error. A reply of three
						// objects gives three ChMdl in server order.
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = (JSONObject) array.get(i);

								ChMdl mdl = new ChMdl();
								// Missing fields become empty strings, so callers such as list
								// adapters can set text without null checks.
								mdl.ID = o.optString("ID", "");
								mdl.Word = o.optString("Word", "");
								mdl.Meaning = o.optString("Meaning", "");
								lst.add(mdl);
							}
						}
						msgRslt.obj = lst;
					}
				} catch (Exception e) {
					// Any exception reaches the caller as what 2 with e.toString() in obj, the
					// same shape as a server error. This includes a reply of the wrong JSON type,
					// which fails its cast.
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}

				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

	// 用根据ID获取中文词典内容;
	public static void GetCh(Context ctx, String strWordID, String strKeyWord, String strIMEI, Handler hdl) {

		List<ArrayList<Object>> lstAll = new ArrayList<ArrayList<Object>>();

		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("WordID", strWordID));
		prms.add(new BasicNameValuePair("KeyWord", strKeyWord));
		prms.add(new BasicNameValuePair("IMEI", strIMEI));
		// The reply here is expected to be a single JSON object describing one word.
		HttpServer.Send(getServerUrl(), "GetCh", prms, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Message msgRslt = new Message();
				try {
					if (msg.what == 2) {
						msgRslt.what = msg.what;
						msgRslt.obj = msg.obj;
					} else {
						msgRslt.what = msg.what;
						// A null reply object makes optString throw, which the catch turns into
						// what 2. A missing key gives "" through optString.
						JSONObject o = (JSONObject) msg.obj;
						ChMdl mdl = new ChMdl();
						mdl.ID = o.optString("ID");
						mdl.Word = o.optString("Word");
						mdl.Meaning = o.optString("Meaning");
						msgRslt.obj = mdl;
					}
				} catch (Exception e) {
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}

				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

}
