/*
 * First screen of the app: it records where the launch came from, starts the SDKs and app
 * initialisation, then moves to the home or login screen. onCreate runs init, which starts the
 * Facebook SDK, fills referrerMap from the launch intent, the browser referrer and deferred
 * Facebook app-link data, and then constructs Init with this activity as its CallbackWrapper. When
 * callback is invoked, initSuccess sends the launch analytics, hands referrerMap on, and starts
 * HomeActivity or LoginActivityV2 while finishing this one. onError leads to initFailed, which
 * does nothing, so the activity stays open. referrerMap is shared state, written by several
 * methods and by the asynchronous Facebook handler.
 */
package com.selbedex.android.loginV2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.Init;
import com.selbedex.android.R;
import com.selbedex.android.SplashScreen;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.receivers.ReferrerHelper;
import com.selbedex.android.util.AlarmUtil;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.StringUtils;

import especial.core.performancemonitor.Monitor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class LauncherActivity extends AppCompatActivity implements CallbackWrapperStack.CallbackWrapper {

    /**
     * Launch-source attributes. Later puts overwrite earlier values for the same key, such as
     * app_launch_url or referrer_application.
     */
    Map<String, String> referrerMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Both calls come after setContentView, which setVersionDetails needs for findViewById to
        // find the version label.
        init();
        setVersionDetails();
    }

    void init() {
        initExternalSDK();
        // Passes this activity as the CallbackWrapper; callback and onError below lead to
        // initSuccess and initFailed.
        new Init(getApplicationContext(), this);
    }

    void initExternalSDK() {
        // Initialised before setupVtapEvents because facebookDeferredData fetches only when
        // FacebookSdk.isInitialized() is true.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setupVtapEvents();
    }

    void setupVtapEvents() {
        Uri uri = getIntent().getData();
        Bundle extras = getIntent().getExtras();

        try {
            // Activity.getReferrer exists only from API level 22; on older platforms the call
            // throws NoSuchMethodError, which is logged and skipped so the rest of the method
            // still runs.
            Uri referrerUri = getReferrer();
        if(referrerUri!=null)
            referrerMap.put("http_referrer", referrerUri.toString());
        }catch (NoSuchMethodError e){
            Monitor.getInstance().statsdLog("error"+SplashScreen.class.getSimpleName()+"2");
        }

        // A deep-link URI adds its full text plus whatever key/value pairs CommonAnalyticsUtil
        // extracts from it.
        if (uri != null) {
            referrerMap.put("app_launch_url", uri.toString());
            referrerMap.putAll(CommonAnalyticsUtil.getInstance().getReferrerMap(uri));
        }

        if (extras != null) {
            String referrerApplication = extras.getString("com.android.browser.application_id");
            // Stored even when null, so launches without this extra still get the key with a null
            // value.
            referrerMap.put("referrer_application", referrerApplication);

            // Only for launches from this one application id, the url extra replaces any
            // app_launch_url taken from the intent data.
            if (referrerApplication != null && referrerApplication.equalsIgnoreCase("com.evlanix.notification")) {
                referrerMap.put("app_launch_url", extras.getString("url"));
            }

            // Referrer keys are parsed from the url extra only when notifiable_type is also
            // present, the same test sendLaunchEvents uses to pick the Notification source.
            if (extras.getString("notifiable_type") != null && extras.getString("url") != null) {
                Uri notificationUri = Uri.parse(extras.getString("url"));
                referrerMap.putAll(CommonAnalyticsUtil.getInstance().getReferrerMap(notificationUri));
            }
        }
        // Passes the field itself, so the handler's later puts land in the same map.
        facebookDeferredData(referrerMap);
    }

    /**
     * Fetches deferred Facebook app-link data asynchronously, only when FacebookSdk.isInitialized() returns true. At
     * most one event is sent. An install referrer in prefs sends AppInstallFacebook; otherwise an
     * update referrer sends AppUpdateFacebook; with neither, no event is sent.
     */
    void facebookDeferredData(final Map<String, String> referrerMap) {
        // Read up front on the calling thread and captured as finals by the completion handler.
        final String installData = SharedPref.getInstance(getApplicationContext()).getPrefStringWithInit("install_referrer");
        final String updateData = SharedPref.getInstance(getApplicationContext()).getPrefStringWithInit("update_referrer");

        if (FacebookSdk.isInitialized()) {
            com.facebook.applinks.AppLinkData.fetchDeferredAppLinkData(this, new com.facebook.applinks.AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(com.facebook.applinks.AppLinkData facebookAppLinkHelper) {
                    // A null result means there is no deferred link, and then nothing is recorded.
                    if (facebookAppLinkHelper != null) {
                        Uri url = facebookAppLinkHelper.getTargetUri();
                        try {

                            // The target URI text is parsed into a new map, which also gets the
                            // full URI as app_launch_url.
                            Map<String, String> referrerData = ReferrerHelper.parseReferrer(url.toString());
                            referrerData.put("app_launch_url", url.toString());

                            if (!StringUtils.isEmpty(installData)) {
                                JSONObject jsonObject = new JSONObject(installData);
                                jsonObject.put("event_action", "FacebookInstallAppLaunch");
                                JSONObject json1 = CommonAnalyticsUtil.getInstance().mapToJSON(referrerData);
                                // Combines the referrer map as JSON with the stored install data
                                // that now carries event_action FacebookInstallAppLaunch; how
                                // clashing keys resolve is up to CommonAnalyticsUtil.merge.
                                JSONObject mergedJSON = CommonAnalyticsUtil.getInstance().merge(new JSONObject[]{json1, jsonObject});
                                CommonAnalyticsUtil.getInstance().sendVtapEvent("AppInstallFacebook", mergedJSON);
                            } else if (!StringUtils.isEmpty(updateData)) {
                                JSONObject jsonObject = new JSONObject(updateData);
                                jsonObject.put("event_action", "FacebookUpdateAppLaunch");
                                JSONObject json1 = CommonAnalyticsUtil.getInstance().mapToJSON(referrerData);
                                JSONObject mergedJSON = CommonAnalyticsUtil.getInstance().merge(new JSONObject[]{json1, jsonObject});
                                CommonAnalyticsUtil.getInstance().sendVtapEvent("AppUpdateFacebook", mergedJSON);
                            }

                            // Inside the try, so it is skipped if JSON parsing or sending throws,
                            // but it runs when neither install nor update data exists.
                            referrerMap.putAll(referrerData);
                            referrerMap.put("referrer_application","facebook");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // These run even when the try block threw, storing ProductCategory as
                        // pending_intent and the link as pending_intent_url.
                        SharedPref.getInstance().setPref("pending_intent", "ProductCategory");
                        SharedPref.getInstance().setPref("pending_intent_url", url.toString());
                        GoogleAPIUtil.getInstance().trackEvent("Launch", "Deeplink-from Facebook", url.toString());
                    }
                }
            });
        }
    }


    /**
     * Analytics is initialised before sendLaunchEvents uses it. Each branch calls finish(), so
     * Back does not return to the launcher.
     */
    void initSuccess() {
        CommonAnalyticsUtil.getInstance().init(getApplication());
        AlarmUtil.startAlarm(this);
        sendLaunchEvents();


        if (SessionManager.getInstance().alreadyLoggedin()) {
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(this, LoginActivityV2.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Source is chosen as follows: intent data gives Deep Link plus any utm_source, utm_term,
     * utm_campaign, utm_medium or utm_content query values; otherwise the notifiable_type and url
     * extras together give Notification; anything else gives App Icon Click. For example, a data
     * URI with query utm_source=mail gives Source=Deep Link and utm_source=mail.
     */
    void sendLaunchEvents() {
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "App_Launched", null);
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("app_launch_time", new Date().toString());
        Uri appLaunchUri = getIntent().getData();
        if (appLaunchUri != null) {
            properties.put("Source", "Deep Link");
            String value = appLaunchUri.getQueryParameter("utm_source");
            if (value != null) {
                properties.put("utm_source", value);
            }
            value = appLaunchUri.getQueryParameter("utm_term");
            if (value != null) {
                properties.put("utm_term", value);
            }
            value = appLaunchUri.getQueryParameter("utm_campaign");
            if (value != null) {
                properties.put("utm_campaign", value);
            }
            value = appLaunchUri.getQueryParameter("utm_medium");
            if (value != null) {
                properties.put("utm_medium", value);
            }
            value = appLaunchUri.getQueryParameter("utm_content");
            if (value != null) {
                properties.put("utm_content", value);
            }


        } else if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("notifiable_type") != null && getIntent().getExtras().getString("url") != null) {
                properties.put("Source", "Notification");
                // Overwrites the referrer_application stored in setupVtapEvents; the deep-link
                // branch leaves that value in place.
                referrerMap.put("referrer_application", "notification");
            } else {
                properties.put("Source", "App Icon Click");
                referrerMap.put("referrer_application", "app_icon");
            }
        } else {
            properties.put("Source", "App Icon Click");
            referrerMap.put("referrer_application", "app_icon");
        }

        properties.put("event_action", "AppLaunch");
        CommonAnalyticsUtil.getInstance().sendVtapEvent("AppLaunch", properties);
        CommonAnalyticsUtil.getInstance().trackEvent("App_Launched", properties);
        // Hands over referrerMap as it stands at this point, including referrer_application from
        // the branch above.
        CommonAnalyticsUtil.getInstance().setReferrerData(referrerMap);
    }

    void initFailed() {

    }

    @Override
    public void callback(String type, String key, AjaxStatus ajaxStatus, Properties properties) {
        initSuccess();
    }

    @Override
    public void onError(String type, String key, AjaxStatus ajaxStatus) {
        initFailed();
    }

    void setVersionDetails() {
        // The label text is built from fixed literals and is not read from the installed package
        // info.
        String versionDetails = "Version " + "2.3.50" + "/" + 10246;
        TextView versionTextView = (TextView) findViewById(R.id.text_version);
        versionTextView.setText(versionDetails);
    }

}
