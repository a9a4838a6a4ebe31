/*
 * Holds the app's settings in one shared Properties table that every instance method reads and
 * writes. getInstance creates the single object lazily, and its constructor replaces the static
 * table, so app_config stays null until the first getInstance call. init must then run with a
 * Context. It merges the bundled asset settings and the package's version code and name into the
 * table, and stores the context that isInitialized checks. storeInitData later merges a server
 * init response on top, keeping JSON values as objects rather than strings, so the String getters
 * and the Object getters can disagree about the same key.
 */
package com.selbedex.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.Init;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class AppConfig {

	private static AppConfig instance = null;
	/**
	 * It can hold non-String values from set(String, Object) and storeInitData.
	 * Properties.getProperty returns null for those, so get and getBoolean see only String
	 * entries, while getObject and getString see every entry.
	 */
	public static Properties app_config = null;

	public static final String ENVIRONMENT = "production";
	public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
	private Context appContext;

	/**
	 * The apps that share the especial core. Each one has its own API host (see URLs.HOST).
	 */
	public enum APP_NAME { SELBEDEX, EVLANIX, VILARA }
	
	/**
	 * Must run after getInstance. Calling it again merges the asset file and version keys once
	 * more, overwriting only the keys they contain.
	 */
	public void init(Context context){
		// When EvdezoCrashReporter holds a patch for this method, the patch runs in place of the
		// body and the method returns right after. Every method here follows this pattern, so
		// edits to a body have no effect while a patch for it is active.
		Patch init = EvdezoCrashReporter.getPatch(AppConfig.class, "init", Context.class);
		if (init != null) {
			init.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(init.getClassForPatch())
					.setMethod(init.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{context})
					.toPatchJoinPoint());
			return;
		}
		// isInitialized becomes true here, before any setting loads, so it stays true even if the
		// asset read below fails.
		appContext = context.getApplicationContext();
		AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(appContext);
		// putAll overwrites keys that already exist. If the asset is missing, the reader logs the
		// error and returns an empty table, so nothing is merged.
		app_config.putAll(assetsPropertyReader.getProperties("production_app_config.properties"));
		Log.d("AppConfig", "app_config :"+app_config);

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			set(Constants.APP_VERSION_CODE, ""+pInfo.versionCode);
			set(Constants.APP_VERSION_NAME, pInfo.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			// The version keys are left as they were, so on a first run getVersionCode returns 0.
			e.printStackTrace();
		}

	}

	/**
	 * Each run replaces the shared table with an empty one; getInstance runs it only once.
	 */
	private AppConfig() {
		app_config = new Properties();
	}

	/**
	 * The patched branch returns whatever the patch yields and never assigns instance.
	 */
	public static AppConfig getInstance() {
		Patch getInstance = EvdezoCrashReporter.getPatch(AppConfig.class, "getInstance", null);
		if (getInstance != null) {
			return (AppConfig) getInstance.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(getInstance.getClassForPatch())
					.setMethod(getInstance.getMethodForPatch())
					.setTarget(AppConfig.class)
					.setArguments(new Object[0])
					.toPatchJoinPoint());
		}
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public boolean isInitialized(){
		Patch isInitialized = EvdezoCrashReporter.getPatch(AppConfig.class, "isInitialized", null);
		if (isInitialized != null) {
			return Conversions.booleanValue(isInitialized.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(isInitialized.getClassForPatch())
					.setMethod(isInitialized.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[0])
					.toPatchJoinPoint()));
		}
		if ( appContext != null ){
			return true;
		}
		return false;
	}

	/**
	 * The application context given to init(), or null before it.
	 */
	public Context getAppContext() {
		return appContext;
	}

	/**
	 * Which app this is: the setting "app_name" (for example "selbedex"), or else the package
	 * name, matched against the APP_NAME values. Null when neither names one of them.
	 */
	public APP_NAME getAppID() {
		// get returns only String values, so an app_name stored as another type falls through to
		// the package name.
		String name = get("app_name");
		if (name == null && appContext != null) {
			name = appContext.getPackageName();
		}
		if (name != null) {
			for (APP_NAME app : APP_NAME.values()) {
				// With no app_name and the package com.selbedex.android, the upper-cased
				// COM.SELBEDEX.ANDROID contains SELBEDEX, which is returned. Values are tried in
				// declaration order and the first match wins. Locale.ROOT keeps the result the
				// same on a Turkish locale, where i would otherwise upper-case to a dotted capital
				// and miss EVLANIX or VILARA.
				if (name.toUpperCase(Locale.ROOT).contains(app.name())) {
					return app;
				}
			}
		}
		return null;
	}

	/**
	 * The scheme (and, for a local server, host and port) put before the API host, from the
	 * setting "connection_protocol"; "https://" when unset.
	 */
	public String getConnectionProtocol() {
		return get("connection_protocol", "https://");
	}

	public String getPackageName() {
		return appContext != null ? appContext.getPackageName() : null;
	}

	/**
	 * The version code stored by init(), or 0 before it.
	 */
	public int getVersionCode() {
		String code = get(Constants.APP_VERSION_CODE);
		// Integer.parseInt throws NumberFormatException if the stored value is not a decimal
		// integer. init stores versionCode as its decimal string, for example "42".
		return code != null ? Integer.parseInt(code) : 0;
	}

	public String get(String key) {
		Patch get = EvdezoCrashReporter.getPatch(AppConfig.class, "get", String.class);
		if (get != null) {
			return (String) get.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(get.getClassForPatch())
					.setMethod(get.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{key})
					.toPatchJoinPoint());
		}
		return app_config.getProperty(key);
	}

	public boolean getBoolean(String key) {
		Patch getBoolean = EvdezoCrashReporter.getPatch(AppConfig.class, "getBoolean", String.class);
		if (getBoolean != null) {
			return Conversions.booleanValue(getBoolean.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(getBoolean.getClassForPatch())
					.setMethod(getBoolean.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{key})
					.toPatchJoinPoint()));
		}
		String val = get(key);
		// Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true while
		// "yes" or "1" give false.
		if (val != null && Boolean.valueOf(val)) {
			return true;
		}
		return false;
	}

	public boolean getBoolean(String key, boolean defaultVal) {
		Patch getBoolean = EvdezoCrashReporter.getPatch(AppConfig.class, "getBoolean", String.class, boolean.class);
		if (getBoolean != null) {
			return Conversions.booleanValue(getBoolean.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(getBoolean.getClassForPatch())
					.setMethod(getBoolean.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{key, new Boolean(defaultVal)})
					.toPatchJoinPoint()));
		}
		String val = get(key);
		// A present value such as "yes" gives false rather than defaultVal. Only an absent or
		// non-String entry yields the default.
		if (val != null) {
			return Boolean.valueOf(val);
		}
		return defaultVal;
	}

	public String get(String key, String defaultVal) {
		Patch get = EvdezoCrashReporter.getPatch(AppConfig.class, "get", String.class, String.class);
		if (get != null) {
			return (String) get.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(get.getClassForPatch())
					.setMethod(get.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{key, defaultVal})
					.toPatchJoinPoint());
		}
		// Reads the table directly instead of calling get(key), so a patch on the one-argument get
		// does not change this result.
		String val = app_config.getProperty(key);
		if (val != null) {
			return val;
		}
		return defaultVal;
	}

	public void set(String key, String value) {
		Patch set = EvdezoCrashReporter.getPatch(AppConfig.class, "set", String.class, String.class);
		if (set != null) {
			set.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(set.getClassForPatch())
					.setMethod(set.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{key, value})
					.toPatchJoinPoint());
			return;
		}
		// Properties is a Hashtable, so a null key or value throws NullPointerException.
		app_config.setProperty(key, value);
	}

	public void remove(String key) {
		Patch remove = EvdezoCrashReporter.getPatch(AppConfig.class, "remove", String.class);
		if (remove != null) {
			remove.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(remove.getClassForPatch())
					.setMethod(remove.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{key})
					.toPatchJoinPoint());
			return;
		}
		app_config.remove(key);
	}

	/**
	 * On a miss after init, it constructs Init with the caller's callback and reads the key once
	 * more right away. The result is null unless the key is in the table by the time that
	 * constructor returns.
	 */
	public Object getObject(String key, CallbackWrapperStack.CallbackWrapper callback) {
		Patch getObject = EvdezoCrashReporter.getPatch(AppConfig.class, "getObject", String.class,
				CallbackWrapperStack.CallbackWrapper.class);
		if (getObject != null) {
			return getObject.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(getObject.getClassForPatch())
					.setMethod(getObject.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{key, callback})
					.toPatchJoinPoint());
		}

		Object val = app_config.get(key);
		if (val == null && appContext != null) {
			new Init(appContext, callback);
			val = app_config.get(key);
		}

		return val;
	}


	public Object getObject(String key) {
		Patch getObject = EvdezoCrashReporter.getPatch(AppConfig.class, "getObject", String.class);
		if (getObject != null) {
			return getObject.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(getObject.getClassForPatch())
					.setMethod(getObject.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{key})
					.toPatchJoinPoint());
		}
		// Returns any stored type and never starts Init.
		return app_config.get(key);
	}

	public String getString(String key) {
		Patch getString = EvdezoCrashReporter.getPatch(AppConfig.class, "getString", String.class);
		if (getString != null) {
			return (String) getString.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(getString.getClassForPatch())
					.setMethod(getString.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{key})
					.toPatchJoinPoint());
		}
		// An Integer 5 stored by storeInitData comes back as "5" here, where get would return
		// null.
		Object object = getObject(key);
		return object!=null?object.toString():null;
	}

	public void set(String key, Object value) {
		Patch set = EvdezoCrashReporter.getPatch(AppConfig.class, "set", String.class, Object.class);
		if (set != null) {
			set.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(set.getClassForPatch())
					.setMethod(set.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{key, value})
					.toPatchJoinPoint());
			return;
		}
		// Stored as-is, so only getObject and getString can see it. A null value throws
		// NullPointerException.
		app_config.put(key, value);
	}

	/**
	 * Expects a JSON object holding an app_preferences object and a shipping_states array, where
	 * each array entry holds a state object with name and id.
	 */
	public void storeInitData(String response) {
		Patch storeInitData = EvdezoCrashReporter.getPatch(AppConfig.class, "storeInitData", String.class);
		if (storeInitData != null) {
			storeInitData.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(storeInitData.getClassForPatch())
					.setMethod(storeInitData.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{response})
					.toPatchJoinPoint());
			return;
		}
		// A JSONException at any step is caught, and keys stored by earlier steps stay in the
		// table, so a malformed response can leave a partial update.
		try {
			JSONObject json = JSONObjectInstrumentation.init(response);
			JSONObject appPreferences = json.getJSONObject("app_preferences");
			Iterator<String> keys = appPreferences.keys();
			// JSONObject.get returns numbers and booleans as boxed types and JSON null as
			// JSONObject.NULL, and they are stored that way.
			while(keys.hasNext()){
				String key = keys.next();
				set(key, appPreferences.get(key));
			}

			JSONArray shipping_states = json.getJSONArray("shipping_states");
			String[] state_names = new String[shipping_states.length()];
			String[] state_ids = new String[shipping_states.length()];

			// Both arrays share index i, so the nth name and the nth id come from the same state
			// entry.
			for(int i=0;i<shipping_states.length();i++){
				JSONObject obj = shipping_states.getJSONObject(i).getJSONObject("state");
				state_names[i] = obj.getString("name");
				state_ids[i] = obj.getString("id");
			}
			set("state_names", StringUtils.toString(state_names, "##"));
			set("state_ids", StringUtils.toString(state_ids, "##"));

			// Runs last, so a top-level key that repeats a preference key, or is named state_names
			// or state_ids, overwrites the value stored above.
			Iterator<String> other_keys = json.keys();
			while(other_keys.hasNext()){
				String key = other_keys.next();
				if ( !key.equals("app_preferences") && !key.equals("shipping_states")){
					set(key, json.get(key));
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Logged whether or not parsing succeeded.
		Log.d("AppConfig", "Initialized with "+AppConfig.app_config);
	}

}
