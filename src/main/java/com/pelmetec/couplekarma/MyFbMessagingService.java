/*
 * Receives Firebase Cloud Messaging messages and turns each one into an app-wide ordered broadcast
 * instead of posting a notification directly. The broadcast carries the whole RemoteMessage and a
 * request code, and only receivers holding the private permission get it.
 */
package com.pelmetec.couplekarma;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFbMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFbMessagingService";
    /**
     * Extra key under which the received RemoteMessage travels in the broadcast; receivers must
     * read it with the same key.
     */
    public static final String REMOTE_MESSAGE = "remote_message";
    public static final String REQUEST_CODE = "request_code";
    /**
     * Action of the ordered broadcast sent for each received message.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "com.pelmetec.couplekarma.action_show_notification";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.pelmetec.couplekarma.action_notification_clicked";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.pelmetec.couplekarma.action_notification_dismissed";
    /**
     * Permission a receiver must hold to get the broadcast, which keeps message contents inside
     * apps that declare it.
     */
    public static final String PERM_PRIVATE = "com.pelmetec.couplekarma.PRIVATE";

    private int mNumber = 0;

    public MyFbMessagingService() {
    }

    /**
     * Runs on every incoming message and always forwards it with request code 0.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() != 0) {
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();

        String type = remoteMessage.getData().get("type");
        String partnerFirstName = remoteMessage.getData().get("partnerFirstName");
        int requestCode = 0;
        notifyReceivers(requestCode, remoteMessage);

    }
    private void notifyReceivers(int requestCode, RemoteMessage remoteMessage) {
        Intent i = new Intent(ACTION_SHOW_NOTIFICATION);
        i.putExtra(REQUEST_CODE, requestCode);
        i.putExtra(REMOTE_MESSAGE, remoteMessage);
        // Ordered delivery lets receivers act one after another, each seeing the result left by
        // the one before; RESULT_OK is the starting result code, and no final receiver or handler
        // is given.
        sendOrderedBroadcast(i, PERM_PRIVATE, null, null,
                Activity.RESULT_OK, null, null);
    }

    private void sendNotification(String type, String partnerFirstName) {
        Intent intent = new Intent(this, InitialOptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String message;

        if(type.equals("update")) {
            mNumber += 1;
            message = partnerFirstName + " updated their list" + mNumber;
        } else {
            message = partnerFirstName + " sent you a message";
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle("Couple Karma")
                .setContentText(message)
                .setNumber(mNumber++)
                .setAutoCancel(true)
                .setDeleteIntent(createOnDismissedIntent(this))
                .setContentIntent(createOnClickIntent(this))
                .setSound(defaultSoundUri);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private PendingIntent createOnDismissedIntent(Context context) {

        Intent intent = new Intent(ACTION_NOTIFICATION_DISMISSED);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        return pendingIntent;
    }

    private PendingIntent createOnClickIntent(Context context) {
        Intent intent = new Intent(ACTION_NOTIFICATION_CLICKED);
        intent.putExtra("clicked", "clicked");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
}
