/*
 * Reads the device's identity and the app's version from the platform, and reads the stored
 * channel code from preferences.
 */
package com.ixleto.cooke.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceInfo
{
	/**
	 * The device id (ANDROID_ID; the IMEI is closed to apps). Where there is none, an id made
	 * once and kept in the "Info" preferences.
	 */
	public static String getIMEI(Context context)
	{
		String strID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID falls back to an id stored earlier, so the value stays the
		// same across calls.
		if (strID == null || strID.length() == 0)
		{
			strID = SharedPreferUtil.getStringData(context, "IMEI", "");
			if (strID.length() == 0)
			{
				// A random UUID without dashes is 32 hex characters. It is saved at once so later
				// calls return the same id.
				strID = UUID.randomUUID().toString().replace("-", "");
				SharedPreferUtil.saveStringData(context, "IMEI", strID);
			}
		}
		return strID;
	}

	/** 渠道名: the PubCode that ContextData.savePubCode keeps. */
	public static String getQdName(Context context)
	{
		return SharedPreferUtil.getStringData(context, "PubCode", "");
	}

	public static String getVersionName(Context context)
	{
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info the name is "" and the code below is 0.
			return "";
		}
	}

	public static int getVersionCode(Context context)
	{
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
