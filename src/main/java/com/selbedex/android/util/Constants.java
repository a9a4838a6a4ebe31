/*
 * Holds shared keys, labels, broadcast and deep-link strings, colours and numeric limits as static
 * fields, with no behaviour of its own.
 */
package com.selbedex.android.util;

public class Constants {


    public static String APP_VERSION_NAME = "app_version_name";
    public static String APP_VERSION_CODE = "app_version_code";
    public static String ENVIRONMENT = "environment";
    public static String SUPPORT_PHONE_NUMBER = "support_phone_number";
    public static String SUPPORT_EMAIL = "support_email";
    public static String APP_PRODUCT_SHARE_LINK = "app_product_share_link";
    public static String APP_PRODUCT_SHARE_PICTURE = "app_product_share_picture";
    public static String APP_PRODUCT_SHARE_TITLE = "app_product_share_title";
    public static String APP_PRODUCT_SHARE_CAPTION = "app_product_share_caption";
    public static String APP_PRODUCT_SHARE_DESCRIPTION = "app_product_share_description";
    public static String SELBEDEX_SESSION = "_selbedex_session";
    public static String DEVICE_ID = "device_id";

    /**
     * Names used by the especial core's HTTP calls: the environment cookie value, the headers that
     * carry the push token, and the key that EmailEncrypter uses for the X-CLIENT-DATA header.
     */
    public static final String ENVIRONMENT_NAME = "production";
    public static final String NOTIFICATION_TOKEN_ID = "notification-token-id";
    public static final String UPDATED_NOTIFICATION_TOKEN_ID = "updated-notification-token-id";
    public static final String SECRET_KEY = "YOUR_CLIENT_DATA_SECRET_KEY";

    /**
     * True from API 22 on (SplashScreen sets it again at start); then sign-in goes through HttpCon.
     */
    public static boolean LATER_ANDROID_VERSION = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1;


    /**
     * Both products are computed in int before widening to long: 3,600,000 and 86,400,000, each
     * far below the int limit.
     */
    public static final long HOUR_IN_MILLISECONDS = 1000*60*60;
    public static final long DAY_IN_MILLISECONDS = 1000*60*60*24;

    public static final String EMPTY_STRING = "";
    /**
     * The broadcast filter and its cart-count key must match between the sender and the receiver
     * of home-screen data.
     */
    public static final String HOME_BROADCAST_CASE_CART_ITEM_COUNT = "cart_item_count_indicator";
    public static final String HOME_INTERNAL_DATA_BROADCAST_FILTER = "com.homeactivity.internal_home_data_receiver";

    public static final int MIN_LIKES = 5;
    public static final int MIN_DISLIKES = 5;
    public static final int AVERAGE_LIKES = 3;

    public static final int COLOR_BLUE = 0xff3399cc;
    public static final int COLOR_GREEN = 0xff568c40;
    public static final int COLOR_RED = 0xff990000;
    public static final int COLOR_ORANGE = 0xffff9900;
    public static final int COLOR_WHITE = 0xffffffff;
    public static final int COLOR_BLACK = 0xff111000;

    /**
     * Indexed by the MESSAGE_TYPE values below: ERROR 0 gives red, WARNING 1 orange, INFO 2 green,
     * so reordering either side changes the pairing.
     */
    public static final int[] MESSAGE_TYPE_COLOR = { COLOR_RED, COLOR_ORANGE, COLOR_GREEN };
    public static final int MESSAGE_TYPE_ERROR = 0;
    public static final int MESSAGE_TYPE_WARNING = 1;
    public static final int MESSAGE_TYPE_INFO = 2;

    public static final String COD="cod";

    public static final String PREPAID = "payu_redirect";

    /**
     * Order type and order number keys written as package-qualified strings.
     */
    public static final String ORDER_TYPE = "com.selbedex.android.util.OrderType";

    public static final String ORDER_NO = "com.selbedex.android.util.Orderno";

    /**
     * Three deep-link schemes: the secure and plain web schemes and the app-indexing scheme.
     */
    public static final String DEEPLINK_SCHEME_NAME_SECURE = "https";
    public static final String DEEPLINK_SCHEME_NAME_REGULAR = "http";
    public static final String DEEPLINK_SCHEME_NAME_APP_INDEXING = "evlanix";
    public static final String NOTIF_ANALYTICS = "notifanalytics";
    public static final String NOTIFY = "notify";



    /**
     * Event labels for the rating flow, from the popup request through to submission.
     */
    final static public String RATING = "Rating";
    final static public String RATING_RATE_NOW = "Rate Now";
    final static public String RATING_STAR_CLICK = "Star Click";
    final static public String RATING_SUBMIT = "Submit";
    final static public String RATING_POPUP_REQUESTED = "Popup Requested";
    final static public String RATING_POPUP_OPENED = "Popup Opened";

}
