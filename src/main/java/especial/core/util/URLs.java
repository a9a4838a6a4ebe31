/*
 * Builds each endpoint address of the store API at class load from one HOST, whose protocol and
 * host name follow the running app ID in AppConfig. All HOST-based fields are static final, so
 * AppConfig must already know the app ID and protocol when URLs is first touched; later changes do
 * not reach them. The three payment-service addresses are absolute and do not use HOST.
 */
package especial.core.util;

import com.selbedex.android.util.AppConfig;

public class URLs
{
        /**
         * SELBEDEX, EVLANIX and VILARA each map to their own host; any other app ID falls through
         * to the dev host. HOST ends with "/", so the paths below are appended without a leading
         * slash.
         */
        public static final String          HOST                   = AppConfig.getInstance().getConnectionProtocol()+ (AppConfig.getInstance().getAppID()== AppConfig.APP_NAME.SELBEDEX?"api.storefront.example/":(AppConfig.getInstance().getAppID()== AppConfig.APP_NAME.EVLANIX?"api.menstore.example/":(AppConfig.getInstance().getAppID()== AppConfig.APP_NAME.VILARA?"api.homestore.example/":"dev.storefront.example/")));
        public static final String          PRODUCT_LIST           = HOST + "latest/kurtas-kurtis.json";
        public static final String          SEARCH                 = HOST + "search_terms/search_suggestion";
        public static final String          ADVANCED_SEARCH        = HOST + "search_terms/advanced_search_suggestion.json";
        public static final String          SEARCH_RESULT          = HOST + "search_terms/search_for_user.json";
        public static final String          VVRIAL_REGISTER_REFERRAL = HOST + "vviral/register_referral.json";
        public static final String		    LOGIN			       = HOST + "users/sign_in.json";
        public static final String		    SIGNUP			       = HOST + "users/sign_up.json";
        public static final String		    FORGOT_PASSWORD	       = HOST + "users/password.json";
        public static final String		    PINCODE_CITY_FETCH	   = HOST + "shopping_cart/check_city_state";
        public static final String		    SHOPPING_CART	       = HOST + "shopping_cart";
        public static final String          WISHLIST               = HOST + "wishlist.json";
        public static final String          MYORDERS               = HOST + "orders/myorders.json";
        public static final String          NOTIFICATIONS          = HOST + "user_notifications.json";
        public static final String          MY_ACCOUNT             = HOST + "app_preferences/loggedin_user_data.json";
        public static final String          APP_PREF               = HOST + "app_preferences.json";
        /**
         * This path already carries a query string, so further parameters must be added with "&".
         */
        public static final String          COLLECTIONS            = HOST + "stylist-collections.json?menu_version=v2.0";
        public static final String          STORE_NOTIF_ID         = HOST + "mobile_app_users.json";
        public static final String          CATEGORIES             = HOST + "categories/tree.json";
        public static final String          FB_LOGIN               = HOST + "users/fb_sign_in.json";
        public static final String          GOOGLE_LOGIN           = HOST + "users/google_sign_in.json";
        public static final String          MAIN_MENU              = HOST + "v2.0/main_menu.json";
        public static final String          COUNTRY_LIST           = HOST + "country/countrt_list.json";
        public static final String          RAN_UPDATE             = HOST + "orders/verify_return.json";
        public static final String 	        RANKING_API	           = HOST + "actor_activity_object_stats/addstats.json";
        /**
         * This is only the ".json" suffix, not an endpoint, and HOST is not prepended to it.
         */
        public static final String          JSON_HAND              = ".json";
    /**
     * Unlike the constants above, these fields are not final, so they can be reassigned at
     * runtime.
     */
    public static String DORTARIX_DELETE="https://api.dortarix.in/card/delete";
    public static  String DORTARIX="https://api.dortarix.in/txns";
    public static   String DORTARIX_LISTCARD="https://api.dortarix.in/card/list";
        
}
