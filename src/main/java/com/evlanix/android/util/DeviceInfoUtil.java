/*
 * Gathers device facts for the app: a cached ANDROID_ID, permission and storage checks, the app's
 * own version code, a promotion eligibility test driven by AppConfig values, and parameter maps
 * for requests. Both getDeviceInfo overloads always set device_os. They add model and SDK level,
 * and with an Address a JSON dump of Build fields, only when SessionManager reports a logged-in
 * user. DEVICE_ID is shared static state that init fills early and getDeviceID reads from the
 * settings provider only while it is still null.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.evlanix.android.http.SessionManager;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class DeviceInfoUtil {
	public static String DEVICE_ID = null;
	
	public static void init(Context context){
		DEVICE_ID = getDeviceID(context);
	}
    public static String getDeviceID(Context context)
    {
        // If the settings provider returns null, the cache stays empty and the lookup repeats on
        // the next call.
        if (!(DEVICE_ID == null))
        {
            return DEVICE_ID;
        }
        else
        {
            DEVICE_ID = Settings.Secure.getString(context.getContentResolver(), 
                    Settings.Secure.ANDROID_ID);
            return DEVICE_ID; 
        }
    }
    
    public static boolean isPermissionAvailable(String permissionName, Context context){ 
    	return (context.checkCallingOrSelfPermission(permissionName)== PackageManager.PERMISSION_GRANTED);    	
    }
	public static boolean isSamsungPromotionEligible() {
		// The model list comes from AppConfig as comma-separated text with a built-in default, and
		// Build.MODEL must equal one entry exactly, so spaces after commas would prevent a match.
		String[] samsungDeviceModels = AppConfig.getInstance().get("samsung_promotion_models", "A300H,A500G,A700F,SM-A300H,SM-A500G,SM-A700F").split(",");
		boolean enable_samsung_promotion = "true".equals(AppConfig.getInstance().get("enable_samsung_offer_on_all_phones", "true"));
		// Eligible only when the configured installer equals the store package named here, and
		// then either the all-phones flag is "true" (its default) or the model is listed; with the
		// flag "false", model SM-A500G still qualifies.
		return ("com.sec.android.app.samsungapps".equals(
				AppConfig.getInstance().get("installer")
				) 
				 &&
				(
						enable_samsung_promotion || Arrays.asList(samsungDeviceModels).contains(Build.MODEL)
				)); 
	}
	 public static HashMap<String, String> getDeviceInfo(){		 
		 	HashMap<String, String> params = new HashMap<String, String>();
	        params.put("device_os", "android");
	        // Logged-out users get a map with the single device_os entry.
	        if(SessionManager.getInstance().alreadyLoggedin()){
	            params.put("device_brand",Build.MODEL );
	            params.put("device_version",Build.VERSION.SDK_INT+"");

	        }
	        
	        return params;
	}
	public static HashMap<String, String> getDeviceInfo(Address address){		 
		 	HashMap<String, String> params = new HashMap<String, String>();
	        params.put("device_os", "android");
	        if(SessionManager.getInstance().alreadyLoggedin()){
	             JSONObject deviceDump=new JSONObject(deviceProps(address));
	            
	            String device_info_dump;
	          
	            device_info_dump=JSONObjectInstrumentation.toString(deviceDump);
	            params.put("device_info_dump", device_info_dump);

	            params.put("device_brand",Build.MODEL );
	            params.put("device_version",Build.VERSION.SDK_INT+"");

	        }
	        
	        return params;
	}
    private static HashMap<String, String> deviceProps(Address address){
    	HashMap<String, String> props = new HashMap<String, String>();
    	props.put("BOARD", Build.BOARD);
	    props.put("BRAND", Build.BRAND);
	    props.put("CPU_ABI", Build.CPU_ABI);
	    props.put("CPU_ABI2", Build.CPU_ABI2);
	    props.put("DEVICE", Build.DEVICE);
	    props.put("DISPLAY", Build.DISPLAY);
	    props.put("FINGERPRINT", Build.FINGERPRINT);
	    props.put("HARDWARE", Build.HARDWARE);
	    props.put("HOST", Build.HOST);
	    props.put("ID", Build.ID);
	    props.put("MANUFACTURER", Build.MANUFACTURER);
	    props.put("MODEL", Build.MODEL);
	    props.put("PRODUCT", Build.PRODUCT);
	    props.put("SERIAL", Build.SERIAL);
	    props.put("TAGS", Build.TAGS);
	    props.put("TYPE", Build.TYPE);
	    // A null address omits LOCATION and PINCODE; otherwise latitude 12.9 and longitude 77.6
	    // become "12.9,77.6".
	    if(address!=null){
		    props.put("LOCATION", address.getLatitude()+","+address.getLongitude());
		    props.put("PINCODE", address.getPostalCode());
	    }
	    
	    return props;
    }

    public static boolean isSDCardAvailable(){
        // Only the read-write mounted state counts; a read-only mount reports a different state
        // string and gives false.
        return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
	}
   
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	GoogleAPIUtil.getInstance().logCaughtException(e);
            return -1;
        }
    }
}
