/*
 * Checks TopUpWayActivity: the exchange rate read from the server, the coins a typed amount buys,
 * the payment ways in its grid, and recharge cards read by a scan. Orders go to
 * server.state.orders, and coins reach the account only when the payment is reported paid.
 * PayApp.setPaid switches that report for the test and is reset in finally, so later steps and
 * tests see unpaid again. The server checks each card, so a reused or altered card adds nothing.
 */
package com.ixleto.cooke.account.activity;

import static com.ixleto.cooke.account.activity.LogInActivityTest.type;
import static com.ixleto.cooke.account.activity.ResetPwdActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.example.scancode.CaptureActivity;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.R;
import com.payment.PayApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Top-up: the exchange rate, an order the payment service leaves unpaid (or, set by the test, paid), a recharge card by scanning. */
@RunWith(RobolectricTestRunner.class)
public class TopUpWayActivityTest extends AppTestBase {

    @Test
    public void ordersUnpaidAndRechargesWithAScannedCard() {
        signIn("1001", "test");
        TopUpWayActivity top = Robolectric.buildActivity(TopUpWayActivity.class).setup().get();
        // The rate loads asynchronously, so the test waits for its label.
        waitFor(() -> text(top, R.id.topup_dhbl).equals("兑换比例：1元 = 10酷币"));
        type(top, R.id.money, "2");
        // 2 yuan × 10 = 20 coins, worked out as the field changes.
        assertEquals("可得酷币：20", text(top, R.id.jb));
        GridView ways = (GridView) top.findViewById(R.id.gridview);
        // Way 0 places an order for 20 coins. With the payment left unpaid nothing is credited,
        // and account 1001 keeps its 100 coins.
        ways.performItemClick(null, 0, 0);
        waitFor(() -> "支付未完成，未充值！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, server.state.orders.get(0).Coin);
        assertFalse(server.state.orders.get(0).Paid);
        assertEquals(100, server.state.account("1001").Coin);
        // The screen shows the other outcome too, when the payment service says paid.
        PayApp.setPaid(true);
        try {
            ways.performItemClick(null, 1, 1);
            waitFor(() -> "充值成功！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayApp.setPaid(false);
        }
        // Orders are kept in the order placed, so index 1 is the one from way 1.
        assertEquals("UPay2", server.state.orders.get(1).OrderID);

        // Way 2 starts the scanner, expecting a result.
        ways.performItemClick(null, 2, 2);
        Intent scan = shadowOf(top).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result comes back with a QRCode extra naming the card and its value of 50, and
        // the screen goes on to CoinCardActivity.
        shadowOf(top).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("QRCode", "Recharge|CARD0050,50"));
        CoinCardActivity card = follow(top, CoinCardActivity.class);
        card.findViewById(R.id.cz_ok).performClick();
        waitFor(card::isFinishing);
        // Redeeming the card adds its 50 coins (100 to 150), logged as the first transaction, a
        // recharge.
        assertEquals(150, server.state.account("1001").Coin);
        assertEquals("充值", server.state.trans.get(0).TransType_Name);

        // A card is taken once, and only at its face value.
        CoinCardActivity again = Robolectric.buildActivity(CoinCardActivity.class, card.getIntent()).setup().get();
        again.findViewById(R.id.cz_ok).performClick();
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("该充值卡已使用！"));
        // The same card with its Coin extra changed to 1000 is rejected, and the balance stays at
        // 150.
        Intent forged = new Intent(card.getIntent()).putExtra("Coin", "1000");
        CoinCardActivity forgedCard = Robolectric.buildActivity(CoinCardActivity.class, forged).setup().get();
        forgedCard.findViewById(R.id.cz_ok).performClick();
        waitFor(() -> texts(forgedCard.getWindow().getDecorView()).contains("充值卡无效！"));
        assertEquals(150, server.state.account("1001").Coin);
    }
}
