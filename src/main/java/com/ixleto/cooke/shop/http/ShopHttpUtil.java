/*
 * Wraps the shop's server calls. Each method builds a URL under ContextData.BaseUrl, packs its
 * arguments as form name/value pairs, and hands them with a command name and a Handler to
 * HttpServer.Send. Most methods pass an inner Handler that turns the JSON reply into CatalogModel
 * or CourseModel objects. That Handler then posts a fresh Message to the caller's Handler, keeping
 * msg.what and using what = 2 with a string obj for any failure, parse errors included. Paged
 * lists come back as a JSONObject holding TotalPage and List. GetComments and GetHotSearchKey give
 * the caller the raw reply instead.
 */
package com.ixleto.cooke.shop.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.shelf.model.CatalogModel;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state of its own. Each static call builds its own parameter list and Handler, so
 * overlapping requests report independently to their own hdl.
 */
public class ShopHttpUtil extends HttpBase
{
    /**
     * Only GetCatalogList uses this. The other methods join ContextData.BaseUrl with their own
     * .aspx paths directly, so changing this URL moves only the catalog request.
     */
    public static String getServerUrl()
    {
        return ContextData.BaseUrl + "/Shop/ShopSv.aspx";
    }
    
    /**
     * 获取商店首页目录列表
     * @param context 
     * @param hdl 接口结果处理器
     */
   public static void GetCatalogList(Context context, final Handler hdl)
   {
       // GetCatalogList sends no form parameters. It expects the reply to be a bare JSONArray of
       // catalogs, not the TotalPage/CourseList wrapper that the paged course methods read.
       String strPath = getServerUrl();
           
           // new Handler() binds to the calling thread's Looper, so this method must be called
           // from a thread that has one, such as the main thread. The conversion below then runs
           // on that thread before hdl is notified.
           HttpServer.Send(strPath,"GetCatalogList", 
                   new Handler() 
           {
               @Override
               public void handleMessage(Message msg)
               {
                   super.handleMessage(msg);
                   // The result travels in a new Message rather than in msg, which is still being
                   // dispatched to this Handler.
                   Message msgRslt = new Message();
                   try
                   {
                       // what == 2 表示出错，obj 为错误信息
                       if(msg.what != 2)
                       {
                           // Any code other than 2 is copied through unchanged, so hdl sees
                           // exactly the status that HttpServer reported.
                           msgRslt.what = msg.what;                
                           ArrayList<CatalogModel> lst = new ArrayList<CatalogModel>();
                           
                           // If the reply is not a JSONArray, the cast throws ClassCastException
                           // and the catch below turns it into what = 2.
                           JSONArray ary = (JSONArray)msg.obj;
                           for(int i = 0; i < ary.length(); i++)
                           {
                               CatalogModel mdl = new CatalogModel();
                    
                               // getString throws JSONException when Name, CatalogID, ParentID or
                               // Icon is absent, and that discards the whole list. IsColumn and
                               // IsFree are optional: an item without them gets 0 for both.
                               JSONObject jsnObj = (JSONObject)ary.get(i);
                               mdl.Name = jsnObj.getString("Name");
                               mdl.ID = jsnObj.getString("CatalogID");
                               mdl.IsColumn = jsnObj.optInt("IsColumn", 0);
                               mdl.IsFree = jsnObj.optInt("IsFree", 0);
                               mdl.ParentID = jsnObj.getString("ParentID");
                               mdl.Icon = jsnObj.getString("Icon");
                    
                               // Catalogs keep the server's array order. An empty array gives an
                               // empty list with the success code, not an error.
                               lst.add(mdl);
                           }
                           msgRslt.obj = lst;
                       }
                       else
                       {
                           msgRslt.what = msg.what;
                           // Here obj is the error information HttpServer put in msg, passed on
                           // untouched.
                           msgRslt.obj = msg.obj;
                       }
                   }
                   catch(Exception e)
                   {
                       // Parse failures look the same to hdl as transport errors: what = 2 and obj
                       // holding the exception's toString text. A caller only has to test for 2.
                       msgRslt.what = 2;
                       msgRslt.obj = e.toString();
                   }
                   // With a null hdl the request is still sent and the reply parsed, but the
                   // result is thrown away.
                   if(hdl != null)
                       hdl.sendMessage(msgRslt);           
               }
           });
   }
  
   
   /**
    * Runs a paged book search. strAccountID, intake and bookName are sent as given, and the result
    * reaches hdl as a JSONObject with TotalPage and List.
    */
   public static void GetSerchBooks(Context ctx,final String strAccountID,final int iPageSize,
           final int iPageNum,final String intake,final String bookName,
           final Handler hdl)
   {
       // Serch.aspx also serves GetHotSearchKey; the command name passed to HttpServer.Send
       // selects the operation.
       String strPath = ContextData.BaseUrl + "/Shop/Serch.aspx";
       
       List<NameValuePair> lst = new ArrayList<NameValuePair>();
       lst.add(new BasicNameValuePair("strAccountID", strAccountID));
       // Paging values go out as decimal text, so page 2 with size 20 becomes iPageNum "2" and
       // iPageSize "20". Zero or negative values are not checked here.
       lst.add(new BasicNameValuePair("iPageSize", String.valueOf(iPageSize)));
       lst.add(new BasicNameValuePair("iPageNum", String.valueOf(iPageNum)));
       lst.add(new BasicNameValuePair("intake", intake));
       lst.add(new BasicNameValuePair("bookName", bookName));
      
       HttpServer.Send(strPath,"GetSerchList", lst,
               new Handler() 
       {
           @Override
           public void handleMessage(Message msg)
           {
               super.handleMessage(msg);
               Message msgRslt = new Message();
               try
               {
                   // The status code is copied before parsing starts. If parsing then throws, the
                   // catch overwrites it with 2.
                   if(msg.what != 2)
                   {
                       msgRslt.what = msg.what;                       
                       ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
                       
                       // The paged reply must be a JSONObject carrying both TotalPage and
                       // CourseList. If either is missing, getString or getJSONArray throws and
                       // hdl receives what = 2.
                       JSONObject iobj = (JSONObject)msg.obj;
                       // TotalPage stays a string all the way to the caller, who must parse it
                       // before comparing it with a page number.
                       String strTotalPage = iobj.getString("TotalPage");
                       JSONArray ary = iobj.getJSONArray("CourseList");
                       for(int i = 0; i < ary.length(); i++)
                       {
                           CourseModel mdl = new CourseModel();
                           
                           // Each array element must itself be a JSONObject. A string or number
                           // there throws ClassCastException and fails the entire page.
                           JSONObject jsnObj = (JSONObject)ary.get(i);
                           mdl.CourseID = jsnObj.getString("CourseID");
                           mdl.Name = jsnObj.getString("Name");
                           mdl.Author = jsnObj.getString("Author");
                           // A missing Price reads as 0, but a missing CutPrice reads as -1, so a
                           // course with no cut price stays distinct from one cut to 0.
                           mdl.Price = jsnObj.optInt("Price", 0);
                           mdl.CutPrice = jsnObj.optInt("CutPrice", -1);
                           mdl.PubName = jsnObj.getString("PubName");
                           mdl.Cover = jsnObj.getString("Cover");
                           mdl.IsFree = jsnObj.optInt("IsFree", 0);
                           // HaveGet and CType are optional integers and fall back to 0, like
                           // IsFree.
                           mdl.HaveGet = jsnObj.optInt("HaveGet", 0);
                           mdl.CType = jsnObj.optInt("CType", 0);
                           
                           lst.add(mdl);
                       }
                       
                       // For a reply {"TotalPage":"3","CourseList":[two courses]}, hdl receives a
                       // JSONObject whose TotalPage is "3" and whose List holds two CourseModel
                       // objects in reply order.
                       JSONObject jsnObj = new JSONObject();
                       jsnObj.put("TotalPage", strTotalPage);
                       jsnObj.put("List", lst);
                       
                       msgRslt.obj = jsnObj;
                   }
                   else
                   {
                       msgRslt.what = msg.what;
                       msgRslt.obj = msg.obj;
                   }
               }
               catch(Exception e)
               {
                   // Catches both cast and JSON errors from the parsing above, so a malformed
                   // search reply never reaches hdl as a partial list.
                   msgRslt.what = 2;
                   msgRslt.obj = e.toString();
               }
               if(hdl != null)
                   hdl.sendMessage(msgRslt);           
           }
       });
   }
   
