/*
 * Acts as an ACRA ReportSender whose send method first asks EvdezoCrashReporter for a Patch
 * registered under this class, the name "send" and its Context and CrashReportData parameter
 * types. When one is found, the Patch runs in place of the body and receives this sender and both
 * arguments. Otherwise the body reads the report's STACK_TRACE entry.
 */
package com.selbedex.android.exception;

import android.content.Context;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

@EvdezoInclude
@SuppressWarnings("ALL")
public class GAExceptionReportSender implements ReportSender {

    public GAExceptionReportSender() {

    }

    @Override
    public void send(Context context, CrashReportData crashReportData) throws ReportSenderException {
        Patch patch = EvdezoCrashReporter.getPatch(GAExceptionReportSender.class, "send", Context.class, CrashReportData.class);
        if(patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[] {context, crashReportData}).toPatchJoinPoint());
        } else {
            crashReportData.get("STACK_TRACE");
        }
    }
}
