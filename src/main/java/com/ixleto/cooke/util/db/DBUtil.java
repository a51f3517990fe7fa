/*
 * Keeps one SqliteHelper per database path in a static map and hands out its writable database, so
 * all work on the same file shares one open connection. The synchronous calls run on the caller's
 * thread. The ansyn/asyn variants wrap the same work in a Callable and run it on a new thread
 * through runAsync, which turns the outcome into a Message for the caller's Handler. The cursor
 * getters look columns up by name and throw when a column is absent.
 */
package com.ixleto.cooke.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.util.FileOperate;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Runs SQL on the system database (ContextData.GetSysDB()) or on a course database given by its
 * path. Every file is opened through SqliteHelper and stays open; a returned Cursor is closed by
 * its reader. The async calls answer the Handler with what 1 (obj = Cursor or null) or what 2
 * (obj = error text).
 */
public class DBUtil
{
	/** SqliteHelper creates the newest schema, which its upgrade steps 1 and 2 lead to. */
	private static final int DB_VERSION = 3;
	/**
	 * Keyed by the full database path; getDB is the only method that reads or writes it.
	 */
	private static final HashMap<String, SqliteHelper> _helpers = new HashMap<String, SqliteHelper>();

	/**
	 * Synchronized so that two threads asking for the same new path cannot build two helpers for
	 * one file. The parent folder is made first so that the database file can be created inside
	 * it.
	 */
	private static synchronized SQLiteDatabase getDB(Context ctx, String strDB)
	{
		SqliteHelper helper = _helpers.get(strDB);
		// A file deleted while open is made anew.
		if (helper == null || !new File(strDB).exists())
		{
			if (helper != null)
			{
				// The replaced helper's connection is closed before a new helper takes its place
				// in the map.
				helper.close();
			}
			FileOperate.createFolder(new File(strDB).getParent());
			helper = new SqliteHelper(ctx.getApplicationContext(), strDB, DB_VERSION);
			_helpers.put(strDB, helper);
		}
		return helper.getWritableDatabase();
	}

	public static Cursor query(Context ctx, String strSql)
	{
		return query(ctx, ContextData.GetSysDB(), strSql);
	}

	public static Cursor query(Context ctx, String strDB, String strSql)
	{
		return getDB(ctx, strDB).rawQuery(strSql, null);
	}

	public static void exeSql(Context ctx, String strSql)
	{
		exeSql(ctx, ContextData.GetSysDB(), strSql);
	}

	public static void exeSql(Context ctx, String strDB, String strSql)
	{
		getDB(ctx, strDB).execSQL(strSql);
	}

	public static void ansynQuery(final Context ctx, final String strDB, final String strSql, Handler hdl)
	{
		runAsync(hdl, new Callable<Object>() {
			public Object call() {
				Cursor cursor = query(ctx, strDB, strSql);
				// Runs the query here, so its errors are answered with what 2.
				cursor.getCount();
				return cursor;
			}
		});
	}

	/** One page (numbered from 1) of a query on the system database. */
	public static void ansynQuery(Context ctx, String strSql, int iPageSize, int iPageNum, Handler hdl)
	{
		// Page numbers start at 1: page 3 with a page size of 10 appends " limit 10 offset 20",
		// and page 1 gives offset 0.
		ansynQuery(ctx, ContextData.GetSysDB(), strSql + " limit " + iPageSize + " offset " + (iPageNum - 1) * iPageSize, hdl);
	}

	public static void asynExeSql(Context ctx, String strDB, String strSql, Handler hdl)
	{
		// An empty argument array makes execSQL run the statement with no bound values.
		asynExeSql(ctx, strDB, strSql, new Object[0], hdl);
	}

	public static void asynExeSql(final Context ctx, final String strDB, final String strSql, final Object[] args, Handler hdl)
	{
		runAsync(hdl, new Callable<Object>() {
			public Object call() {
				getDB(ctx, strDB).execSQL(strSql, args);
				return null;
			}
		});
	}

	/** Runs the job on its own thread; hdl, when given, gets what 1 with its result or what 2. */
	private static void runAsync(final Handler hdl, final Callable<Object> job)
	{
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = job.call();
					// what is set to 1 only after call returns, so a failing job always ends with
					// what 2 and the exception's toString as obj.
					msg.what = 1;
				} catch (Exception e) {
					msg.what = 2;
					msg.obj = e.toString();
				}
				// With no handler the job still runs, and its result is dropped.
				if (hdl != null)
				{
					hdl.sendMessage(msg);
				}
			}
		}).start();
	}

	/** SQL NULL reads as "". */
	public static String getString(Cursor cursor, String strCol)
	{
		int i = cursor.getColumnIndexOrThrow(strCol);
		return cursor.isNull(i) ? "" : cursor.getString(i);
	}

	public static int getInt(Cursor cursor, String strCol)
	{
		return cursor.getInt(cursor.getColumnIndexOrThrow(strCol));
	}

	public static long getLong(Cursor cursor, String strCol)
	{
		return cursor.getLong(cursor.getColumnIndexOrThrow(strCol));
	}

	public static double getDouble(Cursor cursor, String strCol)
	{
		return cursor.getDouble(cursor.getColumnIndexOrThrow(strCol));
	}

	/** Doubles single quotes, so the text stays inside a '...' literal. */
	public static String DealSpecalChar(String strVal)
	{
		return strVal == null ? "" : strVal.replace("'", "''");
	}

	/** A new unique key for a row of any table. */
	public static String getNewID(Context ctx, String strTable)
	{
		// A random UUID with its four hyphens removed, so the key is 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
