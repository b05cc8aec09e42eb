// Stands in for the Firebase Realtime Database: one in-memory JSON tree for the whole process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class FirebaseDatabase {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase sFirebaseDatabase;

    // Maps, Strings, Longs, Doubles and Booleans. A node is never changed once stored: a write
    // copies the maps along its path, so snapshots and the previous root stay as they were.
    private Object mRoot;
    private final List<Registration> mRegistrations = new ArrayList<>();
    private final Random mRandom = new Random();
    private final int[] mLastPushRandom = new int[12];
    private long mLastPushTime;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sFirebaseDatabase == null) {
            sFirebaseDatabase = new FirebaseDatabase();
            sFirebaseDatabase.reset();
        }
        return sFirebaseDatabase;
    }

    /**
     * Does nothing here, since nothing is stored on disk; in the library it turns on disk
     * persistence and must be called before any other use.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** Only the path of the URL counts: every host name names this one database. */
    public DatabaseReference getReferenceFromUrl(String url) {
        // The library throws DatabaseException when the URL's host isn't the configured database.
        int host = url.indexOf("://");
        int slash = url.indexOf('/', host < 0 ? 0 : host + 3);
        return new DatabaseReference(slash < 0 ? "" : url.substring(slash));
    }

    /** A deep copy of the plain value at path, or null. */
    public synchronized Object read(String path) {
        return copy(childOf(mRoot, path));
    }

    /** Like setValue: null deletes. */
    public void write(String path, Object value) {
        apply(path, Collections.singletonMap("", value), null, null);
    }

    /** Like updateChildren: keys are paths relative to path, a null value deletes. */
    public void update(String path, Map<String, Object> values) {
        apply(path, values, null, null);
    }

    /** Empties the tree, drops every listener and loads the suggested wishes again. */
    public synchronized void reset() {
        for (Registration registration : mRegistrations) {
            registration.mActive = false;
        }
        mRegistrations.clear();
        mRoot = null;
        try (InputStream in = FirebaseDatabase.class.getClassLoader()
                .getResourceAsStream("suggested_wishes.json")) {
            Map<String, List<String>> wishes =
                    MAPPER.readValue(in, new TypeReference<Map<String, List<String>>>() {});
            for (Map.Entry<String, List<String>> category : wishes.entrySet()) {
                for (String title : category.getValue()) {
                    Map<String, Object> wish = new HashMap<>();
                    wish.put("title", title);
                    wish.put("clicks", 0L);
                    mRoot = setAt(mRoot, segments("suggested_wishes/" + category.getKey() + "/" + title), 0, wish);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    synchronized void apply(String path, Map<String, ?> values,
                            DatabaseReference.CompletionListener listener, DatabaseReference ref) {
        Object oldRoot = mRoot;
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            // Keys and paths are not checked here; the library throws DatabaseException for keys
            // holding . # $ [ or ].
            mRoot = setAt(mRoot, segments(path + "/" + entry.getKey()), 0, plain(entry.getValue()));
        }
        for (Registration registration : mRegistrations) {
            fire(registration, childOf(oldRoot, registration.mQuery.mPath),
                    childOf(mRoot, registration.mQuery.mPath));
        }
        // The completion listener always gets a null error and is posted right after the change;
        // the library reports failures such as permission denials and answers after the server
        // does.
        if (listener != null) {
            post(null, () -> listener.onComplete(null, ref));
        }
    }

    /** Reads, changes and writes the node while no other write can come between. */
    synchronized void transaction(DatabaseReference ref, Transaction.Handler handler) {
        Transaction.Result result = handler.doTransaction(new MutableData(read(ref.mPath)));
        apply(ref.mPath, Collections.singletonMap("", result.mData.mValue), null, ref);
        DataSnapshot snapshot = new DataSnapshot(ref, childOf(mRoot, ref.mPath));
        post(null, () -> handler.onComplete(null, true, snapshot));
    }

    synchronized void addListener(Query query, ValueEventListener valueListener,
                                  ChildEventListener childListener, boolean keep) {
        Registration registration = new Registration(query, valueListener, childListener);
        if (keep) {
            mRegistrations.add(registration);
        }
        Object value = childOf(mRoot, query.mPath);
        if (valueListener != null) {
            DataSnapshot snapshot = new DataSnapshot(query, value);
            post(registration, () -> valueListener.onDataChange(snapshot));
        } else {
            fire(registration, null, value);
        }
    }

    synchronized void removeListener(Object listener) {
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            if (registration.mValueListener == listener || registration.mChildListener == listener) {
                registration.mActive = false;
                mRegistrations.remove(registration);
            }
        }
    }

    /** A 20-character key: 8 of time, 12 random, counted up within a millisecond. */
    synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), mLastPushTime);
        if (now == mLastPushTime) {
            int i = mLastPushRandom.length - 1;
            while (mLastPushRandom[i] == 63) {
                mLastPushRandom[i--] = 0;
            }
            mLastPushRandom[i]++;
        } else {
            mLastPushTime = now;
            for (int i = 0; i < mLastPushRandom.length; i++) {
                mLastPushRandom[i] = mRandom.nextInt(64);
            }
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
        }
        for (int i = 0; i < mLastPushRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(mLastPushRandom[i]);
        }
        return new String(key);
    }

    /** Posts the events that take a listener's view of its node from before to after. */
    private void fire(Registration registration, Object before, Object after) {
        if (Objects.equals(before, after)) {
            return;
        }
        Query query = registration.mQuery;
        if (registration.mValueListener != null) {
            DataSnapshot snapshot = new DataSnapshot(query, after);
            post(registration, () -> registration.mValueListener.onDataChange(snapshot));
            return;
        }
        ChildEventListener listener = registration.mChildListener;
        Map<String, Object> oldChildren = children(before);
        Map<String, Object> newChildren = children(after);
        for (String key : query.sortedKeys(before)) {
            if (!newChildren.containsKey(key)) {
                DataSnapshot snapshot = new DataSnapshot(query.child(key), oldChildren.get(key));
                post(registration, () -> listener.onChildRemoved(snapshot));
            }
        }
        // Walking the new order, each added or moved child goes right after its new previous
        // sibling, which the listener already holds in place.
        String previousKey = null;
        for (String key : query.sortedKeys(after)) {
            Object oldChild = oldChildren.get(key);
            Object newChild = newChildren.get(key);
            DataSnapshot snapshot = new DataSnapshot(query.child(key), newChild);
            String previous = previousKey;
            if (oldChild == null) {
                post(registration, () -> listener.onChildAdded(snapshot, previous));
            } else if (!oldChild.equals(newChild)) {
                if (!Objects.equals(query.orderValue(oldChild), query.orderValue(newChild))) {
                    post(registration, () -> listener.onChildMoved(snapshot, previous));
                }
                post(registration, () -> listener.onChildChanged(snapshot, previous));
            }
            previousKey = key;
        }
    }

    private static void post(Registration registration, Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registration == null || registration.mActive) {
                callback.run();
            }
        });
    }

    static String[] segments(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    static Object childOf(Object node, String path) {
        for (String key : segments(path)) {
            node = children(node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    private static Object setAt(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        if (value == null && !(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new HashMap<>(children(node));
        Object child = setAt(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** The stored form of a written value: whole numbers as Long, POJOs as maps, no nulls. */
    private static Object plain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            return number.doubleValue() == number.longValue() ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if ("timestamp".equals(map.get(".sv"))) {
                // Uses the device clock, where the library's server fills in its own time.
                return System.currentTimeMillis();
            }
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = plain(entry.getValue());
                if (child != null) {
                    result.put(String.valueOf(entry.getKey()), child);
                }
            }
            return result.isEmpty() ? null : result;
        }
        return plain(MAPPER.convertValue(value, Map.class));
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : children(node).entrySet()) {
            result.put(entry.getKey(), copy(entry.getValue()));
        }
        return result;
    }

    private static class Registration {
        final Query mQuery;
        final ValueEventListener mValueListener;
        final ChildEventListener mChildListener;
        volatile boolean mActive = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            mQuery = query;
            mValueListener = valueListener;
            mChildListener = childListener;
        }
    }
}
