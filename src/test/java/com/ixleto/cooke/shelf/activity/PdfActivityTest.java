/*
 * Tests PdfActivity, the Gallery-based reader, with the same intent extras and the
 * PdfActivity1Test helpers. It then overwrites the installed PDF with a 300-page one. The reopened
 * reader must restore the stored page and render pages only as the gallery shows them.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.PageBmp;

import java.nio.file.Files;
import java.nio.file.Paths;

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
    public void readsJumpsMarksAndKeepsThePage() throws Exception {
        install("101", "10101");
        Intent intent = new Intent(ctx(), PdfActivity.class).putExtra("CourseID", "101")
                .putExtra("ColumnSetID", "10101").putExtra("ColumnID", "1010101");
        ActivityController<PdfActivity> ctl = Robolectric.buildActivity(PdfActivity.class, intent).setup();
        Gallery gl = (Gallery) ctl.get().findViewById(R.id.shelf_pdfview_gl_pdf);
        waitFor(() -> gl.getAdapter() != null);
        assertEquals(4, gl.getAdapter().getCount());

        // Page numbers start at 1, so 0 is rejected with the same toast as a page past the end.
        PdfActivity1Test.jump(ctl.get(), "0");
        assertEquals("目标页码不合法！", ShadowToast.getTextOfLatestToast());
        PdfActivity1Test.jump(ctl.get(), "3");
        // PageNum holds the page number as entered, not the zero-based position.
        assertEquals(3, ((PageBmp) gl.getSelectedItem()).PageNum);
        assertEquals("移除书签", PdfActivity1Test.mark(ctl.get()));

        ctl.pause().stop().destroy();
        // Destroying the reader closes its document, which then reports no pages.
        assertEquals(0, ctl.get()._pdfDoc.getPageCount());

        // Reopened on a long PDF, it starts at the page it was left on, and renders only the pages
        // the gallery shows, not every page up front.
        StringBuilder sb = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /MediaBox [0 0 600 800] /Kids [");
        for (int i = 0; i < 300; i++) {
            sb.append("2 0 R ");
        }
        sb.append("] >> endobj\n2 0 obj << /Type /Page /Parent 1 0 R >> endobj\n");
        // ISO-8859-1 writes each char as one byte, keeping the PDF syntax intact.
        Files.write(Paths.get(ContextData.getReleaseFld("1010101") + "1010101.pdf"), sb.toString().getBytes("ISO-8859-1"));
        Gallery gl2 = (Gallery) Robolectric.buildActivity(PdfActivity.class, intent).setup().get()
                .findViewById(R.id.shelf_pdfview_gl_pdf);
        waitFor(() -> gl2.getAdapter() != null);
        assertEquals(300, gl2.getAdapter().getCount());
        // The page left earlier, 3, is restored on the new 300-page document.
        assertEquals(3, ((PageBmp) gl2.getSelectedItem()).PageNum);
        assertTrue(((ImageView) gl2.getSelectedView()).getDrawable() != null);
        // The shown view has a drawable, yet no adapter item holds a bitmap, so pages are not all
        // rendered and kept up front.
        for (int i = 0; i < 300; i++) {
            assertEquals(null, ((PageBmp) gl2.getAdapter().getItem(i)).Bmp);
        }
    }
}
