/*
 * Collects a user ID and a password entered twice, checks them locally and sends the registration
 * request. When the user ID field loses focus, an availability check runs and its answer appears
 * in the info line. On success the entered ID and password go back to the caller with result code
 * 1, and the screen closes. Each handler treats msg.what == 2 as an error whose text is in
 * msg.obj.
 */
package com.ixleto.cooke.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.account.http.RegisterHttpUtil;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.NetUtil;

public class RegisterActivity extends ActivityBase {

	private Context _ctx = null;
	private Button _btn_Ok = null, _btn_Cancle = null;
	private EditText _edtxt_UserID = null, _edtxt_Pwd = null, _edtxt_ConfirmPwd = null;
	private TextView _txv_Info = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ctx = this.getBaseContext();
		this.getTitleBar().setTitleText("注册");
		this.setAbContentView(R.layout.account_register_layout);

		_btn_Ok = (Button) findViewById(R.id.account_register_btn_ok);
		_btn_Cancle = (Button) findViewById(R.id.account_register_btn_cancle);
		_edtxt_UserID = (EditText) findViewById(R.id.account_register_edtxt_userid);
		_edtxt_Pwd = (EditText) findViewById(R.id.account_register_edtxt_pwd);
		_edtxt_ConfirmPwd = (EditText) findViewById(R.id.account_register_edtxt_confirmpwd);
		_txv_Info = (TextView) findViewById(R.id.account_register_txv_info);

		_btn_Ok.setOnClickListener(_clk_Ok);
		_btn_Cancle.setOnClickListener(_clk_Cancle);
		_edtxt_UserID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when focus leaves the field, and sends the trimmed value even when it
				// is empty.
				if (hasFocus == false) {
					// 调用服务验证UserID可用性
					String strUserID = _edtxt_UserID.getText().toString()
							.trim();
					RegisterHttpUtil.validateUserID(_ctx, strUserID,
							_hdl_validateUserID);
				}
			}
		});
	}

	// 确定按钮
	private View.OnClickListener _clk_Ok = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 检查用户输入
			String strPwd = _edtxt_Pwd.getText().toString().trim();
			String strConfirmPwd = _edtxt_ConfirmPwd.getText().toString()
					.trim();
			String strUserID = _edtxt_UserID.getText().toString().trim();

			// Checks run in order and only the first failure is shown; passwords are compared
			// after trimming, so "abc " and "abc" match.
			if (strUserID.equalsIgnoreCase("")) {
				showInfo("用户名不能为空！");
			} else if (strPwd.equalsIgnoreCase("")) {
				showInfo("密码不能为空！");
			} else if (!strPwd.equals(strConfirmPwd)) {
				showInfo("两次输入密码不一致！");
			} else {
				// 检查网络是否存在
				boolean bIsConnect = NetUtil.isNetworkConnected(_ctx);
				// When offline no request goes out; the dialog shown after sending is removed by
				// _hdl_Register.
				if (bIsConnect) {
					// 发送注册请求
					RegisterHttpUtil.register(_ctx, strUserID, strPwd,
							_hdl_Register);
					showProgressDialog();
				} else {
					showToast("网络连接不可用！");
				}
			}
		}

	};

	// 取消按钮
	private View.OnClickListener _clk_Cancle = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RegisterActivity.this.finish();
		}

	};

	// 验证UserID可用性
	private Handler _hdl_validateUserID = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				String strMsg = msg.obj.toString();
				LogHelp.writeLog(strMsg);
				showToast(strMsg);
			} else {
				// An answer of "true" means the ID is taken; any other answer clears the info
				// line.
				if ("true".equals(msg.obj.toString())) {
					showInfo("该用户名已存在！");
				} else {
					showInfo("");
				}
			}
		}

	};
	
	//注册
	private Handler _hdl_Register = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Removed before branching so the dialog closes on both outcomes.
			removeProgressDialog();
			if (msg.what == 2) {
				String strErr = msg.obj.toString();
				LogHelp.writeLog(strErr);
				showInfo(strErr);
			} else {
				UserModel m = (UserModel)msg.obj;
				// A non-error answer without a model counts as failure, and the screen stays open
				// for another try.
				if (m==null) {
					showToast("注册失败！");
				} else {
					showToast("注册成功！");
					
					//返回注册结果
					String strPwd = _edtxt_Pwd.getText().toString().trim();
					String strUserID = _edtxt_UserID.getText().toString().trim();

					Intent it = new Intent();
					it.putExtra("UserID", strUserID);
					it.putExtra("Pwd", strPwd);
					// Result code 1 with UserID and Pwd extras lets the caller fill in its login
					// form.
					RegisterActivity.this.setResult(1, it);
					RegisterActivity.this.finish();
				}
			}
		}

	};

	// 显示提示
	private void showInfo(String strInfo) {
		_txv_Info.setText(strInfo);
		// Passing the "" literal clears the line without a toast, and any other text is also
		// toasted.
		if (strInfo != "") {
			this.showToast(strInfo);
		}
	}

}
