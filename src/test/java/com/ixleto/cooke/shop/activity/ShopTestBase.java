/*
 * Helpers shared by the shop tests, for reading course names out of a list adapter and adding
 * generated courses to the stub server's state.
 */
package com.ixleto.cooke.shop.activity;

import android.widget.ListAdapter;

import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.shelf.model.CourseModel;

import java.util.ArrayList;
import java.util.List;

import stubserver.ServerState.Course;

/** The shop's lists: the names of their rows, and more courses on the server. */
public abstract class ShopTestBase extends AppTestBase {

    /** The names of the list's course rows (header and footer rows aside), "" while it has no adapter. */
    protected static String names(AbPullListView lv) {
        ListAdapter a = lv.getAdapter();
        List<String> names = new ArrayList<String>();
        // Position 0 is the header and the last is the footer, so an adapter of count 11 yields
        // positions 1 to 9; a null adapter skips the loop and gives an empty string.
        for (int i = 1; a != null && i < a.getCount() - 1; i++) {
            names.add(((CourseModel) a.getView(i, null, lv).getTag()).Name);
        }
        return String.join(",", names);
    }

    /** Adds n courses named prefix1..prefixN, added on days 1..n of 2015, after the seed's. */
    protected void addCourses(String prefix, int n, int iIsFree) {
        for (int i = 1; i <= n; i++) {
            Course c = new Course();
            // CourseID equals Name, so tests can look generated courses up by their name.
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
