// Stand-in for the payment SDK's logger (in.dortarix.godel.util): writes to the Android log.
package in.dortarix.godel.util;

import android.util.Log;

public class DortarixLogger {
    private DortarixLogger() {
    }

    public static void logMessage(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
