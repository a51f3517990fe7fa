/*
 * Collects a feedback message and an optional contact phone, and sends them with the account ID
 * and the device IMEI through AccountHttpUtil.FeedBack. The reply lands on _hdl_feedback, which
 * either reports the error or thanks the user and clears both fields.
 */
package com.ixleto.cooke.account.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.http.AccountHttpUtil;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.DeviceInfo;

public class UserFeedbackActivity extends ActivityBase{
	/*
	 * 反馈建议
	 */
	private EditText feedback_text;
	private EditText feedback_phone;
	private Button feedback_OK;
	//////////////文本及变量////////////////////////
	private String TitleName;//标题
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setTitle();
    	
    	setAbContentView(R.layout.account_userfeedback_layout);
    	
    	feedback_text=(EditText) findViewById(R.id.feedback_text);
    	feedback_phone=(EditText) findViewById(R.id.feedback_phone);
    	feedback_OK=(Button) findViewById(R.id.feedback_OK);
    	
    	feedback_OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty feedback text blocks sending; the phone field is sent as it is,
				// even when blank.
				if(feedback_text.getText().toString().equals("")){
					showToast("建议不能为空！请重新输入！");
				}
				else{
					//获取账户ID
					String strAccountID = ContextData.getAccountID(UserFeedbackActivity.this);
					
					//获取手机信息
					String  imeiString= DeviceInfo.getIMEI(UserFeedbackActivity.this);
					
					AccountHttpUtil.FeedBack(UserFeedbackActivity.this, strAccountID, feedback_text.getText().toString(), feedback_phone.getText().toString(), imeiString, _hdl_feedback);
				}
			}
    		
    	});
    }
    
    private Handler _hdl_feedback = new Handler(){
		public void handleMessage(Message msg) {
			// Only a what of 2 is treated as failure; any other reply value counts as success and
			// clears the form.
			if(msg.what==2){
				HandError(msg);
			}
			else{
				showToast("发送成功！感谢您的宝贵意见！");
				feedback_text.setText("");
				feedback_phone.setText("");
			}
		};
	};
    
    private void setTitle() {
		TitleName="用户反馈";
		
		// Stores the title bar in the shared mAbTitleBar field before setting its text.
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(TitleName);
		
	}
}
