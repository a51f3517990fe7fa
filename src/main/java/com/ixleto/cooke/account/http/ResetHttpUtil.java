/*
 * Wraps the password-reset service. Two calls send a check code to a mobile number or an email
 * address, and two submit that code together with a new password. Each builds form fields and
 * passes the caller's handler straight to HttpServer.Send, so the caller gets the service reply
 * unparsed. The reset calls hash the new password with MD5 first and throw before sending if
 * hashing fails.
 */
package com.ixleto.cooke.account.http;

import android.content.Context;
import android.os.Handler;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.util.MD5;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ResetHttpUtil extends HttpBase {

	public static String getServerUrl() {
		return ContextData.BaseUrl + "/Account/ResetSv.aspx";
	}

	/***
	 * 手机找回密码的时候，获取手机验证码
	 * 
	 * @param ctx
	 * @param strMobile
	 * @param hdl
	 */
	public static void sendMbChkCode(Context ctx, String strMobile,
			Handler hdl) {
		// ctx is not used; only the mobile number is sent.
		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("Mobile", strMobile));
		HttpServer.Send(getServerUrl(), "SendMbChkCode", prms, hdl);
	}

	public static void sendEmailChkCode(Context ctx, String strEmail,
			Handler hdl) {
		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		// Same shape as the mobile request, with the address sent as Email.
		prms.add(new BasicNameValuePair("Email", strEmail));
		HttpServer.Send(getServerUrl(), "SendEmailChkCode", prms, hdl);
	}

	public static void resetPwdByMb(Context ctx, String strMb, String strCode,
			String strNewPwd, Handler hdl) throws Exception {
		// Pwd carries the hash, as at login, never the plain new password.
		String strPwsMd5 = MD5.getMD5String(strNewPwd);

		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("Mobile", strMb));
		prms.add(new BasicNameValuePair("CheckCode", strCode));
		prms.add(new BasicNameValuePair("Pwd", strPwsMd5));
		HttpServer.Send(getServerUrl(), "ResetPwdByMb", prms, hdl);
	}

	public static void resetPwdByEmail(Context ctx, String strEmail,
			String strCode, String strNewPwd, Handler hdl) throws Exception {
		// Hashing happens before the list is built, so a failure here sends nothing.
		String strPwsMd5 = MD5.getMD5String(strNewPwd);

		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("Email", strEmail));
		prms.add(new BasicNameValuePair("CheckCode", strCode));
		prms.add(new BasicNameValuePair("Pwd", strPwsMd5));
		HttpServer.Send(getServerUrl(), "ResetPwdByEmail", prms, hdl);
	}
}
