// Stand-in for the help-desk SDK's SdkUtils (com.ralrolor.mobihelp.util): permission check, the
// store page for rating, and dates.
package com.ralrolor.mobihelp.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.ralrolor.mobihelp.exception.PermissionException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SdkUtils {
    /** Dates as the help desk sends them, e.g. 2014-01-07T13:49:47+05:30. */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
    /** Dates as they are stored, in UTC, so that they sort as text. */
    private static final String STORE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    private static Context applicationContext;

    private SdkUtils() {
    }

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void checkPermissions(Context context) throws PermissionException {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                throw new PermissionException(permission + " is missing");
            }
        }
    }

    /** Opens the app's page in the store app. */
    public static void openAppRating(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("MOBIHELP", "No store app to rate the app in", e);
        }
    }

    public static String toServerDate(Date date) {
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).format(date);
    }

    public static String toStoreDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(STORE_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Turns a help-desk date into the stored form; a date it cannot read is kept as it is. */
    public static String formatDate(String serverDate) {
        try {
            return toStoreDate(new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(serverDate));
        } catch (ParseException e) {
            Log.w("MOBIHELP", "Unexpected date " + serverDate);
            return serverDate;
        }
    }
}
