/*
 * Chinese dictionary detail screen. It reads a word ID and the word from the launching intent's
 * extras and requests the entry through DicChHttpUtil. The result comes back on a Handler: what ==
 * 2 carries an error text, and any other value carries a ChMdl. A ChMdl result replaces the
 * content view with the word and its meaning.
 */
package com.ixleto.cooke.sys.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.example.playplugin.sound.Speaker;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.sys.http.DicChHttpUtil;
import com.ixleto.cooke.sys.model.ChMdl;
import com.ixleto.cooke.util.DeviceInfo;

public class DicChActivity extends ActivityBase {

	Context _ctx = null;

	Speaker word_voice; // 语音播放
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAbTitleBar.setTitleText("汉语字典");
		_ctx = this;
		this.checkNetWork();

	}

	@Override
	public void initView() {
		super.initView();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras key here is "ID", while the English screen uses "WordID"; getExtras returns
		// null when the intent has no extras, and this line would then throw.
		String strWordID = bundle.getString("ID");
		String strWord = bundle.getString("Word");

		DicChHttpUtil.GetCh(_ctx, strWordID, strWord, DeviceInfo.getIMEI(_ctx),
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 2) {// 错误提示
							toInitFailed(msg.obj.toString());
						} else {
							showWord((ChMdl) msg.obj);
						}
					}
				});
	}

	private void showWord(ChMdl mdl) {
		// A null model is reported as a load failure rather than drawn as an empty page.
		if(mdl==null){
			toInitFailed("对不起，加载失败");
		}else {//重新构造页面
			// The detail layout is set only once data has arrived, replacing the current content
			// view.
			this.setAbContentView(R.layout.sys_dic_chdetail_layout);
			TextView txtv = (TextView) findViewById(R.id.txv_ch);
			txtv.setText(mdl.Word);
			TextView txtv1 = (TextView) findViewById(R.id.txv_meaning);
			txtv1.setText(mdl.Meaning);
			
		}
	}

	

}
