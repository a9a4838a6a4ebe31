/*
 * Acts as a thread's uncaught-exception handler: it logs the full stack trace at error level under
 * the class's simple name and then ends the app process.
 */
package com.evlanix.android.exception;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SelbedexErrorHandler implements Thread.UncaughtExceptionHandler {
    public static final String LOG_TAG = SelbedexErrorHandler.class.getSimpleName();
    private final String LINE_SEPARATOR = "\n";

    public SelbedexErrorHandler() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        String stacktrace = writer.toString();
        Log.e(LOG_TAG, "" + stacktrace);

        // The process is killed first, and System.exit with status 10 follows as a second way to
        // end it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
