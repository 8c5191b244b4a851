/*
 * Stand-in for Google ID's GetGoogleIdOption: asks for a Google ID token for a server client ID,
 * optionally only from accounts that already authorized it. The stand-in always auto-selects.
 */
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public final class GetGoogleIdOption extends CredentialOption {
    private final boolean mFilterByAuthorizedAccounts;
    private final String mServerClientId;

    private GetGoogleIdOption(boolean filterByAuthorizedAccounts, String serverClientId) {
        mFilterByAuthorizedAccounts = filterByAuthorizedAccounts;
        mServerClientId = serverClientId;
    }

    public boolean getFilterByAuthorizedAccounts() {
        return mFilterByAuthorizedAccounts;
    }

    public String getServerClientId() {
        return mServerClientId;
    }

    public static final class Builder {
        private boolean mFilterByAuthorizedAccounts = true;
        private String mServerClientId;

        public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
            mFilterByAuthorizedAccounts = filterByAuthorizedAccounts;
            return this;
        }

        /**
         * The argument is ignored, so turning auto-select off has no effect, unlike in the
         * library.
         */
        public Builder setAutoSelectEnabled(boolean autoSelectEnabled) {
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(mFilterByAuthorizedAccounts, mServerClientId);
        }
    }
}
