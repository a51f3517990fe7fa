/*
 * Lets the user reset a password by phone in two steps: request a verification code for a phone
 * number, then send that code with a new password. The Send click calls
 * ResetHttpUtil.sendMbChkCode, and its answer arrives in _hdl_SendCheckMbCode. On success that
 * handler starts a 60-second countdown. A TimerTask lowers the shared _iSpentSec counter on the
 * timer thread and posts to _hdl_TimeTask, which updates the label and turns Send back on when the
 * counter reaches zero. The Confirm click calls ResetHttpUtil.resetPwdByMb, and _hdl_ResetPwd
 * either shows the error or returns the phone number to the calling activity and finishes it.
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

public class ResetByMbFragment extends FragmentBase {
	Context _ctx=null;
	Button _btn_Send=null;
	Button _btn_Cmt=null;
	View _view=null;
	
	/**
	 * Seconds left before Send is enabled again. TimeTaskExtend writes it on the timer thread, and
	 * _hdl_TimeTask reads it on the thread whose looper the handler is bound to.
	 */
	int _iSpentSec=0;
	/**
	 * Created on the first successful code request and then reused. _tmtsk holds the running
	 * countdown so that a later request can cancel it.
	 */
	Timer _tm=null;
	TimeTaskExtend _tmtsk=null;
	
	TextView _txv_Sec=null;
	TextView _txv_Err=null;
	EditText _edtTxt=null;
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		if(_tm !=null){
			_tm.cancel();
			// 已取消的Timer不能再调度，重建视图后需重新创建
			_tm=null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view= inflater.inflate(R.layout.account_resetbymobile_layout, null);
		_ctx=inflater.getContext();
		
		_btn_Send=(Button) _view.findViewById(R.id.account_resetbymobile_btn_send);
		_btn_Cmt=(Button) _view.findViewById(R.id.account_resetbymobile_btn_cmt);
		
		_txv_Sec=(TextView) _view.findViewById(R.id.account_resetbymobile_txv_sec);
		_txv_Err=(TextView)_view.findViewById(R.id.account_resetbymobile_txv_Err);
		_edtTxt=(EditText) _view.findViewById(R.id.account_resetbymobile_edtxt_phone);
		
		_btn_Send.setOnClickListener(_clk_btn_Send);
		_btn_Cmt.setOnClickListener(_clk_btn_Cmt);
		
		return _view;
	}
	
	private View.OnClickListener _clk_btn_Send=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_txv_Err.setText("");
			// 获取手机号
			EditText edtTxt= (EditText) _view.findViewById(R.id.account_resetbymobile_edtxt_phone);
			// Only an empty string is rejected, so a number made of spaces is still sent.
			String strMobile= edtTxt.getText().toString();
			
			if(strMobile.equals("")){
				showToastText("手机号不能为空！");
				return;
			}
			
			//发送验证码请求
			ResetHttpUtil.sendMbChkCode(_ctx, strMobile, _hdl_SendCheckMbCode);
			
			// The dialog is closed in _hdl_SendCheckMbCode when the answer arrives.
			showProgressDialog();
		}
	};
	
	//请求验证码结果。
	private Handler _hdl_SendCheckMbCode=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			removeProgressDialog();
		
			int iWhat=msg.what;
			// A what of 2 means the request failed. The error text is only logged, and the only
			// visible change is that the dialog closes.
			if(iWhat==2){
				String strErr=msg.obj.toString();
				LogHelp.writeLog(strErr);
			}else{
				 TextView txv=(TextView) _view.findViewById(R.id.account_resetbymobile_txv_alert);
				 txv.setText(msg.obj.toString());

				if(_tm==null){
					// The true argument runs the timer on a daemon thread.
					_tm=new Timer(true);
				}
				
				if(_tmtsk!=null){
					// Cancelling the old task stops two countdowns from both lowering _iSpentSec.
					_tmtsk.cancel();
				}
	            _btn_Send.setEnabled(false);
	           
	            // Example: schedule with delay 0 and period 1000 runs the task at once, so 60
	            // becomes 59 and the label shows 59 straight away. About 59 ticks later it reaches
	            // 0, the task cancels itself, the label is cleared and Send is enabled.
	            _iSpentSec=60;
	            _txv_Sec.setText("");
	            _tmtsk=new TimeTaskExtend();
	            _tm.schedule(_tmtsk, 0, 1000);
			}
		}
	};
	
	class TimeTaskExtend extends TimerTask{

		@Override
		public void run() {
			// Only the counter changes here; all UI work is handed to _hdl_TimeTask because this
			// runs off the UI thread.
			_iSpentSec--;
			if(_iSpentSec<=0){
				// cancel() stops later runs, but the message below is still sent this time, so the
				// final zero state reaches the UI.
				cancel();
			}
			
			_hdl_TimeTask.sendEmptyMessage(0); 
		}
		
	}
	
	private Handler _hdl_TimeTask=new Handler(){
		@Override
		public void handleMessage(Message msg){
			String str="";
			// Zero or below shows an empty label instead of a number.
			if(_iSpentSec>0){
				str=Integer.toString(_iSpentSec);
			}
			_txv_Sec.setText(str);
			
			if(_iSpentSec<=0){
				_btn_Send.setEnabled(true);
			}
		}
	};
	
	private View.OnClickListener _clk_btn_Cmt=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		try{
			_txv_Err.setText("");
			
			EditText editPwd=(EditText) _view.findViewById(R.id.account_resetbymobile_edtxt_pwd);
			String strPwd=editPwd.getText().toString();
			
			EditText editConfirmPwd=(EditText) _view.findViewById(R.id.account_resetbymobile_edtxt_confirmpwd);
			String strConfirmPwd=editConfirmPwd.getText().toString();
			
			// Only equality is checked, so empty passwords or an empty code still go to the
			// server.
			if(!strPwd.equals(strConfirmPwd)){
				String strErr="两次密码输入不一致！";
				showToastText(strErr);
				_txv_Err.setText(strErr);
				return;
			}		
		
			EditText editCode=(EditText) _view.findViewById(R.id.account_resetbymobile_edtxt_code);
			String strCode=editCode.getText().toString();
			
			// The phone number is read again here, so it may differ from the one the code was sent
			// to.
			String strMb=_edtTxt.getText().toString();
			
			//发送修改密码请求
			ResetHttpUtil.resetPwdByMb(_ctx, strMb, strCode, strPwd, _hdl_ResetPwd);
			showProgressDialog();
		}
		catch(Exception ex){
			LogHelp.writeLog(ex);
			showToastText(ex.toString());
		}
	}
	};
	
	private Handler _hdl_ResetPwd=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// The screen was left before the answer: there is nothing to show or close.
			if(getActivity()==null) return;
			removeProgressDialog();
			int iWhat=msg.what;
			
			// Same convention as the code request: a what of 2 carries the error text in obj.
			if(iWhat==2){
				String strErr=msg.obj.toString();
				_txv_Err.setText(strErr);
				LogHelp.writeLog(strErr);
				showToastText(strErr);
			}else{
				showToastText(msg.obj.toString());
				
				Intent intent= new Intent();
				// Result code 1, with the phone number under "ID", tells the activity that started
				// this screen that the reset succeeded.
				intent.putExtra("ID", _edtTxt.getText().toString());
				getActivity().setResult(1, intent);				
				getActivity().finish();
			}
		}
	};
}
