/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as Base64 text.
 */
package com.ixleto.cooke.util;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * MD5 校验
 */
public class MD5 {

	/**
	 * 计算字符串的MD5摘要,以Base64编码返回
	 * 
	 * @param strSrc
	 * @return
	 * @throws Exception
	 */
	public static String getMD5String(String strSrc) throws Exception {
		byte[] bs = TypeParse.getBytes(strSrc, "UTF-8");
		MessageDigest mdTemp = MessageDigest.getInstance("MD5");
		mdTemp.update(bs);

		// Base64.DEFAULT adds a trailing newline, so string comparisons must expect it.
		return Base64.encodeToString(mdTemp.digest(),
				Base64.DEFAULT);
	}
}
