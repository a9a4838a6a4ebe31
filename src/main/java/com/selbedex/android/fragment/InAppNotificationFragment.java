/*
 * Shows one in-app notification read from a JSON object and reports both its display and its
 * click. A caller stores the JSON with setNotificationData before the view is built. onCreateView
 * inflates the layout, and onViewCreated fills in the title, description and large image, hiding
 * each one that is empty. When the JSON carries a URL, the whole container becomes clickable: a
 * click leaves this screen, reports the click to the server and to two analytics services, then
 * opens the URL. Whenever the view is built with data present, the notification is reported as
 * shown in the same three places, stamped with the build time in seconds.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every method in these fragments first asks EvdezoCrashReporter for a patch under its own name
 * and parameter types. When one exists it replaces the whole body, including the super call, so a
 * patch must do that work itself.
 */
@EvdezoInclude
public class InAppNotificationFragment extends SelbedexFragment {

    /**
     * Set only through setNotificationData; while it is null, onViewCreated leaves the inflated
     * layout as it is and reports nothing.
     */
    private JSONObject notificationData;
    /**
     * Used as the event category for GoogleAPIUtil and returned by getScreenName.
     */
    public static final String SCREEN_NAME = "InApp Notification";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(InAppNotificationFragment.class, "onCreateView", LayoutInflater.class ,ViewGroup.class , Bundle.class);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { inflater,container,savedInstanceState }).toPatchJoinPoint());
        }
        return inflater.inflate(R.layout.fragment_inapp_notification, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(InAppNotificationFragment.class, "onViewCreated", View.class , Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { view,savedInstanceState }).toPatchJoinPoint());
        } else {
            super.onViewCreated(view, savedInstanceState);
            // Without data there is no id to report, so nothing is filled in or tracked and the
            // layout keeps its default contents.
            if (notificationData== null) {
                return;
            }

            AQuery aQuery = new AQuery(view);
            String title,description,imageUrl;
            int id;
            // One map serves both analytics events; it is final so the click listener can reuse
            // it, and it is cleared before each use so a click event carries only the clicked key.
            final Map<String, String> properties = new HashMap<>();
            ImageUtil.loadImage(aQuery.id(R.id.close_white),R.drawable.close_white);
            // optString gives an empty string and optInt gives 0 for a missing key, so a missing
            // text field hides its view below and a missing id is sent to the server as 0.
            title = notificationData.optString("notification_title");
            description = notificationData.optString("notification_description");
            imageUrl = notificationData.optString("notification_image");
            id = notificationData.optInt("id");
            final String notificationUrl = notificationData.optString("notification_url");

            // Each of the three fields is handled alike: an empty value hides its view with gone
            // so it takes no space, and a present value is shown and marked visible.
            if(StringUtils.isEmpty(title)){
                aQuery.id(R.id.notification_title).gone();
            }else{
                aQuery.id(R.id.notification_title).text(title).visible();
            }
            if(StringUtils.isEmpty(description)){
                aQuery.id(R.id.notification_description).gone();
            }else{
                aQuery.id(R.id.notification_description).text(description).visible();
            }
            if(StringUtils.isEmpty(imageUrl)){
                aQuery.id(R.id.notification_big_image).gone();
            }else{
                aQuery.id(R.id.notification_big_image).visible();
                ImageUtil.loadImage(aQuery.id(R.id.notification_big_image),imageUrl);
            }

            // The time is captured once, in seconds, when the view is created. The click URL
            // takes its own, so a click reports the click time. Example:
            // 1700000000123 ms / 1000 = 1700000000. The int cast holds values up to 2147483647.
            long timeInSeconds = (new Date()).getTime()/1000L;
            final int actionTime = (int) timeInSeconds;

            // Without a URL no listener is attached here, so a tap on the container does nothing
            // from this code, yet the shown reports below are still sent, with an empty URL.
            if(!StringUtils.isEmpty(notificationUrl)) {
                aQuery.id(R.id.in_app_notification_container).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The patch is looked up for this listener class itself.
                        Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                        if (clickPatch != null) {
                            clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { v }).toPatchJoinPoint());
                        } else {
                            // The hosting activity must be a HomeActivity, or the cast in openUrl
                            // below throws.
                            // The pop below detaches this fragment, so the activity is kept first.
                            HomeActivity activity = (HomeActivity) getActivity();
                            activity.onBackPressed();
                            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Clicked", notificationUrl);
                            // Example: id 42 clicked at 1700000500123 ms gives
                            // notification_id=42&attribute=is_clicked&value=1&action_time=1700000500.
                            String notificationClickUrl = "/admin/in_app_notifications/update_data?notification_id=" + id + "&attribute=is_clicked&value=1&action_time=" + (int) ((new Date()).getTime()/1000L);
                            HttpClientHelper.getInstance().postRequest(notificationClickUrl, null, null);
                            properties.clear();
                            properties.put("In - App Notification Clicked Url", "" + notificationUrl);
                            CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification", properties);
                            // The URL is opened last, after the back press and all three click
                            // reports.
                            UrlUtil.openUrl(notificationUrl, activity);
                        }
                    }
                });
            }


            // The shown reports go out once per view creation, whether or not the notification has
            // a URL.
            properties.clear();
            properties.put("In - App Notification Shown Url", "" + notificationUrl);
            CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification", properties);

            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Shown", notificationUrl);
            // Example: id 42 and actionTime 1700000000 give
            // notification_id=42&attribute=is_viewed&value=1&action_time=1700000000.
            String notificationShownUrl = "/admin/in_app_notifications/update_data?notification_id=" + id + "&attribute=is_viewed&value=1&action_time=" + actionTime;
            HttpClientHelper.getInstance().postRequest(notificationShownUrl, null, null);

        }
    }

    @Override
    public void onResume() {
        // A method with no parameters is looked up with null in place of parameter types.
        Patch patch = EvdezoCrashReporter.getPatch(InAppNotificationFragment.class, "onResume", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { }).toPatchJoinPoint());
        } else {
            super.onResume();
        }
    }

    /**
     * Returns the stored object itself, so changes made through the result affect what a later
     * onViewCreated shows.
     */
    public JSONObject getNotificationData() {
        Patch patch = EvdezoCrashReporter.getPatch(InAppNotificationFragment.class, "getNotificationData", null);
        if (patch != null) {
            return (JSONObject) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { }).toPatchJoinPoint());
        } else {
            return notificationData;
        }
    }

    /**
     * Takes effect only if called before onViewCreated; a later call does not refill a view that
     * is already built.
     */
    public void setNotificationData(JSONObject notificationData) {
        Patch patch = EvdezoCrashReporter.getPatch(InAppNotificationFragment.class, "setNotificationData", JSONObject.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { notificationData }).toPatchJoinPoint());
        } else {
            this.notificationData = notificationData;
        }
    }

    @Override
    public String getScreenName() {
        Patch patch = EvdezoCrashReporter.getPatch(InAppNotificationFragment.class, "getScreenName", null);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { }).toPatchJoinPoint());
        } else {
            return SCREEN_NAME;
        }
    }

}
