/*
 * Stand-in for the Facebook SDK's Profile: the logged-in user's id and names. Setting the current
 * profile tells every tracking ProfileTracker.
 */
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;

    public Profile(String id, String firstName, String middleName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.profileChanged(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The URL carries only width and height; the Facebook SDK's getProfilePictureUri also adds an
     * access token when one is available.
     */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture").buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }
}
