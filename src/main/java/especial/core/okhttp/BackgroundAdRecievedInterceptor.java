package especial.core.okhttp;

import android.content.Context;

import com.selbedex.android.util.Constants;

import especial.core.util.SharedPref;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * For the notification pull that runs in the background: the app's cookies, so the server knows
 * the device and user, and the push token under both token headers, so it can tell which
 * messages this device has already received by push.
 */
public class BackgroundAdRecievedInterceptor implements Interceptor {

    private Context context = null;

    public BackgroundAdRecievedInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        SharedPref pref = AddCookiesInterceptor.prefs(context);
        request.header("Cookie", AddCookiesInterceptor.cookies(context, pref));
        if (pref != null && pref.getPrefString("NOTIFICATION_REG_ID") != null)
            request.header(Constants.NOTIFICATION_TOKEN_ID, pref.getPrefString("NOTIFICATION_REG_ID"));
        if (pref != null && pref.getPrefString("NEW_TOKEN") != null)
            request.header(Constants.UPDATED_NOTIFICATION_TOKEN_ID, pref.getPrefString("NEW_TOKEN"));
        request.header("Accept", "application/json");
        return chain.proceed(request.build());
    }
}
