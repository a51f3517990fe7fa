/*
 * Reads and edits the vocabulary list in the difficultlib table, whose rows point by word ID into
 * wordlib. Each method works off the caller's thread and reports to the given Handler: what 1
 * means success and what 2 carries the exception text. Adding a word replaces any row it already
 * has, and removal deletes a batch of word IDs.
 */
package com.ixleto.cooke.shelf.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.shelf.model.WordModel;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.db.DBBase;
import com.ixleto.cooke.util.db.DBUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 生词本数据操作
 * */
public class DifficultLibDBUtil extends DBBase {

	
	/**
	 * desc:获取生词本的列表
	 * @param Context context
	 * @param String strDBName 数据库名称
	 * @param Handler handler
	 * */
	public static void getDiffWordList(final Context context,final String strDBName,final Handler hdl){
		// The inner join keeps only entries whose word still exists in wordlib. The word's own
		// AddDt is renamed WordAddDt, so the plain AddDt read below is the date from difficultlib.
		String strSql="select a.AddDt,a.ColumnSetID,a.ColumnID,b.WordID,b.A,b.AA,b.B,b.BB,b.VoiceFile,b.PicFile,b.Yb,b.Changed,b.AddDt as WordAddDt from difficultlib a inner join wordlib b on a.[WordID]=b.wordid";
		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called on a thread that has one.
		DBUtil.ansynQuery(context,strDBName, strSql, new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Message msgRslt=new Message();
				msgRslt.what=msg.what;
				try {
					if(msg.what==1){
						Cursor cursor=(Cursor)msg.obj;
						ArrayList<WordModel> lst=new ArrayList<WordModel>();
						if(cursor.getCount()>0){//有数据
							WordModel wordModel;
							// Rows are read by position. An empty cursor leaves the list empty, so
							// success delivers an empty list rather than null.
							for(int i=0;i<cursor.getCount();i++){
								cursor.moveToPosition(i);
								wordModel=new WordModel();
								wordModel.A = DBUtil.getString(cursor,"A");
								wordModel.AA = DBUtil.getString(cursor,"AA");
								wordModel.B = DBUtil.getString(cursor,"B");
								wordModel.BB  = DBUtil.getString(cursor,"BB");
								/*发音的MP3文件*/
								wordModel.VoiceFile =  DBUtil.getString(cursor,"VoiceFile");
								/*相配的图文件路径*/
								wordModel.PicFile = DBUtil.getString(cursor,"PicFile");
								/*音标*/
								wordModel.Yb = DBUtil.getString(cursor,"Yb");
								wordModel.Changed = DBUtil.getString(cursor,"Changed");
								/*词添加时间*/
								wordModel.AddDt = DBUtil.getString(cursor,"AddDt");
								wordModel.ID = DBUtil.getLong(cursor,"WordID");
								wordModel.ColumnSetID=DBUtil.getString(cursor, "ColumnSetID");
								wordModel.ColumnID=DBUtil.getString(cursor, "ColumnID");
								lst.add(wordModel);
							}
						}//end if(>0)
						msgRslt.obj=lst;
						cursor.close();
					}else{//end if(success)
						msgRslt.obj=msg.obj;
					}
				} catch (Exception e) {
					// An exception while reading the rows still turns the reply into what 2, even
					// though the query itself succeeded.
					msgRslt.what=2;
					msgRslt.obj=e.toString();
				}
				//发送消息
				if(hdl!=null){hdl.sendMessage(msgRslt);}
			}
		});
	}
	/**
	 * desc:添加生词
	 * @param Context context
	 * @param String strDBName 数据库名称
	 * @param long lWorID 添加的单词ID
	 * @param Handler handler
	 * */
	public static void addDiffWord(final Context context,final String strDB,final long lWorID,final String strColumnSetID,final Handler handler){ 
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Deleting first keeps one row per word: adding a word again replaces its date
					// and ColumnSetID instead of duplicating it. If the insert then throws, the
					// delete has already run.
					String strSql = "delete from difficultlib where wordid=" + lWorID;
					DBUtil.exeSql(context, strDB, strSql);
					String strDt=TypeParse.DateToStr(new Date(), "");
					strSql = "insert into  difficultlib(wordid,adddt,ColumnSetID) values("+lWorID+",'"+escapeLiteral(strDt)+"','"+escapeLiteral(strColumnSetID)+"')";
					DBUtil.exeSql(context, strDB, strSql);
					msg.what = 1;
					msg.obj = "";
				} catch (Exception e) {
					msg.what = 2;
					msg.obj = e.toString();
				}//end try
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * desc:删除生词
	 * @param Context context
	 * @param String strDB 数据库名称
	 * @param ArrayList<Long> lstID
	 * @param Handler hdl
	 * */
	private static String escapeLiteral(String strValue){
		// Doubles each single quote so the value fits inside a quoted SQL literal, e.g. it's
		// becomes it''s.
		return strValue == null ? null : strValue.replace("'", "''");
	}

	public static void removeDiffWord(Context context,String strDB,ArrayList<Long> lstID,Handler hdl){
		// Seeding the list with -1 keeps the IN clause valid when lstID is empty. For example, IDs
		// 4 and 9 give "in (-1,4,9)".
		String strSql = "delete from difficultlib where wordid in (-1";
		for(int i=0;i<lstID.size();i++){
			strSql+=","+lstID.get(i);
		}
		strSql+=")";
		DBUtil.asynExeSql(context, strDB, strSql, hdl);
	}
}
