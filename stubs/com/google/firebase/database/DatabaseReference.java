// Stand-in for Firebase Realtime Database: a path in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** One segment or several joined by '/'. */
    public DatabaseReference child(String pathString) {
        // Unlike Firebase, which throws on keys holding '.', '#', '$', '[' or ']', this stub
        // accepts any segment and skips empty ones from doubled slashes.
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** Stores a copy of value at this path (null removes it); the task completes on the main thread. */
    public Task<Void> setValue(Object value) {
        // Leaf values are stored as passed, objects included, whereas Firebase turns an object
        // into a map of its properties.
        Object copy = DataSnapshot.copy(value);
        synchronized (database) {
            database.root = put(database.root, 0, copy);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }

    /** Delivers, on the main thread, what is stored at this path now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value;
        synchronized (database) {
            value = database.root;
            for (String segment : path) {
                value = DataSnapshot.childOf(value, segment);
            }
            value = DataSnapshot.copy(value);
        }
        DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
        // This stub never calls onCancelled.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    @SuppressWarnings("unchecked")
    private Object put(Object node, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map;
        if (node instanceof Map) {
            map = (Map<String, Object>) node;
        } else {
            map = new TreeMap<>();
            if (node instanceof List) {
                List<Object> list = (List<Object>) node;
                for (int i = 0; i < list.size(); i++) {
                    map.put(String.valueOf(i), list.get(i));
                }
            }
        }
        String key = path.get(index);
        Object child = put(map.get(key), index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }
}
