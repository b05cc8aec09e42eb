/*
 * Fills the first sign-up form under Robolectric and checks each outcome: a field rejected with
 * its snackbar, a new account with its user node and mailed code, a backend error that is only
 * logged, and an email already in use. Each form is filled through type and submitted with the
 * create-profile button. Results are read from FirebaseAuth, the database, the backend's mails and
 * the intent the form starts.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.pelmetec.couplekarma.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** Job 5: the first sign-up step, with its checks and the taken-email branch. */
public class SignUpTest extends AppTestBase {

    /**
     * The checks run in field order: an empty form first fails on the first name, then
     * "ann@example" fails on the email, then the 7-letter "passwor" fails on length, while the
     * 8-letter "password" passes; no account exists until every check passes.
     */
    @Test
    public void signUp() {
        // The start screen is opened first so the test can check that sign-up finishes it once an
        // account is made.
        InitialOptionsActivity start = Robolectric.setupActivity(InitialOptionsActivity.class);
        start.findViewById(R.id.percentFrameLayoutSignUpButton).performClick();
        Activity activity = Robolectric.buildActivity(SignUpStageOneActivity.class).setup().get();
        activity.findViewById(R.id.percentFrameLayoutCreateProfileButton).performClick();
        assertEquals(activity.getString(R.string.no_first_name), snackbar(activity));
        type(activity, R.id.first_name_input_edit_text, "Ann");
        type(activity, R.id.email_text_input_edit_text, "ann@example");
        activity.findViewById(R.id.percentFrameLayoutCreateProfileButton).performClick();
        assertEquals(activity.getString(R.string.invalid_email), snackbar(activity));
        type(activity, R.id.email_text_input_edit_text, "ann@example.com");
        type(activity, R.id.password_text_input_edit_text, "passwor");
        activity.findViewById(R.id.percentFrameLayoutCreateProfileButton).performClick();
        assertEquals(activity.getString(R.string.password_not_long_enough), snackbar(activity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(activity, R.id.password_text_input_edit_text, "password");
        activity.findViewById(R.id.percentFrameLayoutCreateProfileButton).performClick();
        // A verification code mailed to the address marks the end of account creation, so the
        // started intent and the user node are checked only after it arrives.
        waitFor(() -> mailedCode("ann@example.com") != null);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        // The verification screen receives the new account's uid along with the name and email,
        // and the user node records verified as false.
        assertEquals(uid, next.getStringExtra("user_id"));
        assertEquals("Ann", next.getStringExtra("first_name"));
        assertEquals("ann@example.com", next.getStringExtra("email_address"));
        assertTrue(activity.isFinishing());
        assertTrue(start.isFinishing());
        Map<?, ?> user = (Map<?, ?>) db("users/" + uid);
        assertEquals("Ann", user.get("first_name"));
        assertEquals("ann@example.com", user.get("email"));
        assertEquals(false, user.get("verified"));
    }

    @Test
    public void backendFailureIsLogged() throws Exception {
        // With the backend down for CreateAccountAsyncTask, the submit only logs "createAccount
        // failed" and writes no users node.
        backendDown(CreateAccountAsyncTask.class);
        Activity activity = Robolectric.buildActivity(SignUpStageOneActivity.class).setup().get();
        type(activity, R.id.first_name_input_edit_text, "Ann");
        type(activity, R.id.email_text_input_edit_text, "ann@example.com");
        type(activity, R.id.password_text_input_edit_text, "password1");
        activity.findViewById(R.id.percentFrameLayoutCreateProfileButton).performClick();
        assertEquals("createAccount failed", errorLogged(CreateAccountAsyncTask.class));
        assertNull(db("users"));
    }

    @Test
    public void takenEmailMailsTheFailure() {
        // Creating and then signing out an account with this address first makes the later sign-up
        // hit an email already in use.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "password1");
        FirebaseAuth.getInstance().signOut();
        Activity activity = Robolectric.buildActivity(SignUpStageOneActivity.class).setup().get();
        type(activity, R.id.first_name_input_edit_text, "Ann");
        type(activity, R.id.email_text_input_edit_text, "ann@example.com");
        type(activity, R.id.password_text_input_edit_text, "password2");
        activity.findViewById(R.id.percentFrameLayoutCreateProfileButton).performClick();
        // The address still gets a mail, but one without a verification code, and the next screen
        // is started with the user id "no_user_id" while no users node is written.
        waitFor(() -> !BackendServer.MAILS.isEmpty());
        assertEquals("ann@example.com", BackendServer.MAILS.get(0).to);
        assertNull(mailedCode("ann@example.com"));
        assertEquals("no_user_id", shadowOf(activity).getNextStartedActivity().getStringExtra("user_id"));
        assertNull(db("users"));
    }
}
