/*
 * Downloads a URL's whole response body into memory through HttpURLConnection, copying the stream
 * with FileOperate.copy. The connection is disconnected on every exit, including failures while
 * connecting or reading.
 */
package com.ixleto.cooke.util.imgdownloader;

import com.ixleto.cooke.util.FileOperate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches images over HTTP.
 */
public class NetTool
{
	/** The body of an HTTP GET of the URL. */
	public static byte[] getImage(String strUrl) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		try (InputStream in = conn.getInputStream())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileOperate.copy(in, out);
			return out.toByteArray();
		}
		finally
		{
			conn.disconnect();
		}
	}
}
