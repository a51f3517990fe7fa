package com.ixleto.cooke.util.imgdownloader;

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
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			conn.disconnect();
		}
	}
}
