/*
 * Drives MusicPlayService under Robolectric. Each test fills MusicApplication's shared play list
 * with two shadow-registered tracks, sets the index, mode and playing flag, then calls play on the
 * service. The service's private player and workThread fields are read by reflection to watch what
 * it does. Time between tracks passes on the main looper's clock rather than in real time.
 */
package com.example.playplugin.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The background player: tracks played in turn, and its progress worker. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly created
     * service.
     */
    private final ServiceController<MusicPlayService> ctl = Robolectric.buildService(MusicPlayService.class).create();

    @After
    public void resetInterval() {
        // The interval is static state in MusicApplication, so a test that lengthens it must not
        // leak it into the next test; 1 is the value restored.
        MusicApplication.SetInterval(1);
    }

    /** Two 500 ms tracks, played from the first in the given mode. */
    private void play(int iMode) {
        ArrayList<Music> list = new ArrayList<Music>();
        for (int i = 1; i <= 2; i++) {
            // Registering media info lets the shadow player prepare this path, with a 500 ms
            // duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/snd/" + i + ".wav"), new ShadowMediaPlayer.MediaInfo(500, 0));
            Music m = new Music();
            m.setMusicPath("/snd/" + i + ".wav");
            list.add(m);
        }
        MusicApplication.setPlayList(list);
        MusicApplication.setCurrentIndex(0);
        MusicApplication.setCurrentMode(iMode);
        MusicApplication.setIsPlaying(true);
        ctl.get().play();
    }

    private Object field(String strName) throws Exception {
        Field f = MusicPlayService.class.getDeclaredField(strName);
        f.setAccessible(true);
        return f.get(ctl.get());
    }

    @Test
    public void destroyedWhilePlayingItsProgressWorkerEnds() throws Exception {
        play(3);
        Thread worker = (Thread) field("workThread");
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the worker to sleep in a timed wait, so that destroy reaches it
        // mid-loop rather than before it starts.
        while (worker.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ctl.destroy();
        // A bounded join: a worker that outlives destroy fails the assertion instead of hanging
        // the test.
        worker.join(3000);
        assertFalse(worker.isAlive());
    }

    /** The next track waits out the interval with the main thread free; a pause then keeps it stopped. */
    @Test
    public void theIntervalBetweenTracksDoesNotHoldTheMainThread() throws Exception {
        MusicApplication.SetInterval(5);
        play(0);
        MediaPlayer player = (MediaPlayer) field("player");
        long lStart = System.currentTimeMillis();
        // 600 ms of looper time covers the first 500 ms track, so the index has moved to the
        // second track while the 5 s interval keeps it silent. The wall-clock check shows that no
        // real sleep took that time.
        idleFor(600);
        assertTrue(System.currentTimeMillis() - lStart < 5000);
        assertEquals(1, MusicApplication.getCurrentIndex());
        assertFalse(player.isPlaying());
        idleFor(5000);
        assertTrue(player.isPlaying() && MusicApplication.getIsPlaying());

        idleFor(500);
        ctl.get().pause();
        idleFor(5000);
        assertFalse(player.isPlaying());
        ctl.get().play();
        assertTrue(player.isPlaying() && MusicApplication.getCurrentIndex() == 0);
        ctl.destroy();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
