/*
 * Checks the profile screen and the edit screens it opens: QQ bind and unbind, unbinding the
 * mobile with a check code, creating a user ID, binding an e-mail, changing the password, and a
 * profile that cannot be read. Edit screens finish with a result. returnTo hands that result to
 * the profile as the system would and waits for the reloaded field. Codes sent by the edit screens
 * are read back from server.state.outbox.
 */
package com.ixleto.cooke.account.activity;

import static com.ixleto.cooke.account.activity.LogInActivityTest.clickForToast;
import static com.ixleto.cooke.account.activity.LogInActivityTest.type;
import static com.ixleto.cooke.account.activity.ResetPwdActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.R;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerState.Account;

/** The profile: user ID, QQ, mobile and e-mail, and the password change. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends AppTestBase {

    /**
     * The mobile alert is filled in only after the profile has loaded from the server, so waiting
     * on it marks the screen as ready.
     */
    UserInfoActivity open() {
        UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> !text(ui, R.id.account_userinfo_txv_mobile_alert).isEmpty());
        return ui;
    }

    /** Lets the profile take the screen's result, as the system would, and waits for the reload. */
    static void returnTo(UserInfoActivity ui, android.app.Activity done, int iAlertID, String strAlert) {
        // onActivityResult is called directly with the finished screen's result code and intent,
        // since the built activities pass no results between them.
        ui.onActivityResult(0, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        waitFor(() -> text(ui, iAlertID).equals(strAlert));
    }

    @Test
    public void bindsQqAndUnbindsTheMobileWithACheckCode() {
        signIn("1001", "test");
        UserInfoActivity ui = open();
        assertEquals("test", text(ui, R.id.account_userinfo_txv_userid));
        // A bound mobile offers unbinding, while QQ still offers binding.
        assertEquals("解除绑定", text(ui, R.id.account_userinfo_txv_mobile_alert));
        assertEquals("绑定", text(ui, R.id.account_userinfo_txv_qq_alert));

        Tencent.setIdentity("qq-1001", "小王");
        // While QQ is unbound, a click binds it with the identity set on Tencent and shows the
        // nickname. A second click unbinds it and leaves QQ empty on the server.
        ui.findViewById(R.id.account_userinfo_lnlayout_qq).performClick();
        waitFor(() -> text(ui, R.id.account_userinfo_txv_qq).equals("小王"));
        assertEquals("qq-1001", server.state.account("1001").QQ);
        ui.findViewById(R.id.account_userinfo_lnlayout_qq).performClick();
        waitFor(() -> text(ui, R.id.account_userinfo_txv_qq_alert).equals("绑定"));
        assertEquals("", server.state.account("1001").QQ);

        ui.findViewById(R.id.account_userinfo_lnlayout_mobile).performClick();
        EditMobileActivity edit = follow(ui, EditMobileActivity.class);
        // With a mobile already bound, the phone field is disabled, so send goes to the stored
        // number.
        assertFalse(edit.findViewById(R.id.account_resetbymobile_edtxt_phone).isEnabled());
        edit.findViewById(R.id.account_resetbymobile_btn_send).performClick();
        waitFor(() -> server.state.outbox.containsKey("13800000001"));
        type(edit, R.id.account_resetbymobile_edtxt_code, server.state.outbox.get("13800000001"));
        edit.findViewById(R.id.account_resetbymobile_btn_cmt).performClick();
        waitFor(edit::isFinishing);
        // After unbinding, the alert offers binding again and the stored Mobile is empty.
        returnTo(ui, edit, R.id.account_userinfo_txv_mobile_alert, "绑定");
        assertEquals("", server.state.account("1001").Mobile);
    }

    @Test
    public void createsAUserIdAndBindsAnEmail() {
        Account a = server.state.account("1002");
        // An empty UserID makes the profile offer to create one.
        a.UserID = "";
        signIn("1002", "lapsed");
        UserInfoActivity ui = open();
        assertEquals("创建", text(ui, R.id.account_userinfo_txv_userid_alert));

        ui.findViewById(R.id.account_userinfo_lnlayout_userid).performClick();
        EditUserIDActivity create = follow(ui, EditUserIDActivity.class);
        type(create, R.id.account_register_edtxt_userid, "lapsed2");
        type(create, R.id.account_register_edtxt_pwd, "pw");
        type(create, R.id.account_register_edtxt_confirmpwd, "pw");
        create.findViewById(R.id.account_register_btn_ok).performClick();
        waitFor(create::isFinishing);
        // The new ID shows on the profile after the reload.
        returnTo(ui, create, R.id.account_userinfo_txv_userid, "lapsed2");

        ui.findViewById(R.id.account_userinfo_lnlayout_email).performClick();
        EditEmailActivity edit = follow(ui, EditEmailActivity.class);
        type(edit, R.id.account_resetbyemail_edtxt_email, "lapsed@example.com");
        edit.findViewById(R.id.account_resetbyemail_btn_send).performClick();
        waitFor(() -> server.state.outbox.containsKey("lapsed@example.com"));
        type(edit, R.id.account_resetbyemail_edtxt_code, server.state.outbox.get("lapsed@example.com"));
        edit.findViewById(R.id.account_resetbyemail_btn_cmt).performClick();
        waitFor(edit::isFinishing);
        returnTo(ui, edit, R.id.account_userinfo_txv_email, "lapsed@example.com");
    }

    @Test
    public void changesThePasswordOnlyWithTheOldOne() {
        // The server checks the old password: the stored one is never sent to the phone.
        server.on("/Account/GetPassword.aspx", "GetPwd", req -> {
            throw new Exception("not for the phone");
        });
        // The GetPwd handler throws, so the change can only succeed if the check of the old
        // password happens on the server.
        signIn("1001", "test");
        UserInfoActivity ui = open();
        ui.findViewById(R.id.account_userinfo_btn_chgpwd).performClick();
        ChangePasswordActivity chg = follow(ui, ChangePasswordActivity.class);
        type(chg, R.id.account_pwd_old, "000000");
        type(chg, R.id.account_pwd_new, "abcdef");
        type(chg, R.id.account_pwd_new_re, "abcdef");
        // A wrong old password is refused with a toast.
        clickForToast(chg, R.id.account_change_pwd, "您输入的密码不正确！");
        type(chg, R.id.account_pwd_old, "123456");
        chg.findViewById(R.id.account_change_pwd).performClick();
        waitFor(chg::isFinishing);
        // Password ends up with the same stored value as in the e-mail reset test, since both set
        // the new password to abcdef.
        assertEquals("6AtRFshEZNmRevj6sQUBqy==\n", server.state.account("1001").Password);
    }

    @Test
    public void aProfileThatCannotBeReadShowsTheErrorInsteadOfCrashing() {
        // The handler answers with a map holding only AccountID. Reading the profile then fails,
        // and the screen must show the JSONException text as a toast.
        server.on("/Account/EditUserSv.aspx", "GetUserByAccountID", req -> java.util.Collections.singletonMap("AccountID", "1001"));
        signIn("1001", "test");
        Robolectric.buildActivity(UserInfoActivity.class).setup();
        waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("JSONException"));
    }
}
