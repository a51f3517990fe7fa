/*
 * Tests a post's comment list against the stub server's learn-zone state: the rows shown, the
 * comment dialog, the one-a-minute rule and paging. Each test opens the screen with a post id and
 * an expected count. It then drives the dialog or the list and waits for the row count to change
 * before asserting. Comments are added straight into server.state, so the screen sees them on its
 * next request.
 */
package com.ixleto.cooke.learnzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.R;
import com.ixleto.cooke.util.TypeParse;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LearnZoneOps;

@RunWith(RobolectricTestRunner.class)
public class CommentInfoActivityTest extends LearnZoneTestBase {

    /** The comments of a post, opened as its detail page opens them; waits for n rows. */
    private static AbPullListView open(String strLearnZoneID, int n) {
        // CommentCount travels as a string. n also serves as the row count awaited, so it must
        // match the rows the first load shows.
        Intent intent = new Intent().putExtra("LearnZoneID", strLearnZoneID).putExtra("CommentCount", String.valueOf(n));
        CommentInfoActivity c = Robolectric.buildActivity(CommentInfoActivity.class, intent).setup().get();
        AbPullListView lv = (AbPullListView) c.findViewById(R.id.shelf_bookdetail_judgelist_lstv);
        waitFor(() -> rows(lv) == n);
        return lv;
    }

    /** Opens the comment dialog and submits text. */
    private static AlertDialog comment(AbPullListView lv, String strText) {
        ((android.app.Activity) lv.getContext()).findViewById(R.id.myshow_comment_btn).performClick();
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.shelf_txt)).setText(strText);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the dialog's checks and toasts have happened
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dlg;
    }

    private void addComment(String strLearnZoneID, String strNote, String strAddDt) {
        LearnZoneOps.Comment c = new LearnZoneOps.Comment();
        // Ids run 1, 2, 3 and on from the list size, so they stay unique only while no comment is
        // removed.
        c.CommentID = String.valueOf(server.state.learnzone.Comments.size() + 1);
        c.LearnZoneID = strLearnZoneID;
        c.AccountID = "1002";
        c.Note = strNote;
        c.AddDt = strAddDt;
        server.state.learnzone.Comments.add(c);
    }

    @Test
    public void commentsShowAndANewOneGoesOnTop() {
        signIn("1001", "test");
        AbPullListView lv = open("3", 2);
        // The seeded post 3 has two comments. A row reads author, time and text, each ending in a
        // newline.
        assertEquals("lapsed\n2014-05-03 21:30:00\n谢谢！\n", texts(row(lv, 0)));

        comment(lv, "加油！");
        waitFor(() -> rows(lv) == 3);
        // The new row is by the signed-in user and carries the current time, so only its shape is
        // matched.
        assertTrue(texts(row(lv, 0)).matches("test\n\\S+ \\S+\n加油！\n"));
        assertEquals("评论发表成功！", ShadowToast.getTextOfLatestToast());
    }

    /** An empty comment keeps the dialog open, and a comment typed after it closes the dialog. */
    @Test
    public void emptyTextKeepsTheDialogUntilACommentIsSent() {
        signIn("1001", "test");
        AbPullListView lv = open("3", 2);
        AlertDialog dlg = comment(lv, "");
        assertTrue(dlg.isShowing());
        assertEquals("评论内容不能为空！请输入评论内容！", ShadowToast.getTextOfLatestToast());

        ((EditText) dlg.findViewById(R.id.shelf_txt)).setText("好");
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(lv) == 3);
        assertFalse(dlg.isShowing());
    }

    /** A second comment within a minute is refused. */
    @Test
    public void oneCommentAMinute() {
        signIn("1001", "test");
        AbPullListView lv = open("3", 2);
        AlertDialog dlg = comment(lv, "好");
        waitFor(() -> rows(lv) == 3);

        ((android.app.Activity) lv.getContext()).findViewById(R.id.myshow_comment_btn).performClick();
        // The second click opens no dialog: the latest dialog is still the first one, and the
        // server holds no fourth comment.
        assertEquals("您操作太快！请一分钟后再试！", ShadowToast.getTextOfLatestToast());
        assertSame(dlg, ShadowAlertDialog.getLatestDialog());
        assertEquals(3, server.state.learnzone.Comments.size());
    }

    /** A pull-down before a load-more does not skip the next page. */
    @Test
    public void refreshThenLoadMoreBringsTheNextPage() {
        for (int i = 1; i <= 6; i++) {
            // Dates 06-01 to 06-06 make 旧评论6 the newest and 旧评论1 the oldest.
            addComment("1", "旧评论" + i, "2014-06-0" + i + " 08:00:00");
        }
        // The first page shows five of the six, leaving 旧评论1 for the load-more.
        AbPullListView lv = open("1", 5);
        addComment("1", "新评论", TypeParse.DateToStr(new Date(), ""));
        // Tapping -1 is the pull-down. Tapping at the row count hits the load-more footer.
        tap(lv, -1);
        waitFor(() -> rows(lv) == 6);
        assertTrue(texts(row(lv, 0)).endsWith("新评论\n"));

        tap(lv, 6);
        // Exactly one row arrives, and it is 旧评论1, not a repeat of a row already shown.
        waitFor(() -> rows(lv) == 7);
        assertTrue(texts(row(lv, 6)).endsWith("旧评论1\n"));
    }
}
