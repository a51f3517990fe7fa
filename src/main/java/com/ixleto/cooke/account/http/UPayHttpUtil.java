/*
 * Asks the UPay service to create a top-up order for an account with the given money amount and
 * coin count. The caller's handler is passed straight to HttpServer.Send, so it receives the reply
 * unparsed.
 */
package com.ixleto.cooke.account.http;

import android.content.Context;
import android.os.Handler;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UPayHttpUtil extends HttpBase {
	
	public static String getServerUrl(){
		return new StringBuilder(String.valueOf(ContextData.BaseUrl))
		.append("/UPay/UPaySv.aspx").toString();
	}

	/****
	 * 生成银联充值订单
	 * 
	 * @param context
	 * @param strAccountID
	 * @param dMoney
	 * @param iCoin
	 * @param handler
	 * @throws Exception
	 */
	public static void crtUPayOrder(Context context,
			String strAccountID, double dMoney, int iCoin, Handler handler)
			throws Exception {

		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("AccountID", strAccountID));
		// Money goes in Double.toString form, so 50 is sent as "50.0", while Coin is a plain
		// integer string.
		prms.add(new BasicNameValuePair("Money", Double.toString(dMoney)));
		prms.add(new BasicNameValuePair("Coin", Integer.toString(iCoin)));
		
		HttpServer.Send(getServerUrl(), "CrtUPayOrder", prms,
				handler);
	}
}
