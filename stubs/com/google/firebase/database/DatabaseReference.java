// Stands in for the Firebase Realtime Database's DatabaseReference: a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path, null);
    }

    @Override
    public DatabaseReference child(String path) {
        return super.child(path);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.getInstance().pushKey());
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    /**
     * Returns a finished task; the library's task finishes after the server confirms.
     */
    public Task<Void> setValue(Object value) {
        setValue(value, null);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        FirebaseDatabase.getInstance().apply(mPath, Collections.singletonMap("", value), listener, this);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        FirebaseDatabase.getInstance().apply(mPath, update, listener, this);
    }

    /**
     * doTransaction runs once, on this thread; the library may rerun it, starting from null or
     * cached data.
     */
    public void runTransaction(Transaction.Handler handler) {
        FirebaseDatabase.getInstance().transaction(this, handler);
    }

    public Task<Void> removeValue() {
        removeValue(null);
        return Tasks.forResult(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }
}
