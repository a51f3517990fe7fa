/*
 * Drives the word list screen on a short screen, so only a few rows fit and following the playing
 * word needs a scroll. The test installs a unit with five 500 ms sounds, opens the list, sets the
 * gap between words through the settings dialog, starts play by tapping rows and reads which
 * visible row is red to see both where playback is and whether the list moved. The helpers read
 * the player only through MusicApplication's static getters; changes and mode expect play to be
 * running already.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.playplugin.sound.MusicApplication;
import com.ixleto.cooke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h240dp")
public class WordListActivityTest extends ReaderTestBase {

    /** All words played in a loop, the playing row red and followed by the list (or kept red once scrolled by hand), the settings. */
    @Test
    public void playsTheWordsInALoop() {
        install("101", "10101");
        sounds("1010103");
        WordListActivity list = open(WordListActivity.class, "101", "10101", "1010103");
        ListView lv = (ListView) list.findViewById(R.id.shelf_wordlist_lst_word);
        // The 500 ms duration is the one given to each sound, so this waits until the first sound
        // is loaded and not only created.
        waitFor(() -> lv.getAdapter() != null && MusicApplication.getCurrentMusic() != null
                && MusicApplication.getCurrentMusic().getDuration() == 500);
        // Five entries, one for each sound file added by sounds.
        assertEquals(5, MusicApplication.getPlayListSize());
        assertEquals(0, MusicApplication.getCurrentMode());

        list.findViewById(R.id.btnSetting).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.shelf_word_edtxt_sec)).setText("0");
        // The interval reads back at once, with no confirm button, so the dialog's field sets it
        // as the text changes; with no gap each word lasts about its 500 ms sound, which the 600
        // ms idles below rely on.
        assertEquals(0, MusicApplication.GetInterval());
        // Auto-scroll on: the list follows the playing word down past the screen's end.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        waitFor(() -> {
            idleFor(50);
            // Only visible rows are read, so egg, the fifth word, showing red proves the list has
            // scrolled down to it.
            return red(lv).equals("egg\n");
        });
        ((CheckBox) dlg.findViewById(R.id.shelf_word_chb_auto)).setChecked(false);
        // Unchecking the box closes the dialog as well as turning auto-scroll off; both are
        // checked at once.
        assertTrue(!dlg.isShowing() && !list._bAutoScroll);

        scrollTo(lv, 2);
        // After the scroll, child 0 is the view of row 2, so the click passes that view with
        // position 2 and play starts at cat.
        lv.performItemClick(lv.getChildAt(0), 2, 0);
        waitFor(() -> red(lv).equals("cat\n"));
        idleFor(600);
        waitFor(() -> red(lv).equals("dog\n"));
        idleFor(600);
        // Egg is index 4; the next step wrapping to 0 shows the list plays in a loop rather than
        // stopping at its end.
        waitFor(() -> MusicApplication.getCurrentIndex() == 4);
        idleFor(600);
        waitFor(() -> MusicApplication.getCurrentIndex() == 0);
        // Repeat one keeps the word; random moves to another one.
        mode(list, R.id.rbtn_singlecircle);
        assertEquals(0, changes());
        mode(list, R.id.rbtn_rdm);
        assertTrue(changes() > 0);
    }

    /** How often the playing word changes in a second, watched in steps shorter than a word. */
    static int changes() {
        int n = 0;
        // Steps of 250 ms are half a 500 ms word, so no change slips between two readings; a
        // sequential loop gives about two changes in the four steps and repeat one gives none.
        for (int i = 0, iLast = MusicApplication.getCurrentIndex(); i < 4; i++) {
            idleFor(250);
            n += (MusicApplication.getCurrentIndex() != iLast) ? 1 : 0;
            iLast = MusicApplication.getCurrentIndex();
        }
        return n;
    }

    /**
     * Choosing a radio button closes the settings dialog, and waiting for that keeps the next step
     * from running while it is still open.
     */
    static void mode(WordListActivity list, int iRadio) {
        list.findViewById(R.id.btnSetting).performClick();
        ShadowDialog.getLatestDialog().findViewById(iRadio).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static void sounds(String strColumnID) {
        for (int i = 1; i <= 5; i++) {
            // For i = 1 the name is "101010301.wav", up to "101010305.wav", each 500 ms long.
            sound(strColumnID, "10101030" + i + ".wav", 500);
        }
    }

    /** Shows the list from row iFirst on, as a scroll would. */
    static void scrollTo(ListView lv, int iFirst) {
        lv.setSelection(iFirst);
        idleFor(100);
        // If the list were too short to put iFirst at the top, setSelection would stop earlier and
        // this check fails.
        assertEquals(iFirst, lv.getFirstVisiblePosition());
    }

    /** The text of the rows shown in red. */
    static String red(ListView lv) {
        // Rows come top to bottom, each followed by a newline, so one red row reads "cat\n" and
        // none reads as an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView en = (TextView) lv.getChildAt(i).findViewById(R.id.shelf_wordlist_item_txv_en);
            if (en.getCurrentTextColor() == Color.RED) {
                sb.append(en.getText()).append('\n');
            }
        }
        return sb.toString();
    }
}
