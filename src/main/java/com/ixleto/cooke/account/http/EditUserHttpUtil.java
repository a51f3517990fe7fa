/*
 * Sends user-profile edits to a single EditUserSv page: fetching the profile, creating a user ID
 * with a hashed password, and binding or unbinding QQ, mobile and email. Each call packs AccountID
 * plus the fields for that action into form pairs and sends them through HttpServer.Send under a
 * server method name. Only getUserByAccountID reshapes the reply, turning the JSON object into a
 * UserModel before handing it on. The other calls pass the caller's handler straight through.
 */
package com.ixleto.cooke.account.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.util.MD5;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditUserHttpUtil extends HttpBase {

	/**
	 * 获取服务器地址
	 * 
	 * @return
	 */
	public static String getServerUrl() {

		// Every request in this class goes to this one address, and the method name chooses the
		// action.
		return ContextData.BaseUrl + "/Account/EditUserSv.aspx";

	}

	/**
	 * 根据帐号名获取用户资料
	 * 
	 * @param ctx
	 * @param strAccID
	 * @param hdl
	 *            返回类型is UserModel
	 */
	public static void getUserByAccountID(Context ctx, final String strAccID,
			final Handler hdl) {

		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		// The account is sent under the key AccountID, the same key every method in this class
		// uses.
		lst.add(new BasicNameValuePair("AccountID", strAccID));

		HttpServer.Send(EditUserHttpUtil.getServerUrl(), "GetUserByAccountID",
				lst, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Message msgRslt = new Message();
						try {
							// Only what==1 counts as success. Any other code is forwarded as 2
							// with the original obj, so callers see only 1 or 2.
							switch (msg.what) {
							case 1:
								// A reply that is not a JSONObject throws ClassCastException,
								// which becomes what=2 with the exception text.
								JSONObject jsonObject = (JSONObject) msg.obj;
								UserModel model = EditUserHttpUtil
										.toUserMdl(jsonObject);
								msgRslt.what = msg.what;
								msgRslt.obj = model; 
								break;

							default:
								msgRslt.what = 2;
								msgRslt.obj = msg.obj;
								break;
							}

						} catch (Exception e) {
							msgRslt.what = 2;
							msgRslt.obj = e.toString();
							e.printStackTrace();
						}

						// With a null hdl the result is dropped, although the request has already
						// been sent.
						if (hdl != null)
							hdl.sendMessage(msgRslt);
					}
				});

	}

	/**
	 * getString throws JSONException when any of the seven keys is missing, so one absent field
	 * fails the whole conversion. A null object gives a null model, which is still forwarded with
	 * what=1.
	 */
	private static UserModel toUserMdl(JSONObject jsonObject) throws Exception {
		UserModel model = null;
		if (jsonObject != null) {
			model = new UserModel();
			model.AccountID = jsonObject.getString("AccountID");
			model.UserID = jsonObject.getString("UserID");
			model.Pwd = jsonObject.getString("Pwd");
			model.Email = jsonObject.getString("Email");
			model.Mobile = jsonObject.getString("Mobile");
			model.QQ = jsonObject.getString("QQ");
			model.QQNickName = jsonObject.getString("QQNickName");
		}
		return model;
	}

	/**
	 * 创建新的用户ID
	 * 
	 * @param context
	 * @param strAccountID
	 * @param strUserID
	 * @param strPwd
	 * @param hdl
	 * @throws Exception
	 */
	public static void createUserID(Context context, String strAccountID,
			String strUserID, String strPwd, Handler hdl) throws Exception {

		// The password is hashed before sending, and a failure in the hashing helper reaches the
		// caller before any request is made.
		String strMd5Pwd = MD5.getMD5String(strPwd);

		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst.add(new BasicNameValuePair("UserID", strUserID));
		lst.add(new BasicNameValuePair("Pwd", strMd5Pwd));

		HttpServer.Send(getServerUrl(), "CreateUserID", lst, hdl);

	}

	/**
	 * 绑定qq
	 * 
	 * @param context
	 * @param strAccountID
	 * @param strQQ
	 * @param strNickName
	 * @param hdl
	 */

	public static void bindQQ(Context context, String strAccountID,
			String strQQ, String strNickName, Handler hdl) {

		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst.add(new BasicNameValuePair("QQ", strQQ));
		lst.add(new BasicNameValuePair("NickName", strNickName));
		HttpServer.Send(getServerUrl(), "BindQQ", lst, hdl);

	}
	
	
	/**
	 * 取消绑定qq
	 * 
	 * @param context
	 * @param strAccountID
	 * @param strQQ
	 * @param hdl
	 */
	
	public static void  unBindQQ(Context context, String strAccountID, String strQQ,Handler hdl) {
		
		
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst.add(new BasicNameValuePair("QQ", strQQ));
		 
		// Unbinding sends the QQ number with the account, the same as binding but without the
		// nickname.
		HttpServer.Send(getServerUrl(), "UnBindQQ",lst,hdl);
		
		
	}

	
	/**
	 * 绑定手机
	 * @param context
	 * @param strAccountID
	 * @param strMobile
	 * @param strCheckCode
	 * @param hdl
	 */
	public static void bindMobile(Context context, String strAccountID,
			String strMobile, String strCheckCode,Handler hdl)   {
		
		// The mobile and email bind and unbind calls all send the same three fields (AccountID,
		// the contact value and CheckCode) and differ only in the method name.
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst.add(new BasicNameValuePair("Mobile", strMobile));
		lst.add(new BasicNameValuePair("CheckCode", strCheckCode));
		
		
		 HttpServer.Send(getServerUrl(), "BindMobile",lst,hdl);
		 
	}

	
	
	/**
	 * 解绑手机
	 * @param context
	 * @param strAccountID
	 * @param strMobile
	 * @param strCheckCode
	 * @param hdl
	 */
	public static void unBindMobile(Context context, String strAccountID,
			String strMobile, String strCheckCode,Handler hdl)   {
		
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst.add(new BasicNameValuePair("Mobile", strMobile));
		lst.add(new BasicNameValuePair("CheckCode", strCheckCode));
		
		 HttpServer.Send(getServerUrl(), "UnBindMobile", lst,hdl);
		 
	}
	
	
	
	/**
	 * 绑定邮箱
	 * @param context
	 * @param strAccountID
	 * @param strEmail
	 * @param strCheckCode
	 * @param hdl
	 */
	
	
	
	public static void bindEmail(Context context, String strAccountID,
			String strEmail, String strCheckCode,Handler hdl)   {
		
		// CheckCode is passed on as given, and this code does not check it.
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst.add(new BasicNameValuePair("Email", strEmail));
		lst.add(new BasicNameValuePair("CheckCode", strCheckCode));
		
		 HttpServer.Send(getServerUrl(), "BindEmail",lst,hdl);
		 
	}

	
	
	/**
	 * 解绑邮箱
	 * @param context
	 * @param strAccountID
	 * @param strEmail
	 * @param strCheckCode
	 * @param hdl
	 */
	
	
	
	public static void unBindEmail(Context context, String strAccountID,
			String strEmail, String strCheckCode,Handler hdl)   {
		
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst.add(new BasicNameValuePair("Email", strEmail));
		lst.add(new BasicNameValuePair("CheckCode", strCheckCode));
		 HttpServer.Send(getServerUrl(), "UnBindEmail",lst,hdl);
	 
	}

}
