/*
 * Creates and upgrades the app's SQLite databases through SQLiteOpenHelper, and picks the schema
 * by database file path. The file whose path equals ContextData.GetSysDB() gets the Course table,
 * and any other file gets the course-content tables: catalog, resources, words, learning records
 * and bookmarks. Both kinds get InstalledVersion and AllVersion. onCreate builds the newest schema
 * at once, while onUpgrade runs numbered steps in ascending order, each guarded by isExe so that
 * only the steps between the old and new version take effect. Every text column uses NOCASE, so
 * keys that differ only in ASCII case count as equal.
 */
package com.ixleto.cooke.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.util.LogHelp;

public class SqliteHelper extends SQLiteOpenHelper 
{
	/**
	 * The null cursor factory selects the default cursors. SQLiteOpenHelper rejects an iVersion
	 * below 1 and opens nothing until a database is first requested, at which point onCreate or
	 * onUpgrade runs.
	 */
	public SqliteHelper(Context context, String strDBName,int iVersion) 
	{
		super(context, strDBName, null, iVersion);		
	}	

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Errors are logged and not thrown on, so the first failing CREATE skips the remaining
		// tables, and SQLiteOpenHelper still keeps the tables made before it and records the new
		// version.
		try
		{
			// This path, compared with ContextData.GetSysDB() ignoring case, decides which table
			// set is built below.
			String strPath=db.getPath();
			// Each table gets a new StringBuilder, since appending to the old one would put the
			// previous CREATE text in front of the next one.
			StringBuilder sb=new StringBuilder();
			//软件内部包版本信息
			sb.append(
            "create table InstalledVersion(" +
            "  CatalogID  varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE primary key," +
            "  SoftVersion int," +//基本版本号
            "  PkgVersion long," + //小版本号
            "  IsFullPkg int," + //是否为整包内容
            "  PkgName varchar(100) COLLATE NOCASE," +
            "  Description nvarchar(100) COLLATE NOCASE," +
            "  AddDt varchar(20) COLLATE NOCASE," +
            "  EditDt varchar(20) COLLATE NOCASE" +
            ")");
			// InstalledVersion keys on CatalogID alone, so it holds at most one row per catalog.
			// AllVersion below keeps one row per CatalogID, SoftVersion and PkgVersion triple.
			db.execSQL(sb.toString());
			
			//所有包的详细信息参数
			sb=new StringBuilder();
			// NOT NULL ON CONFLICT FAIL makes a NULL key stop the inserting statement at that row,
			// while the rows it already changed are kept.
			sb.append(
            "create table AllVersion(" +
            "  CatalogID  varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE," +
            "  SoftVersion int NOT NULL ON CONFLICT FAIL COLLATE NOCASE," + //基本版本号
            "  PkgVersion long NOT NULL ON CONFLICT FAIL COLLATE NOCASE," + //小版本号
            "  IsFullPkg int," + //是否为整包内容
            "  PkgName varchar(100) COLLATE NOCASE," +
            "  Description nvarchar(100) COLLATE NOCASE," +
            "  AddDt varchar(20) COLLATE NOCASE," +
            "  EditDt varchar(20) COLLATE NOCASE," +
            "  GetDt varchar(20) COLLATE NOCASE," +
            "  CONSTRAINT [AllVersion_PK] PRIMARY KEY ([CatalogID], [SoftVersion],[PkgVersion])" +
            ")");
			db.execSQL(sb.toString());
			
			sb=new StringBuilder();
			//系统DB
			if (strPath.equalsIgnoreCase(ContextData.GetSysDB()))
			{
				// Course already has CType here; sys_Upgrade_2 adds that column to older system
				// databases when they upgrade past version 2.
				sb.append(
				"create table Course(" +
				"  CourseID varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE primary key," +
				"  Name varchar(70) COLLATE NOCASE," +
				"  Cover varchar(100) COLLATE NOCASE," +
				"  DB varchar(100) COLLATE NOCASE," +
				"  GetWay int," +
				"  TotalPay double," +
				"  BuyDt varchar(20) COLLATE NOCASE," +
				"  AddDt varchar(20) COLLATE NOCASE," +
				"  CType int null"+
				")");
				db.execSQL(sb.toString());
			}
			//其他大数据库
			else
			{
				sb.append(
				"create table Catalog(" +
				"  CatalogID  varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE primary key," +
				"  ParentID varchar(30) null COLLATE NOCASE," +
				"  Name varchar(150)  null COLLATE NOCASE," +
				"  OrderNo int  null," +
				"  IsFree  int  null," +
				"  IsColumn int null," +
				"  ResType int  null," +
				"  Description text  null COLLATE NOCASE," +
				"  AddDt varchar(20) null COLLATE NOCASE," +
				"  EditDt varchar(20) null COLLATE NOCASE" +
				")");
				db.execSQL(sb.toString());
				
				//课程信息
				sb=new StringBuilder();
				sb.append(
				"create table BaseInfo(" +
				"  CourseID  varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE primary key," +
				"  Name varchar(150) null COLLATE NOCASE," +
				"  Cover varchar(20) null COLLATE NOCASE," +
				"  Author varchar(30) null COLLATE NOCASE," +
				"  MainEditor varchar(30) null COLLATE NOCASE," +
				"  PubName varchar(100) null COLLATE NOCASE," +
				"  ISBN varchar(40) null COLLATE NOCASE," +
				"  Price double null," +
				"  CutPrice double null," +
				"  PubDt varchar(20) null COLLATE NOCASE," +
				"  Description varchar(250) null COLLATE NOCASE," +
				"  AddDt varchar(20) null COLLATE NOCASE," +
				"  EditDt varchar(20) null COLLATE NOCASE,"+
				"  CType int null"+
				")");
				// BaseInfo ends with CType, which is the same column and position that
				// cs_Upgrade_2 appends to older course databases.
				db.execSQL(sb.toString());
				
				//课程目录与资源关联信息
				sb=new StringBuilder();
				sb.append(
				"create table Cata_Res(" +
				"  CatalogID  varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE," +
				"  ResID varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE," +
				"  AddDt varchar(20) null COLLATE NOCASE," +
				"  CONSTRAINT [Cata_Res_PK] PRIMARY KEY ([CatalogID], [ResID])" +
				")");
				// The composite key allows each catalog/resource pair once; cs_Upgrade_1 recreates
				// the table with this same definition.
				db.execSQL(sb.toString());
				
				//资源包信息
				sb=new StringBuilder();
				sb.append(
				"create table ResCatalog(" +
				"  ResID  varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE primary key," +
				"  ParentID varchar(30) null COLLATE NOCASE," +
				"  Name varchar(150)  null COLLATE NOCASE," +
				"  OrderNo int  null," +
				"  IsColumn int null," +
				"  ResType int  null," +
				"  Description text  null COLLATE NOCASE," +
				"  AddDt varchar(20) null COLLATE NOCASE," +
				"  EditDt varchar(20) null COLLATE NOCASE" +
				")");
				db.execSQL(sb.toString());
				//资源文件信息	
				sb=new StringBuilder();
				sb.append(
				"create table ResFile(" +
				"  FileID  varchar(20) NOT NULL ON CONFLICT FAIL COLLATE NOCASE primary key," +
				"  FileName varchar(150) null COLLATE NOCASE," +
				"  ResID varchar(30) null COLLATE NOCASE," +
				"  AddDt varchar(30) null COLLATE NOCASE," +
				"  EditDt varchar(30) null COLLATE NOCASE" +
				")");
				db.execSQL(sb.toString());
				
				//书签信息	
				sb=new StringBuilder();
				sb.append(
				"create table BookMark(" +
				"  ID  varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE primary key," +
				"  ColumnID varchar(30) null COLLATE NOCASE," +
				"  PageNum int null," +
				"  Percent double null," +//位置百分比
				"  Note text null COLLATE NOCASE," +
				"  AddDt varchar(20) null COLLATE NOCASE" +
				")");
				db.execSQL(sb.toString());
				
				//资源包与词库的关系(方便反查)	
				sb=new StringBuilder();
				sb.append(
				"create table ResWord(" +
				"  ResID  varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE," +
				"  WordID long NOT NULL ON CONFLICT FAIL COLLATE NOCASE," +
				"  AddDt varchar(20) null COLLATE NOCASE," +
				"  CONSTRAINT [ResWord_PK] PRIMARY KEY ([ResID], [WordID])" +
				")");
				db.execSQL(sb.toString());
				
				//单词库(包)
				sb=new StringBuilder();
				// A column declared long gets NUMERIC affinity in SQLite, and only a column
				// declared exactly INTEGER PRIMARY KEY aliases the rowid, so WordID is a separate
				// indexed key column.
				sb.append(
						"create table WordLib(" +
						"  WordID  long NOT NULL ON CONFLICT FAIL primary key COLLATE NOCASE," +
						"  A varchar(80) null COLLATE NOCASE," +	//单词/句子
						"  AA text null COLLATE NOCASE," +	//内容
						"  B varchar(100) null COLLATE NOCASE," +
						"  BB text null COLLATE NOCASE," +
						"  VoiceFile varchar(80) null COLLATE NOCASE," +
						"  PicFile varchar(80) null COLLATE NOCASE," +
						"  Yb varchar(80) null COLLATE NOCASE," +
						"  Changed varchar(80) null COLLATE NOCASE," +
						"  AddDt varchar(20) null COLLATE NOCASE," +
						"  EditDt varchar(20) null COLLATE NOCASE" +
						")");
				db.execSQL(sb.toString());
				//单词学习信息(这张表存储了学习单词的状态)	
				sb=new StringBuilder();
				sb.append(
						"create table WordLearned(" +
						"  CatalogID  varchar(50) NOT NULL ON CONFLICT FAIL COLLATE NOCASE," +
						"  WordID  long NOT NULL ON CONFLICT FAIL," +
						"  SubType  int NOT NULL ON CONFLICT FAIL," +
						"  Times int null," +
						"  RightCount int null," +
						"  ErrorCount int null," +
						"  LastDt varchar(20) null COLLATE NOCASE," +
						"  NextDt varchar(20) null COLLATE NOCASE,"+
						"  CONSTRAINT [WordLearned_PK] PRIMARY KEY ([CatalogID], [WordID],SubType)" +
						")");
				// WordLearned keeps one record per word, per SubType, within each catalog.
				db.execSQL(sb.toString());
				
				//单词测试信息
				sb=new StringBuilder();
				sb.append(
						"create table WordExam(" +
						"  CatalogID  varchar(50) NOT NULL ON CONFLICT FAIL COLLATE NOCASE primary key," +
						"  Cent float null," +
						"  Score int null," +
						"  IsPassed int null," +
						"  Times int null," +
						"  EditDt varchar(20) null COLLATE NOCASE" +
						")");
				db.execSQL(sb.toString());
				
				//生词库
				sb=new StringBuilder();
				sb.append(
						"create table DifficultLib(" +
						"  WordID  long NOT NULL ON CONFLICT FAIL primary key," +
						"  AddDt varchar(20) null COLLATE NOCASE," +
						"  ColumnSetID varchar(30) null COLLATE NOCASE," +
						"  ColumnID varchar(30) null COLLATE NOCASE" +
						")");
				// DifficultLib is keyed on WordID alone, so a word appears in it at most once,
				// whatever ColumnID it was added from.
				db.execSQL(sb.toString());
			}						
		}
		catch (Exception ex)
		{
			LogHelp.writeLog(ex);
		}						
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) 
	{
		// An error is logged and thrown on, so SQLiteOpenHelper rolls the whole upgrade back and
		// keeps the old version; the next open runs it again.
		try
		{
			// Uses the same path split as onCreate, so each database only gets the steps for its
			// own table set.
			String strPath=db.getPath();
			//系统DB
			if (strPath.equalsIgnoreCase(ContextData.GetSysDB()))
			{
				sysDBUpgrade(db,iOldVersion,iNewVersion);
			}
			else//课程DB 
			{
				csDBUpgrade(db,iOldVersion,iNewVersion);
			}
		}
		catch (Exception ex)
		{
			LogHelp.writeLog(ex);
			throw ex;
		}						
	}
	/**
	 * Every step is called on every upgrade and decides for itself through isExe, so the steps
	 * must stay in ascending order here.
	 */
	private void sysDBUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) 
	{
		 sys_Upgrade_1(iOldVersion,iNewVersion);
		 sys_Upgrade_2(iOldVersion,iNewVersion,db);
	}
	
	/**
	 * Course steps are called in ascending order; each returns without changes unless isExe
	 * selects it.
	 */
	private void csDBUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) 
	{
		 cs_Upgrade_1(iOldVersion,iNewVersion,db);
		 cs_Upgrade_2(iOldVersion,iNewVersion,db);				
	}
	
	//针对资源包与课程目录的联系表格进行的升级
	private void cs_Upgrade_1(int iOldVersion, int iNewVersion, SQLiteDatabase db) 
	{
		// Rebuilds Cata_Res by rename, create, copy and drop inside the upgrade transaction. The
		// copy uses select *, so Cata_Res1 must have the same three columns in the same order; a
		// column mismatch or a clash on the key makes execSQL throw, and onUpgrade rolls all of it
		// back.
		int iTargVersion=1;
		if (isExe(iTargVersion,iOldVersion, iNewVersion) )
		{
			  //表重命名
			  StringBuilder sb=new StringBuilder();
			  // The rename comes first so that the new table can take the name, and the old one is
			  // dropped only after the copy has run.
			  sb.append("ALTER TABLE Cata_Res RENAME TO Cata_Res1");
			  db.execSQL(sb.toString());
			  //新建表
			  sb=new StringBuilder();
			  sb.append("create table Cata_Res");
			  sb.append("(");
			  sb.append("  CatalogID  varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE,");
			  sb.append("  ResID varchar(30) NOT NULL ON CONFLICT FAIL COLLATE NOCASE,");
			  sb.append("  AddDt varchar(20) null COLLATE NOCASE,");
			  sb.append("  CONSTRAINT [Cata_Res_PK] PRIMARY KEY ([CatalogID], [ResID])");
			  sb.append(")");
			  db.execSQL(sb.toString());
			  //数据插入
			  sb=new StringBuilder();
			  sb.append("insert into Cata_Res select * from Cata_Res1");
			  db.execSQL(sb.toString());
			  //删除旧表
			  sb=new StringBuilder();
			  sb.append("DROP TABLE Cata_Res1");
			  db.execSQL(sb.toString());
		 }		
	}
	
	private void cs_Upgrade_2(int iOldVersion, int iNewVersion, SQLiteDatabase db) 
	{
		int iTargVersion=2;
		if (isExe(iTargVersion,iOldVersion, iNewVersion) )
		{
			// ADD COLUMN appends CType last and fills existing rows with NULL, which matches the
			// column order onCreate produces.
			String strSql= "alter table BaseInfo add CType int null";
			db.execSQL(strSql);			
		}		
	}

	//该版本没有需要执行的结构变更
	private void sys_Upgrade_1(int iOldVersion, int iNewVersion) 
	{
		int iTargVersion=1;
		isExe(iTargVersion,iOldVersion, iNewVersion);
	}
	
	private void sys_Upgrade_2(int iOldVersion, int iNewVersion, SQLiteDatabase db) 
	{
		int iTargVersion=2;
		if (isExe(iTargVersion,iOldVersion, iNewVersion) )
		{
			String strSql= "alter table Course add CType int null";
			db.execSQL(strSql);
		}		
	}
	//判断是否应该处理当前Version
	private boolean isExe(int iTargVersion,int oldVersion, int iNewVersion)
	{
		// Step N runs when upgrading from a version at or below N to one above N. For 1→3, step 1
		// runs (3>1, 1≤1) and step 2 runs (3>2, 1≤2). For 2→3 only step 2 runs, and for 1→2 only
		// step 1 runs, because 2>2 fails.
		boolean bExe=false;
		if (iNewVersion>iTargVersion && oldVersion<=iTargVersion)
		{
			bExe=true;
		}
		return bExe;
	}

}
