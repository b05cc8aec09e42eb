/*
 * Robolectric tests cover login and password reset through the FirebaseAuth instance. Accounts are
 * created and signed out through it before the login screen's fields are typed and its button
 * pressed. A wrong password leaves no current user and keeps the screen open, while the right one
 * signs in and finishes it. The reset screen confirms any valid address with a dialog tagged
 * ForgotPassConfirmDialogFrag, and only the unknown address makes the backend send mail.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.pelmetec.couplekarma.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2 and 3: log in, and the forgot-password screen it opens. */
public class LoginTest extends AppTestBase {

    @Test
    public void logIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("ann@example.com", "password1");
        // Creating an account signs it in, so it is signed out here for the login screen to do the
        // sign-in.
        auth.signOut();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.email_text_input_edit_text, "ann@example.com");

        type(activity, R.id.password_text_input_edit_text, "password2");
        activity.findViewById(R.id.percentFrameLayoutLoginButton).performClick();
        // A wrong password is refused with a snackbar and no user is signed in, so the second
        // attempt below starts from the same state.
        assertEquals(activity.getString(R.string.wrong_email_or_password), snackbar(activity));
        assertNull(auth.getCurrentUser());
        assertFalse(activity.isFinishing());

        type(activity, R.id.password_text_input_edit_text, "password1");
        activity.findViewById(R.id.percentFrameLayoutLoginButton).performClick();
        waitFor(activity::isFinishing);
        assertTrue(auth.getCurrentUser() != null);

        // The forgot-password button is clicked on the already finishing screen and must still
        // start the reset screen.
        activity.findViewById(R.id.percentFrameLayoutForgotPasswordButton).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheSignInEnds() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("ann@example.com", "password1");
        auth.signOut();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        type(controller.get(), R.id.email_text_input_edit_text, "ann@example.com");
        type(controller.get(), R.id.password_text_input_edit_text, "password1");
        controller.get().findViewById(R.id.percentFrameLayoutLoginButton).performClick();
        controller.pause().stop().destroy();
        waitFor(() -> true);
        assertTrue(auth.getCurrentUser() != null);
    }

    @Test
    public void forgotPassword() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "password1");
        AppCompatActivity known = requestReset("ann@example.com");
        clickDialogButton(known, "ForgotPassConfirmDialogFrag", DialogInterface.BUTTON_POSITIVE);
        assertTrue(known.isFinishing());

        // The unknown address gets the backend's error mail; the known one (asked first, on the
        // same serial background queue) got none.
        AppCompatActivity unknown = requestReset("bob@example.com");
        waitFor(() -> !BackendServer.MAILS.isEmpty());
        // Exactly one mail in total shows the known address produced none.
        assertEquals(1, BackendServer.MAILS.size());
        assertEquals("bob@example.com", BackendServer.MAILS.get(0).to);
        clickDialogButton(unknown, "ForgotPassConfirmDialogFrag", DialogInterface.BUTTON_POSITIVE);
        assertTrue(unknown.isFinishing());

        AppCompatActivity bad = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // "bob@example" must bring the invalid-email snackbar and no confirm dialog.
        type(bad, R.id.email_text_input_edit_text, "bob@example");
        bad.findViewById(R.id.percentFrameLayoutSendEmailButton).performClick();
        assertEquals(bad.getString(R.string.invalid_email), snackbar(bad));
        assertNull(bad.getSupportFragmentManager().findFragmentByTag("ForgotPassConfirmDialogFrag"));
    }

    /**
     * A fresh reset screen is opened for each address so each request has its own dialog to press.
     */
    private static AppCompatActivity requestReset(String email) {
        AppCompatActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(activity, R.id.email_text_input_edit_text, email);
        activity.findViewById(R.id.percentFrameLayoutSendEmailButton).performClick();
        waitFor(() -> true);
        return activity;
    }
}
