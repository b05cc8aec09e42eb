package com.pelmetec.couplekarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.pelmetec.couplekarma.backend.BackendServer;
import com.pelmetec.couplekarma.database.CKDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/**
 * Job 21: a push the backend sends to the partner's phone goes through MyFbMessagingService and
 * NotificationShowReceiver into the notifications table and one merged notification.
 */
public class PushNotificationTest extends AppTestBase {

    private static final String N = "nullString";

    private Application mApp;
    private NotificationManager mNotificationManager;
    private MyFbMessagingService mService;

    @Before
    public void setUpService() {
        mApp = RuntimeEnvironment.getApplication();
        mNotificationManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        mService = Robolectric.buildService(MyFbMessagingService.class).create().get();
    }

    @Test
    public void pushShowsOneNotificationUntilDismissedOrClicked() throws Exception {
        assertEquals("new message from Anna", push("message", "wish1", N, N, N, N, N));
        assertEquals("partner-reg-id", BackendServer.PUSHES.get(0).registrationId);
        assertEquals("2 new messages from Anna", push("message", "wish2", N, N, N, N, N));
        assertEquals(2, rows());

        shown().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows());
        assertEquals("new message from Anna", push("message", "wish1", N, N, N, N, N));

        shown().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows());
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(InitialOptionsActivity.class.getName(), started.getComponent().getClassName());

        // An open screen of the app keeps the push from showing or being stored.
        mNotificationManager.cancelAll();
        ActivityController<ChangePasswordActivity> screen =
                Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        assertNull(push("message", "wish1", N, N, N, N, N));
        assertEquals(0, rows());
        screen.pause().stop();
        assertEquals("new message from Anna", push("message", "wish1", N, N, N, N, N));
    }

    @Test
    public void messagesAreCountedAndDeletesTakeTheirMessages() {
        assertEquals("new message from Anna", push("message", "wish1", N, N, N, N, N));
        assertEquals("2 new messages from Anna", push("message", "wish1", N, N, N, N, N));
        assertEquals("3 new messages from Anna", push("message", "wish2", N, N, N, N, N));
        // An update while messages wait leaves the text as it is but is stored.
        assertEquals("3 new messages from Anna", push("update", "wish3", "nudged", N, N, N, N));
        assertEquals(4, rows());
        assertEquals("1 new message from Anna", push("delete", "wish1", N, N, N, N, N));
        // The deleted wish's messages no longer count.
        assertEquals("2 new messages from Anna", push("message", "wish2", N, N, N, N, N));
    }

    @Test
    public void updatesThatCancelOutTakeTheNotificationAway() throws Exception {
        assertEquals("Anna updated their list", push("update", "wish1", "nudged", N, N, N, N));
        assertNull(push("update", "wish1", "unnudged", N, N, N, N));
        assertEquals(0, rows());

        assertEquals("Anna updated their list", push("update", "wish1", N, "2", "3", N, N));
        assertNull(push("update", "wish1", N, "3", "2", N, N));
        assertEquals(0, rows());
        // Feedback moving on is no undo.
        assertEquals("Anna updated their list", push("update", "wish1", N, "2", "3", N, N));
        assertEquals("Anna updated their list", push("update", "wish1", N, "3", "4", N, N));
        assertEquals(2, rows());
        shown().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Anna updated their list", push("update", "wish1", N, N, N, "1", "2"));
        assertNull(push("update", "wish1", N, N, N, "2", "1"));
        assertEquals(0, rows());

        // Among several stored updates: the last one undoes wish2's, and the rest pair off.
        assertEquals("Anna updated their list", push("update", "wish1", "nudged", N, N, N, N));
        assertEquals("Anna updated their list", push("update", "wish2", N, "2", "3", N, N));
        assertEquals("Anna updated their list", push("update", "wish1", "unnudged", N, N, N, N));
        assertEquals(3, rows());
        assertNull(push("update", "wish2", N, "3", "2", N, N));
        assertEquals(0, rows());
    }

    @Test
    public void deletesTakeTheirUpdates() {
        assertEquals("Anna deleted a wish", push("delete", "wish9", N, N, N, N, N));
        assertEquals("Anna updated their list", push("update", "wish1", "nudged", N, N, N, N));
        assertEquals("Anna deleted a wish", push("delete", "wish1", N, N, N, N, N));
        // The deleted wish's update no longer counts, so a new update shows on its own.
        assertEquals("Anna updated their list", push("update", "wish2", "nudged", N, N, N, N));
        // While another wish's update waits, a delete leaves the text as it is.
        assertEquals("Anna updated their list", push("delete", "wish3", N, N, N, N, N));
        assertEquals(5, rows());
    }

    /**
     * The partner's app asks the backend to push (NotificationAsyncTask); the push is then handed
     * to the service as Google Play services would. Returns the text of the notification that
     * shows afterwards, or null if none shows.
     */
    private String push(String type, String uuid, String nudge, String oldFeedback,
                        String newFeedback, String up, String down) {
        int sent = BackendServer.PUSHES.size();
        new NotificationAsyncTask().execute("partner-reg-id", "Anna", type, uuid, nudge,
                oldFeedback, newFeedback, up, down);
        waitFor(() -> BackendServer.PUSHES.size() > sent);
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        for (Map.Entry<String, String> entry : BackendServer.PUSHES.get(sent).data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        mService.onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(mNotificationManager).getAllNotifications().isEmpty()) {
            return null;
        }
        return shown().extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
    }

    private android.app.Notification shown() {
        List<android.app.Notification> all = shadowOf(mNotificationManager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private long rows() {
        SQLiteDatabase database = new CKDatabaseHelper(mApp).getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(database, "notifications");
        } finally {
            database.close();
        }
    }
}
