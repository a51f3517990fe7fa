/*
 * Sets up what the screen tests share. Before each test it points ContextData's app and cache
 * folders at a new temporary directory, starts a CookeServer, points the app at it and signs out.
 * After each test it stops the server and signs out again. The helpers let tests sign in, pump the
 * main looper until a condition holds, start the screen another screen asked for, and find or tap
 * rows and texts in pull lists and view trees.
 */
package com.ixleto.cooke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.CookeServer;

/**
 * Base of the tests that run the app's screens: each test gets a fresh app folder and its own
 * server replacement, which the app is pointed at, and starts signed out.
 */
public abstract class AppTestBase {
    protected CookeServer server;

    @Before
    public void startServer() throws Exception {
        File dir = Files.createTempDirectory("cooke").toFile();
        // A fresh temporary directory for each test keeps the files written by one test from being
        // seen by the next.
        ContextData.AppDirctory = dir.getPath() + "/cooke";
        ContextData.CatchFolder = ContextData.AppDirctory + "/cache/";
        server = new CookeServer().start();
        CookeServer.pointApp();
        // Clearing in both @Before and @After keeps a signed-in user from one test out of the
        // next, even when a test failed midway.
        ContextData.clearUser(ctx());
    }

    @After
    public void stopServer() {
        server.stop();
        ContextData.clearUser(ctx());
    }

    /** Robolectric reports external storage removed; the app keeps its picture cache and downloads there. */
    protected static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    protected static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in as an account of the seed. */
    protected static void signIn(String strAccountID, String strName) {
        // Cleared first because a cached user keeps its values over a later saveUser, as
        // ContextDataTest shows.
        ContextData.clearUser(ctx());
        ContextData.saveUser(ctx(), strAccountID, strName);
    }

    /**
     * Runs the main looper while worker threads (HTTP, DB) work, until cond holds; 15 s at most. A
     * cond that throws (a view or adapter not there yet) has not held.
     */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs only the messages already due; worker threads post their results in real
            // time, hence the 20 ms sleeps between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException notYet = null;
            try {
                if (cond.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // The last exception is kept as the cause of the timeout error, so a failure shows
                // why the condition never held.
                notYet = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting", notYet);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, for delayed messages. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the screen that `from` opened last, as the system would, and checks its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Data row i of a pull list, made by its adapter (the list's own row 0 is the refresh row). */
    protected static View row(AbPullListView lv, int i) {
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    /** The pull list's data rows, the refresh and load-more rows aside; 0 while it has no adapter. */
    protected static int rows(AbPullListView lv) {
        ListAdapter adapter = lv.getAdapter();
        // The count minus 2 drops the refresh and load-more rows; for example, an adapter count of
        // 12 gives 10 data rows, numbered 0 to 9.
        return adapter == null ? 0 : adapter.getCount() - 2;
    }

    /** Taps data row i, the refresh row (-1) or the load-more row (rows), as the list does. */
    protected static void tap(AbPullListView lv, int i) {
        // With 10 data rows, -1 picks the header, 10 picks the footer and 0 to 9 pick data rows;
        // the position passed is i + 1, so the header is 0 and the footer is 11.
        View v = i < 0 ? lv.getHeaderView() : i == rows(lv) ? lv.getFooterView() : row(lv, i);
        lv.performItemClick(v, i + 1, 0);
    }

    /** The first visible view under v that shows exactly text, or null. */
    protected static View withText(View v, String text) {
        // A view that is not VISIBLE ends the search for its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of every visible TextView under root, one a line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no line, so blank labels do not appear as empty lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
