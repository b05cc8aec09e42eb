/*
 * Tests SuggestionsActivity, the tabbed list of suggested wishes, using the database and push
 * helpers of CoupleTestBase. Each test opens the screen, finds the tab on show with shownRows and
 * a row by its title with row, then taps it. It checks the wish written under listPath(ME), the
 * clicks counter under ROMANCE, the push lines recorded and the snackbar text. Cases cover
 * deleting a ticked suggestion, the ten-wish cap, a double tap, pauses and rotation, two couples
 * adding at once, and that a destroyed screen can be garbage collected.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class SuggestionsTest extends CoupleTestBase {

    /**
     * Database path of one suggestion. Its clicks child reads -1 after one add and -2 after adds
     * by two couples, and stays 0 when an add is refused.
     */
    private static final String ROMANCE = "suggested_wishes/romance/Plan a surprise date night";

    /** The rows of the tab on show, once its five suggestions are listed. */
    private static List<View> shownRows(SuggestionsActivity activity) {
        // Waits until the fragment manager holds five fragments, one for each of the five tab
        // titles checked in the first test. Only then can the tab on show be picked out.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 5);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The fragment whose menu is visible is taken as the page on show; the other pages
            // have their menus hidden.
            if (fragment.isMenuVisible()) {
                return rows(fragment.getView().findViewById(R.id.suggestions_recycler_view), 5);
            }
        }
        // Reached when no fragment has its menu visible.
        throw new AssertionError("no tab on show");
    }

    private static View row(List<View> rows, String title) {
        // Linear search by displayed title. If no row matches, it throws with the title as the
        // message, so the failure names the missing suggestion.
        for (View row : rows) {
            if (title.equals(((TextView) row.findViewById(R.id.suggested_wish_text_view)).getText()
                    .toString())) {
                return row;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void aTapAddsASuggestionAndATickedOneIsDeleted() {
        // Two existing wishes hold priorities 0 and 1, so an added suggestion should take priority
        // 2.
        putWish(ME, "w0", 0, "Watch the sunset together");
        putWish(ME, "w1", 1, "Walk the dog");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent(PARTNER))
                .setup().get();
        // Waits until the list shows both wishes before the add menu is used from MainActivity.
        rows(fragment(main, MyFiveListFragment.class).getView()
                .findViewById(R.id.my_five_recycler_view), 2);
        shadowOf(main).clickMenuItem(R.id.menu_add_wish);
        // The intent that MainActivity built for its add menu is reused to open
        // SuggestionsActivity directly.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SuggestionsActivity activity =
                Robolectric.buildActivity(SuggestionsActivity.class, intent).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> tabTitles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTitles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Romance", "Intimacy", "Lifestyle", "Household", "Fun"), tabTitles);

        row(shownRows(activity), "Plan a surprise date night").performClick();
        // After this first add the counter stands at -1, and the snackbar reports one couple.
        assertEquals("Wish added. 1 couple has added it so far: you are the first.",
                snackbar(activity));
        assertEquals(-1L, db(ROMANCE + "/clicks"));
        waitForPushes(1);
        // Removes w0 and w1 from the map read back, so the only key left is the one the add
        // created.
        Map<?, ?> list = (Map<?, ?>) db(listPath(ME));
        list.keySet().removeAll(Arrays.asList("w0", "w1"));
        String key = (String) list.keySet().iterator().next();
        Map<?, ?> added = (Map<?, ?>) list.get(key);
        assertEquals("Plan a surprise date night", added.get("title"));
        assertEquals(key, added.get("uuid"));
        // The priority equals the count of existing wishes, 2, and new is set to true on the added
        // wish.
        assertEquals(2L, added.get("priority"));
        assertEquals(true, added.get("new"));
        assertEquals(View.VISIBLE, row(shownRows(activity), "Plan a surprise date night")
                .findViewById(R.id.tick_suggested_wish_image_view).getVisibility());

        // This suggestion matches the title of w0, so its row shows as ticked, and tapping it asks
        // to delete that wish.
        View ticked = row(shownRows(activity), "Watch the sunset together");
        waitFor(() -> true); // the ticked row looks up its wish
        ticked.performClick();
        confirmDelete(activity);
        waitFor(() -> db(listPath(ME) + "/w0") == null);
        // Deleting w0 at priority 0 moves the later wishes up one place: w1 goes from 1 to 0, and
        // the added wish from 2 to 1.
        assertEquals(0L, db(listPath(ME) + "/w1/priority"));
        assertEquals(1L, db(listPath(ME) + "/" + key + "/priority"));
        waitForPushes(2);
        // The two push lines come in order: first the update for the added wish, then the delete
        // of w0.
        assertEquals(Arrays.asList(PARTNER_REG + " Alice update " + key
                        + " nullString nullString nullString",
                PARTNER_REG + " Alice delete w0 nullString nullString nullString"), pushes());
        // Once w0 is gone, the row for its title switches back to showing the add image.
        waitFor(() -> row(shownRows(activity), "Watch the sunset together")
                .findViewById(R.id.add_suggested_wish_image_view).getVisibility() == View.VISIBLE);

        // Two wishes remain, so the custom-wish menu opens the title editor as a new task at
        // priority 2 and closes the suggestions screen.
        shadowOf(activity).clickMenuItem(R.id.menu_custom_wish);
        Intent custom = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyFiveTitleEditActivity.class.getName(), custom.getComponent().getClassName());
        assertTrue(custom.getBooleanExtra("new_task", false));
        assertEquals(2, custom.getIntExtra("priority", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWishAddedAfterAPauseGetsItsOwnKey() {
        // The intent carries priority 0 and an empty title list, so the single add lands on an
        // empty list.
        ActivityController<SuggestionsActivity> controller = Robolectric.buildActivity(
                SuggestionsActivity.class, SuggestionsActivity.newIntent(RuntimeEnvironment.getApplication(),
                        PARTNER_REG, "Alice", 0, ME, COUPLE, new ArrayList<String>())).setup();
        controller.pause().stop().restart().start().resume(); // the phone locked and unlocked
        row(shownRows(controller.get()), "Plan a surprise date night").performClick();
        waitForPushes(1);
        Map<?, ?> list = (Map<?, ?>) db(listPath(ME));
        // The list was empty, so the only key is the added wish, and its uuid must match that key.
        String key = (String) list.keySet().iterator().next();
        assertEquals(key, ((Map<?, ?>) list.get(key)).get("uuid"));
    }

    @Test
    public void theEleventhWishIsRefused() {
        ArrayList<String> titles = new ArrayList<>();
        // Fills priorities 0 to 9, and the screen is opened with priority 10 and all ten titles.
        for (int i = 0; i < 10; i++) {
            putWish(ME, "w" + i, i, "Wish " + i);
            titles.add("Wish " + i);
        }
        SuggestionsActivity activity = Robolectric.buildActivity(SuggestionsActivity.class,
                SuggestionsActivity.newIntent(RuntimeEnvironment.getApplication(), PARTNER_REG,
                        "Alice", 10, ME, COUPLE, titles)).setup().get();
        View wish = row(shownRows(activity), "Plan a surprise date night");
        wish.performClick();
        // The refusal leaves ten wishes and the counter at 0, so the cap is checked before
        // anything is written.
        assertEquals("You already have 10 wishes", snackbar(activity));
        assertEquals(10, ((Map<?, ?>) db(listPath(ME))).size());
        assertEquals(0L, db(ROMANCE + "/clicks"));
    }

    /**
     * Opens the screen for ME at the given priority, with the given titles as the wishes already
     * on the list.
     */
    private static ActivityController<SuggestionsActivity> open(int priority, String... titles) {
        return Robolectric.buildActivity(SuggestionsActivity.class, SuggestionsActivity.newIntent(
                RuntimeEnvironment.getApplication(), PARTNER_REG, "Alice", priority, ME, COUPLE,
                new ArrayList<>(Arrays.asList(titles)))).setup();
    }

    @Test
    public void aSecondTapOnAJustAddedRowChangesNothing() {
        SuggestionsActivity activity = open(0).get();
        View wish = row(shownRows(activity), "Plan a surprise date night");
        wish.performClick();
        wish.performClick(); // before the row is bound again and its wish looked up
        waitForPushes(1);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ConfirmDeleteItemFragment.TAG));
        // One wish and a counter of -1 after two taps: the second tap neither adds again nor opens
        // the delete confirmation checked above.
        assertEquals(1, ((Map<?, ?>) db(listPath(ME))).size());
        assertEquals(-1L, db(ROMANCE + "/clicks"));
    }

    @Test
    public void wishesAddedAcrossARotationGetTheirOwnPriorities() {
        ActivityController<SuggestionsActivity> controller = open(0);
        row(shownRows(controller.get()), "Plan a surprise date night").performClick();
        waitForPushes(1);
        // recreate destroys and rebuilds the activity as a rotation would. The second add must
        // then take priority 1, not the intent's 0.
        controller.recreate();
        row(shownRows(controller.get()), "Write me a love letter").performClick();
        waitForPushes(2);
        TreeSet<Object> priorities = new TreeSet<>();
        for (Object wish : ((Map<?, ?>) db(listPath(ME))).values()) {
            priorities.add(((Map<?, ?>) wish).get("priority"));
        }
        // A TreeSet sorts and merges equal values, so two wishes at the same priority would print
        // as "[0]" instead of "[0, 1]".
        assertEquals("[0, 1]", priorities.toString());
    }

    @Test
    public void addsOfTwoCouplesAtTheSameTimeBothCount() {
        List<View> mine = shownRows(open(0).get());
        // A second screen for another user and couple, with its own token and ids, adding the same
        // suggestion.
        List<View> theirs = shownRows(Robolectric.buildActivity(SuggestionsActivity.class,
                SuggestionsActivity.newIntent(RuntimeEnvironment.getApplication(), "dan-token", "Cat",
                        0, "cat-id", "cat-idCOUPLE", new ArrayList<>())).setup().get());
        row(mine, "Plan a surprise date night").performClick();
        row(theirs, "Plan a surprise date night").performClick();
        // The shared counter must reach -2, so neither couple's add overwrites the other's.
        waitFor(() -> Long.valueOf(-2).equals(db(ROMANCE + "/clicks")));
    }

    @Test
    public void aClosedScreenIsLetGo() {
        ActivityController<SuggestionsActivity> controller = open(0);
        shownRows(controller.get());
        // The weak reference does not keep the destroyed activity alive. Clearing controller drops
        // the test's last strong reference.
        WeakReference<SuggestionsActivity> closed =
                new WeakReference<>(controller.pause().stop().destroy().get());
        controller = null;
        // System.gc is only a request, so it is repeated inside the wait until the reference
        // clears. If anything still holds the activity, the wait does not succeed.
        waitFor(() -> {
            System.gc();
            return closed.get() == null;
        });
    }
}
