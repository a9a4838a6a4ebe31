/*
 * Keeps the server's copy of this device's FCM token in step with the token Firebase hands out.
 * onTokenRefresh saves each refreshed token under NEW_TOKEN and posts it through
 * sendRegistrationToServer only when it differs from the one stored as notification_reg_id. Both
 * overloads post a JSON body of the form {"mobile_app_user": device info plus notification_reg_id}
 * to mobile_app_users.json and handle the reply in the same way. notification_reg_id is written
 * only when the reply says the user is not a guest; a guest reply, a failure or a parse error
 * leaves it unchanged, so the next refresh sends the token again. Every method and callback first
 * checks for an Evdezo patch that replaces its body.
 */
package com.selbedex.android.gcm;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.DeviceInfoUtil;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // The method takes no parameters, so null is passed as the parameter types and an empty
        // array as the arguments.
        Patch patch2 = EvdezoCrashReporter.getPatch(MyFirebaseInstanceIDService.class, "onTokenRefresh", null);
        if (patch2 != null) {
            patch2.apply(new PatchJoinPointBuilder().setClassOfMethod(patch2.getClassForPatch()).setMethod(patch2.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // This write happens before the null check, so a null token is stored as well.
        SharedPref.getInstance().setPrefString("NEW_TOKEN", refreshedToken);
        Log.d("FCM Registration", "FCM Registration Refreshed token received");
        if (refreshedToken == null) {
            return;
        }
        // A token equal to "NULL" in any letter case is never sent. Otherwise it is sent when
        // nothing is stored yet or the stored id differs: with "abc" stored, "abc" is skipped and
        // "abd" is sent. The boolean result is ignored.
        if (!refreshedToken.equalsIgnoreCase("NULL") && (SharedPref.getInstance().getPref("notification_reg_id") == null || !SharedPref.getInstance().getPref("notification_reg_id").equals(refreshedToken))) {
            sendRegistrationToServer(refreshedToken);
            Log.i("FCM Registration", "FCM Registration :sending reg token to server");
        }
    }

    /**
     * Returns true once the request has been handed to HttpClientHelper; the server's answer is
     * seen only in the callbacks.
     */
    public static boolean sendRegistrationToServer(String regId) {
        Patch patch = EvdezoCrashReporter.getPatch(MyFirebaseInstanceIDService.class, "sendRegistrationToServer", String.class);
        if (patch != null) {
            // The method is static, so the patch target is the class rather than an instance, and
            // Conversions turns the patch's Object result into a boolean.
            return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(MyFirebaseInstanceIDService.class).setArguments(new Object[]{regId}).toPatchJoinPoint()));
        }
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");
        Map<String, JSONObject> registration = new HashMap();
        // Passing null here is what separates this overload from the one that takes a model.
        HashMap<String, String> deviceInfo = DeviceInfoUtil.getDeviceInfo(null);
        deviceInfo.put("notification_reg_id", regId);
        // The device-info map, with the token added, is nested under a single "mobile_app_user"
        // key.
        registration.put("mobile_app_user", new JSONObject(deviceInfo));
        HttpClientHelper httpClientHelper = HttpClientHelper.getInstance();
        String str = "mobile_app_users.json";
        JSONObject requestBody = new JSONObject(registration);
        // requestBody is always a JSONObject, so the body is always serialised through
        // JSONObjectInstrumentation.toString.
        httpClientHelper.request(1, str, headers, !(requestBody instanceof JSONObject) ? requestBody.toString() : JSONObjectInstrumentation.toString((JSONObject) requestBody), new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void onFailed(Request request, int statusCode) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", Request.class, Integer.TYPE);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, Integer.valueOf(statusCode)}).toPatchJoinPoint());
                }
            }

            @Override
            public void onSucess(Request request, String responseString, int statusCode, Properties headerData) {
                Patch patch2 = EvdezoCrashReporter.getPatch(getClass(), "onSucess", Request.class, String.class, Integer.TYPE, Properties.class);
                if (patch2 != null) {
                    patch2.apply(new PatchJoinPointBuilder().setClassOfMethod(patch2.getClassForPatch()).setMethod(patch2.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, responseString, Integer.valueOf(statusCode), headerData}).toPatchJoinPoint());
                    return;
                }
                try {
                    // getBoolean throws JSONException if "is_guest" is missing or not a boolean,
                    // and parsing throws it for a body that is not JSON; both cases go to the
                    // catch below.
                    if (!JSONObjectInstrumentation.init(responseString).getBoolean("is_guest")) {
                        // Storing the sent token is what stops onTokenRefresh from posting the
                        // same token again. The three writes after it store a flag, the current
                        // time in milliseconds and a fixed number.
                        SharedPref.getInstance().setPref("notification_reg_id", regId);
                        SharedPref.getInstance().setPref("app_updated", false);
                        SharedPref.getInstance().setPref("rilst", Long.valueOf(System.currentTimeMillis()));
                        SharedPref.getInstance().setPref("pav", Integer.valueOf(10134));
                        Log.i("FCM Registration", "FCM Registration :Registration to server is succesfully done for is users");
                        GoogleAPIUtil.getInstance().trackEvent("Firebase Notification", "Registration", "Successs as users");
                    } else {
                        // Guests get no stored id, so the same token is posted again on the next
                        // refresh.
                        Log.i("FCM Registration", "FCM Registration :Registration to server is succesfully done for is guest");
                        GoogleAPIUtil.getInstance().trackEvent("Firebase Notification", "Registration", "Successs as guest");
                    }
                    Log.i("FCM Registration", "result for fcm registration");
                } catch (JSONException e) {
                    // A reply that cannot be parsed changes no preferences and is reported to
                    // Google Analytics as "Failed".
                    e.printStackTrace();
                    Log.i("FCM Registration", "FCM Registration :Json exception");
                    GoogleAPIUtil.getInstance().trackEvent("Firebase Notification", "Registration", "Failed");
                }
            }

            @Override
            public void onError(Request request, String responseBody, String errorMessage, int statusCode) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", Request.class, String.class, String.class, Integer.TYPE);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, responseBody, errorMessage, Integer.valueOf(statusCode)}).toPatchJoinPoint());
                }
            }
        });
        // The return value does not depend on the request's outcome.
        return true;
    }

    /**
     * Same request as the single-argument overload, except that the device info is built from the
     * given model.
     */
    public static boolean sendRegistrationToServer(String regId, String model) {
        Patch patch = EvdezoCrashReporter.getPatch(MyFirebaseInstanceIDService.class, "sendRegistrationToServer", String.class, String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(MyFirebaseInstanceIDService.class).setArguments(new Object[]{regId, model}).toPatchJoinPoint()));
        } else if (model == null || TextUtils.isEmpty(model)) {
            return sendRegistrationToServer(regId);
        } else {
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            Map<String, JSONObject> registration = new HashMap();
            // The supplied model is the only input that differs from the single-argument overload.
            HashMap<String, String> deviceInfo = DeviceInfoUtil.getDeviceInfo(model);
            deviceInfo.put("notification_reg_id", regId);
            registration.put("mobile_app_user", new JSONObject(deviceInfo));
            HttpClientHelper httpClientHelper = HttpClientHelper.getInstance();
            String str = "mobile_app_users.json";
            JSONObject requestBody = new JSONObject(registration);
            // The callback handles replies exactly as in the single-argument overload.
            httpClientHelper.request(1, str, headers, !(requestBody instanceof JSONObject) ? requestBody.toString() : JSONObjectInstrumentation.toString((JSONObject) requestBody), new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void onFailed(Request request, int statusCode) {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", Request.class, Integer.TYPE);
                    if (patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, Integer.valueOf(statusCode)}).toPatchJoinPoint());
                    }
                }

                @Override
                public void onSucess(Request request, String responseString, int statusCode, Properties headerData) {
                    Patch patch2 = EvdezoCrashReporter.getPatch(getClass(), "onSucess", Request.class, String.class, Integer.TYPE, Properties.class);
                    if (patch2 != null) {
                        patch2.apply(new PatchJoinPointBuilder().setClassOfMethod(patch2.getClassForPatch()).setMethod(patch2.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, responseString, Integer.valueOf(statusCode), headerData}).toPatchJoinPoint());
                        return;
                    }
                    try {
                        // A non-guest reply stores the token and the same bookkeeping values as
                        // above.
                        if (!JSONObjectInstrumentation.init(responseString).getBoolean("is_guest")) {
                            SharedPref.getInstance().setPref("notification_reg_id", regId);
                            SharedPref.getInstance().setPref("app_updated", false);
                            SharedPref.getInstance().setPref("rilst", Long.valueOf(System.currentTimeMillis()));
                            SharedPref.getInstance().setPref("pav", Integer.valueOf(10134));
                            Log.i("FCM Registration", "FCM Registration :Registration to server is succesfully done for is users");
                            GoogleAPIUtil.getInstance().trackEvent("Firebase Notification", "Registration", "Successs as users");
                        } else {
                            Log.i("FCM Registration", "FCM Registration :Registration to server is succesfully done for is guest");
                            GoogleAPIUtil.getInstance().trackEvent("Firebase Notification", "Registration", "Successs as guest");
                        }
                        Log.i("FCM Registration", "result for fcm registration");
                    } catch (JSONException e) {
                        // Parse failures are logged and tracked as "Failed" without touching
                        // preferences.
                        e.printStackTrace();
                        Log.i("FCM Registration", "FCM Registration :Json exception");
                        GoogleAPIUtil.getInstance().trackEvent("Firebase Notification", "Registration", "Failed");
                    }
                }

                @Override
                public void onError(Request request, String responseBody, String errorMessage, int statusCode) {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", Request.class, String.class, String.class, Integer.TYPE);
                    if (patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, responseBody, errorMessage, Integer.valueOf(statusCode)}).toPatchJoinPoint());
                    }
                }
            });
            // True is returned here too, before any reply has been received.
            return true;
        }
    }
}
