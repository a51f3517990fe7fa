/*
 * Shows the logged-in user's profile (user ID, QQ binding, mobile and email) and lets each part be
 * edited. The profile is fetched by account ID through EditUserHttpUtil. Its handler stores the
 * reply in _user and fills the rows through setUserView, which also wires the rows' click actions
 * to the loaded model. The user-ID, mobile and email rows open editor screens for a result, and a
 * result code of 1 triggers a reload. The QQ row logs in through the Tencent SDK and binds or
 * unbinds through EditUserHttpUtil, reloading on success, so LoadUserInfo is the refresh path that
 * all of these end in.
 */
package com.ixleto.cooke.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.http.EditUserHttpUtil;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.LogHelp;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfoActivity extends ActivityBase{
	private String _strAccID = "";
	private String _strPsd = "";
	private Context _ctx = null;
	private UserModel _user = null;
	// 图像//////////////////////////////////
	ImageView _user_Photo = null;
	// 文本框
	private TextView _qq = null;
	private TextView _qqname = null;
	private TextView _tel = null;
	private TextView _email = null;
	/////////////////常量//////////////////
	final int REQCODE_EDITUSERID=201;
	final int REQCODE_EDITMOBILE=202;
	final int REQCODE_EDITEMAIL=203;
	final int REQCODE_EDITQQ=204;
	/////////////////////////////////////////////
	@SuppressWarnings("unused")
	protected static final int REQUEST_CODE = 0;
	/////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ctx = getBaseContext();
		
		getTitleBar().setTitleText("个人资料");
		
		setAbContentView(R.layout.account_userinfo_layout);
		
		//////////////////////////////////////////////////
		if (ContextData.getUser(_ctx) == null) {
			toInitFailed("请先登录！");
		} else {
			//////////////////////////////////////////////
			View.OnClickListener lstn = new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(_ctx,
							ChangePasswordActivity.class);
					UserInfoActivity.this.startActivity(intent);
				}
			};
			findViewById(R.id.account_userinfo_btn_chgpwd).setOnClickListener(lstn);
			/////////////////////////////
			UserModel user = ContextData.getUser(_ctx);
			// Account ID used for every profile fetch.
			_strAccID = user==null?"":user.AccountID;
			LoadUserInfo();
		}
		/////////////////////////////
	}
	private void LoadUserInfo() {
		// 请求用户信息
		try {
			// The request is sent before the dialog is shown. On an exception the dialog is
			// removed and the error is shown as a toast.
			EditUserHttpUtil.getUserByAccountID(_ctx, _strAccID, _hdl_Http_getUserInfo);
			showProgressDialog();
		} catch (Exception e) {
			removeProgressDialog();
			LogHelp.writeLog(e);
			Toast toast = Toast.makeText(this.getBaseContext(), e.toString(),
					1000);
			toast.show();
		}
	}
	///////////////////////////////////////////////////////////////////
	private Handler _hdl_Http_getUserInfo = new Handler() {
		public void handleMessage(Message msg) {
			removeProgressDialog();//取消进度提示

			// A what of 2 means failure. Otherwise obj is the UserModel, and null means the user
			// was not found.
			if (msg.what == 2) {
				HandError(msg);
			} else {
				_user = (UserModel) msg.obj;
				if(_user==null){
					showToast("用户不存在！");
				}else{
					setUserView(_user);
				}
			}
		}
	};
	////////////////////////////////////////////////////
	private void setUserView(UserModel umodel){
		// Each setter calls isEmpty on its model field, so UserID, QQ, Mobile and Email must be
		// non-null strings.
		setUserID(umodel);
		setQQ(umodel);
		setMobileID(umodel);
		setEmail(umodel);
	}
	/**
	 * Name:设置用户ID
	 * @param umodel
	 */
	private void setUserID(final UserModel umodel) {
		// An empty user ID can be created through EditUserIDActivity. A set one is displayed, and
		// the row is made unclickable with no listener attached.
		if(umodel.UserID.isEmpty()){
			((TextView) findViewById(R.id.account_userinfo_txv_userid_alert))
			.setText("创建");
			findViewById(R.id.account_userinfo_lnlayout_userid).setOnClickListener(
					new View.OnClickListener() {
						
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(_ctx, EditUserIDActivity.class);
							startActivityForResult(intent, REQCODE_EDITUSERID);
						}
					});
		}else{
			findViewById(R.id.account_userinfo_lnlayout_userid).setClickable(false);
			((TextView) findViewById(R.id.account_userinfo_txv_userid))
			.setText(umodel.UserID);
			((TextView) findViewById(R.id.account_userinfo_txv_userid_alert))
			.setText("");
		}
	}

	/**
	 * Name:设置用户QQ
	 * @param umodel
	 */
	private void setQQ(final UserModel umodel) {
		if(umodel.QQ.isEmpty()){
			((TextView) findViewById(R.id.account_userinfo_txv_qq_alert))
			.setText("绑定");
		}
		else{
			((TextView) findViewById(R.id.account_userinfo_txv_qq_alert))
			.setText("解除绑定");
		}
		((TextView) findViewById(R.id.account_userinfo_txv_qq))
		.setText(
				umodel.QQNickName);
		
		// setOnClickListener replaces the earlier listener, so after each reload a click reads the
		// freshly loaded model's QQ field to choose between bind and unbind.
		findViewById(R.id.account_userinfo_lnlayout_qq).setOnClickListener(
				new View.OnClickListener() {
					
					public void onClick(View v) {
						if(umodel.QQ.isEmpty()){
							bindQQ();
						} else{
							unBindQQ();
						}
					}
				});
	}
	private void bindQQ(){
		// A new Tencent instance is created per call. Login must complete before its token and
		// open ID are read.
		final  Tencent mTencent=Tencent.createInstance(ContextData.App_ID, getBaseContext());
        mTencent.login(UserInfoActivity.this, "all", new IUiListener(){

            @Override
            public void onError(UiError error) {
            	LogHelp.writeLog(error.toString());
            	showToast("qq登录失败！");
            }

             
            @Override
            public void onComplete(Object arg0) {
                // After login, the QQ profile is fetched to get the nickname that is sent along
                // with the open ID.
                UserInfo info=new UserInfo(_ctx,mTencent.getQQToken());
                info.getUserInfo(new IUiListener() {
					
					@Override
					public void onCancel() {
						removeProgressDialog();
					}
					
					@Override
					public void onComplete(Object obj) {
						try{
							removeProgressDialog();
							// The open ID from this login and the "nickname" key of the returned
							// JSON are bound to the account. getString throws if the key is
							// absent, and the catch below logs it and shows it as a toast.
							String strOpenID=mTencent.getOpenId();
							JSONObject object=(JSONObject)obj;
							String strNickName=object.getString("nickname");
							EditUserHttpUtil.bindQQ(_ctx, ContextData.getAccountID(_ctx), strOpenID, strNickName, new Handler(){
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									removeProgressDialog();//取消进度提示

									if (msg.what == 2) {
										HandError( msg);
									} else {
										LoadUserInfo();
									}
								}
							});
							// The dialog covers the bind request; its handler removes it and
							// reloads the profile on success.
							showProgressDialog();
						}catch(Exception ex){
							LogHelp.writeLog(ex);
							showToast(ex.toString());
						}
					}
					
					@Override
					public void onError(UiError arg0) {
						removeProgressDialog();
						showToast("获得qq用户信息失败！");
					}
				});
                // The dialog covers the QQ profile fetch; each of its three callbacks removes it.
                showProgressDialog();
            }

			@Override
			public void onCancel() {
			}
        });
	}
	private void unBindQQ(){
		final  Tencent mTencent=Tencent.createInstance(ContextData.App_ID, getBaseContext());
        mTencent.login(UserInfoActivity.this, "all", new IUiListener(){

            @Override
            public void onError(UiError error) {
            	LogHelp.writeLog(error.toString());
            	showToast("qq登录失败！");
            }

             
            @Override
            public void onComplete(Object arg0) {
				// Unbinding sends only the open ID from this login and shows no progress dialog;
				// success reloads the profile.
				String strOpenID=mTencent.getOpenId();
				EditUserHttpUtil.unBindQQ(_ctx, ContextData.getAccountID(_ctx), strOpenID, new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 2) {
							HandError( msg);
						} else {
							LoadUserInfo();
						}
					}
				});
            }

			@Override
			public void onCancel() {
			}
        });
	}
	
	/**
	 * Name:设置手机号码
	 * @param umodel
	 */
	private void setMobileID(final UserModel umodel) {
		findViewById(R.id.account_userinfo_lnlayout_mobile).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent();
						// The current value goes to the editor under the "Mobile" key; the row
						// text is filled in after the listener is set.
						intent.putExtra("Mobile", umodel.Mobile);
						intent.setClass(_ctx, EditMobileActivity.class);
						startActivityForResult(intent, REQCODE_EDITMOBILE);
					}
				});

		((TextView) findViewById(R.id.account_userinfo_txv_mobile))
		.setText(
				umodel.Mobile);

		// An empty mobile offers binding and a set one offers unbinding, but both open the same
		// editor.
		if(umodel.Mobile.isEmpty()){
			((TextView) findViewById(R.id.account_userinfo_txv_mobile_alert))
			.setText("绑定");
		}
		else{
			((TextView) findViewById(R.id.account_userinfo_txv_mobile_alert))
			.setText("解除绑定");
		}
	}
	/**
	 * Name：设置邮箱
	 * @param umodel
	 */
	private void setEmail(final UserModel umodel) {
		 findViewById(R.id.account_userinfo_lnlayout_email).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent();
						// Same pattern as the mobile row, with the current address passed under
						// "Email".
						intent.putExtra("Email", umodel.Email);
						intent.setClass(_ctx, EditEmailActivity.class);
						startActivityForResult(intent, REQCODE_EDITEMAIL);
					}
				});
		
		((TextView) findViewById(R.id.account_userinfo_txv_email))
		.setText(
				umodel.Email);
		
		if(umodel.Email.isEmpty()){
			((TextView) findViewById(R.id.account_userinfo_txv_email_alert))
			.setText("绑定");
		}
		else{
			((TextView) findViewById(R.id.account_userinfo_txv_email_alert))
			.setText("解除绑定");
		}
	}
	@Override
	protected void onActivityResult(int iReqCode,
			int iResultCode, Intent intent) {
		// Only result code 1 reloads, and the request code is ignored, so any editor returning 1
		// refreshes every row.
		if(iResultCode==1){
			LoadUserInfo();
		}
	}
}
