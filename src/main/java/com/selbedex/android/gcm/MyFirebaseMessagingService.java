/*
 * Receives FCM data messages and turns them into notifications, dispatching on the type found
 * inside the extra_details JSON. Plain messages become a flat property map that
 * GCMUtil.showNotification displays, and the receive time, an alarm and analytics events are
 * recorded. Carousel and banner-duo messages are flattened by setAndGetBundle into a Bundle, which
 * sendNotif passes to a new GCMUtil. The static context captured in onCreate is shared with the
 * static entry points handleNotificationReceived and cancelNotif, which do nothing until a service
 * instance has been created. Most failures are logged to Firebase Analytics instead of being
 * thrown.
 */
package com.selbedex.android.gcm;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AlarmUtil;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns FCM data messages into notifications. Every method first asks EvdezoCrashReporter for a
 * patch, and when one exists the patch runs in place of the whole method body.
 */
@EvdezoInclude
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Replaced by a new GCMUtil on every sendNotif and cancelNotif call, so it only ever holds the
     * most recent one.
     */
    private static GCMUtil gcmUtil;
    /**
     * Static so the static helpers can reach it; it stays null until onCreate runs on some
     * instance.
     */
    public static Context context;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    	Patch patch = EvdezoCrashReporter.getPatch(MyFirebaseMessagingService.class, "onMessageReceived",RemoteMessage.class);
    	if(patch != null) {
    		patch.apply(
    			new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(
    				patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(
    						new Object[]{remoteMessage}).toPatchJoinPoint());
    		return;
    	}

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Only NullPointerException is caught here, for example from the toString calls on
        // property values in showNotification; any other runtime exception still propagates.
        try {
            showNotification(remoteMessage);
        } catch (NullPointerException e) {
            FirebaseAnalytics.getInstance(context).logEvent("showNotification-Null", null);
        }
    }

    @Override
    public void onCreate() {
    	Patch patch = EvdezoCrashReporter.getPatch(MyFirebaseMessagingService.class, "onCreate",null);
    	if(patch != null) {
    		patch.apply(
    			new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(
    				patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(
    						new Object[]{}).toPatchJoinPoint());
    		return;
    	}

        super.onCreate();
        // The application context is kept rather than the service, so the static field does not
        // pin this service instance.
        context = getApplicationContext();
    }

    public static void handleNotificationReceived(Bundle extras) {
        Patch patch = EvdezoCrashReporter.getPatch(MyFirebaseMessagingService.class, "handleNotificationReceived",Bundle.class);
    	if(patch != null) {
    		patch.apply(
    			new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(
    				patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(MyFirebaseMessagingService.class).setArguments(
    						new Object[]{extras}).toPatchJoinPoint());
    		return;
    	}

        // Static callers can arrive before any service has been created; in that case the bundle
        // is dropped without logging.
        if (context != null) {
            try {
                sendNotif(extras, context);
            }catch (Throwable e){
                // Catching Throwable means even errors thrown while building the notification are
                // only recorded: the extras go to Firebase and the message text goes to
                // GoogleAPIUtil.
                FirebaseAnalytics.getInstance(context).logEvent("SendNotif", extras);
                GoogleAPIUtil.getInstance().trackEvent("SendNotif","handleNotificationReceived",""+e.getMessage());
            }
        }
    }

    public static void cancelNotif(Bundle extras) {
        Patch patch = EvdezoCrashReporter.getPatch(MyFirebaseMessagingService.class, "cancelNotif",Bundle.class);
    	if(patch != null) {
    		patch.apply(
    			new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(
    				patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(MyFirebaseMessagingService.class).setArguments(
    						new Object[]{extras}).toPatchJoinPoint());
    		return;
    	}

        if (context != null) {
            // Builds a fresh GCMUtil on the saved context for this one cancellation.
            gcmUtil = new GCMUtil(context);
            gcmUtil.cancelNotification(extras);
        }
    }

    private void showNotification(RemoteMessage remoteMessage) throws NullPointerException {
    	Patch patch = EvdezoCrashReporter.getPatch(MyFirebaseMessagingService.class, "showNotification",RemoteMessage.class);
    	if(patch != null) {
    		patch.apply(
    			new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(
    				patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(
    						new Object[]{remoteMessage}).toPatchJoinPoint());
    		return;
    	}

        Map<String, String> data = remoteMessage.getData();
        Map<String, Object> phoenixProps = new HashMap<String, Object>();
        Bundle bundle = new Bundle();

        // Messages that carry an is_notiphi key, and messages with null data, produce no
        // notification and no analytics here.
        if (data != null && data.get("is_notiphi") == null) {
            String type = null;
            try {
                String extraDetails = data.get(NotifConstants.EXTRA_DETAILS);
                if (extraDetails != null) {
                    // The type is read only from the extra_details JSON and is written back into
                    // data, where setAndGetBundle later copies it into the bundle. Malformed JSON
                    // leaves type null, which sends the message down the plain path.
                    JSONObject obj = JSONObjectInstrumentation.init(extraDetails);
                    type = obj.optString(NotifConstants.TYPE);
                    data.put(NotifConstants.TYPE, type);
                    obj.optString(NotifConstants.TYPE, type);
                }
            } catch (JSONException e) {
                FirebaseAnalytics.getInstance(this).logEvent("Notification_JSON", bundle);
            }
            // A missing type key gives an empty string from optString, and that also takes the
            // plain path. Only the exact strings carousel and banner-duo take the bundle path.
            if (type == null || !(type.equals(NotifConstants.CAROUSEL) || type.equals(NotifConstants.BANNER_DUO))) {
                // The "" + prefix turns a missing value into the string "null". Because of this,
                // these four entries are never null, which the toString calls further down rely
                // on. Note that CONTENT_TEXT is stored under DESCRIPTION.
                phoenixProps.put(NotifConstants.NOTIFIABLE_ID, "" + data.get(NotifConstants.NOTIFIABLE_ID));
                phoenixProps.put(NotifConstants.NOTIFIABLE_TYPE, "" + data.get(NotifConstants.NOTIFIABLE_TYPE));
                phoenixProps.put(NotifConstants.URL, "" + data.get(NotifConstants.URL));
                phoenixProps.put(NotifConstants.NOTIFICATION_ID, "" + data.get(NotifConstants.NOTIFICATION_ID));
                phoenixProps.put(NotifConstants.CONTENT_TITLE, data.get(NotifConstants.CONTENT_TITLE));
                phoenixProps.put(NotifConstants.DESCRIPTION, data.get(NotifConstants.CONTENT_TEXT));
                phoenixProps.put(NotifConstants.BIG_IMAGE, data.get(NotifConstants.BIG_IMAGE));
                phoenixProps.put(NotifConstants.BIG_TEXT, data.get(NotifConstants.BIG_TEXT));
                phoenixProps.put(NotifConstants.EXTRA_DETAILS, data.get(NotifConstants.EXTRA_DETAILS));
                String title = phoenixProps.get(NotifConstants.CONTENT_TITLE)!=null ? phoenixProps.get(NotifConstants.CONTENT_TITLE).toString().trim() : "";
                // A missing or whitespace-only title drops the message completely: no
                // notification, no alarm and no analytics.
                if(title.length() == 0) {
                    return;
                }
                phoenixProps.put("wzrk_pn", data.get("wzrk_pn"));
                phoenixProps.put("wzrk_id", data.get("wzrk_id"));
                try {
                    JSONObject obj = new JSONObject();
                    // The options carry t=push and n set to the local time in yyyy-MM-dd HH:mm:ss
                    // form, for example 2000-01-31 14:05:09.
                    obj.put(NotifConstants.T, NotifConstants.PUSH);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = formatter.format(Calendar.getInstance().getTime());
                    obj.put(NotifConstants.N, date);
                    GCMUtil.showNotification(phoenixProps, this, obj, false);
                } catch (JSONException e) {
                    FirebaseAnalytics.getInstance(this).logEvent("Notification_JSON", bundle);
                }
                // Saves the receive time in milliseconds and starts the alarm. This still happens
                // when building the options JSON failed and no notification was shown.
                SharedPref.getInstance(this).setPref("l_push_r_t", Long.valueOf(System.currentTimeMillis()));
                AlarmUtil.startAlarm(this);
                GoogleAPIUtil.getInstance().trackEvent("Notification", "Pushed", phoenixProps.get(NotifConstants.NOTIFIABLE_ID).toString(), true);
                GoogleAPIUtil.getInstance().trackEvent("Notification", "Pushed Type", "" + phoenixProps.get(NotifConstants.NOTIFIABLE_TYPE).toString(), true);
                bundle.putString(NotifConstants.TYPE, "Push");
                bundle.putString(NotifConstants.NOTIFIABLE_ID, phoenixProps.get(NotifConstants.NOTIFIABLE_ID).toString());
                FirebaseAnalytics.getInstance(this).logEvent("Notification", bundle);
            } else {
                // The bundle goes through the same sendNotif path as handleNotificationReceived,
                // but without that method's context check or its Throwable catch.
                Bundle extras = setAndGetBundle(data, this);
                sendNotif(extras,this);
            }
        }
    }

    /**
     * Flattens a data map into the Bundle that GCMUtil reads for carousel-style notifications. The
     * comma-separated images, deeplinks, prices and types lists in extra_details become JSON
     * arrays inside the payload string. frames_val is split into frames, with their count stored
     * as length and their integer sum as total. The top-level data fields are copied across as
     * well. obj is used only as the Context for analytics logging.
     */
    public static Bundle setAndGetBundle(Map<String, String> data,MyFirebaseMessagingService obj) {
        Patch patch = EvdezoCrashReporter.getPatch(MyFirebaseMessagingService.class, "setAndGetBundle",Map.class,MyFirebaseMessagingService.class);
    	if(patch != null) {
    		Object extraSource = patch.apply(
    			new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(
    				patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(MyFirebaseMessagingService.class).setArguments(
    						new Object[]{data,obj}).toPatchJoinPoint());
    		// A patch may yield null, and callers then receive null instead of a bundle.
    		if(extraSource == null) {
    			return null;
    		}

    		return (Bundle) extraSource;
    	}

        Bundle extras = new Bundle();
        JSONObject options = new JSONObject();
        int length = 0, total = 0;
        JSONArray images = new JSONArray();
        JSONArray deeplinks = new JSONArray();
        JSONArray prices = new JSONArray();
        JSONArray types = new JSONArray();
        JSONObject payload = new JSONObject();
        try {
            String extraSource = data.get(NotifConstants.EXTRA_DETAILS);
            // With no extra_details the bundle comes back empty, so even type and the top-level
            // fields are missing from it.
            if (extraSource == null)
                return extras;
            JSONObject object = JSONObjectInstrumentation.init(extraSource);
            // JSONObject.opt returns null when a key is missing, so that array is left empty.
            // The common fields below are still filled in.
            Object imageData = object.opt(NotifConstants.IMAGES);
            String[] arr;
            if (imageData != null) {
                // String.split keeps empty entries between commas but drops trailing ones. For
                // example, "a,,b" gives three entries, while "a,b," gives two.
                arr = imageData.toString().split(",");
                for (String val : arr) {
                    images.put(val);
                }
            }
            Object deeplinkData = object.opt(NotifConstants.DEEPLINKS);
            if (deeplinkData != null) {
                arr = deeplinkData.toString().split(",");
                for (String val : arr) {
                    deeplinks.put(val);
                }
            }
            Object priceData = object.opt(NotifConstants.PRICES);
            if (priceData != null) {
                arr = priceData.toString().split(",");
                for (String val : arr) {
                    prices.put(val);
                }
            }
            Object typeData = object.opt(NotifConstants.TYPES);
            if (typeData != null) {
                arr = typeData.toString().split(",");
                for (String val : arr) {
                    types.put(val);
                }
            }
            Object framesValData = object.opt(NotifConstants.FRAMES_VAL);
            String frames_valString = null;
            int frameCount = 0;
            if (framesValData != null) {
                frames_valString = framesValData.toString();
                // The array is sized by counting the non-comma characters. For example, "3,2,5"
                // gives 3 slots for 3 values, and "10,5" gives 3 slots for 2 values.
                frameCount = frames_valString.replace(",", "").length();
            }
            String[] frames_val = new String[frameCount];
            // Stored exactly as received, or null when frames_val is absent.
            extras.putString(NotifConstants.FRAMES_VAL, frames_valString);
            if (frames_valString != null) {
                arr = frames_valString.split(",");
                for (String val : arr) {
                    // length counts the frame being stored even if parsing it fails
                    frames_val[length++] = val;
                    // For example, "3,2,5" gives length 3 and total 10. A non-numeric value throws
                    // NumberFormatException, which the Exception branch catches, so the frames
                    // entry is never set.
                    total += Integer.parseInt(val);
                }
            }
            // frames gets the first frame value. With no frames_val the array is empty, so this
            // throws, the generic catch handles it, and frames stays unset.
            extras.putString(NotifConstants.FRAMES, frames_val[0]);
        }catch (JSONException e)
        {
            // All three catches only log. Execution then continues to the common fields, using
            // whatever arrays, length and total were built before the failure.
            FirebaseAnalytics.getInstance(obj).logEvent("Notif-setAndGetBundle-JSON", extras);
        }catch (NullPointerException n)
        {
            FirebaseAnalytics.getInstance(obj).logEvent("Notif-setAndGetBundle-NULL", extras);
        }
        catch(Exception e)
        {
            FirebaseAnalytics.getInstance(obj).logEvent("Notif-setAndGetBundle-Exception", extras);
        }
        // On the path from showNotification, type has already been copied into data from
        // extra_details.
        extras.putString(NotifConstants.TYPE, data.get(NotifConstants.TYPE));
        extras.putBoolean(NotifConstants.SHOWING_CAROUSEL_FRAME, true);
        extras.putInt(NotifConstants.TOTAL, total);
        extras.putInt(NotifConstants.LENGTH, length);
        extras.putString(NotifConstants.NOTIFIABLE_ID, data.get(NotifConstants.NOTIFIABLE_ID));
        extras.putString(NotifConstants.NOTIFIABLE_TYPE, data.get(NotifConstants.NOTIFIABLE_TYPE));
        extras.putString(NotifConstants.NOTIFICATION_ID, data.get(NotifConstants.NOTIFICATION_ID));
        extras.putString(NotifConstants.TITLE, data.get(NotifConstants.CONTENT_TITLE));
        extras.putString(NotifConstants.BIG_TEXT, data.get(NotifConstants.BIG_TEXT));
        extras.putString(NotifConstants.BIG_IMAGE, data.get(NotifConstants.BIG_IMAGE));
        extras.putString(NotifConstants.MESSAGE, data.get(NotifConstants.CONTENT_TEXT));
        extras.putString(NotifConstants.EXTRA_DETAILS, data.get(NotifConstants.EXTRA_DETAILS));
        // Every bundle built here has ACTION_INCOMPLETE false, which makes sendNotif take the
        // createNotificationAsync branch.
        extras.putBoolean(NotifConstants.ACTION_INCOMPLETE, false);
        try {
            payload.put(NotifConstants.IMAGES, images);
            payload.put(NotifConstants.DEEPLINKS ,deeplinks);
            payload.put(NotifConstants.PRICES,prices);
            payload.put(NotifConstants.TYPES,types);
            options.put(NotifConstants.T, NotifConstants.PUSH);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = formatter.format(Calendar.getInstance().getTime());
            options.put(NotifConstants.N, date);
        }catch (JSONException e)
        {
            FirebaseAnalytics.getInstance(obj).logEvent("Notification-Payload-JSON", extras);
        }
        // payload and options are always JSONObjects, so both checks always take the instrumented
        // toString branch.
        extras.putString(NotifConstants.PAYLOAD, payload instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject)payload) : payload.toString());
        extras.putString(NotifConstants.OPTIONS, options instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject)options) : options.toString());
        return extras;
    }

    /**
     * Builds a fresh GCMUtil on the given context. It calls createNotification when
     * ACTION_INCOMPLETE is true and createNotificationAsync otherwise. A null context makes the
     * call do nothing.
     */
    public static void sendNotif(Bundle extras,Context context)
    {
        Patch patch = EvdezoCrashReporter.getPatch(MyFirebaseMessagingService.class, "sendNotif",Bundle.class,Context.class);
    	if(patch != null) {
    		patch.apply(
    			new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(
    				patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(MyFirebaseMessagingService.class).setArguments(
    						new Object[]{extras,context}).toPatchJoinPoint());
    		return;
    	}

        if (context != null) {
            gcmUtil = new GCMUtil(context);
            try{
                if (extras.getBoolean(NotifConstants.ACTION_INCOMPLETE))
                    gcmUtil.createNotification(extras, context);
                else
                    gcmUtil.createNotificationAsync(extras);
                // These are applied to the GCMUtil only after the create call has already
                // returned.
                gcmUtil.setVisibility(Notification.VISIBILITY_PUBLIC);
                gcmUtil.setPriority(Notification.PRIORITY_MAX);
            }catch (Throwable e){
                // Any Throwable, including a null extras, is logged to Firebase and Logcat and not
                // rethrown, so callers never see it.
                FirebaseAnalytics.getInstance(context).logEvent("createNotifAsync-sendNotif", extras);
                Log.d("GCM UTIL error", e.toString());
            }
        }
    }
}
