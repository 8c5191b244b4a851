/* Stand-in for androidx.credentials' GetCredentialResponse: the credential a request got. */
package androidx.credentials;

public final class GetCredentialResponse {
    private final Credential mCredential;

    public GetCredentialResponse(Credential credential) {
        mCredential = credential;
    }

    public Credential getCredential() {
        return mCredential;
    }
}
