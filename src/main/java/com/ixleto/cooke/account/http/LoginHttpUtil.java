/*
 * Sends login requests to the account login service and turns its replies into UserModel results
 * for the caller. Each public method builds form parameters, passes them with an action name to
 * HttpServer.Send, and gives it an inner Handler that receives the raw reply. That handler
 * converts a success reply with toUserMdl and forwards a new Message to the caller's handler.
 * Errors are forwarded as what=2 with the service's own error object or an exception string.
 */
package com.ixleto.cooke.account.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.util.DeviceInfo;
import com.ixleto.cooke.util.MD5;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginHttpUtil extends HttpBase {

	/**
	 * Both login actions post to this address, rebuilt from ContextData.BaseUrl on every call.
	 */
	public static String getServerUrl() {
		return ContextData.BaseUrl + "/Account/LoginSv.aspx";
	}

	/**
	 * 根据用户名密码，登录
	 * 
	 * @param ctx
	 * @param strUserID
	 * @param strPwd
	 * @param hdl
	 *            msg.what=1成功，msg.obj=UserModel；=2错误，msg.obj=错误消息
	 */
	public static void logIn(Context ctx, String strUserID, String strPwd,
			final Handler hdl) throws Exception {
		// The password is hashed before any parameter is added; if hashing throws, the exception
		// leaves logIn and no request is sent.
		String strPwsMd5 = MD5.getMD5String(strPwd);
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("UserID", strUserID));
		lst.add(new BasicNameValuePair("Pwd", strPwsMd5));
		lst.add(new BasicNameValuePair("IMEI", DeviceInfo.getIMEI(ctx)));

		HttpServer.Send(getServerUrl(), "LogIn", lst, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A new Message is built rather than forwarding msg, which is still being
				// dispatched to this handler.
				Message msgRslt = new Message();
				try {
					// Only what=1 counts as success here; any other code is reported to the caller
					// as 2 with the service's obj unchanged.
					if (msg.what == 1) {
						UserModel model = toUserMdl((JSONObject) msg.obj);
						msgRslt.what = msg.what;
						msgRslt.obj = model;
					} else {
						msgRslt.what = 2;
						msgRslt.obj = msg.obj;
					}
				} catch (Exception ex) {
					// A reply that is not a JSONObject, or lacks AccountID, Name or Notice, lands
					// here and reaches the caller as an error carrying the exception text.
					msgRslt.what = 2;
					msgRslt.obj = ex.toString();
					ex.printStackTrace();
				}
				// With a null hdl the reply is still parsed but then dropped.
				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

	/***
	 * 使用QQ登录
	 * 
	 * @param ctx
	 * @param strQQ
	 * @param strNickName
	 * @param hdl
	 *            msg.what=2错误，msg.obj=错误消息；否则msg.obj=UserModel
	 */
	public static void logByQQ(Context ctx, String strQQ, String strNickName,
			final Handler hdl) {
		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("OpenID", strQQ));
		prms.add(new BasicNameValuePair("NickName", strNickName));
		prms.add(new BasicNameValuePair("PubCode", DeviceInfo.getQdName(ctx)));
		prms.add(new BasicNameValuePair("IMEI", DeviceInfo.getIMEI(ctx)));
		HttpServer.Send(getServerUrl(), "LogByQQ", prms, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRslt = new Message();
				try {
					msgRslt.what = msg.what;
					if (msg.what == 2) {
						msgRslt.obj = msg.obj.toString();
					} else {
						msgRslt.obj = toUserMdl((JSONObject) msg.obj);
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

	/**
	 * A null reply object gives a null model, so a success reply with no obj reaches the caller as
	 * what=1 with obj null.
	 */
	private static UserModel toUserMdl(JSONObject jsonObject) throws Exception {
		UserModel model = null;
		if (jsonObject != null) {
			model = new UserModel();
			model.AccountID = jsonObject.getString("AccountID");
			model.Name = jsonObject.getString("Name");
			model.Notice = jsonObject.getString("Notice");
		}
		return model;
	}
}
