/*
 * Collects the device identifier and build details for other parts of the app. The Android ID is
 * read once from secure settings and cached in a public static field that init and getDeviceID
 * share. getDeviceInfo builds a flat string map and, for a logged-in session or a given location,
 * adds the build fields from getBuildInfo as one JSON string. Each method first asks the crash
 * reporter for a registered patch and returns that patch's result instead of running its own body
 * when one exists.
 */
package com.selbedex.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.monit.GoogleAPIUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;

import org.json.JSONObject;

@EvdezoInclude
public class DeviceInfoUtil {

	/**
	 * This is null until init or getDeviceID stores a value. Once non-null it is not read from
	 * settings again, and any code may overwrite it because it is public and not final.
	 */
	public static String DEVICE_ID = null;
	
	/**
	 * Calling this early fills the cache, so later getDeviceID calls return the stored value
	 * without a content resolver lookup.
	 */
	public static void init(Context ctx){
        Patch patch1 = EvdezoCrashReporter.getPatch(DeviceInfoUtil.class, "init", Context.class);
        if (patch1 != null) {
            patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch1.getClassForPatch())
                .setMethod(patch1.getMethodForPatch())
                .setTarget(DeviceInfoUtil.class)
                .setArguments(new Object[] { ctx })
                .toPatchJoinPoint());
        } else {
        	DEVICE_ID = getDeviceID(ctx);
        }
    }




	public static String getDeviceID(Context ctx) {
        Patch patch1 = EvdezoCrashReporter.getPatch(DeviceInfoUtil.class, "getDeviceID", Context.class);
        if (patch1 != null) {
            return (String) patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch1.getClassForPatch())
                .setMethod(patch1.getMethodForPatch())
                .setTarget(DeviceInfoUtil.class)
                .setArguments(new Object[] { ctx })
                .toPatchJoinPoint());
        } else {
           // The cache is filled lazily. If the settings lookup itself returns null, the next call
           // queries again.
           if(DEVICE_ID == null) {
        	   DEVICE_ID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
           }
           return DEVICE_ID;
        }
    }

	public static HashMap<String, String> getDeviceInfo(String location) {
        Patch patch1 = EvdezoCrashReporter.getPatch(DeviceInfoUtil.class, "getDeviceInfo", String.class);
        if (patch1 != null) {
            return (HashMap<String, String>) patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch1.getClassForPatch())
                .setMethod(patch1.getMethodForPatch())
                .setTarget(DeviceInfoUtil.class)
                .setArguments(new Object[] { location })
                .toPatchJoinPoint());
        } else {
           HashMap<String, String> deviceParams = new HashMap<String, String>();
	    	
	    	deviceParams.put("device_os", "android");
			// Without a logged-in session and without a location, the map holds only device_os.
			if (SessionManager.getInstance().alreadyLoggedin() || (location != null)) {
				deviceParams.put("device_brand", (android.os.Build.MODEL));
				// The SDK level is stored as a decimal string, for example 34 becomes "34".
				deviceParams.put("device_version", "" + android.os.Build.VERSION.SDK_INT);
				// Each build field from the map becomes a string property of this JSON object.
				JSONObject jsonObject = new JSONObject(getBuildInfo(location));
				deviceParams.put("device_info_dump", (!(jsonObject instanceof JSONObject) ? jsonObject.toString() : JSONObjectInstrumentation.toString(jsonObject)));
			}

			return deviceParams;
        }
    }
	
	/**
	 * Returns the Build constants keyed by their field names. LOCATION is added only when a
	 * non-empty location is passed.
	 */
	private static HashMap<String, String> getBuildInfo(String location) {
		 Patch patch1 = EvdezoCrashReporter.getPatch(DeviceInfoUtil.class, "a", String.class);
	        if (patch1 != null) {
	            return (HashMap<String, String>) patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
	                .setClassOfMethod(patch1.getClassForPatch())
	                .setMethod(patch1.getMethodForPatch())
	                .setTarget(DeviceInfoUtil.class)
	                .setArguments(new Object[] { location })
	                .toPatchJoinPoint());
	        } else {
        HashMap<String, String> deviceInfo = new HashMap<String, String>();
		deviceInfo.put("BOARD", android.os.Build.BOARD);
		deviceInfo.put("BRAND", android.os.Build.BRAND);
		deviceInfo.put("DEVICE", android.os.Build.DEVICE);
		deviceInfo.put("DISPLAY", android.os.Build.DISPLAY);
		deviceInfo.put("HARDWARE", android.os.Build.HARDWARE);
		deviceInfo.put("MANUFACTURER", android.os.Build.MANUFACTURER);
		deviceInfo.put("MODEL", android.os.Build.MODEL);
		deviceInfo.put("PRODUCT", android.os.Build.PRODUCT);
		deviceInfo.put("TAGS", android.os.Build.TAGS);
		deviceInfo.put("TYPE", android.os.Build.TYPE);

		if(location != null && !TextUtils.isEmpty(location))
			deviceInfo.put("LOCATION", location);
		
		return deviceInfo;
	     }
	}

	public static boolean isSDCardAvailable() {
		Patch patch1 = EvdezoCrashReporter.getPatch(DeviceInfoUtil.class, "isSDCardAvailable", null);
        if (patch1 != null) {
            // The patch returns an Object, which is converted to the primitive boolean here.
            return Conversions.booleanValue(patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch1.getClassForPatch())
                .setMethod(patch1.getMethodForPatch())
                .setTarget(DeviceInfoUtil.class)
                .setArguments(new Object[] {  })
                .toPatchJoinPoint()));
        } else {
		String sdCardStatus = Environment.getExternalStorageState();
		// This is true only for the fully mounted state. A read-only mount reports a different
		// state string and yields false.
		return sdCardStatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
         }
	}

	/** Return the current Version number of the App **/
	public static int getAppVersion(Context ctx) {
		Patch patch1 = EvdezoCrashReporter.getPatch(DeviceInfoUtil.class, "getAppVersion", Context.class);
        if (patch1 != null) {
            return Conversions.intValue(patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch1.getClassForPatch())
                .setMethod(patch1.getMethodForPatch())
                .setTarget(DeviceInfoUtil.class)
                .setArguments(new Object[] { ctx })
                .toPatchJoinPoint()));
        } else {
		// The value stays -1 when the package lookup throws, after the exception is logged, so
		// callers should read -1 as unknown.
		int versionCode = -1;
		try {
			// Flags of 0 request no extra package data. versionCode is the integer build code, not
			// the display version name.
			versionCode = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			GoogleAPIUtil.getInstance().logCaughtException(e);
		}
		return versionCode;
         }
	}
}
