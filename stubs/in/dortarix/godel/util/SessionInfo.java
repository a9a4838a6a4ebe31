// Stand-in for the payment SDK's SessionInfo (in.dortarix.godel.util): values of the current
// payment session.
package in.dortarix.godel.util;

import java.util.HashMap;
import java.util.Map;

public class SessionInfo {
    private static SessionInfo instance;
    private final Map<String, String> values = new HashMap<String, String>();

    private SessionInfo() {
    }

    public static synchronized SessionInfo getInstance() {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }
}
