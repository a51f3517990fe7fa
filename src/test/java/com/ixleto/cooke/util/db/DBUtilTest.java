/*
 * Tests DBUtil on course databases made fresh under a new name each run, and on the system
 * database. Async calls report through hdl on the main looper, which copies what and obj into the
 * one shared reply: what 1 is success and 2 an error. awaitReply idles the looper until a reply
 * appears, then clears it for the next call.
 */
package com.ixleto.cooke.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixleto.cooke.ContextData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Message reply = new Message();

    private final Handler hdl = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            reply.what = msg.what;
            reply.obj = msg.obj;
        }
    };

    /** Idles the main looper until the worker thread's reply has come. */
    private Message awaitReply() throws InterruptedException {
        // A what of 0 means no reply yet, so this relies on replies never using 0.
        for (int i = 0; i < 500 && reply.what == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Copies the reply before clearing what, so the caller keeps it while the next wait starts
        // from 0.
        Message got = Message.obtain(reply);
        reply.what = 0;
        return got;
    }

    @Test
    public void newCourseDbHasCourseSchemaAndReadsNullAsEmpty() throws Exception {
        // A new name each run gives a database that does not exist yet, so DBUtil creates it with
        // the current course schema.
        String db = ContextData.GetBookDB("c" + System.nanoTime());
        // DealSpecalChar is applied to the value so its quote does not end the SQL literal; the
        // read below gets "it's" back.
        DBUtil.exeSql(ctx, db, "insert into WordLib(WordID,A) values(7,'" + DBUtil.DealSpecalChar("it's") + "')");
        DBUtil.asynExeSql(ctx, db, "insert into ResWord(ResID,WordID) values(?,?)", new Object[] { "r1", 7 }, hdl);
        assertEquals(1, awaitReply().what);

        // The word list's LEFT JOIN leaves ZT and AA NULL.
        DBUtil.ansynQuery(ctx, db, "select b.A,b.AA,b.VoiceFile,d.WordID as ZT,d.AddDt from ResWord a inner join WordLib b"
                + " on a.WordID=b.WordID left join DifficultLib d on a.WordID=d.WordID", hdl);
        Message msg = awaitReply();
        assertEquals(1, msg.what);
        Cursor c = (Cursor) msg.obj;
        assertTrue(c.moveToFirst());
        assertEquals("it's", DBUtil.getString(c, "A"));
        assertEquals("", DBUtil.getString(c, "AA"));
        assertEquals(0L, DBUtil.getLong(c, "ZT"));
        assertEquals(0, DBUtil.getInt(c, "ZT"));
        assertEquals(0.0, DBUtil.getDouble(c, "ZT"), 0);
        c.close();

        // The course schema is the newest (BaseInfo.CType) at the version SqliteHelper upgrades to.
        DBUtil.query(ctx, db, "select CType from BaseInfo").close();
        Cursor v = DBUtil.query(ctx, db, "pragma user_version");
        v.moveToFirst();
        assertEquals(3, v.getInt(0));
        v.close();

        // Course belongs to the system database only; a failing query answers what 2 with the error.
        DBUtil.ansynQuery(ctx, db, "select * from Course", hdl);
        msg = awaitReply();
        assertEquals(2, msg.what);
        assertTrue(msg.obj.toString().contains("Course"));
        // Without a database name the query goes to the system database, where Course and its
        // CType column exist.
        DBUtil.query(ctx, "select CourseID,CType from Course").close();
    }

    @Test
    public void aFailingUpgradeStepLeavesTheOldVersionAndRows() {
        String db = ContextData.GetBookDB("u" + System.nanoTime());
        // The folder for a new course database may not exist yet, and opening the file directly
        // needs it.
        new File(db).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(db, null);
        old.execSQL("create table Cata_Res(CatalogID varchar(30), ResID varchar(30), AddDt varchar(20))");
        // The same row twice: the new table's key refuses the copy.
        old.execSQL("insert into Cata_Res values('c1','r1',''),('c1','r1','')");
        old.setVersion(1);
        old.close();
        // Opening through DBUtil runs the upgrade from version 1, whose copy fails on the
        // duplicate rows and surfaces as SQLiteException.
        assertThrows(SQLiteException.class, () -> DBUtil.query(ctx, db, "select * from Cata_Res"));
        old = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
        // Reopening read-only shows that the failed upgrade left version 1 and both original rows
        // in place.
        assertEquals(1, old.getVersion());
        Cursor c = old.rawQuery("select count(*) from Cata_Res", null);
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        c.close();
        old.close();
    }
}
