// Stand-in for the payment SDK's KeyValueStore (in.dortarix.godel.util): values kept in the app's
// shared preferences.
package in.dortarix.godel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyValueStore {
    private final SharedPreferences preferences;

    public KeyValueStore(Context context) {
        preferences = context.getSharedPreferences("in.dortarix.godel.KeyValueStore", Context.MODE_PRIVATE);
    }

    public void write(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String read(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
