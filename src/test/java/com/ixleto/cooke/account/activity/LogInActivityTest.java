/*
 * Tests both login paths and holds the type and clickForToast helpers that the other account
 * screen tests import. Each test drives LogInActivity by clicks and waits on the asynchronous
 * answer through waitFor. It then checks the user stored by ContextData, the result code, and any
 * notice raised at login.
 */
package com.ixleto.cooke.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login with ID and password, and with QQ. */
@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest extends AppTestBase {

    /**
     * Sets the text in one step. Text watchers on the field see the change as they would after
     * typing, which other tests rely on for totals worked out as a field changes.
     */
    static void type(Activity act, int iID, String strText) {
        ((TextView) act.findViewById(iID)).setText(strText);
    }

    /** Clicks the view and waits for the toast it leads to. */
    static void clickForToast(Activity act, int iID, String strToast) {
        // Without this reset, a toast with the same text left from an earlier click would satisfy
        // the wait at once.
        ShadowToast.reset();
        act.findViewById(iID).performClick();
        // The toast follows a server round trip, so the helper polls until the latest toast equals
        // the wanted text instead of checking right after the click.
        waitFor(() -> strToast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logsInWithIdAndPasswordAndShowsTheNotice() {
        server.state.account("1001").Notice = "您的包月课程已更新";
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // Empty fields and a wrong password are refused.
        clickForToast(login, R.id.account_login_btn_Login, "用户名或密码错误！");
        type(login, R.id.account_login_edtxt_userid, "test");
        type(login, R.id.account_login_edtxt_pwd, "654321");
        clickForToast(login, R.id.account_login_btn_Login, "用户名或密码错误！");
        // Neither refusal may leave a user stored.
        assertNull(ContextData.getUser(ctx()));

        type(login, R.id.account_login_edtxt_pwd, "123456");
        login.findViewById(R.id.account_login_btn_Login).performClick();
        // A successful login finishes the activity with result code 1, and the account ID becomes
        // the one whose password was typed.
        waitFor(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("1001", ContextData.getAccountID(ctx()));
        // The account's Notice text becomes the first notification. Its content intent is set to
        // open MsgActivity.
        Notification notice = shadowOf((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("您的包月课程已更新", shadowOf(notice).getContentText());
        assertEquals(MsgActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void logsInWithQqAndStaysOutWhenCancelled() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // With a null identity the QQ login brings back nothing. After 100 ms of idling the screen
        // must still be open and no user signed in.
        Tencent.setIdentity(null, null);
        login.findViewById(R.id.account_login_img_QQ).performClick();
        idleFor(100);
        assertFalse(login.isFinishing());
        assertNull(ContextData.getUser(ctx()));

        // With an identity set, the signed-in user's Name is the given nickname, and the account's
        // QQ field holds the given ID.
        Tencent.setIdentity("qq-openid-7", "小明");
        login.findViewById(R.id.account_login_img_QQ).performClick();
        waitFor(login::isFinishing);
        assertEquals("小明", ContextData.getUser(ctx()).Name);
        assertEquals("qq-openid-7", server.state.account(ContextData.getAccountID(ctx())).QQ);
    }
}
