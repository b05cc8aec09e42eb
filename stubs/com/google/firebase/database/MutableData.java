// Stands in for the Firebase Realtime Database's MutableData: the value a transaction reads and sets.
package com.google.firebase.database;

public class MutableData {

    Object mValue;

    MutableData(Object value) {
        mValue = value;
    }

    /** Maps, Strings, Longs, Doubles and Booleans, or null. */
    public Object getValue() {
        return FirebaseDatabase.copy(mValue);
    }

    public void setValue(Object value) {
        mValue = value;
    }
}
