/*
 * Connects the Facebook Android SDK to native engine code for login, business-scoped IDs and
 * tokens, logout, and link or photo sharing. Each operation reports back through a native callback
 * whose first argument is one of the integer result codes. init must run first: it creates the
 * shared CallbackManager, registers the login and share callbacks on it, and adds a listener so
 * activity results reach the SDK. A successful login reports the user id, full name and photo URL,
 * either at once or after a ProfileTracker sees the profile. All state is static, and the last
 * error message is kept for getLastError.
 */
package org.jalroria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.axmol.lib.AxmolEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInFacebook implements PreferenceManager.OnActivityResultListener {
  /**
   * Result codes sent as the first argument of every native callback: negative values are
   * failures, 0 is a cancel and 1 is success.
   */
  private static final int RESULT_ERROR = -1;
  private static final int RESULT_ERROR_INIT = -2;
  private static final int RESULT_UNSUPPORTED = -3;
  private static final int RESULT_SUCCESS = 1;
  private static final int RESULT_CANCELED = 0;

  /**
   * Null until init runs; login, businessID, businessToken and logout check it to detect a missing
   * init.
   */
  private static CallbackManager m_CallbackManager = null;
  private static ShareDialog m_ShareDialog = null;
  /**
   * Set only by login and share errors and never cleared on success, so it can hold a message from
   * an earlier failure.
   */
  private static String m_strLastError = "";

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every activity result is forwarded to the SDK, which routes it to the login or share
    // callback that is waiting. Returning false leaves the result unreported as consumed.
    if (m_CallbackManager != null)
      m_CallbackManager.onActivityResult(requestCode, resultCode, data);
    return false;
  }

  public static void init() {
    // This guard makes init idempotent; calling it again would otherwise register duplicate
    // callbacks and add a second listener.
    if (m_CallbackManager != null)
      return;

    m_CallbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(m_CallbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            // Success is not reported here. trackProfile waits for the profile to arrive and then
            // sends the full result.
            trackProfile();
            Log.d("SignIn Facebook", "FacebookSignIn SignIn(0)");
          }

          // When canceled
          @Override
          public void onCancel() {
            Log.d("SignIn Facebook", "FacebookSignIn SignIn canceled");
            nativeLoginResult(RESULT_CANCELED, "", "", "");
          }

          // When error
          @Override
          public void onError(FacebookException exception) {
            m_strLastError = exception.getMessage();
            Log.d("SignIn Facebook", "FacebookSignIn Error: "+exception.getLocalizedMessage());
            nativeLoginResult(RESULT_ERROR, "", "", "");
          }
        });
    // The instance only receives activity results; all the state it touches is static.
    AxmolEngine.addOnActivityResultListener(new SignInFacebook());

    /**
     * create dialog share facebook
     */
    m_ShareDialog = new ShareDialog(AxmolEngine.getActivity());
    // The share dialog uses the same CallbackManager, so the same forwarded activity results also
    // drive these callbacks.
    m_ShareDialog.registerCallback(m_CallbackManager, new FacebookCallback<Sharer.Result>() {
      @Override
      public void onSuccess(Sharer.Result result) {
        nativePostResult(RESULT_SUCCESS);
      }
      @Override
      public void onCancel() {
        nativePostResult(RESULT_CANCELED);
      }

      @Override
      public void onError(FacebookException exception) {
        // An operation-canceled exception is reported as a cancel.
        if (exception instanceof FacebookOperationCanceledException) {
          // Canceled
          nativePostResult(RESULT_CANCELED);
        } else {
          // Failed
          m_strLastError = exception.getMessage();
          Log.d("SignIn Facebook", "Facebook Post Exception: "+exception.getLocalizedMessage());
          nativePostResult(RESULT_ERROR);
        }
      }
    });
  }

  public static void login() {
    if (m_CallbackManager == null) {
      nativeLoginResult(RESULT_ERROR_INIT, "", "", "");
      return;
    }

    // If a token is still valid, getProfile reports success right away and returns true, so no
    // login UI is shown.
    if (getProfile(null)) {
      Log.d("SignIn Facebook", "FacebookSignIn SignIn(1)");
      return;
    }

    final Activity activity = AxmolEngine.getActivity();
    // The SDK login calls run on the UI thread. The callbacks below finish the flow
    // asynchronously.
    AxmolEngine.getActivity().runOnUiThread(() -> {
      LoginManager.getInstance().retrieveLoginStatus(activity, new LoginStatusCallback() {
        @Override
        public void onCompleted(AccessToken accessToken) {
          trackProfile();
        }

        @Override
        public void onFailure() {
          // With no stored login to restore, the full login dialog opens for public_profile, and
          // its outcome arrives through the LoginManager callback registered in init.
          LoginManager.getInstance().logInWithReadPermissions(AxmolEngine.getActivity(), Collections.singletonList("public_profile"));
        }

        @Override
        public void onError(Exception exception) {
          Log.d("SignIn Facebook", "Express Login Exception: " + exception.getLocalizedMessage());
          nativeLoginResult(RESULT_ERROR, "", "", "");
        }
      });
    });
  }

  public static void businessID() {
    if (m_CallbackManager == null) {
      nativeBusinessIDResult(RESULT_ERROR_INIT, "");
      return;
    }

    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if (accessToken == null) {
      nativeBusinessIDResult(RESULT_ERROR, "");
      return;
    }

    // The response is parsed on the SDK callback. Every path ends in exactly one
    // nativeBusinessIDResult call.
    GraphRequest request = new GraphRequest(accessToken, "/me/ids_for_business", null, HttpMethod.GET, response -> {
      FacebookRequestError error = response.getError();
      if (error != null) {
        Log.d("SignIn Facebook", "Business ID Exception: " + error.getErrorMessage());
        nativeBusinessIDResult(RESULT_ERROR, "");
        return;
      }
      JSONObject responseObject = response.getJSONObject();
      if (responseObject == null) {
        Log.d("SignIn Facebook", "JSON data error");
        nativeBusinessIDResult(RESULT_ERROR, "");
        return;
      }

      // Entries are joined as user id, underscore, app id, separated by commas. For example, {id
      // A, app {id 1}} and {id B, app {id 2}} give "A_1,B_2".
      StringBuilder ids = new StringBuilder();
      try {
        JSONArray data = responseObject.getJSONArray("data");
        for (int i = 0; i < data.length(); ++i) {
          JSONObject item = data.getJSONObject(i);
          String userId = item.optString("id");
          String appId = item.getJSONObject("app").optString("id");
          if (ids.length() != 0) {
            ids.append(",");
          }
          ids.append(userId).append("_").append(appId);
        }
      } catch (JSONException e) {
        e.printStackTrace(System.out);
      }
      nativeBusinessIDResult(RESULT_SUCCESS, ids.toString());
    });

    request.executeAsync();
  }

  public static void businessToken() {
    if (m_CallbackManager == null) {
      nativeBusinessTokenResult(RESULT_ERROR_INIT, "", "");
      return;
    }

    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if (accessToken == null) {
      nativeBusinessTokenResult(RESULT_ERROR, "", "");
      return;
    }

    GraphRequest request = new GraphRequest(accessToken, "/me?fields=token_for_business", null, HttpMethod.GET, response -> {
      FacebookRequestError error = response.getError();
      if (error != null) {
        Log.d("SignIn Facebook", "Business Token Exception: " + error.getErrorMessage());
        nativeBusinessTokenResult(RESULT_ERROR, "", "");
        return;
      }
      JSONObject responseObject = response.getJSONObject();
      if (responseObject == null) {
        Log.d("SignIn Facebook", "JSON data error");
        nativeBusinessTokenResult(RESULT_ERROR, "", "");
        return;
      }

      // optString returns an empty string for a missing field, so a success can carry empty
      // values.
      String userId = responseObject.optString("id");
      String businessToken = responseObject.optString("token_for_business");
      nativeBusinessTokenResult(RESULT_SUCCESS, userId, businessToken);
    });

    request.executeAsync();
  }

  public static void logout() {
    if (m_CallbackManager == null)
      return;

    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if (accessToken == null)
      return;

    // The DELETE revokes the app's permissions. The local logout in the callback runs whatever the
    // response contains. Logout sends no native callback, and it does nothing when init was never
    // called or no token exists.
    GraphRequest request = new GraphRequest(accessToken, "/me/permissions/", null, HttpMethod.DELETE, response -> {
      // callback when finish logout Facebook
      LoginManager.getInstance().logOut();
    });
    request.executeAsync();
  }

  public static boolean isLogin() {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // An expired token counts as logged out.
    return ((accessToken != null) && (!accessToken.isExpired()));
  }

  public static boolean canShareContent(boolean isLinkContent) {
    // true checks the link dialog, false the photo dialog.
    return ShareDialog.canShow(isLinkContent ? ShareLinkContent.class : SharePhotoContent.class);
  }

  public static void postLink(String linkToShare) {
    if (ShareDialog.canShow(ShareLinkContent.class) && m_ShareDialog != null) {
      ShareLinkContent linkContent = new ShareLinkContent.Builder()
              .setContentUrl(Uri.parse(linkToShare))
              .build();
      // The outcome arrives later through the share callback registered in init.
      m_ShareDialog.show(linkContent);
      return;
    } else {
      nativePostResult(RESULT_UNSUPPORTED);
    }
    // This log runs only in the unsupported branch, because the branch that shows the dialog
    // returns first.
    Log.i("Facebook", "postLink failed");
  }

  public static void postPhoto(String photoPath, String hashTagText) {
    if (ShareDialog.canShow(SharePhotoContent.class) && m_ShareDialog != null) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      Bitmap image = BitmapFactory.decodeFile(photoPath, options);
      // A file that cannot be decoded is reported as an error.
      if (image == null) {
        nativePostResult(RESULT_ERROR);
        return;
      }
      SharePhoto photo = new SharePhoto.Builder()
          .setBitmap(image)
          .build();
      // The initial capacity is 2, but only one photo is added.
      List<SharePhoto> photos = new ArrayList<>(2);
      photos.add(photo);

      SharePhotoContent photoContent = new SharePhotoContent.Builder()
          .setPhotos(photos)
          .setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTagText).build())
          .build();
      m_ShareDialog.show(photoContent);
      return;
    } else {
      nativePostResult(RESULT_UNSUPPORTED);
    }
    Log.i("Facebook", "postPhoto failed");
  }

  public static String getLastError() {
    return m_strLastError;
  }

  // Reports the login result once the current profile becomes available
  static void trackProfile() {
    // The tracker stops itself on the first profile change, so it reports at most once per
    // trackProfile call.
    new ProfileTracker() {
      @Override
      protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
        stopTracking();
        getProfile(newProfile);
      }
    }.startTracking();
  }

  /**
   * Reports success and returns true only for a non-expired token. A null profile falls back to
   * the current one. If none exists, the token's user id is reported with an empty name and photo
   * URL.
   */
  private static boolean getProfile(Profile profile) {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if ((accessToken != null) && (!accessToken.isExpired())) {
      if (profile == null)
        profile = Profile.getCurrentProfile();
      if (profile != null) {
        // Already logged in with a valid token and a profile: complete the login
        final String photoUrl = profile.getProfilePictureUri(130, 130).toString();
        final String fullName = getFullName(profile);

        nativeLoginResult(RESULT_SUCCESS, profile.getId(), fullName, photoUrl);
      } else {
        nativeLoginResult(RESULT_SUCCESS, accessToken.getUserId(), "", "");
      }
      return true;
    }
    return false;
  }

  @NonNull
  private static String getFullName(Profile profile) {
    String firstName = profile.getFirstName();
    String fullName = "";
    if (firstName != null && !firstName.isEmpty()) {
      fullName += firstName;
    }
    String middleName = profile.getMiddleName();
    if (middleName != null && !middleName.isEmpty()) {
      if (!fullName.isEmpty()) {
        fullName += " ";
      }
      fullName += middleName;
    }
    String lastName = profile.getLastName();
    if (lastName != null && !lastName.isEmpty()) {
      if (!fullName.isEmpty()) {
        fullName += " ";
      }
      fullName += lastName;
    }
    return fullName;
  }

  /**
   * Native methods implemented in the engine's native library; the Java side only calls them.
   */
  private static native void nativePostResult(int result);

  static native void nativeLoginResult(final int result, final String userId, final String fullName, final String photoUrl);

  private static native void nativeBusinessIDResult(int result, String ids);

  private static native void nativeBusinessTokenResult(int result, String userId, String token);
}
