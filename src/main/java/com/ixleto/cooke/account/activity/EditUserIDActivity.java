/*
 * Collects a new user ID and a password entered twice, then asks EditUserHttpUtil to create that
 * ID for the current account. When the ID field loses focus, RegisterHttpUtil checks whether the
 * name is taken, and _hdl_validateUserID reports the answer on the info line. OK validates
 * locally, checks the network, sends the request and shows a progress dialog until
 * _hdl_CreateUserID replies. Success returns result code 1 and closes the screen. In both handlers
 * what == 2 marks an error.
 */
package com.ixleto.cooke.account.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.http.EditUserHttpUtil;
import com.ixleto.cooke.account.http.RegisterHttpUtil;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.NetUtil;

public class EditUserIDActivity extends ActivityBase {
	private Context _ctx = null;
	private Button _btn_Ok = null;
	private Button _btn_Cancle = null;
	private EditText _edtxt_UserID = null;
	private EditText _edtxt_Pwd = null;
	private EditText _edtxt_ConfirmPwd = null;
	private TextView _txv_Info = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The base context is what the HTTP helpers, the network check and the account lookup
		// receive.
		_ctx = this.getBaseContext();

		//设置标题
		getTitleBar().setTitleText("创建用户ID");
		
		setAbContentView(R.layout.account_edituserid_layout);
		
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
				// 失去焦点时校验用户名是否已存在
				if (!hasFocus) {
					String strUserID = _edtxt_UserID.getText().toString().trim();
					RegisterHttpUtil.validateUserID(_ctx, strUserID, _hdl_validateUserID);
				}
			}
		});
	}

	private View.OnClickListener _clk_Ok = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String strPwd = _edtxt_Pwd.getText().toString().trim();
				String strConfirmPwd = _edtxt_ConfirmPwd.getText().toString()
						.trim();

				String strUserID = _edtxt_UserID.getText().toString().trim();

				// Checks run in order and report only the first failure. Input is trimmed, so
				// spaces alone count as empty.
				if (strUserID.equalsIgnoreCase("")) {
					showInfo("用户名不能为空！");
				} else if (strPwd.equalsIgnoreCase("")) {
					showInfo("密码不能为空！");
				} else if (!strPwd.equals(strConfirmPwd)) {
					showInfo("两次输入密码不一致！");
				} else {
					// Without a connection no request is sent and no progress dialog opens, so
					// nothing is left waiting for a reply.
					boolean bIsConnect = NetUtil.isNetworkConnected(_ctx);

					if (bIsConnect) {
						EditUserHttpUtil.createUserID(_ctx, ContextData.getAccountID(_ctx), strUserID, strPwd, _hdl_CreateUserID);
						showProgressDialog();
					} else {
						showToast("网络连接不可用！");
					}
				}
			} catch (Exception ex) {
				LogHelp.writeLog(ex);
				showToast(ex.toString());
			}
		}
	};

	private View.OnClickListener _clk_Cancle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes without setting a result.
			finish();
		}
	};

	private Handler _hdl_validateUserID = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 2) {
				String strMsg = msg.obj.toString();
				LogHelp.writeLog(strMsg);
				showToast(strMsg);
			} else {
				// A reply body of exactly "true" means the ID is already taken; any other body
				// clears the info line.
				if ("true".equals(msg.obj.toString())) {
					showInfo("该用户名已存在！");
				} else {
					showInfo("");
				}
			}
		}
	};

	private Handler _hdl_CreateUserID = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is removed before either branch, so it closes on failure as well as on
			// success.
			removeProgressDialog();

			if (msg.what == 2) {
				String strErr = msg.obj.toString();
				LogHelp.writeLog(strErr);
				showInfo(strErr);
			} else {
				setResult(1);
				finish();
			}
		}
	};

	/**
	 * Writes the message to the info line; calls that clear it pass "" and so raise no toast.
	 */
	private void showInfo(String strInfo) {
		_txv_Info.setText(strInfo);

		if (strInfo != "") {
			showToast(strInfo);
		}
	}
}
