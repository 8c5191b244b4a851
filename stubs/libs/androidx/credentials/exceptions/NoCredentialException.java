/* Stand-in for androidx.credentials' NoCredentialException: no credential fits the request. */
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String message) {
        super(message);
    }
}
