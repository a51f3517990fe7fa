/*
 * Tests the learn-zone board list against the stub server. It covers the first page, opening a
 * post, the post button's sign-in gate, pull-down and load-more paging, failed loads and an empty
 * board. Posts are added through LearnZoneTestBase, and failures come from replacing the list
 * operations' handlers. LearnZoneOps.register puts the normal handlers back over the same state.
 * Other tests reach the board through open.
 */
package com.ixleto.cooke.learnzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.LogInActivity;
import com.ixleto.cooke.util.TypeParse;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.LearnZoneOps;

@RunWith(RobolectricTestRunner.class)
public class LearnZoneActivityTest extends LearnZoneTestBase {

    /** Opens the board as the shelf does, and waits for its first page. */
    static AbPullListView open(LearnZoneActivity a) {
        // The list view is looked up on every check, since it may not exist until the first page
        // loads. A set adapter means rows were bound.
        waitFor(() -> a.findViewById(R.id.mPhotoGridView) != null
                && ((AbPullListView) a.findViewById(R.id.mPhotoGridView)).getAdapter() != null);
        return (AbPullListView) a.findViewById(R.id.mPhotoGridView);
    }

    @Test
    public void listOpensAPostAndTheTitleButtonAsksForSignIn() {
        LearnZoneActivity a = Robolectric.buildActivity(LearnZoneActivity.class, new Intent()).setup().get();
        AbPullListView lv = open(a);

        // The stub server's seeded board has three posts.
        assertEquals(3, rows(lv));
        // A row reads title, note, then views, comments and date, with the newest post first.
        assertEquals("今天的听写全对了\n开心！\n浏览3次  评论2次    2014-05-03 20:00:00\n", texts(row(lv, 0)));
        // A long note is cut short with an ellipsis.
        assertTrue(texts(row(lv, 2)).contains("每天记十个单词，第二天先听写再学新的，一周下来基本都能记住，大家还有什...\n"));

        tap(lv, 0);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(LearnZoneInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("3", info.getStringExtra("LearnZoneID"));
        // The comment count travels as a string.
        assertEquals("2", info.getStringExtra("CommentCount"));

        // Before sign-in, the post button leads to the log-in screen.
        withText(a.getTitleBar(), "发帖").performClick();
        assertEquals(LogInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        signIn("1001", "test");
        withText(a.getTitleBar(), "发帖").performClick();
        assertEquals(ImageEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A pull-down before a load-more neither skips the next page nor puts it out of order. */
    @Test
    public void refreshThenLoadMoreAppendsTheNextPageInOrder() {
        // Nine April posts, older than the seeded ones, make twelve posts in all.
        for (int i = 1; i <= 9; i++) {
            addPost("旧帖" + i, "2014-04-0" + i + " 08:00:00");
        }
        LearnZoneActivity a = Robolectric.buildActivity(LearnZoneActivity.class, new Intent()).setup().get();
        AbPullListView lv = open(a);
        // The first page holds ten rows: the three seeded posts and 旧帖9 down to 旧帖3.
        assertEquals(10, rows(lv));

        addPost("新帖", TypeParse.DateToStr(new Date(), ""));
        // The pull-down adds only the new post, at the top.
        tap(lv, -1);
        waitFor(() -> rows(lv) == 11);
        assertTrue(texts(row(lv, 0)).startsWith("新帖\n"));

        // The load-more from the footer must bring 旧帖2 and then 旧帖1, after 旧帖3 and in date order.
        tap(lv, 11);
        waitFor(() -> rows(lv) == 13);
        assertTrue(texts(row(lv, 10)).startsWith("旧帖3\n"));
        assertTrue(texts(row(lv, 11)).startsWith("旧帖2\n"));
        assertTrue(texts(row(lv, 12)).startsWith("旧帖1\n"));
    }

    /** A refresh or load-more that fails keeps the rows shown, and load-more works again after it. */
    @Test
    public void aFailedRefreshOrLoadMoreKeepsTheList() {
        for (int i = 1; i <= 9; i++) {
            addPost("旧帖" + i, "2014-04-0" + i + " 08:00:00");
        }
        LearnZoneActivity a = Robolectric.buildActivity(LearnZoneActivity.class, new Intent()).setup().get();
        AbPullListView lv = open(a);
        // Both list operations fail, so both the pull-down and the load-more meet an error.
        server.on("/LearnZone/LearnZone.aspx", "GetLearnZoneListNew", req -> {
            throw new Exception("服务器忙");
        });
        server.on("/LearnZone/LearnZone.aspx", "GetLearnZoneList", req -> {
            throw new Exception("服务器忙");
        });
        tap(lv, -1);
        // Each failed request raises one toast, so the count proves the second failure is reported
        // too.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        tap(lv, 10);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("抱歉，获取数据出错！", ShadowToast.getTextOfLatestToast());
        // The failures leave the same list view in place.
        assertSame(lv, a.findViewById(R.id.mPhotoGridView));

        // Registers the stub operations again over the same state, which replaces the failing
        // handlers.
        LearnZoneOps.register(server, server.state);
        tap(lv, 10);
        // The ten rows shown plus the two left on the server.
        waitFor(() -> rows(lv) == 12);
    }

    /** A board that failed to load, or had no posts, shows the list once the user comes back from posting. */
    @Test
    public void comingBackFromAPostLoadsABoardThatShowedNoRows() {
        // An empty board whose first load fails shows the error text instead of a list.
        server.state.learnzone.Posts.clear();
        server.on("/LearnZone/LearnZone.aspx", "GetLearnZoneList", req -> {
            throw new Exception("服务器忙");
        });
        LearnZoneActivity a = Robolectric.buildActivity(LearnZoneActivity.class, new Intent()).setup().get();
        waitFor(() -> "抱歉，获取数据出错！\n".equals(texts(a.findViewById(R.id.sys_initfailed_txv_info))));
        LearnZoneOps.register(server, server.state);
        signIn("1001", "test");
        withText(a.getTitleBar(), "发帖").performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        // Even a cancelled post reloads a board that showed no rows. The load now succeeds, but
        // the board is empty.
        shadowOf(a).receiveResult(edit, Activity.RESULT_CANCELED, null);
        waitFor(() -> "对不起，暂无学习内容！\n".equals(texts(a.findViewById(R.id.sys_initfailed_txv_info))));

        addPost("第一帖", "2014-05-01 08:00:00");
        // After a post the board reloads, and the list appears with one row.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(1, rows(open(a)));
    }
}
