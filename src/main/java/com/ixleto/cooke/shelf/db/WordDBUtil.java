/*
 * Runs word-study SQL for one catalog and relays the results to a caller's Handler. Queries join
 * ResWord to wordlib for word data and to Cata_Res to keep only the catalog's words. Some also
 * left-join difficultlib (ZT) and SubType 1 progress in WordLearned (IsPassed); test scores live
 * in WordExam. Most calls pass the SQL to DBUtil.ansynQuery or asynExeSql with an anonymous
 * Handler. That handler copies what into a fresh Message, turns a what 1 cursor into a WordModel
 * list or JSONObject, and makes any exception what 2 with its text. saveTestResult and
 * saveWordLearned take a counter from the caller: 0 inserts, anything else updates.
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

import org.json.JSONObject;

public class WordDBUtil extends DBBase{
	/**
	 * Same quote doubling as VersionDBUtil.sqlText; null becomes the text null.
	 */
	private static String sqlText(String value){
		return String.valueOf(value).replace("'", "''");
	}
	public static void getWordList(Context context,String strDBName, String strColumnID,final Handler hdl){
			
			// A word linked to the catalog through several resources, or listed more than once in
			// difficultlib, yields one list entry per joined row.
			String strSql = "select b.WordID,b.A,b.AA,b.B,b.BB,b.VoiceFile,b.PicFile,b.Yb,b.Changed,b.AddDt,d.WordID as ZT from ResWord a "
					+ "inner join wordlib b on a.[WordID]=b.wordid inner join Cata_Res c on a.ResID=c.ResID left join difficultlib d on a.[WordID]=d.wordid where c.CatalogID='"+sqlText(strColumnID)+"'";					
			
			// The anonymous Handler binds to the calling thread's Looper, so callers need one; its
			// callback runs on that thread and closes the cursor.
			DBUtil.ansynQuery(context, strDBName, strSql, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);	
					Message msgRslt=new Message();
					msgRslt.what=msg.what;
					try 
					{	
						// Only what 1 is read as a cursor; other codes pass obj through, so the
						// caller sees DBUtil's error text. An empty result still yields an empty
						// list, not null.
						if(msg.what==1)
						{					
							
								Cursor cursor=(Cursor)msg.obj;
								ArrayList<WordModel> lst=new ArrayList<WordModel>();
								if(cursor.getCount()>0){
									for(int i=0;i<cursor.getCount();i++){
										cursor.moveToPosition(i);
										WordModel wordModel = new WordModel();
										wordModel.A = DBUtil.getString(cursor, "A");
										wordModel.AA = DBUtil.getString(cursor, "AA");
										wordModel.B = DBUtil.getString(cursor, "B");
										wordModel.BB = DBUtil.getString(cursor, "BB");
										wordModel.VoiceFile = DBUtil.getString(cursor, "VoiceFile");
										wordModel.PicFile = DBUtil.getString(cursor, "PicFile");
										wordModel.Yb = DBUtil.getString(cursor, "Yb");
										wordModel.Changed = DBUtil.getString(cursor, "Changed");
										wordModel.AddDt = DBUtil.getString(cursor, "AddDt");
										wordModel.ID = DBUtil.getLong(cursor, "WordID");
										// ZT is difficultlib's WordID from the left join, so a row
										// has a ZT value only when the word is in difficultlib.
										wordModel.ZT = DBUtil.getLong(cursor, "ZT");
										lst.add(wordModel);
									}
									
								}
								msgRslt.obj=lst;
								cursor.close();
												
						}
						else
						{
							msgRslt.obj = msg.obj;
						}
					}catch(Exception e){
						msgRslt.what=2;
						msgRslt.obj=e.toString();
					}
					
					if(hdl!=null){
						hdl.sendMessage(msgRslt);
					}
				}
			});
}
	
	public static void DeleteWord(Context context, String strDBName, long wordId,final Handler hdl){
		
		// wordId is written as a quoted literal such as '42', and every difficultlib row for that
		// word is removed, whatever its ColumnSetID or ColumnID.
		String strSql = "DELETE FROM difficultlib " +
					    "WHERE WordID = '"+wordId+"' ";
		DBUtil.asynExeSql(context, strDBName, strSql, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				Message msgRslt=new Message();
				msgRslt.what=msg.what;
				try 
				{	
					// Both branches copy obj, so this callback only rebuilds the message with the
					// same what and obj before forwarding it.
					if(msg.what==1)
					{						
							
							msgRslt.obj = msg.obj;			
					}
					else
					{
						msgRslt.obj = msg.obj;
					}
				}catch(Exception e){
					msgRslt.what=2;
					msgRslt.obj=e.toString();
				}
				
				if(hdl!=null){
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}
	
	public static void AddWord(Context context, String strDBName, long wordId,String strColumnSetID,String strColumnID,final Handler hdl){
		// AddDt is stamped with the current time through TypeParse.DateToStr; nothing here checks
		// whether the word is already listed.
		String strSql = "INSERT INTO difficultlib " +
						"(WordID, AddDt,ColumnSetID,ColumnID) "+
						"VALUES " +
						"('"+wordId+"', '"+TypeParse.DateToStr(new Date(), "")+"','"+sqlText(strColumnSetID)+"','"+sqlText(strColumnID)+"')";
		DBUtil.asynExeSql(context, strDBName, strSql, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				Message msgRslt=new Message();
				msgRslt.what=msg.what;
				try 
				{	
					if(msg.what==1)
					{						
							
							msgRslt.obj = msg.obj;			
					}
					else
					{
						msgRslt.obj = msg.obj;
					}
				}catch(Exception e){
					msgRslt.what=2;
					msgRslt.obj=e.toString();
				}
				
				if(hdl!=null){
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}
	
	
	public static void saveTestResult(Context context, String strDBName, String strColumnID,int score,int times,int isPassed,
			final Handler hdl) {
		String strSql = null;		
		// times is the count the caller already holds for the catalog, such as the Times from
		// getWordTestResult: 0 inserts a row with Times 1, and 2 updates it to Times 3. Cent is
		// inserted empty, and the numbers are written as quoted literals.
		if(times==0){
		     strSql = "INSERT INTO WordExam " +
					"(CatalogID,Cent,Score," +
					"IsPassed,Times,EditDt) "+
					"VALUES " +
					"('"+sqlText(strColumnID)+"','','"+score
					+ "','"+isPassed+"','"+(times+1)+"', '"+TypeParse.DateToStr(new Date(), "")+"')";
		}else{
			 // The update writes every WordExam row of the catalog and leaves Cent untouched.
			 strSql = "update WordExam set Score='"+score+"',Times='"+(times+1)+"',IsPassed='"+isPassed+"',EditDt='"+TypeParse.DateToStr(new Date(), "")+"' where CatalogID='"+sqlText(strColumnID)+"'";
		}
		
		DBUtil.asynExeSql(context, strDBName, strSql, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				Message msgRslt=new Message();
				msgRslt.what=msg.what;
				try 
				{	
					if(msg.what==1)
					{						
							
							msgRslt.obj = msg.obj;			
					}
					else
					{
						msgRslt.obj = msg.obj;
					}
				}catch(Exception e){
					msgRslt.what=2;
					msgRslt.obj=e.toString();
				}
				
				if(hdl!=null){
					hdl.sendMessage(msgRslt);
				}
			}
		});
		
	}
	public static void getWordSpellingList(Context context, String strDBName, String strColumnID,
			final Handler hdl) {
		// Subquery e limits WordLearned to SubType 1 rows of the same catalog before the join, so
		// progress from other catalogs or subtypes does not mark a word.
		String strSql = "select b.WordID,b.A,b.AA,b.B,b.BB,b.VoiceFile,b.PicFile,b.Yb,b.Changed,b.AddDt,d.WordID as ZT,e.times,e.WordID as LearnID from ResWord a " +
				"inner join wordlib b on a.[WordID]=b.wordid inner join Cata_Res c on a.ResID=c.ResID left join difficultlib d on a.[WordID]=d.wordid " +
				"left join (select * from WordLearned where SubType=1 and CatalogID='"+sqlText(strColumnID)+"') e on a.[WordID]=e.wordid where c.CatalogID='"+sqlText(strColumnID)+"'";					
		
		DBUtil.ansynQuery(context, strDBName, strSql, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				Message msgRslt=new Message();
				msgRslt.what=msg.what;
				try 
				{	
					if(msg.what==1)
					{					
						
							Cursor cursor=(Cursor)msg.obj;
							ArrayList<WordModel> lst=new ArrayList<WordModel>();
							if(cursor.getCount()>0){
								for(int i=0;i<cursor.getCount();i++){
									cursor.moveToPosition(i);
									WordModel wordModel = new WordModel();
									wordModel.A = DBUtil.getString(cursor, "A");
									wordModel.AA = DBUtil.getString(cursor, "AA");
									wordModel.B = DBUtil.getString(cursor, "B");
									wordModel.BB = DBUtil.getString(cursor, "BB");
									wordModel.VoiceFile = DBUtil.getString(cursor, "VoiceFile");
									wordModel.PicFile = DBUtil.getString(cursor, "PicFile");
									wordModel.Yb = DBUtil.getString(cursor, "Yb");
									wordModel.Changed = DBUtil.getString(cursor, "Changed");
									wordModel.AddDt = DBUtil.getString(cursor, "AddDt");
									wordModel.ID = DBUtil.getLong(cursor, "WordID");
									wordModel.ZT = DBUtil.getLong(cursor, "ZT");
									
									// LearnID is e's WordID, so a word counts as passed once
									// saveWordLearned has written its SubType 1 row for this
									// catalog.
									if(DBUtil.getLong(cursor, "LearnID")>0){
										wordModel.IsPassed = 1;
									}else{
										wordModel.IsPassed = 0;
									}
									
									lst.add(wordModel);
								}
								
							}
							msgRslt.obj=lst;
							cursor.close();
											
					}
					else
					{
						msgRslt.obj = msg.obj;
					}
				}catch(Exception e){
					msgRslt.what=2;
					msgRslt.obj=e.toString();
				}
				
				if(hdl!=null){
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}
	public static void getWordTestList(Context context, String strDBName, String strColumnID,
			final Handler hdl) {
		// Same word columns as getWordList but without the difficultlib and WordLearned joins, so
		// this query sets neither ZT nor IsPassed.
		String strSql = "select b.WordID,b.A,b.AA,b.B,b.BB,b.VoiceFile,b.PicFile,b.Yb,b.Changed,b.AddDt" +
				" from ResWord a inner join wordlib b on a.[WordID]=b.wordid inner join Cata_Res c on a.ResID=c.ResID where c.CatalogID='"+sqlText(strColumnID)+"'";					
		
		DBUtil.ansynQuery(context, strDBName, strSql, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				Message msgRslt=new Message();
				msgRslt.what=msg.what;
				try 
				{	
					if(msg.what==1)
					{					
						
							Cursor cursor=(Cursor)msg.obj;
							ArrayList<WordModel> lst=new ArrayList<WordModel>();
							if(cursor.getCount()>0){
								for(int i=0;i<cursor.getCount();i++){
									cursor.moveToPosition(i);
									WordModel wordModel = new WordModel();
									wordModel.A = DBUtil.getString(cursor, "A");
									wordModel.AA = DBUtil.getString(cursor, "AA");
									wordModel.B = DBUtil.getString(cursor, "B");
									wordModel.BB = DBUtil.getString(cursor, "BB");
									wordModel.VoiceFile = DBUtil.getString(cursor, "VoiceFile");
									wordModel.PicFile = DBUtil.getString(cursor, "PicFile");
									wordModel.Yb = DBUtil.getString(cursor, "Yb");
									wordModel.Changed = DBUtil.getString(cursor, "Changed");
									wordModel.AddDt = DBUtil.getString(cursor, "AddDt");
									wordModel.ID = DBUtil.getLong(cursor, "WordID");
									
									lst.add(wordModel);
								}
								
							}
							msgRslt.obj=lst;
							cursor.close();
											
					}
					else
					{
						msgRslt.obj = msg.obj;
					}
				}catch(Exception e){
					msgRslt.what=2;
					msgRslt.obj=e.toString();
				}
				
				if(hdl!=null){
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}
	public static void getWordTestResult(Context context, String strDBName, String strColumnID,
			final Handler hdl) {
		// Takes at most one row; with no row the caller gets what 1 and a null obj.
		String strSql = "select *  from WordExam  where CatalogID='"+sqlText(strColumnID)+"' limit 1 offset 0";					
		
		DBUtil.ansynQuery(context, strDBName, strSql, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				Message msgRslt=new Message();
				msgRslt.what=msg.what;
				try 
				{	
					if(msg.what==1)
					{					
						
							Cursor cursor=(Cursor)msg.obj;
							JSONObject jsonObject = null;
							if(cursor.getCount()>0){
									cursor.moveToPosition(0);
									jsonObject = new JSONObject();
									// The keys Times, Score and IsPassed match the columns
									// saveTestResult writes, and Times can be passed back to it as
									// times.
									jsonObject.put("Times", DBUtil.getInt(cursor, "Times"));
									jsonObject.put("Score", DBUtil.getInt(cursor, "Score"));
									jsonObject.put("IsPassed", DBUtil.getInt(cursor, "IsPassed"));
								
							}
							msgRslt.obj=jsonObject;
							cursor.close();
											
					}
					else
					{
						msgRslt.obj = msg.obj;
					}
				}catch(Exception e){
					msgRslt.what=2;
					msgRslt.obj=e.toString();
				}
				
				if(hdl!=null){
					hdl.sendMessage(msgRslt);
				}
			}
		});
	}
	public static void deleteSpellWLearn(Context context, String strDBName,
			String strColumnID, Handler hdl) {
		// Clears this catalog's spelling progress, so getWordSpellingList then reports IsPassed 0
		// for every word.
		String strSql = "delete from WordLearned where SubType=1 and CatalogID='"+sqlText(strColumnID)+"'";					
		
		// hdl goes straight to DBUtil, so the caller gets DBUtil's message without the what/obj
		// copy the other methods make.
		DBUtil.asynExeSql(context, strDBName, strSql, hdl);
	}
	public static void saveWordLearned(Context context, int times,
			long wordID,String strDBName,String strColumnID, Handler hdl) {
		String strSql = null;		
		Object[] args = new Object[0];
		// The insert embeds every value and runs with the empty args array. Example: times 0
		// writes Times 1, and times 4 updates the row to Times 5.
		if(times==0){
		     strSql = "INSERT INTO WordLearned " +
					"(CatalogID,WordID,SubType," +
					"Times,LastDt) "+
					"VALUES " +
					"('"+sqlText(strColumnID)+"','"+wordID+"','1','"+(times+1) +""+
					"', '"+TypeParse.DateToStr(new Date(), "")+"')";
		}else{
			 // The update matches the word's SubType 1 row of this catalog only, the row the insert
			 // writes.
			 strSql = "update WordLearned set Times='"+(times+1)+"',LastDt='"+TypeParse.DateToStr(new Date(), "")+"' where WordID='"+wordID+"' and SubType=1 and CatalogID=?";
			 args = new Object[] { strColumnID };
		}
		
		// args binds the ? placeholder, which appears only in the update.
		DBUtil.asynExeSql(context, strDBName, strSql, args, hdl);
		
	}
}
