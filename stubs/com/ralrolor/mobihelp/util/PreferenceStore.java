// Stand-in for the help-desk SDK's PreferenceStore (com.ralrolor.mobihelp.util): the SDK's
// settings and user details in shared preferences.
package com.ralrolor.mobihelp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static final String PREFS_NAME = "mobihelp_prefs";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String RATING_THRESHOLD = "rating_threshold";
    private static final String APP_RATING_DECLINED = "app_rating_declined";
    private static final String UNREAD_COUNT = "unread_count";
    private static final String ACCOUNT_SUSPENDED = "account_suspended";
    private static final String APP_DELETED = "app_deleted";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_FULL_NAME = "user_full_name";
    private static final String DOMAIN = "domain";
    private static final String APP_ID = "app_id";

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void incrementLaunchCount() {
        preferences.edit().putInt(LAUNCH_COUNT, getLaunchCount() + 1).apply();
    }

    public int getLaunchCount() {
        return preferences.getInt(LAUNCH_COUNT, 0);
    }

    /** Launches between rating prompts; 0 (the default) never prompts. */
    public int getRatingThreshold() {
        return preferences.getInt(RATING_THRESHOLD, 0);
    }

    public boolean isAppRatingDeclined() {
        return preferences.getBoolean(APP_RATING_DECLINED, false);
    }

    public void declineAppRating() {
        preferences.edit().putBoolean(APP_RATING_DECLINED, true).apply();
    }

    public int getUnreadCount() {
        return preferences.getInt(UNREAD_COUNT, 0);
    }

    public void setUnreadCount(int unreadCount) {
        preferences.edit().putInt(UNREAD_COUNT, unreadCount).apply();
    }

    public boolean isAccountSuspended() {
        return preferences.getBoolean(ACCOUNT_SUSPENDED, false);
    }

    public boolean isAppDeleted() {
        return preferences.getBoolean(APP_DELETED, false);
    }

    public String getUserEmail() {
        return preferences.getString(USER_EMAIL, null);
    }

    public void setUserEmail(String userEmail) {
        preferences.edit().putString(USER_EMAIL, userEmail).apply();
    }

    public String getUserFullName() {
        return preferences.getString(USER_FULL_NAME, null);
    }

    public void setUserFullName(String userFullName) {
        preferences.edit().putString(USER_FULL_NAME, userFullName).apply();
    }

    public void setConfig(String domain, String appId) {
        preferences.edit().putString(DOMAIN, domain).putString(APP_ID, appId).apply();
    }

    public void clearUserData() {
        preferences.edit().remove(USER_EMAIL).remove(USER_FULL_NAME).remove(UNREAD_COUNT).apply();
    }
}
