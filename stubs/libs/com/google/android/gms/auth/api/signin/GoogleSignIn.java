/*
 * Stand-in for Google Sign-In's GoogleSignIn: hands out clients, reads the sign-in activity's
 * result and keeps the account signed in last until a client signs out. The result carries the
 * chosen account as extras; signInResult builds it, the way the sign-in activity answers a request.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    static final String EXTRA_REQUEST_EMAIL = "request_email";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_NAME = "display_name";

    static GoogleSignInAccount sLastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return new Task<>(null, new ApiException("the sign-in result carries no account"));
        }
        sLastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_NAME));
        return new Task<>(sLastAccount, null);
    }

    /**
     * For a run playing the user: the result data the sign-in activity started with signInIntent
     * returns (with RESULT_OK) when the user picks this account; the email only if it was requested.
     */
    public static Intent signInResult(Intent signInIntent, String id, String email, String displayName) {
        Intent data = new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, displayName);
        if (signInIntent.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            data.putExtra(EXTRA_EMAIL, email);
        }
        return data;
    }
}
