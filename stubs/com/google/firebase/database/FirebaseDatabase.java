/*
 * Stand-in for Firebase Realtime Database, which no registry reachable here serves: one in-memory
 * JSON tree per process, with only the members the app calls. See DatabaseReference.
 */
package com.google.firebase.database;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final JsonObject root = new JsonObject();
    // lasting listeners, each with the reference it listens at
    final Map<ValueEventListener, DatabaseReference> listeners = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
