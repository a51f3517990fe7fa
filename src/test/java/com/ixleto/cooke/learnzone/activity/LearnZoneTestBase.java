/*
 * Gives the learn-zone tests mounted storage before each test and a helper that adds posts to the
 * stub server.
 */
package com.ixleto.cooke.learnzone.activity;

import com.ixleto.cooke.AppTestBase;

import org.junit.Before;

import stubserver.LearnZoneOps;

/** The learn-zone screens' tests: posts added to the board. */
abstract class LearnZoneTestBase extends AppTestBase {

    @Before
    public void showPictures() {
        mountStorage();
    }

    /**
     * Ids follow the list size, the author is 1001, and the title doubles as the note.
     */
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
