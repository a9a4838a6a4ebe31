package com.selbedex.android;

import android.content.Context;
import android.util.Log;

import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.DeviceInfoUtil;
import com.selbedex.android.util.SharedPref;

import java.util.Properties;

import okhttp3.Request;

/**
 * Starts the app's shared state: binds the singletons to the application context, reads the
 * bundled settings file into AppConfig, then loads the app's settings from the server
 * ("app_preferences.json") into AppConfig through storeInitData. The callback, when given, is
 * told the outcome on the main thread: onSucess after the settings are stored, onError or
 * onFailed otherwise (the settings file values stay in place).
 */
public class Init {
    private static final String TAG = "Init";
    public static final String INIT_URL = "app_preferences.json";

    private final Context context;
    private final CallbackWrapperStack.CallbackWrapper callback;

    public Init(Context context, CallbackWrapperStack.CallbackWrapper callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        SharedPref.getInstance(this.context).init(this.context);
        AppConfig.getInstance().init(this.context);
        SessionManager.getInstance().init(this.context);
        HttpClientHelper.getInstance(this.context).init(this.context);
        DeviceInfoUtil.init(this.context);
        fetchSettings();
    }

    private void fetchSettings() {
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");
        HttpClientHelper.getInstance().request(0, INIT_URL, headers, null, new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void onSucess(Request request, String response, int code, Properties responseHeaders) {
                AppConfig.getInstance().storeInitData(response);
                if (callback != null) {
                    callback.onSucess(request, response, code, responseHeaders);
                }
            }

            @Override
            public void onError(Request request, String url, String errorMessage, int code) {
                Log.d(TAG, "settings not loaded: " + errorMessage);
                if (callback != null) {
                    callback.onError(request, url, errorMessage, code);
                }
            }

            @Override
            public void onFailed(Request request, int code) {
                Log.d(TAG, "settings not loaded, status " + code);
                if (callback != null) {
                    callback.onFailed(request, code);
                }
            }
        });
    }
}
