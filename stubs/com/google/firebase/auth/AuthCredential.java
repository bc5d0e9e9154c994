/*
 * Stand-in for Firebase Auth's credential (see FirebaseAuth): the Google account's token.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
