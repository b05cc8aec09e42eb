/*
 * Robolectric tests drive the invite, sign-up and accept screens, then check the intents each
 * screen starts and what ends up in the database. Each test builds users through the shared
 * sign-up and code-entry helpers, then either types into the invite screen or seeds pending
 * invitations with invite. The accept screen shows one picker dialog per invitation, always under
 * the tag InvitePickerFragment. picker and choose wait for each new dialog, press one of its
 * buttons and return its message, so tests go through the invitations in the order the screen
 * offers them. Couple ids in the assertions are the owner's user id followed by COUPLE.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.pelmetec.couplekarma.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Jobs 8 and 7: invite the partner, and accept or decline the invitations that wait. */
public class InvitationTest extends AppTestBase {

    /**
     * Checks the order of validation. With both fields empty the first-name message wins, and
     * "bob@example" is refused without starting any screen. Only a valid name and address lead on
     * to the main screen and get saved on Ann's record.
     */
    @Test
    public void invitePartnerWithoutAccount() {
        Intent inviteScreen = enterCode(signUp("Ann", "ann@example.com"), mailedCode("ann@example.com"));
        String ann = inviteScreen.getStringExtra("user_id");
        ActivityController<InvitePartnerActivity> controller =
                Robolectric.buildActivity(InvitePartnerActivity.class, inviteScreen).setup();
        Activity activity = controller.get();
        activity.findViewById(R.id.percentFrameLayoutInvitePartnerButton).performClick();
        assertEquals(activity.getString(R.string.partner_no_first_name), snackbar(activity));
        type(activity, R.id.partner_first_name_input_edit_text, "Bob");
        type(activity, R.id.partner_email_input_edit_text, "bob@example");
        activity.findViewById(R.id.percentFrameLayoutInvitePartnerButton).performClick();
        assertEquals(activity.getString(R.string.invalid_partner_email), snackbar(activity));
        // No screen may start while the input is refused, so the valid attempt below is the first
        // started intent.
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.partner_email_input_edit_text, "bob@example.com");
        activity.findViewById(R.id.percentFrameLayoutInvitePartnerButton).performClick();
        // Bob has no account yet, so Ann moves on with her own couple, whose id is ann + "COUPLE".
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ann, main.getStringExtra("user_id"));
        assertEquals(ann + "COUPLE", main.getStringExtra("couple_id"));
        assertEquals("Bob", main.getStringExtra("partner_first_name"));
        assertTrue(activity.isFinishing());
        controller.pause(); // as the system pauses a finishing screen
        // The invitation mail goes out in the background, so the test polls the backend's mail
        // list instead of asserting right after the click. The partner fields are checked only
        // once that mail exists.
        waitFor(() -> BackendServer.MAILS.stream().anyMatch(m -> m.to.equals("bob@example.com")));
        assertEquals("bob@example.com", db("users/" + ann + "/partnerEmail"));
        assertEquals("Bob", db("users/" + ann + "/partner_first_name"));

        // Bob signs up with that address: the invitation waits for him and the code leads to it.
        Intent codeScreen = signUp("Bob", "bob@example.com");
        String bob = codeScreen.getStringExtra("user_id");
        // Signing up with the invited address already finds Ann's invitation, keyed by her id with
        // her first name as the value.
        assertEquals(Map.of(ann, "Ann"), db("users/" + bob + "/invitations"));
        Intent next = enterCode(codeScreen, mailedCode("bob@example.com"));
        // Because an invitation is waiting, entering the code leads to the accept screen with
        // Bob's id and address, not to the invite screen.
        assertEquals(AcceptInviteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bob, next.getStringExtra("user_id"));
        assertEquals("bob@example.com", next.getStringExtra("email_address"));
    }

    /**
     * A single invitation is accepted with the positive button. Afterwards Bob's relationships
     * hold only annCOUPLE, his invitations are gone, and his list exists inside Ann's couple.
     * Ann's own partnerId is filled in later, which is why the last check polls.
     */
    @Test
    public void acceptJoinsInvitersCouple() {
        String ann = signUp("Ann", "ann@example.com").getStringExtra("user_id");
        Intent codeScreen = signUp("Bob", "bob@example.com");
        String bob = codeScreen.getStringExtra("user_id");
        invite(bob, ann, "ann");
        AppCompatActivity activity = acceptScreen(codeScreen);

        // The inviter was stored as "ann" and contains is case-sensitive, so the dialog message
        // must show the name as "Ann". The intent below still carries the stored "ann".
        assertTrue(choose(activity, null, DialogInterface.BUTTON_POSITIVE).contains("Ann"));
        waitFor(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ann + "COUPLE", main.getStringExtra("couple_id"));
        assertEquals(ann, main.getStringExtra("partner_id"));
        assertEquals("ann", main.getStringExtra("partner_first_name"));
        assertEquals(Map.of(ann + "COUPLE", true), db("users/" + bob + "/relationships"));
        assertNull(db("users/" + bob + "/invitations"));
        assertEquals(ann, db("users/" + bob + "/partnerId"));
        assertEquals(true, db("couples/" + ann + "COUPLE/" + bob + "/my_list"));
        // Ann's side is linked after the accept screen has finished, so this waits instead of
        // asserting once.
        waitFor(() -> bob.equals(db("users/" + ann + "/partnerId")));
    }

    /**
     * Bob entered his code earlier, and the app is then entered again through the start screen.
     * The intent that screen builds must still lead to an accept that links Ann and passes Bob's
     * first name on.
     */
    @Test
    public void acceptAfterARestartLinksTheInviter() {
        String ann = signUp("Ann", "ann@example.com").getStringExtra("user_id");
        Intent codeScreen = signUp("Bob", "bob@example.com");
        String bob = codeScreen.getStringExtra("user_id");
        invite(bob, ann, "ann");
        enterCode(codeScreen, mailedCode("bob@example.com"));
        // The start screen opened with no extras must work out where Bob goes. It finishes once it
        // has started the next screen, and that intent opens the accept screen.
        InitialOptionsActivity start = Robolectric.setupActivity(InitialOptionsActivity.class);
        waitFor(start::isFinishing);
        AppCompatActivity activity = Robolectric.buildActivity(AcceptInviteActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();

        choose(activity, null, DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        // The first name has to reach the next screen even though the accept screen was opened by
        // the start screen rather than by code entry.
        assertEquals("Bob", shadowOf(activity).getNextStartedActivity().getStringExtra("first_name"));
        waitFor(() -> bob.equals(db("users/" + ann + "/partnerId")));
    }

    /**
     * Two invitations come from ids that have no user record. Declining both sends Bob to invite a
     * partner himself and gives him a couple of his own.
     */
    @Test
    public void declineAllGivesOwnCouple() {
        Intent codeScreen = signUp("Bob", "bob@example.com");
        String bob = codeScreen.getStringExtra("user_id");
        invite(bob, "ann1", "ann");
        invite(bob, "cat2", "cat");
        AppCompatActivity activity = acceptScreen(codeScreen);

        // The first picker is kept so the second choose waits for a different dialog instance.
        // Passing null again could match the one just answered, since both share a tag.
        DialogFragment first = picker(activity, null);
        // Ann's invitation is offered before Cat's, and each message names its inviter.
        assertTrue(choose(activity, null, DialogInterface.BUTTON_NEGATIVE).contains("Ann"));
        assertTrue(choose(activity, first, DialogInterface.BUTTON_NEGATIVE).contains("Cat"));
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvitePartnerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bob, next.getStringExtra("user_id"));
        // The own couple and its messages node appear only after the screen has finished, so both
        // are polled for before the assertions.
        waitFor(() -> db("couples/" + bob + "COUPLE") != null && db("messages/" + bob + "COUPLE") != null);
        assertEquals(Map.of(bob + "COUPLE", true), db("users/" + bob + "/relationships"));
        assertNull(db("users/" + bob + "/invitations"));
        assertEquals(true, db("couples/" + bob + "COUPLE/" + bob + "/my_list"));
    }

    /**
     * A decline does not end the sequence: after declining Ann, accepting Cat's picker joins
     * cat2COUPLE with Cat's stored first name.
     */
    @Test
    public void acceptAfterDeclineJoinsTheSecondInviter() {
        Intent codeScreen = signUp("Bob", "bob@example.com");
        String bob = codeScreen.getStringExtra("user_id");
        invite(bob, "ann1", "ann");
        invite(bob, "cat2", "cat");
        AppCompatActivity activity = acceptScreen(codeScreen);

        DialogFragment first = picker(activity, null);
        choose(activity, null, DialogInterface.BUTTON_NEGATIVE);
        choose(activity, first, DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("cat2COUPLE", main.getStringExtra("couple_id"));
        assertEquals("cat", main.getStringExtra("partner_first_name"));
        assertEquals(Map.of("cat2COUPLE", true), db("users/" + bob + "/relationships"));
        assertEquals(true, db("couples/cat2COUPLE/" + bob + "/my_list"));
    }

    /**
     * Code entry sends Bob to the accept screen, but the invitation is gone before that screen
     * opens. The screen must then finish on its own with no picker, send him to the invite screen
     * and create his own couple.
     */
    @Test
    public void noInvitationLeftGivesOwnCouple() {
        Intent codeScreen = signUp("Bob", "bob@example.com");
        String bob = codeScreen.getStringExtra("user_id");
        invite(bob, "ann1", "ann");
        Intent next = enterCode(codeScreen, mailedCode("bob@example.com"));
        // Writing null clears every invitation, so the accept screen reads an empty set even
        // though the intent pointed to it.
        FirebaseDatabase.getInstance().write("users/" + bob + "/invitations", null);
        AppCompatActivity activity = Robolectric.buildActivity(AcceptInviteActivity.class, next).setup().get();

        waitFor(activity::isFinishing);
        assertEquals(InvitePartnerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> db("couples/" + bob + "COUPLE") != null);
        assertEquals(Map.of(bob + "COUPLE", true), db("users/" + bob + "/relationships"));
    }

    /**
     * The accept screen is destroyed right after setup, before the invitations are read. A result
     * that arrives later must not add a picker fragment to the dead screen.
     */
    @Test
    public void leavingBeforeTheInvitationsAreRead() {
        Intent codeScreen = signUp("Bob", "bob@example.com");
        invite(codeScreen.getStringExtra("user_id"), "ann1", "ann");
        Intent next = enterCode(codeScreen, mailedCode("bob@example.com"));
        ActivityController<AcceptInviteActivity> controller =
                Robolectric.buildActivity(AcceptInviteActivity.class, next).setup();
        controller.pause().stop().destroy();
        // Pending work is let run here, so a late result has had its chance to add the picker
        // before the check.
        settle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("InvitePickerFragment"));
    }

    /** What the backend writes when an inviter invites the user's address. */
    private static void invite(String userId, String inviterId, String inviterFirstName) {
        // Invitations are keyed by the inviter's id, with the inviter's first name as the value.
        // The id needs no user record behind it, as ann1 and cat2 show.
        FirebaseDatabase.getInstance().write("users/" + userId + "/invitations/" + inviterId, inviterFirstName);
    }

    /** Enters the mailed code and opens the accept screen it leads to. */
    private static AppCompatActivity acceptScreen(Intent codeScreen) {
        // The code is read from the mail sent to the address the code screen carries. The assert
        // guards every caller against a route that skips the accept screen.
        Intent next = enterCode(codeScreen, mailedCode(codeScreen.getStringExtra("email_address")));
        assertEquals(AcceptInviteActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AcceptInviteActivity.class, next).setup().get();
    }

    /** Waits for a picker other than the previous one. */
    private static DialogFragment picker(AppCompatActivity activity, DialogFragment previous) {
        // Polls until the tagged fragment is a different instance from previous and its dialog
        // exists. With null, any shown picker qualifies. All pickers share one tag, so only
        // instance identity tells them apart.
        waitFor(() -> {
            Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("InvitePickerFragment");
            return picker != null && picker != previous && ((DialogFragment) picker).getDialog() != null;
        });
        // The fragment is looked up again because the polling lambda cannot hand its result back.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InvitePickerFragment");
    }

    /** Presses a button of the next picker and returns the message it showed. */
    private static String choose(AppCompatActivity activity, DialogFragment previous, int button) {
        AlertDialog dialog = (AlertDialog) picker(activity, previous).getDialog();
        // The message is read before the click because pressing a button dismisses the dialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        waitFor(() -> true);
        return message;
    }
}
