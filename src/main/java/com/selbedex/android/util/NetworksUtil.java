package com.selbedex.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Every method first asks EvdezoCrashReporter for a patch. When one exists, the method returns the
 * patch's result and its own body never runs.
 */
@EvdezoInclude
public class NetworksUtil {

	/**
	 * Returns true whenever any active network exists, even one still connecting. Unlike
	 * getNetworkType, it does not check isConnected.
	 */
	public static boolean isInternetAvailable(Context
											  context) {
		Patch patch = EvdezoCrashReporter.getPatch(NetworksUtil.class, "isInternetAvailable", Context.class);
		if (patch != null) {
			return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(NetworksUtil.class).setArguments(new Object[] { context }).toPatchJoinPoint()));
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo =connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Returns "WIFI", "2G", "3G" or "4G". Returns "?" for other connected types or unlisted mobile
	 * subtypes, and "-" when no active network is connected.
	 */
	public static String getNetworkType(Context context) {
		Patch patch = EvdezoCrashReporter.getPatch(NetworksUtil.class, "getNetworkType", Context.class);
		if (patch != null) {
			return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(NetworksUtil.class).setArguments(new Object[] { context }).toPatchJoinPoint());
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo =connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
	        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
	            return "WIFI";
	        else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	            // Subtypes are grouped by radio generation. Any subtype not listed here, including
	            // newer ones, falls through to "?".
	            switch (activeNetworkInfo.getSubtype()) {
		            case TelephonyManager.NETWORK_TYPE_1xRTT:
		            case TelephonyManager.NETWORK_TYPE_CDMA:
		            case TelephonyManager.NETWORK_TYPE_EDGE:
		            case TelephonyManager.NETWORK_TYPE_IDEN:
		            case TelephonyManager.NETWORK_TYPE_GPRS:
		                return "2G";
		            case TelephonyManager.NETWORK_TYPE_EHRPD:
		            case TelephonyManager.NETWORK_TYPE_EVDO_0:
		            case TelephonyManager.NETWORK_TYPE_EVDO_A:
		            case TelephonyManager.NETWORK_TYPE_EVDO_B:
		            case TelephonyManager.NETWORK_TYPE_HSDPA:
		            case TelephonyManager.NETWORK_TYPE_HSPA:
		            case TelephonyManager.NETWORK_TYPE_HSPAP:
		            case TelephonyManager.NETWORK_TYPE_HSUPA:
		            case TelephonyManager.NETWORK_TYPE_UMTS:
		                return "3G";
		            case TelephonyManager.NETWORK_TYPE_LTE:
		                return "4G";
		            default:
		                return "?";
	            	}
	            }
	        else {
	            return "?";
	        	}
	        }
	    else {
	        return "-";
    	}		
	}	
}