   /**
    * Requests a paged list from CutFragement.aspx. The account goes out under the key AccountID,
    * while the other paged lists use strAccountID.
    */
   public static void getCutFragementList(Context ctx, final String strAccountID,final int iPageSize,
           final int iPageNum,final Handler hdl)
   {
       String strPath = ContextData.BaseUrl + "/Shop/CutFragement.aspx";
       
       List<NameValuePair> lst = new ArrayList<NameValuePair>();
       lst.add(new BasicNameValuePair("AccountID", strAccountID));
       lst.add(new BasicNameValuePair("iPageSize", String.valueOf(iPageSize)));
       lst.add(new BasicNameValuePair("iPageNum", String.valueOf(iPageNum)));
       
       HttpServer.Send(strPath, "GetCutFragementList", lst, new Handler()
       {
           @Override
           public void handleMessage(Message msg)
           {
               super.handleMessage(msg);
               //解包
               Message msgRslt = new Message();
               try
               {
                   if(msg.what != 2)
                   {
                       msgRslt.what = msg.what;
                       
                       ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
                       
                       // Reads the same TotalPage/CourseList envelope as the search, and fails the
                       // same way if either key is absent.
                       JSONObject iobj = (JSONObject)msg.obj;
                       String strTotalPage = iobj.getString("TotalPage");
                       JSONArray ary = iobj.getJSONArray("CourseList");                       
                       
                       for(int i = 0; i < ary.length(); i++)
                       {
                           CourseModel mdl = new CourseModel();
                           
                           JSONObject jsnObj = (JSONObject)ary.get(i);
                           mdl.CourseID = jsnObj.getString("CourseID");
                           mdl.Name = jsnObj.getString("Name");
                           mdl.Author = jsnObj.getString("Author");
                           mdl.Price = jsnObj.optInt("Price", 0);
                           mdl.CutPrice = jsnObj.optInt("CutPrice", -1);
                           mdl.PubName = jsnObj.getString("PubName");
                           mdl.Cover = jsnObj.getString("Cover");
                           // IsFree is not read for this list, so each model keeps the IsFree
                           // value a new CourseModel starts with. CType and HaveGet still default
                           // to 0.
                           mdl.CType = jsnObj.optInt("CType", 0);
                           mdl.HaveGet = jsnObj.optInt("HaveGet",0);
                           
                           lst.add(mdl);
                       }
                       // TotalPage and List are packed under the same keys as in the search
                       // result, so the same caller code can read any of the paged lists.
                       JSONObject jsnObj = new JSONObject();
                       jsnObj.put("TotalPage", strTotalPage);
                       jsnObj.put("List", lst);
                       
                       msgRslt.obj = jsnObj;
                   }
                   else
                   {
                       msgRslt.what = msg.what;
                       msgRslt.obj = msg.obj;
                   }
               }
               catch(Exception e)
               {
                   msgRslt.what = 2;
                   msgRslt.obj = e.toString();
               }
               
               // The result is delivered only if a caller Handler was given.
               if(hdl != null)
               {
                   hdl.sendMessage(msgRslt);
               }
           }
           });
   }
   
