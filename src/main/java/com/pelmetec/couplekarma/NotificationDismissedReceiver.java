package com.pelmetec.couplekarma;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.pelmetec.couplekarma.database.CKDatabaseHelper;

/**
 * Receives the notification's dismissed and clicked actions. Both empty the "notifications" table,
 * so the counts in the next notification start again, and take the notification away (as when
 * NotificationShowReceiver finds that everything pending cancels out); a click also opens the app.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationDismissedRec";

    @Override
    public void onReceive(Context context, Intent intent) {
        SQLiteDatabase sqLiteDatabase = new CKDatabaseHelper(context).getWritableDatabase();
        sqLiteDatabase.delete("notifications", null, null);
        sqLiteDatabase.close();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);

        if (MyFbMessagingService.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            Intent i = new Intent(context, InitialOptionsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
