// Stand-in for Google Play services' GoogleAuthUtil. No Google account is on this host, so no
// OAuth token is ever given.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        throw new GoogleAuthException("No Google account " + accountName + " on this device");
    }
}
