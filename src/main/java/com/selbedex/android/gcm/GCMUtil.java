/*
 * Turns push payloads into Android notifications and keeps a local record of which notification
 * ids were delivered. Bundle payloads go through createNotification or createNotificationAsync
 * into buildNotification. That method picks a banner-duo layout, a carousel frame or a plain
 * notification, posts it through NotificationManagerCompat and then calls markAsDelivered. Map
 * payloads take the simpler showNotification path. markAsDelivered and isDeliveredAlready share
 * the comma-separated "d_n_l" preference, so an id already recorded is normally not posted again.
 * storeGCMRegisterId saves the registration along with a version and a time, which
 * isDeviceHasValidGCMRegistrationId later checks; carousel state (RemoteViews, cached frames,
 * frame count) lives on each instance.
 */
package com.selbedex.android.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selbedex.android.R;
import com.selbedex.android.SplashScreen;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.DeviceInfoUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.StringUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is itself a notification builder. Every method first asks EvdezoCrashReporter for
 * a patch under the name and parameter classes given in its getPatch call, and when one exists the
 * patch result is returned and the body below never runs. The lookup uses those literal names and
 * class lists, so changing a method's parameters means changing its class list as well, and
 * several methods share a name like "a" or "b", told apart only by those lists.
 */
@EvdezoInclude
public class GCMUtil extends NotificationCompat.Builder {

    /**
     * Context the builder was created with; every intent, resource lookup and
     * NotificationManagerCompat call on this instance uses it, and buildNotification returns early
     * when it is null.
     */
    public Context context;
    public static final String T = "GCMUtil";
    /**
     * Chooses between the two icon sets in getNotificationIcon and getbigicon.
     */
    public static String buildName = "Selbedex";
    /**
     * Expanded layout shared by the banner-duo and carousel paths. createBannerDuoNotification
     * replaces it on each call, while updateCarouselViews creates it only while it is still null
     * and then keeps rebinding the same views. Both attach it as the notification's
     * bigContentView.
     */
    private RemoteViews remoteViews = null;
    /**
     * Frames from buildFrames, kept on this instance once getFrames has stored them, so later
     * frame updates on the same builder skip rebuilding from the payload.
     */
    private JSONArray cachedFrames;
    /**
     * Number of payload images handled by the last buildFrames call; getFrames compares it with
     * the frame size to decide whether to keep the frames.
     */
    private int frameCount = 0;

