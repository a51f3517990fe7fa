/*
 * Lets a logged-in user change the password. The three form fields are validated locally, then the
 * old and new passwords go to AccountHttpUtil.ChangePassword together with the stored account id.
 * A progress dialog stays up from the request until _hdl_changepassword receives the reply, which
 * either shows the server's message or closes the screen with result 1.
 */
package com.ixleto.cooke.account.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.http.AccountHttpUtil;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.MD5;

import java.util.ArrayList;

public class ChangePasswordActivity extends ActivityBase implements View.OnClickListener {
    private EditText pwd_old, pwd_new, pwd_new_repeat;
    private Button reset_pwd,change_pwd;
    /**
     * Field text captured on each tap of the change button and passed to the request.
     */
    private String pwd_oldString;
    private String pwd_newString;
    private String pwd_new_repeatString;
    private ProgressDialog progressDialog;
    private String strAccountID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitleText("修改密码");
        setAbContentView(R.layout.account_changepassword_layout);
        pwd_old = (EditText) findViewById(R.id.account_pwd_old);
        pwd_new = (EditText) findViewById(R.id.account_pwd_new);
        pwd_new_repeat = (EditText) findViewById(R.id.account_pwd_new_re);
        change_pwd=(Button) findViewById(R.id.account_change_pwd);
        change_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int iViewID = v.getId();
        switch (iViewID) {
            // The checks stop at the first failure: old empty, new empty, repeat empty, then new
            // against repeat. For example, old "a", new "b" and repeat "c" pass the empty checks
            // and stop at the mismatch toast. An old password equal to the new one is not rejected
            // here.
            case R.id.account_change_pwd:
                pwd_oldString = pwd_old.getText().toString();
                pwd_newString = pwd_new.getText().toString();
                pwd_new_repeatString = pwd_new_repeat.getText().toString();
                // The account id is re-read on every tap, so the request uses the login stored at
                // that moment.
                strAccountID = ContextData.getAccountID(this);
                if (pwd_oldString.equals("")) {
                    showToast("旧密码不能为空！");
                } else if (pwd_newString.equals("")) {
                    showToast("新密码不能为空！");
                } else if (pwd_new_repeatString.equals("")) {
                    showToast("重复密码不能为空！");
                } else if (!pwd_newString.equals(pwd_new_repeatString)) {
                    showToast("两次新密码输入不一致！");
                } else {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("正在修改请稍候……");
                    // Touching outside the dialog cannot close it, so the form stays covered while
                    // a request is pending; the handler or the catch below closes it.
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    try {
                        // The server checks the old password; a wrong one comes back as the error.
                        AccountHttpUtil.ChangePassword(ChangePasswordActivity.this, strAccountID, pwd_oldString, pwd_newString, _hdl_changepassword);
                    } catch (Exception e) {
                        // If the request cannot be started, no reply will arrive, so the dialog is
                        // closed here.
                        progressDialog.dismiss();
                        LogHelp.writeLog(e);
                    }
                }
                break;
        }
    }


    private Handler _hdl_getpassword = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 2) {
                    progressDialog.dismiss();
                    LogHelp.writeLog(msg.obj.toString());
                    toInitFailed("抱歉，获取数据出错！");
                } else if (msg.what == 1) {


                    ArrayList<UserModel> lst = (ArrayList<UserModel>) msg.obj;
                    for (int i = 0; i < lst.size(); i++) {
                        UserModel mdl = lst.get(i);
                        String pwd = mdl.Pwd;
                        String strMD5Pwd = MD5.getMD5String(pwd_oldString);
                        if (pwd.equals(strMD5Pwd)) {
                            AccountHttpUtil.ChangePassword(ChangePasswordActivity.this, strAccountID, pwd_oldString, pwd_newString, _hdl_changepassword);
                        } else {
                            progressDialog.dismiss();
                            showToast("您输入的密码不正确！");
                        }


                    }
                }

            } catch (Exception e) {

            }
        }

    };

    /**
     * Always closes the progress dialog first. what 2 logs the server's text and shows it to the
     * user. what 1 returns result 1 so the caller can tell success from backing out, then closes
     * the screen.
     */
    private Handler _hdl_changepassword = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 2) {
                LogHelp.writeLog(msg.obj.toString());
                 showToast(msg.obj.toString());
            } else if (msg.what == 1) {
                setResult(1);
                finish();
                showToast("密码修改成功！");
            }


        }

    };

}
