/*
 * Base class of the reader tests. install() runs InstallDlg for a column set and asserts code 1.
 * open() and follow() start a reader through start(), which also runs the MusicPlayService the
 * reader asks for, since Robolectric only records started services. The service controllers
 * collect in a static list and are destroyed after each test. sound() gives ShadowMediaPlayer the
 * length of a sound file, without which it has nothing to play.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.example.playplugin.sound.MusicPlayService;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The readers' tests: content installed from the server replacement's packages, readers opened on it. */
public abstract class ReaderTestBase extends AppTestBase {
    /**
     * Static because start() is static; emptied after every test by stopServices.
     */
    private static final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

    /**
     * Destroying each service ends it with its test, so playback state doesn't reach the next one.
     */
    @After
    public void stopServices() {
        for (ServiceController<?> s : services) {
            s.destroy();
        }
        services.clear();
    }

    /** Installs a column set as IndexFragment does: InstallDlg with the set's ids, then its OK button. */
    protected void install(String strCourseID, String strSetID) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] result = { 0 };
        InstallDlg dlg = new InstallDlg(host, (iResult, obj) -> result[0] = iResult, strCourseID, strSetID, strSetID,
                ContextData.GetBookDB(strCourseID), true);
        dlg.show();
        Button yes = (Button) dlg.findViewById(R.id.shelf_installdlg_btn_Yes);
        // Waits for the confirmation prompt: Yes is enabled before the server answers only if the
        // prompt is already shown.
        waitFor(() -> yes.isEnabled() && texts(dlg.getWindow().getDecorView()).contains("是否确认安装"));
        yes.performClick();
        waitFor(() -> result[0] != 0);
        // Code 1 is the success code every reader test needs before it opens a reader.
        assertEquals(1, result[0]);
    }

    /** Opens a reader as IndexFragment.openColumn does. */
    protected static <T extends Activity> T open(Class<T> cls, String strCourseID, String strSetID, String strColumnID) {
        Intent intent = new Intent(ctx(), cls);
        intent.putExtra("CourseID", strCourseID);
        intent.putExtra("ColumnSetID", strSetID);
        intent.putExtra("ColumnID", strColumnID);
        return start(cls, intent);
    }

    /** Starts the screen that `from` opened last, as the system would, and checks its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Starts a screen, and the sound service it asks for (as the system would) before it goes on. */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Only create runs at first, so the service request made during creation can be read and
        // served before the activity goes on.
        ActivityController<T> ctl = Robolectric.buildActivity(cls, intent).create();
        Intent service = shadowOf(ctl.get()).getNextStartedService();
        if (service != null) {
            // Flags 0 and start id 1, as the first start of a service would get.
            services.add(Robolectric.buildService(MusicPlayService.class, service).create().startCommand(0, 1));
        }
        // The rest of the lifecycle, after the service is running.
        return ctl.start().postCreate(null).resume().visible().get();
    }

    /** Tells the media player host the length (ms) of a sound file the reader extracts to its release folder. */
    protected static void sound(String strColumnID, String strName, int iMSec) {
        // The key must be the exact path the reader hands the media player, or ShadowMediaPlayer
        // finds no info for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ContextData.getReleaseFld(strColumnID) + strName),
                new ShadowMediaPlayer.MediaInfo(iMSec, 0));
    }

    /** Waits in real time, for the app's threads that sleep (animations, the test's one-second pause). */
    protected static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
