/*
 * Stand-in for Google sign-in (a sign-in service, not served here). The sign-in intent opens
 * nothing; a sign-in result is an intent whose "idToken" extra names the account, and one
 * without it is a failed sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (idToken == null) {
            // Fails with IllegalStateException here; Google sign-in fails with an ApiException.
            return new Task<>(null, new IllegalStateException("sign-in canceled"));
        }
        return new Task<>(new GoogleSignInAccount(idToken), null);
    }
}
