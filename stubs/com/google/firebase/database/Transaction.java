// Stands in for the Firebase Realtime Database's Transaction: a read-modify-write of one node in one step.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData mData;

        Result(MutableData data) {
            mData = data;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }
}