   /**
    * Requests free items with paging values only. Unlike the other paged lists, no account ID is
    * sent.
    */
   public static void getFreeFragementList(Context ctx,final int iPageSize,
           final int iPageNum,final Handler hdl)
   {
       String strPath = ContextData.BaseUrl + "/Shop/FreeFragement.aspx";
       
       List<NameValuePair> lst = new ArrayList<NameValuePair>();
       lst.add(new BasicNameValuePair("iPageSize", String.valueOf(iPageSize)));
       lst.add(new BasicNameValuePair("iPageNum", String.valueOf(iPageNum)));
       
       HttpServer.Send(strPath, "GetFreeFragementList", lst, new Handler()
       {
           @Override
           public void handleMessage(Message msg)
           {
               super.handleMessage(msg);
               //解包
               Message msgRslt = new Message();
               try
               {
                   if(msg.what != 2)
                   {
                       msgRslt.what = msg.what;
                       
                       ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
                       
                       JSONObject iobj = (JSONObject)msg.obj;
                       // A TotalPage sent as a number rather than a string is still accepted,
                       // because getString converts it to its text.
                       String strTotalPage = iobj.getString("TotalPage");
                       JSONArray ary = iobj.getJSONArray("CourseList");                       
                       
                       for(int i = 0; i < ary.length(); i++)
                       {
                           CourseModel mdl = new CourseModel();
                           
                           JSONObject jsnObj = (JSONObject)ary.get(i);
                           // Only CourseID, Name, Author, PubName, Cover and CType are read.
                           // Price, CutPrice, IsFree and HaveGet keep the values of a new
                           // CourseModel, not the 0 and -1 fallbacks the other paged lists apply.
                           mdl.CourseID = jsnObj.getString("CourseID");
                           mdl.Name = jsnObj.getString("Name");
                           mdl.Author = jsnObj.getString("Author");
                           mdl.PubName = jsnObj.getString("PubName");
                           mdl.Cover = jsnObj.getString("Cover");
                           mdl.CType = jsnObj.optInt("CType", 0);
                           
                           lst.add(mdl);
                       }
                       JSONObject jsnObj = new JSONObject();
                       jsnObj.put("TotalPage", strTotalPage);
                       jsnObj.put("List", lst);
                       
                       msgRslt.obj = jsnObj;
                   }
                   else
                   {
                       msgRslt.what = msg.what;
                       msgRslt.obj = msg.obj;
                   }
               }
               catch(Exception e)
               {
                   msgRslt.what = 2;
                   msgRslt.obj = e.toString();
               }
               
               if(hdl != null)
               {
                   hdl.sendMessage(msgRslt);
               }
           }
           });
   }
   
