/*
 * Checks that a download paused before it starts blocks its thread, and that Stop ends that
 * thread.
 */
package com.ixleto.cooke.util.http;

import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One download on its own thread, with pause and stop. */
@RunWith(RobolectricTestRunner.class)
public class DownFileTest extends AppTestBase {

    @Test
    public void aPausedDownloadEndsWhenStopped() throws Exception {
        server.file("/down/big.bin", new byte[64 * 1024]);
        DownFile d = new DownFile();
        d.Pause();
        d.Start(server.url("/down/big.bin"), ContextData.getTmpDownFld(), false, new Handler(Looper.getMainLooper()));
        // The worker thread is private, so it is read by reflection to watch its state.
        Field f = DownFile.class.getDeclaredField("_thread");
        f.setAccessible(true);
        Thread t = (Thread) f.get(d);
        // WAITING shows the thread reached the pause before Stop is called; the join then gives it
        // five seconds to finish.
        waitFor(() -> t.getState() == Thread.State.WAITING);
        d.Stop();
        t.join(5000);
        assertFalse(t.isAlive());
    }
}
