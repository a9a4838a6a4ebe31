/*
 * Copies a JSONObject by collecting its key names and building a new object from those keys and
 * their values.
 */
package especial.core.homeanalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static final String TAG = "com.amplitude.api.Utils";
    private static Logging logger = Logging.getLogger();

    /**
     * Returns null for null input or when the constructor throws. An empty object makes names()
     * return null, which gives an empty key list and an empty copy.
     */
    static JSONObject copyJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray names = null;
        try {
            names = jsonObject.names();
        } catch (ArrayIndexOutOfBoundsException e) {
            logger.error(TAG, e.toString());
        }

        String[] keyNames = new String[names != null ? names.length() : 0];
        for (int i = 0; i < keyNames.length; i++) {
            keyNames[i] = names.optString(i);
        }
        JSONObject copy = null;
        try {
            copy = new JSONObject(jsonObject, keyNames);
        } catch (JSONException e) {
            logger.error(TAG, e.toString());
        }

        return copy;
    }
}
