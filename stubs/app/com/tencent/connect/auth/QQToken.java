// Stand-in for the QQ sign-in SDK's session token (com.tencent.connect.auth.QQToken): it holds
// the identity a stand-in login completed with.
package com.tencent.connect.auth;

public class QQToken {

	public final String openId;
	/**
	 * The SDK's QQToken holds no nickname; here it rides along so UserInfo can answer.
	 */
	public final String nickname;

	public QQToken(String openId, String nickname) {
		this.openId = openId;
		this.nickname = nickname;
	}
}
