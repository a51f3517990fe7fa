/*
 * Checks whether a network is connected and escapes URLs byte by byte.
 */
package com.ixleto.cooke.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;

/**
 * 网络工具类
 */
public class NetUtil
{
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Percent-encodes the UTF-8 bytes that new URL(...) can't take (spaces, controls, non-ASCII,
	 * "<>\^`{|}), keeping scheme, host, slashes and existing escapes.
	 */
	public static String EncodeUrl(String strUrl)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : strUrl.getBytes(StandardCharsets.UTF_8))
		{
			// Masking makes UTF-8 bytes unsigned, so bytes of non-ASCII characters fall in
			// 0x80..0xFF.
			int c = b & 0xFF;
			// A space becomes %20 and "é" (bytes C3 A9) becomes %C3%A9. "%" is not in this set, so
			// an existing "%20" passes through unchanged.
			if (c <= 0x20 || c >= 0x7F || "\"<>\\^`{|}".indexOf(c) >= 0)
			{
				sb.append(String.format("%%%02X", c));
			}
			else
			{
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
