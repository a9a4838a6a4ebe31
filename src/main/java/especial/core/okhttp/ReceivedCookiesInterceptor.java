package especial.core.okhttp;

import especial.core.util.SharedPref;

import java.io.IOException;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the session cookie ("_selbedex_session") that the server sets, so that
 * AddCookiesInterceptor sends it with later requests.
 */
public class ReceivedCookiesInterceptor implements Interceptor {

    private final boolean replaceSession;

    /**
     * replaceSession true: a received session replaces the stored one (sign-in). False: it is
     * kept only when none is stored yet.
     */
    public ReceivedCookiesInterceptor(boolean replaceSession) {
        this.replaceSession = replaceSession;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        SharedPref pref = AddCookiesInterceptor.prefs(null);
        if (pref == null)
            return response;
        for (String header : response.headers("Set-Cookie")) {
            Cookie cookie = Cookie.parse(response.request().url(), header);
            if (cookie != null && cookie.name().equals(AddCookiesInterceptor.SESSION) && !cookie.value().isEmpty()
                    && (replaceSession || pref.getPrefString(AddCookiesInterceptor.SESSION) == null)) {
                pref.setStringPref(AddCookiesInterceptor.SESSION, cookie.value());
            }
        }
        return response;
    }
}
