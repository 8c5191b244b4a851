/* Stand-in for androidx.credentials' GetCredentialRequest: the credential options asked for. */
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public final class GetCredentialRequest {
    private final List<CredentialOption> mOptions;

    private GetCredentialRequest(List<CredentialOption> options) {
        mOptions = options;
    }

    public List<CredentialOption> getCredentialOptions() {
        return mOptions;
    }

    public static final class Builder {
        private final List<CredentialOption> mOptions = new ArrayList<>();

        public Builder addCredentialOption(CredentialOption option) {
            mOptions.add(option);
            return this;
        }

        public GetCredentialRequest build() {
            // An empty option list builds fine here; androidx's GetCredentialRequest throws
            // IllegalArgumentException for it.
            return new GetCredentialRequest(new ArrayList<>(mOptions));
        }
    }
}
