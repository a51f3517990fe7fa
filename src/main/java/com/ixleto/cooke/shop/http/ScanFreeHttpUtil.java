/*
 * Client for the shop's scan-to-gift course endpoint. Every call posts to the URL from
 * getServerUrl with an action name plus code, account and IMEI parameters. getScanSendClassList
 * parses the returned JSON array into CourseModel objects before passing them on, and
 * FeeQRCodeEffect forwards the server reply unchanged to the caller's Handler. getByFree runs a
 * blocking request on its own thread and then updates the local shelf record. getScanSendClassList
 * and getByFree report errors as what = 2 with a text in obj.
 */
package com.ixleto.cooke.shop.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.shelf.db.ShelfDBUtil;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扫描赠送课程
 * 
 * 
 */
public class ScanFreeHttpUtil extends HttpBase {

	// *********公共*********//
	/**
	 * 得到服务地址
	 */
	public static String getServerUrl() {
		// ContextData.BaseUrl is read on every call, so a change to it applies to later requests.
		return ContextData.BaseUrl + "/Shop/ScanSendClass.aspx";

	}

	// *********公共*********//

	/**
	 * 扫描赠送课程列表
	 * 
	 * @param strCode
	 *            二维码内容
	 * @param strAccountID
	 *            账号id
	 * @param strIMEI
	 *            手机标识
	 * @param hdl
	 *            回调
	 */
	public static void getScanSendClassList(String strCode, Context ctx,
			String strAccountID, String strIMEI, Handler hdl) {

		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("Code", strCode));
		lst.add(new BasicNameValuePair("strAccountID", strAccountID));
		lst.add(new BasicNameValuePair("IMEI", strIMEI));

		// The action name picks the server operation; the reply is handled later in the inner
		// Handler, not in this method.
		HttpServer.Send(strPath, "GetScanSendClassList", lst,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Message msgRslt = new Message();
						try {
							// what 2 means the request failed and is passed on as is; any other
							// code is kept, and obj is expected to hold a JSONArray.
							if (msg.what != 2) {
								msgRslt.what = msg.what;

								ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
								JSONArray ary = (JSONArray) msg.obj;

								for (int i = 0; i < ary.length(); i++) {
									CourseModel mdl = new CourseModel();
									JSONObject jsnObj = (JSONObject) ary.get(i);

									// getString fields are required: a missing key throws
									// JSONException, which the catch turns into what = 2 with the
									// exception text.
									mdl.CourseID = jsnObj.getString("CourseID");// 课程ID
									mdl.Name = jsnObj.getString("Name");// 课程名称
									mdl.Author = jsnObj.getString("Author");// 作者
									mdl.Price = jsnObj.optInt("Price", 0);// 酷币
									// optInt fields fall back to defaults; a missing CutPrice
									// becomes -1, which the shop adapters read as no discount, and
									// IsFree, HaveGet and CType become 0.
									mdl.CutPrice = jsnObj.optInt("CutPrice", -1);// 黄金酷币
									mdl.PubName = jsnObj.getString("PubName");// 出版方
									mdl.Cover = jsnObj.getString("Cover");// 封面
									mdl.IsFree = jsnObj.optInt("IsFree", 0);// 是否为免费
									mdl.HaveGet = jsnObj.optInt("HaveGet", 0);// 是否已领取

									mdl.CType = jsnObj.optInt("CType", 0);// 课程类型

									lst.add(mdl);

								}

								msgRslt.obj = lst;

							} else {
								msgRslt.what = msg.what;
								msgRslt.obj = msg.obj;
							}
						} catch (Exception ex) {
							msgRslt.what = 2;
							msgRslt.obj = ex.toString();
						}

						// A null hdl lets the request run with the result discarded.
						if (hdl != null) {
							hdl.sendMessage(msgRslt);
						}
					}

				});

	}

	/**
	 * 是否可以赠送课程
	 * 
	 * @param strCode
	 *            二维码内容
	 * @param strAccountID
	 *            账号id
	 * @param strIMEI
	 *            手机标识
	 * @param hdl
	 *            回调
	 */
	public static void FeeQRCodeEffect(String strCode, Context ctx,
			String strAccountID, String strIMEI, Handler hdl) {

		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("Code", strCode));
		lst.add(new BasicNameValuePair("strAccountID", strAccountID));
		lst.add(new BasicNameValuePair("IMEI", strIMEI));

		// No parsing here: hdl receives whatever message HttpServer.Send produces for this action.
		HttpServer.Send(strPath, "FeeQRCodeEffect", lst, hdl);

	}

	/**
	 * 赠送课程
	 * 
	 * @param strCourseID
	 *            课程ID
	 * @param strAccountID
	 *            账号id
	 * @param strIMEI
	 *            手机标识
	 * @param strCode
	 *            二维码内容
	 * @param hdl
	 *            回调
	 */
	public static void getByFree(final Context context,
	final	String strCourseID, final String strAccountID,
			final String strIMEI, final String strCode, final Handler hdl) {
		// The three-argument Send returns its result directly, so the request runs on this worker
		// thread, and hdl.sendMessage delivers the outcome to hdl's own thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try { // 准备参数
					List<NameValuePair> prms = new ArrayList<NameValuePair>();// 集合
					prms.add(new BasicNameValuePair("CourseID", strCourseID));
					prms.add(new BasicNameValuePair("AccountID", strAccountID));
					prms.add(new BasicNameValuePair("IMEI", strIMEI));
					prms.add(new BasicNameValuePair("Code", strCode));

					JSONObject object = (JSONObject) HttpServer.Send(getServerUrl(),
							"GetByFree", prms);

					// The local shelf record changes only after Send returns without throwing; a
					// failed request leaves it untouched and reports what = 2.
					ShelfDBUtil.chgGetWay(context, strCourseID,
							2, 0);
					// Success carries no obj, only what = 1.
					msg.what=1;
				} catch (Exception ce) {
					
					msg.what=2;
					msg.obj=ce.toString();
				}
				
				if (hdl!=null) {
					hdl.sendMessage(msg);
				}
			}
		});
		thread.start();

	}

}
