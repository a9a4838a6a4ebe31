/*
 * Shows a server-sent in-app notification as a bottom sheet and reports when it is seen and
 * tapped. The caller passes the notification through setInAppNotif before the fragment is created,
 * and onCreate reads it back from the arguments. onViewCreated fills the title, description and
 * image, hiding each one that is empty. Showing the sheet sends a "Shown" event to two trackers
 * and marks the notification viewed on the server. If a URL exists, tapping the card sends a
 * "Clicked" set, marks it clicked, opens the URL in HomeActivity and closes the sheet.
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

import especial.core.model.ProductList;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InAppNotifRevamp extends BottomSheetFragment {

  public static final String SCREEN_NAME = "InApp Notification";

  /**
   * Null when no arguments were set; the view is then left exactly as inflated.
   */
  ProductList.InAppNotif inAppNotif;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Read under the SCREEN_NAME key, which is the key setInAppNotif writes.
      inAppNotif = (ProductList.InAppNotif) getArguments().getSerializable(SCREEN_NAME);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_in_app_notif_revamp, container, false);
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (inAppNotif != null) {
      // The shown report and the later click handler share this one map.
      final Map values = new HashMap<>();
      ImageUtil.loadImage((ImageViewFresco) view.findViewById(R.id.close_white), R.drawable.close_white);
      final String title = inAppNotif.getNotification_title();
      final String description = inAppNotif.getNotification_description();
      final String image = inAppNotif.getNotification_image();
      final int id = inAppNotif.getId();
      final String url = inAppNotif.getNotification_url();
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

      // Falls back to "#BBDEFB" when the key is absent. An empty configured value uses the
      // drawable instead, and a non-empty value that Color.parseColor cannot read throws
      // IllegalArgumentException.
      String inAppBackgroundColor = AppConfig.getInstance().get("in_app_notif_bg", "#BBDEFB");
      if (StringUtils.isEmpty(inAppBackgroundColor)) {
        view.findViewById(R.id.bottom_sheet_card).setBackgroundResource(R.drawable.background_in_app_notification);
      } else {
        view.findViewById(R.id.bottom_sheet_card).setBackgroundColor(Color.parseColor(inAppBackgroundColor));
      }
      // Seconds since the epoch, e.g. 1500000000123 ms gives 1500000000. It is taken once at view
      // creation for the shown report; the click report takes its own time.
      final int action_time = (int) (new Date().getTime()/1000);
      // With an empty URL the card gets no listener, so the close button is its only control.
      if (!StringUtils.isEmpty(url)) {
        view.findViewById(R.id.bottom_sheet_card).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            GoogleAPIUtil.getInstance().trackEvent("InApp Notification", "Clicked", url);
            // The query carries the id and the click time, for example
            // notification_id=42&attribute=is_clicked&value=1&action_time=1500000060.
            HttpClientHelper.getInstance().postRequest("/admin/in_app_notifications/"
                + "update_data?notification_id=" + id + "&attribute=is_clicked&value=1"
                + "&action_time=" + (int) (new Date().getTime()/1000), null, null);
            // The map still holds the "Shown Url" entry put at view creation, so this click event
            // carries that entry too.
            values.put("In - App Notification Clicked Url", "" + url);
            values.put("source", CommonAnalyticsUtil.getInstance().getFeedSource());
            CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification", values);
            // The host must be a HomeActivity, or the cast fails. The feed and detail-page sources
            // are set only after openUrl, and then the sheet closes.
            UrlUtil.openUrl(url, (HomeActivity)getActivity());
            CommonAnalyticsUtil.getInstance().setFeedSource("InApp notif : " + url);
            CommonAnalyticsUtil.getInstance().setSourceofPDP("InApp notif : " + url);
            dismiss();
          }
        });
      }

      values.clear();
      values.put("In - App Notification Shown Url", "" + url);
      CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification", values);
      GoogleAPIUtil.getInstance().trackEvent("InApp Notification", "Shown", url);
      // This is sent on every view creation, so a recreated view reports the notification as
      // viewed again.
      HttpClientHelper.getInstance().postRequest("/admin/in_app_notifications/"
          + "update_data?notification_id=" + id + "&attribute=is_viewed&value=1"
          + "&action_time=" + action_time, null, null);
    }
  }

  /**
   * Replaces any existing arguments. Call it before the fragment is added, because onCreate reads
   * the arguments only once.
   */
  public void setInAppNotif(ProductList.InAppNotif inAppNotif) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(SCREEN_NAME, inAppNotif);
    setArguments(bundle);
  }
}
