/*
 * Confirms a finished registration by showing the user ID from the starting intent's extras, and
 * its button forwards that same intent to the login screen.
 */
package com.ixleto.cooke.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;

public class RegSuccessActivity extends ActivityBase {

	private Context _ctx = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ctx = this.getBaseContext();
		this.setAbContentView(R.layout.account_regsucc_layout);
		this.getTitleBar().setTitleText("注册成功");
		
		Button btn = (Button)findViewById(R.id.account_regsucc_btn_tologin);
		btn.setOnClickListener(_clk_btn_tologin);
		
		showInfo();
	}
	
	
	/**
	 * 显示信息
	 */
	private void showInfo() {
		//初始化：数据
		Intent it = this.getIntent();
		Bundle b = it.getExtras();

		String strUserID = "", strPwd = "";
		// With no extras both values stay "", so the text view is cleared.
		if (b != null) {
			strUserID = b.getString("UserID");
			strPwd = b.getString("Pwd");
		}
		
		//初始化：控件
		String strInfo = this.getResources()
				.getString(R.string.account_regsucc_txv_info)
				.replace("[UserID]", strUserID);
		
		TextView useridTxt = (TextView) this.findViewById(R.id.account_regsucc_txv_info);
		useridTxt.setText(strUserID);
	}
	
	
	private View.OnClickListener _clk_btn_tologin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The incoming intent is reused, so its extras such as UserID and Pwd reach
			// LogInActivity; finishing removes this screen from the back stack.
			Intent it = RegSuccessActivity.this.getIntent();
			it.setClass(_ctx, LogInActivity.class);
			RegSuccessActivity.this.startActivity(it);
			RegSuccessActivity.this.finish();
		}
	};

}
