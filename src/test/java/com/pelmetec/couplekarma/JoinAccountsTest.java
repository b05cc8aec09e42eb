/*
 * Robolectric tests cover join requests. A user on the main screen asks a partner's existing
 * account to join, and the partner's main screen shows one dialog for each entry under
 * users/<id>/join_requests. user seeds a verified account that has its own couple and a named but
 * unlinked partner, and mainController opens the main screen with the extras for that state. Each
 * dialog is tagged JoinRequestDialogFrag.TAG plus the requester's id, so tests reach it by id, and
 * joinDialogs counts the ones on a screen. Accepting links both accounts, moves the accepter's
 * list into the requester's couple and returns to the start screen; declining only drops that
 * request.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.pelmetec.couplekarma.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Jobs 9 and 10: asking the partner's account to join, and answering that request. */
public class JoinAccountsTest extends AppTestBase {

    /** A verified user in a couple of their own who invited a partner, as after the invite screen. */
    private static void user(String id, String firstName, String partnerFirstName) {
        Map<String, Object> user = new HashMap<>();
        user.put("first_name", firstName);
        user.put("email", id + "@example.com");
        user.put("verified", true);
        user.put("partnerEmail", partnerFirstName.toLowerCase() + "@example.com");
        user.put("partner_first_name", partnerFirstName);
        user.put("registration_id", "reg-" + id);
        // The key holds a slash, so the update creates the nested entry relationships/<id>COUPLE
        // rather than a flat field.
        user.put("relationships/" + id + "COUPLE", true);
        FirebaseDatabase.getInstance().update("users/" + id, user);
        // This flag marks the user's own list as present in their couple, the same shape the
        // invitation tests assert after sign-up.
        FirebaseDatabase.getInstance().write("couples/" + id + "COUPLE/" + id + "/my_list", true);
    }

    /** The main screen as the start screen opens it for such a user (no partner linked yet). */
    private static MainActivity mainScreen(String id, String firstName, String partnerFirstName) {
        return mainController(id, firstName, partnerFirstName).get();
    }

    private static ActivityController<MainActivity> mainController(String id, String firstName,
                                                                  String partnerFirstName) {
        // No partner id is passed, so the screen starts with the partner unlinked, which the first
        // test waits to see as the null-partner layout.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(CoupleKarmaApplication.USER_ID, id)
                .putExtra(CoupleKarmaApplication.COUPLE_ID, id + "COUPLE")
                .putExtra(CoupleKarmaApplication.FIRST_NAME, firstName)
                .putExtra(CoupleKarmaApplication.PARTNER_FIRST_NAME, partnerFirstName);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Counts by type rather than tag, so join dialogs for every requester are included.
     */
    private static int joinDialogs(MainActivity main) {
        int count = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            count += fragment instanceof JoinRequestDialogFrag ? 1 : 0;
        }
        return count;
    }

    @Test
    public void askToJoinPutsTheRequestOnThePartnersAccount() {
        user("ann", "Ann", "Bob");
        user("bob", "Bob", "Ann");
        MainActivity main = mainScreen("ann", "Ann", "Bob");
        // The button that opens the join screen sits in the null-partner layout, so the test waits
        // until it shows before clicking.
        waitFor(() -> main.findViewById(R.id.their_list_null_partner_layout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.partner_joined_percent_frame_layout).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PartnerJoinedActivity.class.getName(), started.getComponent().getClassName());

        PartnerJoinedActivity screen = Robolectric.buildActivity(PartnerJoinedActivity.class, started).setup().get();
        EditText email = screen.findViewById(R.id.partner_email_text_input_edit_text);
        View join = screen.findViewById(R.id.percentFrameLayoutJoinAccountsButton);
        // An address without "@" must bring the invalid-email snackbar and no confirm dialog.
        email.setText("bob.example.com");
        join.performClick();
        waitFor(() -> snackbar(screen) != null);
        assertEquals(screen.getString(R.string.invalid_partner_email), snackbar(screen));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(JoinAccountsDialogFrag.TAG));

