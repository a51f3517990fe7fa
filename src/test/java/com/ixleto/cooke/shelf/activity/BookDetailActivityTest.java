/*
 * Drives the course detail screen against the inherited stub server, whose ServerState and ShopOps
 * data the tests extend. It covers getting free, paid and monthly courses, installing courses and
 * units through InstallDlg, opening catalog rows, posting and paging comments, and ordering paper
 * books. Each test opens the screen with open and checks outcomes on the server state or, through
 * one, in the app's system database. confirmInstall steps the main looper by hand around dialog
 * closes, and node and clickRow find catalog rows by their text.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.InsufficientDlg;
import com.ixleto.cooke.account.activity.LogInActivity;
import com.ixleto.cooke.shelf.adapter.CatalogNode;
import com.ixleto.cooke.shelf.model.JudgeModel;
import com.ixleto.cooke.util.SharedPreferUtil;
import com.ixleto.cooke.util.db.DBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.locks.LockSupport;

import stubserver.ServerState;
import stubserver.ShopOps;

/** The course detail screen against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest extends AppTestBase {

    /**
     * The course id goes in as the ID extra. The name label is looked up by polling, so the screen
     * is handed back only once that view can be found.
     */
    private static BookDetailActivity open(String strID) {
        Intent intent = new Intent(ctx(), BookDetailActivity.class).putExtra("ID", strID);
        BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().visible().get();
        waitFor(() -> a.findViewById(R.id.shelf_bookdetail_name2_lbl) != null);
        return a;
    }

    private static boolean shown(BookDetailActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns column 0 of the first row, or null when no row matches; try-with-resources closes
     * the cursor.
     */
    private static String one(String strDB, String strSql) {
        try (Cursor c = DBUtil.query(ctx(), strDB, strSql)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Presses Yes in the InstallDlg the screen opened, once it has the package, and runs the UI
     * thread's tasks one at a time until it has closed: what the closing task starts has not
     * reached the UI thread yet.
     */
    private static void confirmInstall() {
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof InstallDlg);
        waitFor(() -> dlg.findViewById(R.id.shelf_installdlg_btn_Yes).isEnabled()
                && texts(dlg.getWindow().getDecorView()).contains("是否确认安装"));
        dlg.findViewById(R.id.shelf_installdlg_btn_Yes).performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop is capped at 15 s, so a dialog that never closes fails the assert below instead
        // of hanging. While the looper is idle it parks 20 ms to let background work post its next
        // task.
        for (long end = System.currentTimeMillis() + 15000; dlg.isShowing() && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) {
                LockSupport.parkNanos(20_000_000L);
            } else {
                main.runOneTask();
            }
        }
        assertTrue(!dlg.isShowing());
    }

    /** The catalog tree's node of that name. */
    private static CatalogNode node(BookDetailActivity a, String strName) {
        // Scans from row 0 with no upper bound, so the caller must pass a name that is in the
        // tree.
        ListAdapter adpt = ((CatalogTree) a.findViewById(R.id.shelf_bookdetail_catalog_tree)).getAdapter();
        for (int i = 0;; i++) {
            if (((CatalogNode) adpt.getItem(i)).getText().equals(strName)) {
                return (CatalogNode) adpt.getItem(i);
            }
        }
    }

    /** Clicks the catalog tree's row of that name. */
    private static void clickRow(BookDetailActivity a, String strName) {
        CatalogTree tree = a.findViewById(R.id.shelf_bookdetail_catalog_tree);
        ListAdapter adpt = tree.getAdapter();
        for (int i = 0; i < adpt.getCount(); i++) {
            if (((CatalogNode) adpt.getItem(i)).getText().equals(strName)) {
                // Passes a fresh row view and uses the position as the id, so the tree's click
                // listener sees a tap on that row.
                tree.performItemClick(adpt.getView(i, null, tree), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + strName);
    }

    @Test
    public void freeCourseIsGotInstalledAndOpened() {
        // Signs in as account 1001 first, so the screen shows the get button for a signed-in user.
        signIn("1001", "test");
        BookDetailActivity a = open("101");
        String strTexts = texts(a.getWindow().getDecorView());
        // texts joins the view texts with newlines, so this checks that name, author, publisher
        // and price appear in that order.
        assertTrue(strTexts, strTexts.contains("小学英语三年级上册\n作者:王华\n出版方:外语教学出版社\n免费"));
        assertTrue(strTexts.contains("第一单元 Hello"));
        // getRating returns a float, so it is cast to int for the compare.
        assertEquals(4, (int) ((RatingBar) a.findViewById(R.id.shelf_bookdetail_judge1_rbar)).getRating());
        assertTrue(shown(a, R.id.shelf_bookdetail_toshelf_btn));
        assertTrue(shown(a, R.id.shelf_bookdetail_btn_freeget));

        a.findViewById(R.id.shelf_bookdetail_btn_freeget).performClick();
        confirmInstall();
        // The server records the get first; the local Course row then takes the same GetWay.
        waitFor(() -> server.state.getWay("1001", "101") == 2);
        waitFor(() -> "2".equals(one(ContextData.GetSysDB(), "select GetWay from Course where CourseID='101'")));
        assertTrue(shown(a, R.id.haveget_img));
        assertTrue(shown(a, R.id.shelf_bookdetail_cancleshelf_btn));

        // An uninstalled unit opens its own InstallDlg when clicked.
        clickRow(a, "第一单元 Hello");
        confirmInstall();
        // The unit's new rows are read off the UI thread, but join the tree only on it.
        LockSupport.parkNanos(1_000_000_000L);
        // The node still has no children because the looper has not been run since the install.
        assertTrue(node(a, "第一单元 Hello").getChildren().isEmpty());
        // The tree reaches 4 rows only after the UI thread has added the unit's rows.
        waitFor(() -> ((CatalogTree) a.findViewById(R.id.shelf_bookdetail_catalog_tree)).getAdapter().getCount() == 4);
        clickRow(a, "音画课文");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaTextActivity.class.getName(), next.getComponent().getClassName());
        // The two extras name the unit and the clicked row, whose ids start with that unit's id.
        assertEquals("10101", next.getStringExtra("ColumnSetID"));
        assertEquals("1010102", next.getStringExtra("ColumnID"));
            assertEquals("1010102", next.getStringExtra("ColumnID"));

        // Opened again, the course comes from the shelf; 移出收藏 takes it off.
        BookDetailActivity local = open("101");
        // Reopened, the screen shows the remove button at once, because the course is now on the
        // shelf.
        assertTrue(shown(local, R.id.shelf_bookdetail_cancleshelf_btn));
        assertTrue(texts(local.getWindow().getDecorView()).contains("音画课文"));
        waitFor(() -> shown(local, R.id.haveget_img));
        local.findViewById(R.id.shelf_bookdetail_cancleshelf_btn).performClick();
        waitFor(() -> shown(local, R.id.shelf_bookdetail_toshelf_btn));
        // Removal deletes the local Course row, so the query finds nothing and returns null.
        assertEquals(null, one(ContextData.GetSysDB(), "select GetWay from Course where CourseID='101'"));
    }

    @Test
    public void paidCourseIsBoughtAfterSignIn() {
        // Nobody is signed in yet, so Buy sends the user to LogInActivity first.
        BookDetailActivity a = open("102");
        assertTrue(texts(a.getWindow().getDecorView()).contains("30酷币\n折后价:\n25酷币"));
        a.findViewById(R.id.shelf_bookdetail_buy_btn).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
        signIn("1001", "test");
        // Signing in before delivering the login result lets the screen go on to the pay dialog.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shelf_paydlg_txv_Info) != null);
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定支付25酷币用于购买《初中英语语法精讲》吗？",
                ((TextView) pay.findViewById(R.id.shelf_paydlg_txv_Info)).getText().toString());
        EditText coin = pay.findViewById(R.id.shelf_paydlg_edt_coin);
        EditText voucher = pay.findViewById(R.id.shelf_paydlg_edt_voucher);
        // The defaults put the whole discounted price of 25 on coins.
        assertEquals("25", coin.getText().toString());
        assertEquals("0", voucher.getText().toString());

        // Typed coins leave the rest to vouchers; coins and vouchers must add up to the price, and
        // the dialog stays open until they do.
        coin.requestFocus();
        coin.setText("30");
        // Thirty coins already exceed 25, so vouchers stay 0 and 30 + 0 ≠ 25 is refused.
        assertEquals("0", voucher.getText().toString());
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "对不起,总金额不对！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isShowing());
        coin.setText("20");
        // Twenty coins leave 25 − 20 = 5 to vouchers.
        assertEquals("5", voucher.getText().toString());
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InstallDlg);
        confirmInstall();
        // Account 1001 is charged the 20 coins and 5 vouchers typed, and the last transaction
        // records −20 coins.
        assertEquals(80, server.state.account("1001").Coin);
        assertEquals(-20, server.state.trans.get(server.state.trans.size() - 1).Coin);
        assertEquals(15, server.state.account("1001").Voucher);
        // The local row stores the full price of 25 as TotalPay.
        waitFor(() -> "25".equals(one(ContextData.GetSysDB(), "select TotalPay from Course where CourseID='102' and GetWay=1")));
        assertTrue(shown(a, R.id.haveget_img));
        assertTrue(!shown(a, R.id.shelf_bookdetail_buy_btn));
    }

    @Test
    public void shortBalanceOpensInsufficientDlg() {
        // Account 1002 cannot cover the price, so Buy opens InsufficientDlg instead of the pay
        // dialog.
        signIn("1002", "lapsed");
        BookDetailActivity a = open("102");
        a.findViewById(R.id.shelf_bookdetail_buy_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InsufficientDlg);
    }

    @Test
    public void monthlyCourseIsGotAndRefusedOnceThePlanLapsed() {
        signIn("1001", "test");
        BookDetailActivity a = open("103");
        // A monthly course hides Buy; it is got through its own button instead.
        assertTrue(!shown(a, R.id.shelf_bookdetail_buy_btn));
        a.findViewById(R.id.shelf_bookdetail_btn_mpayget).performClick();
        confirmInstall();
        waitFor(() -> "4".equals(one(ContextData.GetSysDB(), "select GetWay from Course where CourseID='103'")));
        assertEquals(4, server.state.getWay("1001", "103"));
        clickRow(a, "第一周");
        confirmInstall();
        waitFor(() -> ((CatalogTree) a.findViewById(R.id.shelf_bookdetail_catalog_tree)).getAdapter().getCount() == 4);

        // The screen reads IsJoinPay on each row click: 0 refuses with a toast and starts nothing,
        // while 1 opens WordModuleActivity.
        SharedPreferUtil.saveIntData(ctx(), "IsJoinPay", 0);
        clickRow(a, "听力单词");
        waitFor(() -> "对不起，包月已过期，无法继续学习！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        SharedPreferUtil.saveIntData(ctx(), "IsJoinPay", 1);
        clickRow(a, "听力单词");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WordModuleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("CourseID"));
    }

    private static String comment(AbPullListView lv, int i) {
        // Adds 1 to skip the entry that the pull list's adapter holds ahead of the comments.
        return ((JudgeModel) lv.getAdapter().getItem(i + 1)).Content;
    }


    @Test
    public void commentsArePagedRefreshedAndPosted() {
        // The five comments added here plus the posted one overflow a page. After posting, the
        // refresh shows 6 rows, and the footer then fetches a seventh row, the oldest comment.
        for (int i = 2; i <= 6; i++) {
            ShopOps.Comment m = new ShopOps.Comment();
            m.CourseID = "101";
            m.Note = "评论" + i;
            m.AddDt = "2014-04-0" + i + " 09:00:00";
            server.state.shop.comments.add(m);
        }
        BookDetailActivity a = open("101");
        ((android.support.v4.view.ViewPager) ((com.ab.view.sliding.AbSlidingTabView) a.findViewById(R.id.mAbSlidingTabView))
                .getViewPager()).setCurrentItem(2);
        waitFor(() -> a.findViewById(R.id.shelf_bookdetail_judgelist_lstv) != null);
        AbPullListView lv = a.findViewById(R.id.shelf_bookdetail_judgelist_lstv);
        waitFor(() -> lv.getAdapter().getCount() == 7);

        // The first comment of this device must carry stars.
        a.findViewById(R.id.shelf_bookdetail_btn_SendJudge).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shelf_txt) != null);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dlg.findViewById(R.id.star_comment).getVisibility() == View.VISIBLE);
        ((EditText) dlg.findViewById(R.id.shelf_txt)).setText("很实用");
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "请选择星级！".equals(ShadowToast.getTextOfLatestToast()));
        ((RatingBar) dlg.findViewById(R.id.ratingBar)).setRating(2);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list refreshes with the new comment on top; the next page still follows the first.
        waitFor(() -> rows(lv) == 6);
        assertEquals("很实用", comment(lv, 0));
        // Clicking the footer row, the adapter's last entry, fetches the next page.
        lv.performItemClick(lv.getFooterView(), lv.getAdapter().getCount() - 1, 0);
        waitFor(() -> rows(lv) == 7);
        assertEquals("很适合孩子", comment(lv, 6));

        // One comment a minute per course.
        a.findViewById(R.id.shelf_bookdetail_btn_SendJudge).performClick();
        // The refusal toast is checked without waiting, so it must be shown in the click itself.
        assertEquals("您操作太快！请一分钟后再试！", ShadowToast.getTextOfLatestToast());
    }

    /** Pull-up on a course without comments, then pulls while offline: each spinner stops. */
    @Test
    public void commentSpinnersStopOnAnEmptyPageAndOffline() {
        // Course 102 has no comments, so the pull-up page comes back empty.
        BookDetailActivity a = open("102");
        ((android.support.v4.view.ViewPager) ((com.ab.view.sliding.AbSlidingTabView) a.findViewById(R.id.mAbSlidingTabView))
                .getViewPager()).setCurrentItem(2);
        waitFor(() -> a.findViewById(R.id.shelf_bookdetail_judgelist_lstv) != null);
        AbPullListView lv = a.findViewById(R.id.shelf_bookdetail_judgelist_lstv);
        // Judging by the checks that follow, tap with 0 pulls the footer and tap with -1 pulls the
        // header.
        tap(lv, 0);
        assertTrue(withText(lv.getFooterView(), "正在加载...") != null);
        waitFor(() -> withText(lv.getFooterView(), "加载更多") != null);

        // A null active network makes the screen treat the device as offline.
        shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(lv, -1);
        assertEquals("对不起，请检查网络是否可用！", ShadowToast.getTextOfLatestToast());
        assertTrue(withText(lv.getHeaderView(), "下拉刷新") != null);
        tap(lv, 0);
        // Offline, the footer spinner must stop at once and show its idle text again.
        assertTrue(withText(lv.getFooterView(), "加载更多") != null);
    }

    @Test
    public void paperBooksAreOrdered() {
        // More of the publisher's paper books than the order list shows at once.
        for (int i = 1; i <= 15; i++) {
            ServerState.Course c = new ServerState.Course();
            // Gives IDs 901 to 9015 to paper books of course 101's publisher, at 10 each.
            c.CourseID = "90" + i;
            c.Name = "练习册" + i;
            c.PubName = "外语教学出版社";
            c.PaperPrice = 10;
            server.state.courses.add(c);
        }
        BookDetailActivity a = open("101");
        assertTrue(shown(a, R.id.shelf_bookdetail_buypagebook));
        a.findViewById(R.id.shelf_bookdetail_buypagebook).performClick();
        BuyPageBookActivity buy = follow(a, BuyPageBookActivity.class);
        buy.findViewById(R.id.shelf_pagebook).performClick();
        Intent pick = shadowOf(buy).getNextStartedActivity();
        BookOrderActivity order = Robolectric.buildActivity(BookOrderActivity.class, pick).setup().visible().get();
        ListView books = order.findViewById(R.id.shelf_bookorder_lstv);
        waitFor(() -> books.getChildCount() > 0);
        assertTrue(texts(order.getWindow().getDecorView()).contains("每单至少订购2册"));
        EditText count = books.getChildAt(0).findViewById(R.id.shelf_item_edit);
        // One copy is below the minimum of 2 per order shown on the screen, so Buy is refused.
        count.setText("1");
        order.findViewById(R.id.shelf_buy_btn).performClick();
        waitFor(() -> "不满足购买要求，请查看注意事项！".equals(ShadowToast.getTextOfLatestToast()));
        count.setText("3");
        // Scrolled to the end, each recycled row shows its own book; the count typed above stays.
        while (books.getLastVisiblePosition() < 15) {
            books.scrollListBy(50);
        }
        View last = books.getChildAt(books.getChildCount() - 1);
        assertEquals("练习册15", ((TextView) last.findViewById(R.id.shelf_bookorder_name)).getText().toString());
        EditText lastCount = last.findViewById(R.id.shelf_item_edit);
        // The recycled row must show its own count of 0 and not the 3 typed into row 0.
        assertEquals("0", lastCount.getText().toString());
        lastCount.setText("2");
        order.findViewById(R.id.shelf_buy_btn).performClick();
        waitFor(order::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        shadowOf(buy).receiveResult(pick, Activity.RESULT_OK, shadowOf(order).getResultIntent());
        // The counts of 3 and 2 make the 5 books that the order reply names below.
        assertTrue(texts(buy.getWindow().getDecorView()).contains("共花费51.75元"));

        ((EditText) buy.findViewById(R.id.shelf_recperson_edit)).setText("张三");
        ((EditText) buy.findViewById(R.id.shelf_rcvphone_edit)).setText("13800000000");
        ((EditText) buy.findViewById(R.id.shelf_rcvaddr_edit)).setText("北京市海淀区");
        buy.findViewById(R.id.shelf_commit_buy).performClick();
        // The progress dialog shows first, then the server's answer.
        waitFor(() -> "订单号：1，共5册，应付51.75元，货到付款。".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }
}
