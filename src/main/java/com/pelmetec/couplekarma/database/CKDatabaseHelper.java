package com.pelmetec.couplekarma.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. Its one table, "notifications", holds the partner events behind the
 * notification that is showing.
 */
public class CKDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "CKDatabaseHelper";
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "ckDatabase.db";

    public CKDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table notifications(type, uuid, nudge, new_feedback, old_feedback, up, down)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
