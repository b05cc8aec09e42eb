// Stands in for the Firebase Realtime Database's Query: a path, ordered by key or by one child.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {

    final String mPath;
    final String mOrderByChild;

    Query(String path, String orderByChild) {
        mPath = String.join("/", FirebaseDatabase.segments(path));
        mOrderByChild = orderByChild;
    }

    /**
     * Replaces any earlier ordering; the library throws when a second orderBy call is made.
     */
    public Query orderByChild(String path) {
        return new Query(mPath, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().addListener(this, listener, null, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().addListener(this, listener, null, false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().addListener(this, null, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().removeListener(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().removeListener(listener);
    }

    /**
     * Does nothing here; the library keeps this location cached on the device.
     */
    public void keepSynced(boolean keepSynced) {
    }

    DatabaseReference child(String path) {
        return new DatabaseReference(mPath + "/" + path);
    }

    /** What a child sorts by besides its key: the ordering child's value, or nothing. */
    Object orderValue(Object child) {
        return mOrderByChild == null ? null : FirebaseDatabase.childOf(child, mOrderByChild);
    }

    /** The node's child keys: by orderValue (nulls, booleans, numbers, strings, maps), then key. */
    List<String> sortedKeys(Object node) {
        Map<String, Object> children = FirebaseDatabase.children(node);
        List<String> keys = new ArrayList<>(children.keySet());
        keys.sort((a, b) -> {
            int order = compare(orderValue(children.get(a)), orderValue(children.get(b)));
            // Ties use string order, so "10" precedes "9"; the library sorts integer keys first,
            // numerically.
            return order != 0 ? order : a.compareTo(b);
        });
        return keys;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0 || a == null || a instanceof Map) {
            return order;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof String ? 3 : 4;
    }
}
