/*
 * Wraps the ShelfSv.aspx, BuyPageBook.aspx and SeriesBookType.aspx services under
 * ContextData.BaseUrl for course details, free acquisition, comments, bookmarks, buy info and
 * paper-book orders. Every public method returns at once. Some start their own thread and call the
 * blocking HttpServer.Send; the others pass an anonymous Handler to HttpServer's callback
 * overloads and convert the reply inside it. Results always reach the caller as a new Message,
 * where what 2 marks failure and obj then holds an error string. On success the conversion code
 * sets obj to a model, list or JSON object. getCsDetail reads the course's local version and shelf
 * databases, and getByFree writes to the shelf database.
 */
package com.ixleto.cooke.shelf.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.shelf.db.ShelfDBUtil;
import com.ixleto.cooke.shelf.db.VersionDBUtil;
import com.ixleto.cooke.shelf.model.BookMarkModel;
import com.ixleto.cooke.shelf.model.CatalogModel;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shelf.model.JudgeModel;
import com.ixleto.cooke.shelf.model.SellStyleModel;
import com.ixleto.cooke.shelf.model.Version.PkgVersion;
import com.ixleto.cooke.util.DeviceInfo;
import com.ixleto.cooke.util.EnmResType;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShelfHttpUtil extends HttpBase {

	/**
	 * 获取课程服务的路径
	 * 
	 * @return 服务的路径
	 */
	public static String getServerUrl() {
		return ContextData.BaseUrl + "/Shelf/ShelfSv.aspx";
	}

	/**
	 * 获取课程的详细信息
	 * 
	 * @param context
	 * @param strCourseID
	 *            课程ID
	 * @param strAccountID
	 *            账户ID
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getCsDetail(final Context context,
			final String strCourseID, final String strAccountID, final Handler hdl) {
		// Runs on a background thread because the three-argument HttpServer.Send returns the
		// parsed reply synchronously. The result is posted through hdl, so hdl's own Looper
		// decides which thread handles it.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msgRslt = new Message();
				try {
					List<NameValuePair> lst = new ArrayList<NameValuePair>();
					lst.add(new BasicNameValuePair("CourseID", strCourseID));
					lst.add(new BasicNameValuePair("AccountID", strAccountID));
					lst.add(new BasicNameValuePair("IMEI", DeviceInfo
							.getIMEI(context)));
					JSONObject jsonObject1 = (JSONObject) HttpServer.Send(getServerUrl(),
							"GetCsDetail", lst);
					// A null reply is not treated as an error: the message still goes out with
					// what 1 and obj null.
					CourseModel mdl = null;
					if (jsonObject1 != null) {
						// Installed and all package versions are read from the course's own
						// database once, before the catalog loop, and are reused for every
						// column-set entry.
						String strDB = ContextData.GetBookDB(strCourseID);
						ArrayList<PkgVersion> lstInstalled = VersionDBUtil
								.getInstalledVersionList(context, strDB);
						ArrayList<PkgVersion> lstAll = VersionDBUtil
								.getAllVersionList(context, strDB);
						mdl = new CourseModel();
						mdl.IsLocal = false;
						mdl.GetWay = jsonObject1.optInt("GetWay");
						mdl.CType = jsonObject1.optInt("CType");
						mdl.AddDt = jsonObject1.getString("AddDt");
						mdl.CourseID = jsonObject1.getString("CourseID");
						mdl.Name = jsonObject1.getString("Name");
						mdl.Cover = jsonObject1.getString("Cover");
						mdl.Author = jsonObject1.getString("Author");
						mdl.MainEditor = jsonObject1.getString("MainEditor");
						mdl.PubName = jsonObject1.getString("PubName");
						mdl.ISBN = jsonObject1.getString("ISBN");
						mdl.PubDt = jsonObject1.getString("PubDt");
						mdl.Description = jsonObject1.getString("Description");
						mdl.AddDt = jsonObject1.getString("AddDt");
						mdl.EditDt = jsonObject1.getString("EditDt");
						mdl.Price = jsonObject1.optInt("Price");
						// Absent numeric fields fall back through optInt and optDouble: a missing
						// CutPrice gives -1, a missing Grade 0 and a missing PaperPrice 0. Fields
						// read with getString must be present, or a JSONException ends the whole
						// call with what 2.
						mdl.CutPrice = jsonObject1.optInt("CutPrice", -1);
						mdl.IsFree = jsonObject1.optInt("IsFree");
						mdl.Stars = jsonObject1.optInt("Star");
						mdl.Grade = jsonObject1.optInt("Grade",0);
						mdl.PaperPrice = jsonObject1.optDouble("PaperPrice", 0);
						mdl.IsMPay = jsonObject1.optInt("IsMPay",0);
						mdl.IsJoinMPay = jsonObject1.optInt("IsJoinMPay",0);
						
						// get throws when CatalogList is missing, and a value that is not an array
						// fails the cast. Both land in the catch as what 2.
						JSONArray jsonArray = (JSONArray) jsonObject1
								.get("CatalogList");
						if (jsonArray != null) {
							ArrayList<CatalogModel> lstCata = new ArrayList<CatalogModel>();
							for (int i = 0; i < jsonArray.length(); i++) {
								CatalogModel catalog = new CatalogModel();
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								catalog.AddDt = jsonObject.getString("AddDt");
								catalog.Description = jsonObject
										.getString("Description");
								catalog.EditDt = jsonObject.getString("EditDt");
								catalog.ID = jsonObject.getString("CatalogID");
								catalog.IsColumn = jsonObject.optInt("IsColumn");
								catalog.IsFree = jsonObject.optInt("IsFree");
								catalog.Name = jsonObject.getString("Name");
								catalog.OrderNo = jsonObject.optInt("OrderNo");
								catalog.ParentID = jsonObject
										.getString("ParentID");
								catalog.ResType = jsonObject.optInt("ResType");
								// For a column-set entry the install status is derived from the
								// two version lists, and its locally stored sub-catalogs are
								// appended before the entry itself. The list therefore reads
								// children before parent: a set with two stored children adds
								// child1, child2, set.
								if (catalog.ResType == EnmResType.ColumnSet) {
									catalog.Status = VersionDBUtil.getStatus(
											catalog.ID, lstInstalled, lstAll);
									ArrayList<CatalogModel> subCatalogList = ShelfDBUtil
											.getSubCatalog(context, strDB,
													catalog.ID);
									if (subCatalogList != null) {
										lstCata.addAll(subCatalogList);
									}
								}
								lstCata.add(catalog);
							}
							mdl.CatalogList = lstCata;
						}
					}
					// what 1 with obj the CourseModel, or null when the server returned nothing.
					msgRslt.what = 1;
					msgRslt.obj = mdl;
				} catch (Exception e) {
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
		thread.start();
	}

	/**
	 * 免费获取课程
	 * 
	 * @param context
	 * @param strCourseID
	 *            课程ID
	 * @param strAccountID
	 *            账户ID
	 * @param iGetWay
	 *            获取方式
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getByFree(final Context context,
			final String strCourseID, final String strAccountID,
			final int iGetWay, final Handler hdl) {
		// Runs on its own thread because the blocking Send would otherwise stall the caller.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					List<NameValuePair> prms = new ArrayList<NameValuePair>();
					prms.add(new BasicNameValuePair("CourseID", strCourseID));
					prms.add(new BasicNameValuePair("AccountID", strAccountID));
					prms.add(new BasicNameValuePair("GetWay", Integer
							.toString(iGetWay)));
					JSONObject object = (JSONObject) HttpServer.Send(
							getServerUrl(), "GetByFree", prms);
					// The local shelf record is changed only after Send returns without throwing.
					// If the request fails the database is left as it was and what is 2. On
					// success obj stays null, so callers learn only the status.
					ShelfDBUtil.chgGetWay(context, strCourseID, iGetWay, 0);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = 2;
					msg.obj = e.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	/**
	 * 分页获取评论列表
	 * 
	 * @param strCsID
	 *            课程ID
	 * @param iPageSize
	 *            每页的数量
	 * @param iPNum
	 *            当前页数
	 * @param strEndDt
	 *            上一页的最后时间
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getJudgeList(String strCsID, int iPageSize, int iPNum,
			String strEndDt, final Handler hdl) {
		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("CourseID", strCsID));
		prms.add(new BasicNameValuePair("PageSize", Integer.toString(iPageSize)));
		prms.add(new BasicNameValuePair("PageNum", Integer.toString(iPNum)));
		prms.add(new BasicNameValuePair("EndDt", strEndDt));
		// An error from HttpServer (what 2) passes through untouched. Otherwise the reply's Data
		// array is converted into JudgeModel objects and put back under the same key. The caller
		// thus receives the original JSONObject with its other keys intact, but with Data now
		// holding an ArrayList of JudgeModel instead of a JSONArray.
		HttpServer.Send(getServerUrl(), "GetJudgeList", prms, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRslt = new Message();
				try {
					if (msg.what == 2) {
						msgRslt.what = msg.what;
						msgRslt.obj = msg.obj;
					} else {
						msgRslt.what = msg.what;
						JSONObject jsonObject = (JSONObject) msg.obj;
						ArrayList<JudgeModel> lstJudge = new ArrayList<JudgeModel>();
						// getJSONArray throws when Data is missing or not an array, and that is
						// reported as what 2. An empty array yields an empty list.
						JSONArray jsonArray = jsonObject
								.getJSONArray("Data");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsnTmp = jsonArray
										.getJSONObject(i);
								JudgeModel mdl = toJudgeModel(jsnTmp);
								lstJudge.add(mdl);
							}
						}
						jsonObject.put("Data", lstJudge);
						msgRslt.obj = jsonObject;
					}
				} catch (Exception e) {
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

	/**
	 * 获取刷新后的评论列表
	 * 
	 * @param strCsID
	 *            课程ID
	 * @param strStartDt
	 *            开始时间
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getRefreshList(String strCsID, String strStartDt,
			final Handler hdl) {
		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		prms.add(new BasicNameValuePair("CourseID", strCsID));
		prms.add(new BasicNameValuePair("StartDt", strStartDt));
		// Same conversion and error handling as getJudgeList, but the server selects comments by
		// StartDt instead of page size, page number and end date.
		HttpServer.Send(getServerUrl(), "GetRefreshList", prms, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRslt = new Message();
				try {
					if (msg.what == 2) {
						msgRslt.what = msg.what;
						msgRslt.obj = msg.obj;
					} else {
						msgRslt.what = msg.what;
						JSONObject jsonObject = (JSONObject) msg.obj;
						ArrayList<JudgeModel> lstJudge = new ArrayList<JudgeModel>();
						JSONArray jsonArray = jsonObject
								.getJSONArray("Data");
						if (jsonArray != null && (!jsonArray.equals(""))) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsnTmp = jsonArray
										.getJSONObject(i);
								JudgeModel mdl = toJudgeModel(jsnTmp);
								lstJudge.add(mdl);
							}
						}
						jsonObject.put("Data", lstJudge);
						msgRslt.obj = jsonObject;
					}
				} catch (Exception e) {
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

	/**
	 * 将JSON对象转换为评论信息
	 * 
	 * @param obj
	 *            JSON对象
	 * @return 返回评论类型
	 */
	private static JudgeModel toJudgeModel(JSONObject obj)
			throws Exception {
		// Maps server keys onto the model, with Note becoming Content and NickName becoming
		// PersonName. A null input returns null, and any missing key throws to the calling
		// Handler's catch, which turns it into what 2.
		JudgeModel mdl = null;
		if (obj != null) {
			mdl = new JudgeModel();
			mdl.accountID = obj.getString("AccountID");
			mdl.AddDt = obj.getString("AddDt");
			mdl.Content = obj.getString("Note");
			mdl.CourseID = obj.getString("CourseID");
			mdl.ID = obj.getString("ID");
			mdl.PersonName = obj.getString("NickName");
		}
		return mdl;
	}

	/**
	 * 获取指定课程的书签列表
	 * 
	 * @param strCourseID
	 *            课程ID
	 * @param iPageSize
	 *            每页的数量
	 * @param iPNum
	 *            当前页
	 * @param strEndDt
	 *            上一页的最后一条书签的时间
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getMarkList(final String strCourseID, final int iPageSize,
			final int iPNum, final String strEndDt, final Handler hdl) {
		// Replies on a new thread after a one-second pause with what 1. obj is an ArrayList of
		// Object laid out as [Integer total pages, String query date, ArrayList of BookMarkModel],
		// so callers must read it by position. hdl is used without a null check and must be
		// non-null.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// An interrupted sleep is ignored and the reply is still sent.
					Thread.currentThread().sleep(1000);
				} catch (Exception e) {

				}
				ArrayList<BookMarkModel> lst = new ArrayList<BookMarkModel>();
				for (int i = 0; i < 10; i++) {
					BookMarkModel mdl = new BookMarkModel();
					mdl.ID = Integer.toString(i + 1);
					mdl.ColumnID = "010101";
					mdl.PageNum = 5;
					mdl.Percent = 0.5;
					mdl.AddDt = TypeParse.DateToStr(new Date(), "");
					lst.add(mdl);
				}
				String strQueryDate = TypeParse.DateToStr(new Date(), "");
				int iTotalPage=5;
				ArrayList<Object> ary = new ArrayList<Object>();
				ary.add(iTotalPage);
				ary.add(strQueryDate);
				ary.add(lst);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = ary;
				hdl.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	
	/**
	 * 获取指定课程刷新后的书签列表
	 * 
	 * @param strCourseID
	 *            课程ID
	 * @param strStartDt
	 *            开始时间
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getRefreshMarkList(final String strCourseID,
			final String strStartDt, final Handler hdl) {
		// Same threading and delay as getMarkList, but the reply list has two positions: [String
		// refresh date, ArrayList of BookMarkModel]. hdl must be non-null here too.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.currentThread().sleep(1000);
				} catch (Exception e) {

				}
				ArrayList<BookMarkModel> lst = new ArrayList<BookMarkModel>();
				for (int i = 0; i < 10; i++) {
					BookMarkModel mdl = new BookMarkModel();
					mdl.ID = Integer.toString(i + 1);
					mdl.ColumnID = "010101";
					mdl.PageNum = 5;
					mdl.Percent = 0.5;
					mdl.AddDt = TypeParse.DateToStr(new Date(), "");
					lst.add(mdl);
				}
				String strRefreshDt = TypeParse.DateToStr(new Date(), "");
				ArrayList<Object> ary = new ArrayList<Object>();
				ary.add(strRefreshDt);
				ary.add(lst);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = ary;
				hdl.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取课程的购买信息
	 * 
	 * @param context
	 * @param strCourseID
	 *            课程ID
	 * @param strAccountID
	 *            账户ID
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getBuyInfo(Context context, String strCourseID,
			String strAccountID, Handler hdl) {
		// The device IMEI is sent along with the course and account IDs.
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("CourseID", strCourseID));
		lst.add(new BasicNameValuePair("AccountID", strAccountID));
		lst
				.add(new BasicNameValuePair("IMEI", DeviceInfo
						.getIMEI(context)));
		// hdl is handed directly to HttpServer, so the caller receives the raw reply with no
		// parsing or copying.
		HttpServer.Send(getServerUrl(), "GetBuyInfo", lst, hdl);
	}

	/**
	 * 获取系列书籍的列表
	 * 
	 * @param ctx
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getSeriesBookList(Context ctx, final Handler hdl) {
		// Uses the SeriesBookType.aspx endpoint and the Send overload that takes no parameter
		// list.
		String strPath = ContextData.BaseUrl+"/Shelf/SeriesBookType.aspx";
		HttpServer.Send(strPath, "GetSeriesBookList", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRslt = new Message();
				try {
					if (msg.what == 2) {
						msgRslt.what = msg.what;
						msgRslt.obj = msg.obj;
					} else {
						msgRslt.what = msg.what;
						ArrayList<SellStyleModel> lst = new ArrayList<SellStyleModel>();
						// On success obj must be a JSONArray of objects, and each becomes a
						// SellStyleModel with its prices kept as strings. Any other type fails the
						// cast and is reported as what 2.
						JSONArray ary = (JSONArray) msg.obj;
						for (int i = 0; i < ary.length(); i++) {
							SellStyleModel mdl = new SellStyleModel();
							JSONObject jsnObj = (JSONObject) ary.get(i);
							mdl.StyleID = jsnObj.getString("StyleID");
							mdl.Name = jsnObj.getString("Name");
							mdl.Price = jsnObj.getString("Price");
							mdl.CutPrice = jsnObj.getString("CutPrice");
							mdl.Note = jsnObj.getString("Note");
							lst.add(mdl);
						}
						msgRslt.obj = lst;
					}
				} catch (Exception e) {
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

	/**
	 * 订单提交
	 * 
	 * @param ctx
	 * @param pubID
	 *            要购买纸书的出版社
	 * @param totalCount
	 *            总数量
	 * @param realPay
	 *            实际支付金额
	 * @param lst
	 *            订单明细
	 * @param person
	 *            收货人
	 * @param phone
	 *            收货电话
	 * @param address
	 *            收货地址
	 * @param hdl
	 *            回调
	 */
	public static void commitBookOrder(Context ctx, String pubID,String totalCount,
			String realPay, ArrayList<CourseModel> lst, String person,
			String phone, String address, final Handler hdl) throws Exception {
		// The whole order is built as one JSON body. The model list is serialized with Gson and
		// parsed back into a JSONArray, so Detail nests as an array rather than as a string.
		// Exceptions here reach the caller directly, before any request is sent.
		String strPath = ContextData.BaseUrl+"/Shelf/BuyPageBook.aspx";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("PubID", pubID);
		jsonObject.put("RecPerson", person);
		jsonObject.put("RcvPhone", phone);
		jsonObject.put("RcvAddr", address);
		jsonObject.put("TotalCount", totalCount);
		jsonObject.put("RealPay", realPay);
		jsonObject.put("Detail", new JSONArray(new Gson().toJson(lst)));
		HttpServer.SendJsnObj(strPath, "CommitBookOrder", jsonObject,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Message msgRslt = new Message();
						try {
							// The reply is forwarded unchanged, only copied into a new Message.
							msgRslt.what = msg.what;
							msgRslt.obj = msg.obj;
						} catch (Exception e) {
							msgRslt.what = 2;
							msgRslt.obj = e.toString();
						}
						if (hdl != null) {
							hdl.sendMessage(msgRslt);
						}
					}
				});
	}

	/**
	 * 获取可以购买书的列表
	 * 
	 * @param ctx
	 * @param strCourseID
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getPaperBookList(Context ctx, String strCourseID,
			final Handler hdl) {
		// The course goes out under the key CsID, unlike the CourseID key used by the ShelfSv.aspx
		// calls.
		String strPath = ContextData.BaseUrl+"/Shelf/BuyPageBook.aspx";
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		lst.add(new BasicNameValuePair("CsID", strCourseID));
		HttpServer.Send(strPath, "GetPaperBookList", lst, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRslt = new Message();
				try {
					if (msg.what == 2) {
						msgRslt.what = msg.what;
						msgRslt.obj = msg.obj;
					} else {
						msgRslt.what = msg.what;
						ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
						JSONArray ary = (JSONArray) msg.obj;
						for (int i = 0; i < ary.length(); i++) {
							CourseModel mdl = new CourseModel();
							JSONObject jsnObj = (JSONObject) ary.get(i);
							mdl.CourseID = jsnObj.getString("CourseID");
							mdl.Name = jsnObj.getString("Name");
							// PaperPrice and the string fields are required, so one missing field
							// fails the whole list with what 2. Grade defaults to 0 when absent.
							mdl.PaperPrice = jsnObj.getDouble("PaperPrice");
							mdl.Cover = jsnObj.getString("Cover");
							mdl.Grade = jsnObj.optInt("Grade",0);
							mdl.PubID = jsnObj.getString("PubID");
							lst.add(mdl);
						}
						msgRslt.obj = lst;
					}
				} catch (Exception e) {
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			};
		});
	}

	/**
	 * 获取购买规则说明
	 * 
	 * @param ctx
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getBuyRuleNote(Context ctx, final Handler hdl) {
		String strPath = ContextData.BaseUrl+"/Shelf/BuyPageBook.aspx";
		// Both branches forward what and obj unchanged, so the rule text arrives in whatever form
		// HttpServer produced.
		HttpServer.Send(strPath, "GetBuyRuleNote", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRslt = new Message();
				try {
					if (msg.what == 2) {
						msgRslt.what = msg.what;
						msgRslt.obj = msg.obj;
					} else {
						msgRslt.what = msg.what;
						msgRslt.obj = msg.obj;
					}
				} catch (Exception e) {
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

	/**
	 * 获取最终支付的金额
	 * 
	 * @param ctx
	 * @param newlst
	 * @param hdl
	 *            获取数据的接口
	 */
	public static void getToPayTotal(Context ctx, ArrayList<CourseModel> newlst,
			final Handler hdl) {
		String strPath = ContextData.BaseUrl+"/Shelf/BuyPageBook.aspx";
		// The course list is sent through SendObj. On success obj is cast to JSONObject, so any
		// other reply type becomes what 2 with the ClassCastException text.
		HttpServer.SendObj(strPath, "GetToPayTotal", newlst, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRslt = new Message();
				try {
					if (msg.what == 2) {
						msgRslt.what = msg.what;
						msgRslt.obj = msg.obj;
					} else {
						msgRslt.what = msg.what;
						JSONObject jsnObj = (JSONObject) msg.obj;
						msgRslt.obj = jsnObj;
					}
				} catch (Exception e) {
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				}
				if (hdl != null) {
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}

}
