/* Stand-in for androidx.credentials' ClearCredentialStateRequest: a request to clear sign-in state. */
package androidx.credentials;

public final class ClearCredentialStateRequest {
}
