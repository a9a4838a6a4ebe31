/*
 * Passes each request on unchanged and hands the returned response to the shared Monitor, which
 * records its endpoint, status and latency only when URL reporting is enabled.
 */
package especial.core.performancemonitor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class MonitorOkhttpInterceptor implements Interceptor {

    public MonitorOkhttpInterceptor(){
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Monitor.getInstance().statsdForOkhttpResponse(response);
        return response;
    }

}
