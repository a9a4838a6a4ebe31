/*
 * Builds and launches a plain-text share chooser. The chooser carries a configured subject and
 * message, plus a link that ends in the stored shareable id. launchShareIntent reads the id from
 * AppConfig and passes a callback along with the read. If the id is already present the chooser
 * opens at once, and the callback opens it again whenever it later finds the id.
 */
package com.evlanix.android.growth;

import android.app.Activity;
import android.content.Intent;

import com.androidquery.b.c_2;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;

import java.util.Properties;

public class SocialShareHandler {


    public static String REFER_N_EARN_CAMP = "ReferAndEarn";

    public static void launchShareIntent(final Activity activity) {

        // Both the immediate check below and the callback act only on a non-null id. Nothing opens
        // while the id is missing, and onError does nothing.
        Object shareableIdObj = AppConfig.getInstance().getObject("shareable_id", new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void callback(String url, String html, c_2 status, Properties requestData) {
                Object shareableIdObj = AppConfig.getInstance().getObject("shareable_id");
                if (shareableIdObj != null) {
                    openShareDialog(activity, shareableIdObj);
                }
            }

            public void onError(String url, String html, c_2 status) {
            }

        });

        if (shareableIdObj != null) {
            openShareDialog(activity, shareableIdObj);
        }
    }

    private static void openShareDialog(Activity activity, Object shareableIdObj) {
        // A null activity skips sharing silently. Each text comes from AppConfig.get with a
        // built-in default as the second argument. The link is the fixed path prefix followed by
        // the id's toString.
        if (activity != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().get("social_share_title", "ShopApp.example is awesome"));
            sendIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("social_share_description", "I had an awesome experience with ShopApp mobile app. I also recommend you to download the app from below link and get Rs.100 instant ShopApp Credits.") + "\n" + "www.shopapp.example/v/" + shareableIdObj);
            sendIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(sendIntent, "Share ShopApp App and Earn Credits"));
        }
    }
}
