package especial.core.util;

import android.util.Log;

/**
 * The core's log. Messages without a tag go under "Especial".
 */
public class Logger {

    private static final String TAG = "Especial";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
