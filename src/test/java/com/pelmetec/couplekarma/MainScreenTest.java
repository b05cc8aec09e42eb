/*
 * A Robolectric test opens the main screen for a couple whose wishes are seeded with putWish on
 * both sides. It checks the tab titles, the order of each list and the two account menu items.
 * Change password starts its screen, and delete account shows a confirmation dialog.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class MainScreenTest extends CoupleTestBase {

    @Test
    public void showsBothListsInTabsAndOpensTheAccountOptions() {
        // w2 at position 1 is put before w1 at position 0, so the expected order proves the list
        // follows that number, not insertion order.
        putWish(ME, "w2", 1, "Cook dinner");
        putWish(ME, "w1", 0, "Walk the dog");
        putWish(PARTNER, "p1", 0, "Go bowling");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, mainIntent(PARTNER))
                .setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("My wishes", tabs.getTabAt(0).getText().toString());
        assertEquals("bob's wishes", tabs.getTabAt(1).getText().toString());
        // Both list fragments use the same recycler id, so each one is looked up inside its own
        // fragment's view.
        RecyclerView myList = fragment(activity, MyFiveListFragment.class).getView()
                .findViewById(R.id.my_five_recycler_view);
        assertEquals(Arrays.asList("Walk the dog", "Cook dinner"), titles(myList, 2));
        RecyclerView theirList = fragment(activity, TheirFiveListFragment.class).getView()
                .findViewById(R.id.my_five_recycler_view);
        assertEquals(Arrays.asList("Go bowling"), titles(theirList, 1));

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_change_password);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_delete_account);
        // The delete confirmation is shown asynchronously, so the test polls for its tag rather
        // than checking right away.
        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDeleteAccountDialogFrag.TAG) != null);
    }
}
