/*
 * Tests ShelfActivity, the home screen that shows installed courses in a grid. It covers the first
 * online start, marking a course that has a newer package, the update, open and delete actions,
 * the buttons to other screens, the side menu, and leaving with back twice. shelf() builds the
 * activity and waits for the grid's adapter. tile() asks the adapter for a new view instead of
 * reading the grid's laid-out children. The tests steer the app by changing server.state from the
 * base class.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.example.scancode.CaptureActivity;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.AccountMainFragement;
import com.ixleto.cooke.learnzone.activity.LearnZoneActivity;
import com.ixleto.cooke.shop.activity.ShopActivity;
import com.ixleto.cooke.sys.activity.DicActivity;
import com.ixleto.cooke.util.SharedPreferUtil;
import com.ixleto.cooke.util.db.DBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.AdapterView;

@RunWith(RobolectricTestRunner.class)
public class ShelfActivityTest extends AppTestBase {

    private ShelfActivity shelf() {
        ShelfActivity a = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        // The grid is looked up again on every check because a shelf reload can put a new one in
        // place.
        waitFor(() -> a.findViewById(R.id.shelf_grid_course) != null && grid(a).getAdapter() != null);
        return a;
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.shelf_grid_course);
    }

    /** The tile of position i, as the grid makes it. */
    private static View tile(Activity a, int i) {
        // A null convertView makes the adapter build a new tile, which works even before the grid
        // has laid out any children.
        return grid(a).getAdapter().getView(i, null, grid(a));
    }

    /** Whether the shelf shows its first course with the "new version" mark. */
    private static boolean marked(Activity a) {
        // The null checks let the wait run while a reload is swapping the grid or its adapter.
        return grid(a) != null && grid(a).getAdapter() != null
                && tile(a, 0).findViewById(R.id.shelf_bookadpt_img_new).getVisibility() == View.VISIBLE;
    }

    /** Installs a course package through the app's own InstallDlg. */
    private static void install(Activity a, String strCourseID) {
        int[] code = {0};
        // false installs the course package itself, not a column set.
        new InstallDlg(a, (iResult, obj) -> code[0] = iResult, strCourseID, strCourseID, strCourseID,
                ContextData.GetBookDB(strCourseID), false).show();
        // The shown dialog is taken from ShadowDialog to reach its views.
        InstallDlg dlg = (InstallDlg) ShadowDialog.getLatestDialog();
        waitFor(() -> texts(dlg.getWindow().getDecorView()).contains("是否确认安装"));
        dlg.findViewById(R.id.shelf_installdlg_btn_Yes).performClick();
        waitFor(() -> code[0] == 1);
    }

    private static int rows(String strDB, String strSql) {
        // Returns the number of rows the query yields, closing the cursor afterwards.
        Cursor c = DBUtil.query(ctx(), strDB, strSql);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void firstOnlineStartLogsStoresThePlanAndOpensTheShopOnAnEmptyShelf() {
        signIn("1001", "test");
        ShelfActivity a = shelf();
        // On an empty shelf, the first start opens the shop.
        assertEquals(ShopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The grid holds one tile even with nothing installed; the third test taps it to reach the
        // shop.
        assertEquals(1, grid(a).getAdapter().getCount());
        // The plan is stored as IsJoinPay 1 and a client log reaches the server, both
        // asynchronously.
        waitFor(() -> SharedPreferUtil.getIntData(ctx(), "IsJoinPay", 0) == 1 && !server.state.clientLogs.isEmpty());
        assertEquals("1001", server.state.clientLogs.get(0).get("AccountID"));
        assertEquals("1", server.state.clientLogs.get(0).get("IsLogIn"));
    }

    @Test
    public void versionSyncMarksACourseWithASuitableNewerPackage() {
        // Hides package 101_2 so the install gets version 1, then publishes it again so the sync
        // sees a newer package.
        server.state.pkgs.stream().filter(p -> p.PkgName.equals("101_2")).forEach(p -> p.Published = false);
        install(shelf(), "101");
        server.state.pkgs.forEach(p -> p.Published = true);

        ShelfActivity a = shelf();
        // The sync fills AllVersion of the system DB (course packages) and of each course DB.
        waitFor(() -> rows(ContextData.GetSysDB(), "select * from AllVersion where PkgName='101_2'") == 1
                && rows(ContextData.GetBookDB("101"), "select * from AllVersion where PkgName='10101_2'") == 1);
        // Any screen coming back reloads the shelf, which now marks the course.
        shadowOf(a).receiveResult(new Intent(a, ShopActivity.class), Activity.RESULT_CANCELED, null);
        waitFor(() -> marked(a));
        assertEquals("小学英语三年级上册", ((TextView) tile(a, 0).findViewById(R.id.shelf_bookadpt_lbl_name)).getText());

        // Tapping it asks to update or open.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        grid(a).performItemClick(tile(a, 0), 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("《小学英语三年级上册》内容有变化，马上更新吗？", shadowOf(ask).getMessage().toString());
        // The neutral button opens the course instead of updating it.
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the tasks the button click posted, so the start of the detail screen is recorded.
        idleFor(0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("ID"));

        // Long press: 更新 / 打开 / 删除; updating clears the mark.
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        // The menu info names position 0, the marked course.
        a.onCreateContextMenu(menu, grid(a), new AdapterView.AdapterContextMenuInfo(tile(a, 0), 0, 0));
        // While a newer package is marked, update is the first menu item.
        assertEquals("更新", menu.getItem(0).getTitle());
        a.onContextItemSelected(menu.getItem(0));
        InstallDlg dlg = (InstallDlg) ShadowDialog.getLatestDialog();
        waitFor(() -> texts(dlg.getWindow().getDecorView()).contains("是否确认安装"));
        dlg.findViewById(R.id.shelf_installdlg_btn_Yes).performClick();
        // Installing the update clears the new-version mark.
        waitFor(() -> !marked(a));

        menu = new ContextMenuBuilder(a);
        a.onCreateContextMenu(menu, grid(a), new AdapterView.AdapterContextMenuInfo(tile(a, 0), 0, 0));
        // Without a newer package, the menu starts with open, and delete is second.
        assertEquals("打开", menu.getItem(0).getTitle());
        assertEquals("删除", menu.getItem(1).getTitle());
        a.onContextItemSelected(menu.getItem(1));
        // After the delete, the grid is back to its single tile and the Course table is empty.
        waitFor(() -> grid(a) != null && grid(a).getAdapter().getCount() == 1);
        assertEquals(0, rows(ContextData.GetSysDB(), "select * from Course"));
    }

    @Test
    public void buttonsOpenTheirScreensAndTheMenuAndBackTwiceLeaves() {
        ShelfActivity a = shelf();
        // Discards the shop start the empty shelf made on creation.
        shadowOf(a).getNextStartedActivity();
        grid(a).performItemClick(tile(a, 0), 0, 0);
        assertEquals(ShopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.getTitleBar().findViewById(R.id.sys_btn_buy).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.shelf_scan_img).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.shelf_xuexiquan_img).performClick();
        assertEquals(LearnZoneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.shelf_dic_img).performClick();
        assertEquals(DicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The logo opens the side menu with the account fragment; back closes it.
        a.getTitleBar().getLogoView().performClick();
        // The side menu opens asynchronously, so the test waits until it is shown.
        waitFor(() -> a.findViewById(R.id.menu_frame).isShown());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof AccountMainFragement);
        // The first back only closes the open menu; it does not count toward leaving.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.findViewById(R.id.menu_frame).isShown());

        // Back twice goes home and logs the exit (the app then ends its process).
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no menu open, the first back only warns with a toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second back starts the home screen.
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The exit log is sent from another thread, so the test polls server.state in real time
        // for up to 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (server.state.clientLogs.stream().noneMatch(l -> l.get("IsLogIn").equals("0")) && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
        // A log with IsLogIn "0" marks the exit, against "1" on the first start.
        assertTrue(server.state.clientLogs.stream().anyMatch(l -> l.get("IsLogIn").equals("0")));
    }
}
