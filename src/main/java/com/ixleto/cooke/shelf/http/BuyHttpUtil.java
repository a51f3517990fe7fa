/*
 * Sends a course purchase request or a balance query to the BuySv.aspx service under
 * ContextData.BaseUrl, with an action name and its parameters. The balance query posts the account
 * ID; the purchase posts the account, course, total price and the coin and voucher amounts. Both
 * are asynchronous and rely on HttpServer to deliver the reply to a Handler.
 */
package com.ixleto.cooke.shelf.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @描述:购买课程服务的工具类
 * 
 */
public class BuyHttpUtil extends HttpBase {

	/**
	 * 获取购买课程服务的路径
	 * 
	 * @return 服务的路径
	 */
	public static String getServerUrl() {
		return ContextData.BaseUrl + "/Shelf/BuySv.aspx";
	}

	/**
	 * 获取账户的代金券、金币的数量
	 * 
	 * @param ctx
	 * @param strAccountID
	 *            账户ID
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getCoin(Context ctx, String strAccountID, final Handler hdl) {
		// The reply is copied into a fresh Message before forwarding, because the received one
		// belongs to the Looper and is recycled once handleMessage returns. what and obj pass
		// through unchanged, and a null hdl simply drops the result.
		HttpServer.SendObj(getServerUrl(), "GetCoin", strAccountID,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Message msgRslt = new Message();
						msgRslt.what = msg.what;
						msgRslt.obj = msg.obj;
						if (hdl != null) {
							hdl.sendMessage(msgRslt);
						}
					}
				});
	}

	/**
	 * The amounts go out as decimal strings, so iTotalPay 30 is sent as "30". HttpServer delivers
	 * its reply straight to hdl, with no copy or conversion.
	 */
	public static void buyCs(Context ctx, String strAccountID, String strCsID,
			int iTotalPay, int iRealCoin, int iRealVoucher, Handler hdl) {
		ArrayList<String> lst = new ArrayList<String>();
		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("AccountID", strAccountID));
		prms.add(new BasicNameValuePair("CourseID", strCsID));
		prms.add(new BasicNameValuePair("Price", Integer.toString(iTotalPay)));
		prms.add(new BasicNameValuePair("Coin", Integer.toString(iRealCoin)));
		prms.add(new BasicNameValuePair("Voucher", Integer.toString(iRealVoucher)));
		HttpServer.Send(getServerUrl(), "BuyCs", prms, hdl);
	}
}
