// Stand-in for the QQ sign-in SDK's profile call (com.tencent.connect.UserInfo): it answers with
// the nickname of the identity the token was logged in with.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** Hands onComplete, on the main thread, a JSONObject holding "nickname". */
	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Only "nickname" is set here; the SDK's reply also has "ret" and avatar URLs.
				JSONObject info = new JSONObject();
				try {
					info.put("nickname", token.nickname);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(info);
			}
		});
	}
}
