// Stand-in for the com.ab UI framework's AbStringHttpResponseListener (the framework is not
// available): receives the reply of an AbHttpUtil request on the main thread.
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	/** A 2xx reply, with its body. */
	public abstract void onSuccess(int statusCode, String content);

	/** Any other reply (with its body), or no reply (status 0, content null). */
	public abstract void onFailure(int statusCode, String content, Throwable error);
}
