/*
 * Reads the install referrer saved in SharedPref, URL-decodes it into a static cache shared by all
 * callers, and splits it into a map of keys to values. Each getter reparses that cached string and
 * picks out one utm key. parseReferrer(String) does the same for a link's query without touching
 * the cache. Every method except parseReferrer(String) first looks up a patch from
 * EvdezoCrashReporter, using ReferrerHelper.class as the target because the methods are static.
 */
package com.selbedex.android.receivers;

import android.net.Uri;
import android.util.Log;

import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@EvdezoInclude
public class ReferrerHelper {

    /**
     * Cache shared by all callers. A null or empty value makes getDecodedReferrer() read
     * SharedPref again; a non-empty value is never re-read.
     */
    private static String decodedReferrer;
    private static final String referrerHelperTag = ReferrerHelper.class.getSimpleName();

    //Google Analytics referrer parameters
    public static final String SOURCE = "utm_source";
    public static final String MEDIUM = "utm_medium";
    public static final String TERM = "utm_term";
    public static final String CONTENT = "utm_content";
    public static final String CAMPAIGN = "utm_campaign";
    public static final String DIRECT = "direct";
    /**
     * This is the intent extra name used by the receiver and the service, and also the SharedPref
     * key the raw referrer is saved under.
     */
    public static final String REFERRER = "referrer";

    // Returns the stored referrer URL-decoded, caching it after the first read
    private static String getDecodedReferrer() {
        // getPatch is given null parameter types for this no-argument method. The patch's result
        // is cast to String and returned in place of the body.
        Patch patch = EvdezoCrashReporter
                .getPatch(ReferrerHelper.class, "getDecodedReferrer", null);
        if (null != patch) {
            return (String) patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(ReferrerHelper.class)
                    .setArguments(new Object[]{})
                    .toPatchJoinPoint());
        }
        if (decodedReferrer == null || decodedReferrer.isEmpty()) {
            try {
                String referrer = SharedPref.getInstance().getPrefString(REFERRER);
                // A missing pref becomes the empty string, which leaves the cache open to a later
                // re-read. URLDecoder turns %xx escapes and '+' into characters, so
                // 'utm_source%3Dfb%26utm_medium%3Dcpc' becomes 'utm_source=fb&utm_medium=cpc'.
                decodedReferrer = referrer == null ? "" : URLDecoder.decode(referrer, "UTF-8");
                Log.d(referrerHelperTag, "decoded referrer: " + decodedReferrer);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Null becomes the empty string, so parseReferrer can split the result directly.
        return decodedReferrer != null ? decodedReferrer : "";
    }

    /**
     * A new HashMap is built from the cached string on each call, so every getter below re-splits
     * it. Callers may change the returned map without affecting anyone else.
     */
    public static Map<String, String> parseReferrer() {
        Patch patch = EvdezoCrashReporter
                .getPatch(ReferrerHelper.class, "parseReferrer", null);
        if (null != patch) {
            return (Map<String, String>) patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(ReferrerHelper.class)
                    .setArguments(new Object[]{})
                    .toPatchJoinPoint());
        }
        // An empty referrer splits into a single empty string, which the check below drops, giving
        // an empty map.
        String[] rawRef = getDecodedReferrer().split("&");

        Map<String, String> refMap = new HashMap<>();
        for (String pair : rawRef) {
            int i = pair.indexOf("=");
            // A pair is kept only when '=' is present, not first and not last. 'utm_source=fb'
            // gives key utm_source and value fb. '=fb' (i = 0), 'utm_medium=' (length 11, i = 10,
            // and 11 > 11 fails) and 'k' (i = -1) are dropped. Only the first '=' splits, so
            // 'a=b=c' maps a to 'b=c', and a repeated key keeps its last value.
            if (pair.length() > 0 && pair.length() > (i + 1) && i > 0) {

                String key = pair.substring(0, i);
                String val = pair.substring(i + 1);
                refMap.put(key, val);

            }
        }
        return refMap;
    }

    /**
     * The same split for the query of a link (for example a deferred app link): keys with a
     * non-empty value, decoded. "app://x?utm_source=fb&utm_medium=&k" gives {utm_source=fb}.
     */
    public static Map<String, String> parseReferrer(String link) {
        Uri uri = Uri.parse(link);
        Map<String, String> refMap = new HashMap<>();
        // getQueryParameter returns the first decoded value of a key, so 'a=1&a=2' gives a=1. An
        // opaque link such as 'mailto:x' makes getQueryParameterNames throw
        // UnsupportedOperationException.
        for (String key : uri.getQueryParameterNames()) {
            String val = uri.getQueryParameter(key);
            if (key.length() > 0 && val != null && val.length() > 0) {
                refMap.put(key, val);
            }
        }
        return refMap;
    }

    public static String getSource() {
        Patch patch = EvdezoCrashReporter
                .getPatch(ReferrerHelper.class, "getSource", null);
        if (null != patch) {
            return (String) patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(ReferrerHelper.class)
                    .setArguments(new Object[]{})
                    .toPatchJoinPoint());
        }
        // This is null when no utm_source pair with a non-empty value is stored, including when no
        // referrer is saved at all. The same holds for each getter below with its own key.
        return parseReferrer().get(SOURCE);
    }

    public static String getMedium() {
        Patch patch = EvdezoCrashReporter
                .getPatch(ReferrerHelper.class, "getMedium", null);
        if (null != patch) {
            return (String) patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(ReferrerHelper.class)
                    .setArguments(new Object[]{})
                    .toPatchJoinPoint());
        }
        return parseReferrer().get(MEDIUM);
    }

    public static String getTerm() {
        Patch patch = EvdezoCrashReporter
                .getPatch(ReferrerHelper.class, "getTerm", null);
        if (null != patch) {
            return (String) patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(ReferrerHelper.class)
                    .setArguments(new Object[]{})
                    .toPatchJoinPoint());
        }
        return parseReferrer().get(TERM);
    }

    public static String getContent() {
        Patch patch = EvdezoCrashReporter
                .getPatch(ReferrerHelper.class, "getContent", null);
        if (null != patch) {
            return (String) patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(ReferrerHelper.class)
                    .setArguments(new Object[]{})
                    .toPatchJoinPoint());
        }
        return parseReferrer().get(CONTENT);
    }

    public static String getCampaign() {
        Patch patch = EvdezoCrashReporter
                .getPatch(ReferrerHelper.class, "getCampaign", null);
        if (null != patch) {
            return (String) patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(ReferrerHelper.class)
                    .setArguments(new Object[]{})
                    .toPatchJoinPoint());
        }
        return parseReferrer().get(CAMPAIGN);
    }
}
