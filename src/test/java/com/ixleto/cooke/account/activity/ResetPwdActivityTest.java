package com.ixleto.cooke.account.activity;

import static com.ixleto.cooke.account.activity.LogInActivityTest.clickForToast;
import static com.ixleto.cooke.account.activity.LogInActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingTabView;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reset the password with a check code sent to the mobile or the e-mail; the ID goes back to login. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest extends AppTestBase {

    static String text(android.app.Activity act, int iID) {
        return ((TextView) act.findViewById(iID)).getText().toString();
    }

    @Test
    public void resetsByMobileAndLogsInWithTheNewPassword() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        login.findViewById(R.id.account_login_btn_resetpwd).performClick();
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        ResetPwdActivity reset = follow(login, ResetPwdActivity.class);
        idleFor(10);
        type(reset, R.id.account_resetbymobile_edtxt_phone, "13800000001");
        reset.findViewById(R.id.account_resetbymobile_btn_send).performClick();
        waitFor(() -> text(reset, R.id.account_resetbymobile_txv_alert).contains("13800000001"));
        assertFalse(reset.findViewById(R.id.account_resetbymobile_btn_send).isEnabled());

        type(reset, R.id.account_resetbymobile_edtxt_pwd, "654321");
        type(reset, R.id.account_resetbymobile_edtxt_confirmpwd, "654321");
        type(reset, R.id.account_resetbymobile_edtxt_code, "x");
        clickForToast(reset, R.id.account_resetbymobile_btn_cmt, "验证码不正确！");
        type(reset, R.id.account_resetbymobile_edtxt_code, server.state.outbox.get("13800000001"));
        reset.findViewById(R.id.account_resetbymobile_btn_cmt).performClick();
        waitFor(reset::isFinishing);

        shadowOf(login).receiveResult(request, 1, shadowOf(reset).getResultIntent());
        assertEquals("13800000001", text(login, R.id.account_login_edtxt_userid));
        type(login, R.id.account_login_edtxt_pwd, "654321");
        login.findViewById(R.id.account_login_btn_Login).performClick();
        waitFor(login::isFinishing);
        assertEquals("1001", ContextData.getAccountID(ctx()));
    }

    @Test
    public void resetsByEmail() {
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        ((AbSlidingTabView) reset.findViewById(R.id.account_resetpwd_tab_reset)).getViewPager().setCurrentItem(1, false);
        idleFor(10);
        type(reset, R.id.account_resetbyemail_edtxt_email, "test@example.com");
        reset.findViewById(R.id.account_resetbyemail_btn_send).performClick();
        waitFor(() -> server.state.outbox.containsKey("test@example.com"));
        type(reset, R.id.account_resetbyemail_edtxt_pwd, "abcdef");
        type(reset, R.id.account_resetbyemail_edtxt_confirmpwd, "abcdef");
        type(reset, R.id.account_resetbyemail_edtxt_code, server.state.outbox.get("test@example.com"));
        reset.findViewById(R.id.account_resetbyemail_btn_cmt).performClick();
        waitFor(reset::isFinishing);
        assertEquals("test@example.com", shadowOf(reset).getResultIntent().getStringExtra("ID"));
        assertEquals("6AtQFwmJUPxYqtg8jBSXjg==\n", server.state.account("1001").Password);
    }
}
