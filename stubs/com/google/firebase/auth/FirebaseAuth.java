/*
 * Stand-in for Firebase Auth (a sign-in service, not served here): no current user until a Google
 * credential signs one in, whose uid follows from the account's token; none after sign-out.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Any token signs in at once; Firebase Auth verifies it asynchronously.
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(credential.idToken.getBytes(StandardCharsets.UTF_8)).toString());
        return new Task<>(new AuthResult(), null);
    }

    public void signOut() {
        currentUser = null;
    }
}
