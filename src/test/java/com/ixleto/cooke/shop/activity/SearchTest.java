/*
 * Drives the shop's search from the keyword screen to the result list. The search history lives in
 * shared preferences under "SearchHis" as words each followed by a comma, newest first; the tests
 * seed it, read it back after searches and work the text box's drop-down directly. Result lists
 * are read once their first page is bound, later pages load by tapping past the last row, and the
 * monthly plan screen opens with its own intake extra and its own search bar.
 */
package com.ixleto.cooke.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.R;
import com.ixleto.cooke.util.SharedPreferUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ShopTestBase {

    private static String history() {
        // An empty string when nothing is stored.
        return SharedPreferUtil.getStringData(ctx(), "SearchHis", "");
    }

    private static List<String> dropDown(AutoCompleteTextView box) {
        List<String> rows = new ArrayList<String>();
        // Each item's text in adapter order; when history is shown the last one is the clear row.
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            rows.add(box.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    /** Chooses drop-down row i, as the box's list does. */
    private static void pick(AutoCompleteTextView box, int i) {
        // The listener takes a parent view, so a throwaway ListView over the box's adapter is
        // passed in place of the drop-down's own list.
        ListView lv = new ListView(box.getContext());
        lv.setAdapter((ListAdapter) box.getAdapter());
        // Position and id are both i, as for a plain list.
        box.getOnItemClickListener().onItemClick(lv, null, i, i);
    }

    private AbPullListView results(SearchActivity search) {
        // Until the first page is bound the list may show no rows, or rows not yet filled.
        waitFor(() -> !names((AbPullListView) search.findViewById(R.id.shop_serch_container)).isEmpty());
        return search.findViewById(R.id.shop_serch_container);
    }

    @Test
    public void hotKeywordsAndTypedWordsOpenTheirResults() {
        SearchFlyActivity fly = Robolectric.buildActivity(SearchFlyActivity.class).setup().get();
        KeywordsFlow flow = fly.findViewById(R.id.frameLayout1);
        // Ten keywords show though the hot list has six, so the list repeats from its start.
        waitFor(() -> flow.getChildCount() == 10);
        assertEquals("英语\n语法\n听力\n三年级\n外语教学出版社\n单词\n英语\n语法\n听力\n三年级\n", texts(flow));
        fly.findViewById(R.id.button2).performClick();
        // The next batch starts at 10 mod 6 = 4, the fifth keyword, and wraps round the same way.
        assertEquals("外语教学出版社\n单词\n英语\n语法\n听力\n三年级\n外语教学出版社\n单词\n英语\n语法\n", texts(flow));

        withText(flow, "语法").performClick();
        // Tapping a keyword searches for it at once.
        assertEquals("初中英语语法精讲", names(results(follow(fly, SearchActivity.class))));

        ((TextView) fly.findViewById(R.id.shop_serch_name)).setText("王华");
        fly.findViewById(R.id.shop_serch_btn).performClick();
        assertEquals("小学英语三年级上册", names(results(follow(fly, SearchActivity.class))));
        // Both the tapped keyword and the typed word are saved, the later one first.
        assertEquals("王华,语法,", history());
    }

    @Test
    public void theHistoryShowsTheFiveNewestAndIsPickedOrCleared() {
        SharedPreferUtil.saveStringData(ctx(), "SearchHis", "f,e,d,c,b,a,");
        SearchFlyActivity fly = Robolectric.buildActivity(SearchFlyActivity.class).setup().get();
        AutoCompleteTextView box = fly.findViewById(R.id.shop_serch_name);
        // Only the five newest of six are offered, followed by the clear row.
        assertEquals("[f, e, d, c, b, 清除历史记录]", dropDown(box).toString());

        box.setText("g");
        fly.findViewById(R.id.shop_serch_btn).performClick();
        // The new word goes in front and the stored list keeps all seven; only the drop-down is
        // cut to five.
        assertEquals("g,f,e,d,c,b,a,", history());
        pick(box, 1);
        // The drop-down still holds the rows it had when the screen opened, so row 1 is e, not f.
        assertEquals("e", follow(fly, SearchActivity.class).getIntent().getStringExtra("keyword"));

        pick(box, dropDown(box).size() - 1);
        // The clear row empties the stored history, and the drop-down keeps only that row.
        assertEquals("", history());
        assertEquals("[清除历史记录]", dropDown(box).toString());
        SearchFlyActivity again = Robolectric.buildActivity(SearchFlyActivity.class).setup().get();
        // A screen opened with no history offers no drop-down rows at all, not even the clear row.
        assertEquals(0, ((AutoCompleteTextView) again.findViewById(R.id.shop_serch_name)).getAdapter().getCount());
    }

    /** A word that is only the tail of a saved one is saved as well. */
    @Test
    public void aWordThatEndsASavedOneIsSaved() {
        SharedPreferUtil.saveStringData(ctx(), "SearchHis", "星光出版社,");
        SearchFlyActivity fly = Robolectric.buildActivity(SearchFlyActivity.class).setup().get();
        ((TextView) fly.findViewById(R.id.shop_serch_name)).setText("光出版社");
        fly.findViewById(R.id.shop_serch_btn).performClick();
        // Though "光出版社" is the tail of the saved word, it goes in front as a new entry.
        assertEquals("光出版社,星光出版社,", history());
    }

    @Test
    public void searchResultsLoadPagesUpToTheLast() {
        addCourses("英语课", 30, 0);
        Intent intent = new Intent().putExtra("intake", "searchfly").putExtra("keyword", "英语课");
        AbPullListView lv = results(Robolectric.buildActivity(SearchActivity.class, intent).setup().get());
        // The first page holds 28 of the 30 matches.
        assertEquals(28, lv.getAdapter().getCount() - 2);

        tap(lv, rows(lv));
        // The next page brings the remaining 2, in the order they were added.
        waitFor(() -> lv.getAdapter().getCount() - 2 == 30);
        assertTrue(names(lv).startsWith("英语课1,英语课2,"));
        assertTrue(names(lv).endsWith(",英语课29,英语课30"));
        assertEquals("", texts(lv.getFooterView()));
    }

    @Test
    public void theMonthlyPlanListsItsCoursesAndSearchesThem() {
        addCourses("包月课", 2, 0);
        server.state.course("包月课1").IsMPay = 1;
        server.state.course("包月课2").IsMPay = 1;
        Intent intent = new Intent().putExtra("intake", "mpay").putExtra("keyword", "");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        AbPullListView lv = results(search);
        // The listed courses are the seeded 英语听力每日练 and the two marked monthly here.
        assertEquals("英语听力每日练,包月课1,包月课2", names(lv));
        // The monthly screen shows its own search bar.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_mpay_rel).getVisibility());

        ((EditText) search.findViewById(R.id.search_mpay_keyword)).setText("包月课2");
        search.findViewById(R.id.search_btn).performClick();
        // The search replaces the list's rows with the one match.
        waitFor(() -> names(lv).equals("包月课2"));
    }

    /** A search typed after the monthly list ended starts at its own first page and loads the next. */
    @Test
    public void aNewMonthlySearchLoadsItsOwnPages() {
        addCourses("包月课", 30, 0);
        for (int i = 1; i <= 30; i++) {
            server.state.course("包月课" + i).IsMPay = 1;
        }
        Intent intent = new Intent().putExtra("intake", "mpay").putExtra("keyword", "");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        AbPullListView lv = results(search);
        tap(lv, rows(lv));
        // Thirty added courses plus the one seeded monthly course give 31 after the second page.
        waitFor(() -> rows(lv) == 31);

        ((EditText) search.findViewById(R.id.search_mpay_keyword)).setText("包月课");
        search.findViewById(R.id.search_btn).performClick();
        // The new search starts its own first page of 28 rows from 包月课1 instead of going on from
        // the monthly list.
        waitFor(() -> rows(lv) == 28 && names(lv).startsWith("包月课1,包月课2,"));
        tap(lv, rows(lv));
        // Its next page brings the 2 rows left of its 30 matches.
        waitFor(() -> rows(lv) == 30);
    }
}
