/*
 * Reads and writes local bookshelf data in two places: the Course table, queried without a
 * database name, and each course's own book database from ContextData.GetBookDB, which holds
 * baseinfo, catalog, ResFile and Cata_Res. Most public methods start a new thread, run SQL, and
 * post one Message to the caller's Handler: what=1 with the result in obj on success, or what=2
 * with the exception text. Nothing is posted when the handler is null. Install status comes from
 * VersionDBUtil lists that are loaded once per call and matched against each row. String values
 * placed in SQL pass through sqlEsc, while addCs, getCType, getSubCatalog and the synchronous
 * overloads run on the calling thread.
 */
package com.ixleto.cooke.shelf.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.shelf.model.CatalogModel;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shelf.model.ResFileModel;
import com.ixleto.cooke.shelf.model.Version.PkgVersion;
import com.ixleto.cooke.util.EnmResType;
import com.ixleto.cooke.util.ImageUtil;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.db.DBBase;
import com.ixleto.cooke.util.db.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 书架数据库操作功能类
 *
 */
public class ShelfDBUtil extends DBBase {
	/**
	 * 获取本地课程列表
	 * @param ctx 上下文
	 * @param hdl 消息句柄
	 */
	public static void GetCourseList(final Context ctx, final Handler hdl) {
		// The query, the version lookups and the bitmap decoding all run off the caller's thread,
		// so the result reaches the caller only through hdl.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
				String strSql = "select CourseID,Name,Cover,DB,GetWay,AddDt,BuyDt,TotalPay,CType from Course order by AddDt desc";
				Cursor csr = null;
				try {
					csr = DBUtil.query(ctx, strSql);
					String strDB = ContextData.GetSysDB();
					// Both version lists are read once, before the loop, from the database
					// GetSysDB returns, and the same lists are reused by getStatus for every
					// course row.
					ArrayList<PkgVersion> lstInstalled = VersionDBUtil
							.getInstalledVersionList(ctx, strDB);
					ArrayList<PkgVersion> lstAll = VersionDBUtil
							.getAllVersionList(ctx, strDB);
					// Rows arrive newest AddDt first, so index 0 is the most recently added
					// course. An empty table produces an empty list that is still sent with
					// what=1.
					for (int i = 0; i < csr.getCount(); i++) {
						csr.moveToPosition(i);
						CourseModel mdl = new CourseModel();
						mdl.AddDt = DBUtil.getString(csr, "AddDt");
						mdl.CourseID = DBUtil.getString(csr, "CourseID");
						mdl.Name = DBUtil.getString(csr, "Name");
						mdl.Cover = DBUtil.getString(csr, "Cover");
						mdl.DB = DBUtil.getString(csr, "DB");
						mdl.GetWay = DBUtil.getInt(csr, "GetWay");
						mdl.CType = DBUtil.getInt(csr, "CType");
						mdl.TotalPay = DBUtil.getInt(csr, "TotalPay");
						mdl.Status = VersionDBUtil.getStatus(mdl.CourseID,
								lstInstalled, lstAll);
						// Cover holds a file name relative to the cover folder. If that file is
						// missing, BmpCover stays unset and the rest of the list is still built.
						String strCoverPath = ContextData.getCoverFolder()
								+ mdl.Cover;
						File file = new File(strCoverPath);
						if (file.exists()) {
							mdl.BmpCover = ImageUtil.getBitmap(strCoverPath);
						}
						lst.add(mdl);
					}
					msg.what = 1;
					msg.obj = lst;
				} catch (Exception e) {
					msg.what = 2;
					msg.obj = e.toString();
				} finally {
					if (csr != null)
						csr.close();
				}
				if (hdl != null)
					hdl.sendMessage(msg);
			}
		});
		thread.start();
		return;
	}
	/**
	 * 获取课程详细信息
	 * @param ctx 上下文
	 * @param strCourseID 课程编号
	 * @param hdl 消息句柄
	 */
	public static void getCsDetail(final Context ctx,final String strCourseID,final Handler hdl){
		// Builds one course from two sources: the Course row supplies local purchase fields, and
		// the course's book database supplies the descriptive fields and the catalog tree.
		new Thread() {
			
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				Cursor csr1 = null,csr2 = null,csr3 = null;
				try {
					// mdl stays null when there is no Course row for the ID, so a what=1 message
					// with a null obj means the course is not on the shelf, not that an error
					// occurred.
					CourseModel mdl = null;
					try{
						String strSql = "select CourseID,Name,Cover,DB,GetWay,AddDt,BuyDt,TotalPay,CType";
						strSql += " from Course";
						strSql += " where CourseID='" + sqlEsc(strCourseID) + "'";
						csr1 = DBUtil.query(ctx, strSql);
						if(csr1.getCount() > 0){
							csr1.moveToFirst();
							mdl = new CourseModel();
							mdl.IsLocal = true;
							mdl.GetWay = DBUtil.getInt(csr1, "GetWay");
							// This AddDt is overwritten by baseinfo's AddDt when a baseinfo row
							// exists.
							mdl.AddDt =  DBUtil.getString(csr1, "AddDt");
							mdl.TotalPay = DBUtil.getInt(csr1, "TotalPay");
							
							strSql = "select CourseID,Name,Cover,Author,MainEditor,PubName,ISBN,Price,CutPrice,PubDt,Description,AddDt,EditDt,CType";
							strSql += " from baseinfo";
							String strDB = ContextData.GetBookDB(strCourseID);
							
							csr2 = DBUtil.query(ctx, strDB, strSql);
							// Only the first baseinfo row is used. If baseinfo is empty, the model
							// carries only IsLocal, GetWay, AddDt and TotalPay, and CatalogList is
							// never assigned.
							if(csr2.getCount() > 0){
								csr2.moveToFirst();
								mdl.CourseID = DBUtil.getString(csr2, "CourseID");
								mdl.Name = DBUtil.getString(csr2, "Name");
								mdl.Cover = DBUtil.getString(csr2, "Cover");
								mdl.Author = DBUtil.getString(csr2, "Author");
								mdl.MainEditor = DBUtil.getString(csr2, "MainEditor");
								mdl.PubName = DBUtil.getString(csr2, "PubName");
								mdl.ISBN = DBUtil.getString(csr2, "ISBN");
								mdl.PubDt =  DBUtil.getString(csr2, "PubDt");
								mdl.Description =  DBUtil.getString(csr2, "Description");
								mdl.AddDt = DBUtil.getString(csr2, "AddDt");
								mdl.EditDt = DBUtil.getString(csr2, "EditDt");
								mdl.Price =DBUtil.getInt(csr2, "Price");
								mdl.CutPrice =DBUtil.getInt(csr2, "CutPrice");
								mdl.CType =DBUtil.getInt(csr2, "CType");
								
								// Unlike GetCourseList, these version lists come from the course's
								// book database, which is where removeColumnSet deletes column-set
								// versions.
								ArrayList<PkgVersion> lstInstalled = VersionDBUtil.getInstalledVersionList(ctx, strDB);
								ArrayList<PkgVersion> lstAll = VersionDBUtil.getAllVersionList(ctx, strDB);
								
								
								// Ordering by parentid and then OrderNo groups siblings under each
								// parent and keeps them in display order.
								strSql = "select CatalogID,ParentID,Name,OrderNo,IsFree,IsColumn,ResType,Description,AddDt,EditDt from catalog order by parentid,OrderNo";
								csr3 = DBUtil.query(ctx, strDB, strSql);
								ArrayList<CatalogModel> lst = new ArrayList<CatalogModel>();
								for(int i = 0 ; i < csr3.getCount();i++){
									csr3.moveToPosition(i);
									CatalogModel catalog =  toCatalog(csr3);
									// Only ColumnSet entries get a Status; every other catalog
									// entry keeps CatalogModel's default.
									if(catalog.ResType == EnmResType.ColumnSet)
									{
										catalog.Status =  VersionDBUtil.getStatus(catalog.ID, lstInstalled, lstAll);
									}
									lst.add(catalog);
								}
								mdl.CatalogList = lst;
							}
						}
						msg.what = 1;
						msg.obj = mdl;
					}
					catch(Exception e){
						msg.what = 2;
						msg.obj = e.toString();
					}
				} finally{
					if(csr1 != null)
						csr1.close();
					if(csr2 != null)
						csr2.close();
					if(csr3 != null)
						csr3.close();
				}
				if(hdl != null)
					hdl.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 删除课程
	 * @param ctx 上下文
	 * @param strCourseID 课程编号
	 * @param hdl 消息句柄
	 */
	public static void removeCs(final Context ctx, final String strCourseID,
			final Handler hdl) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					// Only the Course row and the installed-version record are removed here;
					// nothing in the book database is touched.
					String strSql = "delete from Course where Courseid='"
							+ sqlEsc(strCourseID) + "'";
					DBUtil.exeSql(ctx, strSql);
					String strDB = ContextData.GetSysDB();
					// The version record is deleted from the GetSysDB database, the same one
					// GetCourseList reads course status from.
					VersionDBUtil.deleteInstalledVersion(ctx, strDB,
							strCourseID);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = 2;
					msg.obj = e.toString();
				}
				if (hdl != null)
					hdl.sendMessage(msg);
			}
		});
		thread.start();
		return;
	}
	/**
	 * 添加本地课程
	 * @param ctx 上下文
	 * @param strDB 来源数据库
	 * @param iGetWay 课程获取方式
	 */
	public static void addCs(Context ctx,String strID,String strName,String strCover,String strDB,int iGetWay,int iCType){
		// Inserts only when no row has this ID, so calling again with the same ID keeps the first
		// name, cover and GetWay.
		String strSql = "select * from Course where Courseid='"
				+ sqlEsc(strID) + "'";
		Cursor csr = DBUtil.query(ctx, strSql);
		if(csr.getCount() == 0){
			// AddDt is stored as text from TypeParse.DateToStr, and GetCourseList orders courses
			// by this stored text.
			String strAddDt =  TypeParse.DateToStr(new Date(), "");
			strSql = "insert into Course(CourseID,Name,Cover,DB,GetWay,AddDt,CType) values('" ;
			strSql += sqlEsc(strID) + "','" ;
			strSql += sqlEsc(strName)+"','" ;
			strSql += sqlEsc(strCover) + "','" ;
			strSql += sqlEsc(strDB) + "'," ;
			// Integers go into the SQL unquoted, and strings are quoted and escaped. BuyDt and
			// TotalPay stay unset until chgGetWay writes them.
			strSql += Integer.toString(iGetWay) + ",'" ;
			strSql += strAddDt + "',";
			strSql += iCType + ")" ;	
			DBUtil.exeSql(ctx, strSql);
		}
		csr.close();
		return;
	}
	/**
	 * 更新课程获取方式
	 * @param ctx 上下文
	 * @param strCsID 课程编号
	 * @param iGetWay 课程购买方式
	 * @param iTotalPay 支付总价格
	 * @param hdl 消息句柄
	 */
	public static void chgGetWay(final Context ctx, final String strCsID, final int iGetWay,final int iTotalPay,
			final Handler hdl) {
		// Wraps the synchronous overload below, and on success sends what=1 with no obj.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					chgGetWay(ctx, strCsID, iGetWay, iTotalPay);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = 2;
					msg.obj = e.toString();
				}
				if (hdl != null)
					hdl.sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * Runs on the caller's thread. It sets GetWay and TotalPay and stamps BuyDt with the current
	 * time in the same format addCs uses for AddDt.
	 */
	public static void chgGetWay(Context ctx,String strCsID,int iGetWay,int iTotalPay){
		String strDt = TypeParse.DateToStr(new Date(),"");
		String strSql = "update Course set GetWay=" +iGetWay;
		strSql = strSql  + ",TotalPay=" + iTotalPay;
		strSql = strSql  + ",BuyDt='" + strDt +"'";
		strSql = strSql + " where Courseid='" + sqlEsc(strCsID) + "'";
		DBUtil.exeSql(ctx, strSql);		
	}
	/**
	 * 更新课程获取方式
	 * @param ctx 上下文
	 * @param strCsID 课程编号
	 * @param iGetWay 课程购买方式
	 * @param hdl 消息句柄
	 */
	public static void chgGetWay(final Context ctx, final String strCsID,
			final int iGetWay, final Handler hdl) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					// Unlike the four-argument overload, this update changes only GetWay and
					// leaves TotalPay and BuyDt as they were.
					String strSql = "update Course set GetWay=" + iGetWay;
					strSql = strSql + " where Courseid='" + sqlEsc(strCsID) + "'";
					DBUtil.exeSql(ctx, strSql);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = 2;
					msg.obj = e.toString();
				}
				if (hdl != null)
					hdl.sendMessage(msg);
			}
		});
		thread.start();
		return;
	}
	/**
	 * 删除专栏组
	 * @param ctx 上下文
	 * @param strCourseID 课程编号
	 * @param strColumnSetID 课程节编号
	 * @param hdl 消息句柄
	 */
	public static void removeColumnSet(final Context ctx, final String strCourseID,final String strColumnSetID,
			final Handler hdl) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					String strDB = ContextData.GetBookDB(strCourseID);
					// The trailing % matches every ParentID that begins with the column-set ID.
					// For example, ID 12 also removes entries whose ParentID is 123.
					String strSql = "delete from Catalog where ParentID like '"
							+ sqlEsc(strColumnSetID) + "%'";
					DBUtil.exeSql(ctx,strDB,strSql);
					// The version record is removed from the course's book database, which is
					// where getCsDetail looks up column-set status.
					VersionDBUtil.deleteInstalledVersion(ctx, strDB,strColumnSetID);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = 2;
					msg.obj = e.toString();
				}
				if (hdl != null)
					hdl.sendMessage(msg);
			}
		});
		thread.start();
		return;
	}
	/**
	 * 获取子目录
	 * @param context 上下文
	 * @param strDB 来源数据库
	 * @param strCatalogID 专栏组编号
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<CatalogModel> getSubCatalog(Context context, String strDB,
			String strCatalogID) throws Exception {
		ArrayList<CatalogModel> lst = new ArrayList<CatalogModel>();
		// Uses the same prefix match as removeColumnSet. select * gives toCatalog every column it
		// reads by name, and the sort order matches getCsDetail's catalog.
		String strSql = "select * from catalog  where ParentID like '" + sqlEsc(strCatalogID) + "%' "
				+ " order by parentid,OrderNo";
		Cursor cursor = null;
		try {
			cursor = DBUtil.query(context, strDB, strSql);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				CatalogModel mdl = toCatalog(cursor);
				lst.add(mdl);
			}
			// The finally closes the cursor on both the return path and the rethrow path.
			return lst;
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	/**
	 * 目录游标转目录实体
	 * @param csr 游标
	 * @return
	 */
	private static CatalogModel toCatalog(Cursor csr){
		// Reads the row the cursor is already positioned on and looks up each column by name, so
		// any query passed in must select all ten of these columns. Status and CType are not set
		// here.
		CatalogModel catalog = new CatalogModel();
		catalog.AddDt = DBUtil.getString(csr, "AddDt");
		catalog.Description = DBUtil.getString(csr, "Description");
		catalog.EditDt = DBUtil.getString(csr, "EditDt");
		catalog.ID = DBUtil.getString(csr, "CatalogID");
		catalog.IsColumn = DBUtil.getInt(csr, "IsColumn");
		catalog.IsFree = DBUtil.getInt(csr, "IsFree");
		catalog.Name = DBUtil.getString(csr, "Name");
		catalog.OrderNo = DBUtil.getInt(csr, "OrderNo");
		catalog.ParentID = DBUtil.getString(csr, "ParentID");
		catalog.ResType = DBUtil.getInt(csr, "ResType");
		return catalog;
	}
	/**
	 * 获取专栏相关资源文件
	 * @param context 上下文
	 * @param strCsID 课程编号
	 * @param strColumnID 栏目编号
	 * @param handler 消息句柄
	 * @throws Exception
	 */
	public static void getColumnResFiles(final Context context,
			final String strCsID, final String strColumnID,
			final Handler handler) throws Exception {
		// Delegates to the synchronous overload below and sends its ArrayList<ResFileModel> as
		// obj.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					ArrayList<ResFileModel> files = getColumnResFiles(context,
							strCsID, strColumnID);
					message.what = 1;
					message.obj = files;
				} catch (Exception e) {
					message.what = 2;
					message.obj = e.toString();
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 获取栏目课资源文件列表
	 * @param context 上下文
	 * @param strCsID 课程编号
	 * @param strColumnID 栏目编号
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<ResFileModel> getColumnResFiles(Context context,
			String strCsID, String strColumnID) throws Exception {
		Cursor cursor = null;
		try {
			ArrayList<ResFileModel> lst = new ArrayList<>();
			String strSql = "select a.*";
			strSql += " from ResFile a";
			// The inner join yields one row per Cata_Res link, so a file linked twice to the
			// catalog entry appears twice. An ID with no links gives an empty list.
			strSql += " inner join Cata_Res b on a.ResID=b.ResID";
			strSql += " where b.CatalogID='" + sqlEsc(strColumnID) + "'";
			String strDB = ContextData.GetBookDB(strCsID);
			cursor = DBUtil.query(context, strDB, strSql);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				ResFileModel mdl = new ResFileModel();
				mdl.AddDt = DBUtil.getString(cursor, "AddDt");
				mdl.EditDt = DBUtil.getString(cursor, "EditDt");
				mdl.FileName = DBUtil.getString(cursor, "FileName");
				// The model's ID is taken from the FileID column, while ResID comes from ResFile
				// through a.*.
				mdl.ID = DBUtil.getString(cursor, "FileID");
				mdl.ResID = DBUtil.getString(cursor, "ResID");
				lst.add(mdl);
			}
			return lst;
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	/**
	 * 获取课文资源编号列表
	 * @param context 上下文
	 * @param strCsID 课程编号
	 * @param strColumnID 栏目编号
	 * @param handler 消息句柄
	 * @throws Exception
	 */
	public static void getResIDList(final Context context,final String strCsID, final String strColumnID,
			final Handler handler) throws Exception {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					ArrayList<String> lst = new ArrayList<>();
					String strSql = "select ResID";
					strSql += " from Cata_Res";
					strSql += " where CatalogID='" + sqlEsc(strColumnID) + "'";
					String strDB = ContextData.GetBookDB(strCsID);
					// Each link row adds one ResID in query order, and duplicates are kept.
					Cursor cursor = DBUtil.query(context, strDB, strSql);
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						String strResID = DBUtil.getString(cursor, "ResID");
						lst.add(strResID);
					}
					cursor.close();
					message.what = 1;
					message.obj = lst;
				} catch (Exception e) {
					message.what = 2;
					message.obj = e.toString();
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * 获取课程类型
	 * @param ctx 上下文
	 * @param strDB 来源数据库
	 * @return
	 */
	public static int getCType(Context ctx, String strDB) {
		// Returns 0 when BaseInfo has no rows. Otherwise the value comes from the first row, and
		// the query runs on the caller's thread.
		int iCType = 0;
		String strSql = "select CType";
		strSql += " from BaseInfo";
		Cursor csr1 = DBUtil.query(ctx, strDB, strSql);
		if (csr1.getCount() > 0) {
			csr1.moveToFirst();
			iCType = DBUtil.getInt(csr1, "CType");
		}
		csr1.close();
		return iCType;
	}
	/**
	 * 获取课程的获取方式
	 * @param ctx 上下文
	 * @param strCSID 课程编号
	 * @param hdl 消息句柄
	 */
	public static void getGetWay(final Context ctx, final String strCSID,
			final Handler hdl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// A missing Course row is still reported as what=1 with 0, so callers cannot tell
				// it apart from a stored GetWay of 0. obj carries a boxed Integer.
				int iGetWay = 0;
				try {
					String strSql = "select GetWay";
					strSql += " from Course";
					strSql += " where CourseID='" + sqlEsc(strCSID) + "'";
					Cursor csr1 = DBUtil.query(ctx, strSql);
					if (csr1.getCount() > 0) {
						csr1.moveToFirst();
						iGetWay = DBUtil.getInt(csr1, "GetWay");

					}
					csr1.close();
					msg.what = 1;
					msg.obj = iGetWay;
				} catch (Exception e) {
					msg.what = 2;
					msg.obj = e.toString();
				}
				if (hdl != null)
					hdl.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取专栏组名称
	 * @param context 上下文
	 * @param strCsID 课程编号
	 * @param strColumnID 栏目编号
	 * @param hdl 消息句柄
	 */
	public static void GetColumnName(final Context context,
			final String strCsID, final String strColumnID, final Handler hdl) {
		// The square brackets quote the column name Name for SQLite. The SQL text and the database
		// path are built on the caller's thread before the query is handed off.
		final String strSql = "select [Name] from Catalog where CatalogID='"+ sqlEsc(strColumnID) + "'";
		String strDB = ContextData.GetBookDB(strCsID);
		// DBUtil.ansynQuery delivers its outcome to this anonymous Handler. That Handler turns the
		// Cursor into a plain name string and forwards the result to hdl.
		DBUtil.ansynQuery(context, strDB, strSql, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Message msgRslt = new Message();
				Cursor cursor = null;
				try {
					super.handleMessage(msg);
					// The what code from ansynQuery is passed through unchanged. When it is 2, obj
					// already holds the error text; otherwise obj is taken to be a Cursor.
					msgRslt.what = msg.what;
					if (msg.what == 2)
						msgRslt.obj = msg.obj;
					else {

						cursor = (Cursor) msg.obj;
						// When no catalog entry matches, obj stays null while what still carries
						// the success code.
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							msgRslt.obj = DBUtil.getString(cursor, "Name");
						}
					}
				} catch (Exception e) {
					msgRslt.what = 2;
					msgRslt.obj = e.toString();
				} finally {
					// This handler owns the cursor it received and closes it once the name has
					// been read.
					if (cursor != null)
						cursor.close();
				}
				if (hdl != null)
					hdl.sendMessage(msgRslt);
			}
		});
	}

	/**
	 * 转义SQL字符串字面量中的单引号，null 原样返回
	 */
	private static String sqlEsc(String value) {
		// Doubles each single quote, so it's becomes it''s inside the SQL literal. A null input
		// stays null, and Java string concatenation then writes it as the text null between the
		// quotes.
		return value == null ? null : value.replace("'", "''");
	}
}
