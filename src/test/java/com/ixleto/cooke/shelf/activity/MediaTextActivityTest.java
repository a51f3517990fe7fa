/*
 * Tests MediaTextActivity, the reader that plays a column's sound alongside its text split into
 * clauses. Each test installs column set 10101 and registers the sound's length through sound().
 * It then opens the reader and waits until the clause rows and the duration label are filled.
 * After that it taps rows and advances the clock with idleFor, checking which clause is red
 * through red(). clause() and red() assume each row is a ViewGroup whose first child is the
 * clause's TextView.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.example.playplugin.sound.MusicApplication;
import com.example.playplugin.sound.SoundPlayBar;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaTextActivityTest extends ReaderTestBase {

    /** Slides, clause rows and the sound bar: a tap seeks to its clause, the playing clause turns red. */
    @Test
    public void playsTheTextClauseByClause() {
        // Installing comes first because the reader opens the installed column's files.
        install("101", "10101");
        // The 8000 ms registered here is what the duration label shows as 00:08.
        sound("1010102", "1010102.mp3", 8000);
        MediaTextActivity media = open(MediaTextActivity.class, "101", "10101", "1010102");
        LinearLayout rows = (LinearLayout) media.findViewById(R.id.shelf_mediatext_lnlayout_content);
        // The expected strings end each text with a newline, as texts() returns them; four rows
        // means all four clauses were parsed.
        waitFor(() -> rows.getChildCount() == 4 && texts(media.findViewById(R.id.tvDuration)).equals("00:08\n"));
        assertEquals("Hello, I'm Sam.\nHi, I'm Amy.\nGood morning!\nGoodbye!\n", texts(rows));
        assertEquals(2, ((AbSlidingPlayView) media.findViewById(R.id.shelf_mediatext_slid)).getChildCount());

        // Tapping the third clause (index 2) seeks to its start and turns it red.
        rows.getChildAt(2).performClick();
        waitFor(() -> red(rows) == 2);
        // Advancing 2100 ms of clock moves playback past clause 2 into clause 3.
        idleFor(2100);
        waitFor(() -> red(rows) == 3);
        // The clause that stopped playing goes back to black, so only one row is red at a time.
        assertEquals(Color.BLACK, clause(rows, 2).getCurrentTextColor());
        // Played to its end in single play, the bar stops; play starts it again from the top, pause holds it.
        idleFor(2000);
        waitFor(() -> !MusicApplication.getIsPlaying());
        media.findViewById(R.id.btnPlayOrPause).performClick();
        // Play after the end restarts from the top, so clause 0 is red again.
        waitFor(() -> red(rows) == 0);
        media.findViewById(R.id.btnPlayOrPause).performClick();
        waitFor(() -> !MusicApplication.getIsPlaying());

        // The settings dialog: a play mode, and the auto-scroll box added by the reader.
        media.findViewById(R.id.btnSetting).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Single play without loop is the mode checked by default.
        assertTrue(((android.widget.RadioButton) dlg.findViewById(R.id.rbtn_noloop)).isChecked());
        dlg.findViewById(R.id.rbtn_circle).performClick();
        // Choosing the circle button sets mode 0 and announces it with a toast.
        assertEquals(0, MusicApplication.getCurrentMode());
        assertEquals("循环播放", ShadowToast.getTextOfLatestToast());
        // The checks keep using dlg, the same instance the activity shows again on each click.
        media.findViewById(R.id.btnSetting).performClick();
        ((CheckBox) dlg.findViewById(R.id.shelf_mediatext_chb_auto)).setChecked(false);
        // Unchecking auto-scroll closes the dialog and clears the activity's _bAutoScroll flag.
        assertFalse(dlg.isShowing());
        assertFalse(media._bAutoScroll);
        // A mode set by the reader since is shown checked, and the dialog stays open.
        ((SoundPlayBar) media.findViewById(R.id.shelf_mediatext_sndbar_1)).SetPlayMode(2);
        media.findViewById(R.id.btnSetting).performClick();
        assertTrue(dlg.isShowing() && ((android.widget.RadioButton) dlg.findViewById(R.id.rbtn_singlecircle)).isChecked());
        // The toast text is unchanged, so reopening the dialog raised no new mode toast.
        assertEquals("循环播放", ShadowToast.getTextOfLatestToast());
    }

    /** The clause parser: a leading title, seconds with a fraction, a duration, the tags taken out. */
    @Test
    public void parsesTitleTimesAndTags() throws Exception {
        install("101", "10101");
        File text = new File(ContextData.getReleaseFld("1010102") + "1010102.txt");
        text.getParentFile().mkdirs();
        // Clauses are split by ☆, and each one is "start-duration§text". The timing fits a start
        // in seconds and a duration in ms: 1.5 plus 2500 ms ends at 4 s, where the third clause
        // starts.
        Files.write(text.toPath(), ("0-1000§<center>Unit 1</center>☆1.5-2500§<b>Hello</b>, Sam.<br>"
                + "☆4-1000§<font color ='red'>Bye.</font>").getBytes(StandardCharsets.UTF_8));
        sound("1010102", "1010102.mp3", 10000);
        MediaTextActivity media = open(MediaTextActivity.class, "101", "10101", "1010102");
        LinearLayout rows = (LinearLayout) media.findViewById(R.id.shelf_mediatext_lnlayout_content);
        waitFor(() -> rows.getChildCount() == 3 && texts(media.findViewById(R.id.tvDuration)).equals("00:10\n"));
        // The HTML tags are removed from the clause texts.
        assertEquals("Unit 1\nHello, Sam.\nBye.\n", texts(rows));
        // Only the first clause, wrapped in a center tag, is centred both ways.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, clause(rows, 0).getGravity());

        rows.getChildAt(1).performClick();
        waitFor(() -> red(rows) == 1);
        // Starting from 1.5 s, 2600 ms more reaches 4.1 s, past the third clause's start at 4 s.
        idleFor(2600);
        waitFor(() -> red(rows) == 2);
        // Tapping the title row seeks back to 0 s.
        rows.getChildAt(0).performClick();
        waitFor(() -> red(rows) == 0);
    }

    static TextView clause(LinearLayout rows, int i) {
        return (TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
    }

    /** The index of the red clause, or -1. */
    static int red(LinearLayout rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (clause(rows, i).getCurrentTextColor() == Color.RED) {
                return i;
            }
        }
        return -1;
    }
}
