/*
 * Builds and sends HTTP requests to the app's API host or to arbitrary URLs, and offers static
 * helpers that form and classify API URLs. Calling request with a server name resolves that
 * server's root, appends vaccount_id=1 and marks the URL with "##", so the five-argument request
 * uses it as given; without a server, the five-argument request rewrites the URL onto the API
 * root. Each request carries the cached device id, app version values, any stored session value,
 * caller headers, a User-Agent and an optional body. It wraps the caller's callback in a
 * CallbackWrapperStack together with CookieHandler, which stores any "vntm" response entry.
 * Instances are lazy singletons whose context must be set through init or the context constructor.
 */
package com.evlanix.android.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import b.a.a.a.g.g_2;

import com.androidquery.a_2;
import com.androidquery.b.b_2;
import com.androidquery.b.c_2;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.Constants;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.UrlUtil;

import especial.core.util.Logger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class HttpClientHelper {

    private long startTime;
    /**
     * Application context, used to look up the Android ID and to construct each request's a_2. It
     * stays null for instances from the no-argument getters until init is called.
     */
    private Context context;
    public static String DEVICE_ID = "device_id";
    private static final String TAG = "HttpClientHelper";


    /**
     * Stores the application context rather than the passed one, so the singleton does not keep an
     * Activity alive.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * getInstance() and getInstance(Context) share this field: whichever runs first creates it,
     * and a later context argument is ignored. analyticsInstance is a separate object and needs
     * its own init.
     */
    private static HttpClientHelper instance = null;
    private static HttpClientHelper analyticsInstance = null;

    private HttpClientHelper() {
    }

    public HttpClientHelper(Context applicationContext) {
        this.context = applicationContext;
    }

    public static HttpClientHelper getInstance() {
        if (instance == null) {
            instance = new HttpClientHelper();
        }
        return instance;
    }

    public static HttpClientHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClientHelper(context);
        }
        return instance;
    }

    public static HttpClientHelper getAnalyticsInstance() {
        if (analyticsInstance == null) {
            analyticsInstance = new HttpClientHelper();
        }
        return analyticsInstance;
    }

    /**
     * Any URL containing "http" anywhere is returned unchanged. Otherwise it is treated as a path,
     * so "users/x.json" becomes the configured protocol, "://", the API host, "/" and the path.
     */
    public static String getFullUrl(String url) {
        return !url.contains("http") ? AppConfig.getInstance().get("http_protocol_string") + "://api.shopapp.example/" + url : url;
    }

    public static String getServerRootUrl() {
        return AppConfig.getInstance().get("http_protocol_string") + "://api.shopapp.example";
    }

    public static String getSecureServerRootUrl() {
        String serverUrlForSecureConnections =
                "api.shopapp.example" == null || "api.shopapp.example".equalsIgnoreCase("null") ? "api.shopapp-alt.example" : "api.shopapp.example";
        return AppConfig.getInstance().get("https_protocol_string", "https") + "://" + serverUrlForSecureConnections;
    }

    public static boolean isSelbedexUrl(String url) {
        boolean result = true;

        if (!url.contains(HttpClientHelper.getServerRootUrl()) && !url.contains("shopapp.example") && !url.contains("shopapp-net.example")) {
            try {
                URI theURI = new URI(url);

                if (theURI.isAbsolute()) {
                    result = false;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }

    /**
     * Inserts ".json" before the query: "users/x?y=1" becomes "users/x.json?y=1" and "users/x"
     * becomes "users/x.json". With a trailing "?", split drops the empty part, so "x?" becomes
     * "x.json?". Only the text between the first and second "?" is kept.
     */
    public static String addJsonToUrl(String requestUrl) {
        String transformedUrl = requestUrl;

        if (requestUrl.contains("?")) {
            String[] splitStr = requestUrl.split("\\?");
            transformedUrl = splitStr[0] + ".json?";
            if (splitStr.length > 1) {
                transformedUrl += splitStr[1];
            }
        } else {
            transformedUrl = transformedUrl + ".json";
        }

        return transformedUrl;
    }

    /**
     * 1 is the method code both postRequest overloads pass. This overload goes through the
     * server-root path below.
     */
    public void postRequest(String url, Object params, CallbackWrapperStack.CallbackWrapper callback, String server) {
        Properties requestHeaders = new Properties();
        requestHeaders.setProperty("Content-Type", "application/json");

        request(1, url, requestHeaders, params, callback, server);
    }

    public void postRequest(String url, Object params, CallbackWrapperStack.CallbackWrapper callback) {
        Properties requestHeaders = new Properties();
        requestHeaders.setProperty("Content-Type", "application/json");

        request(1, url, requestHeaders, params, callback);
    }

    public static String getServerRootUrl(String server) {
        String serverUrl = AppConfig.getInstance().get(server);
        if (serverUrl == null || serverUrl.equalsIgnoreCase("null")) {
            serverUrl = server + ".shopapp-alt.example";
        }
        String prefixProtocol = AppConfig.getInstance().get("http_protocol_string");
        if (prefixProtocol == null || prefixProtocol.equalsIgnoreCase("null")) {
            prefixProtocol = "http";
        }

        return prefixProtocol + "://" + serverUrl;
    }

    public void request(int httpMethod, final String url, final Properties httpHeaders, final Object params, final CallbackWrapperStack.CallbackWrapper callback, String server) {
        String urlExtended = url;
        // A null or empty server leaves url unchanged apart from the vaccount_id suffix. The root
        // is prefixed only when url does not already contain it.
        if (server != null && !server.isEmpty()) {
            String serverUrl = getServerRootUrl(server);
            if (serverUrl != null && !urlExtended.contains(serverUrl)) {
                urlExtended = serverUrl + "/" + urlExtended;
            }
        }

        // Picks the separator: "a" gives "a?vaccount_id=1", "a?x=1" gives "a?x=1&vaccount_id=1",
        // and "a?" gives "a?vaccount_id=1". The leading "##" tells the five-argument request to
        // skip its own rewriting.
        String urlWithVaccountId = "##" + urlExtended + (urlExtended.indexOf('?') >= 0 ?
                urlExtended.endsWith("?") ? "" : "&" : "?") + "vaccount_id=1";
        request(httpMethod, urlWithVaccountId, httpHeaders, params, callback);
    }

    public void request(int httpMethod, final String url, final Properties httpHeaders, final Object params, final CallbackWrapperStack.CallbackWrapper callback) {

        Log.d(TAG, "url " + url + ", method " + httpMethod + ", callBack " + callback);

        startTime = System.currentTimeMillis();
        String urlUpdate = "";
        // Every "##" occurrence is removed wherever it appears, and the rest of the URL is used
        // exactly as built.
        if (url.contains("##")) {
            urlUpdate = url.replace("##", "");
        } else {
            // Strips the scheme and the API host, then prefixes getServerRootUrl(). A path such as
            // "users/sign_in.json", if formatUrl returns it unchanged, becomes the configured
            // protocol followed by "://api.shopapp.example/users/sign_in.json".
            urlUpdate = UrlUtil.formatUrl(url);
            urlUpdate = urlUpdate.replace("https://", "").replace("http://", "").replace("api.shopapp.example/", "");
            if (!urlUpdate.contains(getServerRootUrl())) {
                urlUpdate = getServerRootUrl() + "/" + urlUpdate;
            }
        }

        Logger.d("URL:: " + urlUpdate + "\nmethod:" + httpMethod);

        // The Android ID is read from Settings.Secure once and cached in SharedPref under
        // "android_id". With no cached value and no context it stays null and is passed on as
        // null.
        String android_id = (String) SharedPref.getInstance().getPref("android_id");

        if (android_id == null) {
            if (context != null) {
                android_id = Settings.Secure.getString(this.context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                SharedPref.getInstance().setPref("android_id", android_id);
            }
        }

        final a_2 aQuery = new a_2(context);
        final b_2 ajaxCallback = new b_2();
        // The caller's callback is stacked with a fresh CookieHandler for each request. The stack
        // and its callbackMethod() are handed to ajaxCallback together.
        final CallbackWrapperStack callbacks = new CallbackWrapperStack(new CookieHandler(), callback);
        ((b_2<String>) ((b_2<String>) ajaxCallback
                .a(urlUpdate))
                .a(String.class))
                .a(callbacks, callbacks.callbackMethod());

        ajaxCallback.b(DEVICE_ID, android_id);
        ajaxCallback.b(Constants.ENVIRONMENT, "production");
        ajaxCallback.b(Constants.APP_VERSION_CODE, AppConfig.getInstance().get(Constants.APP_VERSION_CODE));
        ajaxCallback.b(Constants.APP_VERSION_NAME, AppConfig.getInstance().get(Constants.APP_VERSION_NAME));

        // The session value that SessionManager stores after login is attached only when present.
        // SessionManager.login removes it first, so sign-in goes out without an old session.
        final Object selbedexSessionCookie = SharedPref.getInstance().getPref("_selbedex_session");
        // Only the presence of the session cookie is logged, never its value
        Log.d(TAG, "sessionCookie : " + (selbedexSessionCookie != null ? "set" : "null"));

        if (selbedexSessionCookie != null) {
            ajaxCallback.b("_selbedex_session", "" + selbedexSessionCookie);
        }
        // "vntm" holds the value CookieHandler saved from an earlier response.
        String sUrl = (String) SharedPref.getInstance().getPref("vntm");
        Log.d(TAG, "sessionEmail  : " + sUrl);
        // Keys and values go through toString, so any Properties entry type is accepted.
        if (httpHeaders != null) {
            for (Map.Entry<Object, Object> entry : httpHeaders.entrySet()) {
                ajaxCallback.a(entry.getKey().toString(), entry.getValue().toString());
            }
        }

        // Version code 120 on API level 30 gives "android:120:30". The version code comes from
        // especial.core.util.AppConfig, not the AppConfig used above.
        ajaxCallback.a("User-Agent", "android:" + especial.core.util.AppConfig.getInstance().get("app_version_code") + ":" + Build.VERSION.SDK_INT);

        // A String body is wrapped in g_2 under "%entity", a Map is passed whole, and a JSONObject
        // is serialised and wrapped with UTF-8. Any other type, or a wrap that throws, sends no
        // body.
        if (params != null) {
            if (params instanceof String) {
                try {
                    ajaxCallback.a("%entity", new g_2((String) params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (params instanceof Map) {
                ajaxCallback.a((Map<String, ?>) params);
            } else if (params instanceof JSONObject) {
                try {
                    ajaxCallback.a("%entity", new g_2(params.toString(), "UTF-8"));
                } catch (Exception e) {

                }
            }
        }
        // The language is passed only when one has been stored; null means no such header.
        String language = especial.core.util.SharedPref.getInstance().getPrefString("Language_selected");
        if (language != null) {
            ajaxCallback.a("set-language", language);
        }

        ((b_2<String>) ((b_2<String>) ajaxCallback
                .a(urlUpdate))
                .a(String.class))
                .b(httpMethod);

        // 60 * 1000 = 60000, given both to this request object and to the static b_2.a.
        ajaxCallback.c(60 * 1000);
        b_2.a(60 * 1000);

        // Exceptions thrown while sending are logged and swallowed, so request itself does not
        // throw from this call.
        try {
            aQuery.a(ajaxCallback);
        } catch (Exception ex) {
            Log.e("caught exception", ex.toString());
        }

    }

    /**
     * Sends url exactly as given, with no root prefix, vaccount_id, device, version, session,
     * language or User-Agent values. JSONObject bodies are not handled here. this.context is
     * dereferenced without a null check when no Android ID is cached, so init must have run first.
     */
    public void requestforThirdpartyurl(int httpMethod, final String url, final Properties httpHeaders, final Object params, final CallbackWrapperStack.CallbackWrapper callback) {

        Log.d(TAG, "url " + url + ", method " + httpMethod + ", callBack " + callback);

        startTime = System.currentTimeMillis();

        String android_id = (String) SharedPref.getInstance().getPref("android_id");

        if (android_id == null) {
            android_id = Settings.Secure.getString(this.context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPref.getInstance().setPref("android_id", android_id);
        }

        final a_2 aQuery = new a_2(context);
        final b_2 ajaxCallback = new b_2();
        final CallbackWrapperStack callbacks = new CallbackWrapperStack(new CookieHandler(), callback);
        ((b_2<String>) ((b_2<String>) ajaxCallback
                .a(url))
                .a(String.class))
                .a(callbacks, callbacks.callbackMethod());


        if (httpHeaders != null) {
            for (Map.Entry<Object, Object> entry : httpHeaders.entrySet()) {
                ajaxCallback.a(entry.getKey().toString(), entry.getValue().toString());
            }
        }


        if (params != null) {
            if (params instanceof String) {
                try {
                    ajaxCallback.a("%entity", new g_2((String) params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (params instanceof Map) {
                ajaxCallback.a((Map<String, ?>) params);
            }
        }

        ((b_2<String>) ((b_2<String>) ajaxCallback
                .a(url))
                .a(String.class))
                .b(httpMethod);

        ajaxCallback.c(60 * 1000);
        b_2.a(60 * 1000);

        // Unlike in request, an exception thrown here propagates to the caller.
        aQuery.a(ajaxCallback);

    }

    /**
     * Runs on each response through the callback stack. Any entry from status.m() whose a() equals
     * "vntm" has its b() stored under pref "vntm", which request later logs; onError does nothing.
     */
    class CookieHandler implements CallbackWrapperStack.CallbackWrapper {
        @Override
        public void callback(String url, String html, c_2 status, Properties requestData) {

            if (html == null && status.g() == -101 && url.indexOf("sign_out") == -1) {
            }

            for (b.a.a.a.f.c_2 header : status.m()) {
                if (header.a().equals("vntm")) {
                    SharedPref.getInstance().setPref("vntm", header.b());
                }
            }
        }

        public void onError(String url, String html, c_2 status) {
        }
    }

}
