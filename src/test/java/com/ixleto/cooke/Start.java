/*
 * Walks the app's first screens in order: the welcome screen, then after its delay the guide, then
 * the shelf reached through the guide's start button, then the shop that the empty shelf opens.
 * Each screen gets two seconds of real time with the main looper running, and then its visible
 * text and any dialog that is showing are printed.
 */
package com.ixleto.cooke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;

import com.ixleto.cooke.shelf.activity.GuideActivity;
import com.ixleto.cooke.shelf.activity.ShelfActivity;
import com.ixleto.cooke.shop.activity.ShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README "Run"): runs the app as its host does, against the server replacement
 * (AppTestBase starts it and points ContextData at it), from WelComeActivity through the screens
 * it opens, printing each screen's title and visible text. Not a test: surefire runs it only when
 * asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestBase {

    private static void show(Activity a) {
        // Lets the screen load what it fetches.
        long end = System.currentTimeMillis() + 2000;
        // The condition turns true only after the deadline, so waitFor pumps the looper for the
        // full two seconds.
        waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("== " + a.getClass().getSimpleName() + "\n" + texts(a.getWindow().getDecorView()));
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        if (dlg != null && dlg.isShowing()) {
            System.out.println("== dialog " + shadowOf(dlg).getTitle() + "\n" + shadowOf(dlg).getMessage());
        }
    }

    @Test
    public void run() {
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        show(welcome);
        // 1.5 s of looper time lets the welcome screen's delayed start of the next screen fire.
        idleFor(1500);
        GuideActivity guide = follow(welcome, GuideActivity.class);
        show(guide);
        // The user pages through the guide and presses its start button.
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        guide.findViewById(R.id.startBtn).performClick();
        ShelfActivity shelf = follow(guide, ShelfActivity.class);
        show(shelf);
        // An empty shelf opens the shop.
        show(follow(shelf, ShopActivity.class));
    }
}
