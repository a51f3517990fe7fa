package com.ixleto.cooke.learnzone.activity;

import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.util.http.DownFile;
import com.ixleto.cooke.util.http.EnmDownStatus;
import com.ixleto.cooke.util.http.ProgressInfo;

public class VideoDownLoad {
	/**
	 * Downloads to ContextData's temporary folder. DownFile's status 4 is mapped to 1 and status 5
	 * to 2, this module's success and failure codes, and sent to hdl.
	 */
	public  static void download(String videoPath, final Handler hdl){
		new DownFile().Start(videoPath, ContextData.getTmpDownFld(), false, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				Message msgRslt = new Message();
				 try
				 {
					if (msg.what == EnmDownStatus.FINISHED) {
						msgRslt.what = 1;
						
					}else if (msg.what == EnmDownStatus.ERROR) {
						msgRslt.what = 2;
						msgRslt.obj = ((ProgressInfo) msg.obj).Descript;
					}
				 }
				 catch (Exception e)
				 {
				 	msgRslt.what = 2;
				 	msgRslt.obj = e.toString();
				 }
				// Start and progress messages leave what at 0 and are not passed on.
				if (msgRslt.what != 0) hdl.sendMessage(msgRslt);
				
			};
		});
	}
}
