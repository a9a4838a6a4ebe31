/*
 * An OkHttp interceptor that rebuilds each outgoing request with a Cookie header and several
 * device headers, then passes it down the chain. The device id and country code are read from
 * SharedPref; the first time either is missing, a value is found, stored and reused by later
 * requests. The session token and app version code are read on each call as well. getNetworkType
 * turns the active network into a short label for the network header. The Context given to the
 * constructor is needed both for the preference store and for the system services.
 */
package especial.core.homeanalytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.selbedex.android.util.AppConfig;
import especial.core.util.Logger;
import especial.core.util.SharedPref;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HomeAnalyticsCookiesInterceptor implements Interceptor{

    private Context context = null;

    public HomeAnalyticsCookiesInterceptor(Context context){
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        String android_id = null;
        try{
            // The preference store is initialised with the context on every request, and a
            // NullPointerException from that call is swallowed so the request still goes ahead.
            SharedPref.getInstance().init(context);
        }catch (NullPointerException e){}
        if(SharedPref.getInstance().getPref("android_id") != null)
            android_id = (String) SharedPref.getInstance().getPref("android_id");
        // The secure Android ID is looked up only when none is stored, then saved so later
        // requests send the same device_id.
        if(android_id == null){
            android_id = Settings.Secure.getString(context.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
            SharedPref.getInstance().setPref("android_id", android_id);
        }

        String user_country_code = null;
        if(SharedPref.getInstance().getPref("USER_COUNTRY_CODE") != null)
            user_country_code = (String) SharedPref.getInstance().getPref("USER_COUNTRY_CODE");
        // With no stored country the code falls back to IN and stores it, so the IN check below
        // treats this default as unset.
        if(user_country_code == null){
            user_country_code = "IN";
            SharedPref.getInstance().setPref("USER_COUNTRY_CODE", "IN");
        }

        String app_version_code = AppConfig.getInstance().get("app_version_code");
       
        String selbedex_session_cookie = SharedPref.getInstance().getPrefString("_selbedex_session");
        // Builds a value such as "_selbedex_session=abc; USER_COUNTRY_CODE=IN; device_id=x;
        // environment=production; app_version_code=42;". The session part appears only when a
        // session is stored.
        String cookie = "";
        if(selbedex_session_cookie != null){
            cookie = "_selbedex_session="+selbedex_session_cookie+"; ";
        }
        cookie += "USER_COUNTRY_CODE="+user_country_code+"; ";
        // The flag is added only for a country other than IN; for example, US gives
        // USER_COUNTRY_CODE=US; is_country_code_set=true;.
        if(!user_country_code.equals("IN")){
            cookie += "is_country_code_set="+"true; ";
        }
        cookie += "device_id="+android_id+"; ";
        cookie += "environment=production; ";
        cookie += "app_version_code="+app_version_code+";";
        // Keep the session token out of the log output
        String loggedCookie = selbedex_session_cookie != null
                ? cookie.replace("_selbedex_session="+selbedex_session_cookie, "_selbedex_session=[hidden]")
                : cookie;
        Logger.d("Cookie: "+loggedCookie);
        // addHeader appends rather than replaces, so headers already on the request stay alongside
        // these.
        builder.addHeader("Cookie", cookie);
        builder.addHeader("platform", "android");
        builder.addHeader("device_brand", Build.BRAND);
        builder.addHeader("device_model", Build.MODEL);
        builder.addHeader("network", getNetworkType(context));
        builder.addHeader("city", "address");

        // The rebuilt request, not the original one, goes on to the next interceptor or the
        // network.
        return chain.proceed(builder.build());
    }

    /**
     * Returns noNetwork when there is no active network, wifi or mobileData for those two types,
     * and noNetwork for any other type.
     */
    private String getNetworkType(Context context){
        String res = "noNetwork";
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getActiveNetworkInfo();
        NetworkInfo mobileNetwork = cm.getActiveNetworkInfo();
        if (wifiNetwork == null || mobileNetwork == null) {
            return res;
        }
        
        if (wifiNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            res = "wifi";
        }else if (mobileNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            res = "mobileData";
        }
        return res;
    }
}
