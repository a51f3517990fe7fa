package com.ixleto.cooke.learnzone.activity;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.AppTestBase;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.LearnZoneOps;

/** The learn-zone screens' tests: rows of the pull lists, and posts added to the board. */
abstract class LearnZoneTestBase extends AppTestBase {

    /** The app keeps its folder (and the picture cache) on external storage. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Data row i of a pull list (the list's own row 0 is the refresh row). */
    static View row(AbPullListView lv, int i) {
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    static int rows(AbPullListView lv) {
        ListAdapter adapter = lv.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - 2;
    }

    /** Taps data row i, the refresh row (-1) or the load-more row (rows). */
    static void tap(AbPullListView lv, int i) {
        View v = i < 0 ? lv.getHeaderView() : i == rows(lv) ? lv.getFooterView() : row(lv, i);
        lv.performItemClick(v, i + 1, 0);
    }

    /** The first view under root that shows text. */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = byText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    LearnZoneOps.Post addPost(String strTitle, String strAddDt) {
        LearnZoneOps.Post p = new LearnZoneOps.Post();
        p.LearnZoneID = String.valueOf(server.state.learnzone.Posts.size() + 1);
        p.AccountID = "1001";
        p.Title = strTitle;
        p.Note = strTitle;
        p.AddDt = strAddDt;
        server.state.learnzone.Posts.add(p);
        return p;
    }
}
