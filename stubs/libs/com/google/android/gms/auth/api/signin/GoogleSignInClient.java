/*
 * Stand-in for Google Sign-In's GoogleSignInClient: builds the intent that starts the sign-in
 * activity for its options, and signs the last account out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, mOptions.mRequestEmail);
    }

    public Task<Void> signOut() {
        GoogleSignIn.sLastAccount = null;
        return new Task<>(null, null);
    }
}
