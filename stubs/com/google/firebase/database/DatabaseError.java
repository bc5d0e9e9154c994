/*
 * Stand-in for Firebase Realtime Database's error (see FirebaseDatabase). The in-memory tree never
 * cancels a listener, so nothing makes one; it is here for the app's onCancelled handlers.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
