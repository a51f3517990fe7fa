/*
 * Runs the difficult-word list against course content installed through ReaderTestBase, on an
 * h240dp screen. On that height the list shows fewer rows than it has words, so it must scroll and
 * recycle rows. Words are first marked difficult on WordActivity's cards. The list screen is then
 * opened for the same course, unit and column and driven through its menu items by id, and its
 * state is checked in the list's adapter, in MusicApplication's playlist, and in the count on
 * WordModuleActivity.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.playplugin.sound.MusicApplication;
import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.WordModel;
import com.ixleto.cooke.util.TypeParse;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h240dp")
public class DifficultLibActivityTest extends ReaderTestBase {

    /**
     * Words added on the cards are listed with the time they were added; a ticked word keeps its
     * tick, and only it, through a scroll, and is deleted when off screen; the playing row comes
     * into view red; select all and delete take every word.
     */
    @Test
    public void listsPlaysAndDeletesDifficultWords() {
        install("101", "10101");
        WordListActivityTest.sounds("1010103");
        WordActivity cards = open(WordActivity.class, "101", "10101", "1010103");
        ViewPager vpg = (ViewPager) cards.findViewById(R.id.viewpager);
        waitFor(() -> vpg.getChildCount() > 0);
        for (int i = 1; i <= 5; i++) {
            vpg.setCurrentItem(i - 1);
            // For i from 1 to 5 the word ids run from 101010301 to 101010305.
            long lWordID = 101010300L + i;
            WordModuleActivityTest.page(vpg, lWordID).findViewById(R.id.difficult_word).performClick();
            // Waiting for the toggled label makes each mark finish before the next card is used.
            waitFor(() -> texts(WordModuleActivityTest.page(vpg, lWordID)).contains("移除难词库"));
        }

        DifficultLibActivity lib = open(DifficultLibActivity.class, "101", "10101", "1010103");
        ListView lv = (ListView) lib.findViewById(R.id.shelf_wordlist_lst_word);
        // A current track of 500 ms shows that the screen has loaded the word sounds into the
        // player.
        waitFor(() -> lv.getAdapter() != null && MusicApplication.getCurrentMusic() != null
                && MusicApplication.getCurrentMusic().getDuration() == 500);
        assertEquals(5, lv.getAdapter().getCount());
        // The time the word was added to the list, not the word library's date.
        assertEquals(TypeParse.DateToStr(new Date(), "yyyy-MM-dd"), ((WordModel) lv.getAdapter().getItem(0)).AddDt.substring(0, 10));

        // Menu item 3 deletes; with nothing ticked it only shows a toast.
        shadowOf(lib).clickMenuItem(3);
        waitFor(() -> "请先选择要删除的单词！".equals(ShadowToast.getTextOfLatestToast()));
        check(lv, 0).setChecked(true);
        WordListActivityTest.scrollTo(lv, 2);
        WordListActivityTest.scrollTo(lv, 0);
        assertEquals(true, check(lv, 0).isChecked());
        assertEquals(false, check(lv, 1).isChecked());
        // Row 0 is scrolled off screen before deleting, so the tick must be read from the model
        // and not from a visible view.
        WordListActivityTest.scrollTo(lv, 2);
        shadowOf(lib).clickMenuItem(3);
        // Only the ticked word goes, leaving 4.
        waitFor(() -> lv.getAdapter().getCount() == 4);

        // book, cat, dog, egg: the playing row comes to the top and turns red.
        WordListActivityTest.scrollTo(lv, 1);
        // After scrolling to position 1, child 1 is position 2.
        lv.performItemClick(lv.getChildAt(1), 2, 0);
        waitFor(() -> WordListActivityTest.red(lv).equals("dog\n") && lv.getFirstVisiblePosition() == 2);

        // Item 1 ticks every word, so the following delete removes them all.
        shadowOf(lib).clickMenuItem(1);
        shadowOf(lib).clickMenuItem(3);
        waitFor(() -> lv.getAdapter().getCount() == 0);
        // Deleting every word also empties the player's playlist.
        assertEquals(0, MusicApplication.getPlayListSize());
        WordModuleActivity hub = open(WordModuleActivity.class, "101", "10101", "1010103");
        waitFor(() -> texts(hub.findViewById(R.id.shelf_difficultlib_num)).equals("(0)\n"));
    }

    static CheckBox check(ListView lv, int iChild) {
        return (CheckBox) lv.getChildAt(iChild).findViewById(R.id.shelf_wordlist_item_chb_sel);
    }
}
