package com.selbedex.android.vviral.Helper;

import android.support.v4.util.ArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Reads the install referrer of a referral install.
 */
public class VviralHelper {

    /**
     * The referrer is URL-decoded and split into its key=value pairs; pairs without a key or a
     * value are left out, and a later repeat of a key replaces the earlier value.
     */
    public static Map<String, String> parseInstallReferrer(String rawReferrer) {
        Map<String, String> params = new ArrayMap<String, String>();
        String referrer = rawReferrer;
        try {
            referrer = URLDecoder.decode(rawReferrer, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        for (String pair : referrer.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && i < pair.length() - 1) {
                params.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return params;
    }
}
