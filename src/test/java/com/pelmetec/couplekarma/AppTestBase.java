package com.pelmetec.couplekarma;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelmetec.couplekarma.backend.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Starts every test from an empty database, no accounts and empty outboxes, with the app's backend
 * setting pointed at the one backend stand-in of this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetServices() throws Exception {
        System.setProperty("backend.root.url", BackendServer.start());
        FirebaseAuth.getInstance().reset();
        FirebaseDatabase.getInstance().reset();
        BackendServer.clearOutboxes();
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The database value at a path, as plain maps and values. */
    protected static Object db(String path) {
        return FirebaseDatabase.getInstance().read(path);
    }

    /** The text of the newest snackbar on the activity's window, or null when none shows. */
    protected static String snackbarText(Activity activity) {
        return snackbarText(activity.getWindow().getDecorView());
    }

    private static String snackbarText(View view) {
        String text = null;
        if (view.getId() == R.id.snackbar_text) {
            text = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = snackbarText(((ViewGroup) view).getChildAt(i));
                if (child != null) {
                    text = child;
                }
            }
        }
        return text;
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the alert dialog fragment shown under a tag. */
    protected static void clickDialogButton(FragmentActivity activity, String tag, int which) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
