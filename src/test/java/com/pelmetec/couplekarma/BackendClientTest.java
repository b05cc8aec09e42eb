/*
 * Drives one user story through each backend call in turn, and each step relies on the database
 * and mail state the step before left. Bob invites Ann before she has an account, then Ann signs
 * up, verifies and accepts Bob. A push goes to Bob, then a password reset mail and two account
 * mails go out, and finally Ann's record is removed. The tasks run on background threads, so
 * progress is detected by polling the mails, pushes and database values the backend server
 * records.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.util.Pair;

import com.example.charlie.myapplication.backend.myApi.MyApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.database.FirebaseDatabase;
import com.pelmetec.couplekarma.backend.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 23: each MyApi call the other tests here do not take, sent by the app's own task (or, where
 * no task sends it, by a client built as the tasks build theirs), does its work in the backend.
 */
public class BackendClientTest extends AppTestBase {

    /**
     * Formats the newest recorded mail as "recipient: subject". Callers first wait for the
     * expected mail count, so the newest entry is the one their own step produced.
     */
    private static String lastMail() {
        BackendServer.Mail mail = BackendServer.MAILS.get(BackendServer.MAILS.size() - 1);
        return mail.to + ": " + mail.subject;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void eachCallDoesItsWorkInTheBackend() throws Exception {
        // Bob exists only as database records, not as an auth account. His registration id is what
        // later has to appear in Ann's partnerRegId.
        FirebaseDatabase.getInstance().write("users/bob/first_name", "Bob");
        FirebaseDatabase.getInstance().write("users/bob/registration_id", "reg-bob");
        // Bob invites Ann, who has no account yet: the invitation waits for her email.
        new PartnerEmailAsyncTask().execute(Arrays.asList("ann@example.com", "Bob", "bob", "Ann"));
        // Waiting on the exact count, not just for any mail, ties each assertion to the mail of
        // the current step; the count runs from 1 to 5 across the test.
        waitFor(() -> BackendServer.MAILS.size() == 1);
        assertEquals("ann@example.com: Bob has invited you", lastMail());
        assertEquals("ann@example.com", db("users/bob/partnerEmail"));
        assertEquals("Ann", db("users/bob/partner_first_name"));

        // Ann signs up: her record gets the waiting invitation and she is mailed a code.
        new CreateAccountAsyncTask().execute(new Pair<>(RuntimeEnvironment.getApplication(),
                Arrays.asList("ann@example.com", "ann", "Ann")));
        waitFor(() -> BackendServer.MAILS.size() == 2);
        assertEquals("ann@example.com: Your verification code", lastMail());
        assertEquals("Ann", db("users/ann/first_name"));
        assertEquals(false, db("users/ann/verified"));
        assertEquals("Bob", db("users/ann/invitations/bob"));
        // Strips every non-digit from the body to get the code, so the body must hold no digits
        // other than the code.
        String code = BackendServer.MAILS.get(1).body.replaceAll("\\D", "");

        List<List<Boolean>> checked = new ArrayList<>();
        // A method reference to the list's add records each callback report; a single report of
        // [true, true] is expected.
        CodeCheckerAsyncTask.CodeCheckerCallbacks callbacks = checked::add;
        new CodeCheckerAsyncTask().execute(new Pair<>(callbacks, Arrays.asList("ann", code)));
        waitFor(() -> !checked.isEmpty());
        assertEquals(Arrays.asList(true, true), checked.get(0));
        assertEquals(true, db("users/ann/verified"));

        // Ann accepts Bob: he is linked back to her.
        FirebaseDatabase.getInstance().write("users/ann/registration_id", "reg-ann");
        // Ann's registration id is written before this step because Bob's partnerRegId is expected
        // to hold it afterwards.
        new CleanUpInviteAsyncTask().execute(Arrays.asList("ann", "bob", "ann@example.com"));
        // Bob's partnerId is polled as the sign that the linking finished; the two registration id
        // checks then follow.
        waitFor(() -> "ann".equals(db("users/bob/partnerId")));
        assertEquals("reg-ann", db("users/bob/partnerRegId"));
        assertEquals("reg-bob", db("users/ann/partnerRegId"));

        new NotificationAsyncTask().execute("reg-bob", "Ann", "update", "w1", "true", "ok", "good", "1", "0");
        waitFor(() -> !BackendServer.PUSHES.isEmpty());
        // The eight arguments after the registration id map by position onto these keys; for
        // example "ok" becomes oldFeedback and "good" becomes newFeedback.
        Map<String, String> data = new LinkedHashMap<>();
        String[] values = {"Ann", "update", "w1", "true", "ok", "good", "1", "0"};
        String[] keys = {"partnerFirstName", "type", "uuid", "nudge", "oldFeedback", "newFeedback", "up", "down"};
        for (int i = 0; i < keys.length; i++) {
            data.put(keys[i], values[i]);
        }
        assertEquals("reg-bob", BackendServer.PUSHES.get(0).registrationId);
        assertEquals(data, BackendServer.PUSHES.get(0).data);

        // The reset mail is expected even though no account exists for this address.
        new ForgotPassErrorAsyncTask().execute("cat@example.com");
        waitFor(() -> BackendServer.MAILS.size() == 3);
        assertEquals("cat@example.com: Password reset", lastMail());

        // No task sends these two.
        MyApi api = new MyApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl(System.getProperty("backend.root.url", MyApi.DEFAULT_ROOT_URL)).build();
        // These calls block on the test thread until the backend answers, so the mail is already
        // recorded and no waitFor is needed.
        api.createAccountFailureEmail("cat@example.com").execute();
        assertEquals("cat@example.com: Your account could not be created", lastMail());
        api.createAccountSuccessEmail("cat@example.com", "123456").execute();
        assertEquals("cat@example.com: Your verification code", lastMail());
        // Index 4 is the fifth mail, the one createAccountSuccessEmail just sent.
        assertEquals("Your verification code is 123456.", BackendServer.MAILS.get(4).body);

        // Removes Ann's record while Bob's stays, which the check on his first name confirms.
        new StartAgainAsyncTask().execute("ann");
        waitFor(() -> db("users/ann") == null);
        assertEquals("Bob", db("users/bob/first_name"));
    }
}
