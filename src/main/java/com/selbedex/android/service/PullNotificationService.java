/*
 * Fetches pending notifications from the notification server on an IntentService worker thread and
 * displays each one. onHandleIntent decides from stored timestamps whether to pull at all, makes
 * one synchronous OkHttp GET and passes the body to onSucess, which parses a notifications array,
 * calls showNotification per item and then stores the pull time. showNotification sends carousel
 * and banner-duo items through setAndGetBundle to MyFirebaseMessagingService.sendNotif and every
 * other type to GCMUtil.showNotification. The static context field, set in onCreate, is shared
 * with the static helpers handleNotificationReceived and cancelNotif, which do nothing before a
 * service instance has been created. onFailed and onError act only when a patch exists.
 */
package com.selbedex.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.Init;
import com.selbedex.android.gcm.GCMUtil;
import com.selbedex.android.gcm.MyFirebaseMessagingService;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.JSONUtil;
import com.selbedex.android.util.NetworksUtil;
import com.selbedex.android.util.SharedPref;

import especial.core.okhttp.BackgroundAdRecievedInterceptor;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService that pulls pending notifications from the server and shows them, at most once per
 * configured window. Every method first asks EvdezoCrashReporter for a patch, which replaces the
 * whole body when present.
 */
@EvdezoInclude
public class PullNotificationService extends IntentService implements CallbackWrapperStack.CallbackWrapper {

    /**
     * Replaced by a new GCMUtil on every cancelNotif call, so it holds the most recent one.
     */
    private static GCMUtil gcmUtil;
    /**
     * Set to the application context in onCreate and never cleared. The static helpers do
     * nothing while it is null.
     */
    public static Context context;
    Map<String, String> params = new HashMap<>();

    /**
     * Both constructors pass the worker thread name to IntentService; the no-argument one is the
     * form the system needs to instantiate the service itself.
     */
    public PullNotificationService(String name) {
        super(name);
    }

    public PullNotificationService() {
        super("PullNotificationService");
    }


