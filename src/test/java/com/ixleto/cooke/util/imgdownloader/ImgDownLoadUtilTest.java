/*
 * Checks, under Robolectric, that when ImgDownLoadUtil.download fetches a served file whose bytes
 * are not a picture, the ImageView ends up with a BitmapDrawable that has no bitmap and no cache
 * file is written under ContextData.CatchFolder.
 */
package com.ixleto.cooke.util.imgdownloader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Pictures fetched into the file cache and shown. */
@RunWith(RobolectricTestRunner.class)
public class ImgDownLoadUtilTest extends AppTestBase {

    @Test
    public void aDownloadThatIsNoPictureIsNotCached() {
        mountStorage();
        // As on a device, bytes that are no picture decode to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        server.file("/img/bad.png", "no picture".getBytes(StandardCharsets.UTF_8));
        ImageView iv = new ImageView(ctx());
        ImgDownLoadUtil.download(server.url("/img/bad.png"), iv);
        // The drawable present right after the call is kept, so the wait below ends only once
        // download has set a different one.
        Drawable loading = iv.getDrawable();
        waitFor(() -> iv.getDrawable() != loading);
        // The cast throws a ClassCastException if the final drawable is not a BitmapDrawable, so
        // the test also requires that type.
        assertNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
        // This path must match the name the cache would use for this URL, or the assert passes
        // without proving anything.
        assertFalse(new File(ContextData.CatchFolder + "bad.pnga").exists());
    }
}
