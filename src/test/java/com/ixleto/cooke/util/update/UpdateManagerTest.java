/*
 * Drives the app update flow under Robolectric against the test server that AppTestBase provides.
 * The first test starts ShelfActivity, waits for the offer dialog, presses update, and waits for
 * an ACTION_VIEW intent whose file matches the served APK byte for byte. The second marks the
 * server's update as forced and opens the check from the shelf menu. The third removes the network
 * and expects the check to close its progress dialog and show a toast. offer() is shared: it waits
 * for the latest AlertDialog whose title starts with 软件更新.
 */
package com.ixleto.cooke.util.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;

import com.ab.global.AbMenuItem;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.activity.ShelfActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App update: Update.xml from the server, the offer, the APK download and the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest extends AppTestBase {

    /**
     * The offer appears only after an asynchronous fetch, so this polls for it. Matching only the
     * title prefix accepts any version number.
     */
    private static AlertDialog offer() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("软件更新"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void shelfStartOffersTheNewVersionAndInstallsTheDownloadedApk() throws Exception {
        mountStorage();
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        AlertDialog dlg = offer();
        assertEquals("软件更新1.1", shadowOf(dlg).getTitle().toString());
        // The expected title and message follow the server's update data: each item is numbered
        // and ends with a newline.
        assertEquals("本次版本更新内容：\n1.新增单词测试\n2.修正若干问题\n", shadowOf(dlg).getMessage().toString());
        assertEquals("稍后更新", dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so intents that are not
            // ACTION_VIEW are passed over and the next poll looks at the following one.
            Intent i = shadowOf(shelf).getNextStartedActivity();
            if (i == null || !Intent.ACTION_VIEW.equals(i.getAction())) {
                return false;
            }
            assertEquals("application/vnd.android.package-archive", i.getType());
            try {
                assertArrayEquals(new URL(server.url("/apk/cooke.apk")).openStream().readAllBytes(),
                        Files.readAllBytes(new File(i.getData().getPath()).toPath()));
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so read failures are wrapped and
                // still fail the test.
                throw new AssertionError(e);
            }
            return true;
        });
    }

    @Test
    public void aForcedUpdateFromTheMenuOffersOnlyUpdateOrExit() {
        // This is set before the activity is built, so the check made at startup already sees the
        // forced update.
        server.state.update.force = true;
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        // The startup offer is dismissed so that the next offer found comes from the menu check.
        offer().dismiss();
        shelf.getTitleBar().getLogoView().performClick();
        GridView menu = (GridView) shelf.findViewById(R.id.account_main_grid_menu);
        int i = 0;
        // The entry is found by its text rather than by its position. If the text is missing,
        // getItem runs past the end and throws.
        while (!"检查更新".equals(((AbMenuItem) menu.getAdapter().getItem(i)).getText())) {
            i++;
        }
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The manual check shows a ProgressDialog at once, before the server replies.
        assertEquals(ProgressDialog.class, progress.getClass());
        AlertDialog dlg = offer();
        assertFalse(progress.isShowing());
        assertEquals("更新", dlg.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("退出", dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // A forced offer cannot be cancelled, so Back does not close it.
        assertFalse(shadowOf(dlg).isCancelable());
    }

    @Test
    public void aCheckWithoutNetworkClosesItsProgressAndSaysSo() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // With no active network the check cannot reach the server.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With true, the check shows a progress dialog, as the next line expects.
        new UpdateManager(a).checkUpdate(true);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("网络连接不可用！", ShadowToast.getTextOfLatestToast());
    }
}
