/*
 * Robolectric tests that open ShopActivity against the stub server from the base classes. They
 * check what each tab lists, how its paging ends or recovers, and where its rows and buttons lead.
 * Each test edits server.state before building the activity, because setup starts the tab loads at
 * once. The loads finish asynchronously, so every check first waits for the adapters or child
 * views it reads. Row names come from ShopTestBase.names, and later pages are fetched by tapping
 * the list at the position rows returns.
 */
package com.ixleto.cooke.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ab.view.pullview.AbPullListView;
import com.example.scancode.CaptureActivity;
import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.activity.BookDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest extends ShopTestBase {

    @Test
    public void theFiveTabsListCoursesAndOpenThem() {
        signIn("1001", "test");
        // Sets course "102" to 1 in the signed-in account's GetWay map before the shop opens, so
        // the lists loaded on setup see it.
        server.state.account("1001").GetWay.put("102", 1);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        AbPullListView free = shop.findViewById(R.id.shop_free_lstv);
        AbPullListView recommend = shop.findViewById(R.id.shop_recomment_lstv);
        AbPullListView cut = shop.findViewById(R.id.shop_cut_lstv);
        LinearLayout catalogs = shop.findViewById(R.id.shop_catalog_linelay_base);
        // The three lists and the catalog base fill in separately, so waiting on all of them keeps
        // later assertions from reading a half-loaded tab.
        waitFor(() -> cut.getAdapter() != null && recommend.getAdapter() != null && free.getAdapter() != null
                && catalogs.getChildCount() == 4);

        assertEquals("小学英语三年级上册,初中英语语法精讲", names(free));
        assertEquals("初中英语语法精讲,英语听力每日练,小学英语三年级上册", names(recommend));
        assertEquals("初中英语语法精讲", names(cut));
        // Position 0 is the list header, so position 1 is the first course row, whose view should
        // show the 25 coin price.
        String strCut = texts(cut.getAdapter().getView(1, null, cut));
        assertTrue(strCut, strCut.contains("25酷币"));
        assertTrue(texts(catalogs), texts(catalogs).startsWith("小学\n小学英语\n初中\n英语语法\n英语听力"));

        // Taps position 1, the first course after the header; the started detail screen gets that
        // course's ID in its "ID" extra.
        tap(recommend, 1);
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("ID"));

        withText(shop.getWindow().getDecorView(), "搜索").performClick();
        follow(shop, SearchFlyActivity.class);
        // Scanning is started for a result, so it is read from the for-result queue rather than
        // from getNextStartedActivity.
        withText(shop.getWindow().getDecorView(), "扫描").performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(shop).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aTabLoadsPagesUpToTheLast() {
        // Seven free courses after the two free seed ones make nine; the first page shows five, so
        // a second page of four remains.
        addCourses("体验课", 7, 1);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        AbPullListView free = shop.findViewById(R.id.shop_free_lstv);
        waitFor(() -> free.getAdapter() != null);
        assertEquals("小学英语三年级上册,初中英语语法精讲,体验课1,体验课2,体验课3", names(free));

        tap(free, rows(free));
        // Nine course rows plus header and footer make an adapter count of eleven once the last
        // page is in.
        waitFor(() -> free.getAdapter().getCount() == 11);
        assertEquals("小学英语三年级上册,初中英语语法精讲,体验课1,体验课2,体验课3,体验课4,体验课5,体验课6,体验课7", names(free));
        // With nothing left to load the footer shows no text, unlike the load-more label a tab
        // shows while pages remain.
        assertEquals("", texts(free.getFooterView()));
    }

    @Test
    public void aCategoryCellOpensItsCourses() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        LinearLayout catalogs = shop.findViewById(R.id.shop_catalog_linelay_base);
        waitFor(() -> catalogs.getChildCount() == 4);
        // Child 3 of the catalog base is a GridView whose cell 1 is the listening category.
        GridView grid = (GridView) catalogs.getChildAt(3);
        // A recycled cell shows, and opens, its new category.
        android.view.View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals("英语听力\n", texts(cell));
        // The click opens ShopInfoActivity, whose title joins the parent and category names with a
        // dash.
        grid.performItemClick(cell, 1, 1);

        ShopInfoActivity info = follow(shop, ShopInfoActivity.class);
        assertEquals("初中-英语听力\n", texts(info.getTitleBar()));
        waitFor(() -> info.findViewById(R.id.mPhotoGridView) != null
                && ((AbPullListView) info.findViewById(R.id.mPhotoGridView)).getAdapter() != null);
        assertEquals("英语听力每日练", names(info.findViewById(R.id.mPhotoGridView)));
    }

    /** The list tabs that page: free, recommended and discounted, with their list and server operation. */
    private static final Object[][] PAGED_TABS = {
            { 0, R.id.shop_free_lstv, "/Shop/FreeFragement.aspx", "GetFreeFragementList" },
            { 3, R.id.shop_recomment_lstv, "/Shop/Recommend.aspx", "GetRecommendList" },
            { 4, R.id.shop_cut_lstv, "/Shop/CutFragement.aspx", "GetCutFragementList" } };

    /** Opens the shop with a second page in each paged tab. */
    private ShopActivity shopWithTwoPages() {
        // Twelve more courses, each also discounted and recommended, give every paged tab rows
        // beyond its first page.
        addCourses("体验课", 12, 1);
        for (int i = 1; i <= 12; i++) {
            server.state.course("体验课" + i).CutPrice = 5;
            server.state.shop.recommend.add("体验课" + i);
        }
        return Robolectric.buildActivity(ShopActivity.class).setup().get();
    }

    @Test
    public void aFailedPageLeavesLoadMoreReady() {
        ShopActivity shop = shopWithTwoPages();
        for (Object[] t : PAGED_TABS) {
            AbPullListView lv = shop.findViewById((Integer) t[1]);
            waitFor(() -> lv.getAdapter() != null);
            // The failing handler is installed only after the first page has loaded, so only the
            // next-page request throws.
            server.on((String) t[2], (String) t[3], req -> {
                throw new Exception("出错：" + t[3]);
            });
            tap(lv, rows(lv));
            // The toast carries the exception's message, which tells which tab's request failed.
            waitFor(() -> ("出错：" + t[3]).equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the footer is back to the load-more label, so the page can be
            // asked for again.
            assertEquals("加载更多\n", texts(lv.getFooterView()));
        }
    }

    /** A tab whose view is made anew (the pager let it go) shows its first page again, once. */
    @Test
    public void aTabMadeAnewListsItsFirstPage() {
        ShopActivity shop = shopWithTwoPages();
        FragmentManager fm = shop.getSupportFragmentManager();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((com.ab.view.sliding.AbSlidingTabView)
                shop.findViewById(R.id.shop_tab_container)).getViewPager().getAdapter();
        for (Object[] t : PAGED_TABS) {
            AbPullListView lv = shop.findViewById((Integer) t[1]);
            waitFor(() -> lv.getAdapter() != null);
            String strFirst = names(lv);
            Fragment f = pages.getItem((Integer) t[0]);
            // Detaching and attaching destroys the fragment's view and makes a new one; each
            // executePendingTransactions runs its transaction now, so the attach follows a
            // finished detach.
            fm.beginTransaction().detach(f).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().attach(f).commit();
            fm.executePendingTransactions();
            // The old lv belongs to the discarded view, so the new list is looked up in the
            // fragment's fresh view.
            AbPullListView again = f.getView().findViewById((Integer) t[1]);
            waitFor(() -> again.getAdapter() != null);
            // Equal names mean the new view lists the first page once, without its rows appearing
            // twice.
            assertEquals(strFirst, names(again));
        }
    }
}
