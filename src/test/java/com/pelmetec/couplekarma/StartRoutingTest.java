/*
 * Drives the launcher screen, InitialOptionsActivity, under Robolectric and checks where it sends
 * the user. In each routing case, signIn creates a fresh account and writes a user record at
 * users/<uid>. Then start launches the screen and waits until it is finishing, and nextClass reads
 * the class of the activity it started. The record helper builds the maps whose verified flag,
 * relationships key, partnerEmail and partnerId pick the route. Other cases check that nothing
 * starts while the screen is paused or after its fragment is gone, and that the no-network dialog
 * appears.
 */
package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Job 1: the launcher screen offers log-in and sign-up when signed out and routes a signed-in user
 * by the user's record.
 */
public class StartRoutingTest extends AppTestBase {

    /**
     * Numbers the accounts signIn creates so that each email is distinct. JUnit makes a new
     * instance for each test, so the numbering restarts in every test.
     */
    private int mAccounts;

    @Test
    public void signedOutShowsLogInAndSignUp() {
        InitialOptionsActivity activity = Robolectric.setupActivity(InitialOptionsActivity.class);
        // Waiting on a condition that holds at once gives queued callbacks a turn before the
        // screen's state is checked.
        waitFor(() -> true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_linear_layout).getVisibility());
        // This test makes no change to connectivity, and the no-network dialog must not be shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("NoNetworkDialogFragment"));

