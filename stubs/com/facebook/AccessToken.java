// Stand-in for the Facebook SDK's AccessToken. Facebook sign-in never succeeds here, so there is
// no current token.
package com.facebook;

public final class AccessToken {

    private final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
