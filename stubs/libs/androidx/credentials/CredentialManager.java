/*
 * Stand-in for androidx.credentials' CredentialManager, together with the device's Google account
 * provider behind it. A run puts Google accounts on the device with addGoogleAccount and makes the
 * user cancel with setUserCancels. A Google ID request gets the first account that fits (with
 * filterByAuthorizedAccounts, only accounts that authorized its server client ID; the pick counts as
 * authorizing), as an unsigned ID token whose subject is the account ID; else NoCredentialException.
 * Every answer goes through the caller's executor.
 */
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public final class CredentialManager {
    private static final List<String[]> sGoogleAccounts = new ArrayList<>();
    private static final Set<List<String>> sAuthorized = new HashSet<>();
    private static boolean sUserCancels;

    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    /** For a run: puts a Google account on the device. */
    public static void addGoogleAccount(String id, String email, String displayName) {
        sGoogleAccounts.add(new String[] {id, email, displayName});
    }

    /** For a run playing the user: while true, the user cancels every account choice offered. */
    public static void setUserCancels(boolean cancels) {
        sUserCancels = cancels;
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (!(option instanceof GetGoogleIdOption)) {
                continue;
            }
            GetGoogleIdOption google = (GetGoogleIdOption) option;
            for (String[] account : sGoogleAccounts) {
                List<String> grant = List.of(google.getServerClientId(), account[0]);
                if (google.getFilterByAuthorizedAccounts() && !sAuthorized.contains(grant)) {
                    continue;
                }
                if (sUserCancels) {
                    executor.execute(() -> callback.onError(
                            new GetCredentialCancellationException("the user cancelled")));
                    return;
                }
                sAuthorized.add(grant);
                GetCredentialResponse response = new GetCredentialResponse(new GoogleIdTokenCredential(
                        idToken(google.getServerClientId(), account), account[2]));
                executor.execute(() -> callback.onResult(response));
                return;
            }
        }
        executor.execute(() -> callback.onError(new NoCredentialException("no credential fits")));
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    private static String idToken(String audience, String[] account) {
        String payload = "{\"sub\":" + JSONObject.quote(account[0]) + ",\"email\":"
                + JSONObject.quote(account[1]) + ",\"aud\":" + JSONObject.quote(audience) + "}";
        return base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(payload) + ".";
    }

    private static String base64Url(String json) {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