   /**
    * Fetches one page of recommendations from Recommend.aspx. It uses the same parameters, field
    * mapping and result shape as the search, minus intake and bookName.
    */
   public static void getRecommendList(Context ctx, final String strAccountID,
           final int iPageSize, final int iPageNum, final Handler hdl)
   {
       String strPath = ContextData.BaseUrl + "/Shop/Recommend.aspx";
       
       List<NameValuePair> lst = new ArrayList<NameValuePair>();
       lst.add(new BasicNameValuePair("strAccountID", strAccountID));
       lst.add(new BasicNameValuePair("iPageSize", String.valueOf(iPageSize)));
       lst.add(new BasicNameValuePair("iPageNum", String.valueOf(iPageNum)));
       
       HttpServer.Send(strPath, "GetRecommendList", lst, new Handler()
       {
           @Override
           public void handleMessage(Message msg)
           {
               super.handleMessage(msg);
               //解包
               Message msgRslt = new Message();
               try
               {
                   if(msg.what != 2)
                   {
                       msgRslt.what = msg.what;
                       
                       ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
                       
                       JSONObject iobj = (JSONObject)msg.obj;
                       String strTotalPage = iobj.getString("TotalPage");
                       JSONArray ary = iobj.getJSONArray("CourseList");                       
                       
                       for(int i = 0; i < ary.length(); i++)
                       {
                           CourseModel mdl = new CourseModel();
                           
                           JSONObject jsnObj = (JSONObject)ary.get(i);
                           mdl.CourseID = jsnObj.getString("CourseID");
                           mdl.Name = jsnObj.getString("Name");
                           mdl.Author = jsnObj.getString("Author");
                           mdl.Price = jsnObj.optInt("Price", 0);
                           mdl.CutPrice = jsnObj.optInt("CutPrice", -1);
                           mdl.PubName = jsnObj.getString("PubName");
                           mdl.Cover = jsnObj.getString("Cover");
                           mdl.IsFree = jsnObj.optInt("IsFree", 0);
                           mdl.HaveGet = jsnObj.optInt("HaveGet", 0);
                           mdl.CType = jsnObj.optInt("CType", 0);
                           
                           lst.add(mdl);
                       }
                       JSONObject jsnObj = new JSONObject();
                       jsnObj.put("TotalPage", strTotalPage);
                       jsnObj.put("List", lst);
                       msgRslt.obj = jsnObj;
                   }
                   else
                   {
                       msgRslt.what = msg.what;
                       msgRslt.obj = msg.obj;
                   }
               }
               catch(Exception e)
               {
                   msgRslt.what = 2;
                   msgRslt.obj = e.toString();
               }
               
               if(hdl != null)
               {
                   hdl.sendMessage(msgRslt);
               }
           }
           });
   }
   
