/*
 * Handles package broadcasts by building an Init with a callback while online, and by starting the
 * alarm through AlarmUtil whether or not Init ran. Only Init's onSucess goes further: it sets the
 * app_updated flag in SharedPref and then posts to mobile_app_users/track_app_update through
 * HttpClientHelper with a second callback. Each method here, including the six callback methods,
 * first asks EvdezoCrashReporter for a patch, and the five nested onError, onFailed and track
 * methods do nothing else.
 */
package com.selbedex.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selbedex.android.Init;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.AlarmUtil;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.NetworksUtil;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Properties;

import okhttp3.Request;

/**
 * Handles package broadcasts. After an update it runs Init when online, reports the update to the
 * server once Init succeeds, and schedules the alarm.
 */
@EvdezoInclude
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A non-null patch gets this receiver and both arguments and replaces everything below,
        // including the alarm.
        Patch patch = EvdezoCrashReporter
                .getPatch(UpdateReceiver.class, "onReceive", Context.class, Intent.class);
        if (null != patch) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(UpdateReceiver.this).setArguments(new Object[]{context, intent})
                    .toPatchJoinPoint());
            return;
        }
        // This returns before the equals call below, which would throw on a null action.
        if (intent.getAction() == null) {
            return;
        }
        // getBooleanExtra defaults to true, so any action without EXTRA_REPLACING enters this
        // branch. Only an action other than ACTION_PACKAGE_REPLACED that carries EXTRA_REPLACING
        // set to false is skipped.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) || intent
                .getBooleanExtra(Intent.EXTRA_REPLACING, true)) {
            Log.d("UpdateReceiver", "Inside UpdateReceiver");
            // Init runs only when online; offline the update is not reported from here and only
            // the alarm is set. (The broadcast comes to a freshly started app, whose MainApp has
            // already initialized AppConfig.)
            if (NetworksUtil.isInternetAvailable(context)) {
                // The Init is not stored. Its outcome reaches this code only through the callback,
                // and only onSucess leads to the update report.
                Init init = new Init(context, new CallbackWrapperStack.CallbackWrapper() {
                    @Override
                    public void onSucess(Request request, String response, int status,
                            Properties headers) {
                        // Here getClass() is the anonymous callback class, not UpdateReceiver, so
                        // patches for these methods are looked up under that class and target the
                        // callback itself.
                        Patch callbackPatch = EvdezoCrashReporter
                                .getPatch(getClass(), "onSucess", Request.class, String.class,
                                        int.class, Properties.class);
                        if (null != callbackPatch) {
                            callbackPatch.apply(new PatchJoinPointBuilder()
                                    .setClassOfMethod(callbackPatch.getClassForPatch())
                                    .setMethod(callbackPatch.getMethodForPatch())
                                    .setTarget(this)
                                    .setArguments(new Object[]{request, response, status, headers})
                                    .toPatchJoinPoint());
                            return;
                        }
                        // A separate Properties object is built for the outgoing request instead
                        // of reusing the headers parameter passed to onSucess, which keeps its own
                        // name.
                        Properties headers1 = new Properties();
                        headers1.setProperty("Content-Type", "application/json");
                        // The flag is set before the request is sent, so it is true even if the
                        // tracking request fails or returns an error.
                        SharedPref.getInstance().setPref("app_updated", true);
                        // The track callback's three methods only look for patches, so without one
                        // the server's reply, error or failure has no effect here.
                        HttpClientHelper.getInstance()
                                .request(1, "mobile_app_users/track_app_update",
                                        headers1, null, new CallbackWrapperStack.CallbackWrapper() {
                                            @Override
                                            public void onSucess(Request request, String response,
                                                    int status, Properties headers) {
                                                // This getClass() is the inner anonymous class,
                                                // distinct from the outer callback's, so each
                                                // callback's patches are registered separately.
                                                // Nothing follows the apply, so no return is needed.
                                                Patch trackPatch = EvdezoCrashReporter
                                                        .getPatch(getClass(), "onSucess", Request.class,
                                                                String.class, int.class, Properties.class);
                                                if (null != trackPatch) {
                                                    trackPatch.apply(new PatchJoinPointBuilder()
                                                            .setClassOfMethod(trackPatch.getClassForPatch())
                                                            .setMethod(trackPatch.getMethodForPatch())
                                                            .setTarget(this)
                                                            .setArguments(new Object[]{request, response, status, headers})
                                                            .toPatchJoinPoint());
                                                }
                                            }

                                            @Override
                                            public void onError(Request request, String message,
                                                    String response, int status) {
                                                // Without a patch an error reply to the tracking
                                                // request is dropped, and app_updated stays true
                                                // because it was set before the request.
                                                Patch trackPatch = EvdezoCrashReporter
                                                        .getPatch(getClass(), "onError", Request.class,
                                                                String.class, String.class, int.class);
                                                if (null != trackPatch) {
                                                    trackPatch.apply(new PatchJoinPointBuilder()
                                                            .setClassOfMethod(trackPatch.getClassForPatch())
                                                            .setMethod(trackPatch.getMethodForPatch())
                                                            .setTarget(this)
                                                            .setArguments(new Object[]{request, message, response, status})
                                                            .toPatchJoinPoint());
                                                }
                                            }

                                            @Override
                                            public void onFailed(Request request, int status) {
                                                Patch trackPatch = EvdezoCrashReporter
                                                        .getPatch(getClass(), "onFailed", Request.class,
                                                                int.class);
                                                if (null != trackPatch) {
                                                    trackPatch.apply(new PatchJoinPointBuilder()
                                                            .setClassOfMethod(trackPatch.getClassForPatch())
                                                            .setMethod(trackPatch.getMethodForPatch())
                                                            .setTarget(this)
                                                            .setArguments(new Object[]{request, status})
                                                            .toPatchJoinPoint());
                                                }
                                            }
                                        }, true);

                    }

                    @Override
                    public void onError(Request request, String message, String response,
                            int status) {
                        // An Init error or failure neither sets app_updated nor sends the update
                        // report. Only a patch can act on it.
                        Patch callbackPatch = EvdezoCrashReporter
                                .getPatch(getClass(), "onError", Request.class, String.class,
                                        String.class, int.class);
                        if (null != callbackPatch) {
                            callbackPatch.apply(new PatchJoinPointBuilder()
                                    .setClassOfMethod(callbackPatch.getClassForPatch())
                                    .setMethod(callbackPatch.getMethodForPatch())
                                    .setTarget(this)
                                    .setArguments(new Object[]{request, message, response, status})
                                    .toPatchJoinPoint());
                        }
                    }

                    @Override
                    public void onFailed(Request request, int status) {
                        Patch callbackPatch = EvdezoCrashReporter
                                .getPatch(getClass(), "onFailed", Request.class, int.class);
                        if (null != callbackPatch) {
                            callbackPatch.apply(new PatchJoinPointBuilder()
                                    .setClassOfMethod(callbackPatch.getClassForPatch())
                                    .setMethod(callbackPatch.getMethodForPatch())
                                    .setTarget(this)
                                    .setArguments(new Object[]{request, status})
                                    .toPatchJoinPoint());
                        }
                    }
                });
            }
            // This call sits outside the online check, so the alarm is started even when Init
            // later fails or reports an error.
            AlarmUtil.startAlarm(context);
        }
    }
}
