/*
 * Posts a system notification that opens the given class when tapped. It builds an intent and a
 * pending intent for that class, sets the title, text and launcher icon, then asks the
 * notification service to show it with sound and auto-cancel.
 */
package com.ixleto.cooke.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixleto.cooke.R;

import java.util.Date;

/**
 * 通知工具类
 */
public class NotifyUtil 
{
	/**
	 * 发送通知
	 * @param context
	 * @param strTitle
	 * @param strMsg
	 * @param gotoClass
	 */
	@SuppressWarnings({"deprecation", "rawtypes" })
	public static void SendNotice(Context context,String strTitle,String strMsg,Class gotoClass){
		 //通知的ID
		 Date dt = new Date();
	     // The seconds field of the current time, so notices posted at the same second of any
	     // minute share an ID and replace each other.
	     int id = dt.getSeconds();
	     
		 NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
		 Intent intent = new Intent(context, gotoClass);
	     // Request code 0, so every notice for the same target class shares one PendingIntent.
	     PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	     final Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(strTitle)
	    		 .setContentTitle(strTitle).setContentText(strMsg).setContentIntent(pendingIntent).build();
	     // Assigning flags and defaults replaces whatever the builder set rather than adding to
	     // it.
	     notification.flags = Notification.FLAG_AUTO_CANCEL;
	     notification.defaults = Notification.DEFAULT_SOUND; // 设置声音
	     notificationManager.notify(id, notification);
	}
}
