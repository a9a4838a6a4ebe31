/*
 * Rewrites each outgoing request so it carries device and session state read from SharedPref and
 * AppConfig. It builds one Cookie header from the session token, country code, device id,
 * environment and app version. It then adds notification tokens, the app version, a stored cookie
 * object and a User-Agent, plus the encrypted email when one was supplied and encryption is
 * enabled. A missing android_id or country code is filled in and written back to SharedPref, so
 * later requests reuse it.
 */
package especial.core.okhttp;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.Constants;
import especial.core.util.EmailEncrypter;
import especial.core.util.Logger;
import especial.core.util.SharedPref;

import java.io.IOException;

public class AddMrVCookiesInterceptor implements Interceptor {
    private Context context = null;
    private String email;

    /**
     * Only this constructor sets email; with the single-argument constructor it stays null and
     * X-CLIENT-DATA is never sent.
     */
    public AddMrVCookiesInterceptor(Context context, String email) {
        this.context = context;
        this.email = email;
    }

    public AddMrVCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder request = original.newBuilder();

        try {
            // SharedPref is initialised here with the held context in case nothing else has done
            // so. A NullPointerException is logged and the request goes on.
            if (!SharedPref.getInstance().isInitialized()) {
                SharedPref.getInstance().init(context);
            }
        } catch (NullPointerException e) {
            Log.e("SharedPref NullPointer", e + "");
        }

        Object sharedPref = SharedPref.getInstance().getPref("mr_vigeon_cookie");
        String android_id = SharedPref.getInstance().getPref("android_id") != null ? (String) SharedPref.getInstance().getPref("android_id") : null;
        // ANDROID_ID is read from Settings.Secure only while the android_id preference is absent,
        // then cached there.
        if (android_id == null) {
            android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPref.getInstance().setPref("android_id", android_id);
        }

        String userCountryCode = SharedPref.getInstance().getPref("MR_USER_COUNTRY_CODE") != null ? (String) SharedPref.getInstance().getPref("MR_USER_COUNTRY_CODE") : null;
        // A missing country defaults to IN and is persisted. As a result, is_country_code_set
        // below is added only for a stored country other than IN, e.g. US.
        if (userCountryCode == null) {
            userCountryCode = "IN";
            SharedPref.getInstance().setPref("MR_USER_COUNTRY_CODE", "IN");
        }

        String app_version_code = "" + AppConfig.getInstance().getVersionCode();
        String cookies = "";

        String sessionToken = SharedPref.getInstance().getPrefString("mr_selbedex_session");
        if (sessionToken != null)
            cookies += "mr_selbedex_session=" + sessionToken + "; ";
        cookies += "MR_USER_COUNTRY_CODE=" + userCountryCode + "; ";
        if (!userCountryCode.equals("IN"))
            cookies += "is_country_code_set=true; ";

        cookies += "device_id=" + android_id + "; ";
        cookies += "environment=" + Constants.ENVIRONMENT_NAME + "; ";
        // The last entry has no trailing space, for example "mr_selbedex_session=s;
        // MR_USER_COUNTRY_CODE=IN; device_id=d; environment=e; app_version_code=42;".
        cookies += "app_version_code=" + app_version_code + ";";

        // the session token is kept out of the log
        Logger.d("Cookie: " + (sessionToken != null && !sessionToken.isEmpty() ? cookies.replace(sessionToken, "***") : cookies));
        request.header("Cookie", cookies);
        // The stored registration id is wrapped in a fixed prefix and suffix, so an id abc is sent
        // as QaabcZd. NEW_TOKEN is wrapped the same way with Da and zR.
        if (SharedPref.getInstance().getPref("NOTIFICATION_REG_ID") != null)
            request.header(Constants.NOTIFICATION_TOKEN_ID, "Qa" + SharedPref.getInstance().getPref("NOTIFICATION_REG_ID") + "Zd");
        if (SharedPref.getInstance().getPrefString("NEW_TOKEN") != null)
            request.header(Constants.UPDATED_NOTIFICATION_TOKEN_ID, "Da" + SharedPref.getInstance().getPrefString("NEW_TOKEN") + "zR");
        if (AppConfig.getInstance().get("app_version_code") != null)
            request.header("app_version_code", AppConfig.getInstance().get("app_version_code"));
        if (sharedPref != null)
            request.header("VigeonCookie", sharedPref.toString());
        String versionId = Build.VERSION.SDK_INT + "";
        // User-Agent joins the configured version code and the SDK level, e.g. android:42:28.
        request.header("User-Agent", "android:" + AppConfig.getInstance().get("app_version_code") + ":" + versionId);

        // If the enable_email_encryption_for_login config is missing it defaults to true, so
        // encryption stays on unless it is set to some other value.
        if (AppConfig.getInstance().get("enable_email_encryption_for_login", "true").equals("true") && email != null)
            request.header("X-CLIENT-DATA", EmailEncrypter.encrypt(Constants.SECRET_KEY, email));
        // These JSON headers are set last and replace any Content-Type or Accept already on the
        // request.
        request.header("Content-Type", "application/json");
        request.header("Accept", "application/json");

        return chain.proceed(request.build());
    }
}
