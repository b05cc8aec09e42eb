/*
 * Maps the current row of a cursor over the notifications table to a Notification, reading seven
 * named columns as strings.
 */
package com.pelmetec.couplekarma.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.pelmetec.couplekarma.Notification;

/**
 * Reads a Notification from the current row of the "notifications" table.
 */
public class NotificationCursorWrapper extends CursorWrapper {

    public NotificationCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public Notification getNotification() {
        // Each named column must be in the cursor's projection, since getColumnIndex yields -1 for
        // an absent one; the argument order must match the Notification constructor.
        return new Notification(
                getString(getColumnIndex("type")),
                getString(getColumnIndex("uuid")),
                getString(getColumnIndex("nudge")),
                getString(getColumnIndex("new_feedback")),
                getString(getColumnIndex("old_feedback")),
                getString(getColumnIndex("up")),
                getString(getColumnIndex("down")));
    }
}
