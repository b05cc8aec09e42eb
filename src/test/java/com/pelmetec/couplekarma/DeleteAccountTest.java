/*
 * Follows account deletion from the main screen's menu, through the confirm dialog, to
 * DeleteAccountActivity, whose result sends the main screen back to the initial options screen.
 * Setup gives Ann an auth account and database records, and linkBob adds a partner so the tests
 * can check what happens to him. The tests cover success with and without a partner, a wrong
 * password and an unreachable backend. Each outcome is judged by the mails, the database paths and
 * the auth session.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelmetec.couplekarma.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** Job 20: deleting the account from the main screen. */
public class DeleteAccountTest extends AppTestBase {

    /**
     * Tag of the dialog shown once deletion succeeds; when it is absent, the attempt failed.
     */
    private static final String DIALOG = "AccountDeletedDialogFrag";
    /**
     * Ann's uid from the auth service; it names her user record and, with COUPLE appended, her
     * couple.
     */
    private String mAnn;
    private MainActivity mMain;

    /** Ann is signed in, verified, with a wish in her own couple. */
    @Before
    public void signedIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret-123");
        // The uid is known only after the account is created, so it is read back rather than
        // chosen.
        mAnn = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> values = new HashMap<>();
        values.put("users/" + mAnn + "/first_name", "Ann");
        values.put("users/" + mAnn + "/verified", true);
        values.put("users/" + mAnn + "/partnerEmail", "bob@example.com");
        values.put("users/" + mAnn + "/relationships/" + mAnn + "COUPLE", true);
        values.put("couples/" + mAnn + "COUPLE/" + mAnn + "/my_list/w1/title", "Picnic");
        // An update at the root with full paths writes all the keys together without replacing
        // sibling data.
        FirebaseDatabase.getInstance().update("", values);
    }

    /** Bob joins Ann's couple with a wish of his own. */
    private void linkBob() {
        Map<String, Object> values = new HashMap<>();
        // Links both ways: Ann's partnerId points at bob and Bob's at her uid, and Bob joins Ann's
        // couple rather than one of his own.
        values.put("users/" + mAnn + "/partnerId", "bob");
        values.put("users/bob/first_name", "Bob");
        values.put("users/bob/partnerId", mAnn);
        values.put("users/bob/partnerEmail", "ann@example.com");
        values.put("users/bob/relationships/" + mAnn + "COUPLE", true);
        values.put("couples/" + mAnn + "COUPLE/bob/my_list/w2/title", "Dance");
        FirebaseDatabase.getInstance().update("", values);
    }

    /** Ann's main screen as the start screen opens it. */
    private void openMain(String partnerId) {
        // The extras mirror the keys the main screen reads; a null partner id stands for a user
        // without a partner.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(CoupleKarmaApplication.USER_ID, mAnn)
                .putExtra(CoupleKarmaApplication.COUPLE_ID, mAnn + "COUPLE")
                .putExtra(CoupleKarmaApplication.FIRST_NAME, "Ann")
                .putExtra(CoupleKarmaApplication.PARTNER_ID, partnerId)
                .putExtra(CoupleKarmaApplication.PARTNER_FIRST_NAME, "Bob");
        mMain = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Chooses the delete option, confirms it and opens the screen it starts. */
    private ShadowActivity.IntentForResult confirmDelete(String partnerId) {
        openMain(partnerId);
        // The menu click posts the confirm dialog, so the looper is idled before the dialog's
        // button is pressed.
        shadowOf(mMain).clickMenuItem(R.id.menu_delete_account);
        shadowOf(Looper.getMainLooper()).idle();
        clickDialogButton(mMain, ConfirmDeleteAccountDialogFrag.TAG, DialogInterface.BUTTON_POSITIVE);
        // Deletion runs in a screen started for a result, and the main screen gets the outcome
        // back through that result.
        return shadowOf(mMain).getNextStartedActivityForResult();
    }

    private static void enter(DeleteAccountActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.email_text_input_edit_text)).setText("ann@example.com");
        ((EditText) screen.findViewById(R.id.old_password_text_input_edit_text)).setText(password);
        screen.findViewById(R.id.percentFrameLayoutDeleteAccountButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletesTheAccountAndItsDataAndStartsAgainSignedOut() {
        linkBob();
        ShadowActivity.IntentForResult started = confirmDelete("bob");
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class, started.intent)
                .setup().get();
        // An empty password is rejected on the screen itself, and nothing is deleted.
        enter(screen, "");
        assertEquals(screen.getString(R.string.no_password), snackbar(screen));
        assertNotNull(db("users/" + mAnn));

        enter(screen, "secret-123");
        // Polls for the outcome mail because deletion runs in a background task.
        waitFor(() -> !BackendServer.MAILS.isEmpty());
        assertEquals("Your account was deleted", BackendServer.MAILS.get(0).subject);
        assertNull(db("users/" + mAnn));
        // Bob, left behind, moves with his list to a couple of his own.
        assertNull(db("couples/" + mAnn + "COUPLE"));
        assertEquals("Dance", db("couples/bobCOUPLE/bob/my_list/w2/title"));
        // Bob's relationships now hold only his own couple key, built as his id plus COUPLE, the
        // same way as Ann's.
        assertEquals(Map.of("bobCOUPLE", true), db("users/bob/relationships"));
        assertNull(db("users/bob/partnerId"));
        // Deletion also signs Ann out.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        clickDialogButton(screen, DIALOG, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // The test hands the deletion screen's result code and intent to the main screen itself,
        // which then starts the initial options screen and finishes.
        shadowOf(mMain).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        Intent next = shadowOf(mMain).getNextStartedActivity();
        assertEquals(InitialOptionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mMain.isFinishing());
        // The old credentials no longer sign in, so the auth account itself is gone.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret-123")
                .isSuccessful());
    }

    @Test
    public void wrongPasswordKeepsTheAccountAndMailsTheFailure() {
        linkBob();
        ShadowActivity.IntentForResult started = confirmDelete("bob");
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class, started.intent)
                .setup().get();
        // A wrong password leaves every record in place, including Bob's link and Ann's session.
        enter(screen, "not-my-secret");
        waitFor(() -> !BackendServer.MAILS.isEmpty());
        assertEquals("Your account was not deleted", BackendServer.MAILS.get(0).subject);
        assertEquals("Picnic", db("couples/" + mAnn + "COUPLE/" + mAnn + "/my_list/w1/title"));
        assertEquals(mAnn, db("users/bob/partnerId"));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The screen says so and stays open; it reports no deletion.
        assertEquals(screen.getString(R.string.wrong_email_or_password), snackbar(screen));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(DIALOG));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backendFailureIsLogged() throws Exception {
        // Points DeleteAccountAsyncTask at a closed port, so its call fails and it logs the error
        // while Ann's data stays.
        backendDown(DeleteAccountAsyncTask.class);
        // A null partner keeps this test independent of any partner records.
        ShadowActivity.IntentForResult started = confirmDelete(null);
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class, started.intent)
                .setup().get();
        enter(screen, "secret-123");
        assertEquals("deleteAccount failed", errorLogged(DeleteAccountAsyncTask.class));
        assertNotNull(db("users/" + mAnn));
    }

    @Test
    public void withoutAPartnerOnlyTheOwnDataGoes() {
        ShadowActivity.IntentForResult started = confirmDelete(null);
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class, started.intent)
                .setup().get();
        enter(screen, "secret-123");
        waitFor(() -> !BackendServer.MAILS.isEmpty());
        assertEquals("Your account was deleted", BackendServer.MAILS.get(0).subject);
        // With no partner and Ann as the only user, the users and couples roots both disappear
        // entirely.
        assertNull(db("users"));
        assertNull(db("couples"));
    }
}
