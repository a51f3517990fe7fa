/*
 * Tests InstallDlg from start to finish. Each test builds the dialog on a bare Robolectric
 * activity, waits for the server's answer, and presses Yes only when the dialog asks for
 * confirmation. It then checks the result code the dialog hands its callback, along with the
 * databases and files the install wrote. open() and install() share the field code: open() resets
 * it to 0, so a nonzero value means the dialog ended by itself, before any confirmation.
 */
package com.ixleto.cooke.shelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Button;
import android.widget.TextView;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.util.db.DBUtil;
import com.ixleto.cooke.util.pkg.PkgSearch;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Installing packages through InstallDlg against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class InstallDlgTest extends AppTestBase {
    /**
     * Host for every dialog of one test. JUnit makes a new instance per test, so each test gets a
     * fresh activity.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Last result the dialog's callback delivered; 0 means none has arrived yet.
     */
    private int code;

    /** Opens InstallDlg as the app does, waits for the server's decision and presses its Yes button. */
    private InstallDlg open(String strCSID, String strCatalogID, boolean bIsColumnSet) {
        code = 0;
        // The callback only stores iResult in code. The tests pass false for a course package and
        // true for a column set.
        InstallDlg dlg = new InstallDlg(host, (iResult, obj) -> code = iResult, strCSID, strCatalogID, "t",
                ContextData.GetBookDB(strCSID), bIsColumnSet);
        dlg.show();
        Button yes = dlg.findViewById(R.id.shelf_installdlg_btn_Yes);
        // Stops waiting in either of two cases: the dialog has already ended with a code, or Yes
        // is enabled and the info text is filled, meaning the server's answer is on screen.
        waitFor(() -> code != 0 || (yes.isEnabled() && info(dlg).length() > 0));
        return dlg;
    }

    private int install(String strCSID, String strCatalogID, boolean bIsColumnSet) {
        InstallDlg dlg = open(strCSID, strCatalogID, bIsColumnSet);
        // A code still 0 here means the dialog waits for confirmation; otherwise its early code is
        // returned unchanged, such as 3 in the last step of the first test.
        if (code == 0) {
            // Uses the info text as the failure message, so an unexpected server answer shows up
            // in the report.
            assertTrue(info(dlg), info(dlg).contains("是否确认安装"));
            dlg.findViewById(R.id.shelf_installdlg_btn_Yes).performClick();
            waitFor(() -> code != 0);
        }
        return code;
    }

    private static String info(InstallDlg dlg) {
        return ((TextView) dlg.findViewById(R.id.shelf_installdlg_txv_Info)).getText().toString();
    }

    /**
     * Returns the first column of the first row, or null when the query yields no rows. The try
     * block closes the cursor either way.
     */
    private static String one(String strDB, String strSql) {
        try (Cursor c = DBUtil.query(ctx(), strDB, strSql)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void installsCourseThenColumnSetWithItsUpdate() throws Exception {
        String db = ContextData.GetBookDB("101");
        assertEquals(1, install("101", "101", false));
        // The newest course package (v2, an update over the full v1) is installed and the course shelved.
        assertEquals("2", one(ContextData.GetSysDB(), "select PkgVersion from InstalledVersion where CatalogID='101'"));
        assertEquals("101.png", one(ContextData.GetSysDB(), "select Cover from Course where CourseID='101'"));
        assertTrue(new File(ContextData.getCoverFolder() + "101.png").length() > 0);
        assertTrue(one(db, "select Description from BaseInfo").contains("第二版"));
        assertEquals("1", one(db, "select count(*) from Catalog where ParentID='101'"));
        // The temporary download folder is empty again, so the downloaded package files were
        // removed after installing.
        assertEquals(0, new File(ContextData.getTmpDownFld()).list().length);

        // The column set installs into the course database, so the checks below query db rather
        // than the system database.
        assertEquals(1, install("101", "10101", true));
        assertEquals("2", one(db, "select PkgVersion from InstalledVersion where CatalogID='10101'"));
        assertEquals("3", one(db, "select count(*) from Catalog where ParentID='10101'"));
        assertEquals("5", one(db, "select count(*) from WordLib"));
        // The update's index is merged over the full one: its PDF (4 pages, v2) wins, old entries stay.
        String idx = ContextData.getDataFolder() + "10101.sxi";
        String out = ContextData.getDataFolder() + "tmp/t.pdf";
        PkgSearch.SearchFile(idx, ContextData.getDataFolder(), "R1010101", "1010101.pdf", out);
        // ISO-8859-1 maps every byte to one char, so the raw PDF bytes can be searched for their
        // text without decoding errors.
        assertTrue(new String(Files.readAllBytes(new File(out).toPath()), "ISO-8859-1").contains("page 1/4 v2"));
        // Entries of the full v1 package stay findable after the update's index is merged in.
        assertTrue(PkgSearch.SearchFile(idx, ContextData.getDataFolder(), "Audio", "101010301.wav", out).length() > 0);
        assertTrue(PkgSearch.SearchFile(idx, ContextData.getDataFolder(), "Audio", "101010305.wav", out).length() > 0);

        // Nothing newer: no package to install.
        assertEquals(3, install("101", "10101", true));
    }

    @Test
    public void serverDecidesBuyOrGet() {
        // A paid column set asks for the purchase; its Yes button turns into 购买.
        InstallDlg dlg = open("102", "10202", true);
        Button yes = dlg.findViewById(R.id.shelf_installdlg_btn_Yes);
        assertTrue(info(dlg).contains("购买后"));
        yes.performClick();
        // Pressing Yes on the paid set installs nothing; the dialog ends with code 2.
        assertEquals(2, code);
        // Once bought, it installs.
        server.state.account("1001").GetWay.put("102", 1);
        signIn("1001", "test");
        assertEquals(1, install("102", "10202", true));
        // A monthly course must be got while the plan runs.
        dlg = open("103", "10301", true);
        assertTrue(info(dlg).contains("领取后"));
        dlg.findViewById(R.id.shelf_installdlg_btn_Yes).performClick();
        // The monthly course ends with code 4 instead of installing.
        assertEquals(4, code);
    }
}
