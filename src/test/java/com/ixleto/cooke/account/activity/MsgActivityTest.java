/*
 * Checks paging in the message list's AbPullListView. The first load shows five messages, a footer
 * click loads the next page, and a header click fetches newer messages onto the top. Adapter
 * counts include the header and footer views, hence each +2. The second test checks that a failing
 * later page leaves the list and its rows in place.
 */
package com.ixleto.cooke.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.model.MsgModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Messages: pages of five, newest first; pull-down puts newer ones on top. */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest extends AppTestBase {

    @Test
    public void pagesThroughTheMessagesAndPullsDownNewerOnes() throws Exception {
        // The loop adds five messages, each a day later than the last. With the one already on the
        // account that makes six, so the first page of five leaves one for the next page.
        for (int i = 2; i <= 6; i++) {
            server.state.addMsg("1001", "消息" + i).AddDt = "2014-03-0" + i + " 09:00:00";
        }
        signIn("1001", "test");
        MsgActivity act = Robolectric.buildActivity(MsgActivity.class).setup().get();
        waitFor(() -> act.findViewById(R.id.account_msg_lstv_msg) != null);
        AbPullListView lv = (AbPullListView) act.findViewById(R.id.account_msg_lstv_msg);
        // 5 + 2 means five rows plus the header and footer. Item 1 is the first real row, and it
        // holds the newest message.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5 + 2);
        assertEquals("消息6", ((MsgModel) lv.getAdapter().getItem(1)).Content);

        // Clicking the footer at the last position loads the next page, which brings in the
        // oldest, sixth message at item 6.
        lv.performItemClick(lv.getFooterView(), lv.getCount() - 1, 0);
        waitFor(() -> lv.getAdapter().getCount() == 6 + 2);
        assertEquals("欢迎使用！", ((MsgModel) lv.getAdapter().getItem(6)).Content);

        // The pause puts the new message's time at least a second after those already loaded, so a
        // query for newer messages picks it up.
        Thread.sleep(1100);
        server.state.addMsg("1001", "新消息");
        // A header click at position 0 stands in for the pull-down. The new message lands on top,
        // at item 1, and the count becomes 7 + 2.
        lv.performItemClick(lv.getHeaderView(), 0, 0);
        waitFor(() -> lv.getAdapter().getCount() == 7 + 2);
        assertEquals("新消息", ((MsgModel) lv.getAdapter().getItem(1)).Content);
    }

    @Test
    public void aFailedLaterPageKeepsTheMessagesShown() {
        for (int i = 2; i <= 6; i++) {
            server.state.addMsg("1001", "消息" + i);
        }
        signIn("1001", "test");
        MsgActivity act = Robolectric.buildActivity(MsgActivity.class).setup().get();
        waitFor(() -> act.findViewById(R.id.account_msg_lstv_msg) != null);
        AbPullListView lv = (AbPullListView) act.findViewById(R.id.account_msg_lstv_msg);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5 + 2);
        // From here every GetUserMsg call fails with this text, which the screen must show as a
        // toast.
        server.on("/Account/MsgSv.aspx", "GetUserMsg", req -> {
            throw new Exception("服务暂不可用");
        });
        lv.performItemClick(lv.getFooterView(), lv.getCount() - 1, 0);
        waitFor(() -> "服务暂不可用".equals(ShadowToast.getTextOfLatestToast()));
        // The same list view stays on screen and keeps its five rows plus the header and footer.
        assertSame(lv, act.findViewById(R.id.account_msg_lstv_msg));
        assertEquals(5 + 2, lv.getAdapter().getCount());
    }
}
