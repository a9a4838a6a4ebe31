// Stand-in for Google Play services' GoogleSignInAccount. The sign-in stand-in never makes one.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    private GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
