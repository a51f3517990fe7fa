/*
 * Stores and reads PDF bookmarks in the BookMark table, keyed by ID, or by ColumnID together with
 * PageNum. Inserts and deletes bind their values as parameters and pass the caller's Handler
 * straight to DBUtil. Lookups receive the cursor in a Handler on the calling thread, convert rows
 * through toBookModel and close the cursor. They then forward one Message to the caller: what 1
 * with a model, a list or null; what 2 with the exception text; or any other code with its
 * original object.
 */
package com.ixleto.cooke.shelf.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.shelf.model.BookMarkModel;
import com.ixleto.cooke.util.db.DBBase;
import com.ixleto.cooke.util.db.DBUtil;

import java.util.ArrayList;

/**
 * @function 操作数据库
 * */
public class PDFDBUtil extends DBBase {
	/**
	 * Number of bookmarks returned per page by getBookMarkList.
	 */
	private static final int PAGE_SIZE = 10;
	
	/**
	 * desc:添加书签
	 * */
	public static void addBookMark(final Context context,final String strDbName,final BookMarkModel mdl,final Handler hdl){
		String strSql = "insert into BookMark(ID,ColumnID,PageNum,Percent,Note,AddDt)";
		strSql = strSql + " values(?,?,?,?,?,?)";

		// Values bind to the placeholders in the order of the column list above, so the two must
		// change together.
		Object[] parms = new Object[] { mdl.ID, mdl.ColumnID,mdl.PageNum,mdl.Percent,mdl.Note,mdl.AddDt};
		
		DBUtil.asynExeSql(context,strDbName,strSql,parms,hdl);
	}
	
	
	/**
	 * desc:获取书签
	 * */
	public static void getBookMark(final Context context,final String strDbName,final String strID,final Handler hdl){
		String strSql="select ID,ColumnID,PageNum,Percent,Note,AddDt";
		strSql+=" from BookMark";
		// "limit 1 offset 0" keeps only the first matching row.
		strSql+=" where ID='"+escapeLiteral(strID)+"'";
		strSql+=" limit 1 offset 0";
		
		// Each lookup's no-argument Handler binds to the calling thread's Looper, so the call must
		// come from a thread that has one.
		DBUtil.ansynQuery(context, strDbName, strSql, new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Message msgRslt=new Message();
				msgRslt.what=msg.what;
				try {
					if(msg.what==1){
						Cursor cursor=(Cursor)msg.obj;
						// When no row matches, obj is never set, and the caller receives what 1
						// with a null object.
						if(cursor.getCount()>0){//有数据
							cursor.moveToPosition(0);//从第0行读取数据
							BookMarkModel mark=PDFDBUtil.toBookModel(cursor);
							msgRslt.obj=mark;
						}//end if(>0)
						cursor.close();
					}else{//end if(success)
						msgRslt.obj=msg.obj;
					}
				} catch (Exception e) {
					msgRslt.what=2;
					msgRslt.obj=e.toString();
				}
				//发送消息
				if(hdl!=null){hdl.sendMessage(msgRslt);}
			}
		});
		
	}
	
	
	/**
	 * desc:获取书签
	 * */
	public static void getBookMark(final Context context,final String strDbName,final String strColumID,int iPageNum,final Handler hdl){
		String strSql="select ID,ColumnID,PageNum,Percent,Note,AddDt";
		strSql+=" from BookMark";
		strSql+=" where ColumnID='"+escapeLiteral(strColumID)+"' and PageNum="+Integer.toString(iPageNum);
		strSql+=" limit 1 offset 0";
		
		DBUtil.ansynQuery(context, strDbName, strSql, new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Message msgRslt=new Message();
				msgRslt.what=msg.what;
				try {
					if(msg.what==1){
						// Null is set up front so that a page with no bookmark reports what 1 with
						// null.
						msgRslt.obj=null;
						Cursor cursor=(Cursor)msg.obj;
						if(cursor.getCount()>0){//有数据
							cursor.moveToPosition(0);//从第0行读取数据
							BookMarkModel mark=PDFDBUtil.toBookModel(cursor);
							msgRslt.obj=mark;
						}//end if(>0)
						cursor.close();
					}else{//end if(success)
						msgRslt.obj=msg.obj;
					}
				} catch (Exception e) {
					msgRslt.what=2;
					msgRslt.obj=e.toString();
				}
				//发送消息
				if(hdl!=null){hdl.sendMessage(msgRslt);}
			}
		});
		
	}
	
	
	/**
	 * 获取书签列表
	 * */
	public static void getBookMarkList(final Context context,final String strDbName,final String strColumnID,int iPageNum,final Handler hdl){
		// One page (numbered from 1) of the column's bookmarks, in the order SQLite yields.
		String strSql="select ID,ColumnID,PageNum,Percent,Note,AddDt";
		strSql+=" from BookMark";
		strSql+=" where ColumnID='"+escapeLiteral(strColumnID)+"'";
		// Page 3 gives limit 10 offset 20, which is rows 21 to 30. A page past the end yields an
		// empty list.
		strSql+=" limit "+PAGE_SIZE+" offset "+(iPageNum-1)*PAGE_SIZE;
		
		DBUtil.ansynQuery(context, strDbName, strSql, new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Message msgRslt=new Message();
				msgRslt.what=msg.what;
				try {
					if(msg.what==1){
						Cursor cursor=(Cursor)msg.obj;
						
						ArrayList<BookMarkModel> lst=new ArrayList<BookMarkModel>();
						int iCount = cursor.getCount();
						for(int i=0;i<iCount;i++){
							cursor.moveToPosition(i);
							BookMarkModel mark=PDFDBUtil.toBookModel(cursor);
							lst.add(mark);
						}//end for
						msgRslt.obj=lst;
						cursor.close();
					}else{//end if(success)
						msgRslt.obj=msg.obj;
					}
				} catch (Exception e) {
					msgRslt.what=2;
					msgRslt.obj=e.toString();
				}
				//发送消息
				if(hdl!=null){hdl.sendMessage(msgRslt);}
			}
		});
		
	}
	
	
	/**
	 * 删除书签
	 * */
	public static void delBookMark(final Context context,final String strDbName,final String strID,final Handler hdl){
		String strSql = "delete from BookMark where ID=?";
		Object[] parms = new Object[] { strID };
		// Because this passes hdl straight to DBUtil, whatever DBUtil sends reaches the caller
		// without the mapping the lookups do.
		DBUtil.asynExeSql(context, strDbName, strSql, parms, hdl);
	}

	/**
	 * 删除书签
	 * */
	public static void delBookMark(final Context context,final String strDbName,final String strColumnID,final int iPNum,final Handler hdl){
		String strSql = "delete from BookMark where ColumnID=? AND PageNum=?";
		// Removes every bookmark on the given page of the column. The page number is bound as
		// text.
		Object[] parms = new Object[] { strColumnID, Integer.toString(iPNum) };
		DBUtil.asynExeSql(context, strDbName, strSql, parms, hdl);
	}
	
	
	
	/**
	 * desc:转换model
	 * */
	private static String escapeLiteral(String strValue){
		// Doubles single quotes so that IDs containing them stay inside the quoted literal in the
		// lookups, e.g. a'b becomes a''b.
		return strValue == null ? null : strValue.replace("'", "''");
	}

	/**
	 * Copies the six BookMark columns by name from the cursor's current row. Callers must
	 * therefore position the cursor first and select all six columns.
	 */
	private static BookMarkModel toBookModel(Cursor cursor){
		BookMarkModel mark=new BookMarkModel();
		mark.AddDt=DBUtil.getString(cursor,"AddDt");
		mark.ColumnID=DBUtil.getString(cursor, "ColumnID");
		mark.ID=DBUtil.getString(cursor, "ID");
		mark.Note=DBUtil.getString(cursor, "Note");
		mark.PageNum=DBUtil.getInt(cursor, "PageNum");
		mark.Percent=DBUtil.getDouble(cursor, "Percent");
		return mark;
	}
	
	
}
