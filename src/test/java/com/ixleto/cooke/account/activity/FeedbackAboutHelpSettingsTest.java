/*
 * Drives the feedback, about, help and settings screens with Robolectric and checks both what they
 * show and what reaches server.state. Each test builds its activity fresh. The feedback test signs
 * in first, because the stored feedback carries the account ID.
 */
package com.ixleto.cooke.account.activity;

import static com.ixleto.cooke.account.activity.LogInActivityTest.clickForToast;
import static com.ixleto.cooke.account.activity.LogInActivityTest.type;
import static com.ixleto.cooke.account.activity.ResetPwdActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feedback, About, Help and the settings switches. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutHelpSettingsTest extends AppTestBase {

    @Test
    public void sendsFeedback() {
        signIn("1001", "test");
        UserFeedbackActivity act = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        // clickForToast clears earlier toasts first, so the empty-text refusal must come from this
        // click.
        clickForToast(act, R.id.feedback_OK, "建议不能为空！请重新输入！");
        type(act, R.id.feedback_text, "希望增加夜间模式");
        type(act, R.id.feedback_phone, "13900000000");
        clickForToast(act, R.id.feedback_OK, "发送成功！感谢您的宝贵意见！");
        // A successful send clears the text box. The feedback list then holds exactly this first
        // entry, with the text under Note and the signed-in account under strAccountID.
        assertEquals("", text(act, R.id.feedback_text));
        assertEquals("希望增加夜间模式", server.state.feedbacks.get(0).get("Note"));
        assertEquals("1001", server.state.feedbacks.get(0).get("strAccountID"));
    }

    @Test
    public void aboutShowsTheVersionAndHelpTheServersPage() throws Exception {
        AboutSystemActivity about = Robolectric.buildActivity(AboutSystemActivity.class).setup().get();
        assertEquals("版本名称：1.0", text(about, R.id.app_name));
        assertEquals("版本编码：1", text(about, R.id.app_code));

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The WebView shadow records the last URL the activity asked it to load, so the address
        // can be checked without rendering anything.
        String strUrl = shadowOf((WebView) help.findViewById(R.id.html_help)).getLastLoadedUrl();
        assertEquals(server.url("/help/index.aspx"), strUrl);
        // Fetching the URL confirms that the server really serves the help page, not just that the
        // address is built right. try-with-resources closes the stream.
        try (InputStream in = new URL(strUrl).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("使用帮助"));
        }
    }

    @Test
    public void settingsAreKeptAcrossRestarts() {
        SysSetActivity set = Robolectric.buildActivity(SysSetActivity.class).setup().get();
        set.findViewById(R.id.setting_xxtx_layout).performClick();
        // The first click on a fresh screen turns xxtx on and writes it to the "setting"
        // preferences. The default of false in the read makes a key that was never written fail
        // the check.
        assertTrue(set.getSharedPreferences("setting", 0).getBoolean("xxtx", false));
        // A new start reads the switch as on, so a click turns it off.
        SysSetActivity again = Robolectric.buildActivity(SysSetActivity.class).setup().get();
        again.findViewById(R.id.setting_xxtx_layout).performClick();
        // Each read uses the default opposite to the expected value, so a key that was never
        // written fails the check. yytx must stay off, because only the xxtx row was clicked.
        assertFalse(again.getSharedPreferences("setting", 0).getBoolean("xxtx", true));
        assertFalse(again.getSharedPreferences("setting", 0).getBoolean("yytx", false));
    }
}
