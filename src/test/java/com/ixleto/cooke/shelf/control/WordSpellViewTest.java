/*
 * Exercises the spelling view both through the spelling screen and on its own. Pieces of a word
 * fly out to a ring, a tap sends one to the answer line, and the tests read the view's piece and
 * chosen lists to pick pieces by their letters, touching the center of each piece's range. settle
 * must follow each new word, as it waits for the fly-out and draws once before any piece is
 * tapped; the last test calls the database helper directly to check progress per catalog.
 */
package com.ixleto.cooke.shelf.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.activity.ReaderTestBase;
import com.ixleto.cooke.shelf.activity.WordSpellingActivity;
import com.ixleto.cooke.shelf.db.WordDBUtil;
import com.ixleto.cooke.shelf.model.WordModel;
import com.ixleto.cooke.util.db.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class WordSpellViewTest extends ReaderTestBase {

    /**
     * Spelling through the screen: a wrong order starts the word again, undo gives the last piece
     * back, the right order passes the word and stores it; when all are passed the screen offers
     * to start again.
     */
    @Test
    public void spellsTheWordsAndKeepsTheProgress() {
        install("101", "10101");
        WordSpellingActivity spell = open(WordSpellingActivity.class, "101", "10101", "1010103");
        WordSpellView view = (WordSpellView) spell.findViewById(R.id.smpview);
        // Progress reads "1/5" and the prompt is the meaning, so the word to spell is apple.
        waitFor(() -> texts(spell.findViewById(R.id.wordspelling_jd)).equals("1/5\n"));
        assertEquals("苹果\n", texts(spell.findViewById(R.id.wordspelling_b)));
        settle(view);

        List<LetterObject> wrong = inOrder(view, "apple");
        // Reversed, the pieces are tapped last first, a wrong order for any word of more than one
        // piece.
        Collections.reverse(wrong);
        for (LetterObject obj : wrong) {
            tap(view, obj);
        }
        // A wrong order empties the answer line and deals a fresh set of pieces, so the old piece
        // object is gone from the list.
        waitFor(() -> view._lstChoosed.isEmpty() && !view._lstLetterObj.contains(wrong.get(0)));
        settle(view);
        // Pieces are looked up again because the earlier objects are no longer in the view.
        LetterObject first = inOrder(view, "apple").get(0);
        tap(view, first);
        assertEquals(1, view._lstChoosed.size());
        touch(view, view._undoBtn.getRange());
        // Undo clears the last chosen piece and shows it on the ring again with visible 1.
        assertTrue(view._lstChoosed.isEmpty() && first.getVisible() == 1);

        String[] words = { "apple", "book", "cat", "dog", "egg" };
        for (int i = 0; i < words.length; i++) {
            for (LetterObject obj : inOrder(view, words[i])) {
                tap(view, obj);
            }
            // After the last word no next progress appears; the finish dialog is awaited instead.
            if (i < words.length - 1) {
                String strNext = (i + 2) + "/5\n";
                waitFor(() -> texts(spell.findViewById(R.id.wordspelling_jd)).equals(strNext));
                // Each new word brings new pieces, which must settle before they are tapped.
                settle(view);
            }
        }
        waitFor(() -> "拼写完成！".equals(title()));

        WordSpellingActivity again = open(WordSpellingActivity.class, "101", "10101", "1010103");
        // Reopening after all words passed asks first, and its positive button starts over at the
        // first word, so the passes were stored.
        waitFor(() -> "提醒！".equals(title()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(again.findViewById(R.id.wordspelling_jd)).equals("1/5\n"));
    }

    /** The split: pieces of one to three letters, a known affix kept whole, a longer word never in one piece. */
    @Test
    public void splitsWordsIntoPieces() {
        // A view made from the context alone, never laid out or drawn; start builds the pieces
        // even so.
        WordSpellView view = new WordSpellView(ctx());
        for (String strWord : new String[] { "book", "reading", "ed", "a" }) {
            WordModel word = new WordModel();
            word.A = strWord;
            view.start(word);
            List<String> letters = new ArrayList<String>();
            for (LetterObject obj : inOrder(view, strWord)) {
                letters.add(obj.getLetter());
                assertTrue(obj.getLetter().length() <= 3);
            }
            assertEquals(strWord, String.join("", letters));
            // A word longer than one letter must come out in at least two pieces, so even "ed" is
            // split.
            assertTrue(strWord.length() == 1 || letters.size() > 1);
            if (strWord.equals("book")) {
                assertEquals(List.of("b", "oo", "k"), letters);
            }
            if (strWord.equals("reading")) {
                // "reading" keeps its ending "ing" as one last piece.
                assertEquals("ing", letters.get(letters.size() - 1));
            }
        }
    }

    /** A word spelled again counts up its row of this catalog only, not its row of another one. */
    @Test
    public void progressStaysWithItsCatalog() {
        String strDB = ContextData.GetBookDB("101");
        int[] done = { 0 };
        // The callback counts messages and returns true, taking them as handled; they are posted
        // to the main looper.
        Handler hdl = new Handler(Looper.getMainLooper(), msg -> ++done[0] > 0);
        // The same word 7 is saved under two catalogs, with 0 as the second argument on these
        // first saves.
        WordDBUtil.saveWordLearned(ctx(), 0, 7, strDB, "1010103", hdl);
        WordDBUtil.saveWordLearned(ctx(), 0, 7, strDB, "1020203", hdl);
        // Both saves must be reported before the repeat, so it cannot run ahead of them.
        waitFor(() -> done[0] == 2);
        // Saved again for one catalog only, now with 1.
        WordDBUtil.saveWordLearned(ctx(), 1, 7, strDB, "1010103", hdl);
        waitFor(() -> done[0] == 3);
        Cursor cursor = DBUtil.query(ctx(), strDB, "select Times from WordLearned where WordID=7 order by CatalogID");
        // Ordered by catalog, "1010103" comes before "1020203": its row reads 2 and the other
        // stays 1.
        assertTrue(cursor.moveToFirst() && cursor.getInt(0) == 2 && cursor.moveToNext() && cursor.getInt(0) == 1);
        cursor.close();
    }

    static String title() {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        return dlg == null ? null : String.valueOf(shadowOf(dlg).getTitle());
    }

    /** Lets the pieces fly out onto their ring, and draws the view as the screen would. */
    static void settle(WordSpellView view) {
        pause(800);
        // The bitmap takes the view's own size, so the view must already be laid out; a zero width
        // would make createBitmap throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void touch(WordSpellView view, RectF range) {
        for (int iAction : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // Down and up at the same point and time, at the center of the range, make one tap.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, iAction, range.centerX(), range.centerY(), 0));
        }
    }

    /** Taps a piece and waits until it has flown to the answer line. */
    static void tap(WordSpellView view, LetterObject obj) {
        touch(view, obj.getRange());
        waitFor(() -> obj.getVisible() == 0);
    }

    /** The pieces in the order that spells the word. */
    static List<LetterObject> inOrder(WordSpellView view, String strWord) {
        // A copy, so removing pieces here leaves the view's list alone.
        List<LetterObject> pool = new ArrayList<LetterObject>(view._lstLetterObj);
        List<LetterObject> lst = new ArrayList<LetterObject>();
        String strDone = "";
        while (!pool.isEmpty()) {
            LetterObject next = null;
            for (LetterObject obj : pool) {
                // The first piece in list order whose letters extend the spelled prefix is taken;
                // with "book" split as b, oo, k the order comes out b, then oo, then k.
                if (next == null && strWord.startsWith(strDone + obj.getLetter())) {
                    next = obj;
                }
            }
            assertTrue("pieces do not spell " + strWord, next != null);
            lst.add(next);
            strDone += next.getLetter();
            pool.remove(next);
        }
        // Every piece is used, so the joined letters form a prefix of the word; the split test
        // checks they form all of it.
        return lst;
    }
}
