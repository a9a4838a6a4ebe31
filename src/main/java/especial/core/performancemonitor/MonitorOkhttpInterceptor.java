package especial.core.performancemonitor;

import e.ab;
import e.ad;
import e.u;

import java.io.IOException;

public class MonitorOkhttpInterceptor implements u {

    public MonitorOkhttpInterceptor(){
    }

    @Override
    public ad intercept(u.a_2 chain) throws IOException {
        ab request = chain.a();
        ad response = chain.a(request);
        // Reports timing once the response is obtained, then returns it unchanged.
        Monitor.getInstance().statsdForOkhttpResponse(response);
        return response;
    }

}
