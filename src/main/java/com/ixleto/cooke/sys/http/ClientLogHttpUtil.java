/*
 * Sends one client log entry, made of the account id, the IMEI and a login flag, to the service at
 * ContextData.BaseUrl plus a fixed path, using the action "AddClientLog". The reply goes to the
 * caller's handler exactly as HttpServer.Send delivers it, without parsing.
 */
package com.ixleto.cooke.sys.http;

import android.content.Context;
import android.os.Handler;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientLogHttpUtil extends HttpBase {

	public static String getServerUrl() {
		return ContextData.BaseUrl + "/Sys/ClientLogSv.aspx";
	}

	public static void AddClientLog(Context ctx, String strAccountID, String strIMEI, int iIsLogIn, Handler hdl) {

		List<ArrayList<Object>> lstAll = new ArrayList<ArrayList<Object>>();

		// 加我的日志;
		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("AccountID", strAccountID));
		prms.add(new BasicNameValuePair("IMEI", strIMEI));
		// The flag travels as decimal text, so 1 is sent as "1".
		prms.add(new BasicNameValuePair("IsLogIn", Integer.toString(iIsLogIn)));

		HttpServer.Send(getServerUrl(), "AddClientLog", prms, hdl);
	}
}
