package com.ixleto.cooke.shop.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.shelf.model.CourseModel;

import java.util.ArrayList;
import java.util.List;

import stubserver.ServerState.Course;

/** The shop's lists: their rows, clicks and load-more, and more courses on the server. */
public abstract class ShopTestBase extends AppTestBase {

    /** The names of the list's course rows (header and footer rows aside), "" while it has no adapter. */
    protected static String names(AbPullListView lv) {
        ListAdapter a = lv.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 1; a != null && i < a.getCount() - 1; i++) {
            names.add(((CourseModel) a.getView(i, null, lv).getTag()).Name);
        }
        return String.join(",", names);
    }

    /** Taps data row i, as the list does. */
    protected static void clickRow(AbPullListView lv, int i) {
        lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, 0);
    }

    /** Taps the "加载更多" row. */
    protected static void loadMore(AbPullListView lv) {
        lv.performItemClick(lv.getFooterView(), lv.getCount() - 1, 0);
    }

    /** The visible view (a button or label) that shows exactly text, or null. */
    protected static View withText(View v, String text) {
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

    /** Adds n courses named prefix1..prefixN, added on days 1..n of 2015, after the seed's. */
    protected void addCourses(String prefix, int n, int iIsFree) {
        for (int i = 1; i <= n; i++) {
            Course c = new Course();
            c.CourseID = prefix + i;
            c.Name = prefix + i;
            c.Author = "作者";
            c.PubName = "出版社";
            c.IsFree = iIsFree;
            c.Price = 10;
            c.AddDt = String.format("2015-01-%02d 10:00:00", i);
            server.state.courses.add(c);
        }
    }
}
