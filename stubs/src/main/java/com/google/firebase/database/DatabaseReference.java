// Stand-in for Firebase Realtime Database (a host service that can't be had here): a path in the tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A location in the in-memory tree. Writes change the tree at once (as the real client's local
 * cache does); their tasks, completion listeners and value events come on the main looper.
 */
public class DatabaseReference {

    /** Told when a write has been committed. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(childPath);
    }

    /** The last key of the path, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the data here (maps become nested nodes; null deletes). */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, FirebaseDatabase.normalize(value));
        return completed();
    }

    /** Each key is a path relative to here whose node is replaced by its value (null deletes). */
    public Task<Void> updateChildren(Map<String, Object> update) {
        apply(update);
        return completed();
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        apply(update);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(null, DatabaseReference.this);
                }
            }
        });
    }

    /** Reads the data here once, when the main looper runs. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(getKey(),
                        FirebaseDatabase.getInstance().read(path)));
            }
        });
    }

    private void apply(Map<String, Object> update) {
        // All values are checked before any is written, so a bad value changes nothing.
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            List<String> target = new ArrayList<>(path);
            target.addAll(FirebaseDatabase.split(entry.getKey()));
            writes.put(target, FirebaseDatabase.normalize(entry.getValue()));
        }
        for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
            FirebaseDatabase.getInstance().write(write.getKey(), write.getValue());
        }
    }

    private static Task<Void> completed() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