    /**
     * createNotification makes a fresh instance on the application context for each Bundle, so
     * carousel state is only shared when the same instance is reused, as createNotificationAsync
     * does.
     */
    public GCMUtil(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns true only when all of these hold: a send time was saved under "rilst"; the version
     * saved in "pav" is absent or equals the installed version; "app_updated" is not true; at most
     * 172800000 ms have passed since the send; and the "device_already_registered_with_gcm" config
     * flag is set.
     */
    public static boolean isDeviceHasValidGCMRegistrationId(Context context) {
        boolean validGCMRegistrationId = false;
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "isDeviceHasValidGCMRegistrationId", Context.class);
        if (patch != null) {
            // Conversions.booleanValue unwraps the patch's boxed result into the method's
            // primitive return type.
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(GCMUtil.class).setArguments(new Object[]{context}).toPatchJoinPoint()));
        }
        String prefAppVersion = (String) SharedPref.getInstance().getPrefString("pav");
        int appVersion = DeviceInfoUtil.getAppVersion(context);
        String registerOnServerTime = (String) SharedPref.getInstance().getPrefString("rilst");
        Object appUpdated = SharedPref.getInstance().getPref("app_updated");
        // A null "pav" skips the version comparison, but a non-numeric one makes parseInt throw
        // NumberFormatException out of this method.
        if (registerOnServerTime != null && ((prefAppVersion == null || Integer.parseInt(prefAppVersion) == appVersion) && (appUpdated == null || !appUpdated.equals(true)))) {
            long delta = System.currentTimeMillis() - Long.valueOf(registerOnServerTime.toString()).longValue();
            // 172800000 ms is 48 hours. A time stored 47 hours ago gives a delta of 169200000 and
            // passes; 49 hours gives 176400000, so the method returns false.
            if (delta <= 172800000) {
                validGCMRegistrationId = AppConfig.getInstance().getBoolean("device_already_registered_with_gcm");
            }
        }
        return validGCMRegistrationId;
    }

    /**
     * Builds and posts on the caller's thread, using a new instance on the application context, or
     * on the passed context when that is null. The result is true whenever buildNotification
     * returns, because failures inside its try block are caught there.
     */
    public boolean createNotification(final Bundle data, Context context) throws Throwable{
        boolean status = false;
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "createNotification", Bundle.class, Context.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data, context}).toPatchJoinPoint()));
        }
        Context appContext = this.context.getApplicationContext();
        if (appContext == null) appContext = context;
        GCMUtil gcmUtil = new GCMUtil(appContext);
        buildNotification(gcmUtil, data);
        status = true;
        return status;
    }

    /**
     * Shared by every instance, so only one carousel frame check, update and delivery record runs
     * at a time across threads.
     */
    private static final Object lock = new Object();

    /**
     * Returns true as soon as the task is queued. The notification is built later on an AsyncTask
     * thread, and the caller never learns whether that build succeeded.
     */
    public boolean createNotificationAsync(final Bundle data) throws Throwable{
        boolean status = false;
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "createNotificationAsync", Bundle.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint()));
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Passing this instance, rather than a new one, means this builder's own
                    // RemoteViews and cached frames are the ones filled in.
                    GCMUtil.this.buildNotification(GCMUtil.this, data);
                } catch (Throwable t) {
                    // failures while building the notification are ignored
                }
                return null;
            }
        }.execute(null, null, null);
        status = true;
        return status;
    }

    /**
     * Returns true on every path after the patch check, because the request's outcome is never
     * read. The registration id is saved before the request; the version and the send time are
     * saved after it.
     */
    public static boolean storeGCMRegisterId(final String regId, Context context) {
        boolean registered = true;
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "storeGCMRegisterId", String.class, Context.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(GCMUtil.class).setArguments(new Object[]{regId, context}).toPatchJoinPoint()));
        }
        // Store registration Id in Shared Preference
        SharedPref.getInstance().setPref("notification_reg_id", regId);
        // Setting "app_updated" to false lets isDeviceHasValidGCMRegistrationId pass its update
        // check again.
        SharedPref.getInstance().setPref("app_updated",false);

        Properties headerProperties;
        headerProperties = new Properties();
        headerProperties.setProperty("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$

        String requestUrl = "mobile_app_users.json"; //$NON-NLS-1$

        HashMap<String, Object> requestBodyMap = new HashMap<String, Object>();
        // The registration id is added to the device info map, and the map is nested under
        // "mobile_app_user", so the body reads {"mobile_app_user":{...device fields...,
        // "notification_reg_id": regId}}.
        HashMap<String, String> infoMap = DeviceInfoUtil.getDeviceInfo(null);
        infoMap.put("notification_reg_id", regId); //$NON-NLS-1$
        requestBodyMap.put("mobile_app_user", new JSONObject(infoMap));
        HttpClientHelper httpClientHelper = HttpClientHelper.getInstance();
        httpClientHelper.request(1, requestUrl, headerProperties,
                new JSONObject(requestBodyMap).toString(), null);
        // isDeviceHasValidGCMRegistrationId uses this version and send time to bound how long a
        // registration counts as valid.
        final int appVersion = DeviceInfoUtil.getAppVersion(context);
        SharedPref.getInstance().setPref("pav", appVersion);
        SharedPref.getInstance().setPref("rilst", System.currentTimeMillis());

        return registered;
    }

    /**
     * Scans the comma-separated id list that markAsDelivered writes under "d_n_l"; a null or blank
     * list means nothing was delivered. For example, the list "12,abc,40" with id 40 logs one
     * analytics event for "abc" and returns true.
     */
    public static boolean isDeliveredAlready(int id, Context context) {
        boolean delivered = false;
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "isDeliveredAlready", int.class, Context.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(GCMUtil.class).setArguments(new Object[]{id, context}).toPatchJoinPoint()));
        }
        final String IdString = (String) SharedPref.getInstance(context).getPrefString("d_n_l");
        if (null != IdString && IdString.trim().length() > 0) {
            String[] Ids = IdString.split(",");
            for (int i = 0; i < Ids.length; i++) {
                try {
                    if (id == Integer.parseInt(Ids[i])) {
                        delivered = true;
                        break;
                    }
                } catch (java.lang.NumberFormatException e) {
                    // A non-numeric entry is logged and skipped, so the remaining ids are still
                    // compared.
                    FirebaseAnalytics.getInstance(context).logEvent("Notif-isDelivered-null", null);
                }
            }
        }
        return delivered;
    }

    /**
     * Posts a simple notification from a map payload, taking the id from "notification_id", the
     * title from "contentTitle" and the text from "description". Only a positive id that has not
     * been delivered gets posted. Otherwise a pushed notification is still reported as delivered,
     * and a missing title only records an analytics event.
     */
    public static void showNotification(final Map<String, Object> data, final Context context, final JSONObject payload, boolean pushedNotification) {
        // Stays -1 when the id is missing or cannot be parsed, which sends the call to the
        // duplicate branch below.
        int notificationId = -1;
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "showNotification", Map.class, Context.class, JSONObject.class, boolean.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(GCMUtil.class).setArguments(new Object[]{data, context, payload, pushedNotification})
                    .toPatchJoinPoint());
            return;
        }
        // The id is parsed from the value's string form, so both Integer and String values are
        // accepted.
        if (data.containsKey("notification_id")) {
            try {
                notificationId = Integer.parseInt(data.get("notification_id").toString());
            } catch (NumberFormatException e) {
                GoogleAPIUtil.getInstance().logCaughtException(e);
                FirebaseAnalytics.getInstance(context).logEvent("Notif-show-NumberFormat", null);
            }
        }
        Object contTitle = data.get("contentTitle");
        final String contentTitle = (contTitle != null) ? contTitle.toString() : null;
        if (contentTitle != null && !StringUtils.isEmpty(contentTitle)) {
            if (notificationId > 0 && !isDeliveredAlready(notificationId, context)) {
                final int id = notificationId;
                // Building, posting and the delivery record all run on an AsyncTask thread rather
                // than on the caller's thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setSmallIcon(getSmallIconResId());
                        Bitmap largeIcon = getBigIcon(context);
                        if (largeIcon != null) {
                            builder.setLargeIcon(largeIcon);
                        }
                        builder.setAutoCancel(true);
                        builder.setContentTitle(contentTitle);
                        // A missing "description" leaves the notification with a title only.
                        Object message = data.get("description");
                        if (message != null) {
                            builder.setContentText(message.toString());
                        }
                        // A tap opens the app at SplashScreen with every entry as a string extra, as
                        // NotifUtil's notifications do.
                        Intent intent = new Intent(context, SplashScreen.class);
                        for (String key : data.keySet()) {
                            intent.putExtra(key, String.valueOf(data.get(key)));
                        }
                        // The id doubles as the PendingIntent request code, so each notification
                        // id keeps its own intent, and FLAG_UPDATE_CURRENT only refreshes the
                        // extras when the same id is repeated.
                        builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        // Posting under an id replaces any notification already shown with that
                        // id.
                        NotificationManagerCompat.from(context).notify(id, builder.build());
                        try {
                            // String concatenation turns a missing "notifiable_type" into the text
                            // "null", so the ProductCategory check in markAsDelivered simply does
                            // not match.
                            markAsDelivered(id, "" + data.get("notifiable_type"), payload, context);
                        } catch (Exception e) {
                            // delivery tracking is best effort
                        }
                        return null;
                    }
                }.execute(null, null, null);
            } else {
                // Reached both for an id already in "d_n_l" and for any id that is zero or below,
                // including the -1 left when parsing failed.
                Log.d(T, "Duplicate Notification: " + notificationId);
                // For a pushed notification the delivery report is sent again even though nothing
                // is shown, and notificationId may be -1 here.
                if(pushedNotification) {
                    try {
                        markAsDelivered(notificationId, "" + data.get("notifiable_type"), payload, context);
                    } catch (Exception e) {
                        FirebaseAnalytics.getInstance(context).logEvent("Notif-markasdel-pull", null);
                    }
                }
            }
        } else {
            Log.d(T, "Empty Notification: " + notificationId);
            GoogleAPIUtil.getInstance().trackEvent("Notification", "Empty Notification", "" + notificationId, true);
        }
    }

    /**
     * Records a shown notification locally, then reports it to the server. The local part sits in
     * one try and updates the stored payload map, the unread list and the delivered list; its
     * failures only log an event, and the server request below still runs. Anything thrown after
     * that try reaches the caller through the declared Exception.
     */
    static void markAsDelivered(int notifiId, String notifiableType, JSONObject payload, Context context) throws Exception {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "b", int.class,
                String.class, JSONObject.class, Context.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(GCMUtil.class).setArguments(new Object[]{notifiId, notifiableType, payload, context})
                    .toPatchJoinPoint());
            return;
        }

        try {
            // save notification id to deliver as delivered status to server.
            String IdString = (String) SharedPref.getInstance().getPrefString("d_n_l");
            // The payload is stored under its id only when a "p_n_l" object already exists, and it
            // is removed again after the server request below.
            String payloadString = (String) SharedPref.getInstance().getPrefString("p_n_l");
            if (payloadString != null) {
                try {
                    JSONObject payloadObject = new JSONObject(payloadString);
                    payloadObject.put(String.valueOf(notifiId), payload);
                    SharedPref.getInstance().setPref("p_n_l", payloadObject.toString());
                } catch (JSONException e) {
                    FirebaseAnalytics.getInstance(context).logEvent("Notif-markasdeliver-json", null);
                }
            }

            //storing only latest 30 ids as notification unread list.
            String unreadNotificationList = SharedPref.getInstance().getPrefString("unread_notifcation_list");
            List<String> unreadList;
            if (unreadNotificationList != null && !unreadNotificationList.isEmpty() && !unreadNotificationList.equals("")) {
                unreadList = new ArrayList<>(Arrays.asList(unreadNotificationList.split(",")));
            } else {
                unreadList = new ArrayList<>();
            }
            // Duplicates are skipped in the unread list, whereas the delivered list below appends
            // the id on every call.
            boolean matchFound = false;
            for(String id : unreadList){
                if(id.equals(""+notifiId)){
                    matchFound = true;
                    break;
                }
            }
            if(!matchFound){
                unreadList.add("" + notifiId);
            }
            int unreadListSize = unreadList.size();
            // The oldest ids sit at the front, so trimming removes index 0 repeatedly: 32 ids lose
            // the first two, leaving the newest 30.
            if (unreadListSize > 30) {
                for (int i=0; i < unreadListSize - 30; i++) {
                    unreadList.remove(0);
                }
            }
            SharedPref.getInstance().setPref("unread_notifcation_list", StringUtils.join(unreadList, ","));

            // Starting from an empty array keeps a null or blank stored list from becoming a
            // single blank entry, which isDeliveredAlready would fail to parse.
            String[] notifaArray = {};
            if (IdString != null && IdString.trim().length() > 0) {
                notifaArray = IdString.split(",");
            }
            List<String> notifaList = new ArrayList<>(Arrays.asList(notifaArray));
            notifaList.add(""+ notifiId);
            int listSize = notifaList.size();

            // keep only the latest 30 ids in the list.
            if (listSize > 30) {
                for (int i=0; i < listSize - 30; i++) {
                    notifaList.remove(0);
                }
            }
            // For ProductCategory the id is also saved under "p_n_i". These notifications are
            // posted with their type as tag and id 1, so they share one slot, and this preference
            // holds the latest id.
            if(notifiableType != null){
                if("ProductCategory".equals(notifiableType)){
                    Log.d("notifiable_type is",("ProductCategory"+notifiableType));
                    Integer prodcat = notifiId;
                    SharedPref.getInstance().setPref("p_n_i",prodcat);
                }
            }
            Log.d("SharedPref is","p_n_i");

            // Writing this list is what makes isDeliveredAlready return true for the id from now
            // on, until it is trimmed out by newer ids.
            SharedPref.getInstance().setPref("d_n_l", StringUtils.join(notifaList, ","));
            GoogleAPIUtil.getInstance().trackEvent("Notification", "Delivered", "" + notifiId, true);
        } catch (Exception e) {
            FirebaseAnalytics.getInstance(context).logEvent("notif-markasdeliv-except", null);
        }

        //mark notification as delivered on the server.
        Properties headerProperties = new Properties();
        headerProperties.setProperty("Content-Type", "application/json");

        JSONObject params;

        // A null payload sends an empty JSON object as the request body.
        if (payload == null) {
            params = new JSONObject();
        } else {
            params = payload;
        }

        Context appContext = context;
        HttpClientHelper httpClientHelper = HttpClientHelper.getInstance(context);
        // The path embeds the id; for example, id 57 posts to
        // "push_notifications/57/notification_delivered.json".
        httpClientHelper.request(1, "push_notifications/" + notifiId
                + "/notification_delivered.json", headerProperties, params.toString(),
                null, "notifanalytics");
        if (appContext != null) {
            String payloadString = (String) SharedPref.getInstance(context).getPrefString("p_n_l");
            if (payloadString != null) {
                try {
                    JSONObject payloadObject = new JSONObject(payloadString);
                    // Drops the payload that was stored for this id earlier in the same call.
                    payloadObject.remove(String.valueOf(notifiId));
                    SharedPref.getInstance(context).setPref("p_n_l", payloadObject.toString());
                } catch (JSONException e) {
                    FirebaseAnalytics.getInstance(context).logEvent("notif-markasdeliv-json", null);
                }
            }
        }
    }

    /**
     * Fills the given builder from the bundle, then picks a layout by API level and payload. On
     * Jelly Bean and later, type "banner-duo" posts a two-image layout and a set
     * "showing_carousel_frame" flag posts a carousel frame; only these two kinds are posted on
     * that path. Below Jelly Bean a plain notification is posted. Each posting is followed by
     * markAsDelivered, and any Throwable in the try is logged with the bundle as event parameters.
     */
    private GCMUtil buildNotification(GCMUtil gcmUtil, Bundle data) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "a", GCMUtil.class, Bundle.class);
        if (patch != null) {
            return (GCMUtil) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{gcmUtil, data}).toPatchJoinPoint());
        }

        // With no context nothing can be built, so the builder is returned untouched.
        if(gcmUtil.context == null) return gcmUtil;
        gcmUtil.setSubText(gcmUtil.getBigText(data));
        gcmUtil.setSubText(gcmUtil.getBigText(data));
        gcmUtil.applyIcons();
        gcmUtil.setContentTitle(gcmUtil.getTitle(data));
        gcmUtil.setContentText(gcmUtil.getMessage(data));
        try {

            // Clicks and dismissals both go to VnkIntentService and are told apart by action.
            // createActionIntent also writes "packageName" into data itself, so later copies of
            // the bundle carry it.
            gcmUtil.setContentIntent(gcmUtil.createActionIntent("notification_clicked",data));
            gcmUtil.setDeleteIntent(gcmUtil.createActionIntent("notification_deleted", data));
            String notifiableType = data.getString("notifiable_type");
            // A missing or malformed "options" string throws here, so nothing is posted and
            // control ends in the catch below.
            JSONObject payloadObj = new JSONObject(data.getString("options"));
            String notificationId = data.getString("notification_id");
            // 1 is the fallback id when "notification_id" is empty or not a number.
            int Id = 1;
            if (!TextUtils.isEmpty(notificationId)){
                try {
                    Id = Integer.parseInt(notificationId);
                } catch(NumberFormatException nfe) {}
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                String type = data.getString("type");
                if(type != null && type.equalsIgnoreCase("banner-duo")){
                    if (!isDeliveredAlready(Id, gcmUtil.context.getApplicationContext())){
                        gcmUtil.createBannerDuoNotification(data);
                        markAsDelivered(Id, notifiableType, payloadObj, gcmUtil.context.getApplicationContext());
                    }

                } else if (data.getBoolean("showing_carousel_frame")) {
                    // The lock spans the delivered check, the update and markAsDelivered, so two
                    // threads cannot both see the id as new and post the same frame twice.
                    synchronized (lock) {
                        data.putBoolean("showing_carousel_frame", true);
                        // A set "action_incomplete" reposts the frame even after delivery, which
                        // lets an id already recorded be redrawn.
                        if (data.getBoolean("action_incomplete") || !isDeliveredAlready(Id, gcmUtil.context.getApplicationContext())) {
                            gcmUtil.updateCarouselNotification(data);
                            markAsDelivered(Id, notifiableType, payloadObj, gcmUtil.context.getApplicationContext());
                        }
                        // The flag is cleared before the lock is released, so this bundle will not
                        // take the carousel branch again unless the flag is set anew.
                        data.putBoolean("showing_carousel_frame", false);
                    }
                }
            }else {
                if(!isDeliveredAlready(Id, gcmUtil.context.getApplicationContext())) {
                    gcmUtil.createNormalNotification(data);
                    markAsDelivered(Id, notifiableType, payloadObj, gcmUtil.context.getApplicationContext());
                }
            }
        } catch (Throwable t) {
            FirebaseAnalytics.getInstance(context).logEvent("Notif-notifBuilder", data);
        }
        return gcmUtil;
    }

    /**
     * Cancels using the same key the create methods posted with: the ProductCategory type as tag
     * with id 1, or otherwise the parsed id (1 when missing or invalid). Always returns true.
     */
    public boolean cancelNotification(final Bundle data) {
        boolean status = true;
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "cancelNotification", Bundle.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint()));
        }
        String notificationId = data.getString("notification_id");
        int id = 1;
        if (!TextUtils.isEmpty(notificationId)){
            try {
                id = Integer.parseInt(notificationId);
            } catch(NumberFormatException nfe) {}
        }
        String notifiableType = data.getString("notifiable_type");
        if (notifiableType != null && notifiableType.equalsIgnoreCase("ProductCategory")) {
            NotificationManagerCompat.from(context).cancel(notifiableType, 1);
        } else
            NotificationManagerCompat.from(context).cancel(id);
        return status;
    }

    private String getMessage(Bundle data) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "h", Bundle.class);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint());
        }
        return data.getString("message");
    }

    /**
     * May return null; setNotificationStyle then falls back to the message for the summary.
     */
    private String getBigText(Bundle data) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "g", Bundle.class);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint());
        }
        return data.getString("big_text");
    }

    private String getTitle(Bundle data) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "f", Bundle.class);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint());
        }
        // "SELBEDEX" is the title whenever "contentTitle" is absent.
        return data.getString("contentTitle", "SELBEDEX");
    }

    /**
     * Used only by createBannerDuoNotification; carousel images come from the payload's "images"
     * array instead.
     */
    private String getBigImageUrl(Bundle data) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "e", Bundle.class);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint());
        }
        return data.getString("big_image");
    }

    /**
     * Only the presence of the key counts; its value is never read here.
     */
    private boolean hasBigImage(Bundle data) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "d", Bundle.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint()));
        }
        return data.containsKey("big_image");
    }

    /**
     * Posts the plain notification with default sound, vibration and lights, a style from
     * setNotificationStyle and a click intent to VnkIntentService. ProductCategory notifications
     * use their type as tag and id 1, so each new one replaces the previous one; all others use
     * the parsed id, or 1 when it is missing.
     */
    public void createNormalNotification(Bundle data) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "createNormalNotification", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint());
            return;
        }
        this.setAutoCancel(true);
        String notifiableType = data.getString("notifiable_type");
        this.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS);
        setNotificationStyle(context, data);
        // The content intent set by buildNotification is set again here; FLAG_CANCEL_CURRENT in
        // createActionIntent replaces the earlier PendingIntent that has the same action and
        // request code.
        this.setContentIntent(createActionIntent("notification_clicked",data));
        Notification notification = this.build();
        String notificationId = data.getString("notification_id");
        int nId = 1;
        if (!TextUtils.isEmpty(notificationId)){
            try {
                nId = Integer.parseInt(notificationId);
            } catch(NumberFormatException nfe) {}
        }
        if (notifiableType != null && notifiableType.equalsIgnoreCase("ProductCategory")) {
            NotificationManagerCompat.from(context).notify(notifiableType,1,
                    notification);
        } else
        NotificationManagerCompat.from(context).notify(nId,
            notification);
    }

    /**
     * Posts a two-image layout with title, message, app icon and the "big_image" bitmap, and each
     * half opens its own deeplink from the payload's "deeplinks" array. Request codes 0 and 1 keep
     * the two click intents apart. A missing or too-short "deeplinks" array makes this throw;
     * buildNotification catches that, so nothing is posted or marked delivered.
     */
    private void createBannerDuoNotification(Bundle data) throws Throwable{
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "c", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint());
            return;
        }
        String notificationId = data.getString("notification_id");
        int id = 1;
        if (!TextUtils.isEmpty(notificationId)){
            try {
                id = Integer.parseInt(notificationId);
            } catch(NumberFormatException nfe) {}
        }
        String notifiableType = data.getString("notifiable_type");
        JSONObject payload = new JSONObject(data.getString("payload"));
        JSONArray deeplinksjsonArray = payload.optJSONArray("deeplinks");
        String packageName = context.getApplicationContext().getPackageName();
        remoteViews = new RemoteViews(packageName, R.layout.banner_duo_layout);
        remoteViews.setTextViewText(R.id.notification_title, getTitle(data));
        remoteViews.setTextViewText(R.id.notification_message, data.getString("message"));
        remoteViews.setImageViewResource(R.id.app_icon_image, R.drawable.app_icon);

        // A null bitmap from ImageUtil leaves the layout's own image in place.
        Bitmap b = ImageUtil.getBitmapFromUrl(getBigImageUrl(data));
        if(b != null)
            remoteViews.setImageViewBitmap(R.id.imageView1, b);
        remoteViews.setOnClickPendingIntent(R.id.relativelayout1, createClickIntent("notification_clicked",data,deeplinksjsonArray.getString(0), 0));
        remoteViews.setOnClickPendingIntent(R.id.relativelayout2, createClickIntent("notification_clicked",data,deeplinksjsonArray.getString(1), 1));
        this.setDefaults(Notification.DEFAULT_LIGHTS);
        Notification notification = this.build();
        // bigContentView is assigned after build(), replacing any expanded view the builder
        // produced.
        notification.bigContentView = remoteViews;
        if (notifiableType != null && notifiableType.equalsIgnoreCase("ProductCategory")) {
            NotificationManagerCompat.from(context).notify(notifiableType, 1,
                    notification);
        } else
        NotificationManagerCompat.from(context).notify(id,
                notification);
    }

    /**
     * Draws one carousel frame. "frames_val" lists the item counts per frame that can be used,
     * "frame_position" picks one of them (the one before it goes into "prev_frame"), and
     * "position" picks which rotation of the items to show. When getFrames returns null, the
     * notification is cancelled instead of posted.
     */
    private void updateCarouselNotification(Bundle data) throws Throwable {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "a", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint());
            return;
        }
        if (context == null) return;
        String notifiableType = data.getString("notifiable_type");
        String framesVal = data.getString("frames_val");
        // Sized by "length", so a "frames_val" with more values than that overflows the array with
        // ArrayIndexOutOfBoundsException.
        String allFramesArray[] = new String[data.getInt("length")];
        String notificationId = data.getString("notification_id");
        int id = 1;
        if (!TextUtils.isEmpty(notificationId)){
            try {
                id = Integer.parseInt(notificationId);
            } catch(NumberFormatException nfe) {}
        }
        int totalFrames = data.getInt("total");
        JSONArray currentFramesArray;
        int count = 0;
        if (framesVal != null) {
            String framesValues[] = framesVal.split(",");
            for (String s : framesValues) {
                allFramesArray[count++] = s;
            }
        }
        int position = data.getInt("position");
        // A negative position wraps once by the total; for example, position -1 with total 5
        // becomes 4.
        if (position < 0) {
            position = position + totalFrames;
        }
        // Wraps frame_position into 0..count-1. With count 3, frame_position -1 gives (-1+3)%3 =
        // 2, and the previous frame is 1. Frame_position 0 gives 0, and the previous wraps from -1
        // to 2. A null "frames_val" leaves count at 0, and the modulo throws ArithmeticException.
        int current_frame_position = (data.getInt("frame_position") + count) % count;
        int previous_frame_position = current_frame_position - 1;
        if (previous_frame_position < 0) {
            previous_frame_position = count + previous_frame_position;
        }
        data.putString("frames", allFramesArray[current_frame_position]);
        data.putString("prev_frame", allFramesArray[previous_frame_position]);
        // getFrames and updateCarouselViews read the "frames" value stored just above, so these
        // puts must come first.
        currentFramesArray = getFrames(data);
        if (currentFramesArray != null) {
            int length = currentFramesArray.length();
            // Wraps again against the real number of frames; for example, position 4 with 3 frames
            // shows frame 1.
            int currentFrame = (position + length) % length;
            currentFramesArray = currentFramesArray.getJSONArray(currentFrame);
            updateCarouselViews(data, currentFramesArray, currentFrame);
            this.setDefaults(Notification.DEFAULT_LIGHTS);
            Notification notification = this.build();
            notification.bigContentView = remoteViews;
            if (notifiableType != null && notifiableType.equalsIgnoreCase("ProductCategory")) {
                NotificationManagerCompat.from(context).notify(notifiableType, 1,
                        notification);
            } else
            NotificationManagerCompat.from(context).notify(id,
                notification);
        } else {
            // No frames means some image lacked a price, type or deeplink, or the payload had no
            // more images than items per frame; in either case the shown notification is removed.
            if (notifiableType != null && notifiableType.equalsIgnoreCase("ProductCategory")) {
                NotificationManagerCompat.from(context).cancel(notifiableType, 1);
            } else
            NotificationManagerCompat.from(context).cancel(id);
        }
    }

    /**
     * Fills the carousel layout with up to three items of the chosen frame. "frames" (1 to 3)
     * picks the layout only while remoteViews is still null; after that the same views are
     * rebound. The next and previous buttons are wired only when "length" lists more than one
     * frame size.
     */
    private void updateCarouselViews(Bundle data, JSONArray currentFrames, int currentFrame) throws Throwable {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "a", Bundle.class, JSONArray.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data, currentFrames, currentFrame})
                    .toPatchJoinPoint());
            return;
        }
        // A non-numeric "frames" throws NumberFormatException, and a value outside 1 to 3 creates
        // no layout here.
        int frames = Integer.parseInt(data.getString("frames"));
        if (remoteViews == null) {
            if (frames == 1) {
                remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.carousel_1_layout);
            } else if (frames == 2) {
                remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.carousel_2_layout);
            } else if (frames == 3) {
                remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.carousel_3_layout);
            }
        }
        if (frames > 0) {
            remoteViews.setTextViewText(R.id.notification_title, getTitle(data));
            remoteViews.setTextViewText(R.id.notification_message, data.getString("message"));
            remoteViews.setImageViewResource(R.id.app_icon_image, R.drawable.app_icon);
            JSONObject income = currentFrames.getJSONObject(0);
            // Request codes 1 to 3 keep each slot's click intent separate from the others.
            bindCarouselItem(income, R.id.imageView1, R.id.textView2, R.id.textView1, R.id.relativelayout1, data, 1);
        }
        if (frames > 1) {
            JSONObject members = currentFrames.getJSONObject(1);
            bindCarouselItem(members, R.id.imageView2, R.id.textView4, R.id.textView3, R.id.relativelayout2, data, 2);
        }
        if (frames > 2) {
            JSONObject condition = currentFrames.getJSONObject(2);
            bindCarouselItem(condition, R.id.imageView3, R.id.textView6, R.id.textView5, R.id.relativelayout3, data, 3);
        }
        if (data.getInt("length") > 1) {
            // The fixed request codes 67 and 68 keep the two navigation intents apart from each
            // other and from the item click intents, and FLAG_UPDATE_CURRENT refreshes their
            // extras on each redraw.
            PendingIntent nextIntent = createFrameIntent("next_frame", data, currentFrame, 67);
            PendingIntent prevIntent = createFrameIntent("prev_frame", data, currentFrame, 68);
            remoteViews.setOnClickPendingIntent(R.id.next_button, nextIntent);
            remoteViews.setOnClickPendingIntent(R.id.prev_button, prevIntent);
        }
    }

    /**
     * Builds the frames and keeps them only when the payload had more images than items per frame;
     * otherwise it returns null and caches nothing, so the next call rebuilds. For example, 5
     * images with frame size 3 are cached, while 3 images with size 3 give null.
     */
    private JSONArray getFrames(Bundle data) throws Exception {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "b", Bundle.class);
        if (patch != null) {
            return (JSONArray) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint());
        }
        if (cachedFrames == null) {
            int frames = Integer.parseInt(data.getString("frames"));
            String payload = data.getString("payload");
            JSONArray cachedFrames = buildFrames(new JSONObject(payload), frames);
            if (frameCount > frames) {
                setCachedFrames(cachedFrames);
            } else {
                cachedFrames = null;
            }
        }
        return cachedFrames;
    }

    private void setCachedFrames(JSONArray cachedFrames) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "a", JSONArray.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{cachedFrames}).toPatchJoinPoint());
            return;
        }
        this.cachedFrames = cachedFrames;
    }

    /**
     * First checks that every image has a matching deeplink, price and type, returning null at the
     * first one missing, then builds one frame per image. Each frame takes frameSize consecutive
     * items starting at its image and wraps to the start: with 4 images and size 3, the frames use
     * items 0,1,2 / 1,2,3 / 2,3,0 / 3,0,1.
     */
    private JSONArray buildFrames(JSONObject payload, int frameSize) throws Exception {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "a", JSONObject.class, int.class);
        if (patch != null) {
            return (JSONArray) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{payload, frameSize}).toPatchJoinPoint());
        }
        JSONArray images = payload.optJSONArray("images");
        JSONArray deeplinks = payload.optJSONArray("deeplinks");
        JSONArray prices = payload.optJSONArray("prices");
        JSONArray types = payload.optJSONArray("types");
        JSONArray frames = new JSONArray();
        frameCount = 0;
        JSONArray finalImages = new JSONArray();
        JSONArray finalDeeplinks = new JSONArray();
        JSONArray finalPrices = new JSONArray();
        JSONArray finalTypes = new JSONArray();

        // A payload without "images" makes images.length() throw NullPointerException, which ends
        // in buildNotification's catch.
        for (int i = 0; i < images.length(); i++) {
            frameCount++;
            finalImages.put(images.getString(i));
            int tprice = prices != null ? prices.length() : 0;
            int tstype = types != null ? types.length() : 0;
            int tdeep = deeplinks != null ? deeplinks.length() : 0;
            // The three arrays must each be at least as long as images; checking per index returns
            // null at the first image past the shortest array.
            if (i < tprice && i < tstype && i < tdeep) {
                finalDeeplinks.put(deeplinks.getString(i));
            }else{
                return null;
            }
            if (prices != null) {
                finalPrices.put(prices.getString(i));
            }
            if (types != null) {
                finalTypes.put(types.getString(i));
            }
        }

        // each frame holds frameSize consecutive items, wrapping around the list
        for (int i = 0; i < finalImages.length(); i++) {
            JSONArray frame = new JSONArray();
            for (int j = 0; j < frameSize; j++) {
                JSONObject item = new JSONObject();
                int k = (i + j) % finalImages.length();
                item.put("image", finalImages.getString(k));
                item.put("deeplink", finalDeeplinks.getString(k));
                item.put("price", finalPrices.get(k));
                item.put("type", finalTypes.get(k));
                frame.put(item);
            }
            frames.put(frame);
        }
        return frames;
    }

    /**
     * Binds one carousel slot: its image, a click intent carrying the item's deeplink, and the
     * price and type texts. Each text view whose key is absent is hidden. Items from buildFrames
     * always carry both price and type, and an item without "image" or "deeplink" throws
     * JSONException.
     */
    private void bindCarouselItem(JSONObject object, int imageResId, int priceResId, int typeResId, int layoutResId, Bundle data, int requestCode) throws Throwable{
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "a", JSONObject.class, int.class, int.class,
                int.class, int.class, Bundle.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{object, imageResId, priceResId, typeResId,
                    layoutResId, data, requestCode}).toPatchJoinPoint());
            return;
        }
        // A null bitmap from ImageUtil leaves the slot's layout image as it was.
        Bitmap b = ImageUtil.getBitmapFromUrl(object.getString("image"));
        if(b != null) remoteViews.setImageViewBitmap(imageResId, b);
        remoteViews.setOnClickPendingIntent(layoutResId, createClickIntent("notification_clicked",data,object.getString("deeplink"), requestCode));
        if (object.has("price"))
            remoteViews.setTextViewText(priceResId, object.getString("price"));
        else
            remoteViews.setViewVisibility(priceResId, View.INVISIBLE);
        if (object.has("type"))
            remoteViews.setTextViewText(typeResId, object.getString("type"));
        else
            remoteViews.setViewVisibility(typeResId, View.INVISIBLE);
    }

    /**
     * Copies the bundle before adding "packageName" and "deeplink", so the caller's data stays
     * unchanged and each slot's intent carries its own deeplink. These intents share a target and
     * an action, so under FLAG_UPDATE_CURRENT only the request code keeps each slot's
     * PendingIntent separate.
     */
    private PendingIntent createClickIntent(String action, Bundle data, String string, int requestCode) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "a", String.class, Bundle.class, String.class,
                int.class);
        if (patch != null) {
            return (PendingIntent) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{action, data, string, requestCode})
                    .toPatchJoinPoint());
        }
        Bundle timeBundle=new Bundle(data);
        timeBundle.putString("packageName", context.getApplicationContext().getPackageName());
        timeBundle.putString("deeplink",string);
        Intent intent = new Intent(context, VnkIntentService.class);
        intent.setAction(action).putExtras(timeBundle);
        PendingIntent pendingIntent = PendingIntent.
                getService(context, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Copies the bundle and adds the frame shown now ("currentframe") and the current
     * "frame_position", so a next_frame or prev_frame request carries where the carousel currently
     * stands.
     */
    private PendingIntent createFrameIntent(String action, Bundle data, int currentFrame, int requestCode) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "a", String.class, Bundle.class, int.class,
                int.class);
        if (patch != null) {
            return (PendingIntent) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{action, data, currentFrame, requestCode})
                    .toPatchJoinPoint());
        }
        Bundle timeBundle=new Bundle(data);
        timeBundle.putString("packageName",context.getApplicationContext().getPackageName());
        timeBundle.putInt("currentframe",currentFrame);
        timeBundle.putInt("current_frame_position",data.getInt("frame_position"));
        Intent intent = new Intent(context, VnkIntentService.class);
        intent.setAction(action).putExtras(timeBundle);
        PendingIntent pendingIntent = PendingIntent.
                getService(context, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Unlike the other intent builders, this one writes "packageName" into the given bundle
     * itself. The parsed notification id is the request code, and FLAG_CANCEL_CURRENT drops any
     * earlier PendingIntent with the same action and id. Clicked and deleted intents differ by
     * action, so both can exist at once.
     */
    private PendingIntent createActionIntent(String action, Bundle bundle) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "a", String.class, Bundle.class);
        if (patch != null) {
            return (PendingIntent) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{action, bundle}).toPatchJoinPoint());
        }
        String notificationId = bundle.getString("notification_id");
        int id = 1;
        if (!TextUtils.isEmpty(notificationId)){
            try {
                id = Integer.parseInt(notificationId);
            } catch(NumberFormatException nfe) {}
        }
        bundle.putString("packageName", context.getApplicationContext().getPackageName());
        Intent notificationIntent = new Intent(context, VnkIntentService.class);
        notificationIntent.setAction(action).putExtras(bundle );
        PendingIntent pendingIntent = PendingIntent.
                getService(context, id, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Every API level gets the small icon from getSmallIconResId. Lollipop and later also get the
     * app icon as a large icon; decoding errors are logged and leave the large icon unset.
     */
    private void applyIcons() {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "c", (Class[]) null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setSmallIcon(getSmallIconResId());
            Bitmap icon = null;
            try {
                Resources res = context.getApplicationContext().getResources();
                icon = BitmapFactory.decodeResource(res,
                        R.drawable.app_icon);
                if(icon != null){
                    this.setLargeIcon(icon);
                }
            }catch(Throwable e){
                FirebaseAnalytics.getInstance(context).logEvent("Notification-setIcon", null);
                Log.d("error getResource", "GetBigIcon");
            }
        }else
            this.setSmallIcon(getSmallIconResId());
    }

    /**
     * The patch path converts the patch result to an int; otherwise API 21 and later get the
     * dedicated notification drawable and older versions get the app icon.
     */
    static int getSmallIconResId() {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "b", (Class[]) null);
        int smallIconResId = patch != null
                ? Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                .setTarget(GCMUtil.class).setArguments(new Object[0]).toPatchJoinPoint()))
                : (Build.VERSION.SDK_INT >= 21 ? 1 : 0) != 0 ? R.drawable.ic_selbedex_icon_notification : R.drawable.app_icon;
        return smallIconResId;
    }

    /**
     * Returns null for a null context or when decoding throws; showNotification and
     * setNotificationStyle then go without a large icon or picture.
     */
    private static Bitmap getBigIcon(Context context) {
        Bitmap icon = null;
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "b", Context.class);
        if (patch != null) {
            return (Bitmap) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(GCMUtil.class).setArguments(new Object[]{context}).toPatchJoinPoint());
        }
        if (context == null) return icon;
        try {
            Resources res = context.getApplicationContext().getResources();
            icon = BitmapFactory.decodeResource(res,
                    R.drawable.app_icon);
        } catch (Exception e) {
            FirebaseAnalytics.getInstance(context).logEvent("Notif-getbigicon-except", null);
        }
        return icon;
    }

    /**
     * With a "big_image" key, the expanded style shows the app icon bitmap from getBigIcon as the
     * picture, with the big text (or the message when that is absent) as summary. Without the key,
     * or when the icon cannot be decoded, the message is shown as big text.
     */
    private void setNotificationStyle(Context context, Bundle data) {
        Patch patch = EvdezoCrashReporter.getPatch(GCMUtil.class, "a", Context.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{context, data}).toPatchJoinPoint());
            return;
        }
        if (hasBigImage(data)) {

            String summary = getBigText(data);
            if (summary == null) {
                summary = getMessage(data);
            }

            Bitmap notificationIcon = getBigIcon(context);
            if (notificationIcon == null) {
                // A trailing space is appended, so a null message is shown as the text "null ".
                this.setStyle(new NotificationCompat.BigTextStyle().bigText(getMessage(data) + " "));  //$NON-NLS-1$
            } else {
                this.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(notificationIcon).setSummaryText(summary));
            }

        } else {
            this.setStyle(new NotificationCompat.BigTextStyle().bigText(getMessage(data) + " ")); //$NON-NLS-1$
        }
    }

    /**
     * Picks one of two icon sets by buildName, using the silhouette drawable on API 21 and later
     * and the launcher mipmap on older versions.
     */
    public static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= 21);
        if (buildName == "Selbedex") {
            return useWhiteIcon ? R.drawable.ic_vnk_silhoutte : R.mipmap.app_icon_vnk;
        } else {
            return useWhiteIcon ? R.drawable.ic_mrv_silhoutte : R.mipmap.app_icon_mrv;
        }
    }

    /**
     * Decodes the launcher mipmap for the current buildName; a null context or any decoding
     * exception yields null.
     */
    public static Bitmap getbigicon(Context context) {
        Bitmap icon = null;
        try {
            if (context != null) {
                int largeIcon = 0;
                if (buildName == "Selbedex") {
                    largeIcon = R.mipmap.app_icon_vnk;
                } else {
                    largeIcon = R.mipmap.app_icon_mrv;
                }
                icon = BitmapFactory.decodeResource(context.getResources(), largeIcon);
            }
        } catch (Exception e) {

        }
        return icon;
    }
}
