package com.ixleto.cooke.learnzone.activity;

import static org.junit.Assert.assertArrayEquals;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDownLoadTest extends AppTestBase {

    @Test
    public void downloadsIntoTmpdown() throws Exception {
        byte[] video = new byte[50000];
        video[49999] = 7;
        server.file("/Upload/v1.mp4", video);
        VideoDownLoad.download(server.url("/Upload/v1.mp4"));
        File file = new File(ContextData.getTmpDownFld(), "v1.mp4");
        waitFor(() -> file.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }
}
