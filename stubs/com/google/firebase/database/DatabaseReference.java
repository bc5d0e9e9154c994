/*
 * Stand-in for Firebase Realtime Database's reference (see FirebaseDatabase): a path in the
 * in-memory tree. Values are stored as Gson turns them into JSON; listeners are answered at once,
 * on the caller's thread.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class DatabaseReference {
    static final Gson GSON = new Gson();
    private final FirebaseDatabase db;
    private final String[] path;

    DatabaseReference(FirebaseDatabase db, String[] path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = key;
        return new DatabaseReference(db, childPath);
    }

    /**
     * Stores each value under its key below this path, then answers every lasting listener at,
     * above or below it.
     */
    public void updateChildren(Map<String, Object> children) {
        JsonObject node = db.root;
        for (String key : path) {
            if (!(node.get(key) instanceof JsonObject)) {
                node.add(key, new JsonObject());
            }
            node = node.getAsJsonObject(key);
        }
        for (Map.Entry<String, Object> child : children.entrySet()) {
            // A key with slashes stays one child name here; Firebase treats it as a deeper path.
            node.add(child.getKey(), GSON.toJsonTree(child.getValue()));
        }
        for (Map.Entry<ValueEventListener, DatabaseReference> listening : new ArrayList<>(db.listeners.entrySet())) {
            String[] other = listening.getValue().path;
            int common = Math.min(path.length, other.length);
            // All listeners on related paths are answered, changed or not; Firebase answers only
            // where the value changed.
            if (Arrays.equals(Arrays.copyOf(path, common), Arrays.copyOf(other, common))) {
                listening.getKey().onDataChange(listening.getValue().snapshot());
            }
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot());
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listeners.put(listener, this);
        listener.onDataChange(snapshot());
        return listener;
    }

    private DataSnapshot snapshot() {
        JsonElement node = db.root;
        for (String key : path) {
            node = node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            if (node == null) {
                break;
            }
        }
        return new DataSnapshot(node == null ? null : node.deepCopy());
    }
}
