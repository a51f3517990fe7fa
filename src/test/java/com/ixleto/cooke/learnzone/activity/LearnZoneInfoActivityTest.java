/*
 * Tests the post detail screen, opened by tapping a row of the board. It covers the post's text
 * and picture, the view count, flower and egg votes, and the comment count refresh. State is set
 * up in server.state before opening, and the server's view and vote counts are read back
 * afterwards.
 */
package com.ixleto.cooke.learnzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.LogInActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.LearnZoneOps;

@RunWith(RobolectricTestRunner.class)
public class LearnZoneInfoActivityTest extends LearnZoneTestBase {

    private LearnZoneInfoActivity openPost(int iRow) {
        LearnZoneActivity a = Robolectric.buildActivity(LearnZoneActivity.class, new Intent()).setup().get();
        // Taps a row of the board's first page and follows the intent it starts into the detail
        // screen.
        tap(LearnZoneActivityTest.open(a), iRow);
        return follow(a, LearnZoneInfoActivity.class);
    }

    private static Button button(Activity d, int id) {
        return (Button) d.findViewById(id);
    }

    @Test
    public void detailShowsThePostTakesAFlowerAndOpensItsComments() throws Exception {
        // Index 2 holds the post with id 3, which the board shows at row 0.
        LearnZoneOps.Post post = server.state.learnzone.Posts.get(2);
        post.ImageName = "/Upload/a.png";
        // The stub server serves the picture at the post's ImageName.
        server.file("/Upload/a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon_flowers.png")));
        signIn("1001", "test");
        LearnZoneInfoActivity d = openPost(0);
        // Opening the detail counts a view, so LookCount goes from 3 to 4.
        waitFor(() -> button(d, R.id.myshow_info_flo).getText().toString().equals("投鲜花(0)") && post.LookCount == 4);
        assertEquals("今天的听写全对了\n作者:lapsed\n开心！\n评论(2)\n投鲜花(0)\n扔鸡蛋(0)\n", texts(d.findViewById(R.id.ll1)));
        ImageView img = (ImageView) d.findViewById(R.id.myshow_info_img);
        // The picture is cached under its name with an a appended. The view then holds a bitmap,
        // not the loading placeholder.
        waitFor(() -> new File(ContextData.CatchFolder + "a.pnga").exists() && img.getDrawable() instanceof BitmapDrawable
                && shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.loading);

        button(d, R.id.myshow_info_flo).performClick();
        waitFor(() -> button(d, R.id.myshow_info_flo).getText().toString().equals("投鲜花(1)"));
        // A single vote locks both buttons.
        assertFalse(button(d, R.id.myshow_info_flo).isClickable());
        assertFalse(button(d, R.id.myshow_info_bad).isClickable());
        waitFor(() -> d.findViewById(R.id.imageView) == null); // the flower shown, animated, then removed

        button(d, R.id.myshow_info_pl).performClick();
        Intent comments = shadowOf(d).getNextStartedActivity();
        assertEquals(CommentInfoActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("3", comments.getStringExtra("LearnZoneID"));
        // A new comment on post 3 makes three. The result from the comment screen reloads the
        // count.
        LearnZoneOps.Comment c = new LearnZoneOps.Comment();
        c.CommentID = "9";
        c.LearnZoneID = "3";
        server.state.learnzone.Comments.add(c);
        shadowOf(d).receiveResult(comments, Activity.RESULT_OK, null);
        waitFor(() -> button(d, R.id.myshow_info_pl).getText().toString().equals("评论数(3)"));
    }

    /** One vote per user and post: a user who voted finds both buttons locked, and a second vote is refused. */
    @Test
    public void aUserVotesOncePerPost() {
        signIn("1002", "lapsed");
        // User 1002 has already given the post at row 1 a flower, so both buttons start locked.
        LearnZoneInfoActivity d = openPost(1);
        waitFor(() -> button(d, R.id.myshow_info_flo).getText().toString().equals("投鲜花(1)")
                && !button(d, R.id.myshow_info_bad).isClickable());
        assertFalse(button(d, R.id.myshow_info_flo).isClickable());

        // performClick still reaches the handler of a button that is not clickable. The vote is
        // refused, so one vote remains and eggs stay at zero.
        button(d, R.id.myshow_info_bad).performClick();
        waitFor(() -> server.state.learnzone.Votes.size() == 1);
        idleFor(500);
        assertEquals("扔鸡蛋(0)", button(d, R.id.myshow_info_bad).getText().toString());

        // Once signed out, a vote click leads to the log-in screen.
        ContextData.clearUser(d);
        button(d, R.id.myshow_info_flo).performClick();
        assertEquals(LogInActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }
}
