/*
 * Signs a user in, either with a typed account and password or through QQ, then saves the account,
 * returns result 1 to the caller and closes. Account login sends the two field values to
 * LoginHttpUtil and waits for _hdl_http_LogIn. QQ login runs in three steps: the Tencent login,
 * then a user-info request, then LoginHttpUtil.logByQQ, whose reply reaches _hdl_logByQQ. The
 * register and reset-password screens are opened for a result, and the values they return are used
 * to refill the input fields.
 */
package com.ixleto.cooke.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.http.LoginHttpUtil;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.NotifyUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LogInActivity extends ActivityBase {

	
	private EditText _edtxt_UserID = null;
	private EditText _edtxt_Pwd = null;
	private Button _btn_LogIn = null;
	private Button _btn_Register = null;
	private Button _btn_ResetPwd = null;
	private ImageView _img_QQ = null;
	/**
	 * Base context, shared by the HTTP calls, the child-screen intents, saving the user and the
	 * notification.
	 */
	private Context _ctx = null;

	/**
	 * Set on each QQ click; both QQ listeners later read its token and open id, so the click must
	 * have run first.
	 */
	private Tencent mTencent = null;
	
	/**
	 * onActivityResult uses these request codes to tell which child screen has returned.
	 */
	final int REQCODE_REGISTER = 100;
	final int REQCODE_RESETPWD = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.account_login_layout);
		
		
		mAbTitleBar.setTitleText("登  录");
		
		_ctx = this.getBaseContext();
		
		_edtxt_UserID = (EditText)this.findViewById(R.id.account_login_edtxt_userid);
		_edtxt_Pwd = (EditText)this.findViewById(R.id.account_login_edtxt_pwd);
		_btn_LogIn = (Button)this.findViewById(R.id.account_login_btn_Login);
		_btn_Register = (Button)this.findViewById(R.id.account_login_btn_register);
		_img_QQ = (ImageView)this.findViewById(R.id.account_login_img_QQ);
		_btn_ResetPwd = (Button)this.findViewById(R.id.account_login_btn_resetpwd);
		
		_btn_LogIn.setOnClickListener(_click_LogIn);
		_btn_Register.setOnClickListener(_click_Register);
		_img_QQ.setOnClickListener(_click_QQLog);
		_btn_ResetPwd.setOnClickListener(_click_btn_ResetPwd);
		
		// Runs after the fields are bound, because it writes into them.
		init();
	}
	
	/**
	 * Prefills the ID and password fields from the launching intent's extras.
	 */
	private void init(){
		//1、获取要加载数据的Intent对象   
        Intent intent = this.getIntent(); 
        String strUserID = "";
        String strPwd = "";
        //2、获取Bundle中的数据，注意类型和key   
        Bundle bundle = intent.getExtras();
        // With no extras, both fields get the empty strings set above.
        if(bundle!=null)
        {
        	strUserID = bundle.getString("UserID");
        	strPwd = bundle.getString("Pwd");
        }
        
        
        EditText edUserID = (EditText)this.findViewById(R.id.account_login_edtxt_userid);
		edUserID.setText(strUserID);

		EditText edpwd = (EditText)this.findViewById(R.id.account_login_edtxt_pwd);
		edpwd.setText(strPwd);
	}
	
	@Override
	protected void onActivityResult(int iReqCode,int iResultCode,Intent intent)
	{
		// Only result code 1 counts. A return from register fills both fields; a return from reset
		// fills only the ID.
		if(iReqCode == REQCODE_REGISTER){
			if(iResultCode == 1){
				String strUserID = intent.getStringExtra("UserID");
				String strPwd = intent.getStringExtra("Pwd");
				_edtxt_UserID.setText(strUserID);
				_edtxt_Pwd.setText(strPwd);
			}
		}else if(iReqCode == REQCODE_RESETPWD){
			if(iResultCode == 1){
				String strID = intent.getStringExtra("ID");
				_edtxt_UserID.setText(strID);
			}
		}
	}
	
	private OnClickListener _click_btn_ResetPwd = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(_ctx,ResetPwdActivity.class);
			startActivityForResult(intent,REQCODE_RESETPWD);
		}
	}; 
	
	private OnClickListener _click_Register = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(_ctx,RegisterActivity.class);
			startActivityForResult(intent,REQCODE_REGISTER);
		}
	}; 

	private OnClickListener _click_LogIn = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				
				String strUserID = _edtxt_UserID.getText().toString();
				String strPwd = _edtxt_Pwd.getText().toString();
				// The request runs asynchronously; the progress dialog opened next is closed in
				// _hdl_http_LogIn.
				LoginHttpUtil.logIn(_ctx,strUserID, strPwd, _hdl_http_LogIn);
				
				showProgressDialog();
				
			} catch (Exception e) {
				LogHelp.writeLog(e);
				showToast(e.toString());
			}
		}
	};
	
	/**
	 * A what of 2 carries error text. Any other what carries a UserModel, and a null model means
	 * the credentials were rejected.
	 */
	private Handler _hdl_http_LogIn = new Handler(){
		public void handleMessage(Message msg) {
			removeProgressDialog();
			
			if (msg.what == 2) {
				String strMsg = msg.obj.toString();
				showToast(strMsg);
				LogHelp.writeLog(strMsg);
			} else {
				
				UserModel user = (UserModel) msg.obj;
				if (user == null) {
					showToast("用户名或密码错误！");
				} else {
					// Success path: store the account, report result 1, post any non-empty notice,
					// then close the screen.
					ContextData.saveUser(_ctx, user.AccountID, user.Name);
					// 回传值
					setResult(1);
					if (user.Notice != null && user.Notice.isEmpty() == false) {
						SendNotice(user.Notice);
					}
					// 关闭当前页
					LogInActivity.this.finish();
				}
			}
		}
	};
	
	
	private OnClickListener _click_QQLog = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			//初始化
			mTencent = Tencent.createInstance(ContextData.App_ID, getBaseContext());
			
			// A click while the session is still valid only logs out, so the user must click again
			// to log in.
			if (!mTencent.isSessionValid()){
				mTencent.login(LogInActivity.this, "all", _listener_logIn);
			}else{
				mTencent.logout(LogInActivity.this);
			}
		}
	};
	
	private IUiListener _listener_logIn = new IUiListener() {
		
		@Override
		public void onError(UiError error) {
			
			LogHelp.writeLog(error.toString());
			showToast("qq登录失败！");
		}
		
		@Override
		public void onComplete(Object arg0) {
			
			//提示：调用getUserInfo，结果在_listener_getInfo的onComplete中返回
			UserInfo userInfo = new UserInfo(_ctx, mTencent.getQQToken());
			userInfo.getUserInfo(_listener_getInfo);
			
			showProgressDialog();
		}
		
		@Override
		public void onCancel() {
			
			removeProgressDialog();
		}
	};
	
	private IUiListener _listener_getInfo = new IUiListener() {
		
		@Override
		public void onError(UiError error) {
			
			removeProgressDialog();
			LogHelp.writeLog(error.toString());
			showToast("获得qq用户信息失败！");
		}
		
		@Override
		public void onComplete(Object response) {
			
			try {
				
				//关闭进度条
				removeProgressDialog();
				//获取openid[String]
				String strOpenID = mTencent.getOpenId();
				//获取用户名[String]
				JSONObject jsonObject = (JSONObject)response;
				String strNickName = jsonObject.getString("nickname");
				
				// Step three: the server maps the QQ identity to an account, and its reply reaches
				// _hdl_logByQQ.
				LoginHttpUtil.logByQQ(_ctx, strOpenID, strNickName, _hdl_logByQQ);
				
				showProgressDialog();
				
			} catch (Exception e) {
				
				LogHelp.writeLog(e);
				showToast(e.toString());
			}
		}
		
		@Override
		public void onCancel() {
			
		}
	};
	
	private Handler _hdl_logByQQ = new Handler(){
		
		public void handleMessage(Message msg) {
			
			removeProgressDialog();
			
			// The test here is the reverse of _hdl_http_LogIn: only a what of 1 is success, and
			// every other code is shown as error text.
			if(msg.what == 1){
				
				UserModel user = (UserModel)msg.obj;
				if(user == null){
					showToast("没有获取到用户信息！");
				}else{
					ContextData.saveUser(_ctx, user.AccountID,user.Name);
					//回传值
					setResult(1);
					if(user.Notice!=null && user.Notice.isEmpty() == false){
						SendNotice(user.Notice);
					}
					//关闭当前页
					LogInActivity.this.finish();
				}
			
			}else{
				
				String strMsg = msg.obj.toString();
				LogHelp.writeLog(strMsg);
				showToast(strMsg);
			}
		}
	};

	/**
	 * Posts a system notification with a fixed title and the server's notice; tapping it opens
	 * MsgActivity.
	 */
	private void SendNotice(String strMsg) {
		NotifyUtil.SendNotice(_ctx, "通知", strMsg, MsgActivity.class);
	}
}
