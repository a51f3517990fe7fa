package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Gallery;

import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.PageBmp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest extends ReaderTestBase {

    /** The Gallery reader, opened with the same extras: its pages, the jump, a bookmark, the page kept. */
    @Test
    public void readsJumpsMarksAndKeepsThePage() {
        install("101", "10101");
        Intent intent = new Intent(ctx(), PdfActivity.class).putExtra("CourseID", "101")
                .putExtra("ColumnSetID", "10101").putExtra("ColumnID", "1010101");
        ActivityController<PdfActivity> ctl = Robolectric.buildActivity(PdfActivity.class, intent).setup();
        Gallery gl = (Gallery) ctl.get().findViewById(R.id.shelf_pdfview_gl_pdf);
        waitFor(() -> gl.getAdapter() != null);
        assertEquals(4, gl.getAdapter().getCount());

        PdfActivity1Test.jump(ctl.get(), "0");
        assertEquals("目标页码不合法！", ShadowToast.getTextOfLatestToast());
        PdfActivity1Test.jump(ctl.get(), "3");
        assertEquals(3, ((PageBmp) gl.getSelectedItem()).PageNum);
        assertEquals("移除书签", PdfActivity1Test.mark(ctl.get()));

        ctl.pause().stop().destroy();
        Gallery gl2 = (Gallery) Robolectric.buildActivity(PdfActivity.class, intent).setup().get()
                .findViewById(R.id.shelf_pdfview_gl_pdf);
        waitFor(() -> gl2.getAdapter() != null);
        assertEquals(3, ((PageBmp) gl2.getSelectedItem()).PageNum);
    }
}
