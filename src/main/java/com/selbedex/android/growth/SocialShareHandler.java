/*
 * Opens the system share chooser with a referral message ending in a link built from the
 * shareable_id config value. launchShareIntent reads that value from AppConfig and also passes a
 * callback. If the value is already set, the sheet opens at once. The callback's success path
 * re-reads the value and opens the sheet if it is set by then. All message text comes from
 * AppConfig keys, with built-in defaults.
 */
package com.selbedex.android.growth;

import android.app.Activity;
import android.content.Intent;

import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Properties;

import okhttp3.Request;

@EvdezoInclude
public class SocialShareHandler {

    public static String REFER_N_EARN_CAMP = "ReferAndEarn";

    public static void launchShareIntent(Activity activity) {
        // Each static method checks for a crash-reporter patch first; a registered patch runs with
        // the class as target and replaces the rest of the method.
        Patch patch = EvdezoCrashReporter.getPatch(SocialShareHandler.class, "launchShareIntent", Activity.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(SocialShareHandler.class)
                    .setArguments(new Object[]{activity}).toPatchJoinPoint());
            return;
        }
        // A final copy lets the anonymous callback pass the same activity to openShareSheet after
        // the call returns.
        final Activity activityProxy = activity;
        // The value returned here may be null. The callback's onSucess reads shareable_id again
        // and shares when it is set.
        Object shareable_id = AppConfig.getInstance().getObject("shareable_id", new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void onError(Request request, String url, String errorMessage, int code) {
                // onError and onFailed only run a registered patch; otherwise an error opens no
                // sheet and shows no message.
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", Request.class,
                        String.class, String.class, int.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{request, url, errorMessage, new Integer(code)})
                            .toPatchJoinPoint());
                }
            }

            @Override
            public void onFailed(Request request, int code) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", Request.class, int.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{request, new Integer(code)}).toPatchJoinPoint());
                }
            }

            @Override
            public void onSucess(Request request, String responseObj, int code, Properties properties) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSucess", Request.class,
                        String.class, int.class, Properties.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{request, responseObj, new Integer(code), properties})
                            .toPatchJoinPoint());
                    return;
                }
                // The share uses the value AppConfig holds after the request, read afresh, rather
                // than anything from responseObj.
                Object latest_shareable_id = AppConfig.getInstance().getObject("shareable_id");
                if (latest_shareable_id != null) {
                    openShareSheet(activityProxy, latest_shareable_id);
                }
            }
        });


        if (shareable_id != null) {
            openShareSheet(activity, shareable_id);
        }

    }


    private static void openShareSheet(final Activity activity, Object shareable_id) {
        Patch patch = EvdezoCrashReporter.getPatch(SocialShareHandler.class, "openShareSheet", Activity.class, Object.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(SocialShareHandler.class)
                    .setArguments(new Object[]{activity, shareable_id}).toPatchJoinPoint());
            return;
        }
        // A null activity makes the share a no-op rather than an exception.
        if (activity != null) {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().get("social_share_title", "trendly.example is awesome"));
            // The text is the description, a newline, then the site path with shareable_id
            // appended; for example, id 42 ends the link in /v/42. Concatenation converts any
            // object through toString.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("social_share_description", "I had an awesome experience with Trendly mobile app. I also recommend you to download the app from below link and get Rs.100 instant Trendly Credits.")
                    + "\n" + "www.trendly.example/v/" + shareable_id);
            // text/plain lets every app that accepts plain text appear in the chooser.
            sharingIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(sharingIntent, "Share Trendly App and Earn Credits"));
        }
    }


}
