package especial.core.okhttp;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.Constants;

import especial.core.util.SharedPref;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's cookies (session, country, device, environment, version), the push token and,
 * unless the request names one, the JSON accept header to every request to the app's server.
 */
public class AddCookiesInterceptor implements Interceptor {

    static final String SESSION = "_selbedex_session";

    private Context context = null;

    /**
     * With a null context the application context kept by AppConfig is used.
     */
    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        SharedPref pref = prefs(context);
        request.header("Cookie", cookies(context, pref));
        String versionCode = AppConfig.getInstance().get(Constants.APP_VERSION_CODE);
        if (versionCode != null)
            request.header("app_version_code", versionCode);
        // For example, version code 42 on SDK 28 gives "android:42:28".
        request.header("User-Agent", "android:" + versionCode + ":" + Build.VERSION.SDK_INT);
        if (pref != null && pref.getPrefString("NOTIFICATION_REG_ID") != null)
            request.header(Constants.NOTIFICATION_TOKEN_ID, pref.getPrefString("NOTIFICATION_REG_ID"));
        if (chain.request().header("Accept") == null)
            request.header("Accept", "application/json");
        return chain.proceed(request.build());
    }

    /**
     * The preference store, initialised on first use; null while no context is known.
     */
    static SharedPref prefs(Context context) {
        SharedPref pref = SharedPref.getInstance();
        if (!pref.isInitialized()) {
            Context known = context != null ? context : AppConfig.getInstance().getAppContext();
            if (known != null)
                pref.init(known);
        }
        return pref.isInitialized() ? pref : null;
    }

    /**
     * For example "_selbedex_session=s; USER_COUNTRY_CODE=IN; device_id=d; environment=production;
     * app_version_code=42;". The session appears only when one is stored; the device id is read
     * once from the secure settings and then kept in the preferences.
     */
    static String cookies(Context context, SharedPref pref) {
        String session = null, country = null, deviceId = null;
        if (pref != null) {
            session = pref.getPrefString(SESSION);
            country = pref.getPrefString("USER_COUNTRY_CODE");
            deviceId = pref.getPrefString("android_id");
        }
        Context known = context != null ? context : AppConfig.getInstance().getAppContext();
        if (deviceId == null && known != null) {
            deviceId = Settings.Secure.getString(known.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (pref != null && deviceId != null)
                pref.setPref("android_id", deviceId);
        }
        if (country == null)
            country = "IN";
        String cookies = "";
        if (session != null)
            cookies += SESSION + "=" + session + "; ";
        cookies += "USER_COUNTRY_CODE=" + country + "; ";
        if (!country.equals("IN"))
            cookies += "is_country_code_set=true; ";
        cookies += "device_id=" + deviceId + "; ";
        cookies += "environment=" + Constants.ENVIRONMENT_NAME + "; ";
        cookies += "app_version_code=" + AppConfig.getInstance().get(Constants.APP_VERSION_CODE) + ";";
        return cookies;
    }
}
