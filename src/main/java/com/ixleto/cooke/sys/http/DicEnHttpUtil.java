/*
 * Queries the English dictionary service at ContextData.BaseUrl plus a fixed path through
 * HttpServer.Send. A keyword search yields a list of WordMdl, and a single-word lookup yields one
 * WordMdl filled by toWord. Each method wraps the caller's handler: an error reply with what 2 is
 * forwarded unchanged, and an exception while converting becomes what 2 with its text. If the
 * caller's handler is null, the result is dropped.
 */
package com.ixleto.cooke.sys.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.sys.model.WordMdl;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DicEnHttpUtil extends HttpBase {

	public static String getServerUrl() {

		return ContextData.BaseUrl + "/EnDic/EnDicSv.aspx";

	}

	// 搜索英语单词;
	public static void SearchEn(Context ctx, String strKeyWord, String strIMEI, Handler hdl) {

		List<ArrayList<Object>> lstAll = new ArrayList<ArrayList<Object>>();

		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("KeyWord", strKeyWord));
		prms.add(new BasicNameValuePair("IMEI", strIMEI));

		HttpServer.Send(getServerUrl(), "SearchEn", prms, new Handler() {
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
						ArrayList<WordMdl> lst = new ArrayList<WordMdl>();
						// A null array gives an empty list rather than an error; a non-array reply
						// fails this cast and is reported as what 2.
						JSONArray array = (JSONArray) msg.obj;
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = (JSONObject) array.get(i);

								WordMdl mdl = new WordMdl();
								// Missing fields become empty strings; only Wordid, En and Ch are
								// filled for search rows.
								mdl.Wordid = o.optString("Wordid", "");
								mdl.En = o.optString("En", "");
								mdl.Ch = o.optString("Ch", "");
								lst.add(mdl);
							}
						}
						msgRslt.obj = lst;
					}
				} catch (Exception e) {
					// Any exception reaches the caller in the same shape as a server error, with
					// e.toString() as obj.
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}

				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

	// 用根据ID获取英语词典内容;
	public static void GetWord(Context ctx, String strWordID, String strKeyWord, String strIMEI, Handler hdl) {

		List<ArrayList<Object>> lstAll = new ArrayList<ArrayList<Object>>();

		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("WordID", strWordID));
		prms.add(new BasicNameValuePair("KeyWord", strKeyWord));
		prms.add(new BasicNameValuePair("IMEI", strIMEI));
		HttpServer.Send(getServerUrl(), "GetWord", prms, new Handler() {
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
						JSONObject o = (JSONObject) msg.obj;
						// toWord catches its own list errors, so here only a wrong reply type
						// raises an exception. A null object gives a result with the success code
						// and a null obj.
						msgRslt.obj = DicEnHttpUtil.toWord(o);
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

	// 解析;
	private static WordMdl toWord(JSONObject jo) {
		// Returns null for a null object. Otherwise the scalar fields are always filled, with ""
		// for missing keys, before any list parsing starts.
		WordMdl mdl = null;
		if (jo != null) {
			mdl = new WordMdl();
			mdl.Ch = jo.optString("Ch", "");
			mdl.En = jo.optString("En", "");
			mdl.MSound = jo.optString("MSound", "");
			mdl.Phonetic = jo.optString("Phonetic", "");
			mdl.Pic = jo.optString("Pic", "");
			mdl.Wordid = jo.optString("Wordid", "");

			try {
				ArrayList<String> clauseList1 = new ArrayList<String>();
				ArrayList<String> clauseList2 = new ArrayList<String>();
				// jo.get throws for a missing key, which jumps to the catch. That leaves this pair
				// and every later pair of list fields unassigned.
				JSONArray ar = (JSONArray) jo.get("ClauseEnList");
				JSONArray ar1 = (JSONArray) jo.get("ClauseChList");
				if (ar != null) {
					// The English array sets the count, and the same index is read from the
					// Chinese array. For example, two English and two Chinese entries give pairs
					// at 0 and 1; a shorter Chinese array throws and stops parsing.
					for (int j = 0; j < ar.length(); j++) {
						clauseList1.add(ar.getString(j));
						clauseList2.add(ar1.getString(j));
					}
				}
				mdl.ClauseEnList = clauseList1;
				mdl.ClauseChList = clauseList2;

				// Fresh lists for each pair keep the three pairs of fields from sharing one list
				// object.
				clauseList1 = new ArrayList<String>();
				clauseList2 = new ArrayList<String>();
				ar = (JSONArray) jo.get("DesEnList");
				ar1 = (JSONArray) jo.get("DesChList");
				if (ar != null) {
					for (int j = 0; j < ar.length(); j++) {
						clauseList1.add(ar.getString(j));
						clauseList2.add(ar1.getString(j));
					}
				}
				mdl.DesEnList = clauseList1;
				mdl.DesChList = clauseList2;

				clauseList1 = new ArrayList<String>();
				clauseList2 = new ArrayList<String>();
				ar = (JSONArray) jo.get("ChangeEnList");
				ar1 = (JSONArray) jo.get("ChangeChList");
				if (ar != null) {
					for (int j = 0; j < ar.length(); j++) {
						clauseList1.add(ar.getString(j));
						clauseList2.add(ar1.getString(j));
					}
				}
				mdl.ChangeEnList = clauseList1;
				mdl.ChangeChList = clauseList2;
			} catch (Exception e) {
				// Failures are only logged, so the caller still gets a model with its scalar
				// fields set and possibly some lists unassigned.
				LogHelp.writeLog(e);
			}
		}
		return mdl;
	}

}
