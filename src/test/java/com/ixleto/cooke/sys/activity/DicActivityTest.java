/*
 * Robolectric tests of the dictionary screens. The search helper goes from the shelf to
 * DicActivity, picks the English or Chinese tab, types a key and waits for the expected result
 * count. It then opens one row's detail screen, whose sections are checked against the seeded
 * data. The last test replaces both search operations with handlers that can hold a search for "a"
 * on the server thread, using server.state as the monitor shared with holdA. This shows that a
 * reply arriving after a newer key does not replace the newer results.
 */
package com.ixleto.cooke.sys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.activity.ShelfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DicActivityTest extends AppTestBase {

    /** Opens the dictionary from the shelf, types the key and opens row i of the results. */
    private <T extends android.app.Activity> T search(int iTab, int iEdit, int iList, String strKey, int iRows, int i,
            Class<T> cls) {
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        shelf.findViewById(R.id.shelf_dic_img).performClick();
        DicActivity dic = follow(shelf, DicActivity.class);
        dic.findViewById(iTab).performClick();
        // The edit box is only found once the chosen tab is shown, so it is awaited before typing.
        waitFor(() -> dic.findViewById(iEdit) != null);
        ((EditText) dic.findViewById(iEdit)).setText(strKey);
        ListView lv = (ListView) dic.findViewById(iList);
        // Waiting for the exact row count keeps the click from landing on an empty or unfinished
        // list.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == iRows);
        // Clicks position i with no row view; the detail for that row must still open.
        lv.performItemClick(null, i, i);
        return follow(dic, cls);
    }

    private static TextView text(android.app.Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void englishWordOpensWithItsSections() {
        mountStorage();
        // Registers a 500 ms sound with no preparation delay for the word's audio URL, so the
        // shadow media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("/EnDic/Sound/2.wav")), new MediaInfo(500, 0));
        DicEnActivity en = search(R.id.sys_dic_rbtn_en, R.id.sys_dic_en_edt_key, R.id.sys_dic_enlist_lstv_1,
                "AP", 2, 1, DicEnActivity.class);
        waitFor(() -> en.findViewById(R.id.txv_en) != null);
        assertEquals("apply", text(en, R.id.txv_en).getText().toString());
        assertEquals("/əˈplaɪ/", text(en, R.id.txv_phonetic).getText().toString());
        ImageButton play = (ImageButton) en.findViewById(R.id.btnPlayOrPause);
        assertEquals(R.drawable.speaker2, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertNotEquals(Typeface.DEFAULT, text(en, R.id.txv_phonetic).getTypeface());
        assertEquals("v. 申请\n应用", text(en, R.id.wbview_ch).getText().toString());

        LinearLayout clause = (LinearLayout) en.findViewById(R.id.llay_clause);
        assertEquals("1.She will apply for the job.\n她将申请这份工作。\n", texts(clause));
        Spanned s = (Spanned) ((TextView) clause.getChildAt(0)).getText();
        // The example sentence marks the headword with a foreground color span covering exactly
        // "apply".
        ForegroundColorSpan red = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals("apply", s.subSequence(s.getSpanStart(red), s.getSpanEnd(red)).toString());
        assertEquals("1.to ask formally for something\n正式请求某事\n", texts(en.findViewById(R.id.llay_desc)));
        assertEquals("1.applies\n第三人称单数\n2.applied\n过去式\n", texts(en.findViewById(R.id.llay_change)));

        // Tapping the section header toggles its list between GONE and VISIBLE.
        en.findViewById(R.id.rlay_desc).performClick();
        assertEquals(View.GONE, en.findViewById(R.id.llay_desc).getVisibility());
        en.findViewById(R.id.rlay_desc).performClick();
        assertEquals(View.VISIBLE, en.findViewById(R.id.llay_desc).getVisibility());

        ImageView pic = (ImageView) en.findViewById(R.id.img_pic);
        // The picture loads asynchronously, so the check waits until a 160-pixel-wide bitmap is
        // shown.
        waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 160);
    }

    @Test
    public void chineseWordOpensWithItsMeaning() {
        DicChActivity ch = search(R.id.sys_dic_rbtn_ch, R.id.sys_dic_ch_edt_key, R.id.sys_dic_chlist_lstv_1,
                "书", 2, 1, DicChActivity.class);
        waitFor(() -> ch.findViewById(R.id.txv_meaning) != null);
        assertEquals("书包", text(ch, R.id.txv_ch).getText().toString());
        assertEquals("学生上学用来装书的包。", text(ch, R.id.txv_meaning).getText().toString());
    }

    /** A reply without the description lists still shows the example sentences and leaves the rest empty. */
    @Test
    public void missingSectionListLeavesItAndTheLaterOnesEmpty() {
        // Removes DesChList from the third seeded English entry before any search runs, so replies
        // built from the seed lack it.
        server.state.seed.getAsJsonObject("dic").getAsJsonArray("en").get(2).getAsJsonObject().remove("DesChList");
        DicEnActivity en = search(R.id.sys_dic_rbtn_en, R.id.sys_dic_en_edt_key, R.id.sys_dic_enlist_lstv_1,
                "b", 1, 0, DicEnActivity.class);
        waitFor(() -> en.findViewById(R.id.txv_en) != null);
        assertEquals("1.Open your book.\n打开你的书。\n", texts(en.findViewById(R.id.llay_clause)));
        assertEquals(0, ((LinearLayout) en.findViewById(R.id.llay_desc)).getChildCount());
        // The change list comes after the description list and stays empty too, while the clause
        // list before it is filled.
        assertEquals(0, ((LinearLayout) en.findViewById(R.id.llay_change)).getChildCount());
    }

    /** While set, the server holds a search for "a"; its wait gives the server's lock up. */
    private boolean bHoldA;

    /**
     * Changes the flag under the server.state lock and wakes the held handler, so it re-checks the
     * flag.
     */
    private void holdA(boolean b) {
        synchronized (server.state) {
            bHoldA = b;
            server.state.notifyAll();
        }
    }

    /** Answers a dictionary search with one row that names its key, a search for "a" once let go. */
    private void answerSearch(String strPath, String strOperation) {
        server.on(strPath, strOperation, req -> {
            // Calling wait on server.state needs its monitor, so this handler runs holding it.
            // Waiting releases the monitor so holdA can get in, and the loop re-checks the flag
            // after each wake-up.
            while (req.get("KeyWord").equals("a") && bHoldA) {
                server.state.wait();
            }
            JsonObject row = new JsonObject();
            // Every column either tab might read gets the key, so one handler serves both the
            // English and Chinese searches.
            for (String strKey : new String[] { "Wordid", "En", "Ch", "ID", "Word", "Meaning" }) {
                row.addProperty(strKey, req.get("KeyWord"));
            }
            JsonArray rows = new JsonArray();
            rows.add(row);
            return rows;
        });
    }

    /** Typing on before a search is answered lists the words of the text in the box, not of an older one. */
    @Test
    public void aLateReplyForAnOlderKeyIsNotShown() {
        answerSearch("/EnDic/EnDicSv.aspx", "SearchEn");
        answerSearch("/ChDic/ChDicSv.aspx", "SearchCh");
        DicActivity dic = Robolectric.buildActivity(DicActivity.class).setup().get();
        int[][] tabs = { { R.id.sys_dic_rbtn_en, R.id.sys_dic_en_edt_key, R.id.sys_dic_enlist_lstv_1, R.id.sys_dic_en_progressBar1 },
                { R.id.sys_dic_rbtn_ch, R.id.sys_dic_ch_edt_key, R.id.sys_dic_chlist_lstv_1, R.id.sys_dic_ch_progressBar1 } };
        for (int[] t : tabs) {
            dic.findViewById(t[0]).performClick();
            waitFor(() -> dic.findViewById(t[1]) != null);
            // The hold is set before typing, so the search for "a" cannot answer before "ap" is
            // asked.
            holdA(true);
            ((EditText) dic.findViewById(t[1])).setText("a");
            ((EditText) dic.findViewById(t[1])).append("p");
            ListView lv = (ListView) dic.findViewById(t[2]);
            waitFor(() -> lv.getAdapter() != null);
            // Releasing the hold lets the older reply arrive last; the test then waits for the
            // progress bar to hide before reading the list.
            holdA(false);
            waitFor(() -> dic.findViewById(t[3]).getVisibility() == View.GONE);
            // The first row still names "ap", so the late reply for "a" did not replace the list.
            assertTrue(texts(lv.getAdapter().getView(0, null, lv)).startsWith("ap\n"));
        }
    }
}
