/*
 * Reads and writes two version tables: InstalledVersion, which saveInstalledVersion writes per
 * catalog, and AllVersion, which holds the fetched list of available packages; it also reads
 * course IDs from Course. Rows become PkgVersion objects through toPkgVersionMdl, and getStatus
 * compares a catalog's installed row with its available rows to classify it. Most calls run
 * synchronously on the caller's thread. getInstalledVersion and InsertAllVersion answer later
 * through a Handler, with what 2 and an error string on failure. Text spliced into SQL goes
 * through sqlText or DBUtil.DealSpecalChar.
 */
package com.ixleto.cooke.shelf.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.shelf.model.Version.NodeVersion;
import com.ixleto.cooke.shelf.model.Version.PkgVersion;
import com.ixleto.cooke.util.EnmPkgStatus;
import com.ixleto.cooke.util.db.DBBase;
import com.ixleto.cooke.util.db.DBUtil;

import java.util.ArrayList;

/**
 * 版本数据库操作
 */
public class VersionDBUtil extends DBBase
{
	//转义字符串中的单引号，用于SQL字符串常量
	private static String sqlText(String value)
	{
		// Doubling each quote keeps the value inside one SQL string literal; a null value becomes
		// the text null because of String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}
	//获取课程
	public static ArrayList<String> getCourseIDList(Context context)throws Exception
	{		
		ArrayList<String> lst=new ArrayList<String>();
		String strSql="select CourseID from Course";			
		Cursor cursor = null;		
		try 
		{
			// Uses the DBUtil.query overload without a database name; any failure is rethrown
			// after the finally block has closed the cursor.
			cursor = DBUtil.query(context,strSql);
			if(cursor.getCount()>0)
			{				
				// Rows are read in cursor order; an empty table yields an empty list, never null.
				for(int i=0;i<cursor.getCount();i++)
				{	
					cursor.moveToPosition(i);
					String strID=DBUtil.getString(cursor,"CourseID");	
					lst.add(strID);
				}				
			}
		} catch (Exception e) {
			
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}	
		return lst;
	}
	/**
	 * Returns GetDt of whichever row the query yields first, or an empty string when AllVersion
	 * has no rows; exceptions propagate after the cursor is closed.
	 */
	public static String GetLastGetDt(Context context,String strDB)throws Exception
	{
		String strGetDt="";
		String strSql="select GetDt";			
		strSql+=	" from AllVersion";
		strSql+=	" limit 1";		
		Cursor cursor = null;		
		try 
		{
			cursor = DBUtil.query(context,strDB, strSql);
			int iCount=cursor.getCount();
			if(iCount>0)
			{
				cursor.moveToPosition(0);
				strGetDt=DBUtil.getString(cursor,"GetDt");				
			}
		} catch (Exception e) {			
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}	
		return strGetDt;
	}
	/**
	 * 获取本地版本
	 * @param context
	 * @param strDB
	 * @param strCatalogID 栏目ID
	 * @param hdl
	 */
	public static void getInstalledVersion(Context context,String strDB,String strCatalogID,final Handler hdl)
	{
		String strSql="select CatalogID,SoftVersion,PkgVersion,IsFullPkg,PkgName,Description,AddDt,EditDt";	
		strSql+=" from InstalledVersion";
		strSql+=" where CatalogID='"+sqlText(strCatalogID)+"'";	
		// new Handler() binds to the calling thread's Looper, so this method must be called from a
		// thread that has one, and the callback below runs there.
		DBUtil.ansynQuery(context,strDB, strSql, new Handler()//异步查询
				{
					@Override
					public void handleMessage(Message msg) 
					{
						super.handleMessage(msg);	
						Message msgRlst=new Message();
						msgRlst.what=msg.what;
						try 
						{	
							// what 2 carries DBUtil's error text through unchanged, and any other
							// code is treated as a cursor result; with no matching row obj stays
							// null, so the caller gets the original what with a null obj.
							if(msg.what==2)
							{		
								msgRlst.obj=msg.obj;
							}
							else
							{
								Cursor cursor=(Cursor)msg.obj;
								int iCount=cursor.getCount();
								if(iCount>0)
								{	
									cursor.moveToPosition(0);	
									PkgVersion pkg=toPkgVersionMdl(cursor);
									msgRlst.obj=pkg;								
								}	
								cursor.close();
							}							
						}
						catch(Exception e)
						{
							// A failed cast or read is reported like a query error, as what 2 with
							// the exception text.
							msgRlst.what=2;
							msgRlst.obj=e.toString();
						}
						
						if(hdl!=null)
						{	
							hdl.sendMessage(msgRlst);
						}
					}						
				});	
	}
	//获取本地已安装版本列表
	public static ArrayList<PkgVersion> getInstalledVersionList(Context context,String strDB)
	{
		String strSql="select CatalogID,SoftVersion,PkgVersion,IsFullPkg,PkgName,Description,AddDt,EditDt";	
		strSql+=" from InstalledVersion";
		// Sorted by catalog, then SoftVersion, then PkgVersion, so a catalog's rows are adjacent
		// and ascending.
		strSql+=" order by CatalogID,SoftVersion,PkgVersion";	
		Cursor cursor = DBUtil.query(context,strDB, strSql);
		int iCount=cursor.getCount();
		
		ArrayList<PkgVersion> lst=new ArrayList<PkgVersion>();
		for(int i=0;i<iCount;i++)
		{
			cursor.moveToPosition(i);		
			PkgVersion mdl=toPkgVersionMdl(cursor);
			lst.add(mdl);
		}
		cursor.close();
		return lst;
	}
	//获取版本
	public static ArrayList<PkgVersion> getAllVersionList(Context context,String strDB)
	{
		String strSql="select CatalogID,SoftVersion,PkgVersion,IsFullPkg,PkgName,Description,AddDt,EditDt,GetDt";	
		strSql+=" from AllVersion";
		strSql+=" order by CatalogID,SoftVersion,PkgVersion";	
		Cursor cursor = DBUtil.query(context, strDB,strSql);
		int iCount=cursor.getCount();
		
		ArrayList<PkgVersion> lst=new ArrayList<PkgVersion>();
		for(int i=0;i<iCount;i++)
		{
			cursor.moveToPosition(i);		
			PkgVersion mdl=toPkgVersionMdl(cursor);
			// toPkgVersionMdl does not read GetDt, which only AllVersion has, so it is filled
			// here.
			mdl.GetDt=DBUtil.getString(cursor, "GetDt");
			lst.add(mdl);
		}
		cursor.close();
		return lst;
	}
	/**
	 * Maps the row at the cursor's current position, so callers must move the cursor first;
	 * columns are read by name and must be in the caller's select list.
	 */
	private static PkgVersion toPkgVersionMdl(Cursor cursor)
	{
		PkgVersion mdl=new PkgVersion();
		mdl.AddDt=DBUtil.getString(cursor, "AddDt");
		mdl.CatalogID=DBUtil.getString(cursor, "CatalogID");
		mdl.SoftVersion=DBUtil.getInt(cursor, "SoftVersion");
		mdl.PkgName=DBUtil.getString(cursor, "PkgName");
		mdl.Description=DBUtil.getString(cursor, "Description");
		mdl.EditDt=DBUtil.getString(cursor, "EditDt");
		mdl.IsFullPkg=DBUtil.getInt(cursor, "IsFullPkg");
		mdl.PkgVersion=DBUtil.getLong(cursor, "PkgVersion");
		return mdl;
	}
	//插入或更新安装包到数据库
	public static void saveInstalledVersion(Context context,String strDB,PkgVersion version)
	{
		//1.查询
		String strSql="select * from InstalledVersion where CatalogID='"+sqlText(version.CatalogID)+"'";
		// Only the row count matters, so the cursor is closed before the write that follows.
		Cursor cursor = DBUtil.query(context, strDB,strSql);
		int iCount=cursor.getCount();
		cursor.close();
		
		//2.插入或更新处理
		if(iCount==0)
		{
			//2.1插入
			strSql="insert into InstalledVersion(CatalogID,SoftVersion,PkgVersion,IsFullPkg,PkgName,Description,AddDt,EditDt)";
			// Numeric fields are spliced in unquoted; PkgName and Description go through
			// DBUtil.DealSpecalChar instead of sqlText.
			strSql+=" values('"+sqlText(version.CatalogID)+"',"+version.SoftVersion+","+version.PkgVersion+","+version.IsFullPkg+",";
			strSql+="'"+DBUtil.DealSpecalChar(version.PkgName)+"','"+DBUtil.DealSpecalChar(version.Description)+"',";
			strSql+="'"+sqlText(version.AddDt)+"','"+sqlText(version.EditDt)+"')";
			
			DBUtil.exeSql(context, strDB,strSql);				
		}
		else
		{
			//2.2更新
			strSql="update InstalledVersion set SoftVersion="+version.SoftVersion;
			strSql+=",PkgVersion="+version.PkgVersion;
			strSql+=",IsFullPkg="+version.IsFullPkg;
			strSql+=",PkgName='"+DBUtil.DealSpecalChar(version.PkgName)+"'";
			strSql+=",Description='"+DBUtil.DealSpecalChar(version.Description)+"'";
			strSql+=",EditDt='"+sqlText(version.EditDt)+"'";
			strSql+=" where CatalogID='"+sqlText(version.CatalogID)+"'";
			
			DBUtil.exeSql(context, strDB,strSql);	
		}
	}
	//插入版本到数据库
	public static void InsertAllVersion(final Context context,final String strDB,final ArrayList<PkgVersion> lst,final Handler hdl)
	{
		//采用线程，批量处理
		Thread thread=new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				// Runs off the calling thread; the result reaches hdl as what 1 with obj true, or
				// as what 2 with the exception text.
				Message msg=new Message();
				
				try
				{
					//删除原先的版本
					String strSql="delete from AllVersion";				
					// The whole table is cleared before the loop, so after success AllVersion
					// holds just the passed list; an exception stops the loop at that item.
					DBUtil.exeSql(context, strDB, strSql);
					
					//加入新获取的版本
					for(int i=0;i<lst.size();i++)
					{
						PkgVersion version=lst.get(i);
						
						String strSql1="insert into AllVersion(CatalogID,SoftVersion,PkgVersion,IsFullPkg,PkgName,Description,AddDt,EditDt,GetDt)";
						strSql1+=" values('"+DBUtil.DealSpecalChar(version.CatalogID)+"',"+version.SoftVersion+","+version.PkgVersion+","+version.IsFullPkg+",";
						strSql1+="'"+DBUtil.DealSpecalChar(version.PkgName)+"','"+DBUtil.DealSpecalChar(version.Description)+"',";
						strSql1+="'"+sqlText(version.AddDt)+"','"+sqlText(version.EditDt)+"','"+sqlText(version.GetDt)+"')";
						
						DBUtil.exeSql(context, strDB, strSql1);
					}
					
					msg.what=1;
					msg.obj=true;
				}
				catch(Exception e)
				{
					msg.what=2;	
					msg.obj=e.toString();
				}
				
				if(hdl!=null)
					hdl.sendMessage(msg);
			}
			
		});
		
		thread.start();
	}
	//返回栏目状态：0未安装，1已安装，2可更新
	public static int getStatus(String strCatalogID,ArrayList<PkgVersion> lstInstalled,ArrayList<PkgVersion> lstAll)
	{
		// Stays UnInstalled when lstInstalled is null or has no row whose CatalogID matches
		// ignoring case; only the first match is used.
		int iStatus=EnmPkgStatus.UnInstalled;
		
		//构造节点版本
		NodeVersion ndvs=new NodeVersion();
		//获取本栏目已安装版本
		PkgVersion pkgCurrent=null;
		for(int i=0;lstInstalled!=null&&i<lstInstalled.size();i++)
		{
			PkgVersion pkg=lstInstalled.get(i);
			if(pkg.CatalogID.equalsIgnoreCase(strCatalogID))
			{
				pkgCurrent=pkg;
				break;
			}
		}
		if(pkgCurrent==null)
		{
		}
		else
		{
			ndvs.CurrentPkgVersion=pkgCurrent;
			ndvs.ID=strCatalogID;
			//获取本栏目版本
			for(int i=0;lstAll!=null&&i<lstAll.size();i++)
			{
				PkgVersion pkg=lstAll.get(i);
				if(pkg.CatalogID.equalsIgnoreCase(strCatalogID))
				{
					ndvs.putPkgVersion(pkg);
				}
			}
			
			// Example: installed PkgVersion 3 and a picked version 5 gives NeedUpgrade; a pick of
			// 3, or no pick at all, gives IsMaxVersion.
			PkgVersion pkgSutiable=ndvs.getSuitableMaxPkgVersion();
			
			//本地安装的包已是最新
			if(pkgSutiable==null||pkgCurrent.PkgVersion>=pkgSutiable.PkgVersion)
				iStatus=EnmPkgStatus.IsMaxVersion;
			else
				iStatus=EnmPkgStatus.NeedUpgrade;
		}	
		
		return iStatus;
	}
	/**
	 * Runs the given SQL on strDB through DBUtil.exeSql, with no escaping of its own.
	 */
	public static void excSql (Context context,String strDB,String strSql){
		DBUtil.exeSql(context, strDB, strSql);
		
	}
	//删除栏目的版本
	public static void deleteAllVersion(Context context,String strDB,String strCatalogID){
		// Removes only this catalog's available rows; InstalledVersion is left as is.
		String strSql =  "delete from AllVersion where CatalogID='"+sqlText(strCatalogID)+"'";		
		DBUtil.exeSql(context, strDB, strSql);		
	}

	public static void deleteInstalledVersion(Context context,String strDB,String strCatalogID){
		// Deletes installed rows whose CatalogID equals the argument; after this getStatus reports
		// UnInstalled unless lstInstalled still holds a row matching it ignoring case.
		String strSql =  "delete from InstalledVersion where CatalogID='"+sqlText(strCatalogID)+"'";		
		
		DBUtil.exeSql(context, strDB, strSql);	
		
	}
}
