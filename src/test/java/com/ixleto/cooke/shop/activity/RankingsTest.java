/*
 * Opens each of the shop's ranking screens from its row, waits for its list to be bound and reads
 * the course names in order. The shop is built once per test and kept in a field, so every ranking
 * opened in a test comes from the same shop. Paging is checked by tapping past the loaded rows and
 * counting rows and distinct names once the next page arrives.
 */
package com.ixleto.cooke.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rankings tab's three lists: bestsellers, new courses and most commented. */
@RunWith(RobolectricTestRunner.class)
public class RankingsTest extends ShopTestBase {

    private ShopActivity shop;

    private AbPullListView open(int iRow, Class<? extends ActivityBase> cls, int iList) {
        if (shop == null) {
            shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
            // The rows exist only after the shop's views are in place, so the first click waits
            // for them.
            waitFor(() -> shop.findViewById(R.id.order_1) != null);
        }
        shop.findViewById(iRow).performClick();
        ActivityBase screen = follow(shop, cls);
        // The screen's list and its adapter are set after it starts, so both are awaited.
        waitFor(() -> screen.findViewById(iList) != null && ((AbPullListView) screen.findViewById(iList)).getAdapter() != null);
        return screen.findViewById(iList);
    }


    @Test
    public void theThreeRankingsListInTheirOrder() {
        AbPullListView best = open(R.id.order_1, BestsellersActivity.class, R.id.shop_bestsells_lstv);
        assertEquals("小学英语三年级上册,英语听力每日练,初中英语语法精讲", names(best));
        // The first bestseller row shows its sales count.
        assertTrue(texts(row(best, 0)).contains("销量：120册"));

        AbPullListView newest = open(R.id.order_2, NewBookListActivity.class, R.id.shop_newbook_lstv);
        assertEquals("英语听力每日练,初中英语语法精讲,小学英语三年级上册", names(newest));
        assertTrue(texts(row(newest, 0)).contains("上架时间：2014-03-10 10:00:00"));

        AbPullListView commented = open(R.id.order_3, RankingListActivity.class, R.id.shop_order_lstv);
        assertEquals("小学英语三年级上册", names(commented).split(",")[0]);
        // The most commented course shows a rating of 4, compared with no tolerance.
        assertEquals(4f, ((RatingBar) row(commented, 0).findViewById(R.id.shop_ranking_pj)).getRating(), 0);
    }

    @Test
    public void aRankingLoadsPagesUpToTheLastWithoutRepeats() {
        addCourses("新课", 12, 0);
        AbPullListView best = open(R.id.order_1, BestsellersActivity.class, R.id.shop_bestsells_lstv);
        // The adapter holds two items besides the rows, so 10 rows form the first page of the 15
        // courses.
        assertEquals(10, best.getAdapter().getCount() - 2);

        // Tapping at the position just after the loaded rows asks for the next page.
        tap(best, rows(best));
        waitFor(() -> best.getAdapter().getCount() - 2 == 15);
        assertEquals("小学英语三年级上册,英语听力每日练,初中英语语法精讲,新课1,新课2,新课3,新课4,新课5,新课6,新课7,"
                + "新课8,新课9,新课10,新课11,新课12", names(best));
        // The footer shows no text once the last page is in.
        assertEquals("", texts(best.getFooterView()));

        for (int[] r : new int[][] { { R.id.order_2, R.id.shop_newbook_lstv }, { R.id.order_3, R.id.shop_order_lstv } }) {
            AbPullListView lv = open(r[0], r[0] == R.id.order_2 ? NewBookListActivity.class : RankingListActivity.class, r[1]);
            assertEquals(10, rows(lv));
            tap(lv, rows(lv));
            waitFor(() -> rows(lv) == 15);
            // 15 distinct names across the two pages means no course repeats.
            assertEquals(15, new java.util.HashSet<String>(java.util.Arrays.asList(names(lv).split(","))).size());
        }
    }
}
