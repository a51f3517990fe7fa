/*
 * Checks the video edit screen under Robolectric. One button must start video capture with quality
 * extra 1, the captured video's URI must then play in the screen's VideoView, and another button
 * must start a pick for images. The capture result is delivered through the shadow's receiveResult
 * with the same intent the screen started, so the screen's result handler matches it to its own
 * request.
 */
package com.ixleto.cooke.learnzone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.VideoView;

import com.ixleto.cooke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    @Test
    public void buttonsStartVideoCaptureAndTheGalleryAndTheVideoPlays() {
        VideoEditActivity v = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        v.findViewById(R.id.myshow_sp).performClick();
        Intent capture = shadowOf(v).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The fallback of 0 differs from the expected 1, so a missing quality extra fails this
        // check.
        assertEquals(1, capture.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0));
        Uri video = Uri.parse("content://media/external/video/media/7");
        shadowOf(v).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(video));
        ShadowVideoView shown = shadowOf((VideoView) v.findViewById(R.id.myshow_video));
        assertEquals(video.toString(), shown.getVideoURIString());
        // START shows that play was requested on the view after the URI was set, not only that the
        // URI was set.
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());

        v.findViewById(R.id.myshow_bd).performClick();
        Intent pick = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
    }
}
