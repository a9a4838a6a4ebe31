// Stand-in for the Truecaller SDK's TrueClient. The Truecaller app is not on this host, so asking
// for the user's profile reports an error and no one is signed in.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TrueClient {

    private final ITrueCallback callback;
    private String requestNonce;

    public TrueClient(Context context, ITrueCallback callback) {
        this.callback = callback;
    }

    public String generateRequestNonce() {
        requestNonce = UUID.randomUUID().toString();
        return requestNonce;
    }

    public void getTruecallerUserProfile(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_INTERNAL));
            }
        });
    }

    /** No Truecaller screen is ever started, so no activity result is Truecaller's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
