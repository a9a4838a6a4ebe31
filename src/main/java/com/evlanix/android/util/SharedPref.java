/*
 * Process-wide wrapper around the "USER_PREF" SharedPreferences file, plus shared key names and a
 * few mutable static flags. Either getInstance overload lazily creates the single instance, but
 * only the Context constructor or init loads the file. Until one of them runs, settings stays
 * null, every getter returns its fallback (null, false, 0 or the given default) and every setter
 * does nothing. The *WithInit getters can load the file later from a stored context. Writes go
 * through apply, which updates memory at once and writes to disk in the background.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.j;

public class SharedPref {
    public static final String USER_PREF = "USER_PREF";
    public static final String USER_KEY = "app_viral_user_key";
    public static final String USER_EMAIL = "user_email_app_virality";
    public static final String LAST_PULLED_TIME = "l_pull_t";
    public static final String PENDING_INTENT = "pending_intent";
    public static final String PENDING_INTENT_SLUG = "pending_intent_slug";
    public static final String PENDING_INTENT_NOTIFIABLE_TYPE = "pending_intent_notifiable_type";
    public static final String PENDING_INTENT_EXTRA_DETAILS = "p_i_e_d";
    public static final String PENDING_INTENT_NOTIFIABLE_ID = "pending_intent_notifiable_id";
    public static final String PENDING_INTENT_URL = "pending_intent_url";
    public static final String PENDING_INTENT_NOTIFICATION_ID = "pending_intent_notification_id";
    public static final String DELIVERED_NOTIFICATIONS_LIST = "d_n_l";
    public static final String PENDING_NOTIFICATIONS_LIST = "p_n_l";
    public static final String PROMO_NOTIFICATIONS_ID = "p_n_i";
    public static final String PULL_FREQUENCY_SLOW = "pull_f_s";
    public static final String PULL_FREQUENCY = "pull_f";
    public static final String LAUNCH_COUNT = "l_c";
    public static final String GLOBAL_PREF = "GLOBAL_PREF";

    public static final String INTENT_PDP = "PDP";
    public static final String INTENT_VENDOR_COUPON = "VendorCoupon";
    public static final String INTENT_NOTIFICATIONS_PAGE = "notifications";
    public static final String INTENT_CATEGORY_PAGE = "ProductCategory";
    public static final String INTENT_CREDIT = "CreditSystem::VcashLog";
    public static final String INTENT_WEBVIEW = "WEBVIEW";
    public static final String INTENT_FD_TICKET = "FdTicket";
    public static final String INTENT_RECOMMENDATION = "Recommendation";

    public static final String PHONE_NUMBER = "phone_number";
    public static final String DEVICE_EMAIL = "device_email";

    public static final String REGISTRATION_ID_LAST_STORED_TIME = "rilst";
    public static final String REGISTERED_APP_VERSION = "pav";
    public static final String LAST_NOTIF_POP_AT = "notif_l_p_a";
    public static final String NOTIFY_COUNT = "notification_count";
    public static final String NOTIFICATION_REG_ID = "notification_reg_id";
    public static final String APP_UPDATED = "app_updated";

    public static final String POPUP_FREQ = "dovahkin";
    public static final String USER_PUBLIC_IP = "user_public_ip";
    public static final String FEED_BOOKMARK_PAGE = "feed_bookmark_page";
    public static final String FEED_BOOKMARK_PAGE_ITEM = "feed_bookmark_page_item";
    public static final String FEED_BOOKMARK_TIME = "feed_bookmark_time";
    public static final String PINCODEADDRESS = "pincodeaddress";
    public static final String PAYMENT = "payment";
    public static final String PAYMENT_METHOD = "p_m";
    public static final String EACH_PAYMENT_METHOD = "all_payment_methods";

    public static final String RATING_POPUP_LAST_SHOWN_TIME="rplst";
    public static final String PRIMO_POPUP_LAST_SHOWN_TIME="pplst";
    public static final String RATING_GPLUS_GIVEN="gplus_given";
    public static final String RATING_STAR_COUNT_GIVEN="rscg";

    public static final String SHOW_POP_UP_CART = "spp_cart";
    public static final String SHOW_TV_QUIZ = "show_tv_quiz_1";
    public static final String COUPON_COUNT="coupon_count";
    public static final String INAPPNOTIF_ALARM_INTERVAL = "inapp_ai";
    public static final String NOTIF_POPUP_INTERVAL = "notif_p_u_i";

    public static final String INAPPNOTIF = "in_app_source_page";
    public static final String SEARCH_QUERY = "search_query";
    public static final String VIEWED_AOIDS = "viewed_aoids";

    public static final String MAXCAP_SQLITE_STORAGE = "m_sqlite_s";
    public static final String LIKE_COUNT = "like_count";
    /**
     * Mutable static held in memory only. It is not written to the preferences file, so it resets
     * when the process restarts.
     */
    public static String showTinderView = "true";

    public static final String LAST_PUSH_RECEIVED_TIME = "l_push_r_t";
    public static final String VNTM = "vntm";
    public static final String ENABLE_LOCALIZATION = "enable_localisation";
    public static final String ENABLE_CHATBOT = "enable_chatbot";
    public static final String PINCODE = "pincode";

    public static final String SELBEDEX_SESSION = "_selbedex_session";
    public static final String NEW_REG = "_new_reg";
    public static final String NEW_DEVICE = "_new_device";

    /**
     * Mutable static shared by all callers and held in memory only, like showTinderView.
     */
    public static boolean showWelcomeMessage=true;
    /**
     * Static field shared process-wide. It starts null and is not assigned in this class.
     */
    public static j CALLING_ACTIVITY= null;
    public static final String INSTRUCTION_FEED = "instruction_feed2";
    public static final String INSTRUCTION_LIKE = "instruction_love2";
    public static String pdpInstructionShown ="false";
    public static final String INIT_USER_KEY = "init_app_viral_user_key";
    public static final String REF_DATE = "reference_date";

    /**
     * Shared by both getInstance overloads. Whichever overload is called first creates it.
     */
    private static SharedPref instance = null;

    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    private Context context = null;

    private SharedPref() {
    }

    /**
     * If this is the first call, the instance is created without a context, so settings stays null
     * until init is called.
     */
    public static SharedPref getInstance()
    {
        if (instance == null) {
            instance = new SharedPref();
        }

        return instance;
    }


    /**
     * The context is used only when no instance exists yet. If the no-argument overload created
     * the instance first, this context is ignored and settings may still be null, so call init in
     * that case.
     */
    public static SharedPref getInstance(Context context)
    {
        if (instance == null) {
            instance = new SharedPref(context);
        }

        return instance;
    }

    private SharedPref(Context context)
    {
        // Keeps the caller's context as given, whereas init switches to the application context.
        this.context = context;
        settings = this.context.getSharedPreferences(USER_PREF, context.MODE_PRIVATE);
    }

    //init time
    public void init(Context context){
        // Replaces both the stored context and settings on each call, so it also attaches the file
        // to an instance created without a context.
        this.context=context.getApplicationContext();
        settings = this.context.getSharedPreferences(USER_PREF, context.MODE_PRIVATE);
    }

    //Get the value of key
    public Object getPref (String key) {
        // Returns null both when the file is not loaded and when the key is absent. getString
        // throws ClassCastException if the key holds a non-string value.
        if (settings != null) {
            return settings.getString(key, null);
        }
        return null;
    }
    /**
     * The caller's default is returned in both cases: when the file is not loaded and when the key
     * is missing.
     */
    public Object getPref (String key, String value) {
        if (settings != null) {
            return settings.getString(key, value);
        }
        return value;
    }

    /**
     * An unloaded file and a stored false give the same result, so this cannot tell "not set" from
     * "false".
     */
    public boolean getPrefBool (String key) {
        if (settings != null) {
            return settings.getBoolean(key, false);
        }
        return false;
    }


    public String getPrefString (String key) {
        if (settings != null) {
            return settings.getString(key, null);
        }
        return null;
    }


    /**
     * As with getPrefBool, 0 is also what you get when the file is not loaded or the key is
     * missing.
     */
    public int getPrefInt (String key) {
        if (settings != null) {
            return settings.getInt(key,0);
        }
        return 0;
    }

    //Set the value of key
    public void setPref (String key, Object value)
    {
        // Stores value.toString(), so an Integer 5 is saved as "5" and must be read with getPref
        // or getPrefString, not getPrefInt. A null value is ignored and leaves the old entry in
        // place, so use removePref to delete it. Each write opens a new editor and leaves it in
        // the public editor field.
        if(settings != null && value != null && settings.edit() != null)
        {
            editor = settings.edit();
            editor.putString(key, value.toString());
            editor.apply();
        }
    }

    /**
     * Read back with getPrefBool. Storing a different type under the same key makes the typed
     * getters throw ClassCastException.
     */
    public void setPref (String key, boolean value)
    {
        if(settings != null && settings.edit() != null)
        {
            editor = settings.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Pairs with getPrefInt, which returns 0 for a missing key.
     */
    public void setPrefInt (String key, int value)
    {
        if(settings != null && settings.edit() != null)
        {
            editor = settings.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }


    /**
     * Loads the file lazily from the stored context. Without a context set earlier by
     * getInstance(context) or init, returns null.
     */
    public Object getPrefWithInit (String key) {
        if (settings == null) {
            if (this.context == null) {
                return null;
            }
            // Loads through the application context and keeps it. Later calls reuse settings and
            // skip this branch.
            this.context = this.context.getApplicationContext();
            settings = this.context.getSharedPreferences(USER_PREF, context.MODE_PRIVATE);
        }
        return settings.getString(key, null);
    }

    /**
     * Same lazy load as getPrefWithInit, but typed as String for callers.
     */
    public String getPrefStringWithInit (String key) {
        if (settings == null) {
            if (this.context == null) {
                return null;
            }
            this.context = this.context.getApplicationContext();
            settings = this.context.getSharedPreferences(USER_PREF, context.MODE_PRIVATE);
        }
        return settings.getString(key, null);
    }

    public void setPrefString (String key, String value)
    {
        // Unlike setPref(Object), a null value is passed on to putString, and in SharedPreferences
        // that removes the key.
        if(settings != null && settings.edit() != null)
        {
            editor = settings.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public void removePref (String key) {
        // Does nothing while the file is not loaded. A key that is absent is simply left absent.
        if (settings != null && settings.edit() != null) {
            editor = settings.edit();
            editor.remove(key);
            editor.apply();
        }
    }

}
