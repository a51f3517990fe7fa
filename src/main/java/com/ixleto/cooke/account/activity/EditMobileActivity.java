/*
 * Binds a phone number when the "Mobile" extra is empty, or unbinds the bound number otherwise.
 * The send button requests a check code through ResetHttpUtil. A success reply locks the send
 * button and runs a 60-second countdown: a Timer task decrements the shared counter and posts to a
 * main-thread Handler, which shows the seconds and unlocks the button at zero. The confirm button
 * passes the account ID, number and code to EditUserHttpUtil. A success reply sets result code 1
 * and finishes. Handlers treat what == 2 as an error and anything else as success.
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
import com.ixleto.cooke.account.http.ResetHttpUtil;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.LogHelp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机
 */
public class EditMobileActivity extends ActivityBase {
	Context _ctx = null;
	Button _btn_Send = null;
	Button _btn_Cmt = null;
	/**
	 * Countdown value shared between the timer thread, which lowers it, and _hdl_TimeTask, which
	 * displays it.
	 */
	int _iSpentSec = 0;
	Timer _tm = null;
	TimeTaskExtend _tmtsk = null;
	TextView _txv_Sec = null;
	TextView _txv_Err = null;
	EditText _edtTxt = null;
	/**
	 * Decides the mode: an empty value means bind and a non-empty value means unbind, both here
	 * and in the confirm click.
	 */
	String _strOldMobile = "";
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops the timer thread so no tick is posted after the activity is destroyed.
		if (_tm != null) {
			_tm.cancel();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.account_editmobile_layout);
		_ctx = this;
		
		_btn_Send = (Button) findViewById(R.id.account_resetbymobile_btn_send);
		_btn_Cmt = (Button) findViewById(R.id.account_resetbymobile_btn_cmt);
		_txv_Sec = (TextView) findViewById(R.id.account_resetbymobile_txv_sec);
		_txv_Err = (TextView) findViewById(R.id.account_resetbymobile_txv_Err);
		_edtTxt = (EditText) findViewById(R.id.account_resetbymobile_edtxt_phone);
		
		_strOldMobile = getIntent().getStringExtra("Mobile");
		
		// Unbinding disables the number field, so the request always carries the currently bound
		// number.
		if (_strOldMobile.isEmpty()) {
			_btn_Cmt.setText("绑       定");
			_edtTxt.setEnabled(true);
			mAbTitleBar.setTitleText("绑定手机号");
		} else {
			_btn_Cmt.setText("解除绑 定");
			_edtTxt.setEnabled(false);
			mAbTitleBar.setTitleText("解除绑定");
		}
		
		_edtTxt.setText(_strOldMobile);
		
		_btn_Send.setOnClickListener(_clk_btn_Send);
		_btn_Cmt.setOnClickListener(_clk_btn_Cmt);
	}
	
	class TimeTaskExtend extends TimerTask{
		@Override
		public void run(){
			// Starting from 60 with no delay and a 1000 ms period, the counter reads 59 after the
			// first run and 0 after the 60th; that run cancels the task and the handler clears the
			// label and enables sending.
			_iSpentSec--;
			
			if (_iSpentSec <=0) {
				cancel();
			}
			
			_hdl_TimeTask.sendEmptyMessage(0);
		}
	}
	
	private View.OnClickListener _clk_btn_Send = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_txv_Err.setText("");
			
			EditText editText = (EditText) findViewById(R.id.account_resetbymobile_edtxt_phone);
			String strPhone = editText.getText().toString();
			
			// The check is for an exactly empty string; whitespace passes.
			if (strPhone.equals("")) {
				showToast("手机号不能为空！");
				return;
			}
			
			ResetHttpUtil.sendMbChkCode(_ctx, strPhone, _hdl_SendCheckMbCode);
			
			showProgressDialog();
		}
	};
	
	private Handler _hdl_SendCheckMbCode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeProgressDialog();
			
			// A failed request is only logged, and the button stays enabled so the user can retry
			// at once.
			if (msg.what == 2) {
				String strErr = msg.obj.toString();
				LogHelp.writeLog(strErr);
			} else {
				TextView textView = (TextView) findViewById(R.id.account_resetbymobile_txv_alert);
				textView.setText(msg.obj.toString());
				
				if (_tm == null) {
					_tm = new Timer(true);
				}
				
				// A fresh task replaces any running one, so a second success restarts the count at
				// 60 rather than running two countdowns.
				if (_tmtsk != null) {
					_tmtsk.cancel();	
				}
				
				_btn_Send.setEnabled(false);
				
				_iSpentSec = 60;
				_txv_Sec.setText("");
				_tmtsk = new TimeTaskExtend();
				_tm.schedule(_tmtsk,0, 1000);
			}			
		}
	};
	
	private Handler _hdl_TimeTask = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strSec = (_iSpentSec <= 0) ? "" : Integer.toString(_iSpentSec);
			
			_txv_Sec.setText(strSec);
			
			if (_iSpentSec <= 0) {
				_btn_Send.setEnabled(true);
			}
		}
	};
	
	private View.OnClickListener _clk_btn_Cmt = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				EditText editText = (EditText) findViewById(R.id.account_resetbymobile_edtxt_code);
				String strCode = editText.getText().toString();
				String strMb = _edtTxt.getText().toString();
					
				if (_strOldMobile.isEmpty()) {
					EditUserHttpUtil.bindMobile(_ctx, ContextData.getAccountID(_ctx), strMb, strCode, _hdl);
				} else {
					EditUserHttpUtil.unBindMobile(_ctx, ContextData.getAccountID(_ctx), strMb, strCode, _hdl);
				}
				
				showProgressDialog();
			} catch (Exception ex) {
				LogHelp.writeLog(ex);
				showToast(ex.toString());
			}
		}
	};
	
	private Handler _hdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeProgressDialog();
			
			if (msg.what == 2) {
				String strErr = msg.obj.toString();
				_txv_Err.setText(strErr);
				LogHelp.writeLog(strErr);
				showToast(strErr);
			} else {
				setResult(1);
				finish();
			}
		}
	}; 
}