   /**
    * Same request shape as getRecommendList, against BestSells.aspx; the parsed courses also carry
    * TotalCount.
    */
   public static void getBestSellsList(Context ctx, final String strAccountID,
           final int iPageSize, final int iPageNum, final Handler hdl)
   {
       String strPath = ContextData.BaseUrl + "/Shop/BestSells.aspx";
       
       List<NameValuePair> lst = new ArrayList<NameValuePair>();
       lst.add(new BasicNameValuePair("strAccountID", strAccountID));
       lst.add(new BasicNameValuePair("iPageSize", String.valueOf(iPageSize)));
       lst.add(new BasicNameValuePair("iPageNum", String.valueOf(iPageNum)));
       
       HttpServer.Send(strPath, "GetBestSellsList", lst, new Handler()
       {
           @Override
           public void handleMessage(Message msg)
           {
               super.handleMessage(msg);
               //解包
               Message msgRslt = new Message();
               try
               {
                   if(msg.what != 2)
                   {
                       msgRslt.what = msg.what;
                       
                       ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
                       
                       JSONObject iobj = (JSONObject)msg.obj;
                       String strTotalPage = iobj.getString("TotalPage");
                       JSONArray ary = iobj.getJSONArray("CourseList");                       
                       
                       for(int i = 0; i < ary.length(); i++)
                       {
                           CourseModel mdl = new CourseModel();
                           
                           JSONObject jsnObj = (JSONObject)ary.get(i);
                           mdl.CourseID = jsnObj.getString("CourseID");
                           mdl.Name = jsnObj.getString("Name");
                           mdl.Author = jsnObj.getString("Author");
                           mdl.Price = jsnObj.optInt("Price", 0);
                           mdl.CutPrice = jsnObj.optInt("CutPrice", -1);
                           mdl.PubName = jsnObj.getString("PubName");
                           mdl.Cover = jsnObj.getString("Cover");
                           // TotalCount uses getString, so it is required. One course without it
                           // turns the whole page into what = 2, and a numeric value is kept as
                           // its text.
                           mdl.TotalCount = jsnObj.getString("TotalCount");
                           mdl.IsFree = jsnObj.optInt("IsFree", 0);
                           mdl.HaveGet = jsnObj.optInt("HaveGet", 0);
                           mdl.CType = jsnObj.optInt("CType", 0);
                           
                           lst.add(mdl);
                       }
                       JSONObject jsnObj = new JSONObject();
                       jsnObj.put("TotalPage", strTotalPage);
                       jsnObj.put("List", lst);
                       msgRslt.obj = jsnObj;
                   }
                   else
                   {
                       msgRslt.what = msg.what;
                       msgRslt.obj = msg.obj;
                   }
               }
               catch(Exception e)
               {
                   msgRslt.what = 2;
                   msgRslt.obj = e.toString();
               }
               
               if(hdl != null)
               {
                   hdl.sendMessage(msgRslt);
               }
           }
           });
   }
   
   public static void getNewBooksList(Context ctx, final String strAccountID,
           final int iPageSize, final int iPageNum, final Handler hdl)
   {
       // Same request shape, against NewBooks.aspx; each course also carries AddDt.
       String strPath = ContextData.BaseUrl + "/Shop/NewBooks.aspx";
       
       List<NameValuePair> lst = new ArrayList<NameValuePair>();
       lst.add(new BasicNameValuePair("strAccountID", strAccountID));
       lst.add(new BasicNameValuePair("iPageSize", String.valueOf(iPageSize)));
       lst.add(new BasicNameValuePair("iPageNum", String.valueOf(iPageNum)));
       
       HttpServer.Send(strPath, "GetNewBooksList", lst, new Handler()
       {
           @Override
           public void handleMessage(Message msg)
           {
               super.handleMessage(msg);
               //解包
               Message msgRslt = new Message();
               try
               {
                   if(msg.what != 2)
                   {
                       msgRslt.what = msg.what;
                       
                       ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
                       
                       JSONObject iobj = (JSONObject)msg.obj;
                       String strTotalPage = iobj.getString("TotalPage");
                       JSONArray ary = iobj.getJSONArray("CourseList");                       
                       
                       for(int i = 0; i < ary.length(); i++)
                       {
                           CourseModel mdl = new CourseModel();
                           
                           JSONObject jsnObj = (JSONObject)ary.get(i);
                           mdl.CourseID = jsnObj.getString("CourseID");
                           mdl.Name = jsnObj.getString("Name");
                           mdl.Author = jsnObj.getString("Author");
                           mdl.Price = jsnObj.optInt("Price", 0);
                           mdl.CutPrice = jsnObj.optInt("CutPrice", -1);
                           mdl.PubName = jsnObj.getString("PubName");
                           mdl.Cover = jsnObj.getString("Cover");
                           // AddDt is required and stored as the server's text, with no date
                           // parsing here.
                           mdl.AddDt = jsnObj.getString("AddDt");
                           mdl.IsFree = jsnObj.optInt("IsFree", 0);
                           mdl.HaveGet = jsnObj.optInt("HaveGet", 0);
                           mdl.CType = jsnObj.optInt("CType", 0);
                           
                           lst.add(mdl);
                       }
                       JSONObject jsnObj = new JSONObject();
                       jsnObj.put("TotalPage", strTotalPage);
                       jsnObj.put("List", lst);
                       msgRslt.obj = jsnObj;
                   }
                   else
                   {
                       msgRslt.what = msg.what;
                       msgRslt.obj = msg.obj;
                   }
               }
               catch(Exception e)
               {
                   msgRslt.what = 2;
                   msgRslt.obj = e.toString();
               }
               
               if(hdl != null)
               {
                   hdl.sendMessage(msgRslt);
               }
           }
           });
   }
   
