package com.pelmetec.couplekarma;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelmetec.couplekarma.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    private static final List<Class<?>> sDownTasks = new ArrayList<>();

    /**
     * Takes the backend away from these task classes: each drops its cached client and builds its
     * next one for a port that nothing listens on. After the test they build theirs anew.
     */
    protected static void backendDown(Class<?>... tasks) throws Exception {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("backend.root.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        sDownTasks.addAll(Arrays.asList(tasks));
        dropClients();
    }

    @After
    public void backendUp() throws Exception {
        dropClients();
        sDownTasks.clear();
    }

    private static void dropClients() throws Exception {
        for (Class<?> task : sDownTasks) {
            Field client = task.getDeclaredField("myApiService");
            client.setAccessible(true);
            client.set(null, null);
        }
    }

    /** Waits for the task class's error log, and returns its message. */
    protected static String errorLogged(Class<?> task) {
        String tag = task.getSimpleName();
        waitFor(() -> !ShadowLog.getLogsForTag(tag).isEmpty());
        return ShadowLog.getLogsForTag(tag).get(0).msg;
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

    /** Runs the main looper for a second, for background tasks that report back to it. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The database value at a path, as plain maps and values. */
    protected static Object db(String path) {
        return FirebaseDatabase.getInstance().read(path);
    }

    /** The text of the newest snackbar the activity shows, once one shows. */
    protected static String snackbar(Activity activity) {
        View root = activity.getWindow().getDecorView();
        waitFor(() -> newestSnackbar(root) != null);
        return newestSnackbar(root);
    }

    private static String newestSnackbar(View view) {
        String text = null;
        if (view.getId() == R.id.snackbar_text) {
            text = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = newestSnackbar(((ViewGroup) view).getChildAt(i));
                text = child != null ? child : text;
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

    /** Types text into the activity's EditText with that id. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The code in the latest mail to that address, read as the user reads it, or null. */
    protected static String mailedCode(String email) {
        String code = null;
        synchronized (BackendServer.MAILS) {
            for (BackendServer.Mail mail : BackendServer.MAILS) {
                Matcher matcher = Pattern.compile("\\b\\d{6}\\b").matcher(mail.body);
                if (mail.to.equals(email) && matcher.find()) {
                    code = matcher.group();
                }
            }
        }
        return code;
    }

    /**
     * Signs up on SignUpStageOneActivity and returns the intent it starts for the code screen,
     * once the code is mailed.
     */
    protected static Intent signUp(String firstName, String email) {
        Activity activity = Robolectric.buildActivity(SignUpStageOneActivity.class).setup().get();
        type(activity, R.id.first_name_input_edit_text, firstName);
        type(activity, R.id.email_text_input_edit_text, email);
        type(activity, R.id.password_text_input_edit_text, "password1");
        activity.findViewById(R.id.percentFrameLayoutCreateProfileButton).performClick();
        waitFor(() -> mailedCode(email) != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Enters the code on the code screen and returns the intent of the screen it goes on to. */
    protected static Intent enterCode(Intent codeScreen, String code) {
        Activity activity = Robolectric.buildActivity(VerificationCodeActivity.class, codeScreen)
                .setup().get();
        type(activity, R.id.code_input_edit_text, code);
        activity.findViewById(R.id.percentFrameLayoutSubmitButton).performClick();
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }
}
