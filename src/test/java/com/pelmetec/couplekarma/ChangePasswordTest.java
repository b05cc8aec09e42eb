/*
 * Checks the change-password screen. Invalid input shows a snackbar and opens no dialog. A
 * completed submission mails its outcome and shows a confirmation dialog whose positive button
 * closes the screen, and the stored password is either changed or left as it was. Each test
 * creates Ann's account before the screen opens.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.pelmetec.couplekarma.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 19: changing the password. */
public class ChangePasswordTest extends AppTestBase {

    /**
     * Tag of the confirmation dialog shown once a submission completes, whether the change worked
     * or not.
     */
    private static final String DIALOG = "ChangePassConfirmDialogFrag";
    private ChangePasswordActivity mScreen;

    @Before
    public void signUpAndOpen() {
        // Creates the account whose password the tests change; "old-secret" is the correct old
        // password throughout.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "old-secret");
        mScreen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    private void enter(String email, String oldPassword, String newPassword) {
        ((EditText) mScreen.findViewById(R.id.email_text_input_edit_text)).setText(email);
        ((EditText) mScreen.findViewById(R.id.old_password_text_input_edit_text)).setText(oldPassword);
        ((EditText) mScreen.findViewById(R.id.new_password_text_input_edit_text)).setText(newPassword);
        mScreen.findViewById(R.id.percentFrameLayoutChangePasswordButton).performClick();
        // Idling the main looper lets posted validation and UI work run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signing out first makes the attempt test only the given password, not a session that is
     * still open.
     */
    private static boolean signsIn(String password) {
        FirebaseAuth.getInstance().signOut();
        return FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", password).isSuccessful();
    }

    @Test
    public void changesThePasswordMailsAndCloses() {
        // Each invalid case breaks one rule: an address with no domain suffix, an empty old
        // password, and a seven-character new password, where the eight-character "new-pass" later
        // passes.
        enter("ann@example", "old-secret", "new-secret");
        assertEquals(mScreen.getString(R.string.invalid_email), snackbar(mScreen));
        enter("ann@example.com", "", "new-secret");
        assertEquals(mScreen.getString(R.string.no_old_password), snackbar(mScreen));
        enter("ann@example.com", "old-secret", "1234567");
        assertEquals(mScreen.getString(R.string.password_not_long_enough), snackbar(mScreen));
        // None of the invalid submissions reaches the confirmation dialog.
        assertNull(mScreen.getSupportFragmentManager().findFragmentByTag(DIALOG));

        enter("ann@example.com", "old-secret", "new-pass");
        // The mail is sent from a background task, so the test polls for it before pressing the
        // dialog button.
        waitFor(() -> !BackendServer.MAILS.isEmpty());
        assertEquals("ann@example.com", BackendServer.MAILS.get(0).to);
        assertEquals("Your password was changed", BackendServer.MAILS.get(0).subject);
        clickDialogButton(mScreen, DIALOG, DialogInterface.BUTTON_POSITIVE);
        assertTrue(mScreen.isFinishing());
        assertTrue(signsIn("new-pass"));
    }

    @Test
    public void wrongOldPasswordKeepsThePasswordAndMailsTheFailure() {
        // A wrong old password still produces a mail and the same dialog, but the stored password
        // does not change.
        enter("ann@example.com", "not-my-secret", "new-secret");
        waitFor(() -> !BackendServer.MAILS.isEmpty());
        assertEquals("Your password was not changed", BackendServer.MAILS.get(0).subject);
        clickDialogButton(mScreen, DIALOG, DialogInterface.BUTTON_POSITIVE);
        assertTrue(mScreen.isFinishing());
        assertFalse(signsIn("new-secret"));
        assertTrue(signsIn("old-secret"));
    }
}
