package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.widget.Button;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The readers' tests: content installed from the server replacement's packages, readers opened on it. */
public abstract class ReaderTestBase extends AppTestBase {
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

    @After
    public void stopServices() {
        for (ServiceController<?> s : services) {
            s.destroy();
        }
    }

    /** Installs a column set as IndexFragment does: InstallDlg with the set's ids, then its OK button. */
    protected void install(String strCourseID, String strSetID) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] result = { 0 };
        InstallDlg dlg = new InstallDlg(host, (iResult, obj) -> result[0] = iResult, strCourseID, strSetID, strSetID,
                ContextData.GetBookDB(strCourseID), true);
        dlg.show();
        Button yes = (Button) dlg.findViewById(R.id.shelf_installdlg_btn_Yes);
        waitFor(() -> yes.isEnabled() && texts(dlg.getWindow().getDecorView()).contains("是否确认安装"));
        yes.performClick();
        waitFor(() -> result[0] != 0);
        assertEquals(1, result[0]);
    }

    /** Opens a reader as IndexFragment.openColumn does. */
    protected static <T extends Activity> T open(Class<T> cls, String strCourseID, String strSetID, String strColumnID) {
        Intent intent = new Intent(ctx(), cls);
        intent.putExtra("CourseID", strCourseID);
        intent.putExtra("ColumnSetID", strSetID);
        intent.putExtra("ColumnID", strColumnID);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the service the screen asked for, as the system would. */
    protected <S extends Service> S startService(Activity from, Class<S> cls) {
        Intent intent = shadowOf(from).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ServiceController<S> s = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        services.add(s);
        return s.get();
    }

    /** Tells the media player host the length (ms) of a sound file the reader extracts to its release folder. */
    protected static void sound(String strColumnID, String strName, int iMSec) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ContextData.getReleaseFld(strColumnID) + strName),
                new ShadowMediaPlayer.MediaInfo(iMSec, 0));
    }
}
