/*
 * Checks the monthly plan screen for account 1002, whose plan has lapsed. The screen loads the
 * price, the course count and the not-joined panel, and multiplies the months by the price. It
 * refuses a purchase the coins don't cover and completes one they do. A purchase sets the local
 * IsJoinPay flag and changes the server's coin balance and transaction list.
 */
package com.ixleto.cooke.account.activity;

import static com.ixleto.cooke.account.activity.LogInActivityTest.type;
import static com.ixleto.cooke.account.activity.ResetPwdActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.R;
import com.ixleto.cooke.shop.activity.SearchActivity;
import com.ixleto.cooke.util.SharedPreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The monthly plan: status, price, months × price against the coins, buying, the plan's courses. */
@RunWith(RobolectricTestRunner.class)
public class MonthPayActivityTest extends AppTestBase {

    @Test
    public void buysMonthsTheCoinsCoverAndOffersTopUpWhenShort() {
        signIn("1002", "lapsed");
        MonthPayActivity act = Robolectric.buildActivity(MonthPayActivity.class).setup().get();
        // All three loads are asynchronous, so a single wait covers the price label, the course
        // count and the not-joined panel together.
        waitFor(() -> text(act, R.id.mpay_num_price).equals("5(酷币) =")
                && text(act, R.id.mpay_book_num).equals("参与包月的课程共:1本")
                && act.findViewById(R.id.mpay_rel_no).getVisibility() == View.VISIBLE);

        // 3 months cost 15 coins, more than the 10 the account has.
        type(act, R.id.mpay_edt_month, "3");
        // The assertion runs with no wait, so the sum (3 × 5 = 15) is worked out on the device as
        // the field changes.
        assertEquals("15", text(act, R.id.mpay_num_sum));
        act.findViewById(R.id.topup_OK).performClick();
        // 15 is more than the 10 coins, so InsufficientDlg opens instead of a purchase.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InsufficientDlg);
        InsufficientDlg dlg = (InsufficientDlg) ShadowDialog.getLatestDialog();
        assertEquals("15", ((android.widget.TextView) dlg.findViewById(R.id.account_insufficient_txv_topay)).getText().toString());
        // The dialog's go button starts TopUpWayActivity from the plan screen.
        dlg.findViewById(R.id.account_insufficient_btn_go).performClick();
        assertEquals(TopUpWayActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // 2 months cost 2 × 5 = 10, exactly the balance, so the purchase goes through and the
        // joined panel shows.
        type(act, R.id.mpay_edt_month, "2");
        act.findViewById(R.id.topup_OK).performClick();
        waitFor(() -> "包月成功！".equals(ShadowToast.getTextOfLatestToast())
                && act.findViewById(R.id.mpay_rel_yes).getVisibility() == View.VISIBLE);
        // The purchase sets IsJoinPay to 1 locally. The server balance drops from 10 to 0, and the
        // first transaction logged is -10.
        assertEquals(1, SharedPreferUtil.getIntData(ctx(), "IsJoinPay", 0));
        assertEquals(0, server.state.account("1002").Coin);
        assertEquals(-10, server.state.trans.get(0).Coin);

        // The course row opens SearchActivity with the intake extra set to "mpay".
        act.findViewById(R.id.mpay_book).performClick();
        Intent search = shadowOf(act).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("mpay", search.getStringExtra("intake"));
    }
}
