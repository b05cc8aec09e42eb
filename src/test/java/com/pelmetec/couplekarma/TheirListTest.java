/*
 * Tests the partner's list, TheirFiveListFragment inside MainActivity. It shows the wishes under
 * listPath(PARTNER) with badges that come from comparing each wish's current fields with its
 * acknowledged copies. Each test stores wishes with putWish, opens the screen through theirList or
 * open, and reads rows with rows or showOnly. Taps on the nudge and feedback rectangles and on a
 * title must write the acknowledged values back. Further cases cover the empty and missing-partner
 * reminders with their share intents, recycled row holders, and removal of title-less entries only
 * while the screen is resumed.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TheirListTest extends CoupleTestBase {

    /**
     * The last MainActivity opened; tests read the intents it started from this field.
     */
    private MainActivity mMain;

    private View theirList(String partnerId) {
        // A null partner id opens the screen with no partner, as the reminder test shows.
        return open(mainIntent(partnerId));
    }

    private View open(Intent intent) {
        mMain = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return fragment(mMain, TheirFiveListFragment.class).getView();
    }

    /** Scrolls so that only the row at that position shows, and returns it. */
    private static View showOnly(RecyclerView list, int position) {
        // Measuring exactly 1080 wide and 1 pixel high leaves room for a single row, so child 0 is
        // the row at that position. Stepping through positions makes the list recycle row holders.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1);
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBadgesAndATapAcknowledges() {
        // putWish returns the wish's database path, which db reads back.
        String fresh = putWish(PARTNER, "p0", 0, "Go bowling", "new", true);
        // The acknowledged title and priority match the current ones, so no update badge shows.
        // The nudge and the feedback of 3 are not yet acknowledged, so both rectangles animate.
        String rated = putWish(PARTNER, "p1", 1, "Cook dinner", "acknowledgedTitle", "Cook dinner",
                "acknowledgedPriority", 1, "nudged", true, "feedback", 3);
        RecyclerView list = theirList(PARTNER).findViewById(R.id.my_five_recycler_view);
        List<View> rows = rows(list, 2);
        assertEquals("New", text(rows.get(0), R.id.updated_text_view));
        View row = rows.get(1);
        assertEquals("", text(row, R.id.updated_text_view));
        assertEquals("Nudged", text(row, R.id.nudge_text));
        assertNotNull(row.findViewById(R.id.nudge_rectangle).getAnimation());
        assertNotNull(row.findViewById(R.id.good_rectangle).getAnimation());

        row.findViewById(R.id.nudge_rectangle).performClick();
        row.findViewById(R.id.good_rectangle).performClick();
        // Each tap copies the current value into its acknowledged field: nudged true and feedback
        // 3.
        assertEquals(true, db(rated + "/acknowledgedNudge"));
        assertEquals(3L, db(rated + "/acknowledgedFeedback"));

        // Tapping the new wish's title clears new, records title and priority 0 as acknowledged,
        // and opens the pager screen.
        rows(list, 2).get(0).findViewById(R.id.my_list_item_title).performClick();
        assertEquals(false, db(fresh + "/new"));
        assertEquals("Go bowling", db(fresh + "/acknowledgedTitle"));
        assertEquals(0L, db(fresh + "/acknowledgedPriority"));
        Intent opened = shadowOf(mMain).getNextStartedActivity();
        assertEquals(TheirItemPagerActivity.class.getName(), opened.getComponent().getClassName());
        // Once the row is bound again, the New badge is gone.
        waitFor(() -> text(rows(list, 2).get(0), R.id.updated_text_view).isEmpty());
    }

    /** New beats updated, updated with a move beats either alone, and a dropped nudge shows. */
    @Test
    public void badgesFollowTheirPrecedence() {
        // Smaller priority numbers rank higher. a is new, so New wins despite priority 0 against
        // 5. b changed its title and went from 2 to 1: Updated and moved up. c changed its
        // description and went from 1 to 2: moved down. d changed only its image: Updated. e went
        // from 6 to 4: Moved up. f went from 0 to 5: Moved down.
        putWish(PARTNER, "a", 0, "A", "new", true, "acknowledgedPriority", 5);
        putWish(PARTNER, "b", 1, "B", "acknowledgedTitle", "Old B", "acknowledgedPriority", 2);
        putWish(PARTNER, "c", 2, "C", "acknowledgedTitle", "C", "description", "new text",
                "acknowledgedDescription", "old text", "acknowledgedPriority", 1);
        putWish(PARTNER, "d", 3, "D", "acknowledgedTitle", "D", "firebaseImageUri", "file:///new.png",
                "acknowledgedPriority", 3);
        putWish(PARTNER, "e", 4, "E", "acknowledgedTitle", "E", "acknowledgedPriority", 6);
        putWish(PARTNER, "f", 5, "F", "acknowledgedTitle", "F", "acknowledgedPriority", 0);
        // g matches its acknowledged title and priority, so it gets no badge. It carries an
        // acknowledged nudge with no current one, so its label reads Not nudged.
        putWish(PARTNER, "g", 6, "G", "acknowledgedTitle", "G", "acknowledgedPriority", 6,
                "acknowledgedNudge", true);
        RecyclerView list = theirList(PARTNER).findViewById(R.id.my_five_recycler_view);
        List<String> badges = new ArrayList<>();
        for (View row : rows(list, 7)) {
            badges.add(text(row, R.id.updated_text_view));
        }
        assertEquals(Arrays.asList("New", "Updated and moved up", "Updated and moved down",
                "Updated", "Moved up", "Moved down", ""), badges);
        assertEquals("Not nudged", text(rows(list, 7).get(6), R.id.nudge_text));
    }

    @Test
    public void anEmptyListAndAMissingPartnerShowTheirReminders() {
        View view = theirList(PARTNER);
        // The empty state is not there straight after setup, so the test waits for it.
        waitFor(() -> view.findViewById(R.id.their_list_empty_state_layout).getVisibility()
                == View.VISIBLE);
        assertEquals("Bob has not added any wishes yet.", text(view, R.id.empty_state_text_view));
        view.findViewById(R.id.partner_empty_state_percent_frame_layout).performClick();
        Intent chooser = shadowOf(mMain).getNextStartedActivity();
        // The tap starts a chooser; its EXTRA_INTENT is the share intent holding the reminder,
        // with the partner's name from the intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi Bob.\n\nCould you add some wishes to your list in Couple Karma?",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Opening a second MainActivity points mMain at it, so the next started intent is read
        // from the new screen.
        View alone = theirList(null);
        waitFor(() -> alone.findViewById(R.id.their_list_null_partner_layout).getVisibility()
                == View.VISIBLE);
        assertEquals("Bob has not joined Couple Karma yet.", text(alone, R.id.null_partner_text_view));
        alone.findViewById(R.id.null_partner_percent_frame_layout).performClick();
        share = shadowOf(mMain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void withNoPartnerNameTheReminderSaysYourPartner() {
        Intent intent = mainIntent(PARTNER);
        // With the name extra removed, the reminder falls back to "Your partner".
        intent.removeExtra("partner_first_name");
        View view = open(intent);
        waitFor(() -> view.findViewById(R.id.their_list_empty_state_layout).getVisibility()
                == View.VISIBLE);
        assertEquals("Your partner has not added any wishes yet.", text(view, R.id.empty_state_text_view));
    }

    /** A wish never rated shows; a scrolled-out row's holder, reused further down, acts for its new wish only. */
    @Test
    public void aReusedRowAcknowledgesOnlyItsOwnWish() {
        // A has an unacknowledged nudge and feedback, while E has both acknowledged. After
        // scrolling, A's holder shows E, and taps on it must touch only E.
        String first = putWish(PARTNER, "a", 0, "A", "nudged", true, "feedback", 3);
        // B has an acknowledged feedback but no feedback of its own, a wish never rated, and its
        // row must still bind.
        putWish(PARTNER, "b", 1, "B", "acknowledgedFeedback", 2);
        putWish(PARTNER, "c", 2, "C");
        putWish(PARTNER, "d", 3, "D");
        putWish(PARTNER, "e", 4, "E", "nudged", true, "acknowledgedNudge", true, "feedback", 3,
                "acknowledgedFeedback", 3);
        RecyclerView list = theirList(PARTNER).findViewById(R.id.my_five_recycler_view);
        // All five wishes must be in the adapter before the one-row layouts start.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        View row = showOnly(list, 0);
        for (int position = 1; position < 4; position++) {
            showOnly(list, position);
        }
        // The same view object returns at position 4, proving that the holder from position 0 was
        // recycled.
        assertSame(row, showOnly(list, 4));
        assertEquals("E", text(row, R.id.my_list_item_title));
        row.findViewById(R.id.nudge_rectangle).performClick();
        row.findViewById(R.id.good_rectangle).performClick();
        waitFor(() -> true);
        // A's acknowledged fields stay unset even though its old row was tapped.
        assertNull(db(first + "/acknowledgedNudge"));
        assertNull(db(first + "/acknowledgedFeedback"));
    }

    /** Title-less leftovers in the partner's list are removed while the list shows, not while paused. */
    @Test
    public void titleLessWishesAreRemovedWhileTheListIsResumed() {
        putWish(PARTNER, "a", 0, "A");
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, mainIntent(PARTNER)).setup();
        RecyclerView list = fragment(main.get(), TheirFiveListFragment.class).getView()
                .findViewById(R.id.my_five_recycler_view);
        rows(list, 1);
        // Adds two entries with no title while the screen is resumed. The list shows three rows,
        // then drops back to one once they are removed.
        for (String key : new String[] {"x", "y"}) {
            FirebaseDatabase.getInstance().write(listPath(PARTNER) + "/" + key,
                    Collections.singletonMap("acknowledgedNudge", true));
        }
        rows(list, 3);
        rows(list, 1);

        // While paused, a new title-less entry stays in place; on resume it is removed.
        main.pause();
        String leftover = listPath(PARTNER) + "/z";
        FirebaseDatabase.getInstance().write(leftover, Collections.singletonMap("new", false));
        waitFor(() -> true);
        assertNotNull(db(leftover));
        main.resume();
        waitFor(() -> db(leftover) == null);
    }
}
