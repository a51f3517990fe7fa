// Stand-in for the com.ab UI framework's AbHttpUtil (the framework is not available): a
// multipart/form-data POST on a worker thread whose reply goes to the listener on the main thread.
package com.ab.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AbHttpUtil {

	private static AbHttpUtil mInstance;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebug;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AbHttpUtil();
		}
		return mInstance;
	}

	/** Logs each request and its reply status. */
	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	public void post(final String url, final AbRequestParams params,
			final AbStringHttpResponseListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String content = null;
				Throwable error = null;
				try {
					String boundary = "----AbBoundary" + System.currentTimeMillis();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					for (Map.Entry<String, File> part : params.fileParams.entrySet()) {
						body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
								+ part.getKey() + "\"; filename=\"" + part.getValue().getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						body.write(Files.readAllBytes(part.getValue().toPath()));
						body.write("\r\n".getBytes("UTF-8"));
					}
					body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					conn.setFixedLengthStreamingMode(body.size());
					OutputStream out = conn.getOutputStream();
					body.writeTo(out);
					out.close();

					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							reply.write(buf, 0, n);
						}
						in.close();
					}
					content = reply.toString("UTF-8");
					conn.disconnect();
					if (status < 200 || status >= 300) {
						error = new IOException("HTTP " + status);
					}
				} catch (Exception e) {
					error = e;
				}
				if (mDebug) {
					Log.d("AbHttpUtil", "POST " + url + " -> " + status, error);
				}
				final int fStatus = status;
				final String fContent = content;
				final Throwable fError = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (fError == null) {
							listener.onSuccess(fStatus, fContent);
						} else {
							listener.onFailure(fStatus, fContent, fError);
						}
					}
				});
			}
		}).start();
	}
}
