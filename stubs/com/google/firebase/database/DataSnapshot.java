/*
 * Stand-in for Firebase Realtime Database's snapshot (see FirebaseDatabase): a copy of the tree at
 * a path, turned back into the app's classes by Gson.
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /**
     * The stored value as the given class, or null where nothing is stored.
     */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : DatabaseReference.GSON.fromJson(value, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // A stored list yields no children here; Firebase keeps lists as keyed children.
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : value.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(child.getValue()));
            }
        }
        return children;
    }
}
