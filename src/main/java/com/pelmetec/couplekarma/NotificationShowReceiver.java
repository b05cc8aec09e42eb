package com.pelmetec.couplekarma;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.pelmetec.couplekarma.database.CKDatabaseHelper;
import com.pelmetec.couplekarma.database.NotificationCursorWrapper;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives an ordered broadcast carrying a cloud message and keeps pending partner events in the
 * "notifications" table. It merges them into one notification text so that a single notification
 * can stand for several events.
 */
public class NotificationShowReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationShowRec";

    // runs on user device to show the notification sent from Firebase cloud messaging
    @Override
    public void onReceive(Context context, Intent intent) {

        // check if result code is canceled, if so exit (dont process notification)
        if (getResultCode() != Activity.RESULT_OK) {
            // An earlier receiver in the ordered broadcast can set a non-OK result to suppress
            // this message. In that case nothing is stored and nothing is shown.
            return;
        }

        // get the message from the intent
        RemoteMessage remoteMessage = (RemoteMessage) intent.getParcelableExtra("remote_message");

        // get all the data from the Firebase messag
        String type = remoteMessage.getData().get("type");
        // Any key missing from the data map gives null here. "type" must be present because it is
        // compared with equals further down.
        String partnerFirstName = remoteMessage.getData().get("partnerFirstName");
        String uuid = remoteMessage.getData().get("uuid");
        String nudge = remoteMessage.getData().get("nudge");
        String oldFeedback = remoteMessage.getData().get("oldFeedback");
        String newFeedback = remoteMessage.getData().get("newFeedback");
        String up = remoteMessage.getData().get("up");
        String down = remoteMessage.getData().get("down");

        boolean newSound = getSound(context, type);
        String notificationText = getNotificationText(context, type, partnerFirstName, uuid,
                nudge, oldFeedback, newFeedback, up, down);


        // Null text means no notification is posted, but the incoming event may still have been
        // stored in the table.
        if(notificationText != null) {
            sendNotification(context, notificationText, newSound);
        }

    }

    // whether the notification should play a sound
    private boolean getSound(Context context, String type) {
        // Always true, so every notification posted here uses the default notification sound.
        return true;
    }


    // return text of a notification if it should show one
    private String getNotificationText(Context context, String type, String partnerFirstName,
                                     String uuid, String nudge, String oldFeedback,
                                     String newFeedback, String up, String down) {

        // define what string to return for each notification
        // update, delete, and message are the conditions taking place from the partner
        String ENGLISH_MESSAGE = null;
        // Only one of these is returned, in priority order: message, then update, then delete.
        String ENGLISH_UPDATE = null;
        String ENGLISH_DELETE = null;

        // get sql stuff ready
        CKDatabaseHelper ckDatabaseHelper = new CKDatabaseHelper(context);
        // Opened for writing because the incoming event is inserted below. It is closed before the
        // text is returned.
        SQLiteDatabase sqLiteDatabase = ckDatabaseHelper.getWritableDatabase();
        List<Notification> notificationList = new ArrayList<>();

        // initialize cursor and wrapper
        Cursor cursor = sqLiteDatabase.query("notifications",
                null, null, null, null, null, null);
        NotificationCursorWrapper notificationCursorWrapper = new NotificationCursorWrapper(cursor);
        try {
            // On an empty table moveToFirst fails and isAfterLast is true, so the list stays
            // empty.
            notificationCursorWrapper.moveToFirst();
            while(!notificationCursorWrapper.isAfterLast()) {
                notificationList.add(notificationCursorWrapper.getNotification());
                notificationCursorWrapper.moveToNext();
            }
        } finally {
            // Closing the wrapper also closes the cursor it wraps.
            notificationCursorWrapper.close();
        }

        // get the count of notifications that are delete, update, and message
        int message_type_count = 0;
        int delete_type_count = 0;
        int update_type_count = 0;

        // loop through all the notifications in the list
        for(Notification currentNotification : notificationList) {
            // Stored rows must have a non-null type and uuid, since equals is called on both.
            String currentNotificationType = currentNotification.getType();

            // if a message, update to the count (not counting if there is a delete notification
            // in the list that deletes this notification)
            if(currentNotificationType.equals("message")) {
                // check if delete notification in list that cancels this out
                String currentNotificationUUID = currentNotification.getUuid();
                // A stored message is left out of the count when any stored delete has the same
                // uuid. This is an O(n²) scan.
                boolean doesDeleteCancelOut = false;
                // create a second loop to check if any notification cancels current notification
                for(Notification secondNotification : notificationList) {
                    String notificationType = secondNotification.getType();
                    String notificationUUID = secondNotification.getUuid();

                    // if delete, has same uuid
                    if(notificationType.equals("delete") &&
                            notificationUUID.equals(currentNotificationUUID)) {
                        doesDeleteCancelOut = true;
                    }
                }

                // add one to count if no other notification to cancel it out
                if(!doesDeleteCancelOut) {
                    message_type_count++;
                }

            }

            // if update, add one to count
            else if(currentNotificationType.equals("update")) {
                // check if delete notification in list that cancels this out
                String currentNotificationUUID = currentNotification.getUuid();
                // Same rule as for messages: a stored update with a matching delete is not
                // counted.
                boolean doesDeleteCancelOut = false;
                // create a second loop to check if any notification cancels current notification
                for(Notification secondNotification : notificationList) {
                    String notificationType = secondNotification.getType();
                    String notificationUUID = secondNotification.getUuid();

                    // if delete, has same uuid
                    if(notificationType.equals("delete") &&
                            notificationUUID.equals(currentNotificationUUID)) {
                        doesDeleteCancelOut = true;
                    }
                }

                // add one to count if no other notification to cancel it out
                if(!doesDeleteCancelOut) {
                    update_type_count++;
                }
            }

            // if delete, add one to count
            else if(currentNotificationType.equals("delete")) {
                // Deletes are always counted, whether or not they matched anything.
                delete_type_count++;
            }


        }

        // create a boolean for if we should accept this notification (if false, currently
        // has value for when we should accept
        boolean shouldAcceptNotification = true;

        // based on the count figure out the String for notification based on count of each
        // type, define the new notification as well to add to notification list in sql
        if(type.equals("message")) {
            // if zero of each (so no notifications to join this one with), use normal string
            if(message_type_count == 0) {
                // No other live messages, so the singular text is used.
                ENGLISH_MESSAGE =
                        String.format(context.getResources().getString(R.string.partner_new_message), partnerFirstName);
            }
            
            // if more than one message, there is more than one notification so use plural string
            else if(message_type_count > 0) {
                // Int addition happens before string concatenation. For example, 2 stored messages
                // give "3 " plus the plural text, because the incoming one is counted too.
                ENGLISH_MESSAGE =
                        message_type_count + 1 + " " +
                                String.format(context.getResources().getString(R.string.partner_new_messages), partnerFirstName);
            }

        }

        else if(type.equals("update")) {
            // if zero of each, return with normal string (if there are messages, no new
            // text is shown for the update)
            if (message_type_count == 0 && update_type_count == 0) {
                // An update with no stored messages or updates gets its own text. When messages
                // exist, no text is set and the message notification stays as it is.
                ENGLISH_UPDATE =
                        String.format(context.getResources().getString(R.string.partner_update), partnerFirstName);
            }

            // if message count is zero and update count is odd, check if this notification
            // cancels out any others
            else if(message_type_count == 0 && update_type_count % 2 != 0) {
                // Only an odd update count can become balanced by this event. An even count leaves
                // the text null, so nothing is shown.
                boolean doesNotificationCancelOut = false;

                // Any stored row with the same uuid is checked, whatever its type. The
                // "nullString" value marks a field that carries no value.
                outerloop:
                for(Notification updateNotification : notificationList) {
                    // check if notifications are form same person
                    if(updateNotification.getUuid().equals(uuid)) {
                        // if statements to see if notification cancels directly out any other exactly

                        // if nudged now, unnudged in list then cancels out
                        if (updateNotification.getNudge().equals("nudged") &&
                                nudge.equals("unnudged")) {
                            // Removing while iterating is only possible because the loop breaks
                            // right after. The row leaves the in-memory list only; the table keeps
                            // it.
                            notificationList.remove(updateNotification);
                            doesNotificationCancelOut = true;
                            break outerloop;
                        }

                        // if unnudged now, nudged in list then cancels out
                        else if (updateNotification.getNudge().equals("unnudged") &&
                                nudge.equals("nudged")) {
                            notificationList.remove(updateNotification);
                            doesNotificationCancelOut = true;
                            break outerloop;
                        }

                        // if new feedback matches old feedback in list notification, then cancels out
                        else if (!updateNotification.getOldFeedback().equals("nullString") &&
                                updateNotification.getOldFeedback().equals(newFeedback)) {
                            // Feedback that returns to an earlier old value undoes that earlier
                            // update.
                            notificationList.remove(updateNotification);
                            doesNotificationCancelOut = true;
                            break outerloop;
                        }

                        // if new up matches old down in the list notification and new down matches
                        // old up then cancels out
                        else if (!updateNotification.getDown().equals("nullString") &&
                                updateNotification.getDown().equals(up) &&
                                updateNotification.getUp().equals(down)) {
                            // Up and down swapped back undo the earlier update.
                            notificationList.remove(updateNotification);
                            doesNotificationCancelOut = true;
                            break outerloop;
                        }
                    }

                }

                // if does cancel out right now, then check if list empty
                if(doesNotificationCancelOut) {
                    // if list empty, dismiss the notification and don't store this one
                    if(notificationList.size() == 0) {
                        // Everything pending is undone, so the same action the notification's
                        // delete intent fires is sent, and this event is not stored.
                        context.sendBroadcast(new Intent("com.pelmetec.couplekarma.action_notification_dismissed"));
                        shouldAcceptNotification = false;
                    }
                    // if not empty, see if list cancel each other out to dismiss the notification
                    else {
                       // The remaining rows are paired off. This call removes rows from
                       // notificationList.
                       if(doNotificationsCancelEachOtherOut(notificationList)) {
                           context.sendBroadcast(new Intent("com.pelmetec.couplekarma.action_notification_dismissed"));
                           shouldAcceptNotification = false;
                       }
                    }
                }
            }
        }

        else if(type.equals("delete")) {
            // if zero of each, use the string for deleting a singular item
            if(message_type_count == 0 && update_type_count == 0 && delete_type_count == 0) {
                // Nothing else is pending, so the singular delete text is used.
                ENGLISH_DELETE =
                        String.format(context.getResources().getString(R.string.partner_delete_item), partnerFirstName);
            }

            // if there are some messages, see if any messages to remove
            else if(message_type_count > 0) {
                // Subtracts every stored message row with this uuid. For example, 3 counted
                // messages with 1 matching give 2, and the plural text is used.
                int new_message_type_count_after_checking_for_old_messages = message_type_count;

                for(Notification updateNotification : notificationList) {
                    // check if delete notification form same person and is message
                    if(updateNotification.getType().equals("message") &&
                            updateNotification.getUuid().equals(uuid)) {
                        new_message_type_count_after_checking_for_old_messages--;
                    }
                }

                // if some to remove, show the remaining number of messages
                if(new_message_type_count_after_checking_for_old_messages<message_type_count &&
                        new_message_type_count_after_checking_for_old_messages == 1) {
                    // Exactly one message remains, so the singular resource gets a "1 " prefix.
                    ENGLISH_MESSAGE =
                            new_message_type_count_after_checking_for_old_messages + " " +
                                    String.format(context.getResources().getString(R.string.partner_new_message), partnerFirstName);
                }

                else if(new_message_type_count_after_checking_for_old_messages<message_type_count &&
                        new_message_type_count_after_checking_for_old_messages >1) {
                    ENGLISH_MESSAGE =
                            new_message_type_count_after_checking_for_old_messages + " " +
                                    String.format(context.getResources().getString(R.string.partner_new_messages), partnerFirstName);
                }

                else if(new_message_type_count_after_checking_for_old_messages == 0) {

                    // check if there are any update notifications to check for old ones, and if
                    // there to set the update message
                    if(update_type_count > 0) {
                        // remove any update notifications for this user
                        for(Notification updateNotification : notificationList) {
                            // check if notification form same person and is update
                            if(updateNotification.getType().equals("update") &&
                                    updateNotification.getUuid().equals(uuid)) {
                                // update_type_count is decremented in place here. It is not used
                                // again after this branch.
                                update_type_count--;
                            }
                        }

                        // if no update notifications remaining, set delete string
                        if(update_type_count == 0) {
                            ENGLISH_DELETE =
                                    String.format(context.getResources().getString(R.string.partner_delete_item), partnerFirstName);
                        }

                        // if any update notifications remaining, set update string
                        else {
                            ENGLISH_UPDATE =
                                    String.format(context.getResources().getString(R.string.partner_update), partnerFirstName);
                        }
                    }
                    // if no updates, set delete message
                    else {
                        ENGLISH_DELETE =
                                String.format(context.getResources().getString(R.string.partner_delete_item), partnerFirstName);
                    }
                }
            }

            // if no messages but some updates, then check to see if there are any update
            // notifications to remove and if all are gone set delete message
            else if(message_type_count == 0 && update_type_count > 0) {
                // remove any update notifications for this user
                int  update_type_count_after_checking_for_old = update_type_count;
                // If matching updates remain after this count, no text is set and nothing is
                // shown.
                for(Notification updateNotification : notificationList) {
                    // check if notification form same person and is update
                    if(updateNotification.getType().equals("update") &&
                            updateNotification.getUuid().equals(uuid)) {
                        update_type_count_after_checking_for_old--;
                    }
                }

                // if no update notifications remaining, set delete string
                if(update_type_count_after_checking_for_old == 0) {
                    // All pending updates belonged to this uuid, so the delete text stands for
                    // them.
                    ENGLISH_DELETE =
                            String.format(context.getResources().getString(R.string.partner_delete_item), partnerFirstName);
                }

            }

        }

        // update the sql table (if notification is to be added to the list)
        if(shouldAcceptNotification) {
            // The incoming event is stored even when no text is shown, so later events count it.
            // Absent fields are stored as NULL.
            ContentValues contentValues = new ContentValues();
            contentValues.put("type", type);
            contentValues.put("uuid", uuid);
            contentValues.put("nudge", nudge);
            contentValues.put("new_feedback", newFeedback);
            contentValues.put("old_feedback", oldFeedback);
            contentValues.put("up", up);
            contentValues.put("down", down);
            sqLiteDatabase.insert("notifications", null, contentValues);
        }

        sqLiteDatabase.close();

        // return the correct String based on whether there are messages, updates, or deletes
        if(ENGLISH_MESSAGE != null) {
            // A message text takes priority over the update and delete texts.
            return ENGLISH_MESSAGE;
        }
        else if(ENGLISH_UPDATE != null) {
            return ENGLISH_UPDATE;
        }
        else {
            return ENGLISH_DELETE;
        }

    }

    // send a notification to the phone if should send
    private void sendNotification(Context context, String notificationText, boolean newSound) {
        Intent intent = new Intent(context, InitialOptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The default notification sound URI is only applied when newSound is true.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;

        // build notification
        notificationBuilder =
                new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle("Couple Karma")
                .setContentText(notificationText)
                .setAutoCancel(true)
                .setDeleteIntent(createOnDismissedIntent(context))
                .setContentIntent(createOnClickIntent(context));

        // if we should play a sound for the notification, set the sound
        if(newSound) {
            notificationBuilder.setSound(defaultSoundUri);
        }

        // send notification to notification manager so that it will show up on phone
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one, which is why the
        // text carries merged counts.
        notificationManager.notify(0, notificationBuilder.build());


    }

    // called when user dismisses the notification
    private PendingIntent createOnDismissedIntent(Context context) {
        // This shares request code 0 with the click intent, but the different action makes it a
        // separate PendingIntent. FLAG_ONE_SHOT lets it fire only once.
        Intent intent = new Intent("com.pelmetec.couplekarma.action_notification_dismissed");
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);
        return pendingIntent;
    }

    // called when user clicks on the notification
    private PendingIntent createOnClickIntent(Context context) {
            Intent intent = new Intent("com.pelmetec.couplekarma.action_notification_clicked");
            intent.putExtra("clicked", "clicked");
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            return pendingIntent;
    }

    // function to test if a notification cancels out another in a list
    private boolean doNotificationsCancelEachOtherOut(List<Notification> requestDeletions) {
        // first check trivial case
        // if empty, notifications cancel out
        if(requestDeletions.size() == 0) {
            // An empty list means every event found a partner.
            return true;
        }
        // if only one, then there is nothing to cancel it out
        if(requestDeletions.size() == 1) {
            // A single leftover row has nothing left to pair with.
            return false;
        }
        // get the first notification and remove it from the list
        boolean doesNotificationCancelOut = false;
        // Only the first row decides the result. If it has no partner with the same uuid, this
        // returns false even when other rows could pair. The first row takes the role of the newer
        // event.
        Notification firstNotification = requestDeletions.get(0);
        requestDeletions.remove(firstNotification);

        // loop through all other notifications to see if if there is any that cancel this out
        outerloop:
        for(Notification secondNotification : requestDeletions) {
            // check if notifications from same person
            if(secondNotification.getUuid().equals(firstNotification.getUuid())) {
                // if nudged now, unnudged in list then cancels out
                if (secondNotification.getNudge().equals("nudged") &&
                        firstNotification.getNudge().equals("unnudged")) {
                    // Both rows are now out of the list, and the loop must break right after this
                    // removal. Recursion goes at most n/2 levels deep.
                    requestDeletions.remove(secondNotification);
                    doesNotificationCancelOut = true;
                    break outerloop;
                }

                // if unnudged now, nudged in list then cancels out
                else if (secondNotification.getNudge().equals("unnudged") &&
                        firstNotification.getNudge().equals("nudged")) {
                    requestDeletions.remove(secondNotification);
                    doesNotificationCancelOut = true;
                    break outerloop;
                }

                // if new feedback matches old feedback in list notification, then cancels out
                else if (!secondNotification.getOldFeedback().equals("nullString") &&
                        secondNotification.getOldFeedback().equals(firstNotification.getNewFeedback())) {
                    requestDeletions.remove(secondNotification);
                    doesNotificationCancelOut = true;
                    break outerloop;
                }

                // if new up matches old down in the list notification and new down matches
                // old up then cancels out
                else if(!secondNotification.getDown().equals("nullString") &&
                        secondNotification.getDown().equals(firstNotification.getUp()) &&
                        secondNotification.getUp().equals(firstNotification.getDown())) {
                    requestDeletions.remove(secondNotification);
                    doesNotificationCancelOut = true;
                    break outerloop;
                }

            }

        }
        // if there is a notification here that cancels this one out, then remove it and
        // loop through the list again to check if it cancels out anything anew
        if(doesNotificationCancelOut) {
            return doNotificationsCancelEachOtherOut(requestDeletions);
        }
        else {
            return false;
        }
    }
}
