/*
 * Checks the word hub and its card pager together: after installing a unit with five sounds it
 * reads the hub's counts, taps each of five tiles and compares the started screen with the
 * expected class, then opens the cards and finds pages by their word tags. Marking a card as
 * difficult reaches the hub only when onActivityResult is called on it, which the test does by
 * hand before reading the new count.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixleto.cooke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordModuleActivityTest extends ReaderTestBase {

    /** The hub's counts and tiles; the cards: word, forms, meaning, phonetic, picture, sound, difficult words. */
    @Test
    public void showsCountsAndTheCards() {
        install("101", "10101");
        for (int i = 1; i <= 5; i++) {
            sound("1010103", "10101030" + i + ".wav", 500);
        }
        WordModuleActivity hub = open(WordModuleActivity.class, "101", "10101", "1010103");
        // The times line is filled after the counts load, so its text is awaited before the whole
        // window is read.
        waitFor(() -> texts(hub.findViewById(R.id.shelf_wordtest_times)).contains("次数"));
        String strHub = texts(hub.getWindow().getDecorView());
        // The window's text is the failure message, so a failure shows what the hub did display;
        // "(0)" is the difficult-word count that reads "(1)" at the end.
        assertTrue(strHub, strHub.contains("(5)") && strHub.contains("(0)") && strHub.contains("还未测试"));
        Class<?>[] tiles = { WordActivity.class, WordSpellingActivity.class, WordTestActivity.class,
                WordListActivity.class, DifficultLibActivity.class };
        int[] ids = { R.id.shelf_wordmodule_1, R.id.shelf_wordmodule_2, R.id.shelf_wordmodule_3, R.id.shelf_wordmodule_4,
                R.id.shelf_wordmodule_5 };
        for (int i = 0; i < ids.length; i++) {
            hub.findViewById(ids[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees the screen
            // started by its own click.
            assertEquals(tiles[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }

        // The loop consumed the earlier intents, so tile 1 is tapped again to give follow an
        // intent to open.
        hub.findViewById(R.id.shelf_wordmodule_1).performClick();
        WordActivity cards = follow(hub, WordActivity.class);
        ViewPager vpg = (ViewPager) cards.findViewById(R.id.viewpager);
        waitFor(() -> vpg.getChildCount() > 0);
        View page = page(vpg, 101010301L);
        // The card's texts in layout order, from its position "1/5" down to the difficult-word
        // button's label.
        assertEquals("1/5\napple\n/ˈæpl/\n苹果\napples\n苹果树的果实\n加入难词库\n", texts(page));
        assertTrue(((ImageView) page.findViewById(R.id.word_pic)).getDrawable() != null);
        assertEquals(R.drawable.speaker2, speakerImage(page));
        vpg.setCurrentItem(1);
        assertEquals(R.drawable.speaker2, speakerImage(page(vpg, 101010302L)));

        page.findViewById(R.id.difficult_word).performClick();
        waitFor(() -> texts(page).contains("移除难词库"));
        // Request code 1 and result code 0; the hub's count still updates after this call.
        hub.onActivityResult(1, 0, null);
        waitFor(() -> texts(hub.findViewById(R.id.shelf_difficultlib_num)).equals("(1)\n"));
    }

    static View page(ViewPager vpg, long lWordID) {
        for (int i = 0; i < vpg.getChildCount(); i++) {
            // The tag must be a Long equal to the id; an Integer tag would never match. A
            // ViewPager keeps only pages near the current one attached, so a far page is not
            // found.
            if (Long.valueOf(lWordID).equals(vpg.getChildAt(i).getTag())) {
                return vpg.getChildAt(i);
            }
        }
        throw new AssertionError("no page of word " + lWordID);
    }

    /** The image the card's speaker shows: speaker2 while it plays. */
    static int speakerImage(View page) {
        ImageButton btn = (ImageButton) page.findViewById(R.id.shelf_word_speaker1).findViewById(R.id.btnPlayOrPause);
        // getCreatedFromResId gives the resource the drawable was loaded from, so the image can be
        // compared as an id.
        return shadowOf(btn.getDrawable()).getCreatedFromResId();
    }
}
