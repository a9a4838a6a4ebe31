/*
 * Handles uncaught exceptions for a thread by logging the full stack trace at error level, under
 * the class's simple name, and then ending the app's process. If a Patch is registered for
 * uncaughtException, it runs instead, and nothing is logged or killed.
 */
package com.selbedex.android.exception;

import android.util.Log;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.PrintWriter;
import java.io.StringWriter;

@EvdezoInclude
public class SelbedexErrorHandler implements Thread.UncaughtExceptionHandler {
    public static final String LOG_TAG = SelbedexErrorHandler.class.getSimpleName();

    private final String lineSeparator = "\n";

    public SelbedexErrorHandler() {}

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexErrorHandler.class, "uncaughtException", Thread.class, Throwable.class);
        if(patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[] {thread, throwable}).toPatchJoinPoint());
        } else {
            final StringWriter errors = new StringWriter();
            throwable.printStackTrace(new PrintWriter(errors));
            String text = errors + "";
            Log.e(LOG_TAG, ""+text);
            // Kills the current process and then exits the VM, so no thread keeps running after
            // the crash has been logged.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

}
