/*
 * Hands each install-referrer broadcast to Google Analytics' CampaignTrackingReceiver. Then, only
 * for the Play Store INSTALL_REFERRER action, it copies the raw referrer extra into a new intent
 * for InstallReferrerService, which stores and parses it on its worker thread. A patch registered
 * for onReceive replaces all of this, including the Analytics call.
 */
package com.selbedex.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class InstallReferrerReceiver extends BroadcastReceiver {
    private static final String installReferrerReceiverTag = InstallReferrerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A non-null patch gets this receiver and both arguments, and the early return skips
        // Analytics as well as the service start.
        Patch patch = EvdezoCrashReporter
                .getPatch(InstallReferrerReceiver.class, "onReceive", Context.class,
                          Intent.class);
        if (null != patch) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(InstallReferrerReceiver.this)
                    .setArguments(new Object[]{context, intent})
                    .toPatchJoinPoint());
            return;
        }
        Log.d(installReferrerReceiverTag, "InstallReferrerReceiver onReceive");
        //Passing on the details to Google Analytics to capture Raw Referrer details
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);

        // This is null when the extra is absent. A null is passed on unchanged, and the service
        // then does nothing with it.
        String rawReferrer = intent.getStringExtra(ReferrerHelper.REFERRER);
        // Other actions still reach Analytics above but start no service.
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            Intent installReferrerServiceIntent = new Intent(context, InstallReferrerService.class);
            installReferrerServiceIntent.putExtra(ReferrerHelper.REFERRER, rawReferrer);
            context.startService(installReferrerServiceIntent);
        }
    }
}
