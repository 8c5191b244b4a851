/*
 * Stand-in for the Facebook SDK's LoginManager: starts FacebookActivity for a login and turns its
 * result into the current AccessToken; after the callback has been told, the current Profile
 * arrives (posted to the main looper). The device keeps the last login until logOut, and
 * retrieveLoginStatus restores it. The app's id is its package name.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();
    private static Profile stored;
    private static String applicationId;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            FacebookException error = FacebookActivity.errorOf(resultCode, data);
            if (error != null) {
                callback.onError(error);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                // The profile is built from the activity's result extras, whereas the SDK fetches
                // it from the Graph API after login.
                stored = new Profile(data.getStringExtra("id"), data.getStringExtra("first_name"),
                        data.getStringExtra("middle_name"), data.getStringExtra("last_name"));
                callback.onSuccess(new LoginResult(logIn()));
                profileArrives();
            }
        });
    }

    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        if (stored == null) {
            callback.onFailure();
            return;
        }
        applicationId = context.getPackageName();
        callback.onCompleted(logIn());
        profileArrives();
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        applicationId = activity.getPackageName();
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        stored = null;
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static AccessToken logIn() {
        // The 60-day expiry is set here, whereas in the SDK the expiry comes with the token from
        // the server.
        AccessToken token = new AccessToken(applicationId, stored.getId(),
                new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        AccessToken.setCurrentAccessToken(token);
        return token;
    }

    private static void profileArrives() {
        Profile profile = stored;
        new Handler(Looper.getMainLooper()).post(() -> Profile.setCurrentProfile(profile));
    }
}
