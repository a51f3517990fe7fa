/*
 * Tests PdfActivity1, the ViewPager PDF reader, on column 1010101 of the installed set 10101,
 * whose PDF has 4 pages. The static helpers jump() and mark() drive the options menu and its
 * dialogs, and PdfActivityTest reuses them. mark() relies on markTitle(), which blanks the
 * bookmark item's title and waits for onPrepareOptionsMenu to fill it in, because the page lookup
 * finishes later.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.ixleto.cooke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PdfActivity1Test extends ReaderTestBase {

    /** The pages of the installed PDF, the jump dialog, bookmarks and the reading position. */
    @Test
    public void readsJumpsMarksAndKeepsThePage() {
        install("101", "10101");
        Intent intent = new Intent(ctx(), PdfActivity1.class).putExtra("CourseID", "101")
                .putExtra("ColumnSetID", "10101").putExtra("ColumnID", "1010101");
        // The controller is kept so the test can later run pause, stop and destroy.
        ActivityController<PdfActivity1> ctl = Robolectric.buildActivity(PdfActivity1.class, intent).setup();
        PdfActivity1 pdf = ctl.get();
        ViewPager vpg = (ViewPager) pdf.findViewById(R.id.shelf_pdfview_vpg_pdf);
        waitFor(() -> vpg.getAdapter() != null);
        assertEquals(4, vpg.getAdapter().getCount());
        assertTrue(texts(pdf.getWindow().getDecorView()), texts(pdf.getWindow().getDecorView()).contains("1/4"));
        assertTrue(texts(pdf.getWindow().getDecorView()).contains("课文"));

        // Page 5 of a 4-page PDF is rejected with a toast, and the jump dialog stays open, so it
        // is dismissed by hand.
        jump(pdf, "5");
        assertEquals("目标页码不合法！", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        jump(pdf, "4");
        // The entered page 4 is item 3, because ViewPager positions start at 0.
        assertEquals(3, vpg.getCurrentItem());
        assertTrue(texts(pdf.getWindow().getDecorView()).contains("4/4"));

        // Page 4 was unmarked, so the first tap adds it and the title flips to the remove text;
        // the next tap flips it back.
        assertEquals("移除书签", mark(pdf));
        assertEquals("加入书签", mark(pdf));
        assertEquals("移除书签", mark(pdf));
        jump(pdf, "2");
        assertEquals("移除书签", mark(pdf));

        // The bookmark manager lists pages 4 and 2 with their share of the book; load-more adds
        // nothing; a tap takes the reader to the page.
        shadowOf(pdf).clickMenuItem(R.id.shelf_pdfview_menu_markmng);
        BookMarkListActivity marks = follow(pdf, BookMarkListActivity.class);
        ListView lv = (ListView) marks.findViewById(R.id.mPhotoGridView);
        // Two bookmarks give an adapter count of 4 here.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
        idleFor(100);
        lv.performItemClick(lv.getChildAt(3), 3, 0);
        waitFor(() -> true);
        idleFor(500);
        // Tapping position 3, the load-more entry the comment above speaks of, leaves the count at
        // 4.
        assertEquals(4, lv.getAdapter().getCount());
        String strList = texts(lv);
        // The share is the page over the page count: page 2 of 4 gives 50.00%, page 4 gives
        // 100.00%.
        assertTrue(strList, strList.contains("1\n页码:\n4\n100.00%") && strList.contains("2\n页码:\n2\n50.00%"));
        // The reader moves to page 1 first, so the bookmark tap below visibly moves it to page 2.
        jump(pdf, "1");
        lv.performItemClick(lv.getChildAt(2), 2, 0);
        assertTrue(marks.isFinishing());
        // Robolectric doesn't deliver the list's result to the reader, so it is passed on by hand
        // with request code 1.
        pdf.onActivityResult(1, shadowOf(marks).getResultCode(),
                shadowOf(marks).getResultIntent());
        assertEquals(1, vpg.getCurrentItem());

        // Reopened, the reader starts at the page it was left on.
        ctl.pause().stop().destroy();
        // The document is released with the viewer.
        assertEquals(0, pdf._pdfDoc.getPageCount());
        PdfActivity1 again = Robolectric.buildActivity(PdfActivity1.class, intent).setup().get();
        ViewPager vpg2 = (ViewPager) again.findViewById(R.id.shelf_pdfview_vpg_pdf);
        waitFor(() -> vpg2.getAdapter() != null);
        // Item 1 is page 2, the page the bookmark moved to.
        assertEquals(1, vpg2.getCurrentItem());
    }

    static void jump(Activity reader, String strPage) {
        shadowOf(reader).clickMenuItem(R.id.shelf_pdfview_menu_jumpt);
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.shelf_pdfview_jump_ed_pgnum)).setText(strPage);
        dlg.findViewById(R.id.shelf_pdfview_jump_btn_go).performClick();
    }

    /** The bookmark item's title once the menu has looked the current page up. */
    static String markTitle(Activity reader, Menu menu) {
        // Creating the menu first ensures the bookmark item exists before it is looked up.
        reader.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.shelf_pdfview_menu_tomark);
        // Blanking the title lets the wait below tell when onPrepareOptionsMenu has filled it in.
        item.setTitle("");
        reader.onPrepareOptionsMenu(menu);
        waitFor(() -> item.getTitle().length() > 0);
        return item.getTitle().toString();
    }

    /** Taps the bookmark item, and returns its title once the change is stored. */
    static String mark(Activity reader) {
        Menu menu = new RoboMenu(reader);
        String strBefore = markTitle(reader, menu);
        reader.onOptionsItemSelected(menu.findItem(R.id.shelf_pdfview_menu_tomark));
        // A one-element array, because the lambda can only assign to an element, not to a local.
        String[] after = { strBefore };
        // Polls fresh menus until the title differs from the one before the tap, that is, until
        // the change is stored.
        waitFor(() -> !(after[0] = markTitle(reader, new RoboMenu(reader))).equals(strBefore));
        return after[0];
    }
}
