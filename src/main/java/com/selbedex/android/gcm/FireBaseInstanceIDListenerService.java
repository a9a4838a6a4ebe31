/*
 * Keeps the backend informed of this device's Firebase messaging token. When Firebase reports a
 * token refresh, handleRefreshToken stores the token under NEW_TOKEN. If the token differs from
 * the stored notification_reg_id, it sends it to two endpoints: mobile_app_users.json with the
 * device info, and device/register.json with the Android ID. logFirebasevent is a separate helper
 * that forwards a parameter map as a Firebase Analytics event.
 */
package com.selbedex.android.gcm;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.DeviceInfoUtil;
import com.selbedex.android.util.SharedPref;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONObject;

public class FireBaseInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = FireBaseInstanceIDListenerService.class.getName();

    @Override
    public void onTokenRefresh() {
        handleRefreshToken(this.getApplicationContext());
    }
    /**
     * Handle refresh token of GCM / FCM
     */
    public static void handleRefreshToken(Context ctx) {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d("Notification Token",  "   "+token);
            SharedPref.getInstance().setPrefString("NEW_TOKEN",token);
            // A null token and the literal text "NULL" in any case are skipped, and a token equal
            // to the stored notification_reg_id is not sent again.
            if(token!= null && !token.equalsIgnoreCase("NULL")){
                if(SharedPref.getInstance().getPref("notification_reg_id") == null || !SharedPref.getInstance().getPref("notification_reg_id").equals(token)) {
                    sendRegistrationToServer(token);
                    sendRegistrationToVigeon(ctx,token);
                }
            }

        }
    /**
     * Sends the registration token together with the device info to the app backend.
     */
    public static boolean sendRegistrationToServer(String regStr) {
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");

            Map<String, Object> finalPayload = new HashMap<String, Object>();
            // The device info map is nested under mobile_app_user. The callbacks are empty, so the
            // server result is ignored and true is returned regardless.
            HashMap<String, String> deviceInfo = DeviceInfoUtil.getDeviceInfo(null);
            deviceInfo.put("notification_reg_id", regStr);
            finalPayload.put("mobile_app_user", new JSONObject(deviceInfo));
            HttpClientHelper.getInstance().request(1, "mobile_app_users.json", headers, new JSONObject(finalPayload).toString(), new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void onSucess(Request request, String response, int statusCode, Properties headers) {
            }
            @Override
            public void onError(Request request, String url, String errorMessage, int statusCode) {
            }
            @Override
            public void onFailed(Request request, int statusCode) {
            }
        });
        return true;
    }
    public static boolean sendRegistrationToVigeon(Context ctx,String regStr) {
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");

        Map<String, Object> finalPayload = new HashMap<String, Object>();

        // The Android ID is read from SharedPref first; otherwise it is fetched from
        // Settings.Secure and cached. Without it no request is sent, yet the method still returns
        // true.
        String android_id = null;
        if(SharedPref.getInstance().getPref("android_id")!=null)
            android_id = (String) SharedPref.getInstance().getPref("android_id");
        if( (android_id == null) && (ctx != null ))
        {
            android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPref.getInstance().setPref("android_id", android_id);
        }
        finalPayload.put("token",regStr);
        finalPayload.put("device_id", android_id);
        if(android_id !=null)
        HttpClientHelper.getInstance().request(1, "device/register.json", headers, new JSONObject(finalPayload), null,"notify");

        return true;
    }
    /**
     * Each entry is copied into the Bundle as strings and removed from the caller's map, so the
     * map is empty after a successful call. Any exception, such as a null key or value, logs
     * "<event>::FAILURE" with the message instead, and entries already copied are lost from the
     * map.
     */
    public static void logFirebasevent(Context ctx, String event_name, HashMap params)
    {
        try {
            Bundle bundle = new Bundle();
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                bundle.putString(entry.getKey().toString(), entry.getValue().toString());
                iterator.remove();
            }
            FirebaseAnalytics.getInstance(ctx).logEvent(event_name, bundle);
        }catch(Exception e)
        {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", e.getMessage());
            FirebaseAnalytics.getInstance(ctx).logEvent(event_name + "::FAILURE", bundle);
        }
    }
}
