/*
 * Takes the word test through its screens: each run starts from the hub's third tile, reads
 * questions of the form "n/5.word", taps a right or wrong option, submits in the confirm dialog
 * and parses the score from the result dialog's title. The screen finishes with RESULT_OK and the
 * hub is told by a direct onActivityResult, after which its last score, pass mark and count of
 * runs are read. One test holds the book database's lock to keep the word query from finishing
 * while an option is tapped.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.util.db.DBUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WordTestActivityTest extends ReaderTestBase {
    /**
     * A question may show either side, so answer and key look pairs up in both directions; the
     * values are distinct, so key finds exactly one word.
     */
    static final Map<String, String> PAIRS = Map.of("apple", "苹果", "book", "书", "cat", "猫", "dog", "狗", "egg", "鸡蛋");
    /**
     * The four option text views; answer checks them in this order.
     */
    static final int[] OPTIONS = { R.id.test_xza, R.id.test_xzb, R.id.test_xzc, R.id.test_xzd };

    /** A test from the hub: every answer right scores 100 and passes; the hub shows the result. */
    @Test
    public void allRightPasses() {
        install("101", "10101");
        WordModuleActivity hub = open(WordModuleActivity.class, "101", "10101", "1010103");
        // Five right of five words is 100.
        assertEquals(100, takeTest(hub, 5));
        waitFor(() -> texts(hub.getWindow().getDecorView()).contains("上次：100分\n通过\n次数: 1次"));
    }

    /** The score is right answers of all words, pass at 90; a timeout counts the rest as wrong; times go up. */
    @Test
    public void scoresAndPassMark() {
        install("101", "10101");
        WordModuleActivity hub = open(WordModuleActivity.class, "101", "10101", "1010103");
        // Four right of five is 80, below the pass mark of 90.
        assertEquals(80, takeTest(hub, 4));
        waitFor(() -> texts(hub.getWindow().getDecorView()).contains("上次：80分\n未通过\n次数: 1次"));
        // One right before the timer runs out is 1 of 5 words, 20, and the count of runs reaches
        // 2.
        assertEquals(20, takeTest(hub, 1));
        waitFor(() -> texts(hub.getWindow().getDecorView()).contains("上次：20分\n未通过\n次数: 2次"));
    }

    /** A unit without words says so; an option tapped while the words still load answers nothing. */
    @Test
    public void noWordsAndEarlyTapsAreRefused() {
        install("101", "10101");
        // This catalog has no words after install, so the screen shows its no-words message
        // instead of a question.
        WordTestActivity empty = open(WordTestActivity.class, "101", "10101", "1010101");
        waitFor(() -> texts(empty.getWindow().getDecorView()).contains("对不起,没发现单词！"));

        String strDB = ContextData.GetBookDB("101");
        // An exclusive transaction keeps other connections out of the database until the commit
        // below.
        DBUtil.exeSql(ctx(), strDB, "begin exclusive"); // holds the word list's query back
        WordTestActivity test = open(WordTestActivity.class, "101", "10101", "1010103");
        test.findViewById(R.id.a_xz).performClick();
        // The tap is made and real time passes while the blocked load still has no question to
        // show.
        pause(1200);
        idleFor(100);
        DBUtil.exeSql(ctx(), strDB, "commit");
        waitFor(() -> ((TextView) test.findViewById(R.id.wordspelling_b)).getText().toString().startsWith("1/5."));
        // a_dui stays invisible once the first question shows, so the early tap answered nothing.
        assertEquals(View.INVISIBLE, test.findViewById(R.id.a_dui).getVisibility());
    }

    /** Opens the test from the hub, answers iRight questions right and the rest wrong (or lets the time run out after one), and submits. */
    static int takeTest(WordModuleActivity hub, int iRight) {
        hub.findViewById(R.id.shelf_wordmodule_3).performClick();
        WordTestActivity test = follow(hub, WordTestActivity.class);
        TextView question = (TextView) test.findViewById(R.id.wordspelling_b);
        waitFor(() -> question.getText().length() > 0);
        // 40 s a word; the looper's clock may already have moved on a little.
        String strTime = String.valueOf(((TextView) test.findViewById(R.id.word_time)).getText());
        // Five words at 40 s make 200 s, shown as 03:20.
        assertTrue(strTime, strTime.equals("03:20") || strTime.equals("03:19"));
        // With one right answer the run stops at the second question and lets the whole 200 s run
        // out there.
        int iQuestions = iRight == 1 ? 2 : 5;
        for (int i = 0; i < iQuestions; i++) {
            String strQuestion = question.getText().toString();
            assertTrue(strQuestion, strQuestion.startsWith((i + 1) + "/5."));
            if (iRight == 1 && i == 1) {
                // Idling the looper 200 s moves the countdown past zero, which ends the test with
                // the remaining words counted wrong.
                idleFor(200 * 1000);
                break;
            }
            // For "1/5.apple" the text after the first dot is "apple"; questions with index below
            // iRight are answered right, so iRight 4 gives four right and one wrong.
            answer(test, strQuestion.substring(strQuestion.indexOf('.') + 1).trim(), i < iRight);
            if (i < 4) {
                // After the fifth answer no new question comes, so only the first four wait for a
                // change.
                waitFor(() -> !question.getText().toString().equals(strQuestion));
            }
        }
        // title is null until a dialog exists, and calling equals on the literal handles that.
        waitFor(() -> "答题结束，确定提交吗？".equals(title()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> title().startsWith("您本次测试得分"));
        String strScore = title();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> test.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        pause(500); // the result is stored on a worker thread
        // The hub gets the result only through this direct call, with request code 1.
        hub.onActivityResult(1, Activity.RESULT_OK, null);
        // All non-digits are dropped, so a title ending in "80分" gives 80.
        return Integer.parseInt(strScore.replaceAll("[^0-9]", ""));
    }

    /** Taps the option with the other side of the asked word (or another one), and checks the marks. */
    static void answer(WordTestActivity test, String strAsked, boolean bRight) {
        // If the asked side is a meaning, the option to find is its word, looked up by key.
        String strOther = PAIRS.containsKey(strAsked) ? PAIRS.get(strAsked) : key(strAsked);
        for (int id : OPTIONS) {
            TextView option = (TextView) test.findViewById(id);
            // With bRight false the first shown option that is not the answer is tapped.
            if (option.isShown() && option.getText().toString().equals(strOther) == bRight) {
                ((View) option.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError("no option for " + strAsked);
    }

    static String key(String strValue) {
        for (Map.Entry<String, String> e : PAIRS.entrySet()) {
            if (e.getValue().equals(strValue)) {
                return e.getKey();
            }
        }
        throw new AssertionError("not a word: " + strValue);
    }

    static String title() {
        // Returns null before any alert dialog has been shown, so callers compare with the literal
        // first.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
