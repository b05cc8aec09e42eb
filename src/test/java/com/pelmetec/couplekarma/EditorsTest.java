/*
 * Checks the wish editors. The title and description editors each create a new wish, and both
 * enforce a character limit and enable save only for a changed text. Each new wish is checked in
 * Alice's stored list, under a generated key equal to its uuid, together with the update push sent
 * to Bob.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

public class EditorsTest extends CoupleTestBase {

    @Test
    public void createsANewWishFromItsTitle() {
        // A wish already in the list lets the test tell the created wish apart by its key.
        putWish(ME, "w0", 0, "Walk the dog");
        // The true flag with a null title and a null uuid opens the editor for a new wish at
        // priority 1.
        Intent intent = MyFiveTitleEditActivity.newIntent(RuntimeEnvironment.getApplication(),
                PARTNER_REG, "Alice", true, 1, null, ME, COUPLE, null);
        MyFiveTitleEditActivity activity =
                Robolectric.buildActivity(MyFiveTitleEditActivity.class, intent).setup().get();
        assertEquals("Create wish", ((TextView) activity
                .findViewById(R.id.save_changes_grey_text_view)).getText().toString());

        ((EditText) activity.findViewById(R.id.titleTextInputEditText)).setText("Learn to salsa");
        activity.findViewById(R.id.save_changes_image_view).performClick();
        activity.findViewById(R.id.save_changes_image_view).performClick(); // a double tap adds one wish
        waitFor(activity::isFinishing);
        waitForPushes(1);
        // Two entries, the old wish and one created wish, show that the double tap added a single
        // wish.
        Map<?, ?> list = (Map<?, ?>) db(listPath(ME));
        assertEquals(2, list.size());
        for (Map.Entry<?, ?> entry : list.entrySet()) {
            Map<?, ?> wish = (Map<?, ?>) entry.getValue();
            assertEquals(entry.getKey(), wish.get("uuid"));
            if (!"w0".equals(entry.getKey())) {
                assertEquals("Learn to salsa", wish.get("title"));
                // The stored priority reads back as a Long, so the expected value is 1L.
                assertEquals(1L, wish.get("priority"));
                assertEquals(true, wish.get("new"));
                // The push carries the new key as its uuid, with nudge and both feedback fields
                // each reading "nullString".
                assertEquals(Arrays.asList(PARTNER_REG + " Alice update " + entry.getKey()
                        + " nullString nullString nullString"), pushes());
            }
        }
    }

    /** The description editor opens with the keyboard; a double tap on save adds one wish. */
    @Test
    public void theDescriptionEditorShowsTheKeyboardAndAddsOneWish() {
        Intent intent = MyFiveDescEditActivity.newIntent(RuntimeEnvironment.getApplication(),
                PARTNER_REG, "Alice", true, 0, null, ME, COUPLE, null);
        MyFiveDescEditActivity activity =
                Robolectric.buildActivity(MyFiveDescEditActivity.class, intent).setup().get();
        // The window asks for the keyboard to show on start and for the layout to resize around
        // it.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                activity.getWindow().getAttributes().softInputMode);
        ((EditText) activity.findViewById(R.id.descriptionTextInputEditText)).setText("In the park");
        View save = activity.findViewById(R.id.save_changes_image_view);
        save.performClick();
        save.performClick();
        waitFor(activity::isFinishing);
        waitForPushes(1);
        // A list holding exactly one wish shows that both taps together created one.
        assertEquals(1, ((Map<?, ?>) db(listPath(ME))).size());
    }

    /** Save follows a changed text within the limit; past it the error shows and save is off. */
    @Test
    public void theEditorsSaveOnlyAChangedTextWithinTheirLimits() {
        // Gives the wish a stored description too, so the description editor has an original text
        // to compare against.
        String path = putWish(ME, "w1", 0, "Walk the dog", "description", "Old text");
        // The title editor allows 100 characters and the description editor 1000.
        checkLimit(MyFiveTitleEditActivity.class, MyFiveTitleEditActivity.newIntent(
                RuntimeEnvironment.getApplication(), PARTNER_REG, "Alice", false, 0,
                "Walk the dog", ME, COUPLE, "w1"), R.id.titleTextInputEditText,
                R.id.titleTextContainer, 100, path + "/title");
        checkLimit(MyFiveDescEditActivity.class, MyFiveDescEditActivity.newIntent(
                RuntimeEnvironment.getApplication(), PARTNER_REG, "Alice", false, 0,
                "Old text", ME, COUPLE, "w1"), R.id.descriptionTextInputEditText,
                R.id.descriptionTextContainer, 1000, path + "/description");
    }

    private static void checkLimit(Class<? extends Activity> type, Intent intent, int input,
                                   int container, int limit, String path) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        EditText text = activity.findViewById(input);
        TextInputLayout layout = activity.findViewById(container);
        View save = activity.findViewById(R.id.save_changes_image_view);
        // The stored value is the text the editor opens with; typing it back in turns save off
        // again.
        Object original = db(path);
        assertFalse(save.isEnabled());
        text.setText("changed");
        assertTrue(save.isEnabled());
        text.setText((String) original);
        assertFalse(save.isEnabled());

        // One character over the limit, for example 101 for the title, shows the error and turns
        // save off; a click then neither closes the screen nor writes.
        text.setText(chars(limit + 1));
        assertEquals("Too many characters!", String.valueOf(layout.getError()));
        assertFalse(save.isEnabled());
        save.performClick();
        assertFalse(activity.isFinishing());
        assertEquals(original, db(path));

        // Exactly the limit clears the error and saves, so the limit is inclusive.
        text.setText(chars(limit));
        assertNull(layout.getError());
        assertTrue(save.isEnabled());
        save.performClick();
        assertTrue(activity.isFinishing());
        // The write is polled for because it can land after the screen has finished.
        waitFor(() -> chars(limit).equals(db(path)));
    }
}