        // The shadow only records started intents and does not launch them, so both buttons can be
        // tapped on the same screen. Each nextClass call takes the oldest recorded intent off the
        // queue, so the second call reads the sign-up intent.
        activity.findViewById(R.id.percentFrameLayoutLoginButton).performClick();
        assertEquals(LoginActivity.class.getName(), nextClass(activity));
        activity.findViewById(R.id.percentFrameLayoutSignUpButton).performClick();
        assertEquals(LegalsActivity.class.getName(), nextClass(activity));
    }

    @Test
    public void signedInWithCoupleAndPartnerGoesToMain() {
        // A verified record with a real couple key and a set partner email, plus the three partner
        // fields. The checks below show each field copied into a MainActivity extra under another
        // name, for example partnerRegId becomes partner_registration_id.
        Map<String, Object> record = record(true, "C1", "bob@example.com");
        record.put("partnerId", "bobId");
        record.put("partner_first_name", "Bob");
        record.put("partnerRegId", "bob-reg-id");
        InitialOptionsActivity activity = start(record);
        Intent main = shadowOf(activity).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The user_id extra comes from the signed-in account rather than the record, which holds
        // no id.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), main.getStringExtra("user_id"));
        assertEquals("C1", main.getStringExtra("couple_id"));
        assertEquals("Anna", main.getStringExtra("first_name"));
        assertEquals("bobId", main.getStringExtra("partner_id"));
        assertEquals("Bob", main.getStringExtra("partner_first_name"));
        assertEquals("bob-reg-id", main.getStringExtra("partner_registration_id"));
    }

    @Test
    public void recordDecidesTheRoute() {
        // Trace of the cases: verified with couple C1 and partnerEmail "not_set" goes to
        // InvitePartnerActivity. Verified with couple "not_set" goes to AcceptInviteActivity.
        // Unverified goes to VerificationCodeActivity whatever the couple.
        assertEquals(InvitePartnerActivity.class.getName(),
                nextClass(start(record(true, "C1", "not_set"))));
        assertEquals(AcceptInviteActivity.class.getName(),
                nextClass(start(record(true, "not_set", "not_set"))));
        assertEquals(VerificationCodeActivity.class.getName(),
                nextClass(start(record(false, "not_set", "not_set"))));
        assertEquals(VerificationCodeActivity.class.getName(),
                nextClass(start(record(false, "C1", "not_set"))));
        // Signed up, but the backend has not written the record yet.
        assertEquals(VerificationCodeActivity.class.getName(), nextClass(start(new HashMap<>())));
        // Joined through a join request: a partner id, though the invitation email was never set.
        Map<String, Object> joined = record(true, "C1", "not_set");
        // Adding partnerId to an otherwise invite-bound record sends it to MainActivity, so a
        // partner id outweighs the unset partner email.
        joined.put("partnerId", "bobId");
        assertEquals(MainActivity.class.getName(), nextClass(start(joined)));
    }

    @Test
    public void signInWhilePausedRoutesOnResume() {
        ActivityController<InitialOptionsActivity> controller =
                Robolectric.buildActivity(InitialOptionsActivity.class).setup();
        waitFor(() -> true);
        controller.pause(); // as when the log-in screen opens over it
        // The account signs in while the screen is paused; the assertion after the next wait
        // requires that no routing happens then.
        signIn(record(true, "C1", "not_set"));
        waitFor(() -> true);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.resume();
        // Finishing only after resume shows the routing was held back until the screen came to the
        // front again.
        waitFor(controller.get()::isFinishing);
        assertEquals(InvitePartnerActivity.class.getName(), nextClass(controller.get()));
    }

    @Test
    public void leavingBeforeTheRecordIsRead() {
        InitialOptionsActivity activity = Robolectric.setupActivity(InitialOptionsActivity.class);
        waitFor(() -> true);
        signIn(record(true, "C1", "not_set"));
        // The screen closes before the sign-in reaches it and its record is read.
        FragmentManager fm = activity.getSupportFragmentManager();
        // commitNow removes the fragment hosted in fragment_container before the queued sign-in
        // work runs. The following check requires that nothing is started afterwards.
        fm.beginTransaction().remove(fm.findFragmentById(R.id.fragment_container)).commitNow();
        waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheDialog() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a Wi-Fi network in the DISCONNECTED state before the screen is
        // created, so the screen's connectivity check at start sees no connection.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        InitialOptionsActivity activity = Robolectric.setupActivity(InitialOptionsActivity.class);
        // The dialog fragment is not there straight after setup, so the test waits for its tag.
        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("NoNetworkDialogFragment") != null);

        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NoNetworkDialogFragment")).getDialog();
        // Reads the text from the platform message view of the dialog and compares it with the
        // app's string resource.
        assertEquals(activity.getString(R.string.no_network_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The couple id becomes the only key of relationships, mapped to true. Passing "not_set" as
     * couple therefore yields a relationships entry keyed "not_set", not an empty map.
     */
    private Map<String, Object> record(boolean verified, String couple, String partnerEmail) {
        Map<String, Object> relationships = new HashMap<>();
        relationships.put(couple, true);
        Map<String, Object> record = new HashMap<>();
        record.put("first_name", "Anna");
        record.put("verified", verified);
        record.put("relationships", relationships);
        record.put("partnerEmail", partnerEmail);
        return record;
    }

    /** Signs in a new account with this record. */
    private void signIn(Map<String, Object> record) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The next line reads getCurrentUser straight away, so this relies on account creation
        // signing the new user in before it returns.
        auth.createUserWithEmailAndPassword("anna" + ++mAccounts + "@example.com", "secret1");
        // The record is written under the new uid before any screen is started to read it.
        FirebaseDatabase.getInstance().write("users/" + auth.getCurrentUser().getUid(), record);
    }

    /** Signs in a new account with this record and starts the launcher screen until it routes. */
    private InitialOptionsActivity start(Map<String, Object> record) {
        signIn(record);
        InitialOptionsActivity activity = Robolectric.setupActivity(InitialOptionsActivity.class);
        // Returns only once the screen is finishing, that is, after it has routed.
        waitFor(activity::isFinishing);
        return activity;
    }

    private static String nextClass(InitialOptionsActivity activity) {
        // Takes the next recorded intent off the queue. If nothing was started,
        // getNextStartedActivity returns null and the chained call throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
