/*
 * Fetches version lists and install packages from the shelf version service and turns each JSON
 * reply into PkgVersion objects. Each public method builds its parameters, sends them through
 * HttpServer to one URL with its own method name, and gets the reply on a local Handler. That
 * Handler converts the reply and forwards a new Message to the caller's Handler when one is given.
 * In these Messages, what 2 marks an error whose obj is text, and a failed conversion is turned
 * into 2 as well.
 */
package com.ixleto.cooke.shelf.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.shelf.model.Version.PkgFile;
import com.ixleto.cooke.shelf.model.Version.PkgVersion;
import com.ixleto.cooke.util.DeviceInfo;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VersionHttpUtil extends HttpBase {
	/**
	 * Every request in this class goes to this one endpoint under ContextData.BaseUrl; only the
	 * method name passed beside it differs between calls.
	 */
	public static String getServerUrl()
	{
		return ContextData.BaseUrl + "/Shelf/VersionSv.aspx";
	}
	/**
	 * Sends the course ID and last fetch time as form pairs. The reply is handled on the main
	 * looper and converted by getMsg before it reaches hdl.
	 */
	public static void GetAllVersionOfColumnSet(final Context context,String strCourseID,String strLastGetDt,final Handler hdl)
	{
		List<NameValuePair> lst=new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("CourseID",strCourseID));
		lst.add(new BasicNameValuePair("LastGetDt",strLastGetDt));
		HttpServer.Send(getServerUrl(), "GetAllVersionOfColumnSet", lst, new Handler(context.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRlst=getMsg(msg);
				if(hdl!=null)
				{
					hdl.sendMessage(msgRlst);
				}
			}
		});
	}
	/**
	 * Works like GetAllVersionOfColumnSet but sends a JSON body holding a list of course IDs. It
	 * throws if that JSON cannot be built, and then nothing is sent.
	 */
	public static void GetAllVersionOfCourse(final Context context,ArrayList<String> lstCourseID,String strLastGetDt,final Handler hdl) throws Exception
	{
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("LastGetDt", strLastGetDt);
		jsonObject.put("ListCourseID", new JSONArray(lstCourseID));
		HttpServer.SendJsnObj(getServerUrl(), "GetAllVersionOfCourse", jsonObject, new Handler(context.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRlst=getMsg(msg);
				if(hdl!=null)
				{
					hdl.sendMessage(msgRlst);
				}
			}
		});
	}
	/**
	 * Fills a fresh Message because msg is still being dispatched and cannot be sent on to another
	 * Handler.
	 */
	private static Message getMsg(Message msg)
	{
		Message msgRlst=new Message();
		msgRlst.what=msg.what;
		try
		{
			// Only what 1 is converted; any other what, such as 2, passes obj through unchanged.
			if(msg.what==1)
			{
				JSONObject jsonObject=(JSONObject)msg.obj;
				String strGetDate=jsonObject.getString("GetDate");
				//转成版本信息
				JSONArray jsnAry=(JSONArray)jsonObject.get("VersionList");
				ArrayList<PkgVersion> lst=toPkgList(jsnAry,strGetDate);
				// Replaces the JSON array under VersionList with the ArrayList of PkgVersion in
				// the same object, so receivers read a list rather than JSON.
				jsonObject.put("VersionList", lst);
				msgRlst.obj=jsonObject;
			}
			else
			{
				msgRlst.obj=msg.obj;
			}
		}
		catch(Exception se)
		{
			msgRlst.what=2;
			msgRlst.obj=se.toString();
		}
		return msgRlst;
	}
	/**
	 * Builds one PkgVersion per array element, in array order; a null array gives an empty list.
	 */
	private static ArrayList<PkgVersion> toPkgList(JSONArray jsnAry,String strGetDate) throws Exception
	{
		ArrayList<PkgVersion> lst=new ArrayList<PkgVersion>();
		if(jsnAry==null)
		{
			return lst;
		}
		for(int i=0;i<jsnAry.length();i++)
		{
			JSONObject jsonObject=(JSONObject)(jsnAry.get(i));
			PkgVersion version=new PkgVersion();
			version.AddDt=jsonObject.getString("AddDt");
			version.CatalogID=jsonObject.getString("CatalogID");
			// optInt gives 0 when SoftVersion or IsFullPkg is absent, but getString and getLong
			// throw on a missing key and fail the whole conversion.
			version.SoftVersion=jsonObject.optInt("SoftVersion");
			version.PkgName=jsonObject.getString("PkgName");
			version.Description=jsonObject.getString("Description");
			version.EditDt=jsonObject.getString("EditDt");
			// Every version is stamped with the server's GetDate from this reply.
			version.GetDt=strGetDate;
			version.IsFullPkg=jsonObject.optInt("IsFullPkg");
			version.PkgVersion=jsonObject.getLong("PkgVersion");
			lst.add(version);
		}
		return lst;
	}
	/**
	 * Sends the account, catalog, both versions and the device IMEI. The reply becomes a new JSON
	 * object holding Status and a PkgList of PkgVersion, each with its files.
	 */
	public static void GetInstallPkg(final Context context,String strAccountID,String strCSID,String strCatalogID,int iSoftVs,long lPkgVersion,final Handler hdl)
	{
		List<NameValuePair> prms=new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("AccountID", strAccountID));
		prms.add(new BasicNameValuePair("CSID", strCSID));
		prms.add(new BasicNameValuePair("CatalogID", strCatalogID));
		prms.add(new BasicNameValuePair("SoftVersion", Integer.toString(iSoftVs)));
		prms.add(new BasicNameValuePair("PkgVersion", Long.toString(lPkgVersion)));
		prms.add(new BasicNameValuePair("IMEI", DeviceInfo.getIMEI(context)));
		// Handler() without a looper binds to the calling thread's looper, so this method must be
		// called on a thread that has one.
		HttpServer.Send(getServerUrl(), "GetInstallPkg", prms, new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRlst=new Message();
				try
				{
					msgRlst.what=msg.what;
					// Here only what 2 passes through; any other what is parsed as a reply.
					if(msg.what==2)//产生异常
					{
						msgRlst.obj=msg.obj;
					}
					else
					{
						ArrayList<PkgVersion> lst=new ArrayList<PkgVersion>();
						JSONObject jsnRslt=(JSONObject)msg.obj;
						// Status falls back to 0 when the reply lacks it.
						int iStatus=jsnRslt.optInt("Status",0);
						JSONArray jsnArray=(JSONArray)jsnRslt.get("PkgList");
						if(jsnArray!=null)
						{
							for(int i=0;i<jsnArray.length();i++)
							{
								JSONObject jsonObject=jsnArray.getJSONObject(i);
								PkgVersion pkg=new PkgVersion();
								pkg.AddDt=jsonObject.getString("AddDt");
								pkg.CatalogID=jsonObject.getString("CatalogID");
								pkg.Description=jsonObject.getString("Description");
								pkg.EditDt=jsonObject.getString("EditDt");
								pkg.IsFullPkg=jsonObject.optInt("IsFullPkg");
								pkg.PkgVersion=jsonObject.getLong("PkgVersion");
								pkg.SoftVersion=jsonObject.optInt("SoftVersion");
								pkg.Name=jsonObject.getString("Name");
								pkg.PkgName=jsonObject.getString("PkgName");
								// Each package's files become PkgFile entries in its FileList,
								// kept in reply order.
								JSONArray jsnFileList=jsonObject.getJSONArray("FileList");
								if(jsnFileList!=null)
								{
									ArrayList<PkgFile> lstFile=new ArrayList<PkgFile>();
									for(int k=0;k<jsnFileList.length();k++)
									{
										PkgFile file=new PkgFile();
										JSONObject jsnFile=jsnFileList.getJSONObject(k);
										file.AddDt=jsnFile.getString("AddDt");
										file.EditDt=jsnFile.getString("EditDt");
										file.FileID=jsnFile.getString("FileID");
										file.Name=jsnFile.getString("Name");
										file.PkgID=jsnFile.getString("PkgID");
										file.Size=jsnFile.getLong("Size");
										file.Url=jsnFile.getString("Url");
										lstFile.add(file);
									}
									pkg.FileList=lstFile;
								}
								lst.add(pkg);
							}
						}
						// Builds a new object instead of editing the reply, so it keeps only
						// Status and the converted list.
						JSONObject jsnTmp=new JSONObject();
						jsnTmp.put("Status", iStatus);
						jsnTmp.put("PkgList", lst);
						msgRlst.obj=jsnTmp;
					}
				}
				catch(Exception se)
				{
					msgRlst.what=2;
					msgRlst.obj=se.toString();
				}
				if(hdl!=null)
				{
					hdl.sendMessage(msgRlst);
				}
			}
		});
	}
}
