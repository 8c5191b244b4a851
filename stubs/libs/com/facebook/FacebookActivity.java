/*
 * Stand-in for the Facebook SDK's FacebookActivity, the screen where the user logs in or shares.
 * A run plays the user by giving its result: RESULT_OK with loginResult(...) logs that user in;
 * RESULT_OK (any data) is a share; RESULT_CANCELED with no data is a cancel; errorResult(message)
 * is an error (given with RESULT_CANCELED, an interrupted operation).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class FacebookActivity extends Activity {
    public static Intent loginResult(String userId, String firstName, String middleName, String lastName) {
        return new Intent().putExtra("id", userId).putExtra("first_name", firstName)
                .putExtra("middle_name", middleName).putExtra("last_name", lastName);
    }

    public static Intent errorResult(String message) {
        return new Intent().putExtra("error", message);
    }

    /** The error a result reports, or null. */
    public static FacebookException errorOf(int resultCode, Intent data) {
        String message = data == null ? null : data.getStringExtra("error");
        if (message == null)
            return null;
        return resultCode == RESULT_CANCELED ? new FacebookOperationCanceledException(message)
                : new FacebookException(message);
    }
}
