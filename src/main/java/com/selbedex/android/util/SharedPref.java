package com.selbedex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Single shared wrapper over the USER_PREF preferences file.
 */
@EvdezoInclude
public class SharedPref {

	public static final String GLOBAL_PREF = "GLOBAL_PREF";
	public static final String USER_PREF = "USER_PREF";

	public static final String SELBEDEX_SESSION = "_selbedex_session";
	public static final String VIGEON_COOKIE = "vigeon_cookie";

	public static final String VIEWED_AOIDS = "viewed_aoids";

	public static final String NOTIFICATION_REG_ID = "notification_reg_id";
    public static final String DEVICE_PHONE = "device_phone";
    public static final String DEVICE_EMAIL = "device_email";
    public static final String CITY = "city";
    public static final String LAT_LANG = "pincode";
    public static final String PINCODE = "pincode";

	public static final String PAYMENT_METHOD = "p_m";

	public static final String INSTRUCTION_FEED 	= "instruction_feed2";
	public static final String INSTRUCTION_LIKE 	= "instruction_love2";

	public static final String FEED_BOOKMARK_PAGE = "feed_bookmark_page";
	public static final String FEED_BOOKMARK_PAGE_ITEM = "feed_bookmark_page_item";
	public static final String FEED_BOOKMARK_TIME = "feed_bookmark_time";

    public static final String PHONE_NUMBER = "phone_number";
    public static final String COUPON_COUNT = "coupon_count";
    public static final String LIKE_COUNT = "like_count";

    public static final String REF_DATE = "reference_date";

	public static final String APP_UPDATED = "app_updated";

	public static final String PULL_FREQUENCY = "pull_f";
	public static final String PULL_FREQUENCY_SLOW = "pull_f_s";

	public static final String LAST_PUSH_RECEIVED_TIME = "l_push_r_t";
	public static final String LAST_PULLED_TIME = "l_pull_t";

	public static final String UNREAD_NOTIFCATION_LIST = "unread_notifcation_list";
	public static final String DELIVERED_NOTIFICATIONS_LIST = "d_n_l";
	public static final String PENDING_NOTIFICATIONS_LIST = "p_n_l";
	public static final String PROMO_NOTIFICATIONS_ID = "p_n_i";

	public static final String RATING_POPUP_LAST_SHOWN_TIME = "rplst";
	public static final String REGISTRATION_ID_LAST_STORED_TIME = "rilst";
	public static final String LAUNCH_COUNT = "l_c";
	public static final String RATING_STAR_COUNT_GIVEN = "rscg";
	public static final String RATING_GPLUS_GIVEN = "gplus_given";

	public static final String SHOW_CART_ITEM_QUANTITY_GUIDE = "show_cart_item_quantity_guide";

	public static final String POPUP_FREQ = "dovahkin";

    public static final String REGISTERED_APP_VERSION = "pav";

	public static final String IS_FCM_REGISTRED = "is_fcm_not_registered";

	public static final String PAYMENT = "payment";
	public static final String VNTM = "vntm";

	public static final String PENDING_INTENT = "pending_intent";
	public static final String PENDING_INTENT_NOTIFIABLE_ID = "pending_intent_notifiable_id";
	public static final String PENDING_INTENT_SLUG = "pending_intent_slug";
	public static final String PENDING_INTENT_NOTIFICATION_ID = "pending_intent_notification_id";
	public static final String PENDING_INTENT_NOTIFIABLE_TYPE = "pending_intent_notifiable_type";
	public static final String PENDING_INTENT_URL = "pending_intent_url";
	public static final String PENDING_INTENT_EXTRA_DETAILS = "p_i_e_d";

	public static final String SEARCH_QUERY = "search_query";

	public static final String INTENT_PDP = "PDP";
	public static final String INTENT_CATEGORY_PAGE = "ProductCategory";
	public static final String INTENT_CREDIT = "CreditSystem::VcashLog";
	public static final String INTENT_NOTIFICATIONS_PAGE = "notifications";
	public static final String INTENT_FD_TICKET = "FdTicket";
	public static final String INTENT_RECOMMENDATION = "Recommendation";
	public static final String INTENT_VENDOR_COUPON = "VendorCoupon";
	public static final String INTENT_WEBVIEW = "WEBVIEW";

    public static final String SHOW_TV_QUIZ = "show_tv_quiz_1";

	/**
	 * Held in memory only and never persisted, so it is true again on every process start.
	 */
	public static boolean showWelcomeMessage = true;

	/**
	 * Replaced on every write, so it only ever holds the editor of the most recent change.
	 */
	public SharedPreferences.Editor editor;
	private static SharedPref instance = null;

	private Context appContext = null;
	public SharedPreferences settings;

	private SharedPref(){
	}

