/*
 * Drives the shelf's scan flow under Robolectric. The shelf starts the capture screen, the test
 * types a code there and submits it, and the capture screen's result goes back to the shelf. The
 * screen the shelf starts next decides each case. One shelf serves every scan, so intents queued
 * by earlier scans are drained first. The plug-in test writes a catalogue row into a course's book
 * database and reads it back through the plug-in activity.
 */
package com.ixleto.cooke.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.scancode.CaptureActivity;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.CoinCardActivity;
import com.ixleto.cooke.shelf.activity.ShelfActivity;
import com.ixleto.cooke.shop.activity.ScanResultActivity;
import com.ixleto.cooke.shop.activity.ScanSendClassActivity;
import com.ixleto.cooke.util.db.DBUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Scan dispatch: the text the scanner returns picks the next screen; a plug-in's resource list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest extends AppTestBase {

    /** Scans strCode from the shelf's scan button and returns the screen that opens next. */
    private static Intent scan(ShelfActivity shelf, String strCode) {
        // Every result reloads the shelf.
        waitFor(() -> shelf.findViewById(R.id.shelf_scan_img) != null);
        // Empties the queue of started intents, including earlier scans' screens and shelf
        // reloads, so the intent read after the click is the capture screen.
        while (shadowOf(shelf).getNextStartedActivity() != null) {
        }
        shelf.findViewById(R.id.shelf_scan_img).performClick();
        Intent toScan = shadowOf(shelf).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
        ((EditText) capture.findViewById(R.id.code)).setText(strCode);
        capture.findViewById(R.id.text_sdsr).performClick();
        // Hands the capture screen's result code and intent to the shelf as the answer to toScan.
        shadowOf(shelf).receiveResult(toScan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent next;
        // Skips shelf reload intents, so the first other screen is the answer. Null means only
        // reloads were started, which is how a rejected text shows.
        while ((next = shadowOf(shelf).getNextStartedActivity()) != null && next.getComponent().getClassName().equals(ShelfActivity.class.getName())) {
        }
        return next;
    }

    @Test
    public void scannedTextOpensItsScreenOrIsRejected() {
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();

        // The text after the bar becomes the Code extra.
        Intent next = scan(shelf, "Free|C0042");
        assertEquals(ScanSendClassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C0042", next.getStringExtra("Code"));

        // After the bar, the comma splits the code from the coin amount: A1B2 goes to Code and 50
        // to Coin.
        next = scan(shelf, "recharge|A1B2,50");
        assertEquals(CoinCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A1B2", next.getStringExtra("Code"));
        assertEquals("50", next.getStringExtra("Coin"));

        // A text with no bar is passed whole as the QRCode extra.
        next = scan(shelf, "9787560000011");
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9787560000011", next.getStringExtra("QRCode"));

        // A bare prefix with no code after it, and a capitalised recharge prefix with no amount,
        // open no screen and raise the same toast.
        for (String strBad : new String[] {"Free", "Recharge|A1B2"}) {
            assertNull(scan(shelf, strBad));
            assertEquals("对不起，编码无效！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aPlugInGetsItsResourceListOnTheUiThreadAndNoneWithoutAColumn() throws Exception {
        String strDB = ContextData.GetBookDB("C1");
        DBUtil.exeSql(ctx(), strDB, "insert into Cata_Res (CatalogID, ResID) values ('K1', 'R1')");
        // putExtra changes this same intent, so the second activity gets both CourseID and
        // ColumnID.
        Intent intent = new Intent().putExtra("CourseID", "C1");
        // Only create() runs here. With no ColumnID the list is null, not empty.
        assertNull(Robolectric.buildActivity(PlugInBase.class, intent).create().get().getResIDList());

        PlugInBase plugIn = Robolectric.buildActivity(PlugInBase.class, intent.putExtra("ColumnID", "K1")).create().get();
        // Ends a wait that would never end otherwise.
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's daemon thread, which cannot keep the JVM alive, 5000 ms
                // after scheduling.
                plugIn._bErr = true;
            }
        }, 5000);
        // R1 is the one row inserted for K1 above.
        assertEquals(List.of("R1"), plugIn.getResIDList());
    }
}
