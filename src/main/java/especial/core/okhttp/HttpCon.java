package especial.core.okhttp;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selbedex.android.util.AppConfig;
import com.squareup.moshi.Moshi;

import especial.core.model.AppPreferenceAdapter;
import especial.core.model.FilterNewAdapter;
import especial.core.model.MainMenuAdapter;
import especial.core.performancemonitor.MonitorOkhttpInterceptor;
import especial.core.util.URLs;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * JSON requests to the app's server through OkHttp. A URI without a scheme is a path on
 * URLs.HOST. The reply is handed over as its text when the type asked for is String or null, and
 * otherwise read into that type with Moshi. Every callback runs on the main thread.
 */
public class HttpCon {

    /**
     * success: a 2xx reply, read into the type asked for, with the request that was sent (its tag
     * is the one given to get). error: any other HTTP status. failed: no reply, or one that could
     * not be read.
     */
    public interface HttpConCallback<T> {
        void success(int code, T data, Request request);

        void error(int code);

        void failed();
    }

    private static final String TAG = "HttpCon";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpCon instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Moshi moshi = new Moshi.Builder()
            .add(new FilterNewAdapter())
            .add(new MainMenuAdapter())
            .add(new AppPreferenceAdapter())
            .build();
    private OkHttpClient client = null;

    private HttpCon() {
    }

    public static synchronized HttpCon getInstance() {
        if (instance == null) {
            instance = new HttpCon();
        }
        return instance;
    }

    public <T> void get(Uri uri, HttpConCallback<T> callback, Class<T> type) {
        get(uri, callback, type, null);
    }

    public <T> void get(Uri uri, HttpConCallback<T> callback, Class<T> type, Object tag) {
        send(new Request.Builder().url(toUrl(uri)).tag(tag).get().build(), callback, type);
    }

    public <T> void post(Uri uri, JSONObject params, HttpConCallback<T> callback, Class<T> type) {
        send(new Request.Builder().url(toUrl(uri)).post(body(params)).build(), callback, type);
    }

    public <T> void delete(Uri uri, JSONObject params, HttpConCallback<T> callback, Class<T> type) {
        send(new Request.Builder().url(toUrl(uri)).delete(body(params)).build(), callback, type);
    }

    private static String toUrl(Uri uri) {
        String url = uri.toString();
        if (uri.getScheme() == null) {
            url = URLs.HOST + (url.startsWith("/") ? url.substring(1) : url);
        }
        return url;
    }

    private static RequestBody body(JSONObject params) {
        return RequestBody.create(JSON, params != null ? params.toString() : "");
    }

    /**
     * One client for all calls: the app's cookies go out, a session the server sets is kept, and
     * the performance monitor sees each reply.
     */
    private synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .addInterceptor(new AddCookiesInterceptor(AppConfig.getInstance().getAppContext()))
                    .addInterceptor(new ReceivedCookiesInterceptor(true))
                    .addInterceptor(new MonitorOkhttpInterceptor())
                    .build();
        }
        return client;
    }

    private <T> void send(final Request request, final HttpConCallback<T> callback, final Class<T> type) {
        Log.d(TAG, request.method() + " " + request.url());
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "failed " + request.url() + ": " + e.getMessage());
                deliver(callback, 0, null, request, false);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) {
                int code = response.code();
                if (!response.isSuccessful()) {
                    response.close();
                    deliver(callback, code, null, request, true);
                    return;
                }
                try {
                    String text = response.body().string();
                    Object data = type == null || type == String.class ? text : moshi.adapter(type).fromJson(text);
                    deliver(callback, code, (T) data, request, true);
                } catch (Exception e) {
                    Log.d(TAG, "unreadable reply from " + request.url() + ": " + e);
                    deliver(callback, 0, null, request, false);
                }
            }
        });
    }

    private <T> void deliver(final HttpConCallback<T> callback, final int code, final T data, final Request request, final boolean answered) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!answered) {
                    callback.failed();
                } else if (code >= 200 && code < 300) {
                    callback.success(code, data, request);
                } else {
                    callback.error(code);
                }
            }
        });
    }
}