   public static void getRankingList(Context ctx, final String strAccountID,
           final int iPageSize, final int iPageNum, final Handler hdl)
   {
       // Same request shape, against Ranking.aspx; each course also carries Staravg.
       String strPath = ContextData.BaseUrl + "/Shop/Ranking.aspx";
       
       List<NameValuePair> lst = new ArrayList<NameValuePair>();
       lst.add(new BasicNameValuePair("strAccountID", strAccountID));
       lst.add(new BasicNameValuePair("iPageSize", String.valueOf(iPageSize)));
       lst.add(new BasicNameValuePair("iPageNum", String.valueOf(iPageNum)));
       
       HttpServer.Send(strPath, "GetRankingList", lst, new Handler()
       {
           @Override
           public void handleMessage(Message msg)
           {
               super.handleMessage(msg);
               //解包
               Message msgRslt = new Message();
               try
               {
                   if(msg.what != 2)
                   {
                       msgRslt.what = msg.what;
                       
                       ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
                       
                       JSONObject iobj = (JSONObject)msg.obj;
                       String strTotalPage = iobj.getString("TotalPage");
                       JSONArray ary = iobj.getJSONArray("CourseList");                       
                       
                       for(int i = 0; i < ary.length(); i++)
                       {
                           CourseModel mdl = new CourseModel();
                           
                           JSONObject jsnObj = (JSONObject)ary.get(i);
                           mdl.CourseID = jsnObj.getString("CourseID");
                           mdl.Name = jsnObj.getString("Name");
                           mdl.Author = jsnObj.getString("Author");
                           mdl.Price = jsnObj.optInt("Price", 0);
                           mdl.CutPrice = jsnObj.optInt("CutPrice", -1);
                           mdl.PubName = jsnObj.getString("PubName");
                           mdl.Cover = jsnObj.getString("Cover");
                           // Staravg is required and kept as text, so a numeric average such as
                           // 4.5 reaches the model as "4.5".
                           mdl.Staravg = jsnObj.getString("Staravg");
                           mdl.IsFree = jsnObj.optInt("IsFree", 0);
                           mdl.HaveGet = jsnObj.optInt("HaveGet", 0);
                           mdl.CType = jsnObj.optInt("CType", 0);
                           
                           lst.add(mdl);
                       }
                       JSONObject jsnObj = new JSONObject();
                       jsnObj.put("TotalPage", strTotalPage);
                       jsnObj.put("List", lst);
                       
                       msgRslt.obj = jsnObj;
                   }
                   else
                   {
                       msgRslt.what = msg.what;
                       msgRslt.obj = msg.obj;
                   }
               }
               catch(Exception e)
               {
                   msgRslt.what = 2;
                   msgRslt.obj = e.toString();
               }
               
               if(hdl != null)
               {
                   hdl.sendMessage(msgRslt);
               }
           }
           });
   }
   
   /**
    * Same as getRecommendList, scoped to one catalog.
    */
   public static void getShopInfoList(Context ctx, final String strAccountID,final String strCatalogID,
           final int iPageSize, final int iPageNum, final Handler hdl)
   {
       // Posts to ShopInfo.aspx with command GetShopInfoList. Paging and the catalog filter travel
       // in the same request.
       String strPath = ContextData.BaseUrl + "/Shop/ShopInfo.aspx";
       
       List<NameValuePair> lst = new ArrayList<NameValuePair>();
       lst.add(new BasicNameValuePair("strAccountID", strAccountID));
       // The catalog ID passed as strCatalogID goes to the server under "strParentID".
       lst.add(new BasicNameValuePair("strParentID", strCatalogID));
       lst.add(new BasicNameValuePair("iPageSize", String.valueOf(iPageSize)));
       lst.add(new BasicNameValuePair("iPageNum", String.valueOf(iPageNum)));
       
       HttpServer.Send(strPath, "GetShopInfoList", lst, new Handler()
       {
           @Override
           public void handleMessage(Message msg)
           {
               super.handleMessage(msg);
               //解包
               Message msgRslt = new Message();
               try
               {
                   if(msg.what != 2)
                   {
                       msgRslt.what = msg.what;
                       
                       ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
                       
                       JSONObject iobj = (JSONObject)msg.obj;
                       String strTotalPage = iobj.getString("TotalPage");
                       JSONArray ary = iobj.getJSONArray("CourseList");                       
                       
                       for(int i = 0; i < ary.length(); i++)
                       {
                           CourseModel mdl = new CourseModel();
                           
                           JSONObject jsnObj = (JSONObject)ary.get(i);
                           mdl.CourseID = jsnObj.getString("CourseID");
                           mdl.Name = jsnObj.getString("Name");
                           mdl.Author = jsnObj.getString("Author");
                           mdl.Price = jsnObj.optInt("Price", 0);
                           mdl.CutPrice = jsnObj.optInt("CutPrice", -1);
                           mdl.PubName = jsnObj.getString("PubName");
                           mdl.Cover = jsnObj.getString("Cover");
                           mdl.IsFree = jsnObj.optInt("IsFree", 0);
                           mdl.HaveGet = jsnObj.optInt("HaveGet", 0);
                           mdl.CType = jsnObj.optInt("CType", 0);
                           
                           lst.add(mdl);
                       }
                       JSONObject jsnObj = new JSONObject();
                       jsnObj.put("TotalPage", strTotalPage);
                       jsnObj.put("List", lst);
                       
                       msgRslt.obj = jsnObj;
                   }
                   else
                   {
                       msgRslt.what = msg.what;
                       msgRslt.obj = msg.obj;
                   }
               }
               catch(Exception e)
               {
                   msgRslt.what = 2;
                   msgRslt.obj = e.toString();
               }
               
               if(hdl != null)
               {
                   hdl.sendMessage(msgRslt);
               }
           }
           });
   }
   
