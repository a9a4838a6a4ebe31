package especial.core.okhttp;

import e.ab;
import e.ad;
import e.u;

import especial.core.homeanalytics.HomeAnalyticsClient;
import especial.core.util.SharedPref;

import java.io.IOException;

public class AddContentInterceptor implements u {

    @Override
    public ad intercept(u.a_2 chain) throws IOException {

        ab original = chain.a();
        ab.a_2 request = original.f();

        // Every request carries JSON content type and accept values plus the auth token.
        request.b("Content-Type", "application/json");
        request.b("Accept", "application/json");
        request.b("Vibe-Auth", HomeAnalyticsClient.getInstance().getAuth_token());
        String sessionToken = SharedPref.getInstance().getPrefString("_selbedex_session");
        // Sent only when a session token has been stored.
        if (sessionToken != null)
            request.b("_selbedex_session", sessionToken);

        return chain.a(request.b());
    }

}
