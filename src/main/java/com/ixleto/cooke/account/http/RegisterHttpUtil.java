/*
 * Checks whether a user ID is taken and registers a new account through the registration service.
 * validateUserID posts a single UserID form field. register fills a UserModel with the ID, the
 * hashed password, PubCode and IMEI, then sends it as an object through HttpServer.SendObj. Both
 * methods wrap the reply in a new Message that starts as a copy of the service's what and obj,
 * converting obj only when what is 1.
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

public class RegisterHttpUtil extends HttpBase {

	public static String getServerUrl() {
		return ContextData.BaseUrl + "/Account/RegisterSv.aspx";
	}

	public static void validateUserID(Context ctx, String strCookID,
			final Handler hdl) {
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("UserID", strCookID));
		HttpServer.Send(getServerUrl(), "IsUerIdExists", lst, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRslt = new Message();
				// Starting from a copy lets every code other than 1 pass through unchanged, not
				// only 2.
				msgRslt.what = msg.what;
				msgRslt.obj = msg.obj;
				try {
					if (msg.what == 1) {
						msgRslt.what = msg.what;
						// A success reply is forwarded in its string form; a null obj throws here
						// and becomes what=2.
						msgRslt.obj = msg.obj.toString();
					}
				} catch (Exception ex) {
					msgRslt.what = 2;
					msgRslt.obj = ex.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

	public static void register(Context ctx, String strUserID, String strPwd,
			final Handler hdl) {
		UserModel user = new UserModel();
		user.UserID = strUserID;
		try {
			// Only the MD5 of the password is put into the model.
			user.Pwd = MD5.getMD5String(strPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		user.PubCode = DeviceInfo.getQdName(ctx);
		user.IMEI = DeviceInfo.getIMEI(ctx);

		HttpServer.SendObj(getServerUrl(), "Register", user, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRslt = new Message();
				msgRslt.what = msg.what;
				msgRslt.obj = msg.obj;
				try {
					if (msg.what == 1) {
						msgRslt.what = msg.what;
						// toUser reads AccountID and Name only; a missing key turns the reply into
						// an error.
						msgRslt.obj = toUser((JSONObject) msg.obj);
					}
				} catch (Exception ex) {
					msgRslt.what = 2;
					msgRslt.obj = ex.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

	/**
	 * A null reply object maps to a null user.
	 */
	private static UserModel toUser(JSONObject jsn) throws Exception {
		UserModel user = null;
		if (jsn != null) {
			user = new UserModel();
			user.AccountID = jsn.getString("AccountID");
			user.Name = jsn.getString("Name");
		}
		return user;
	}
}
