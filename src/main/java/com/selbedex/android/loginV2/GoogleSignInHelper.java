package com.selbedex.android.loginV2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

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
    private Intent recoveryIntent;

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
        } catch (UserRecoverableAuthException e) {
            Log.e("GoogleSignInHelper", "No token for " + email, e);
            recoveryIntent = e.getIntent();
            return null;
        } catch (Exception e) {
            Log.e("GoogleSignInHelper", "No token for " + email, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String token) {
        if (token != null && callback != null && !activity.isFinishing()) {
            callback.googleToken(token);
        } else if (token == null && recoveryIntent != null && !activity.isFinishing()) {
            activity.startActivity(recoveryIntent);
        } else if (token == null && !activity.isFinishing()) {
            Toast.makeText(activity.getApplicationContext(), "Sign-In Failed.Please try again in some time.", Toast.LENGTH_SHORT).show();
        }
    }
}