   /**
    * strCode comes first, even before ctx, and is sent as Code ahead of the account and paging
    * values. The reply is parsed like the other paged course lists.
    */
   public static void getScanResultList(String strCode,Context ctx, final String strAccountID,
           final int iPageSize, final int iPageNum, final Handler hdl)
   {
       String strPath = ContextData.BaseUrl + "/Shop/ScanResult.aspx";
       
       List<NameValuePair> lst = new ArrayList<NameValuePair>();
       lst.add(new BasicNameValuePair("Code", strCode));
       lst.add(new BasicNameValuePair("strAccountID", strAccountID));
       lst.add(new BasicNameValuePair("iPageSize", String.valueOf(iPageSize)));
       lst.add(new BasicNameValuePair("iPageNum", String.valueOf(iPageNum)));
       
       // Uses command GetScanResultList. A reply with an empty CourseList yields TotalPage plus an
       // empty List, not an error.
       HttpServer.Send(strPath, "GetScanResultList", lst, new Handler()
       {
           @Override
           public void handleMessage(Message msg)
           {
               super.handleMessage(msg);
               //解包
               Message msgRslt = new Message();
               try
               {
                   if(msg.what != 2)
                   {
                       msgRslt.what = msg.what;
                       
                       ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
                       
                       JSONObject iobj = (JSONObject)msg.obj;
                       String strTotalPage = iobj.getString("TotalPage");
                       JSONArray ary = iobj.getJSONArray("CourseList");                       
                       
                       for(int i = 0; i < ary.length(); i++)
                       {
                           CourseModel mdl = new CourseModel();
                           
                           JSONObject jsnObj = (JSONObject)ary.get(i);
                           mdl.CourseID = jsnObj.getString("CourseID");
                           mdl.Name = jsnObj.getString("Name");
                           mdl.Author = jsnObj.getString("Author");
                           mdl.Price = jsnObj.optInt("Price", 0);
                           mdl.CutPrice = jsnObj.optInt("CutPrice", -1);
                           mdl.PubName = jsnObj.getString("PubName");
                           mdl.Cover = jsnObj.getString("Cover");
                           mdl.IsFree = jsnObj.optInt("IsFree", 0);
                           mdl.HaveGet = jsnObj.optInt("HaveGet", 0);
                           mdl.CType = jsnObj.optInt("CType", 0);
                           
                           lst.add(mdl);
                       }
                       JSONObject jsnObj = new JSONObject();
                       jsnObj.put("TotalPage", strTotalPage);
                       jsnObj.put("List", lst);
                       
                       msgRslt.obj = jsnObj;
                   }
                   else
                   {
                       msgRslt.what = msg.what;
                       msgRslt.obj = msg.obj;
                   }
               }
               catch(Exception e)
               {
                   msgRslt.what = 2;
                   msgRslt.obj = e.toString();
               }
               
               if(hdl != null)
               {
                   hdl.sendMessage(msgRslt);
               }
           }
           });
   }
   
