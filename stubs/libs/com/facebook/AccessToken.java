/*
 * Stand-in for the Facebook SDK's AccessToken: who logged in (user id) to which app (application
 * id), until when. The current token is kept statically; a run may set it, or expire it.
 */
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken current;

    private final String applicationId;
    private final String userId;
    private final Date expires;

    public AccessToken(String applicationId, String userId, Date expires) {
        this.applicationId = applicationId;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static void expireCurrentAccessToken() {
        if (current != null)
            current = new AccessToken(current.applicationId, current.userId, new Date());
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }
}
