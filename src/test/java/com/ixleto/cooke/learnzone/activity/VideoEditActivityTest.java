package com.ixleto.cooke.learnzone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;

import com.ixleto.cooke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    @Test
    public void buttonsStartVideoCaptureAndTheGallery() {
        VideoEditActivity v = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        v.findViewById(R.id.myshow_sp).performClick();
        Intent capture = shadowOf(v).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        assertEquals(1, capture.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0));

        v.findViewById(R.id.myshow_bd).performClick();
        Intent pick = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
    }
}
