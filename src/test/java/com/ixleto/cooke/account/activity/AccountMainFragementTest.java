/*
 * Opens ShelfActivity signed in as seed account 1001 and works the account panel in its side menu.
 * The name and two amounts from the server appear, and a recycled grid row is rebound to its new
 * item. One menu item opens MonthPayActivity, and confirming logout clears the user and hides the
 * logout button. Signed out, a gated item then opens LogInActivity, while another item opens
 * AboutSystemActivity.
 */
package com.ixleto.cooke.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import com.ab.global.AbMenuItem;
import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.activity.ShelfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account panel in the shelf's side menu: name, balance, the menu and its gates, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountMainFragementTest extends AppTestBase {

    /** Clicks the grid item with this text, as the grid would. */
    static void clickMenu(View panel, String strText) {
        GridView grid = (GridView) panel.findViewById(R.id.account_main_grid_menu);
        // Items are found by their text, so the test does not depend on grid order;
        // performItemClick with a null view still reaches the grid's item click listener.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((AbMenuItem) grid.getItemAtPosition(i)).getText().equals(strText)) {
                grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + strText);
    }

    @Test
    public void showsTheAccountOpensTheMenuAndLogsOut() {
        signIn("1001", "test");
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        View panel = shelf.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
        // The panel fills in after its server call, so the test waits until the first amount shows
        // before reading the others.
        waitFor(() -> texts(panel).contains("100(元)"));
        assertTrue(texts(panel).contains("test\n"));
        assertTrue(texts(panel).contains("20(元)"));
        // A row view the grid hands back for another item shows that item.
        GridView grid = (GridView) panel.findViewById(R.id.account_main_grid_menu);
        // Passing row 0's view as convertView for position 1 mimics reuse while scrolling; trim
        // drops the newline that texts() appends.
        View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(((AbMenuItem) grid.getItemAtPosition(1)).getText(), texts(recycled).trim());

        clickMenu(panel, "包月");
        assertEquals(MonthPayActivity.class.getName(),
                shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        panel.findViewById(R.id.account_main_btn_logout).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor also covers a sign-out that finishes after the click returns.
        waitFor(() -> ContextData.getUser(ctx()) == null);
        assertEquals(View.GONE, panel.findViewById(R.id.account_main_btn_logout).getVisibility());

        // Signed out, the gated items lead to the login screen; the others open at once.
        clickMenu(panel, "我的消息");
        assertEquals(LogInActivity.class.getName(),
                shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        clickMenu(panel, "关于");
        assertEquals(AboutSystemActivity.class.getName(),
                shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }
}
