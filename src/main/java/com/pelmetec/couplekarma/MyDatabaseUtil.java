package com.pelmetec.couplekarma;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Hands out the one FirebaseDatabase. Persistence can only be switched on before the first use, so
 * it is switched on here, once.
 */
public class MyDatabaseUtil {

    private static FirebaseDatabase mDatabase;

    public static FirebaseDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
            mDatabase.setPersistenceEnabled(true);
        }
        return mDatabase;
    }
}
