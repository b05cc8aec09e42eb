/*
 * Robolectric tests cover a wish's message thread, opened through MessageActivity.newIntent from
 * one side of the couple. The own argument is true when the opener owns the wish. Sending clears
 * the field, lists the new message first, flags the wish for the other side and pushes one
 * notification to the partner's token. Opening the thread clears the opener's own flag, which is
 * written as false rather than removed.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesTest extends CoupleTestBase {

    /**
     * Every thread opened here belongs to item p1 in COUPLE, so both sides of the second test
     * share one wish.
     */
    private static ActivityController<MessageActivity> messages(String user, String firstName,
                                                                String partner, String partnerName,
                                                                String partnerReg, boolean own) {
        return Robolectric.buildActivity(MessageActivity.class, MessageActivity.newIntent(
                RuntimeEnvironment.getApplication(), partnerReg, firstName, user, "p1", COUPLE,
                partnerName, partner, own)).setup();
    }

    private static void send(MessageActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.message_text_input_edit_text)).setText(text);
        activity.findViewById(R.id.send_image_view).performClick();
    }

    @Test
    public void sendsAMessageListedNewestFirstAndNotifiesThePartner() {
        String wish = putWish(PARTNER, "p1", 0, "Go bowling");
        // The earlier message is dated three days back, and its label must show the sender's name
        // plus the short date of that time.
        long old = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        Map<String, Object> earlier = new HashMap<>();
        earlier.put("messageText", "Saturday?");
        earlier.put("senderId", PARTNER);
        earlier.put("creationDate", old);
        // The reverse key shrinks as time grows. Times 100 and 200 give -99 and -199, so ascending
        // order by this key lists the newer message first.
        earlier.put("reverseCreationDate", 1 - old);
        FirebaseDatabase.getInstance().write("messages/" + COUPLE + "/p1/m0", earlier);
        MessageActivity activity = messages(ME, "Alice", PARTNER, "Bob", PARTNER_REG, false).get();
        View send = activity.findViewById(R.id.send_image_view);
        EditText text = activity.findViewById(R.id.message_text_input_edit_text);
        TextInputLayout container = activity.findViewById(R.id.message_text_container);
        // Send stays disabled while the field is empty.
        assertFalse(send.isEnabled());

        // 501 characters bring the error and disable send, while 500 clear it and enable send, so
        // the limit is 500 inclusive.
        text.setText(chars(501));
        assertEquals("Too many characters!", String.valueOf(container.getError()));
        assertFalse(send.isEnabled());
        text.setText(chars(500));
        assertNull(container.getError());
        assertTrue(send.isEnabled());

        send(activity, "Yes, let's go");
        // A successful send empties the field, which disables send again.
        assertEquals("", text.getText().toString());
        assertFalse(send.isEnabled());
        List<View> rows = rows(activity.findViewById(R.id.message_recycler_view), 2);
        assertEquals("Yes, let's go", ((TextView) rows.get(0).findViewById(R.id.message_text_view))
                .getText().toString());
        // The sender's own messages are labelled "Me, " instead of by name.
        assertTrue(((TextView) rows.get(0).findViewById(R.id.sender_date_text_view)).getText()
                .toString().startsWith("Me, "));
        assertEquals("Bob, " + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(old)),
                ((TextView) rows.get(1).findViewById(R.id.sender_date_text_view)).getText()
                        .toString());
        // Alice opened the thread as non-owner, so her message flags the wish for its owner.
        assertEquals(true, db(wish + "/messageNewToOwner"));
        waitForPushes(1);
        // Exactly one push is expected, addressed to the partner's token and naming the sender and
        // item p1.
        assertEquals(Arrays.asList(PARTNER_REG + " Alice message p1 nullString nullString nullString"),
                pushes());
    }

    /** A message flags the item for the other side; opening the thread clears one's own flag. */
    @Test
    public void theNewMessageFlagsPointAtTheOtherSide() {
        String wish = putWish(PARTNER, "p1", 0, "Go bowling");
        ActivityController<MessageActivity> alice =
                messages(ME, "Alice", PARTNER, "Bob", PARTNER_REG, false);
        send(alice.get(), "Hi");
        assertEquals(true, db(wish + "/messageNewToOwner"));
        assertNull(db(wish + "/messageNewToPartner"));
        // Alice's screen is paused so only Bob's is active. Resuming and pausing it at the end is
        // what must clear the flag set for her.
        alice.pause();

        ActivityController<MessageActivity> bob =
                messages(PARTNER, "Bob", ME, "Alice", "alice-token", true);
        bob.pause();
        // The owner's flag must become false, not disappear, once Bob has opened and paused his
        // thread.
        waitFor(() -> Boolean.FALSE.equals(db(wish + "/messageNewToOwner")));
        bob.resume();
        send(bob.get(), "Hello");
        assertEquals(true, db(wish + "/messageNewToPartner"));
        alice.resume().pause();
        waitFor(() -> Boolean.FALSE.equals(db(wish + "/messageNewToPartner")));
    }
}
