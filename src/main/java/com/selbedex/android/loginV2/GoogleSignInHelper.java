package com.selbedex.android.loginV2;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;

/**
 * Fetches, off the main thread, the OAuth token of a Google account signed in on the device, for
 * the given scope; the token goes to the callback, which signs in on the server with it.
 */
public class GoogleSignInHelper extends AsyncTask<Void, Void, String> {

    public interface Callback {
        void googleToken(String token);
    }

    private final Activity activity;
    private final String email;
    private final String scope;
    private Callback callback;

    public GoogleSignInHelper(Activity activity, String email, String scope) {
        this.activity = activity;
        this.email = email;
        this.scope = scope;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return GoogleAuthUtil.getToken(activity, email, scope);
        } catch (Exception e) {
            Log.e("GoogleSignInHelper", "No token for " + email, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String token) {
        if (token != null && callback != null && !activity.isFinishing()) {
            callback.googleToken(token);
        }
    }
}
