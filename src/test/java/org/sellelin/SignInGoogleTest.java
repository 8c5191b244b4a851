/*
 * Tests SignInGoogle's two sign-in paths under Robolectric, reading results from the
 * nativeLoginResult lines in NativeLog. On the option-2 path login starts the GoogleSignIn intent
 * for result with request code 1111, and the test answers through the activity shadow. Options 0
 * and 1 go through the stubbed CredentialManager, whose answers run once the main looper idles.
 * setUp resets the static state of SignInGoogle, AxmolEngine, GoogleSignIn and CredentialManager
 * so accounts, grants and listeners do not carry over between tests.
 */
package org.sellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.credentials.CredentialManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import gamehost.NativeLog;
import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import testkit.Statics;

import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInGoogleTest {
    /**
     * Result code 1, then ID, email and name, as a successful sign-in of the account fed in by
     * signInAnn reports them.
     */
    private static final String ANN = "nativeLoginResult(1, g-42, ann@example.com, Ann)";
    private ShadowActivity activity;

    @Before
    public void setUp() throws Exception {
        // The final collections of AxmolEngine and CredentialManager are cleared in place below,
        // since only the non-final fields are set.
        Statics.set(SignInGoogle.class, "s_GoogleSignInOption", -1);
        Statics.set(SignInGoogle.class, "s_GoogleSignInClient", null);
        Statics.set(SignInGoogle.class, "s_strWebClientID", "");
        ((List<?>) Statics.get(AxmolEngine.class, "sListeners")).clear();
        Statics.set(GoogleSignIn.class, "sLastAccount", null);
        ((Collection<?>) Statics.get(CredentialManager.class, "sGoogleAccounts")).clear();
        ((Collection<?>) Statics.get(CredentialManager.class, "sAuthorized")).clear();
        CredentialManager.setUserCancels(false);
        NativeLog.clear();
        // The activity shadow records the intents started for result and delivers results back to
        // them.
        activity = shadowOf(Robolectric.buildActivity(AxmolActivity.class).setup().get());
    }

    /** Legacy path: setOption(2), init, login; returns the sign-in intent started with code 1111. */
    private Intent startLegacyLogin() {
        SignInGoogle.setOption(2);
        SignInGoogle.init("web-1");
        SignInGoogle.login();
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(1111, started.requestCode);
        return started.intent;
    }

    private void signInAnn(Intent started) {
        activity.receiveResult(started, Activity.RESULT_OK,
                GoogleSignIn.signInResult(started, "g-42", "ann@example.com", "Ann"));
    }

    /**
     * The idle runs the CredentialManager callbacks, which its stub posts through the executor.
     */
    private static void loginCredentialManager(int option) {
        SignInGoogle.setOption(option);
        SignInGoogle.init("web-1");
        SignInGoogle.login();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void legacySignInThenCachedAccountAtOnce() {
        signInAnn(startLegacyLogin());
        SignInGoogle.login();
        // The second login reports the cached account at once and starts no activity.
        assertNull(activity.getNextStartedActivityForResult());
        assertEquals(List.of(ANN, ANN), NativeLog.lines);
    }

    @Test
    public void legacyLogoutSignsOut() {
        signInAnn(startLegacyLogin());
        SignInGoogle.logout();
        SignInGoogle.login();
        // After logout, login starts the sign-in intent again.
        assertEquals(1111, activity.getNextStartedActivityForResult().requestCode);
        assertEquals(List.of(ANN), NativeLog.lines);
    }

    @Test
    public void legacyResultCodes() {
        Intent started = startLegacyLogin();
        activity.receiveResult(started, Activity.RESULT_CANCELED, null);
        activity.receiveResult(started, Activity.RESULT_FIRST_USER, null);
        activity.receiveResult(started, Activity.RESULT_OK, new Intent());
        Intent other = new Intent("other");
        AxmolEngine.getActivity().startActivityForResult(other, 7);
        activity.receiveResult(other, Activity.RESULT_OK, null);
        // RESULT_CANCELED gives 0, RESULT_FIRST_USER gives -1 and an OK result without account
        // data gives -3; the result for request code 7 prints nothing.
        assertEquals(List.of("nativeLoginResult(0, , , )", "nativeLoginResult(-1, , , )",
                "nativeLoginResult(-3, , , )"), NativeLog.lines);
    }

    @Test
    public void loginWithoutInitOrInitBeforeOption() {
        SignInGoogle.init("web-1");
        SignInGoogle.setOption(1);
        SignInGoogle.login();
        SignInGoogle.setOption(2);
        SignInGoogle.login();
        // init before setOption leaves login reporting -2, both for option 1 and option 2.
        assertEquals(List.of("nativeLoginResult(-2, , , )", "nativeLoginResult(-2, , , )"),
                NativeLog.lines);
    }

    @Test
    public void credentialManagerSignInRetriesUnfilteredAndLogoutPrintsNothing() {
        CredentialManager.addGoogleAccount("g-42", "ann@example.com", "Ann");
        // The account has not yet authorized the client ID, so a filtered request finds nothing;
        // the single ANN line needs an unfiltered retry.
        loginCredentialManager(1);
        SignInGoogle.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ANN), NativeLog.lines);
    }

    @Test
    public void optionZeroTakesCredentialManagerNoCredentialOnceThenCancel() {
        loginCredentialManager(0);
        CredentialManager.addGoogleAccount("g-42", "ann@example.com", "Ann");
        CredentialManager.setUserCancels(true);
        SignInGoogle.login();
        shadowOf(Looper.getMainLooper()).idle();
        // With no account the first login reports NoCredential; once an account exists, the user's
        // cancel gives 0.
        assertEquals(List.of("nativeLoginResult(-1, NoCredential, , )", "nativeLoginResult(0, , , )"),
                NativeLog.lines);
    }
}
