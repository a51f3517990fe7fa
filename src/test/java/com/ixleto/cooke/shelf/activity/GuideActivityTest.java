/*
 * Runs the welcome screen twice in one test, with what it stores about the guide kept between the
 * two runs. The first run must lead to GuideActivity. After the start button on the guide's last
 * page is pressed, the second run must lead to ShelfActivity. start advances the main looper past
 * the welcome screen's hand-off and returns the intent that screen started.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ixleto.cooke.R;
import com.ixleto.cooke.WelComeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first start shows the guide; once its start button is pressed, later starts open the shelf. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private Intent start() {
        Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // Moving the looper on by 1.5 s runs the welcome screen's delayed hand-off, after which it
        // has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void afterTheGuideTheNextStartOpensTheShelf() {
        Intent next = start();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        guide.findViewById(R.id.startBtn).performClick();
        assertEquals(ShelfActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The guide must finish itself, so going back does not return to it.
        assertTrue(guide.isFinishing());

        // The second run sees what the guide stored and goes straight to the shelf.
        assertEquals(ShelfActivity.class.getName(), start().getComponent().getClassName());
    }
}
