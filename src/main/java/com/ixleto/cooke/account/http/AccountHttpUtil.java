/*
 * Builds form parameters for account actions (feedback, balance, password fetch and change, and
 * several MPay queries) and sends each one to a page under ContextData.BaseUrl through
 * HttpServer.Send, naming a server method. Results arrive asynchronously on a Handler. Some calls
 * pass the caller's handler straight through, while others wrap it in an inner Handler that
 * rebuilds the Message before forwarding it. In those wrappers what==2 marks failure, and any
 * exception while reshaping the result becomes what=2 with the exception text as obj. The Context
 * parameters are never read.
 */
package com.ixleto.cooke.account.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.util.MD5;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountHttpUtil  extends HttpBase{
	 
	 
	 /**
	  * Sends the account ID, note and contact, and sends the device code under the IMEI parameter.
	  */
	 public static void FeedBack(  Context ctx,String strAccountID,String Note,String Contact,String deviceCode,final Handler hdl ) {
	   
	      String strPath = ContextData.BaseUrl +  "/Account/UserFeedBack.aspx" ;
	      
		  List<NameValuePair>  lst= new ArrayList<NameValuePair>();
		  lst.add( new BasicNameValuePair("strAccountID", strAccountID) );
		  lst.add( new BasicNameValuePair("Note", Note) );
		  lst.add( new BasicNameValuePair("Contact", Contact) );
		  lst.add( new BasicNameValuePair("IMEI", deviceCode) );
		  
		  
		  HttpServer.Send(strPath,   "GetUserFeedBack",lst,new Handler() {  
		 	      @Override  
		 	      public void handleMessage(Message msg) { 
		 				super.handleMessage(msg);
		 	    	  
						// A fresh Message is sent because Android recycles the received one after
						// handleMessage returns. Here what and obj are copied unchanged.
						Message msgRslt =new Message();
				try {
				 
					msgRslt.what=msg.what;
					msgRslt.obj=msg.obj;
				  
					
				}  catch (Exception e) {
					msgRslt.what=2;
					msgRslt.obj= e.toString();
					
				}
				
				 if(hdl!=null) hdl.sendMessage(msgRslt);
		 	      }  
		 	    });  
	     
	 }

	 
	 /**
	  * The caller's handler is passed directly, so it gets the raw GetBalance result with no
	  * reshaping.
	  */
	 public static void GetAccountBalance (Context ctx,String strAccountID,Handler hdl) {
		 
		   String strPath = ContextData.BaseUrl +  "/Account/Balance.aspx" ;
		   
		   List<  NameValuePair>  lst = new  ArrayList< NameValuePair>() ;
		   lst.add(  new BasicNameValuePair("strAccountID", strAccountID)  );
		   
		   HttpServer.Send( strPath,"GetBalance", lst,  hdl);
	 }
	 
	 public static void GetPassword( Context ctx,String strAccountID,final Handler hdl  ) {
		    String strPath = ContextData.BaseUrl +  "/Account/GetPassword.aspx" ;
		    
			  List<NameValuePair>  lst= new ArrayList<NameValuePair>();
			 	  lst.add( new BasicNameValuePair("strAccountID", strAccountID) );
      	  	  
		 HttpServer.Send(strPath,   "GetPwd",lst,new Handler() {  
		 	      @Override  
		 	      public void handleMessage(Message msg) { 
						super.handleMessage(msg);
		 	    	  
		 	    	  	Message msgRslt =new Message();
					try {
						// On success msg.obj must be a JSONArray. Each element yields a UserModel
						// with only Pwd filled, and a missing Pwd key gives an empty string
						// through optString. A non-array obj throws ClassCastException, which the
						// catch turns into what=2.
						if(msg.what!=2) {
							
							msgRslt.what=msg.what;
							
							 ArrayList<UserModel>  lst = new  ArrayList<UserModel>();		
						 
					         			JSONArray ary=(JSONArray)msg.obj ;
								         for (int i = 0; i < ary.length(); i++) 
								         { 
								            	UserModel mdl = new UserModel(); 
					 					        JSONObject jsnObj = (JSONObject)ary.get( i) ; 
					 					        mdl.Pwd = jsnObj.optString("Pwd") ;  
					 					        lst.add(mdl) ;
				 					        
								         }
				         	          msgRslt.obj = lst;
					         
				         	          
						}else {
							msgRslt.what=msg.what;
							msgRslt.obj=msg.obj;
				         	   
						}
					}  catch (Exception e) {
						msgRslt.what=2;
						msgRslt.obj= e.toString();
						
					}
					
					 if(hdl!=null) hdl.sendMessage(msgRslt);
		 	      }  
		 	    });  
    }
	 
	 /**
	  * Both passwords are hashed with MD5.getMD5String before sending. An exception from that
	  * helper reaches the caller before any request is made.
	  */
	 public static void  ChangePassword( Context ctx,String strAccountID,String pwd_oldString,String pwd_newString,final   Handler hdl   )  throws  Exception {
		
		   String strMD5Pwd =MD5.getMD5String( pwd_newString); 
		  
		    String strPath = ContextData.BaseUrl +  "/Account/ChangePassword.aspx" ;
		    
			  List<NameValuePair>  lst= new ArrayList<NameValuePair>();
			 	  lst.add( new BasicNameValuePair("strAccountID", strAccountID) );
			 	  lst.add( new BasicNameValuePair("pwd", strMD5Pwd) );
			 	  // The server checks the old password before it stores the new one.
			 	  lst.add( new BasicNameValuePair("oldpwd", MD5.getMD5String( pwd_oldString)) );
			 	  HttpServer.Send(strPath,   "ChangePwd",lst,new Handler() {  
		 	    	      @Override  
		 	    	      public void handleMessage(Message msg) { 
						super.handleMessage(msg);
		 	    	  
		 	    	  	Message msgRslt =new Message();
					try {
						// On success only what is forwarded and obj stays null, so callers learn
						// only the status code.
						if(msg.what==2) {
							msgRslt.what=msg.what;
							msgRslt.obj=msg.obj;
						}else {
							msgRslt.what=msg.what;
						}
					}  catch (Exception e) {
						msgRslt.what=2;
						msgRslt.obj= e.toString();
					}
					
					 if(hdl!=null) hdl.sendMessage(msgRslt);
		 	      }  
		 	    });  
    }
	
	 /**
	  *  获取是否参加闷翻 m 付的开关
	  * @param ctx
	  * @param strAccountID
	  * @param hdl
	  */
	 public static void GetIsMPay(Context ctx,String strAccountID,Handler hdl) {
		 // GetIsMPay, GetMPayRule, GetMPay, IsJoinMPay and GetMPayCourseNum all post to the same
		 // MPay page. They differ only in method name and parameters, and each forwards the raw
		 // result to hdl.
		 String strPath = ContextData.BaseUrl +  "/Account/MPay.aspx" ;
		 
		 List<NameValuePair> lst = new ArrayList<NameValuePair>();
		 lst.add( new BasicNameValuePair("strAccountID", strAccountID));
		 
		 HttpServer.Send(strPath, "GetIsMPay",lst, hdl);
	 }
	 
	 /**
	  * 获取闷P付配置规则
	  * @param ctx
	  * @param hdl
	  */
	 public static void GetMPayRule(Context ctx,Handler hdl) {
		 String strPath = ContextData.BaseUrl +  "/Account/MPay.aspx" ;
		   // This overload of Send takes no parameter list, so no form fields are sent.
		   HttpServer.Send(strPath, "GetMPayRule", hdl);
	 }
	 
	 public static void GetMPay (  Context ctx  ,String strAccountID,int iMonth,int iCoin,Handler hdl) {
		 String strPath= ContextData.BaseUrl +  "/Account/MPay.aspx" ;
		 List<NameValuePair>  lst =new ArrayList<NameValuePair>();
		 lst.add(new BasicNameValuePair("strAccountID", strAccountID));
		 lst.add(new BasicNameValuePair("iMonth", String.valueOf( iMonth)));
		 lst.add(new BasicNameValuePair("iCoin", String.valueOf( iCoin)));
		 
		 HttpServer.Send(strPath, "GetMPay", lst,hdl);
	 }
	 
	 public static void IsJoinMPay(  Context ctx  ,String strAccountID,String strIMEI,Handler hdl ) {
		 String strPath= ContextData.BaseUrl +  "/Account/MPay.aspx" ;
		 List<NameValuePair>  lst =new ArrayList<NameValuePair>();
		 // This call names the account parameter AccountID, while the other MPay calls use
		 // strAccountID.
		 lst.add(new BasicNameValuePair("AccountID", strAccountID));
		 lst.add(new BasicNameValuePair("IMEI", strIMEI));
		 
		 HttpServer.Send(strPath, "IsJoinMPay", lst,hdl);
	 }
	 
	 public static void GetMPayCourseNum(  Context ctx  ,Handler hdl ) {
		 String strPath= ContextData.BaseUrl +  "/Account/MPay.aspx" ;
		 HttpServer.Send(strPath, "GetMPayCourseNum",hdl);
	 }
}
