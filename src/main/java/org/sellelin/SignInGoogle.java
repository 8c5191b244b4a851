/*
 * Bridges Google sign-in to native code, reporting every outcome through nativeLoginResult as a
 * result code plus ID, email and display name. The option passed to setOption picks the path: the
 * legacy GoogleSignInClient flow, whose result comes back through onActivityResult, or the
 * Credential Manager flow, whose result comes back through async callbacks on the main thread.
 * Calls must go setOption, then init, then login or logout. useLegacy is checked again on each
 * call, so the option must not change after init, or login will take a path that init never
 * prepared.
 */
package org.sellelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.JWT;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.axmol.lib.AxmolEngine;

public class SignInGoogle implements PreferenceManager.OnActivityResultListener {

    /**
     * Codes sent as nCode to nativeLoginResult: zero is cancel, one is success, and every negative
     * value is a failure that comes with empty strings.
     */
    private final static int RESULT_CANCELED = 0;
    private final static int RESULT_SUCCESS = 1;

    private final static int RESULT_ERROR = -1;
    private final static int RESULT_ERROR_INIT = -2;
    private final static int RESULT_UNSUPPORTED = -3;

    /**
     * Request code for startActivityForResult in loginLegacy; onActivityResult uses it to pick out
     * sign-in results.
     */
    private final static int RC_SIGN_IN = 1111;

    /**
     * Stays -1 until setOption is called, and init does nothing while it is negative.
     */
    private static int s_GoogleSignInOption = -1;
    private static GoogleSignInClient s_GoogleSignInClient = null;
    /**
     * Stays empty until init runs on the non-legacy path, and login reports RESULT_ERROR_INIT
     * while it is empty.
     */
    private static String s_strWebClientID = "";

    /**
     * Receives the activity result started by loginLegacy once initLegacy has registered this
     * listener. It maps RESULT_OK to the account fields and maps cancel or any other code to an
     * empty failure report.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other activities are not sign-in results
        if (requestCode != RC_SIGN_IN) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed; the catch then reports
                // RESULT_UNSUPPORTED with empty strings.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                nativeLoginResult(RESULT_SUCCESS, account.getId(), account.getEmail(), account.getDisplayName());
            } catch (Exception e) {
                e.printStackTrace(System.out);
                nativeLoginResult(RESULT_UNSUPPORTED, "", "", "");
            }
        } else {
            if (resultCode == Activity.RESULT_CANCELED)
                nativeLoginResult(RESULT_CANCELED, "", "", "");
            else nativeLoginResult(RESULT_ERROR, "", "", "");
        }

        return false;
    }

    public static void setOption(int eOption) {
        s_GoogleSignInOption = eOption;
    }

    /**
     * Option 0 picks legacy only below Android 13 (TIRAMISU), and option 2 always picks it. For
     * example, option 0 on API 30 gives true, option 0 on API 34 gives false, and option 1 always
     * gives false.
     */
    private static boolean useLegacy() {
        return (s_GoogleSignInOption == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) ||
                s_GoogleSignInOption == 2;
    }

    private static void initLegacy() {
        // The null check makes repeated init calls build one client and register only one result
        // listener.
        if (s_GoogleSignInClient != null) {
            return;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        s_GoogleSignInClient = GoogleSignIn.getClient(AxmolEngine.getActivity(), gso);

        // Without this listener, the sign-in activity's result would never reach onActivityResult
        // and login would never report.
        AxmolEngine.addOnActivityResultListener(new SignInGoogle());
    }

    private static void loginLegacy() {
        if (s_GoogleSignInClient == null) {
            nativeLoginResult(RESULT_ERROR_INIT, "", "", "");
            return;
        }

        Activity activity = AxmolEngine.getActivity();
        // An account cached from an earlier sign-in is reported as success at once, with no UI
        // shown.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            nativeLoginResult(RESULT_SUCCESS, account.getId(), account.getEmail(), account.getDisplayName());
        } else {
            activity.startActivityForResult(s_GoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    private static void logoutLegacy() {
        if (s_GoogleSignInClient == null) {
            return;
        }
        // The signOut task is not observed, so logout reports nothing to native code.
        s_GoogleSignInClient.signOut();
    }

    private native static void nativeLoginResult(int nCode, String strID, String strEmail, String strName);

    /**
     * A negative option returns at once, so neither the client nor the client ID is set.
     */
    public static void init(String strWebClientID) {
        if (s_GoogleSignInOption < 0) {
            return;
        }

        if (useLegacy()) {
            initLegacy();
        } else {
            s_strWebClientID = strWebClientID;
        }
    }

    public static void login() {
        if (useLegacy()) {
            loginLegacy();
            return;
        }

        // This also covers login without init. With option -1, useLegacy is false and the ID is
        // still empty, so login reports RESULT_ERROR_INIT.
        if (s_strWebClientID.isEmpty()) {
            nativeLoginResult(RESULT_ERROR_INIT, "", "", "");
            return;
        }

        loginImpl(true);
    }

    /**
     * First asks only for accounts that have already authorized this app. On NoCredentialException
     * it calls itself once with false to offer every account, and the false flag stops any further
     * retry.
     */
    private static void loginImpl(final boolean isFilterByAuthorizedAccounts) {
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(isFilterByAuthorizedAccounts)
                .setAutoSelectEnabled(true)
                .setServerClientId(s_strWebClientID)
                .build();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        CredentialManager credentialManager = CredentialManager.create(AxmolEngine.getActivity());
        credentialManager.getCredentialAsync(
                AxmolEngine.getActivity(),
                request,
                null,
                TaskExecutors.MAIN_THREAD, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse getCredentialResponse) {
                        try {
                            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential
                                    .createFrom(getCredentialResponse.getCredential().getData());

                            // The ID token is read as a JWT: its subject becomes the reported ID
                            // and its "email" claim becomes the email; any parse failure goes to
                            // the catch and is reported as RESULT_ERROR.
                            JWT jwt = new JWT(googleIdTokenCredential.getIdToken());
                            Claim claim = jwt.getClaim("email");
                            String email = claim.asString();
                            nativeLoginResult(RESULT_SUCCESS, jwt.getSubject(), email, googleIdTokenCredential.getDisplayName());
                        } catch (Exception e) {
                            nativeLoginResult(RESULT_ERROR, "", "", "");
                        }
                    }

                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                        if (e instanceof GetCredentialCancellationException) {
                            nativeLoginResult(RESULT_CANCELED, "", "", "");
                        }
                        else if (e instanceof NoCredentialException) {
                            // A second NoCredentialException, with the filter off, is reported as
                            // RESULT_ERROR with "NoCredential" in the ID slot so native code can
                            // tell it apart.
                            if (isFilterByAuthorizedAccounts) {
                                loginImpl(false);
                            }
                            else {
                                nativeLoginResult(RESULT_ERROR, "NoCredential", "", "");
                            }
                        } else {
                            nativeLoginResult(RESULT_ERROR, "", "", "");
                        }
                    }
                });
    }

    public static void logout() {
        if (useLegacy()) {
            logoutLegacy();
            return;
        }
        // Clearing credential state is async; success does nothing and an error is only printed,
        // so native code gets no logout result.
        CredentialManager credentialManager = CredentialManager.create(AxmolEngine.getActivity());
        ClearCredentialStateRequest request = new ClearCredentialStateRequest();
        credentialManager.clearCredentialStateAsync(
                request,
                null,
                TaskExecutors.MAIN_THREAD,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void unused) {
                    }

                    @Override
                    public void onError(@NonNull ClearCredentialException e) {
                        e.printStackTrace(System.out);
                    }
                });

    }
}