    @Override
    public void onCreate() {
        Patch patch = EvdezoCrashReporter.getPatch(PullNotificationService.class, "onCreate", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        } else {
            super.onCreate();
            // The application context rather than the service, so the static field can outlive
            // this instance without holding on to the service.
            context = getApplicationContext();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Patch patch = EvdezoCrashReporter.getPatch(PullNotificationService.class, "onHandleIntent", Intent.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{intent}).toPatchJoinPoint());
        } else {
            // Set true when either time window below says to skip; a skipped run makes no request
            // and leaves l_pull_t unchanged.
            boolean increaseLimit = false;
            try {

                // Preferences are initialized here when AppConfig reports it is not yet set up,
                // since the reads below depend on them.
                if (!AppConfig.getInstance().isInitialized()) {
                    SharedPref.getInstance().init(PullNotificationService.this);
                }

                // A null value means nothing has been recorded for that key and its window is not
                // checked; onSucess writes l_pull_t as System.currentTimeMillis().
                String lastPullTime = SharedPref.getInstance().getPrefString("l_pull_t");
                String lastRecieveTime = SharedPref.getInstance().getPrefString("l_push_r_t");

                // Window lengths in hours; Integer.parseInt throws on a non-numeric value, and the
                // catch below logs it and abandons the pull.
                String pull_freq = SharedPref.getInstance().getPrefString("pull_f");
                String push_freq = SharedPref.getInstance().getPrefString("pull_f_s");

                // Skip the pull if one ran, or a push arrived, within the configured number of hours.
                if(lastPullTime != null){
                    // Example: with pull_f unset the window is 2 hours, 7,200,000 ms; a pull 90
                    // minutes ago is 5,400,000 ms back, inside the window, so this run is skipped.
                    int pull_freq_num = pull_freq != null ? Integer.parseInt(pull_freq) : 2;
                    boolean skipLastPull = System.currentTimeMillis() - Long.valueOf(lastPullTime) < pull_freq_num * 3600000L;
                    increaseLimit = increaseLimit || skipLastPull;
                }

                if(lastRecieveTime != null){
                    // Defaults to six hours, so a push received five hours ago also skips the
                    // pull. The L suffix makes the product long; an int product would overflow
                    // beyond about 596 hours.
                    int push_freq_num = push_freq != null ? Integer.parseInt(push_freq) : 6;
                    boolean skipPushReceived = System.currentTimeMillis() - Long.valueOf(lastRecieveTime) < push_freq_num * 3600000L;
                    increaseLimit = increaseLimit || skipPushReceived;
                }

                // Requires both windows to be clear and the network reachable; otherwise the
                // service ends without a request.
                if (!increaseLimit && NetworksUtil.isInternetAvailable(PullNotificationService.this)) {

                    // Init is constructed when AppConfig still reports uninitialized, ahead of the
                    // AppConfig reads that build the URL.
                    if (!AppConfig.getInstance().isInitialized()) {
                        new Init(PullNotificationService.this, null);
                    }
                    // BODY level logs full request and response bodies.
                    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                    logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                    // A new client is built on every run; BackgroundAdRecievedInterceptor is added
                    // before the logger, so it comes first in the chain.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(1, TimeUnit.MINUTES)
                            .addInterceptor(new BackgroundAdRecievedInterceptor(context))
                            .addInterceptor(logging)
                            .build();

                    // The URL is protocol, "://", the notify host and a fixed path, each taken
                    // from config with a default; no slash is inserted, so the host value must end
                    // with one. execute() blocks, which runs on the service's worker thread.
                    Response response = okHttpClient.newCall(new Request.Builder().url(AppConfig.getInstance().get("http_protocol_string", "http") + "://" + AppConfig.getInstance().get("notify", "notify.example") + "push_notifications/pull_notifications.json").build()).execute();
                    // The body is passed on whatever the HTTP status; a non-JSON body ends in
                    // onSucess's own catch. Headers are passed as null.
                    onSucess(response.request(), response.body().string(), response.code(), null);
                }

            } catch (Exception e) {
                // The exception message is part of the event name, so each distinct message
                // produces its own event name.
                FirebaseAnalytics.getInstance(PullNotificationService.this).logEvent("Pull Notification" + e.getMessage(), null);
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }
        }
    }

    @Override
    public void onFailed(Request request, int responseCode) {
        // Part of CallbackWrapper; with no patch this method does nothing.
        Patch patch = EvdezoCrashReporter.getPatch(PullNotificationService.class, "onFailed", Request.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(responseCode)}).toPatchJoinPoint());
        }
    }

    @Override
    public void onSucess(Request request, String responseString, int responseCode, final Properties headers) {
        Patch patch = EvdezoCrashReporter.getPatch(PullNotificationService.class, "onSucess", Request.class, String.class, int.class, Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, responseString, new Integer(responseCode), headers}).toPatchJoinPoint());
        } else {
            try {
                // Expects a top-level object with a "notifications" array; a missing key throws
                // JSONException, which skips the timestamp update so the next run can pull again.
                JSONArray jsonArray = JSONObjectInstrumentation.init(responseString).getJSONArray("notifications");

                Log.d(PullNotificationService.class.getSimpleName(), "New notifications " + jsonArray.length());

                if (jsonArray.length() > 0) {

                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject notification = jsonArray.getJSONObject(index);
                        // Each item has its own try, so one bad notification neither stops the
                        // rest nor prevents l_pull_t from being saved.
                        try{
                            showNotification(notification, PullNotificationService.this);
                        }catch (Exception e){
                            FirebaseAnalytics.getInstance(context).logEvent("showNotification-PULL-NULL", null);
                            GoogleAPIUtil.getInstance().trackEvent("showNotification", "PULL - NULL POINTER EXCEPTION", "" + e.getMessage());
                        }

                    }
                }

                // Saved only after the whole array has been processed; onHandleIntent reads this
                // key back through getPrefString.
                SharedPref.getInstance().setPref("l_pull_t", System.currentTimeMillis());

            } catch (Exception e) {
                FirebaseAnalytics.getInstance(context).logEvent("Pull Notification" + e.getMessage(), null);
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }
        }
    }

    /**
     * Forwards a bundle to MyFirebaseMessagingService.sendNotif using the context captured by the
     * last onCreate; before any onCreate the call does nothing.
     */
    public static void handleNotificationReceived(Bundle bundle){
        Patch patch = EvdezoCrashReporter.getPatch(PullNotificationService.class, "handleNotificationReceived", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(PullNotificationService.class).setArguments(new Object[]{bundle}).toPatchJoinPoint());
        } else {
            if (context != null) {
                try {
                    MyFirebaseMessagingService.sendNotif(bundle , context.getApplicationContext());
                } catch (Throwable e) {
                    FirebaseAnalytics.getInstance(context).logEvent("Pull Notification - sendNotif", null);
                }
            }
        }
    }

    public static void cancelNotif(Bundle bundle){
        Patch patch = EvdezoCrashReporter.getPatch(PullNotificationService.class, "cancelNotif", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(PullNotificationService.class).setArguments(new Object[]{bundle}).toPatchJoinPoint());
        } else {
            if (context != null) {
                // A new GCMUtil is built on each call and kept in the static field.
                gcmUtil = new GCMUtil(context);
                gcmUtil.cancelNotification(bundle);
            }
        }
    }

    @Override
    public void onError(Request request, String errorType, String errorMessage, int errorCode) {
        // Part of CallbackWrapper; with no patch this method does nothing.
        Patch patch = EvdezoCrashReporter.getPatch(PullNotificationService.class, "onError", Request.class, String.class, String.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, errorType, errorMessage, new Integer(errorCode)}).toPatchJoinPoint());
        }
    }

    /**
     * NullPointerException is unchecked, so the throws clause forces nothing on callers; onSucess
     * wraps each call in a catch for any Exception.
     */
    public void showNotification(JSONObject notification, Context mContext) throws NullPointerException {
        Patch patch = EvdezoCrashReporter.getPatch(PullNotificationService.class, "showNotification", JSONObject.class, Context.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{notification, mContext}).toPatchJoinPoint());
        } else {
            if (mContext != null) {
                try {

                    // options tags the item as a pull under "t" and records the local display time
                    // under "n" in yyyy-MM-dd HH:mm:ss form.
                    JSONObject options = new JSONObject();
                    options.put("t", "pull");
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = df.format(Calendar.getInstance().getTime());
                    options.put("n", date);


                    // extra_details is fetched through JSONUtil.toMap and parsed again as JSON; if
                    // the key is missing, get returns null and toString throws
                    // NullPointerException, which is not a JSONException and so reaches the
                    // per-item catch in onSucess.
                    JSONObject objectDetails = JSONObjectInstrumentation.init(JSONUtil.toMap(notification).get("extra_details").toString());
                    // getString throws JSONException when "type" is absent, which the catch below
                    // logs, and the item is not shown.
                    String type = objectDetails.getString("type");
                    // Case-insensitive, so "Carousel" or "BANNER-DUO" also take the bundle path;
                    // every other type goes to GCMUtil with the raw map.
                    if (type != null && ( type.equalsIgnoreCase("carousel") || type.equalsIgnoreCase("banner-duo"))) {
                        MyFirebaseMessagingService.sendNotif(setAndGetBundle(notification , options , objectDetails) , mContext);
                    }else {
                        GCMUtil.showNotification(JSONUtil.toMap(notification), mContext, options, true);

                    }


                    // Analytics are sent only after the display call returned without throwing.
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "Pull");
                    bundle.putString("notifiable_id", notification.optString("notifiable_id"));
                    if (mContext != null) {
                        FirebaseAnalytics.getInstance(mContext).logEvent("Notification", bundle);
                    }
                    GoogleAPIUtil.getInstance().trackEvent("Notification", "Pulled", notification.optString("notifiable_id"), true);
                    GoogleAPIUtil.getInstance().trackEvent("Notification", "Pulled Type", "" + notification.optString("notifiable_type"), true);
                    Log.d("Notification", "Notification sent successfully . " + notification.optString("id"));

                } catch (JSONException e) {
                    GoogleAPIUtil.getInstance().logCaughtException(e);
                    FirebaseAnalytics.getInstance(mContext).logEvent("Pull Notification", null);
                }
            }
        }
    }

    // Builds the carousel notification bundle from the comma-separated values in the extra details.
    public static Bundle setAndGetBundle(JSONObject notification , JSONObject options , JSONObject objectDetails){
        Patch patch = EvdezoCrashReporter.getPatch(PullNotificationService.class, "setAndGetBundle", JSONObject.class, JSONObject.class, JSONObject.class);
        if (patch != null) {
            return (Bundle) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(PullNotificationService.class).setArguments(new Object[]{notification, options, objectDetails}).toPatchJoinPoint());
        } else {
            // Created before the try, so a JSONException part-way through still returns the keys
            // already put, as a partial bundle.
            Bundle bundle = new Bundle();
            try {

                JSONArray imagesArray = new JSONArray();
                JSONArray deepLinksArray = new JSONArray();
                JSONArray pricesArray = new JSONArray();
                JSONArray typesArray = new JSONArray();
                JSONObject payload = new JSONObject();
                // images, deeplinks, prices and types are each split on commas into matching JSON
                // arrays, e.g. "x,y" gives ["x","y"]; getString throws on a missing key, so all
                // four must be present.
                String imagesURL = objectDetails.getString("images");
                String[] imagesURLArray;
                if (imagesURL != null) {
                    imagesURLArray = imagesURL.split(",");

                    for (String s : imagesURLArray) {
                        imagesArray.put(s);
                    }
                }

                String deepLinkURL = objectDetails.getString("deeplinks");
                String[] deepLinkURLArray;
                if (deepLinkURL != null) {
                    deepLinkURLArray = deepLinkURL.split(",");
                    for (String s : deepLinkURLArray) {
                        deepLinksArray.put(s);
                    }
                }

                String prices = objectDetails.getString("prices");
                String[] pricesArrayString;
                if (prices != null) {
                    pricesArrayString = prices.split(",");
                    for (String s : pricesArrayString) {
                        pricesArray.put(s);
                    }
                }

                String typesString = objectDetails.getString("types");
                String[] typesArrayString;
                if (typesString != null) {
                    typesArrayString = typesString.split(",");
                    for (String s : typesArrayString) {
                        typesArray.put(s);
                    }
                }

                // length counts the characters left after removing commas, so "3,2,4" gives 3; it
                // sizes framesArray, which holds one entry per comma-separated value.
                String frames = objectDetails.getString("frames_val");
                int length = 0;
                if (frames != null)
                    length = frames.replace(",", "").length();
                int totalFrame = 0;

                bundle.putString("type", notification.getString("type"));
                String[] framesArray = new String[length];
                int index = 0;
                if (frames != null) {
                    // Each value is stored and added up; for "3,2,4" totalFrame becomes 9 and
                    // index 3. A non-numeric value throws NumberFormatException, which the
                    // JSONException catch does not take, so it reaches the caller.
                    for (String s :
                            frames.split(",")) {
                        framesArray[index] = s;
                        totalFrame += Integer.parseInt(s);
                        index++;
                    }
                }

                // total is the sum of frames, length the number of values parsed, and frames only
                // the first value, "3" for "3,2,4"; framesArray[0] requires at least one slot.
                bundle.putInt("total", totalFrame);
                bundle.putInt("length", index);
                bundle.putString("frames", framesArray[0]);

                bundle.putBoolean("showing_carousel_frame", true);
                bundle.putString("notifiable_id", notification.optString("notifiable_id"));
                bundle.putString("notifiable_type", notification.optString("notifiable_type"));
                bundle.putString("notification_id", notification.optString("notification_id"));
                bundle.putString("contentTitle", notification.optString("contentTitle"));
                bundle.putString("big_text", notification.optString("big_text"));
                bundle.putString("message", notification.optString("description"));
                bundle.putString("frames_val", frames);
                // For a non-null objectDetails the instanceof test holds, so the string comes from
                // JSONObjectInstrumentation.toString.
                bundle.putString("extra_details", !(objectDetails instanceof JSONObject) ? objectDetails.toString() : JSONObjectInstrumentation.toString((JSONObject) objectDetails));
                bundle.putBoolean("action_incomplete", false);


                payload.put("images", imagesArray);
                payload.put("deeplinks", deepLinksArray);
                payload.put("prices", pricesArray);
                payload.put("types", typesArray);


                // options belongs to the caller, so these "t" and "n" values overwrite the ones
                // already set on the object showNotification passed in.
                options.put("t", "pull");
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = df.format(Calendar.getInstance().getTime());
                options.put("n", date);
                // payload and options go into the bundle as JSON strings, since a Bundle cannot
                // hold a JSONObject.
                bundle.putString("payload", !(payload instanceof JSONObject) ? payload.toString() : JSONObjectInstrumentation.toString((JSONObject) payload));
                bundle.putString("options", !(options instanceof JSONObject) ? options.toString() : JSONObjectInstrumentation.toString((JSONObject) options));

            } catch (JSONException e) {
                // context is null when no service instance has been created, and the error is then
                // not logged.
                if (context != null) {
                    FirebaseAnalytics.getInstance(context).logEvent("Pull Notification" + e.getMessage(), bundle);
                }
            }
            return bundle;
        }
    }
}
