/*
 * Holds one process-wide SharedPreferences store behind a lazily created singleton and offers
 * typed reads and asynchronous writes on it. init must run before any getter or setter, because
 * every accessor uses mSharedPreferences, which stays null until then; isInitialized reports this.
 * Which store is used depends on the app ID from AppConfig.
 */
package especial.core.util;

import com.selbedex.android.util.AppConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SharedPref {

	private SharedPreferences mSharedPreferences = null;
	private Context mApplicationContext = null;

	private static SharedPref mInstance = null;

	/**
	 * We'll ensure that this class is not instantiated
	 * directly. Instead, we'll allow one to retrieve it
	 * using SharedPref.getInstance()
	 */
	private SharedPref() {
	}


    public static SharedPref getInstance() {
		if (null == mInstance) {
			mInstance = new SharedPref();
		}
		return mInstance;
	}

	public void init(Context context) {
		mApplicationContext = context.getApplicationContext();

        // The VILARA app uses the default preferences of the given context; every other app uses a
        // private file named "USER_PREF", so values written under one are not seen under the
        // other.
        if(AppConfig.getInstance().getAppID()== AppConfig.APP_NAME.VILARA){
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }else{
            mSharedPreferences = mApplicationContext.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        }
	}

    /**
     * True once init() has run.
     */
    public boolean isInitialized() {
        return mSharedPreferences != null;
    }

    public Object getPref(String key) {
		return mSharedPreferences.getString(key, null);  // supports only string
																		// prefs
	}

	/**
	 * Missing keys read as 0, false or null in these getters, so callers cannot tell a stored
	 * default from an absent key.
	 */
	public int getIntPref(String key) {
		return mSharedPreferences.getInt(key, 0);
	}

    public boolean getPrefBool(String key) {
		return mSharedPreferences.getBoolean(key, false);
	}

	public String getPrefString(String key) {
		return mSharedPreferences.getString(key, null);
	}

    /**
     * A null value is ignored rather than removing the key; removePref does that. Non-null values
     * are stored as their toString() text, so setPref("n", 5) reads back through getPrefString as
     * "5".
     */
    public void setPref(String key, Object value) {
		if (value != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(key, value.toString());
			editor.apply();
		}
	}

	public void setStringPref(String key, String value) {
		if (value != null) {
			Editor editor = this.mSharedPreferences.edit();

			editor.putString(key, value.toString());
			editor.apply();
		}
	}

	public void setPrefString(String key, String value) {
		setStringPref(key, value);
	}

	public void setIntPref(String key, int value) {
		Editor editor = this.mSharedPreferences.edit();

		editor.putInt(key, value);
		editor.apply();
	}

	public void setBooleanPref(String key, boolean value) {
		Editor editor = this.mSharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

    public void removePref(String key){
        Editor editor = this.mSharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
