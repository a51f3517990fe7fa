/*
 * Requests the exchange rate from the top-up service; the action is sent with no parameters, and
 * the caller's handler gets the reply exactly as HttpServer.Send delivers it.
 */
package com.ixleto.cooke.account.http;

import android.content.Context;
import android.os.Handler;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

public class TopUpHttpUtil extends HttpBase {
	
	public static String getServerUrl() {
		return new StringBuilder(String.valueOf(ContextData.BaseUrl))
				.append("/Account/TopUpSv.aspx").toString();
	}
	
	/***
	 * 获取汇率
	 * 
	 * @param ctx
	 * @param hdl
	 */
	public static void GetExchangeRate(Context ctx, Handler hdl) {
		HttpServer.Send(getServerUrl(), "GetExchangeRate",
				hdl);
	}
}
