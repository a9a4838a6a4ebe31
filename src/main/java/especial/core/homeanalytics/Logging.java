/*
 * A single shared logger that forwards to android.util.Log only while enabled and when the message
 * priority is at or above the set level; otherwise each method returns 0. Both fields are
 * volatile, so a change made on one thread is seen by the others.
 */
package especial.core.homeanalytics;

import android.util.Log;

public class Logging {
    protected static Logging instance = new Logging();

    private volatile boolean enabled = true;
    /**
     * The default of INFO means debug calls print nothing until setLevel lowers the level.
     */
    private volatile int level = Log.INFO;
    
    private Logging(){}

    public static Logging getLogger() {
        return instance;
    }

    Logging setEnabled(boolean enableLogging) {
        enabled = enableLogging;
        return instance;
    }

    Logging setLevel(int setLevel) {
        level = setLevel;
        return instance;
    }

    int debug(String tag, String msg) {
        return enabled && (level <= Log.DEBUG) ? Log.d(tag, msg) : 0;
    }

    int error(String tag, String msg) {
        return enabled && (level <= Log.ERROR) ? Log.e(tag, msg) : 0;
    }

    int errorWithThrowable(String tag, String msg, Throwable tr) {
        return enabled && (level <= Log.ERROR) ? Log.e(tag, msg, tr) : 0;
    }

    int warn(String tag, String msg) {
        return enabled && (level <= Log.WARN) ? Log.w(tag, msg) : 0;
    }
    
    int warnWithThrowable(String tag, Throwable tr) {
        return enabled && (level <= Log.WARN) ? Log.w(tag, tr) : 0;
    }
}
