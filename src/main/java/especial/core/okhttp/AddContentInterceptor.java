/*
 * Adds JSON Content-Type and Accept headers to every request, plus a Vibe-Auth header holding the
 * HomeAnalyticsClient auth token. It also adds the _selbedex_session token when one is stored,
 * then passes the request on. header() replaces any existing value with the same name.
 */
package especial.core.okhttp;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import especial.core.homeanalytics.HomeAnalyticsClient;
import especial.core.util.SharedPref;

import java.io.IOException;

public class AddContentInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();
        Request.Builder request = original.newBuilder();

        request.header("Content-Type", "application/json");
        request.header("Accept", "application/json");
        request.header("Vibe-Auth", HomeAnalyticsClient.getInstance().getAuth_token());
        String sessionToken = SharedPref.getInstance().getPrefString("_selbedex_session");
        if (sessionToken != null)
            request.header("_selbedex_session", sessionToken);

        return chain.proceed(request.build());
    }

}