   /**
    * Hands the caller's Handler straight to HttpServer.Send, so hdl receives HttpServer's own
    * message. There is no CatalogModel or CourseModel conversion and no null check on hdl here.
    */
   public static void GetComments(Context ctx,String strCourseID,String imeiString, Handler hdl)
   {
	   String strPath = ContextData.BaseUrl + "/Shop/Comments.aspx";
	   List<NameValuePair> lst = new ArrayList<NameValuePair>();
       lst.add(new BasicNameValuePair("strCourseID", strCourseID));
       // The device identifier is sent under IMEI together with the course ID.
       lst.add(new BasicNameValuePair("IMEI", imeiString));
       
	   HttpServer.Send(strPath, "GetComment", lst, hdl);
   }
   
   
   /**
    * Submits one comment. starNum is sent as decimal text and AddDt exactly as the caller
    * formatted it, so the date format is the caller's responsibility.
    */
   public static void MakeComments(Context ctx,String imeiString,String strCourseID, String strAccountID,int starNum, String Note,
		   String AddDt, final Handler hdl)
   {
	   String strPath = ContextData.BaseUrl + "/Shop/MakeComments.aspx";
	   
	   List<NameValuePair> lst = new ArrayList<NameValuePair>();
	   lst.add(new BasicNameValuePair("strCourseID", strCourseID));
	   lst.add(new BasicNameValuePair("strAccountID", strAccountID));
	   lst.add(new BasicNameValuePair("starNum", String.valueOf(starNum)));
	   lst.add(new BasicNameValuePair("Note", Note));
	   lst.add(new BasicNameValuePair("AddDt", AddDt));
	   lst.add(new BasicNameValuePair("IMEI", imeiString));
	   
	   // Prints starNum, Note and AddDt to standard output before each send.
	   System.out.println("starNum===" + starNum + "====Note====" + Note + "====AddDt===" + AddDt);
	   HttpServer.Send(strPath, "MakeComment", lst, new Handler()
	   {
		   @Override
		   public void handleMessage(Message msg)
		   {
			   super.handleMessage(msg);
			   Message msgRslt = new Message();
			   try
			   {
				   // On error, obj carries the error information. On success only what is copied
				   // and obj stays null, so hdl learns the outcome but not the reply body.
				   if(msg.what == 2)
				   {
					   msgRslt.what = msg.what;
					   msgRslt.obj = msg.obj;
				   }
				   else
				   {
					   msgRslt.what = msg.what;
				   }
			   }
			   catch(Exception e)
			   {
				   // Any exception is reported as what = 2 with its text, matching the converting
				   // handlers above.
				   msgRslt.what = 2;
	               msgRslt.obj = e.toString();
			   }
			   if(hdl != null)
				   hdl.sendMessage(msgRslt);
		   }
	   });
   }
   
   /**
    * Sends the card code and coin amount with the account. iCoin is already a String and goes out
    * unchanged, with no numeric check.
    */
   public static void GetCoinCard(Context ctx,String strAccountID,String strCardCode,
		   String iCoin, final Handler hdl)
   {
	   String strPath = ContextData.BaseUrl + "/Shop/CoinCard.aspx";
	   
	   List<NameValuePair> lst = new ArrayList<NameValuePair>();
	   lst.add(new BasicNameValuePair("strAccountID", strAccountID));
	   lst.add(new BasicNameValuePair("strCardCode", strCardCode));
	   lst.add(new BasicNameValuePair("iCoin", iCoin));
	   
	   HttpServer.Send(strPath, "GetCoinCard", lst, new Handler() {
		   @Override
		   public void handleMessage(Message msg) {
			   super.handleMessage(msg);
			   Message msgRslt = new Message();
			   try
			   {
				   // Same reporting as MakeComments: a successful reply's body is dropped and only
				   // msg.what reaches hdl.
				   if(msg.what == 2)
				   {
					   msgRslt.what = msg.what;
					   msgRslt.obj = msg.obj;
				   }
				   else
				   {
					   msgRslt.what = msg.what;
				   }
			   }
			   catch(Exception e)
			   {
				   msgRslt.what = 2;
	               msgRslt.obj = e.toString();
			   }
			   if(hdl != null)
				   hdl.sendMessage(msgRslt);
		   	}
	   });
   }
   
   /**
	 * 获取热门搜索关键词
	 * @param hdl 接口返回处理器
	 */
	public static void GetHotSearchKey(Handler hdl) {
		// Shares Serch.aspx with GetSerchBooks but sends no form parameters, using the
		// three-argument HttpServer.Send, and gives hdl the raw reply.
		String strPath = ContextData.BaseUrl + "/Shop/Serch.aspx";
		HttpServer.Send(strPath, "GetHotSearchKey", hdl);
	}
}
