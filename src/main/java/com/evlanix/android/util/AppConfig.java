/*
 * Process-wide configuration held in one static Properties table behind a lazily created
 * singleton. init loads the environment's properties file from assets and adds the app version
 * code and name; storeInitData later merges a JSON config, flattening app_preferences, joining
 * shipping state names and ids with "##" and copying the other top-level keys. The getters all
 * read that same table, with defaults for missing keys. getObject with a callback constructs Init
 * from the stored context when a key is absent, then reads the key again.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evlanix.android.Init;

import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    public static final String ENVIRONMENT = "production";

    private Context context;
    private static AppConfig instance = null;
    /**
     * Created by the private constructor, so it stays null until getInstance is first called.
     */
    public static Properties app_config = null;

    /**
     * Needs getInstance first, since it fills app_config; storing the application context is what
     * makes isInitialized true. File values replace existing keys of the same name.
     */
    public void init(Context context){
        this.context = context.getApplicationContext();
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(context.getApplicationContext());
        Properties appProperties = assetsPropertyReader.getProperties(ENVIRONMENT + "_app_config.properties");
        app_config.putAll(appProperties);

        try {
            // A failed version lookup is only printed; properties loaded above stay in place.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            set(Constants.APP_VERSION_CODE, pInfo.versionCode+"");
            set(Constants.APP_VERSION_NAME, pInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
    }

    private AppConfig() {
        app_config = new Properties();
    }

    public static AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }

    public boolean isInitialized() {
        return context != null;
    }

    /**
     * Properties.getProperty returns null for non-String values, such as JSON values stored by
     * storeInitData; read those with getObject or getString.
     */
    public String get(String key) {
        return app_config.getProperty(key);
    }
    public boolean getBoolean(String key) {
        String value = get(key);
        // Boolean.valueOf is true only for "true" in any letter case; any other text gives false.
        return value!=null && Boolean.valueOf(value);
    }
    public boolean getBoolean(String key, boolean defValue) {
        String value = get(key);
        return value!=null ? Boolean.valueOf(value) : defValue;
    }
    public String get(String key, String defValue) {
        String value = app_config.getProperty(key);
        return  value!=null ? value : defValue;
    }
    public void set(String key, String value) {
        app_config.setProperty(key, value);
    }
    public void remove(String key) {
        app_config.remove(key);
    }
    public Object getObject(String key, CallbackWrapperStack.CallbackWrapper callbackWrapper) {
        Object value = app_config.get(key);
        // Only retries once a context is set, and reads again right after constructing Init, so it
        // sees a value only if Init stores it during construction.
        if (value==null && context != null) {
            new Init(context, callbackWrapper);
            value = app_config.get(key);
        }
        return value;
    }
    public Object getObject(String key) {
        return app_config.get(key);
    }
    public Object getObject(String key, Object defValue) {
        Object value =  app_config.get(key);
        return value!=null ? value : defValue;
    }
    public String getString(String key) {
        // Example: if storeInitData stored the Integer 3, this returns "3" while get returns null.
        Object value = getObject(key);
        return value != null ? value.toString() : null;
    }
    public void set(String key, Object value) {
        app_config.put(key, value);
    }

    /**
     * Both app_preferences and shipping_states are required; a missing one throws JSONException,
     * which skips the remaining steps but keeps keys already set.
     */
    public void storeInitData(JSONObject config) {
        try {
            JSONObject prefObj = config.getJSONObject("app_preferences");

            for(Iterator iterator = prefObj.keys(); iterator.hasNext();) {
                String key = (String)iterator.next();
                set(key, prefObj.get(key));
            }
            JSONArray states_names = config.getJSONArray("shipping_states");
            // Names and ids are filled at the same index, so position i in both joined strings
            // refers to one state.
            String sName[] = new String[states_names.length()];
            String sId[] = new String[states_names.length()];

            for (int i=0; i<states_names.length(); i++) {
                JSONObject state = states_names.getJSONObject(i).getJSONObject("state");
                sName[i] = state.getString("name");
                sId[i] = state.getString("id");
            }
            set("state_names", StringUtils.toString(sName, "##"));
            set("state_ids", StringUtils.toString(sId, "##"));

            for(Iterator iterator = config.keys(); iterator.hasNext();) {
                String key = (String)iterator.next();
                // Skips the two keys handled above; other values keep their JSON types, e.g.
                // nested objects stay JSONObject.
                if (!(key.equals("app_preferences") || key.equals("shipping_states"))) {
                    set(key, config.get(key));
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        Log.d("AppConfig", "Initialized with " + app_config);
    }
}
