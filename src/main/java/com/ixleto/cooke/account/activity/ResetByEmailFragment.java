/*
 * Resets a password through an emailed code: the user first asks for a code for an email, then
 * submits the code with the new password typed twice. After a code is sent, the Send button is
 * disabled and a 60-tick countdown runs on a Timer thread. Each tick is posted to _hdl_TimeTask so
 * the views change on the main thread. On success the host activity gets result 1 with the email
 * as "ID" and finishes.
 */
package com.ixleto.cooke.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.account.http.ResetHttpUtil;
import com.ixleto.cooke.base.FragmentBase;
import com.ixleto.cooke.util.LogHelp;

import java.util.Timer;
import java.util.TimerTask;

public class ResetByEmailFragment extends FragmentBase {

	Context _ctx = null;
	Button _btn_Send = null, _btn_Cmt = null;
	View _view = null;

	/**
	 * Seconds left in the countdown; the timer thread writes it and the main-thread handler reads
	 * it.
	 */
	int _iSpentSec = 0;
	Timer _tm = null;
	/**
	 * The current task is kept so a new send cancels the old countdown instead of running two at
	 * once.
	 */
	TimeTaskExtend _tmtsk = null;

	TextView _txv_Sec = null, _txv_Err = null;
	EditText _edtTxt = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling the timer here stops ticks that would otherwise update views that are no
		// longer shown. A cancelled Timer can't schedule again, so a recreated view makes a new one.
		if (_tm != null) {
			_tm.cancel();
			_tm = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_view = inflater.inflate(R.layout.account_resetbyemail_layout, null);
		_ctx = inflater.getContext();
		_btn_Send = (Button) _view.findViewById(R.id.account_resetbyemail_btn_send);
		_btn_Cmt = (Button) _view.findViewById(R.id.account_resetbyemail_btn_cmt);
		
		_txv_Sec = (TextView) _view.findViewById(R.id.account_resetbyemail_txv_sec);
		_txv_Err = (TextView) _view.findViewById(R.id.account_resetbyemail_txv_Err);
		_edtTxt = (EditText) _view.findViewById(R.id.account_resetbyemail_edtxt_email);
		
		_btn_Send.setOnClickListener(_clk_btn_Send);
		_btn_Cmt.setOnClickListener(_clk_btn_Cmt);

		return _view;
	}

	/*------------send code--------------*/
	/**
	 * 发送验证码
	 */
	private View.OnClickListener _clk_btn_Send = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_txv_Err.setText("");
			
			// 获取邮箱
			EditText etEmail = (EditText) _view
					.findViewById(R.id.account_resetbyemail_edtxt_email);
			String strEmail = etEmail.getText().toString();
			
			// Only an empty string is rejected; whitespace alone passes.
			if (strEmail.equals("")) {
				showToastText("邮箱不能为空！");
			} else {
				// 调用http服务：发送验证码
				ResetHttpUtil.sendEmailChkCode(_ctx, strEmail,
						_hdl_sendCheckEmailCode);
				showProgressDialog();
			}

		}
	};

	// 发送验证码（服务）
	private Handler _hdl_sendCheckEmailCode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeProgressDialog();

			// A failed send is only logged, and the Send button stays enabled.
			if (msg.what == 2) {
				String strErr = msg.obj.toString();
				LogHelp.writeLog(strErr);
			} else {
				TextView txv = (TextView) _view.findViewById(R.id.account_resetbyemail_txv_alert);
				txv.setText(msg.obj.toString());

				// Created lazily and reused; true makes its thread a daemon so it doesn't keep the
				// process alive.
				if (_tm == null) {
					_tm = new Timer(true);
				}
				if (_tmtsk != null) {
					_tmtsk.cancel();
				}

				_btn_Send.setEnabled(false);
				// Set before scheduling; with no initial delay the first run drops it to 59, so
				// the display starts at 59 and the button is re-enabled at the 60th tick.
				_iSpentSec = 60;
				_txv_Sec.setText("");
				_tmtsk = new TimeTaskExtend();

				_tm.schedule(_tmtsk, 0, 1000);
			}
		}
	};

	// 计时任务
	class TimeTaskExtend extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer thread, so views are left to the handler.
			_iSpentSec--;
			if (_iSpentSec <= 0) {
				// Cancelling stops later runs, but this last tick still sends its message so the
				// handler can re-enable the button.
				this.cancel();
			}
			_hdl_TimeTask.sendEmptyMessage(0);
		}

	}

	// 定时显示
	private Handler _hdl_TimeTask = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Zero or below shows a blank instead of a number.
			String strSec = _iSpentSec <= 0 ? "" : Integer.toString(_iSpentSec);
			_txv_Sec.setText(strSec);

			if (_iSpentSec <= 0) {
				_btn_Send.setEnabled(true);
			}
		}

	};

	/*----------- cmt pwd change ---------------*/
	//提交修改
	private View.OnClickListener _clk_btn_Cmt = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				_txv_Err.setText("");
				
				//检查密码
				EditText etPwd = (EditText)_view.findViewById(R.id.account_resetbyemail_edtxt_pwd);
				String strPwd = etPwd.getText().toString();
				EditText etConfirmPwd = (EditText)_view.findViewById(R.id.account_resetbyemail_edtxt_confirmpwd);
				String strConfirmPwd = etConfirmPwd.getText().toString();
				// Two empty entries pass this check.
				if (strPwd.equals(strConfirmPwd) == false) {
					String strErr = "两次密码输入不一致！";
					showToastText(strErr);
					_txv_Err.setText(strErr);
				} else {
					//获取用户输入
					EditText etCode = (EditText)_view.findViewById(R.id.account_resetbyemail_edtxt_code);
					String strCode = etCode.getText().toString();
					// The email is read from the field at submit time, not kept from the send
					// step.
					String strEmail = _edtTxt.getText().toString();
					
					//调用服务
					ResetHttpUtil.resetPwdByEmail(_ctx, strEmail, strCode, strPwd, _hdl_ResetPwd);
					showProgressDialog();
				}

			} catch (Exception e) {
				LogHelp.writeLog(e);
				showToastText(e.toString());
			}			
		}
		
	};
	
	//更改密码（服务）
	private Handler _hdl_ResetPwd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The screen was left before the answer: there is nothing to show or close.
			if (getActivity() == null) return;
			removeProgressDialog();

			if (msg.what == 2) {
				String strErr = msg.obj.toString();
				_txv_Err.setText(strErr);
				LogHelp.writeLog(strErr);
				showToastText(strErr);
			} else {
				showToastText(msg.obj.toString());
				
				//如果成功：返回结果并关闭
				Intent it = new Intent();
				// The "ID" extra carries the email entered in the field.
				it.putExtra("ID", _edtTxt.getText().toString());
				
				ResetByEmailFragment.this.getActivity().setResult(1, it);
				ResetByEmailFragment.this.getActivity().finish();
			}
		}
	};
	
}
