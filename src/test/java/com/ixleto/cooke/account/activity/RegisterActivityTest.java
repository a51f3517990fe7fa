/*
 * Covers registration: the trip from the login screen to RegisterActivity and back, and the
 * user-ID check made when the ID field loses focus. It also covers the password checks on submit,
 * failing server calls, and RegSuccessActivity leading on to login. Results are handed back to the
 * login screen with receiveResult, using the request recorded when it was started.
 */
package com.ixleto.cooke.account.activity;

import static com.ixleto.cooke.account.activity.LogInActivityTest.clickForToast;
import static com.ixleto.cooke.account.activity.LogInActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register from the login screen, the ID check and the password match, and RegSuccessActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTestBase {

    /**
     * Calls the focus listener directly with hasFocus false, which is what starts the ID check.
     * Focus itself is never moved.
     */
    static void leaveIdField(RegisterActivity reg) {
        View id = reg.findViewById(R.id.account_register_edtxt_userid);
        id.getOnFocusChangeListener().onFocusChange(id, false);
    }

    /**
     * Reads the inline info line where the screen puts its check messages.
     */
    static String info(RegisterActivity reg) {
        return ((TextView) reg.findViewById(R.id.account_register_txv_info)).getText().toString();
    }

    @Test
    public void registersAndHandsTheNewIdToTheLoginScreen() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        login.findViewById(R.id.account_login_btn_register).performClick();
        // The request is kept so the registration result can be fed back to the login screen
        // later.
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisterActivity reg = follow(login, RegisterActivity.class);
        type(reg, R.id.account_register_edtxt_userid, "newbie");
        type(reg, R.id.account_register_edtxt_pwd, "abc123");
        type(reg, R.id.account_register_edtxt_confirmpwd, "abc123");
        reg.findViewById(R.id.account_register_btn_ok).performClick();
        waitFor(reg::isFinishing);
        // Result code 1 marks a completed registration.
        assertEquals(1, shadowOf(reg).getResultCode());

        // Handing the result back fills the login fields with the new ID and password, so a bare
        // click on Login then signs in as the new user.
        shadowOf(login).receiveResult(request, 1, shadowOf(reg).getResultIntent());
        login.findViewById(R.id.account_login_btn_Login).performClick();
        waitFor(login::isFinishing);
        assertEquals("newbie", ContextData.getUser(ctx()).Name);
    }

    @Test
    public void checksTheIdWhenTheFieldIsLeftAndThePasswordsMatch() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.account_register_edtxt_userid, "test");
        leaveIdField(reg);
        // The ID "test" already exists on the server, so the check shows the exists message. An
        // unused ID clears the line.
        waitFor(() -> info(reg).equals("该用户名已存在！"));
        type(reg, R.id.account_register_edtxt_userid, "someone");
        leaveIdField(reg);
        waitFor(() -> info(reg).isEmpty());

        type(reg, R.id.account_register_edtxt_pwd, "abc123");
        type(reg, R.id.account_register_edtxt_confirmpwd, "abc124");
        reg.findViewById(R.id.account_register_btn_ok).performClick();
        // The password checks run on the device: the info line changes right after the click, with
        // no wait.
        assertEquals("两次输入密码不一致！", info(reg));
        // Case counts, so ABC124 and abc124 still differ.
        type(reg, R.id.account_register_edtxt_pwd, "ABC124");
        reg.findViewById(R.id.account_register_btn_ok).performClick();
        assertEquals("两次输入密码不一致！", info(reg));
        // With an empty password the empty message wins over the mismatch, so emptiness is checked
        // first.
        type(reg, R.id.account_register_edtxt_pwd, "");
        reg.findViewById(R.id.account_register_btn_ok).performClick();
        assertEquals("密码不能为空！", info(reg));
        // None of the refused submissions added an account. The count stays at the two accounts
        // the server state starts with.
        assertEquals(2, server.state.accounts.size());

        // A failed check or register shows the server's text instead of crashing.
        server.on("/Account/RegisterSv.aspx", "IsUerIdExists", req -> {
            throw new Exception("服务暂不可用");
        });
        // Leaving the field again runs the failing check, and its exception text must come up as a
        // toast.
        leaveIdField(reg);
        waitFor(() -> "服务暂不可用".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.account_register_edtxt_userid, "test");
        type(reg, R.id.account_register_edtxt_pwd, "abc124");
        // The ID check is failing, so only the register call can refuse the taken ID. The screen
        // shows its message and stays open.
        clickForToast(reg, R.id.account_register_btn_ok, "该用户名已存在！");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void regSuccessShowsTheIdAndLeadsToLogin() {
        // The success screen reads the UserID and Pwd extras.
        Intent intent = new Intent(ctx(), RegSuccessActivity.class).putExtra("UserID", "newbie").putExtra("Pwd", "abc123");
        RegSuccessActivity done = Robolectric.buildActivity(RegSuccessActivity.class, intent).setup().get();
        assertTrue(texts(done.getWindow().getDecorView()).contains("newbie"));
        done.findViewById(R.id.account_regsucc_btn_tologin).performClick();
        // Going on to login carries the password into the login screen's password field.
        LogInActivity login = follow(done, LogInActivity.class);
        assertEquals("abc123", ((TextView) login.findViewById(R.id.account_login_edtxt_pwd)).getText().toString());
    }
}
