/*
 * Runs a two-step sign-in and keeps the two buttons in step with Firebase's current user. A tap on
 * sign-in launches Google's picker, whose answer comes back through onActivityResult. The
 * account's token then becomes a Firebase credential in firebaseAuthWithGoogle. Only a successful
 * Firebase sign-in finishes the screen, and every failure is logged and leaves it open. updateUI
 * reads mAuth alone, so it must run after initVars; it runs again on each resume, after sign-out
 * and after a failed Firebase sign-in.
 */
package co.pridafen.iotnetswitcher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import co.pridafen.iotnetswitcher.R;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Signs the user in with Google through Firebase Auth, or offers sign-out while a user is signed
 * in. A sign-in finishes this screen, so the screen that sent the user here resumes with the user.
 */
public class GoogleSignInActivity extends AppCompatActivity {
    private final String TAG = "GoogleSignInActivity";
    /**
     * Request code that marks the Google picker's answer in onActivityResult; results with other
     * codes pass by untouched.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private Button signInButton;
    private Button signOutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sign_in);
        initVars();
        setUpActionBar();
        setUpButtons();
    }

    private void initVars() {
        mAuth = FirebaseAuth.getInstance();
        // Default options; the client serves here only to build the picker's intent.
        mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN);
        signInButton = (Button) findViewById(R.id.signInButton);
        signOutButton = (Button) findViewById(R.id.signOutButton);
    }

    private void setUpActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setUpButtons() {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer arrives in onActivityResult under RC_SIGN_IN.
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears Firebase's user, so updateUI finds none and swaps back to the sign-in
                // button at once.
                mAuth.signOut();
                updateUI();
            }
        });
    }

    // Shows sign-in while nobody is signed in, sign-out while somebody is.
    private void updateUI() {
        boolean signedIn = mAuth.getCurrentUser() != null;
        signInButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        signOutButton.setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed picker gives a failed task here, so a RESULT_CANCELED answer
            // only logs and the screen stays open.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                firebaseAuthWithGoogle(task.getResult());
            } else {
                Log.w(TAG, "Google sign-in failed", task.getException());
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Bound to this activity, so the listener is dropped if the activity stops before the task
        // ends.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Returns to the screen that started this one, which then sees the signed-in
                    // user.
                    finish();
                } else {
                    Log.w(TAG, "Firebase sign-in failed", task.getException());
                    updateUI();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshes the buttons each time the screen comes back; on first show with nobody signed
        // in, sign-in is visible and sign-out gone.
        updateUI();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
