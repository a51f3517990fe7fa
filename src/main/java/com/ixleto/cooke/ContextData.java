/*
 * Central static configuration: server URLs, the socket endpoint and on-device folder paths all
 * derive from two base strings, and the logged-in user is cached in memory after being loaded from
 * shared preferences. getUser, saveUser and clearUser share the keys AccountID and Name, so any
 * change to those keys must be made in all three.
 */
package com.ixleto.cooke;

import android.content.Context;
import android.os.Environment;

import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.util.SharedPreferUtil;

public class ContextData {
    public static String BaseUrl = "http://app.example/Client";
    /**
     * Evaluated once when the class loads, so every folder path below is fixed to the external
     * storage location at that moment.
     */
    public static String AppDirctory = Environment.getExternalStorageDirectory().toString() + "/cooke";
    public static String CatchFolder = AppDirctory + "/cache/";
    public static String App_ID = "YOUR_APP_ID";
    public static String SocketHost = "app.example";
    public static int SocketPort = 1100;
    private static UserModel _user = null;

    public static String GetSysDB() {
        return AppDirctory + "/db/cooke.db";
    }

    public static String GetBookDB(String strBookID) {
        return AppDirctory + "/db/" + strBookID + ".db";
    }

    public static int getSoftVersion() {
        return 1;
    }

    public static String getDataFolder() {
        return AppDirctory + "/data/";
    }

    public static String getCoverFolder() {
        return AppDirctory + "/cover/";
    }

    public static String getTmpDownFld() {
        return AppDirctory + "/tmpdown/";
    }

    public static String getUpdXmlUrl() {
        return BaseUrl + "/Update.xml";
    }

    public static String getPhotoUrl() {
        return BaseUrl + "/UploadHandler.ashx";
    }

    /**
     * Nested under the data folder, so a column ID of 7 yields AppDirctory + /data/tmp/7/, with a
     * trailing slash ready for file names.
     */
    public static String getReleaseFld(String strColumnID) {
        return getDataFolder() + "tmp/" + strColumnID + "/";
    }

    public static UserModel getUser(Context context) {
        // Loads lazily: a blank or whitespace-only stored AccountID leaves _user null, and the
        // method then reads the preferences again on every later call.
        if (_user == null) {
            String strAccountID = SharedPreferUtil.getStringData(context, "AccountID", "");
            if (!strAccountID.trim().isEmpty()) {
                _user = new UserModel();
                _user.AccountID = strAccountID;
                _user.Name = SharedPreferUtil.getStringData(context, "Name", "");
            }
        }
        return _user;
    }

    public static void saveUser(Context context, String strAccountID, String strName) {
        SharedPreferUtil.saveStringData(context, "AccountID", strAccountID);
        SharedPreferUtil.saveStringData(context, "Name", strName);
    }

    public static void clearUser(Context context) {
        // Blanking the keys and dropping the cache together makes getUser return null until
        // saveUser stores a new account.
        SharedPreferUtil.saveStringData(context, "AccountID", "");
        SharedPreferUtil.saveStringData(context, "Name", "");
        _user = null;
    }

    public static String getAccountID(Context context) {
        String strAccountID = "";
        UserModel userModel = getUser(context);
        // Returns an empty string rather than null when no user is logged in.
        if (userModel != null) {
            strAccountID = userModel.AccountID;
        }
        return strAccountID;
    }

    public static void savePubCode(Context context, String strPubCode) {
        SharedPreferUtil.saveStringData(context, "PubCode", strPubCode);
    }

    public static String getHelpUrl(Context context) {
        return BaseUrl + "/help/index.aspx";
    }

    public static String getAlipayNotifyUrl() {
        return String.valueOf(BaseUrl) + "/Alipay/notify.aspx";
    }

    public static String getUPayMode() {
        return "00";
    }
}
