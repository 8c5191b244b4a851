/* Stand-in for Play services' ApiException: a failed call, as a Task's getResult throws it. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
