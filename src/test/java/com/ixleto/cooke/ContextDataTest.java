/*
 * Checks ContextData's user cache against the preferences behind it. Signed out, there is no user
 * and the account ID is empty. A cached user keeps its first values after a second saveUser while
 * the preference changes. A stored AccountID of whitespace only counts as no user.
 */
package com.ixleto.cooke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixleto.cooke.util.SharedPreferUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in state that every job reads: ContextData over SharedPreferUtil's "Info" file. */
@RunWith(RobolectricTestRunner.class)
public class ContextDataTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs before and after each test, so the static cache starts and ends empty whatever a test
     * leaves behind.
     */
    @Before
    @After
    public void signOut() {
        ContextData.clearUser(ctx);
    }

    @Test
    public void signedInUserIsCachedUntilCleared() {
        assertNull(ContextData.getUser(ctx));
        assertEquals("", ContextData.getAccountID(ctx));

        ContextData.saveUser(ctx, "u1", "Ann");
        assertEquals("u1", ContextData.getAccountID(ctx));
        assertEquals("Ann", ContextData.getUser(ctx).Name);

        // A cached user keeps its values: saveUser writes preferences only.
        ContextData.saveUser(ctx, "u2", "Bob");
        assertEquals("u1", ContextData.getAccountID(ctx));
        assertEquals("u2", SharedPreferUtil.getStringData(ctx, "AccountID", null));

        ContextData.clearUser(ctx);
        assertNull(ContextData.getUser(ctx));
        assertEquals("", ContextData.getAccountID(ctx));
    }

    @Test
    public void blankAccountIdIsNoUser() {
        // Writes the preference directly, without saveUser, to reach the blank-ID case.
        SharedPreferUtil.saveStringData(ctx, "AccountID", "   ");
        assertNull(ContextData.getUser(ctx));
        assertEquals("", ContextData.getAccountID(ctx));
    }
}
