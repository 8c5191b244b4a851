/* Stand-in for the Facebook SDK's LoginResult: what a successful login gives, its access token. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
