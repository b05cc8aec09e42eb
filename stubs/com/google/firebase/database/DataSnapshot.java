// Stands in for the Firebase Realtime Database's DataSnapshot: a node of the in-memory tree at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {

    private final Query mQuery;
    private final Object mValue;

    DataSnapshot(Query query, Object value) {
        mQuery = query;
        mValue = value;
    }

    public String getKey() {
        return getRef().getKey();
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(mQuery.mPath);
    }

    /** Maps, Strings, Longs, Doubles and Booleans, or null. */
    public Object getValue() {
        return FirebaseDatabase.copy(mValue);
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.MAPPER.convertValue(getValue(), valueType);
    }

    /** The children in the order of the query this snapshot came from. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : mQuery.sortedKeys(mValue)) {
            children.add(child(key));
        }
        return children;
    }

    public boolean hasChildren() {
        return !FirebaseDatabase.children(mValue).isEmpty();
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(mQuery.child(path), FirebaseDatabase.childOf(mValue, path));
    }

    public boolean exists() {
        return mValue != null;
    }
}
