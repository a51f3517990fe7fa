/*
 * Checks the transaction list: pages of five from the server, newest first, a footer click for the
 * rest, and the type filter picked from a popup list opened from the title bar. Adapter counts
 * include the header and footer views, hence each +2.
 */
package com.ixleto.cooke.account.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.model.DealsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerState.Account;

/** Transactions: pages of five, newest first, filtered by the type dropped down from the title. */
@RunWith(RobolectricTestRunner.class)
public class TransActivityTest extends AppTestBase {

    @Test
    public void pagesThroughTheTransactionsAndFiltersByType() {
        Account a = server.state.account("1001");
        for (int i = 1; i <= 6; i++) {
            // Six recharges of type 0, then one type-4 monthly payment of -5. That payment is
            // added last, so it lists first.
            server.state.addTrans(a, 0, i, i * 10, "充值" + i);
        }
        server.state.addTrans(a, 4, 0, -5, "包月1个月");
        signIn("1001", "test");
        TransActivity act = Robolectric.buildActivity(TransActivity.class).setup().get();
        AbPullListView lv = (AbPullListView) act.findViewById(R.id.account_lstv);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5 + 2);
        assertEquals("包月1个月", ((DealsModel) lv.getAdapter().getItem(1)).Note);
        // The footer click loads the last two entries, for seven rows in all.
        lv.performItemClick(lv.getFooterView(), lv.getCount() - 1, 0);
        waitFor(() -> lv.getAdapter().getCount() == 7 + 2);

        // The title bar's second child opens the type popup.
        act.getTitleBar().getChildAt(1).performClick();
        ListView types = (ListView) shadowOf(act.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_list);
        // Popup item 5 leaves a single entry, the -5 payment, whose type name comes back as 购买.
        types.performItemClick(null, 5, 0);
        waitFor(() -> lv.getAdapter().getCount() == 1 + 2);
        DealsModel d = (DealsModel) lv.getAdapter().getItem(1);
        assertEquals("购买", d.TransType_Name);
        assertEquals(-5, d.Coin);
    }
}
