/*
 * Follows a scanned code from the shop's title bar to the screen it opens. scan answers the shop's
 * scanner request with a "QRCode" extra and then follows the shop to the screen it starts; the
 * tests read that screen's list or text and check the server state for what a claim or a top-up
 * changed. Claims and recharges need a signed-in user, and the gift test without one sees the
 * sign-in screen asked for instead.
 */
package com.ixleto.cooke.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.CoinCardActivity;
import com.ixleto.cooke.account.activity.LogInActivity;
import com.ixleto.cooke.shelf.activity.InstallDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A code scanned from the shop: a course list, a gift (Free|code) or a recharge card (Recharge|code,coin). */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends ShopTestBase {

    /** Scans strCode from the shop's title bar and opens the screen it leads to. */
    private <T extends Activity> T scan(String strCode, Class<T> cls) {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        withText(shop.getWindow().getDecorView(), "扫描").performClick();
        // The scan button starts the scanner for a result; its intent is taken so the answer goes
        // back to the same request.
        Intent scanner = shadowOf(shop).getNextStartedActivityForResult().intent;
        shadowOf(shop).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("QRCode", strCode));
        return follow(shop, cls);
    }

    private static AbPullListView list(Activity a, int id) {
        // The list and its adapter appear after the screen starts, so both are awaited.
        waitFor(() -> a.findViewById(id) != null && ((AbPullListView) a.findViewById(id)).getAdapter() != null);
        return a.findViewById(id);
    }

    @Test
    public void aScannedIsbnListsItsCourse() {
        // A code with neither prefix leads to the scan result list of matching courses.
        ScanResultActivity result = scan("9787560000028", ScanResultActivity.class);
        assertEquals("初中英语语法精讲", names(list(result, R.id.shop_scan_container)));
    }

    @Test
    public void aGiftIsClaimedOnceAndInstalled() {
        signIn("1001", "test");
        ScanSendClassActivity gift = scan("Free|GIFT2014", ScanSendClassActivity.class);
        AbPullListView lv = list(gift, R.id.shop_scansend_container);
        assertEquals("初中英语语法精讲,英语听力每日练", names(lv));

        // The row view comes from the adapter, so its claim button can be tapped without the list
        // being laid out.
        View row = lv.getAdapter().getView(1, null, lv);
        row.findViewById(R.id.shop_scan_lq).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InstallDlg);
        Dialog install = ShadowDialog.getLatestDialog();
        Button yes = install.findViewById(R.id.shelf_installdlg_btn_Yes);
        // The yes button is enabled and the install question shown only once the dialog is ready.
        waitFor(() -> yes.isEnabled() && texts(install.getWindow().getDecorView()).contains("是否确认安装"));
        yes.performClick();
        // After the install the server holds way 3 for user 1001 and course 102.
        waitFor(() -> server.state.getWay("1001", "102") == 3);
        assertEquals("已领取", ((Button) row.findViewById(R.id.shop_scan_lq)).getText().toString());
        // A fresh view of the same row shows the claimed mark too, so the claim is kept in the
        // row's data and not only in the old view.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.haveget_img).getVisibility());

        lv.getAdapter().getView(2, null, lv).findViewById(R.id.shop_scan_lq).performClick();
        // One code gives one course: a second claim is refused with a toast and the server keeps 0
        // for that course.
        waitFor(() -> "对不起，不能多次领取！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.state.getWay("1001", "103"));
    }

    @Test
    public void aGiftAsksToSignInFirst() {
        ScanSendClassActivity gift = scan("Free|GIFT2014", ScanSendClassActivity.class);
        AbPullListView lv = list(gift, R.id.shop_scansend_container);
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.shop_scan_lq).performClick();
        // Without a signed-in user the claim starts the sign-in screen for a result instead of a
        // dialog.
        assertEquals(LogInActivity.class.getName(),
                shadowOf(gift).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aRechargeCardTopsUpOnce() {
        signIn("1001", "test");
        CoinCardActivity card = scan("Recharge|CARD0050,50", CoinCardActivity.class);
        // The part after the bar splits at the comma into the card number and its value.
        assertTrue(texts(card.getWindow().getDecorView()).contains("充值卡编号：CARD0050\n充值卡面值：50酷币"));
        card.findViewById(R.id.cz_ok).performClick();
        waitFor(card::isFinishing);
        // The account goes from 100 to 150 coins, and one recharge entry of 50 is recorded.
        assertEquals(150, server.state.account("1001").Coin);
        assertEquals("充值", server.state.trans.get(0).TransType_Name);
        assertEquals(50, server.state.trans.get(0).Coin);

        CoinCardActivity again = scan("Recharge|CARD0050,50", CoinCardActivity.class);
        again.findViewById(R.id.cz_ok).performClick();
        // The same card a second time is refused on the screen, and the balance stays at 150.
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("对不起，该充值卡已使用！"));
        assertEquals(150, server.state.account("1001").Coin);
    }
}
