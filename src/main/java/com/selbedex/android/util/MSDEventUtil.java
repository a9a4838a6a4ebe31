/*
 * Sends an analytics event, given as alternating keys and values, to MSDtrackUtils.logEvent. It is
 * sent only when AppConfig's send_msd_events value equals "true", ignoring case. A registered
 * patch replaces the whole call.
 */
package com.selbedex.android.util;

import com.madstreetden.controllers.MSDKeyValuePair;
import com.madstreetden.controllers.MSDtrackUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.List;

@EvdezoInclude
public class MSDEventUtil {
    // Arguments are key/value pairs: key0, value0, key1, value1, ...
    public static void sendDataToMSD(String... keyword) {
        Patch patch = EvdezoCrashReporter.getPatch(MSDEventUtil.class, "sendDataToMSD", String[].class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(MSDEventUtil.class).setArguments(new Object[]{keyword})
                    .toPatchJoinPoint());
            return;
        }
            try {
                // The match ignores case, so "TRUE" also enables sending. "true" is passed as the
                // second argument to AppConfig.get.
                if(AppConfig.getInstance().get("send_msd_events","true").equalsIgnoreCase("true")) {
                    List<MSDKeyValuePair> msdKeyVPair = new ArrayList<>();
                    // An odd argument count makes keyword[i+1] go out of bounds. The catch below
                    // swallows that, so nothing is logged for the call.
                    for (int i=0; i < keyword.length; i+=2){
                        msdKeyVPair.add(new MSDKeyValuePair(keyword[i],keyword[i+1]));
                    }
                    MSDtrackUtils.logEvent(msdKeyVPair);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
    }
}
