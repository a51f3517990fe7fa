/*
 * Posts form-encoded requests to a server and unwraps a JSON reply. The SendJsnObj, SendJsnArray
 * and SendObj overloads turn their payload into a single "Data" form field and hand it to Send.
 * Send adds an "Operation" field and calls Post, which issues the HTTP POST and returns the
 * reply's "Data" value. Each entry point comes in two forms: one blocks and returns the value or
 * throws, the other runs on a new thread and reports to an Android Handler.
 */
package com.ixleto.cooke.util.http;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpServer {
	public static void SendJsnObj(final String strUrl,final String strOperation,JSONObject jsnObj,final Handler handler)
	{
		final String strJsn=jsnObj.toString();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Data",strJsn));
		Send(strUrl,strOperation,params,handler);
	}
	public static Object SendJsnObj(final String strUrl,final String strOperation,JSONObject jsnObj) throws Exception
	{
		final String strJsn=jsnObj.toString();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Data",strJsn));
		return Send(strUrl,strOperation,params);
	}
	public static void SendJsnArray(final String strUrl,final String strOperation,JSONArray jsnArray,final Handler handler)
	{
		final String strJsn=jsnArray.toString();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Data",strJsn));
		Send(strUrl,strOperation,params,handler);
	}
	public static Object SendJsnArray(final String strUrl,final String strOperation,JSONArray jsnArray) throws Exception
	{
		final String strJsn=jsnArray.toString();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Data",strJsn));
		return Send(strUrl,strOperation,params);
	}
	
	public static void SendObj(final String strUrl,final String strOperation,Object obj,final Handler handler)
	{
		final String strJsn=objToJsn(obj);
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Data",strJsn));
		Send(strUrl,strOperation,params,handler);
	}
	public static Object SendObj(final String strUrl,final String strOperation,Object obj) throws Exception
	{
		final String strJsn=objToJsn(obj);
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Data",strJsn));
		return Send(strUrl,strOperation,params);
	}
	
	/**
	 * Boxed numbers, booleans, strings and dates are sent through toString, not Gson, so a String
	 * arrives unquoted: "abc" is sent as abc rather than "abc" in quotes, and Integer 5 as 5.
	 * Every other object becomes Gson JSON.
	 */
	private static String objToJsn(Object object)
	{
		final String strJsn;
		if(object instanceof Integer || object instanceof String || object instanceof Double || object instanceof Float || object instanceof Long || object instanceof Boolean || object instanceof Date)
		{
			strJsn=object.toString();
		}
		else
		{
			Gson gson=new Gson();
			strJsn=gson.toJson(object);
		}
		return strJsn;
	}
	public static void Send(final String strUrl,final String strOperation,final Handler handler)
	{
		Send(strUrl,strOperation,null,handler);
	}
	public static Object Send(final String strUrl,final String strOperation)  throws Exception
	{
		List<NameValuePair> prms=null;
		return Send(strUrl,strOperation,prms);
	}
	/**
	 * Returns at once after starting a thread. The result comes back as a Message on the Looper
	 * thread the Handler belongs to.
	 */
	public static void Send(final String strUrl,final String strOperation,final List<NameValuePair> params,final Handler handler)
	{
		Thread thread=new Thread()
		{
			public void run()
			{
				super.run();
				Message msg=new Message();
				try
				{
					Object objData=null;
					if(params!=null)
					{
						// The caller's own list gains the Operation pair, so passing one list to
						// two calls sends two Operation fields.
						params.add(new BasicNameValuePair("Operation",strOperation));
						objData=Post(strUrl,params);
					}
					else
					{
						// This local list shadows the captured params, which is null on this
						// branch.
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("Operation",strOperation));
						objData=Post(strUrl,params);
					}					
					// what 1 means success, with the reply's Data in obj, which may be null. what
					// 2 means failure, with the exception message in obj.
					msg.what=1;
					msg.obj=objData;	
				}
				catch(Exception ex)
				{
					msg.what=2;
					msg.obj= ex.getMessage();
				}
				// With a null handler the request still runs, but its result is dropped.
				if(handler!=null)
				{
					handler.sendMessage(msg);
				}
				
			}
		};
		thread.start();
	}
	/**
	 * Blocking form. It runs on the caller's thread, so it must not be called from the Android
	 * main thread.
	 */
	public static Object Send(final String strUrl,final String strOperation,final List<NameValuePair> params) throws Exception
	{
		Object objData=null;
		if(params!=null)
		{
			params.add(new BasicNameValuePair("Operation",strOperation));
			objData=Post(strUrl,params);
		}
		else
		{
			List<NameValuePair> params1=new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("Operation",strOperation));
			objData=Post(strUrl,params1);
		}
		return objData;
	}
	
	private static Object Post(final String strUrl,final List<NameValuePair> params) throws Exception
	{
		// A random long is added as an rdm query parameter so each request URL differs: "a/b"
		// becomes "a/b?rdm=123", and "a/b?x=1" becomes "a/b?x=1&rdm=123". The value may be
		// negative, as in rdm=-42.
		long iNum=GetRdm();
		String s;
		if(strUrl.indexOf("?")>-1)
		{
			s=strUrl+"&rdm="+iNum;
		}
		else
		{
			s=strUrl+"?rdm="+iNum;
		}
		HttpPost httpRequest =new HttpPost(s);
		httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		// Only status 200 is read. Any other status throws with the status line as its message.
		if (httpResponse.getStatusLine().getStatusCode() == 200)
		{
			String strResult=EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			JSONTokener jsnTk =new JSONTokener(strResult);
			// The cast requires the reply to be a top-level JSON object. An array or bare value
			// fails here and reaches the caller as an exception.
			JSONObject jsnObj=(JSONObject)jsnTk.nextValue();
			// The reply must have the shape {"Status": bool, "Data": ...}. When Status is false,
			// Data is read as a string and becomes the thrown exception's message.
			boolean bStatus=jsnObj.getBoolean("Status");
			if(!bStatus)
			{
				throw new Exception(jsnObj.getString("Data"));
			}
			Object objData=jsnObj.get("Data");
			// JSON null is turned into Java null, so callers can test the result with == null.
			if(objData==JSONObject.NULL)
			{
				objData=null;
			}
			return objData;
		}
		else
		{
			throw new Exception("Error Response: "+httpResponse.getStatusLine().toString());
		}
	}
	
	private static long GetRdm()
	{
        return new Random().nextLong();
	}
}
