/*
 * Stores an install referrer and records the install, on the IntentService worker thread.
 * onHandleIntent passes its intent to processIntent, which ensures AppConfig is initialized and
 * saves the raw referrer to SharedPref under ReferrerHelper.REFERRER. It then has ReferrerHelper
 * parse that stored value and calls SessionManager.record_app_install. Either method can be
 * replaced as a whole by a patch from EvdezoCrashReporter.
 */
package com.selbedex.android.receivers;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selbedex.android.Init;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Map;

@EvdezoInclude
public class InstallReferrerService extends IntentService {
    private static final String installReferrerServiceTag = InstallReferrerService.class.getSimpleName();

    public InstallReferrerService(String name) {
        super(name);
    }

    /**
     * The system creates services through this no-argument constructor. The string passed to super
     * names the worker thread.
     */
    public InstallReferrerService() {
        super("InstallReferrerService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Patch patch = EvdezoCrashReporter
                .getPatch(InstallReferrerService.class, "onHandleIntent", Intent.class);
        if (null != patch) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(InstallReferrerService.this).setArguments(new Object[]{intent})
                    .toPatchJoinPoint());
            return;
        }
        processIntent(this, intent);
    }

    public void processIntent(Context context, Intent intent) {
        Patch patch = EvdezoCrashReporter
                .getPatch(InstallReferrerService.class, "processIntent", Context.class,
                          Intent.class);
        if (null != patch) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(InstallReferrerService.this)
                    .setArguments(new Object[]{context, intent}).toPatchJoinPoint());
            return;
        }
        Log.d(installReferrerServiceTag, "InstallReferrerService processIntent");
        // When AppConfig is not initialized, an Init is constructed with this context and no
        // callback. The object is not kept, so only its construction matters here.
        if (!AppConfig.getInstance().isInitialized()) {
            Init init = new Init(context, null);
        }
        String rawReferrer = intent.getStringExtra(ReferrerHelper.REFERRER);
        Log.d(installReferrerServiceTag, "rawReferrer: " + rawReferrer);
        // A missing referrer extra skips storing, parsing and the install record.
        if (null != rawReferrer) {
            //Saving the referrer to shared Preferences
            SharedPref.getInstance().setPref(ReferrerHelper.REFERRER, rawReferrer);
            // This must come after setPref, because parseReferrer reads SharedPref, not the
            // intent. If ReferrerHelper already holds a non-empty decoded value in this process,
            // that cached value is parsed instead.
            Map<String, String> refMap = ReferrerHelper.parseReferrer();
            Log.d(installReferrerServiceTag, "parsed Referrer: " + refMap);
            // These values are only logged. Each is null when the referrer lacks that key with a
            // non-empty value.
            String campaign = refMap.get("utm_campaign");
            String content = refMap.get("utm_content");
            Log.d(installReferrerServiceTag, "campaign : " + campaign + ", content : " + content);
            SessionManager.getInstance().record_app_install(this);
        }
    }
}
