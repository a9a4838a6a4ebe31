/*
 * Shows an in-app notification, delivered as JSON, in a bottom sheet and reports when it is seen
 * and tapped. setInAppNotif stores the JSON as text in the arguments, and onCreate parses it back.
 * onViewCreated fills the title, description and image, hiding each one that is empty. Showing the
 * sheet sends a "Shown" event to three trackers, including a Vtap payload, and marks the
 * notification viewed on the server. If a URL exists, tapping the card sends the matching click
 * reports, updates the traffic sources, opens the URL in HomeActivity and closes the sheet.
 */
package com.evlanix.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppNotificationFragment extends BottomSheetFragment {

  public static final String SCREEN_NAME = "InApp Notification";

  /**
   * Stays null when the arguments are missing or their text fails to parse; onViewCreated then
   * fills nothing.
   */
  JSONObject inAppNotif;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      try {
        // The notification is read as JSON text stored under SCREEN_NAME by setInAppNotif, and a
        // parse failure is silently ignored.
        inAppNotif = JSONObjectInstrumentation.init(getArguments().getString(SCREEN_NAME));
      } catch (JSONException e) {
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_inapp_notification, container, false);
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (inAppNotif != null) {
      final Map values = new HashMap<>();
      // optString returns "" for a missing key, which hides the matching view below. optInt
      // returns 0 for a missing id, so the server reports then send notification_id=0.
      final String title = inAppNotif.optString("notification_title");
      final String description = inAppNotif.optString("notification_description");
      final String image = inAppNotif.optString("notification_image");
      final int id = inAppNotif.optInt("id");
      final String url = inAppNotif.optString("notification_url");
      if (StringUtils.isEmpty(title)) {
        view.findViewById(R.id.notification_title).setVisibility(View.GONE);
      } else {
        view.findViewById(R.id.notification_title).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.notification_title)).setText(title);
      }

      if (StringUtils.isEmpty(description)) {
        view.findViewById(R.id.notification_description).setVisibility(View.GONE);
      } else {
        view.findViewById(R.id.notification_description).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.notification_description)).setText(description);
      }

      if (StringUtils.isEmpty(image)) {
        view.findViewById(R.id.notification_big_image).setVisibility(View.GONE);
      } else {
        view.findViewById(R.id.notification_big_image).setVisibility(View.VISIBLE);
        ImageUtil.loadImage((ImageViewFresco) view.findViewById(R.id.notification_big_image), image, 2f);
      }

      view.findViewById(R.id.close_white).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          dismiss();
        }
      });

      // Falls back to "#BBDEFB" when the key is absent. An empty value uses the drawable, and a
      // non-empty value that Color.parseColor cannot read throws IllegalArgumentException.
      String inAppBackgroundColor = AppConfig.getInstance().get("in_app_notif_bg", "#BBDEFB");
      if (StringUtils.isEmpty(inAppBackgroundColor)) {
        view.findViewById(R.id.bottom_sheet_card).setBackgroundResource(R.drawable.background_in_app_notification);
      } else {
        view.findViewById(R.id.bottom_sheet_card).setBackgroundColor(Color.parseColor(inAppBackgroundColor));
      }
      // Seconds since the epoch, taken once at view creation. The click report takes its own.
      final int action_time = (int) (new Date().getTime()/1000);
      // A missing notification_url gives "", so the card stays inert and only the close button
      // responds.
      if (!StringUtils.isEmpty(url)) {
        view.findViewById(R.id.bottom_sheet_card).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            GoogleAPIUtil.getInstance().trackEvent("InApp Notification", "Clicked", url);
            // The click time is taken at the tap, for example action_time=1500000060, not the
            // view-creation time held in action_time.
            HttpClientHelper.getInstance().postRequest("/admin/in_app_notifications/"
                + "update_data?notification_id=" + id + "&attribute=is_clicked&value=1"
                + "&action_time=" + (int) (new Date().getTime()/1000), null, null);
            // Clearing drops the shown-report entries, so the click event carries only its own
            // three keys.
            values.clear();
            values.put("In - App Notification Clicked Url", "" + url);
            values.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
            values.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
            CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification", values);
            // Set after the click event is tracked, so that event carries the earlier feed source
            // and the following screens see this one.
            CommonAnalyticsUtil.getInstance().setFeedSource("In - App Notification : " + url);
            CommonAnalyticsUtil.getInstance().setSourceofPDP("In - App Notification : " + url);
            // Carries the same fields as the shown payload below; only event_action differs.
            JSONObject jObject = new JSONObject();
            try {
              jObject.put("title", inAppNotif.optString("notification_title"));
              jObject.put("image_url", inAppNotif.optString("notification_image"));
              jObject.put("url", url);
              jObject.put("id", inAppNotif.optInt("id"));
              jObject.put("description", inAppNotif.optString("notification_description"));
              jObject.put("event_action", "InAppNotificationClick");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            CommonAnalyticsUtil.getInstance().sendVtapEvent("InAppNotification", jObject);
            // The host must be a HomeActivity, or the cast fails; the sheet closes only after the
            // URL is opened.
            UrlUtil.openUrl(url, (HomeActivity)getActivity());
            dismiss();
          }
        });
      }

      // The click handler clears this same map before it adds its own entries.
      values.clear();
      values.put("In - App Notification Shown Url", "" + url);
      // Read before any click handler overwrites the feed source, so the shown event carries the
      // source that led to this sheet.
      values.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
      values.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
      CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification", values);
      GoogleAPIUtil.getInstance().trackEvent("InApp Notification", "Shown", url);
      // The query carries the id and the creation time, for example
      // notification_id=42&attribute=is_viewed&value=1&action_time=1500000000.
      HttpClientHelper.getInstance().postRequest("/admin/in_app_notifications/"
          + "update_data?notification_id=" + id + "&attribute=is_viewed&value=1"
          + "&action_time=" + action_time, null, null);

      JSONObject jObject = new JSONObject();
      try {
        jObject.put("title", inAppNotif.optString("notification_title"));
        jObject.put("image_url", inAppNotif.optString("notification_image"));
        jObject.put("url", url);
        jObject.put("id", inAppNotif.optInt("id"));
        jObject.put("description", inAppNotif.optString("notification_description"));
        jObject.put("event_action", "InAppNotificationShown");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      CommonAnalyticsUtil.getInstance().sendVtapEvent("InAppNotification", jObject);
    }
  }

  /**
   * Stores the object's toString text, so a null object becomes the text "null". This replaces any
   * existing arguments and must happen before onCreate runs.
   */
  public void setInAppNotif(JSONObject inAppNotif) {
    Bundle bundle = new Bundle();
    bundle.putString(SCREEN_NAME, "" + inAppNotif);
    setArguments(bundle);
  }
}
