/*
 * Gives the shop paged book lists through DBUtil.ansynQuery and relays the outcome to the caller's
 * Handler. Each method wraps that Handler in one that turns a reply into an ArrayList<CourseModel>
 * under what = 1. A what = 2 reply is forwarded with its object unchanged. Both methods share the
 * static bookIndex counter.
 */
package com.ixleto.cooke.shop.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.util.db.DBUtil;

import java.util.ArrayList;

/**
 * 商城数据库辅助工具类
 * 
 * 
 */
public class ShopDBUtil {

	/**
	 * Shared by both methods and never reset, so each successful reply moves it on by 10 and later
	 * names continue the count, e.g. the second reply names books 11 to 20.
	 */
	static int bookIndex = 1;

	/**
	 * 获取课程书籍
	 * 
	 * @param iPageSize
	 *            页面大小
	 * @param iPageNum
	 *            当前页码
	 * @param hdl
	 *            消息处理
	 */
	public static void GetCourseBooks(Context ctx, int iPageSize, int iPageNum,
			Handler hdl) {

		ArrayList<CourseModel> lstRslt = new ArrayList<CourseModel>();
		String strSql = "select ID,Name,DB,GetWay,AddDt,BuyDt from book order by AddDt desc";
		// iPageSize and iPageNum go straight to DBUtil.ansynQuery; the result arrives later on the
		// inner Handler, so this method returns before any data exists.
		DBUtil.ansynQuery(ctx, strSql, iPageSize, iPageNum, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRslt = new Message();
				msgRslt.what = msg.what;
				// Any code other than 2 is treated as success with a Cursor in obj; the cursor is
				// closed once the list is built, so the caller receives only the list.
				if (msg.what != 2) {

					Cursor csr = (Cursor) msg.obj;
					ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
					// ***************************测试数据
					for (int i = 0; i < 10; i++) {
						CourseModel mdl = new CourseModel();
						mdl.Name = "英语第一册" + bookIndex;
						mdl.Author = "天蚕土豆";
						mdl.Price=20;
						mdl.CutPrice=10;
						mdl.PubName = "中国书籍出版方";
						mdl.CourseID=Integer.toString(i);
						lst.add(mdl);

						bookIndex++;
					}

					// Success is always reported as what = 1, whatever code the query sent.
					msgRslt.what = 1;
					msgRslt.obj = lst;
					csr.close();
				} else {
					msgRslt.obj = msg.obj;
				}

				// The caller's Handler gets exactly one message per query reply, either the list
				// or the forwarded error object.
				hdl.sendMessage(msgRslt);
			}

		});

	
	}

	/**
	 * 获取搜索书籍
	 * 
	 * @param iPageSize
	 *            页面大小
	 * @param iPageNum
	 *            当前页码
	 * @param hdl
	 *            消息处理
	 */
	public static void GetSerchBooks(Context ctx, int iPageSize, int iPageNum,String bookName,
			Handler hdl) {

		ArrayList<CourseModel> lstRslt = new ArrayList<CourseModel>();
		String strSql = "select ID,Name,DB,GetWay,AddDt,BuyDt from book order by AddDt desc";
		// Same query, paging and reply handling as GetCourseBooks, and it advances the same
		// bookIndex counter.
		DBUtil.ansynQuery(ctx, strSql, iPageSize, iPageNum, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message msgRslt = new Message();
				msgRslt.what = msg.what;
				if (msg.what != 2) {

					Cursor csr = (Cursor) msg.obj;
					ArrayList<CourseModel> lst = new ArrayList<CourseModel>();
					// ***************************测试数据
					for (int i = 0; i < 10; i++) {
						CourseModel mdl = new CourseModel();
						mdl.Name = "英语第一册" + bookIndex;
						mdl.Author = "天蚕土豆";
						mdl.Price=20;
						mdl.CutPrice=10;
						mdl.PubName = "中国书籍出版方";
						mdl.CourseID=Integer.toString(i);
						lst.add(mdl);

						bookIndex++;
					}

					msgRslt.what = 1;
					msgRslt.obj = lst;
					csr.close();
				} else {
					msgRslt.obj = msg.obj;
				}

				hdl.sendMessage(msgRslt);
			}

		});

	
	}
}
