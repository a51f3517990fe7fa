package com.ixleto.cooke.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

/**
 * 本地应用数据保存
 */
public class SharedPreferUtil {

	/**
	 * 本地保存字符串数据
	 * @param context
	 * @param strKey
	 * @param strVal
	 */
	public static void saveStringData(Context context,String strKey,String strVal){
		// Every method here uses the private preferences file "Info", not
		// Constants.SHARED_PREFERENCE_NAME.
		SharedPreferences pref = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(strKey, strVal);
		// commit blocks until the value is written, and its boolean result is discarded.
		editor.commit();
	}
	
	/**
	 * 获取本地保存数据
	 * @param context
	 * @param strKey
	 * @param strDefaultVal
	 * @return
	 */
	public static String getStringData(Context context,String strKey,String strDefaultVal){
		SharedPreferences pref = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
		// Returns strDefaultVal when the key is absent; a key saved with another type throws
		// ClassCastException.
		return pref.getString(strKey, strDefaultVal);
	}
	
	/**
	 * 本地保存int型数据
	 * @param context
	 * @param strKey
	 * @param iVal
	 */
	public static void saveIntData(Context context,String strKey,int iVal){
		SharedPreferences pref = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(strKey, iVal);
		editor.commit();
	}
	
	/**
	 * 获取本地保存数据
	 * @param context
	 * @param strKey
	 * @param iDefaultVal
	 * @return
	 */
	public static int getIntData(Context context,String strKey,int iDefaultVal){
		SharedPreferences pref = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
		// A key stored as long, float or another type throws ClassCastException rather than
		// returning the default.
		return pref.getInt(strKey, iDefaultVal);
	}
	
	/**
	 * 本地保存Long型数据
	 * @param context
	 * @param strKey
	 * @param lVal
	 */
	public static void saveLongData(Context context,String strKey,long lVal){
		SharedPreferences pref = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putLong(strKey, lVal);
		editor.commit();
	}
	
	/**
	 * 获取本地保存数据
	 * @param context
	 * @param strKey
	 * @param lDefaultVal
	 * @return
	 */
	public static long getLongData(Context context,String strKey,long lDefaultVal){
		SharedPreferences pref = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
		return pref.getLong(strKey, lDefaultVal);
	}
	
	/**
	 * 本地保存boolean型数据
	 * @param context
	 * @param strKey
	 * @param bVal
	 */
	public static void saveBooleanData(Context context,String strKey,boolean bVal){
		SharedPreferences pref = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(strKey, bVal);
		editor.commit();
	}
	
	/**
	 * 获取本地保存数据
	 * @param context
	 * @param strKey
	 * @param bDefaultVal
	 * @return
	 */
	public static boolean getBooleanData(Context context,String strKey,boolean bDefaultVal){
		SharedPreferences pref = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
		return pref.getBoolean(strKey, bDefaultVal);
	}
	
	/**
     * 本地保存float型数据
     * @param context
     * @param strKey
     * @param fVal
     */
    public static void saveFloatData(Context context, String strKey, Float fVal) {
        SharedPreferences pref = context.getSharedPreferences("Info",
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // fVal is unboxed, so a null Float throws NullPointerException.
        editor.putFloat(strKey, fVal);
        editor.commit();
    }

    /**
     * 获取本地保存数据
     * @param context
     * @param strKey
     * @param fDefaultVal
     * @return
     */
    public static float getFloatData(Context context, String strKey,
            float fDefaultVal) {
        SharedPreferences pref = context.getSharedPreferences("Info",
                Context.MODE_PRIVATE);
        return pref.getFloat(strKey, fDefaultVal);
    }
	
	/**
	 * 本地保存字符串集合数据
	 * @param context
	 * @param strKey
	 * @param setStrVal
	 */
    @SuppressLint("NewApi")
	public static void saveStrSetData(Context context, String strKey, Set<String>  setStrVal){
		SharedPreferences pref = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// Needs API level 11 or later; the annotation only silences lint, it does not remove that
		// requirement.
		editor.putStringSet(strKey, setStrVal);
		editor.commit();
	}
	
	/**
	 * 获取本地字符串集合数据
	 * @param context
	 * @param strKey
	 * @param setDefault
	 * @return
	 */
    @SuppressLint("NewApi")
	public static Set<String> getStrSetData(Context context, String strKey, Set<String>  setDefault){
		SharedPreferences pref = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
		// The returned set must not be modified; copy it before changing, or the stored data can
		// become inconsistent.
		return pref.getStringSet(strKey, setDefault);
	}
}
