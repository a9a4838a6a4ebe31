// Stand-in for Google Play services' Google+ API.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {

    public static final Api<Void> API = new Api<Void>("Plus.API");

    private Plus() {
    }
}
