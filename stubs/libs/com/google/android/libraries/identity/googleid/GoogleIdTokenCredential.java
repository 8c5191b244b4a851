/* Stand-in for Google ID's GoogleIdTokenCredential: a Google account's ID token and display name. */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.Credential;

public final class GoogleIdTokenCredential extends Credential {
    private static final String KEY_ID_TOKEN = "id_token";
    private static final String KEY_DISPLAY_NAME = "display_name";

    public GoogleIdTokenCredential(String idToken, String displayName) {
        super(bundle(idToken, displayName));
    }

    /**
     * A bundle without an ID token gives a credential with a null token here, whereas the library
     * throws GoogleIdTokenParsingException.
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data.getString(KEY_ID_TOKEN), data.getString(KEY_DISPLAY_NAME));
    }

    public String getIdToken() {
        return getData().getString(KEY_ID_TOKEN);
    }

    public String getDisplayName() {
        return getData().getString(KEY_DISPLAY_NAME);
    }

    private static Bundle bundle(String idToken, String displayName) {
        Bundle data = new Bundle();
        data.putString(KEY_ID_TOKEN, idToken);
        data.putString(KEY_DISPLAY_NAME, displayName);
        return data;
    }
}
