/*
 * Stand-in for the Facebook SDK's GraphRequest: a plain Graph API service answering from the
 * request's token on the main looper. It keeps the apps each user has used it from:
 * /me/ids_for_business lists them, /me?fields=token_for_business gives a token derived from user
 * and app, DELETE /me/permissions/ revokes the app. An expired token gets an error.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, Set<String>> appsOfUser = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * The parameters Bundle is dropped, so only a fields query written into graphPath is read; the
     * Facebook SDK sends the Bundle's parameters with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        // The answer and its changes to appsOfUser happen at once on the calling thread, before
        // the post; the Facebook SDK makes the request in the background.
        GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private GraphResponse answer() {
        if (accessToken.isExpired())
            return new GraphResponse(null, new FacebookRequestError("Error validating access token: Session has expired"));
        String user = accessToken.getUserId();
        String app = accessToken.getApplicationId();
        Set<String> apps = appsOfUser.computeIfAbsent(user, k -> new LinkedHashSet<>());
        apps.add(app);
        Uri uri = Uri.parse(graphPath);
        JSONObject json = new JSONObject();
        try {
            if (httpMethod == HttpMethod.DELETE && "/me/permissions/".equals(graphPath)) {
                apps.remove(app);
                json.put("success", true);
            } else if (httpMethod == HttpMethod.GET && "/me/ids_for_business".equals(graphPath)) {
                JSONArray data = new JSONArray();
                for (String id : apps)
                    data.put(new JSONObject().put("id", user).put("app", new JSONObject().put("id", id)));
                json.put("data", data);
            } else if (httpMethod == HttpMethod.GET && "/me".equals(uri.getPath())) {
                json.put("id", user);
                if ("token_for_business".equals(uri.getQueryParameter("fields")))
                    json.put("token_for_business", UUID.nameUUIDFromBytes((user + "/" + app).getBytes()).toString());
            } else {
                return new GraphResponse(null, new FacebookRequestError("Unknown path: " + graphPath));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(json, null);
    }
}
