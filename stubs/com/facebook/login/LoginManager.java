// Stand-in for the Facebook SDK's LoginManager. Facebook sign-in is not available here: every
// login attempt reports an error to the registered callbacks, and no one is ever signed in.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {

    private static LoginManager instance;
    private final List<FacebookCallback<LoginResult>> callbacks = new ArrayList<FacebookCallback<LoginResult>>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.add(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final List<FacebookCallback<LoginResult>> toTell;
        synchronized (this) {
            toTell = new ArrayList<FacebookCallback<LoginResult>>(callbacks);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (FacebookCallback<LoginResult> callback : toTell) {
                    callback.onError(new FacebookException("Facebook sign-in is not available"));
                }
            }
        });
    }

    public void logOut() {
    }
}
