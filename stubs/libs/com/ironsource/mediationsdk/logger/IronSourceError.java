/* Stand-in for ironSource's IronSourceError: an error code and message given to listeners. */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