	/**
	 * Only the first call creates the instance. Contexts passed later are ignored, and the first
	 * caller's context is kept as given until init replaces it.
	 */
	public static SharedPref getInstance(Context context) {

        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "getInstance", Context.class);
        if (patch != null) {
            return (SharedPref) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(SharedPref.class).setArguments(new Object[]{context}).toPatchJoinPoint());
        }
        if (instance == null) {
		instance = new SharedPref(context);
		}
		return instance;
	}
	/**
	 * If this runs before getInstance(Context), the instance has no settings. The null-checked
	 * getters then return null, false or 0, and the null-checked setters do nothing until init is
	 * called.
	 */
	public static SharedPref getInstance() {
        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "getInstance", (Class[]) null);
        if (patch != null) {
            return (SharedPref) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(SharedPref.class).setArguments(new Object[]{}).toPatchJoinPoint());
        }

        if (instance == null) {
		instance = new SharedPref();
		}
		return instance;
	}

	private SharedPref(Context context) {
		appContext = context;
		settings = appContext.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * Rebinds to the application context and reopens USER_PREF. This works on an instance created
	 * by either getInstance.
	 */
	public void init(Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "init", new Class[]{Context.class});
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{context}).toPatchJoinPoint());
            return;
        }

        appContext = context.getApplicationContext();
		settings = appContext.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * Reads with getString, so the value comes back as a String or null. A key stored as a boolean
	 * or int makes SharedPreferences throw ClassCastException here.
	 */
	public Object getPref(String key) {
        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "getPref", new Class[]{String.class});
        if (patch != null) {
            return patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{key}).toPatchJoinPoint());
        }

        if (settings != null) {
			return settings.getString(key, null);
		}
		return null;
	}

	/**
	 * Like getPref(key), but returns value when the key is absent or there are no settings yet.
	 */
	public Object getPref(String key, String value) {
		if (settings != null) {
			return settings.getString(key, value);
		}
		return value;
	}

	/**
	 * Returns false when the key is absent or there is no settings object yet.
	 */
	public boolean getPrefBool(String key) {
        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "getPrefBool", new Class[]{String.class});
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{key}).toPatchJoinPoint()));
        }

        if (settings != null) {
			return settings.getBoolean(key, false);
		}
		return false;
	}
	public String getPrefString(String key) {
        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "getPrefString", new Class[]{String.class});
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{key}).toPatchJoinPoint());
        }

        if (settings != null) {
			return settings.getString(key, null);
		}
		return null;
	}

	/**
	 * Returns 0 when the key is absent or there is no settings object yet.
	 */
	public int getPrefInt(String key) {
        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "getPrefInt", new Class[]{String.class});
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{key}).toPatchJoinPoint()));
        }

        if (settings != null) {
			return settings.getInt(key, 0);
		}
		return 0;
	}

	/**
	 * Stores value.toString(). A null value leaves any existing entry untouched. Read it back with
	 * getPref or getPrefString; getPrefInt and getPrefBool would not match the stored type.
	 */
	public void setPref(String key, Object value) {
        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "setPref", new Class[]{String.class, Object.class});
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{key, value}).toPatchJoinPoint());
            return;
        }

        if (value != null && settings != null) {
			editor = settings.edit();
			editor.putString(key, value.toString());
			// apply() writes to disk in the background, but later reads in this process see the
			// new value at once.
			editor.apply();
		}
	}

	/**
	 * A primitive boolean argument selects this overload. A boxed Boolean instead goes to
	 * setPref(String, Object) and is stored as the string "true" or "false".
	 */
	public void setPref(String key, boolean value) {
        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "setPref", new Class[]{String.class, boolean.class});
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{key, new Boolean(value)}).toPatchJoinPoint());
            return;
        }

        if (settings != null) {
			editor = settings.edit();
			editor.putBoolean(key, value);
			editor.apply();
		}
	}

	public void setPrefInt(String key, int value) {
        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "setPrefInt", new Class[]{String.class, int.class});
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{key, new Integer(value)}).toPatchJoinPoint());
            return;
        }

        if (settings != null) {
			editor = settings.edit();
			editor.putInt(key, value);
			editor.apply();
		}
	}

	/**
	 * A null value here removes the key, since SharedPreferences treats a null string like remove.
	 */
	public void setPrefString(String key, String value) {
        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "setPrefString", new Class[]{String.class, String.class});
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{key, value}).toPatchJoinPoint());
            return;
        }

        if (settings != null) {
			editor = settings.edit();
			editor.putString(key, value);
			editor.apply();
		}
	}

	/**
	 * Removing a key makes the getters return their defaults: null, false or 0.
	 */
	public void removePref(String key) {
        Patch patch = EvdezoCrashReporter.getPatch(SharedPref.class, "removePref", new Class[]{String.class});
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{key}).toPatchJoinPoint());
            return;
        }

        if (settings != null) {
			editor = settings.edit();
			editor.remove(key);
			editor.apply();
		}
	}

	/**
	 * Opens the preferences first when this instance has none yet. Returns null when there is no
	 * context yet.
	 */
	public String getPrefStringWithInit(String key) {
		if (settings == null) {
			if (appContext == null) {
				return null;
			}
			appContext = appContext.getApplicationContext();
			settings = appContext.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		}
		return settings.getString(key, null);
	}
}
