/*
 * Tests the verification code screen and the re-enter-email screen. signUp yields the intent for
 * the code screen, mailedCode reads the code sent to an email, and enterCode runs the screen to
 * its next intent. A right code marks the user verified and creates their own couple keyed by uid
 * plus "COUPLE", while a wrong one changes nothing. Closing the screen mid-check still verifies
 * the user. Changing the email sends a new code, and starting again deletes the account but keeps
 * a pending invitation for a later sign-up.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelmetec.couplekarma.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/**
 * Job 6: the code screen. The branch to AcceptInviteActivity is in InvitationTest, where an
 * invitation waits.
 */
public class VerificationCodeTest extends AppTestBase {

    @Test
    public void rightCodeWithoutInvitationGivesOwnCouple() {
        Intent codeScreen = signUp("Ann", "ann@example.com");
        String uid = codeScreen.getStringExtra("user_id");
        String code = mailedCode("ann@example.com");

        Activity activity = Robolectric.buildActivity(VerificationCodeActivity.class, codeScreen).setup().get();
        // The typed code must differ from the mailed one, so "000001" is used when the mailed code
        // happens to be "000000".
        type(activity, R.id.code_input_edit_text, code.equals("000000") ? "000001" : "000000");
        activity.findViewById(R.id.percentFrameLayoutSubmitButton).performClick();
        waitFor(() -> activity.getString(R.string.wrong_code).equals(snackbar(activity)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(false, db("users/" + uid + "/verified"));
        // After the wrong code, the user is still unverified and no couple exists.
        assertNull(db("couples/" + uid + "COUPLE"));

        type(activity, R.id.code_input_edit_text, code);
        activity.findViewById(R.id.percentFrameLayoutSubmitButton).performClick();
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvitePartnerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getStringExtra("user_id"));
        assertEquals("Ann", next.getStringExtra("first_name"));
        assertEquals(true, db("users/" + uid + "/verified"));
        // relationships holds exactly one entry, the user's own couple id mapped to true.
        assertEquals(Map.of(uid + "COUPLE", true), db("users/" + uid + "/relationships"));
        // Inside the new couple, the user's node marks my_list as true.
        assertEquals(true, db("couples/" + uid + "COUPLE/" + uid + "/my_list"));
    }

    @Test
    public void leavingBeforeTheCodeIsChecked() {
        Intent codeScreen = signUp("Ann", "ann@example.com");
        ActivityController<VerificationCodeActivity> controller =
                Robolectric.buildActivity(VerificationCodeActivity.class, codeScreen).setup();
        type(controller.get(), R.id.code_input_edit_text, mailedCode("ann@example.com"));
        controller.get().findViewById(R.id.percentFrameLayoutSubmitButton).performClick();
        // The screen is destroyed straight after the submit. settle lets the pending check finish,
        // which still sets verified, but no next screen is started.
        controller.pause().stop().destroy();
        settle();
        assertEquals(true, db("users/" + codeScreen.getStringExtra("user_id") + "/verified"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void changeEmailMailsNewCode() {
        Intent codeScreen = signUp("Ann", "ann@example.com");
        String uid = codeScreen.getStringExtra("user_id");
        AppCompatActivity activity = Robolectric.buildActivity(VerificationCodeActivity.class, codeScreen)
                .setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The negative button of the dialog shown on arrival leads to ReenterEmailActivity.
        clickDialogButton(activity, "PreCodeDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent request = shadow.getNextStartedActivity();
        assertEquals(ReenterEmailActivity.class.getName(), request.getComponent().getClassName());

        Activity reenter = Robolectric.buildActivity(ReenterEmailActivity.class, request).setup().get();
        reenter.findViewById(R.id.percentFrameLayoutResendCodeButton).performClick();
        // An empty first name is rejected first. An email with no top-level domain is rejected
        // next, and the screen stays open.
        assertEquals(reenter.getString(R.string.no_first_name), snackbar(reenter));
        type(reenter, R.id.first_name_input_edit_text, "Anna");
        type(reenter, R.id.email_input_edit_text, "anna@example");
        reenter.findViewById(R.id.percentFrameLayoutResendCodeButton).performClick();
        assertEquals(reenter.getString(R.string.invalid_email), snackbar(reenter));
        assertFalse(reenter.isFinishing());
        type(reenter, R.id.email_input_edit_text, "anna@example.com");
        reenter.findViewById(R.id.percentFrameLayoutResendCodeButton).performClick();
        assertTrue(reenter.isFinishing());

        // Hands ReenterEmailActivity's result back to the code screen. That shows the resent
        // snackbar and leads to the new email and first name being stored.
        shadow.receiveResult(request, shadowOf(reenter).getResultCode(), shadowOf(reenter).getResultIntent());
        assertEquals(activity.getString(R.string.code_resent), snackbar(activity));
        waitFor(() -> mailedCode("anna@example.com") != null);
        assertEquals("anna@example.com", db("users/" + uid + "/email"));
        assertEquals("Anna", db("users/" + uid + "/first_name"));
        Intent next = enterCode(codeScreen, mailedCode("anna@example.com"));
        assertEquals(InvitePartnerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startAgainDeletesAccountButNotItsInvitation() {
        // A pending invitation for the email is stored before sign-up, keyed by an encoded form of
        // the address.
        FirebaseDatabase.getInstance().write("pending_invitations/ann@example,com/cat2", "Cat");
        Intent codeScreen = signUp("Anne", "ann@example.com");
        String uid = codeScreen.getStringExtra("user_id");
        Activity activity = Robolectric.buildActivity(VerificationCodeActivity.class, codeScreen).setup().get();
        activity.findViewById(R.id.percentFrameLayoutStartAgainButton).performClick();
        waitFor(() -> db("users/" + uid) == null);
        assertEquals(SignUpStageOneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing in with the old credentials fails because the account was deleted.
        assertFalse(FirebaseAuth.getInstance()
                .signInWithEmailAndPassword("ann@example.com", "password1").isSuccessful());

        BackendServer.clearOutboxes(); // so that the new code is the one read
        // Signs up again with the same email. Because the invitation survived the deletion, the
        // right code now leads to AcceptInviteActivity.
        Intent next = enterCode(signUp("Ann", "ann@example.com"), mailedCode("ann@example.com"));
        assertEquals(AcceptInviteActivity.class.getName(), next.getComponent().getClassName());
    }
}
