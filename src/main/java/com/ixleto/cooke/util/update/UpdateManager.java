/*
 * Checks for and installs a newer app build. checkUpdate can show a wait dialog, then isUpdate
 * downloads and parses an update XML and posts a result to _hdl_CheckUpdate: what 1 carries the
 * version fields in hashMap, and what 2 carries an error text. That handler compares the server
 * version with versionCode and shows either a cancelable prompt or a forced one. Accepting either
 * prompt clears the "setting" preferences and starts downloadApkThread, which streams the APK to
 * external storage and reports through mHandler until installApk launches the installer. mHashMap,
 * filled by the parse, is read later by getApkName and the download thread.
 */
package com.ixleto.cooke.util.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.util.DeviceInfo;
import com.ixleto.cooke.util.FileOperate;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.NetUtil;
import com.ixleto.cooke.util.http.DownFile;
import com.ixleto.cooke.util.http.EnmDownStatus;
import com.ixleto.cooke.util.http.ProgressInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class UpdateManager {

	private Context mContext;

	private String mSavePath;
	
	/**
	 * Refreshed by isUpdate before each check, then compared with the server's code in
	 * _hdl_CheckUpdate.
	 */
	private int versionCode; // 当前的版本号

	private ProgressDialog mCheckDialog; // 对话框

	private ProgressBar mProgress;
	
	private Dialog mDownloadDialog;

	private static final int DOWNLOAD = 1;

	private static final int DOWNLOAD_FINISH = 2;
	
	private static final int DOWNLOAD_Error = 3;

	/**
	 * Parse result of the update XML. Its "name" and "url" entries build the APK download address.
	 */
	HashMap<String, Object> mHashMap;

	/**
	 * Written by the download thread and read on the handler's thread each time a DOWNLOAD message
	 * arrives.
	 */
	private int progress;

	private SharedPreferences setting;

	private SharedPreferences.Editor editor;

	/**
	 * isUpdate fills and sends this same object, so the result handler reads back the entries put
	 * here.
	 */
	HashMap hashMap = new HashMap();

	ArrayList<String> lst = new ArrayList<String>();

	/**
	 * Set by the download dialog's cancel button. The download loop checks it after each chunk, so
	 * cancelling stops the transfer within one 1024-byte read.
	 */
	private boolean cancelUpdate = false; // 是否取消升级

	/**
	 * Remembers whether mCheckDialog was created, so the result handler only dismisses a dialog
	 * that exists.
	 */
	private boolean _bShow = false;
	
	/**
	 * downloadApkThread runs off the UI thread and posts here, so progress updates, installation
	 * and error toasts all run on the thread that created this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD: // 正在下载
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH: // 下载完成
				installApk();
				break;
			case DOWNLOAD_Error: // 下载出现错误
				Toast.makeText(mContext, msg.obj.toString(), 1000)
						.show();
				break;
			default:
				break;
			}
		};
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		checkUpdate(false);
	}

	/**
	 * 检测软件更新
	 * @param bShow 是否显示检查更新进度对话框。
	 */
	public void checkUpdate(boolean bShow) {
		_bShow=bShow;
		if(_bShow){
			mCheckDialog = new ProgressDialog(mContext);
			mCheckDialog.setMessage("正在检查更新请稍候……");
			mCheckDialog.setCanceledOnTouchOutside(false);
			mCheckDialog.show();
		}
		isUpdate(_hdl_CheckUpdate);
	}

	/**
	 * The check dialog is dismissed first, so it closes whether the check succeeded or failed.
	 */
	Handler _hdl_CheckUpdate=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			try {
				if(_bShow){
					mCheckDialog.dismiss();
				}
				if(msg.what==1){
					hashMap=(HashMap)msg.obj;
					if (hashMap != null) {
						String serviceCode = (String) hashMap.get("serviceCode");
						String serviceName = (String) hashMap.get("serviceName");
						String force = (String)hashMap.get("force");
						ArrayList<String> lst1 = (ArrayList<String>) hashMap.get("items");
						// A non-numeric serviceCode makes Integer.valueOf throw, and the catch
						// below then ends the handler without showing anything.
						if (Integer.valueOf(serviceCode) > versionCode) {
							// Only the exact string "true" forces the update. Anything else,
							// including "null" for a missing entry, gives the cancelable dialog.
							if(force.equals("true")){
								showForceNoticeDialog(lst1,serviceName);
							}else{
								showNoticeDialog(lst1,serviceName);
							}
						} else {
							Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_LONG).show();
						}
					}
					
				}
				else{
					LogHelp.writeLog(msg.obj.toString());
					Toast.makeText(mContext, msg.obj.toString(), 1000).show();
				}
			} catch (Exception e) {
			}
		}
	};
	
	private void isUpdate(final Handler hdl) {
		versionCode = getVersionCode(mContext);
		if (NetUtil.isNetworkConnected(mContext)) {
	        DownFile dfile=new DownFile();
			// Downloads without blocking. The callback acts only on the FINISHED and ERROR
			// statuses and ignores every other status.
			dfile.Start(ContextData.getUpdXmlUrl(), ContextData.getTmpDownFld(), false, new Handler(){
				public void handleMessage(Message msg){
					super.handleMessage(msg);
					Message msgRslt=new Message();
					try{
						if(msg.what==EnmDownStatus.FINISHED){
							msgRslt.what=1;
							ParseXmlService service = new ParseXmlService();
							// The file is read under the fixed name Update.xml in the download
							// folder, so the XML at getUpdXmlUrl must be saved under that name.
							File f=new File(ContextData.getTmpDownFld()+"Update.xml");
							mHashMap = service.parseXml(f);
							if (mHashMap != null) {
								String serviceCode = String.valueOf(mHashMap.get("versionCode"));
								String serviceName = String.valueOf(mHashMap.get("versionName"));
								String force = String.valueOf(mHashMap.get("force"));
								lst=(ArrayList<String>) mHashMap.get("items");
								hashMap.put("serviceCode", serviceCode);
								hashMap.put("serviceName", serviceName);
								hashMap.put("force", force);
								hashMap.put("items", lst);
								// Both branches send the same map. The actual decision about
								// whether to update is made by the receiving handler.
								if (Integer.valueOf(serviceCode) > versionCode) {
									msgRslt.obj=hashMap;
								} else {
									msgRslt.obj=hashMap;
								}
							}
							// If parsing returned null, the message still goes out with what 1 and
							// a null obj, and the handler then does nothing.
							if(hdl!=null){
								hdl.sendMessage(msgRslt);
							}
						}else if(msg.what==EnmDownStatus.ERROR){
							msgRslt.what=2;
							msgRslt.obj=((ProgressInfo)(msg.obj)).Descript;
							if(hdl!=null){
								hdl.sendMessage(msgRslt);
							}
						}
					}
					catch(Exception e){
						msgRslt.what=2;
						msgRslt.obj=e.toString();
						if(hdl!=null){
							hdl.sendMessage(msgRslt);
						}
					}
				}
			});
		}else if(hdl!=null){
			// Without a network the check ends at once with an error, which closes its progress dialog.
			Message msgRslt=new Message();
			msgRslt.what=2;
			msgRslt.obj="网络连接不可用！";
			hdl.sendMessage(msgRslt);
		}
	}
	
	 /**
	  * Returns 0 if the package is not found, so any server version above 0 then counts as newer.
	  */
	 public int getVersionCode(Context context) {
	    int versionCode = 0;
	    try {
	      //获取软件版本号，对应AndroidManifest.xml下android:versionCode
	      versionCode = context.getPackageManager().getPackageInfo("com.ixleto.cooke", 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();
	    }
	    return versionCode;
	  }

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog(ArrayList<String> lst, String serviceName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新"+serviceName);
		if(lst==null){
			builder.setMessage("检测到新版本，请立即更新！");
		}else{
			String strTxt="";
			if(lst!=null){
				// Numbers each change line; for example, items ["a","b"] become "1.a\n2.b\n".
				for(int i=0;i<lst.size();i++){
					strTxt=strTxt+Integer.toString(i+1)+"."+lst.get(i)+"\n";
				}
			}
			builder.setMessage("本次版本更新内容：\n"+strTxt);
		}
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Every key in the "setting" preferences file is erased before the download
				// starts.
				setting = mContext.getSharedPreferences("setting",
						Context.MODE_PRIVATE);
				editor = setting.edit();
				editor.clear();
				editor.commit();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void showForceNoticeDialog(ArrayList<String> lst, String serviceName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新"+serviceName);
		if(lst==null){
			builder.setMessage("检测到新版本，请立即更新！");
		}else{
			String strTxt="";
			if(lst!=null){
				for(int i=0;i<lst.size();i++){
					strTxt=strTxt+Integer.toString(i+1)+"."+lst.get(i)+"\n";
				}
			}
			builder.setMessage("本次版本更新内容：\n"+strTxt);
		}
		// Back cannot dismiss this dialog, so the only choices are updating or System.exit.
		builder.setCancelable(false);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				setting = mContext.getSharedPreferences("setting",
						Context.MODE_PRIVATE);
				editor = setting.edit();
				editor.clear();
				editor.commit();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.exit(0);
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.sys_softupdate_progress, null);
		// mProgress must be assigned before the thread starts, because mHandler writes to it on
		// every DOWNLOAD message.
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// mSavePath is set only by the download thread, so this method finds a file only after a
		// download has run.
		File apkfile = new File(mSavePath, getApkName());
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work even when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	private String getApkName(){
		String strApk = String.valueOf(mHashMap.get("name"));
		// Example: name "App.APK" becomes "app.apk", then "app_<q>.apk", where <q> is whatever
		// DeviceInfo.getQdName returns.
		return strApk.toLowerCase().replace(".apk", "_"+DeviceInfo.getQdName(mContext)+".apk");
	}
	
	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// Without mounted external storage, nothing is downloaded and the thread goes
				// straight to dismissing the dialog.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "download";
					String strApk = getApkName();
					URL url = new URL(
							mHashMap.get("url") + strApk);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOperate.createFolder(mSavePath);
					File apkFile = new File(mSavePath, strApk);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;
						// The integer percentage of bytes received: 512 of 2048 bytes gives
						// (512/2048)*100 = 25.
						progress = (int) (((float) count / length) * 100);
						// 下载进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// read returns -1 at end of stream. The loop then posts DOWNLOAD_FINISH
						// instead of writing, so installApk runs on mHandler's thread.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (Exception e) {
			  // Any connection, file or read failure becomes a toast through mHandler, carrying
			  // the exception text.
			  Message msgErr=new Message();
			  msgErr.what=DOWNLOAD_Error;
			  msgErr.obj=e.toString();
			  mHandler.sendMessage(msgErr);
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};
}
