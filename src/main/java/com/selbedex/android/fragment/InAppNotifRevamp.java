/*
 * Bottom sheet that shows one in-app notification. setInAppNotif stores it as a Serializable
 * argument under SCREEN_NAME, and onCreate reads it back. onViewCreated fills in the title,
 * description and image, hiding each one that is empty, and colors the card from config. It then
 * reports the view to analytics and to the server. If the notification has a URL, tapping the card
 * reports a click, opens the URL and dismisses the sheet; the close icon only dismisses.
 */
package com.selbedex.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.UrlUtil;

import especial.core.model.ProductList;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@EvdezoInclude
public class InAppNotifRevamp extends BottomSheetFragment {

    /**
     * Stays null without arguments; then onViewCreated leaves the layout as inflated and sends no
     * reports.
     */
    ProductList.InAppNotif inAppNotif;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            // The key is SCREEN_NAME, matching setInAppNotif.
            inAppNotif = (ProductList.InAppNotif) getArguments().getSerializable(SCREEN_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_in_app_notif_revamp, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (inAppNotif != null){
            // One map serves both the shown report below and any later click; because the click
            // adds its key without clearing, that report also carries the shown key.
            final Map<String, String> dataMap = new HashMap<String, String>();
            ImageUtil.loadImage((ImageView) view.findViewById(R.id.close_white), R.drawable.close_white);
            String title = inAppNotif.getNotification_title();
            String description  = inAppNotif.getNotification_description();
            String imageUrl = inAppNotif.getNotification_image();
            final int notificationId = inAppNotif.getId();
            final String notificationUrl = inAppNotif.getNotification_url();

            // Title, description and big image are each shown only when their value is non-empty.
            if (StringUtils.isEmpty(title)){
                view.findViewById(R.id.notification_title).setVisibility(View.GONE);
            }else {
                view.findViewById(R.id.notification_title).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.notification_title)).setText(title);
            }

            if (StringUtils.isEmpty(description)){
                view.findViewById(R.id.notification_description).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.notification_description).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.notification_description)).setText(description);
            }

            if (StringUtils.isEmpty(imageUrl)){
                view.findViewById(R.id.notification_big_image).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.notification_big_image).setVisibility(View.VISIBLE);
                ImageUtil.loadImage((ImageView) view.findViewById(R.id.notification_big_image), imageUrl);
            }
            view.findViewById(R.id.close_white).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // The config value falls back to "#BBDEFB"; an empty value uses the drawable instead.
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            String backgroundColor = AppConfig.getInstance().get("in_app_notif_bg", "#BBDEFB");
            if (StringUtils.isEmpty(backgroundColor)){
                view.findViewById(R.id.bottom_sheet_card).setBackgroundResource(R.drawable.background_in_app_notification);
            } else{
                view.findViewById(R.id.bottom_sheet_card).setBackgroundColor(Color.parseColor(backgroundColor));
            }
            // Seconds since epoch, taken once when the view is built for the shown report, e.g.
            // 1700000000123 ms gives 1700000000. The click report takes its own time.
            Date date = new Date();
            final int actionTime = (int)(date.getTime()/1000);
            // Without a URL the card gets no click handler here, so only the close icon acts.
            if (!StringUtils.isEmpty(notificationUrl)){
                view.findViewById(R.id.bottom_sheet_card).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GoogleAPIUtil.getInstance().trackEvent("InApp Notification", "Clicked",notificationUrl);
                        // Sends the id, attribute is_clicked, value 1 and the time of the tap in
                        // seconds since epoch.
                        HttpClientHelper.getInstance().postRequest("/admin/in_app_notifications/update_data?notification_id="+notificationId+"&attribute=is_clicked&value=1&action_time="+(int)(new Date().getTime()/1000),null,null);
                        dataMap.put("In - App Notification Clicked Url", "" + notificationUrl);
                        CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification",dataMap);
                        // The host must be a HomeActivity, or the cast fails.
                        UrlUtil.openUrl(notificationUrl,((HomeActivity)getActivity()));
                        dismiss();
                    }
                });
            }
            // This report runs every time the view is created, including after recreation, so one
            // notification can be reported as shown more than once.
            dataMap.clear();
            dataMap.put("In - App Notification Shown Url", "" + notificationUrl);
            CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification",dataMap);
            GoogleAPIUtil.getInstance().trackEvent("InApp Notification", "Shown",notificationUrl);
            // Same endpoint as the click report, with attribute is_viewed and the time taken when
            // the view was built.
            HttpClientHelper.getInstance().postRequest("/admin/in_app_notifications/update_data?notification_id="+notificationId+"&attribute=is_viewed&value=1&action_time="+actionTime,null,null);
        }
    }
    public static final String SCREEN_NAME = "InApp Notification";

    /**
     * Replaces any earlier arguments; Android's setArguments requires this before the fragment is
     * attached and its state saved.
     */
    public void setInAppNotif(ProductList.InAppNotif inAppNotif) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SCREEN_NAME, inAppNotif);
        setArguments(bundle);
    }
}
