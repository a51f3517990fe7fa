/*
 * Wraps each learn-zone server action as a static call that builds name-value parameters and sends
 * them through HttpServer.Send to the one URL from getServerUrl. Simple actions hand the caller's
 * Handler straight to Send, so the caller gets the raw reply. The list, info and comment-list
 * calls pass an inner Handler instead; it turns the reply into LearnZoneModel or CommentModel
 * objects and then forwards one new Message to the caller's Handler. On that path a what value of
 * 2 marks failure and is passed through unchanged, and any parsing exception also becomes what 2
 * with the exception text as obj.
 */
package com.ixleto.cooke.learnzone.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.learnzone.model.CommentModel;
import com.ixleto.cooke.learnzone.model.LearnZoneModel;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LearnZoneHttpUtil extends HttpBase {
	public static String getServerUrl() {
		// Every method here sends to this URL and differs only in the action name and parameters
		// it passes to HttpServer.Send.
		return ContextData.BaseUrl + "/LearnZone/LearnZone.aspx";
	}	
	
	//获得学习区列表
	public static void getLearnZoneList(Context ctx, String strEndDt, int iPageSize, int iPageNum, final Handler hdl) {
		// Asks for page iPageNum of iPageSize items and sends strEndDt under the key AddDt. The
		// reply must hold TotalPage, EndDt and LearnZoneList, because getString and getJSONArray
		// throw when a key is missing, and that becomes a what 2 result.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("iPageSize", String.valueOf(iPageSize)));
		lst.add(new BasicNameValuePair("iPageNum", String.valueOf(iPageNum)));
		lst.add(new BasicNameValuePair("AddDt", strEndDt));
		
		// The inner Handler is created on the calling thread, so this must be called from a thread
		// with a Looper, such as the main thread, and the reply is processed on that thread.
		HttpServer.Send(strPath, "GetLearnZoneList",
				lst, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						
						// A new Message is built so the caller's Handler receives its own message,
						// not the one HttpServer delivered.
						Message msgRslt = new Message();
						try{
							if (msg.what != 2) {
								msgRslt.what = msg.what;
								ArrayList<LearnZoneModel> lst = new ArrayList<LearnZoneModel>();
								
								JSONObject iobj = (JSONObject) msg.obj;
								String strTotalPage = iobj.getString("TotalPage");
								String EndDt = iobj.getString("EndDt");
								JSONArray ary = iobj.getJSONArray("LearnZoneList");
								for (int i = 0; i < ary.length(); i++) {
									LearnZoneModel mdl = new LearnZoneModel();
									JSONObject jsnObj = (JSONObject) ary.get(i);
									
									// optString and optInt fill missing fields with an empty
									// string or 0, so a sparse item still yields a model. An array
									// entry that is not an object fails the cast and fails the
									// whole reply.
									mdl.LearnZoneID = jsnObj.optString("LearnZoneID");
									mdl.Title = jsnObj.optString("Title");
									mdl.Intro = jsnObj.optString("Intro");
									mdl.Note = jsnObj.optString("Note");
									mdl.VideoName = jsnObj.optString("VideoName");
									mdl.ImageName = jsnObj.optString("ImageName");
									mdl.LookCount = jsnObj.optInt("LookCount", 0);
									mdl.FlowerCount = jsnObj.optInt("FlowerCount", 0);
									mdl.BadCount = jsnObj.optInt("BadCount", 0);
									mdl.CommentCount = jsnObj.optInt("CommentCount", 0);
									mdl.AddDt = jsnObj.optString("AddDt");
									
									lst.add(mdl);
								}
								// The caller receives a new JSONObject holding TotalPage and EndDt
								// as strings and the parsed models under List.
								JSONObject jsnObj = new JSONObject();
								jsnObj.put("TotalPage", strTotalPage);
								jsnObj.put("EndDt", EndDt);
								jsnObj.put("List", lst);
								
								msgRslt.obj = jsnObj;
							}else{
								msgRslt.what = msg.what;
								msgRslt.obj = msg.obj;
							}
						}catch(Exception e) {
							msgRslt.what = 2;
							msgRslt.obj = e.toString();
						}
						
						// When hdl is null the parsed result is discarded.
						if( hdl != null ){
							hdl.sendMessage(msgRslt);
						}
					}
				});
	}
	
	//刷新學習區列表
	public static void getLearnZoneListNew(Context ctx, String strStartDt, final Handler hdl){
		// Sends strStartDt under AddDt and parses the reply exactly as getLearnZoneList does, so
		// callers read the same TotalPage, EndDt and List keys.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AddDt", strStartDt));
		
		HttpServer.Send(strPath, "GetLearnZoneListNew", lst,new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						
						Message msgRslt = new Message();
						try{
							if (msg.what != 2) {
								msgRslt.what = msg.what;
								ArrayList<LearnZoneModel> lst = new ArrayList<LearnZoneModel>();
								
								JSONObject iobj = (JSONObject) msg.obj;
								String strTotalPage = iobj.getString("TotalPage");
								String EndDt = iobj.getString("EndDt");
								JSONArray ary = iobj.getJSONArray("LearnZoneList");
								for (int i = 0; i < ary.length(); i++) {
									LearnZoneModel mdl = new LearnZoneModel();
									JSONObject jsnObj = (JSONObject) ary.get(i);
									
									mdl.LearnZoneID = jsnObj.optString("LearnZoneID");
									mdl.Title = jsnObj.optString("Title");
									mdl.Intro = jsnObj.optString("Intro");
									mdl.Note = jsnObj.optString("Note");
									mdl.VideoName = jsnObj.optString("VideoName");
									mdl.ImageName = jsnObj.optString("ImageName");
									mdl.LookCount = jsnObj.optInt("LookCount", 0);
									mdl.FlowerCount = jsnObj.optInt("FlowerCount", 0);
									mdl.BadCount = jsnObj.optInt("BadCount", 0);
									mdl.CommentCount = jsnObj.optInt("CommentCount", 0);
									mdl.AddDt = jsnObj.optString("AddDt");
									
									lst.add(mdl);
								}
								JSONObject jsnObj = new JSONObject();
								jsnObj.put("TotalPage", strTotalPage);
								jsnObj.put("EndDt", EndDt);
								jsnObj.put("List", lst);
								
								msgRslt.obj = jsnObj;
							}else{
								msgRslt.what = msg.what;
								msgRslt.obj = msg.obj;
							}
						}catch(Exception e) {
							msgRslt.what = 2;
							msgRslt.obj = e.toString();
						}
						
						if( hdl != null ){
							hdl.sendMessage(msgRslt);
						}
					}
				});
	}
	
	//获取学习区的一般信息
	public static void getLearnZoneInfo(Context ctx, String strLearnZoneID, final Handler hdl){
		// The ID goes under LearnZoneID, and the reply is cast to a JSON array whose first element
		// describes the item.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("LearnZoneID", strLearnZoneID));
		
		HttpServer.Send(strPath, "GetLearnZoneInfo",
				lst, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						
						Message msgRslt = new Message();
						try{
							if (msg.what == 2) {
								msgRslt.what = msg.what;
								msgRslt.obj = msg.obj;
							}else{
								msgRslt.what = msg.what;
								ArrayList<LearnZoneModel> lst = new ArrayList<LearnZoneModel>();
								
								JSONArray ary = (JSONArray)msg.obj;
								
								LearnZoneModel mdl = new LearnZoneModel();
								// Only element 0 is read; an empty array makes get(0) throw, which
								// is reported as what 2.
								JSONObject jsnObj = (JSONObject) ary.get(0);
								
								mdl.LearnZoneID = jsnObj.optString("LearnZoneID");
								mdl.Title = jsnObj.optString("Title");
								mdl.Intro = jsnObj.optString("Intro");
								mdl.Note = jsnObj.optString("Note");
								mdl.VideoName = jsnObj.optString("VideoName");
								mdl.ImageName = jsnObj.optString("ImageName");
								mdl.LookCount = jsnObj.optInt("LookCount", 0);
								mdl.FlowerCount = jsnObj.optInt("FlowerCount", 0);
								mdl.BadCount = jsnObj.optInt("BadCount", 0);
								mdl.CommentCount = jsnObj.optInt("CommentCount", 0);
								mdl.AddDt = jsnObj.optString("AddDt");
								// Author comes from QQNickName, a field the list parsers do not
								// read.
								mdl.Author = jsnObj.optString("QQNickName");
								
								lst.add(mdl);
								// The single model is delivered inside an ArrayList rather than on
								// its own.
								msgRslt.obj = lst;
							}
						}catch(Exception e){
							msgRslt.what = 2;
							msgRslt.obj = e.toString();
						}
						
						if( hdl != null ){
							hdl.sendMessage(msgRslt);
						}
					}
				});
	}

	//获取评论列表
	public static void GetCommentsList(Context ctx, String strLearnZoneID,
			Handler hdl) {
		// Unlike getCommentsList below, which uses the same action name, this passes hdl straight
		// to Send, so the caller receives the unparsed reply.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		// Comment actions key the ID as strLearnZoneID while the info and count actions use
		// LearnZoneID, so each key must match its action.
		lst.add(new BasicNameValuePair("strLearnZoneID", strLearnZoneID));
		HttpServer.Send(strPath, "GetCommentsList",
				lst, hdl);
	}

	//添加评论
	public static void MakeComments(Context ctx, String strLearnZoneID,
			String strAccountID, String Note, String AddDt, Handler hdl) {
		// The comment's AddDt comes from the caller, and the server's reply goes straight to hdl.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("strLearnZoneID", strLearnZoneID));
		lst.add(new BasicNameValuePair("strAccountID", strAccountID));
		lst.add(new BasicNameValuePair("Note", Note));
		lst.add(new BasicNameValuePair("AddDt", AddDt));
		HttpServer.Send(strPath, "MakeComment",
				lst, hdl);
	}
	
	//刷新评论列表
	public static void getRefreshList(String strLearnZoneID,
			String strStartDt, final Handler hdl){
		// Sends the ID with StartDt under the action GetRefreshList; the reply is an object whose
		// Data array holds the comments.
		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("strLearnZoneID", strLearnZoneID));
		prms.add(new BasicNameValuePair("StartDt", strStartDt));
		
		HttpServer.Send(getServerUrl(),"GetRefreshList",prms, new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				Message msgRslt = new Message();
				try{
				if (msg.what == 2) {
					msgRslt.what = msg.what;
					msgRslt.obj = msg.obj;
				}else {
					msgRslt.what = msg.what;
					
					JSONObject jsonObject = (JSONObject) msg.obj;
					ArrayList<CommentModel> lstJudge = new ArrayList<CommentModel>();
					
					// getJSONArray throws if Data is absent or not an array, which yields a what 2
					// result rather than an empty list.
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					if (jsonArray != null && !jsonArray.equals("")) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsnTmp = jsonArray.getJSONObject(i);
							CommentModel mdl = toCommentModel(jsnTmp);
							lstJudge.add(mdl);
						}
					}	
					// Data is overwritten with the parsed CommentModel list, and every other key
					// of the reply is left as received.
					jsonObject.put("Data",lstJudge);
					msgRslt.obj = jsonObject;
				}
				}catch(Exception e){
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}
				
				if( hdl != null ){
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}
	
	private static CommentModel toCommentModel(JSONObject obj)
			throws Exception {
		// Every field is read with getString, so a comment missing any of the six keys throws and
		// fails the whole list; a null obj returns null.
		CommentModel mdl = null;
		if (obj != null) {
			mdl = new CommentModel();
			mdl.AccountID = obj.getString("AccountID");
			mdl.AddDt = obj.getString("AddDt");
			mdl.Note = obj.getString("Note");
			mdl.LearnZoneID = obj.getString("LearnZoneID");
			mdl.CommentID = obj.getString("CommentID");
			// NickName is stored as PersonName, the field CommentInfoAdapter shows.
			mdl.PersonName = obj.getString("NickName");
		}
		return mdl;
	}
	
	//显示评论列表
	public static void getCommentsList(String strLearnZoneID, int iPageSize,
			int iPNum, String strEndDt, Handler hdl) {

		// Pages comments with PageSize, PageNum and EndDt. The reply is parsed as in
		// getRefreshList, with Data replaced by CommentModel items.
		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("strLearnZoneID", strLearnZoneID));
		prms.add(new BasicNameValuePair("PageSize", Integer.toString(iPageSize)));
		prms.add(new BasicNameValuePair("PageNum", Integer.toString(iPNum)));
		prms.add(new BasicNameValuePair("EndDt", strEndDt));
		
		HttpServer.Send(getServerUrl(),"GetCommentsList",prms, new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				Message msgRslt = new Message();
				try{
				if (msg.what == 2) {
					msgRslt.what = msg.what;
					msgRslt.obj = msg.obj;
				} else {
					msgRslt.what = msg.what;
					
					JSONObject jsonObject = (JSONObject) msg.obj;
					ArrayList<CommentModel> lstJudge = new ArrayList<CommentModel>();
					
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsnTmp = jsonArray.getJSONObject(i);
							CommentModel mdl = toCommentModel(jsnTmp);
							lstJudge.add(mdl);
						}
					}
					jsonObject.put("Data",lstJudge);
					msgRslt.obj = jsonObject;
				}
				}catch(Exception e){
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}
				
				if( hdl != null ){
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

	//添加学习区
	public static void AddLearnZone(Context ctx, String strAccountID,
			String title, String note, String imgName, String AddDt, Handler hdl) {
		// imgName is sent as ImageName, the field LearnZoneAdapter later splits at its last slash
		// to name the downloaded image.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("strAccountID", strAccountID));
		lst.add(new BasicNameValuePair("Title", title));
		lst.add(new BasicNameValuePair("Note", note));
		lst.add(new BasicNameValuePair("ImageName", imgName));
		lst.add(new BasicNameValuePair("AddDt", AddDt));
		HttpServer.Send(strPath, "AddLearnZone",
				lst, hdl);
	}
	
	//更新浏览数
	public static void updateLookCount(Context ctx, String strLearnZoneID,
			String lookCount, Handler hdl) {
		// The count is sent exactly as the caller gives it; nothing here adds to it.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("LearnZoneID", strLearnZoneID));
		lst.add(new BasicNameValuePair("LookCount", lookCount));
		HttpServer.Send(strPath, "UpdateLookCount",
				lst, hdl);
	}

	//更新评论数
	public static void updateCommentCount(Context ctx, String strLearnZoneID,
			String commentCount, Handler hdl) {
		// As with updateLookCount, the caller supplies the finished count as a string and the
		// reply goes to hdl unparsed.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("LearnZoneID", strLearnZoneID));
		lst.add(new BasicNameValuePair("CommentCount", commentCount));
		HttpServer.Send(strPath, "UpdateCommentCount",
				lst, hdl);
	}

	//送花
	public static void getFlower(Context ctx, String strAccountID,
			String strLearnZoneID, String strFlowerCount, Handler hdl) {
		// The caller's FlowerCount string is sent as is, alongside the account and item IDs.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst.add(new BasicNameValuePair("LearnZoneID", strLearnZoneID));
		lst.add(new BasicNameValuePair("FlowerCount", strFlowerCount));
		HttpServer.Send(strPath, "GetFlower", lst, hdl);
	}
	
	//查询送花状态
	public static void getFlowerZT(Context ctx, String strAccountID, String strLearnZoneID, Handler hdl){
		// Queries the flower state for the same AccountID and LearnZoneID pair that getFlower
		// sends.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst.add(new BasicNameValuePair("LearnZoneID", strLearnZoneID));
		HttpServer.Send(strPath, "GetFlowerZT", lst, hdl);
	}

	//砸蛋
	public static void getEgg(Context ctx, String strAccountID,
			String strLearnZoneID, String strBadCount, Handler hdl) {
		// Mirrors getFlower, sending BadCount instead of FlowerCount under the action GetEgg.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst.add(new BasicNameValuePair("LearnZoneID", strLearnZoneID));
		lst.add(new BasicNameValuePair("BadCount", strBadCount));
		HttpServer.Send(strPath, "GetEgg", lst, hdl);
	}
	
	//查询砸蛋状态
	public static void getEggZT(Context ctx, String strAccountID,
			String strLearnZoneID, Handler hdl) {
		// Queries the egg state for the account and item pair, as getFlowerZT does for flowers.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst.add(new BasicNameValuePair("LearnZoneID", strLearnZoneID));
		HttpServer.Send(strPath, "GetEggZT", lst, hdl);
	}
	
	//得到评论总数
	public static void getCommentCount(Context ctx, String strLearnZoneID, Handler hdl){
		// Only the ID is sent, and the reply reaches hdl without parsing.
		String strPath = getServerUrl();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("LearnZoneID", strLearnZoneID));
		HttpServer.Send(strPath, "GetCommentCount", lst, hdl);	
	}
}
