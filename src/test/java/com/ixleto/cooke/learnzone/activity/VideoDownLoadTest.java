/*
 * Downloads a file from the stub server into the temporary download folder, then tries a port
 * nothing listens on. The handler's messages are recorded and checked for each outcome.
 */
package com.ixleto.cooke.learnzone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDownLoadTest extends AppTestBase {

    /** The caller hears 1 once the file is whole, and 2 with a reason when the server can't be reached. */
    @Test
    public void downloadsIntoTmpdownAndTellsTheOutcome() throws Exception {
        List<String> outcomes = new ArrayList<String>();
        // Handler() binds to the calling thread's looper, which here is Robolectric's main looper.
        Handler hdl = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                outcomes.add(msg.what + " " + msg.obj);
            }
        };
        byte[] video = new byte[50000];
        // A nonzero last byte makes a file that was cut short fail the byte comparison.
        video[49999] = 7;
        server.file("/Upload/v1.mp4", video);
        VideoDownLoad.download(server.url("/Upload/v1.mp4"), hdl);
        File file = new File(ContextData.getTmpDownFld(), "v1.mp4");
        waitFor(() -> outcomes.size() == 1);
        assertEquals("1 null", outcomes.get(0));
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));

        int iClosedPort;
        // Binding port 0 gets a free port, and closing it leaves nothing listening, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            iClosedPort = s.getLocalPort();
        }
        VideoDownLoad.download("http://127.0.0.1:" + iClosedPort + "/Upload/v2.mp4", hdl);
        waitFor(() -> outcomes.size() == 2);
        // The failure arrives as what 2, with the exception as obj.
        assertEquals("2 java.lang.Exception: 异常错误", outcomes.get(1));
    }
}
