/*
 * Checks the welcome screen's start-up. It starts AutoRunService unless the ActivityManager shadow
 * lists the service as running. It starts no next screen before its delay has passed. A rotation
 * or a back press during the delay leaves at most one next screen.
 */
package com.ixleto.cooke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.ixleto.cooke.service.AutoRunService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** App start: the service is started unless it runs; the next screen comes after 1.5 s (GuideActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest extends AppTestBase {

    @Test
    public void startsTheServiceUnlessItRunsAndWaits() {
        WelComeActivity a = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        assertEquals(AutoRunService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        // 1400 ms is just short of the 1.5 s delay, so nothing may have started yet.
        idleFor(1400);
        assertNull(shadowOf(a).getNextStartedActivity());

        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(a, AutoRunService.class);
        shadowOf((ActivityManager) a.getSystemService("activity")).setServices(List.of(info));
        a = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        assertNull(shadowOf(a).getNextStartedService());
    }

    @Test
    public void backOrARotationDuringTheWaitLeavesOneNextScreenAtMost() {
        ActivityController<WelComeActivity> c = Robolectric.buildActivity(WelComeActivity.class).setup();
        c.recreate();
        idleFor(1500);
        assertNotNull(shadowOf(c.get()).getNextStartedActivity());
        // A second next screen would show here if both the first and the recreated screen had
        // started one.
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        c = Robolectric.buildActivity(WelComeActivity.class).setup();
        c.get().onBackPressed();
        // The screen is destroyed after back, and once the delay passes no next screen may have
        // opened.
        c.pause().stop().destroy();
        idleFor(1500);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
