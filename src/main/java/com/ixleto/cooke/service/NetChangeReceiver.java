/*
 * Base for the connectivity receiver in AutoRunService; each broadcast only records the receiving
 * context's package name in packnameString.
 */
package com.ixleto.cooke.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetChangeReceiver extends BroadcastReceiver 
{
	String packnameString = null;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		packnameString = context.getPackageName();
	}
}
