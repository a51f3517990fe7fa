/*
 * Tests password reset by mobile and by e-mail across the two tabs of an AbSlidingTabView, and
 * holds the text helper used by the other tests. Check codes the screens send land in
 * server.state.outbox, keyed by phone or e-mail. The tests read them back to type the right code.
 * On success the screen finishes with the ID in its result, which the login screen puts in its ID
 * field. Two tests cover the lifecycle: the e-mail tab after its fragment view is destroyed and
 * made again, and answers that arrive after the activity is destroyed.
 */
package com.ixleto.cooke.account.activity;

import static com.ixleto.cooke.account.activity.LogInActivityTest.clickForToast;
import static com.ixleto.cooke.account.activity.LogInActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingTabView;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Reset the password with a check code sent to the mobile or the e-mail; the ID goes back to login. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest extends AppTestBase {

    /**
     * Works for labels and edit fields alike, since both are TextViews.
     */
    static String text(android.app.Activity act, int iID) {
        return ((TextView) act.findViewById(iID)).getText().toString();
    }

    @Test
    public void resetsByMobileAndLogsInWithTheNewPassword() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        login.findViewById(R.id.account_login_btn_resetpwd).performClick();
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        ResetPwdActivity reset = follow(login, ResetPwdActivity.class);
        // Idles so the pager's tab fragments are attached and their views exist before their
        // fields are looked up.
        idleFor(10);
        type(reset, R.id.account_resetbymobile_edtxt_phone, "13800000001");
        reset.findViewById(R.id.account_resetbymobile_btn_send).performClick();
        waitFor(() -> text(reset, R.id.account_resetbymobile_txv_alert).contains("13800000001"));
        // After a send, the send button stays disabled, so a second code cannot be asked for at
        // once.
        assertFalse(reset.findViewById(R.id.account_resetbymobile_btn_send).isEnabled());

        type(reset, R.id.account_resetbymobile_edtxt_pwd, "654321");
        type(reset, R.id.account_resetbymobile_edtxt_confirmpwd, "654321");
        type(reset, R.id.account_resetbymobile_edtxt_code, "x");
        // A wrong code is refused with a toast, and the screen stays open.
        clickForToast(reset, R.id.account_resetbymobile_btn_cmt, "验证码不正确！");
        // outbox maps the phone number to the code last sent to it.
        type(reset, R.id.account_resetbymobile_edtxt_code, server.state.outbox.get("13800000001"));
        reset.findViewById(R.id.account_resetbymobile_btn_cmt).performClick();
        waitFor(reset::isFinishing);

        // The result carries the phone number as the ID, which login shows in its user ID field.
        // The new password then signs in account 1001.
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
        type(reset, R.id.account_resetbyemail_edtxt_confirmpwd, "ABCDEF");
        type(reset, R.id.account_resetbyemail_edtxt_code, server.state.outbox.get("test@example.com"));
        // The confirmation differs only in case, and that is refused even with the right code.
        clickForToast(reset, R.id.account_resetbyemail_btn_cmt, "两次密码输入不一致！");
        type(reset, R.id.account_resetbyemail_edtxt_confirmpwd, "abcdef");
        reset.findViewById(R.id.account_resetbyemail_btn_cmt).performClick();
        waitFor(reset::isFinishing);
        // The result's ID extra is the e-mail address that was typed.
        assertEquals("test@example.com", shadowOf(reset).getResultIntent().getStringExtra("ID"));
        // Password becomes the value the server stores for the new password.
        assertEquals("6AtRFshEZNmRevj6sQUBqy==\n", server.state.account("1001").Password);
    }

    @Test
    public void theEmailTabSendsAgainAfterItsViewIsMadeAgain() {
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        idleFor(10);
        type(reset, R.id.account_resetbyemail_edtxt_email, "test@example.com");
        reset.findViewById(R.id.account_resetbyemail_btn_send).performClick();
        // The alert line fills in once the code is sent.
        waitFor(() -> !text(reset, R.id.account_resetbyemail_txv_alert).isEmpty());
        FragmentManager fm = reset.getSupportFragmentManager();
        int iPager = ((AbSlidingTabView) reset.findViewById(R.id.account_resetpwd_tab_reset)).getViewPager().getId();
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager ID + ":" + position,
        // so position 1 finds the e-mail tab.
        Fragment email = fm.findFragmentByTag("android:switcher:" + iPager + ":1");
        // Detaching and then attaching destroys the fragment's view and creates it again while
        // keeping the fragment itself. executePendingTransactions makes each step happen at once.
        fm.beginTransaction().detach(email).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(email).commit();
        fm.executePendingTransactions();

        // The recreated view must be wired up again: a second send must fill the alert and disable
        // the button.
        type(reset, R.id.account_resetbyemail_edtxt_email, "test@example.com");
        reset.findViewById(R.id.account_resetbyemail_btn_send).performClick();
        waitFor(() -> !text(reset, R.id.account_resetbyemail_txv_alert).isEmpty());
        assertFalse(reset.findViewById(R.id.account_resetbyemail_btn_send).isEnabled());
    }

    @Test
    public void anAnswerAfterTheScreenIsLeftIsDropped() throws Exception {
        // The latch holds back both server answers until the activity is gone.
        CountDownLatch gate = new CountDownLatch(1);
        AtomicInteger answered = new AtomicInteger();
        for (String strOp : new String[] { "ResetPwdByMb", "ResetPwdByEmail" }) {
            // Both reset operations block on the gate, then count themselves and return a success
            // text.
            server.on("/Account/ResetSv.aspx", strOp, req -> {
                gate.await();
                answered.incrementAndGet();
                return "密码已重置，请重新登录。";
            });
        }
        ActivityController<ResetPwdActivity> c = Robolectric.buildActivity(ResetPwdActivity.class).setup();
        idleFor(10);
        // Both submit buttons are clicked while the answers are held back. Both tabs' views exist
        // after setup and idling.
        c.get().findViewById(R.id.account_resetbymobile_btn_cmt).performClick();
        c.get().findViewById(R.id.account_resetbyemail_btn_cmt).performClick();
        // The activity goes through pause, stop and destroy before any answer is let through.
        c.pause().stop().destroy();
        gate.countDown();
        // Waits until the server has answered both calls, gives the client time to receive them,
        // then runs the main looper so any posted callbacks run against the destroyed activity.
        // The test passes if none of them throws.
        waitFor(() -> answered.get() == 2);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
