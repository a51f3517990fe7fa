// Stand-in for the QQ sign-in SDK's entry class (com.tencent.tauth.Tencent). There is no QQ app
// here: login completes with the QQ identity a caller put in with setIdentity (a test or the
// start), and reports onCancel when none was put. It has no identity of its own.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static String identityOpenId;
	private static String identityNickname;

	private QQToken token;

	/** Sets the QQ identity (openid, nickname) the next logins answer with; null openid clears it. */
	public static void setIdentity(String openId, String nickname) {
		identityOpenId = openId;
		identityNickname = nickname;
	}

	/**
	 * appId and context are ignored here; the QQ SDK ties the instance it returns to the app
	 * registered under that appId.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Any token counts as a session here; the SDK also needs its access token to be unexpired.
	 */
	public boolean isSessionValid() {
		return token != null;
	}

	/** Reports on the main thread, as the SDK does once the QQ screen returns. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openId = identityOpenId;
		final String nickname = identityNickname;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (openId == null) {
					listener.onCancel();
					return;
				}
				token = new QQToken(openId, nickname);
				// Only "openid" is set here; the SDK's login reply also carries "access_token" and
				// "expires_in".
				JSONObject result = new JSONObject();
				try {
					result.put("openid", openId);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(result);
			}
		});
	}

	public void logout(Context context) {
		token = null;
	}

	public QQToken getQQToken() {
		return token;
	}

	public String getOpenId() {
		return token == null ? null : token.openId;
	}
}
