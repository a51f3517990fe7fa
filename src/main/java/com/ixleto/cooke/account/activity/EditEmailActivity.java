/*
 * Lets the user bind an email address when the "Email" extra is empty, or unbind the bound one
 * otherwise. The send button asks ResetHttpUtil for a check code. A success reply starts a
 * 60-second countdown on a Timer, whose task posts each tick to a main-thread Handler that updates
 * the seconds label and finally re-enables the button. The confirm button sends the code and the
 * account ID through EditUserHttpUtil. A success reply returns result code 1 and closes the
 * screen. In every reply handler, what == 2 marks an error and any other value counts as success.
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

public class EditEmailActivity extends ActivityBase {
	Context _ctx = null;
	Button _btn_Send = null;
	Button _btn_Cmt = null;
	/**
	 * Seconds left before a new code can be requested; it is decremented on the timer thread and
	 * read by _hdl_TimeTask on the main thread.
	 */
	int _iSpentSec = 0;
	Timer _tm = null;
	TimeTaskExtend _tmtsk = null;
	TextView _txv_Sec = null;
	TextView _txv_Err = null;
	EditText _edtTxt = null;
	/**
	 * An empty value means bind mode and any other value means unbind mode; the confirm click
	 * checks it again to pick the request.
	 */
	String _strOldEmail = "";
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancelling the Timer stops pending ticks, so none reach the handlers once the screen is
		// gone.
		if (_tm != null) {
			_tm.cancel();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.account_editemail_layout);
		_ctx = this;
		
		_btn_Send = (Button) findViewById(R.id.account_resetbyemail_btn_send);
		_btn_Cmt = (Button) findViewById(R.id.account_resetbyemail_btn_cmt);
		_txv_Sec = (TextView) findViewById(R.id.account_resetbyemail_txv_sec);
		_txv_Err = (TextView) findViewById(R.id.account_resetbyemail_txv_Err);
		_edtTxt = (EditText) findViewById(R.id.account_resetbyemail_edtxt_email);
		
		_strOldEmail = getIntent().getStringExtra("Email");
		
		// In unbind mode the address field is locked to the bound value, so that same address is
		// sent along with the code.
		if (_strOldEmail.isEmpty()) {
			_btn_Cmt.setText("绑       定");
			_edtTxt.setEnabled(true);
			mAbTitleBar.setTitleText("绑定Email");
		} else {
			_btn_Cmt.setText("解除绑 定");
			_edtTxt.setEnabled(false);
			mAbTitleBar.setTitleText("解除绑定");
		}
		
		_edtTxt.setText(_strOldEmail);
		_btn_Send.setOnClickListener(_clk_btn_Send);
		_btn_Cmt.setOnClickListener(_clk_btn_Cmt);
	}
	
	class TimeTaskExtend extends TimerTask{
		@Override
		public void run(){
			// With _iSpentSec at 60 and ticks every 1000 ms starting at once, the first tick shows
			// 59 and the 60th tick, about 59 s later, reaches 0, cancels this task and lets the
			// handler re-enable the button.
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
			
			EditText editText = (EditText) findViewById(R.id.account_resetbyemail_edtxt_email);
			String strEmail = editText.getText().toString();
			
			// Only an exactly empty string is rejected, because the text is not trimmed.
			if (strEmail.equals("")) {
				showToast("邮箱不能为空！");
				return;
			}
			
			ResetHttpUtil.sendEmailChkCode(_ctx, strEmail, _hdl_sendCheckEmailCode);
			
			showProgressDialog();
		}
	};
	
	private Handler _hdl_sendCheckEmailCode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeProgressDialog();
			
			// Errors are only logged here; the alert text and the countdown appear only on
			// success.
			if (msg.what == 2) {
				String strErr = msg.obj.toString();
				LogHelp.writeLog(strErr);
			} else {
				TextView textView = (TextView) findViewById(R.id.account_resetbyemail_txv_alert);
				textView.setText(msg.obj.toString());
				
				if (_tm == null) {
					_tm = new Timer(true);
				}
				
				// Cancelling the earlier task keeps a single countdown running if a reply arrives
				// while one is still active.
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
				EditText editText = (EditText) findViewById(R.id.account_resetbyemail_edtxt_code);
				String strCode = editText.getText().toString();
				String strEmail = _edtTxt.getText().toString();
				
				if (_strOldEmail.isEmpty()) {
					EditUserHttpUtil.bindEmail(_ctx, ContextData.getAccountID(_ctx), strEmail, strCode, _hdl);
				} else {
					EditUserHttpUtil.unBindEmail(_ctx, ContextData.getAccountID(_ctx), strEmail, strCode, _hdl);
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
