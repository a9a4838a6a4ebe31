/*
 * Sends JSON HTTP requests through OkHttp and delivers each result to a CallbackWrapper on the
 * main thread. The public request and postRequest overloads put a server root from AppConfig in
 * front of relative paths and turn params into a JSONObject through its toString text. They then
 * hand off to sendRequest, which picks the HTTP verb from an integer code, builds a new
 * OkHttpClient for the call and enqueues it. One shared instance is kept in a static field. Its
 * application context feeds the cookie interceptor and the session-expiry handling, so set it
 * through the constructor or init before sending.
 */
package com.selbedex.android.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.SplashScreen;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack.CallbackWrapper;
import com.selbedex.android.util.SharedPref;

import especial.core.okhttp.AddCookiesInterceptor;
import especial.core.okhttp.ReceivedCookiesInterceptor;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class HttpClientHelper {
    /**
     * Created lazily by whichever getInstance overload runs first; the other overload then returns
     * that same object.
     */
    private static HttpClientHelper instance = null;
    private static final MediaType jsonMediaType = MediaType
            .parse("application/json; charset=utf-8");
    public static final MediaType CONTENT_TYPE_DORTARIX = MediaType.parse("text; charset=utf-8");

    private Context context = null;
    private CallbackWrapper callbackWrapper = null;
    private OkHttpClient client = null;
    private Request request = null;
    /**
     * Bound to the main looper, so callbacks that OkHttp fires on its own threads are re-posted to
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpClientHelper() {}

    /**
     * Keeps only the application context, so the long-lived shared instance never holds on to an
     * Activity.
     */
    public HttpClientHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Lets an instance made by the no-argument getInstance get a context afterwards, because
     * getInstance(Context) does not replace the context of an existing instance.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HttpClientHelper getInstance() {
        if (instance == null) {
            instance = new HttpClientHelper();
        }
        return instance;
    }

    /**
     * The context is used only when this call creates the instance; if the instance already exists
     * without one, isContextNull stays true until init is called.
     */
    public static HttpClientHelper getInstance(Context con) {
        if (instance == null) {
            instance = new HttpClientHelper(con);
        }
        return instance;
    }

    public boolean isContextNull() {
        if (context == null) {
            return true;
        }
        return false;
    }

    public static String getFullUrl(String url) {
        if (!url.contains("http")) {
            String rootUrl = AppConfig.getInstance().get("root_domain");
            String httpProtocol = AppConfig.getInstance().get("http_protocol_string");
            url = httpProtocol + "://" + rootUrl + "/" + url;
        }
        return url;
    }

    public static String getServerRootUrl() {

        String rootDomain = AppConfig.getInstance().get("root_domain");
        if(rootDomain == null || rootDomain.equalsIgnoreCase("null"))
            rootDomain = "www.shop.example";
        String httpProtocol = AppConfig.getInstance().get("http_protocol_string");
        if(httpProtocol == null || httpProtocol.equalsIgnoreCase("null"))
            httpProtocol = "https";
        return httpProtocol + "://" + rootDomain;
    }

    public static String getServerRootUrl(String key) {
        String url = AppConfig.getInstance().get(key);
        if(url == null || url.equalsIgnoreCase("null")) {
            url = key + ".shop.example";
        }
        String httpProtocol = AppConfig.getInstance().get("http_protocol_string");
        if(httpProtocol == null || httpProtocol.equalsIgnoreCase("null"))
            httpProtocol = "https";
        return httpProtocol + "://" + url;
    }

    public static boolean isSelbedexUrl(String url) {
        boolean isOwnLink;
        if (url.contains(getServerRootUrl()) || url.contains("shop.example")) {
            isOwnLink = true;
        }else{
            isOwnLink = false;
            try {
                URI uri = new URI(url);
                isOwnLink = uri.isAbsolute();
                isOwnLink = !isOwnLink; // Urls which has "http" or "https" are considered to be absolute
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return isOwnLink;
    }

    /**
     * "orders?page=2" becomes "orders.json?page=2" and "orders" becomes "orders.json". For
     * "orders?", split drops the empty tail, so the result is "orders.json?".
     */
    public static String addJsonToUrl(String url) {
        if(url.contains("?")) {
            String[] urlArr = url.split("\\?");
            url = urlArr[0] + ".json?";
            if (urlArr.length > 1) {
                url += urlArr[1];
            }
        } else {
            url += ".json";
        }
        return url;
    }

    /**
     * Method code 1 selects POST in sendRequest, and the default server root is used.
     */
    public void postRequest(String url, Object params, CallbackWrapper callback) {

        Properties prop = new Properties();
        prop.setProperty("Content-Type", "application/json");
        request(1, url, prop, params, callback);
    }

    /**
     * server is a config key, which getServerRootUrl(String) resolves to a host.
     */
    public void postRequest(String url, Object params, CallbackWrapper callback, String server) {
        Properties prop = new Properties();
        prop.setProperty("Content-Type", "application/json");
        request(1, url, prop, params, callback, server);
    }

    public void request(int method, String url, Properties headers, Object params, CallbackWrapper callback, String server) {
        String hostUrl;
        if (server != null) {
            hostUrl = getServerRootUrl(server);
        } else {
            hostUrl = getServerRootUrl();
        }
        if (hostUrl != null && !url.contains(hostUrl)) {
            url = hostUrl + "/" + url;
        }
        JSONObject json = null;
        if (params != null) {
            try {
                // If parsing fails, json stays null, so POST, DELETE and PUT go out with an empty
                // body instead of aborting.
                json = JSONObjectInstrumentation.init(params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sendRequest(url, method, json, callback);

    }

    public void request(int method, String url, Properties headers, Object params, CallbackWrapper callback) {
        // The null cast picks the String overload, which falls back to the default root.
        request(method, url, headers, params, callback, (String) null);
    }

    /**
     * thirdParty only chooses the client configuration in sendRequest; the url is still prefixed
     * with the default root.
     */
    public void request(int method, String url, Properties headers, Object params, CallbackWrapper callback, boolean thirdParty) {
        String serverUrl = getServerRootUrl();
        if (!url.contains(serverUrl)) {
            url = getServerRootUrl() + "/" + url;
        }
        JSONObject json = null;
        if (params != null) {
            try {
                json = JSONObjectInstrumentation.init(params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sendRequest(url, method, json, callback,thirdParty);
    }


    /**
     * The url is used verbatim with no host prefix, and the request goes through the default
     * client configuration.
     */
    public void requestforThirdpartyurl(int method, String url, Properties headers, Object params, CallbackWrapper callback) {
        Log.d("HttpClientHelper", "url " + url + ", method " + method + ", callBack " + callback);
        JSONObject json = null;
        if (params != null) {
            try {
                json = JSONObjectInstrumentation.init(params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sendRequest(url, method, json, callback);

    }

    private void sendRequest(String url, int method, JSONObject json, final CallbackWrapper callback) {
	sendRequest( url,  method,  json,  callback, false);
    }
    
    private void sendRequest(String url, int method, JSONObject json, final CallbackWrapper callback,boolean thirdparty) {
        Log.d("OKHTTP", "seding a request" + url);

        Request request = null;
        // 0 = GET, 1 = POST, 2 = DELETE, 3 = PUT
        switch (method) {
            case 0:
                request = new Request.Builder()
                        .url(url)
                        .build();
                break;
            case 1:
                // The body is the JSON text, or an empty body with the JSON media type when json
                // is null; DELETE and PUT below build theirs the same way.
                final RequestBody body = json != null ? RequestBody.create(jsonMediaType, json instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) json) : json.toString()) : RequestBody.create(jsonMediaType, "");
                request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                break;
            case 2:
                final RequestBody delBody = json != null ? RequestBody.create(jsonMediaType, json instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) json) : json.toString()) : RequestBody.create(jsonMediaType, "");;
                request = new Request.Builder()
                        .url(url)
                        .delete(delBody)
                        .build();
                break;
            case 3:
                final RequestBody putBody = json != null ? RequestBody.create(jsonMediaType, json instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) json) : json.toString()) : RequestBody.create(jsonMediaType, "");;
                request = new Request.Builder()
                        .url(url)
                        .put(putBody)
                        .build();
                break;
            default:
                break;
        }
        // A new client is built for every call. The default one has five-minute timeouts, the
        // context-based cookie interceptor and BASIC logging. The third-party one sets only a
        // one-minute connect timeout and adds ReceivedCookiesInterceptor instead of logging.
        OkHttpClient client = null;
        if (!thirdparty) {
           HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel((HttpLoggingInterceptor.Level.BASIC));
           client = new OkHttpClient.Builder()
                    .writeTimeout(5, java.util.concurrent.TimeUnit.MINUTES)
                    .readTimeout(5, java.util.concurrent.TimeUnit.MINUTES)
                    .connectTimeout(5, java.util.concurrent.TimeUnit.MINUTES)
                    .addInterceptor(new AddCookiesInterceptor(this.context))
                    .addInterceptor(logging)
                    .build();
        } else {
            client = new OkHttpClient.Builder()
                    .connectTimeout(1, java.util.concurrent.TimeUnit.MINUTES)

                    .addInterceptor(new AddCookiesInterceptor(this.context))
                    .addInterceptor(new ReceivedCookiesInterceptor(true))
                    .build();
        }

        // Final copy, so the anonymous failure callback can report the request that was sent.
        final Request callbackRequest = request;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // With no callback, a transport failure is dropped without any notice.
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // No HTTP status exists for a transport failure, so -1 is reported
                            // along with a null body.
                            callback.onError(callbackRequest, null, e.getMessage(), -1);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException, NullPointerException {
                if (callback != null) {
                    final Request responseRequest = response.request();
                    Log.d("OKHTTP", "before body as string" + "url" + responseRequest.url());
                    // The body is read here on OkHttp's thread, so the main-thread runnables only
                    // receive the finished string. string() consumes the body, so it is read once
                    // and shared by every branch.
                    final String responseData = response.body().string();
                    Log.d("OKHTTP", "before body after string parsing" + "url" + responseRequest.url());
                    final int responseCode = response.code();

                    //2xx  -   Success
                    if (response.isSuccessful()) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSucess(responseRequest, responseData, responseCode, null);
                            }
                        });
                        //5xx - Server Error
                    } else if (responseCode >= 500 && responseCode < 599) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(response.request(), responseData, response.message(), responseCode);
                            }
                        });
                        //401 - Session expired
                    } else if (responseCode == 401 && !isWhiteListUrl(url)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The session is torn down before the restart: app logout with the
                                // callback, Facebook logout, removal of the stored user
                                // preference, then a toast.
                                SessionManager.getInstance().logout(callback);
                                LoginManager.getInstance().logOut();
                                SharedPref.getInstance().removePref("USER_PREF");
                                Toast.makeText(context, "Session expired. Please login again.", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(context, SplashScreen.class);
                                // NEW_TASK is needed because context is the application context
                                // and not an Activity; CLEAR_TASK removes the old screens, so the
                                // user lands only on SplashScreen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // All remaining statuses, including 3xx, 4xx and whitelisted 401s,
                                // go to onFailed without the body.
                                callback.onFailed(response.request(), responseCode);
                            }
                        });
                    }
                } else {
                    // No branch reads the body when there is no callback, so the response is
                    // closed here to release its connection.
                    response.close();
                }
            }
        });
    }

    public boolean isWhiteListUrl(String responseUrl) {
        String[] whiteList = {"users/sign_out.json", "users/fb_sign_in.json", "users/password.json", "users/sign_up.json", "user_notifications/pull.json", "mobile_app_users.json", "users/sign_in.json"};
        for (int idx = 0; idx < whiteList.length; idx++) {
            if (responseUrl.contains(whiteList[idx])) {
                return true;
            }
        }
        return false;
    }
}