        email.setText("bob@example.com");
        join.performClick();
        // The request is stored on the partner's record, keyed by the asker's id, with the asker's
        // first name as the value. The mail to the partner is polled separately because it comes
        // from the backend.
        waitFor(() -> "Ann".equals(db("users/bob/join_requests/ann")));
        waitFor(() -> !BackendServer.MAILS.isEmpty());
        assertEquals("bob@example.com", BackendServer.MAILS.get(0).to);
        clickDialogButton(screen, JoinAccountsDialogFrag.TAG, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void askToJoinWithoutTheBackendLogsTheFailure() throws Exception {
        // With the backend unavailable to the task, the click must log exactly "joinRequest
        // failed" under the task's class.
        backendDown(JoinRequestAsyncTask.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartnerJoinedActivity.class)
                .putExtra("first_name", "Ann").putExtra("user_id", "ann");
        PartnerJoinedActivity screen = Robolectric.buildActivity(PartnerJoinedActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.partner_email_text_input_edit_text)).setText("bob@example.com");
        screen.findViewById(R.id.percentFrameLayoutJoinAccountsButton).performClick();
        assertEquals("joinRequest failed", errorLogged(JoinRequestAsyncTask.class));
    }

    @Test
    public void joinLinksBothAccountsAndNoDropsTheRequest() {
        user("ann", "Ann", "Bob");
        user("bob", "Bob", "Ann");
        user("cat", "Cat", "Bob");
        // A wish in Bob's own couple checks that accepting copies his entries into the requester's
        // couple.
        FirebaseDatabase.getInstance().write("couples/bobCOUPLE/bob/my_list/w1/title", "Picnic");
        FirebaseDatabase.getInstance().write("users/bob/join_requests/ann", "Ann");
        FirebaseDatabase.getInstance().write("users/bob/join_requests/cat", "Cat");
        MainActivity main = mainScreen("bob", "Bob", "Ann");
        FragmentManager fm = main.getSupportFragmentManager();
        waitFor(() -> fm.findFragmentByTag(JoinRequestDialogFrag.TAG + "cat") != null);
        // Once Cat's later dialog exists, Ann's is already showing, so its message is read without
        // another wait.
        TextView message = ((DialogFragment) fm.findFragmentByTag(JoinRequestDialogFrag.TAG + "ann"))
                .getDialog().findViewById(android.R.id.message);
        assertEquals("Ann asks to join your accounts. Join them?", message.getText().toString());

        // Cat's dialog came last and lies on top: No drops her request only.
        clickDialogButton(main, JoinRequestDialogFrag.TAG + "cat", DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> db("users/bob/join_requests/cat") == null);
        assertEquals("Ann", db("users/bob/join_requests/ann"));
        // Declining Cat neither touches Ann's pending request nor links Cat.
        assertNull(db("users/cat/partnerId"));

        clickDialogButton(main, JoinRequestDialogFrag.TAG + "ann", DialogInterface.BUTTON_POSITIVE);
        waitFor(main::isFinishing);
        // After accepting, every request is removed. Bob's relationships are replaced, not added
        // to: bobCOUPLE disappears from them and from couples, while his "Picnic" wish lives on
        // under annCOUPLE.
        assertNull(db("users/bob/join_requests"));
        assertEquals("ann", db("users/bob/partnerId"));
        assertEquals("bob", db("users/ann/partnerId"));
        assertEquals("reg-ann", db("users/bob/partnerRegId"));
        assertEquals("reg-bob", db("users/ann/partnerRegId"));
        assertEquals(Collections.singletonMap("annCOUPLE", true), db("users/bob/relationships"));
        assertEquals("Picnic", db("couples/annCOUPLE/bob/my_list/w1/title"));
        assertEquals(true, db("couples/annCOUPLE/ann/my_list"));
        assertNull(db("couples/bobCOUPLE"));
        assertEquals(InitialOptionsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachRequestShowsOneDialogAlsoAfterRecreationAndWhileOpen() {
        user("bob", "Bob", "Ann");
        FirebaseDatabase.getInstance().write("users/bob/join_requests/ann", "Ann");
        ActivityController<MainActivity> controller = mainController("bob", "Bob", "Ann");
        waitFor(() -> joinDialogs(controller.get()) == 1);
        controller.recreate();
        MainActivity main = controller.get();
        waitFor(() -> true);
        assertEquals(1, joinDialogs(main));

        FirebaseDatabase.getInstance().write("users/bob/join_requests/cat", "Cat");
        waitFor(() -> joinDialogs(main) == 2);
        clickDialogButton(main, JoinRequestDialogFrag.TAG + "cat", DialogInterface.BUTTON_NEGATIVE);
        clickDialogButton(main, JoinRequestDialogFrag.TAG + "ann", DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> db("users/bob/join_requests") == null);
        assertEquals(0, joinDialogs(main));
        assertNull(db("users/bob/partnerId"));
        assertFalse(main.isFinishing());
    }
}
