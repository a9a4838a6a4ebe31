/*
 * Keeps the app's signed-in state in shared preferences and sends the account requests to the
 * server: email sign-in, fb_login, sign-up, sign-out, password reset and a one-time install
 * record. Each request is built as a JSON body with a JSON content-type header and handed to the
 * HttpClientHelper singleton together with a callback. A stored "email" preference is what counts
 * as logged in. LoginCallback writes it after a parseable response, and clearSession removes it
 * along with the session and name entries. The two inner callbacks wrap the caller's callback and
 * do the preference work before passing results on.
 */
package com.selbedex.android.http;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.fragment.ReferralOnboardingDialog;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DeviceInfoUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.StringUtils;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton; init must be called with a context before any method that shows a toast.
 */
@EvdezoInclude
public class SessionManager {
    private static final String TAG = SessionManager.class.getSimpleName();
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    private static SessionManager instance = null;
    /**
     * Holds the application context rather than the one passed to init, so the long-lived
     * singleton keeps no reference to an activity.
     */
    private Context context;


    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private SessionManager() {

    }


    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }


    /**
     * True only while an "email" preference exists, that is, from a login response that
     * LoginCallback parsed until clearSession runs.
     */
    public boolean alreadyLoggedin() {
        boolean alreadyLoggedin = false;
        if (SharedPref.getInstance().getPref("email") != null) {
            alreadyLoggedin = true;
        }
        return alreadyLoggedin;
    }

    public void login(final String email, String password, String mobilenumber, final CallbackWrapperStack.CallbackWrapper wrapper) {
        // Any earlier session value is removed before the request is sent, even if the sign-in
        // later fails.
        SharedPref.getInstance().removePref("_selbedex_session");
        Properties properties = new Properties();
        properties.setProperty("Content-Type", "application/json");
        // On an empty email only a toast is shown; the wrapper is never called, so the caller gets
        // no callback at all.
        if (email.equals("")) {
            Toast.makeText(context, "Please enter the email and password.", Toast.LENGTH_SHORT).show();
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        final JSONObject userajson = new JSONObject();

        // fall back to the stored phone number
        if (mobilenumber == null || mobilenumber.isEmpty()) {
            mobilenumber = (String) SharedPref.getInstance().getPref("phone_number");
        }
        try {
            userajson.put("email", email);
            // A null password or phone number is left out of the JSON rather than sent as null.
            if (password != null) {
                userajson.put("password", password);
            }
            if (mobilenumber != null) {
                userajson.put("phone", mobilenumber);
            }

            jsonObject.put("user", userajson);
        } catch (JSONException e) {
            // If building the JSON fails, the request is still sent with whatever was put before
            // the exception.
            e.printStackTrace();
        }
        // Wrapping in LoginCallback stores the returned email and adds the loginSuccessful flag
        // before the caller's callback runs.
        CallbackWrapperStack.CallbackWrapper calback = new LoginCallback(wrapper);
        HttpClientHelper.getInstance().request(1, "users/sign_in.json", properties, jsonObject.toString(), calback, true);
    }

    public void fb_login(final String access_token, final CallbackWrapperStack.CallbackWrapper wrapper) {
        SharedPref.getInstance().removePref("_selbedex_session");
        Properties properties = new Properties();
        properties.setProperty("Content-Type", "application/json");
        LoginCallback callback = new LoginCallback(wrapper);
        // JSONObject.quote adds the surrounding quotes and escapes the token, so the token "abc"
        // becomes {"access_token":"abc"}.
        HttpClientHelper.getInstance().request(1, "users/fb_sign_in.json", properties, "{\"access_token\":" + JSONObject.quote(access_token) + "}", callback, true);
    }

    /**
     * Local state is cleared only when the server reports success; errors and failures reach the
     * caller without touching preferences.
     */
    public void logout(final CallbackWrapperStack.CallbackWrapper wrapper) {
        Properties properties = new Properties();
        properties.setProperty("Content-Type", "application/json");
        LogoutCallback callback = new LogoutCallback(wrapper);
        HttpClientHelper.getInstance().request(2, "users/sign_out.json", properties, null, callback);

    }

    /**
     * Has no caller callback. Local state is cleared on success, and also when onError or onFailed
     * sees a 401, which is treated the same as success.
     */
    public void logout() {
        Properties properties = new Properties();
        properties.setProperty("Content-Type", "application/json");
        HttpClientHelper.getInstance().request(2, "users/sign_out.json", properties, null, new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void onSucess(Request requst, String responce, int statusCode, Properties properties) {
                // Read before clearSession, because clearing removes "email" and would always make
                // this false.
                boolean alreadyLoggedin = alreadyLoggedin();
                clearSession();
                SharedPref.getInstance().removePref("user_last_order");

                SharedPref.getInstance().removePref("user_name");
                SharedPref.getInstance().removePref("payment");
                if (alreadyLoggedin) {
                    Toast.makeText(context, "Logged out successfully", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Request requst, String response, String error, int status) {
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    boolean alreadyLoggedin = alreadyLoggedin();
                    clearSession();
                    SharedPref.getInstance().removePref("user_last_order");

                    SharedPref.getInstance().removePref("user_name");
                    SharedPref.getInstance().removePref("payment");
                    if (alreadyLoggedin) {
                        Toast.makeText(context, "Logged out successfully", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailed(Request requst, int status) {
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    boolean alreadyLoggedin = alreadyLoggedin();
                    clearSession();
                    SharedPref.getInstance().removePref("user_last_order");

                    SharedPref.getInstance().removePref("user_name");
                    SharedPref.getInstance().removePref("payment");
                    if (alreadyLoggedin) {

                        Toast.makeText(context, "Logged out successfully", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * The caller's wrapper is passed straight through, so a reset request never changes stored
     * preferences.
     */
    public void forgot_pwd(final String email, final CallbackWrapperStack.CallbackWrapper wrapper) {
        Properties properties = new Properties();
        String jsonMain = "{\"user\":{\"email\":" + JSONObject.quote(email) + "}}";
        properties.setProperty("Content-Type", "application/json");
        HttpClientHelper.getInstance().request(1, "users/password.json", properties, jsonMain, wrapper);

    }

    /**
     * The password is sent twice, once as its confirmation, and the style profile values are
     * fixed. The gender match is case-sensitive, so "male" maps to "2". The response goes through
     * LoginCallback, so a successful sign-up also stores the email as logged in.
     */
    public void signup(final String name, final String email, String password, String gender, final CallbackWrapperStack.CallbackWrapper wrapper) {
        Properties properties = new Properties();
        // gender id: 1 for "Male", 2 otherwise
        String jsonMain = "{ \"style_profile\":{\"body_shape\":\"3\", \"skin_tone\":\"2\", \"height\":\"2\", \"style_sense\":\"2\"}, \"user\":{\"name\":" + JSONObject.quote(name) + ",\"email\":" + JSONObject.quote(email) + ",\"password\":" + JSONObject.quote(password) + ",\"password_confirmation\":" + JSONObject.quote(password) + "}, \"profile\":{\"gender\":\"" + (gender.equals("Male") ? 1 : 2) + "\"}}";
        properties.setProperty("Content-Type", "application/json");
        CallbackWrapperStack.CallbackWrapper callback = new LoginCallback(wrapper);
        HttpClientHelper.getInstance().request(1, "users/sign_up.json", properties, jsonMain, callback, true);
    }

    /**
     * Removing "email" is what makes alreadyLoggedin false; callers remove user_last_order,
     * user_name and payment themselves.
     */
    private void clearSession() {
        SharedPref.getInstance().removePref("_selbedex_session");
        SharedPref.getInstance().removePref("email");
        SharedPref.getInstance().removePref("name");
    }

    /**
     * Expects both preferences to be present, since toString is called on each stored value.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> userDetails = new HashMap<>();
        String name = SharedPref.getInstance().getPref(KEY_NAME).toString();
        userDetails.put(KEY_NAME, name);
        String email = SharedPref.getInstance().getPref(KEY_EMAIL).toString();
        userDetails.put(KEY_EMAIL, email);
        return userDetails;
    }

    public void record_app_install(final Context activityContext) {
        String new_download = SharedPref.getInstance().getPrefString("new_download");
        Log.d(TAG, "Called record_app_install. User loggedin: " + alreadyLoggedin() + ", new_download " + new_download);
        // The install is reported when new_download is missing or equals "true". For example, null
        // sends the request, while "false" returns at once.
        if (new_download != null && !new_download.equals("true")) {
            return;
        }
        Properties properties = new Properties();
        properties.setProperty("Content-Type", "application/json");
        Map<String, Object> map = new HashMap<>();
        // Device details go under "mobile_app_user", with an "installer" entry added to them, next
        // to a top-level "referrer" key.
        HashMap<String, String> deviceMap = DeviceInfoUtil.getDeviceInfo(null);
        deviceMap.put("installer", "");
        JSONObject deviceInfo = new JSONObject(deviceMap);
        map.put("mobile_app_user", deviceInfo);
        String referrer = "";
        map.put("referrer", referrer);
        Log.d(TAG, "Sending request:" + map);
        JSONObject jsonData = new JSONObject(map);
        HttpClientHelper.getInstance().request(1, "referral/record_app_install.json", properties, jsonData.toString(), new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void onSucess(Request requst, String responce, int statusCode, Properties properties) {
                Log.d(TAG, "record_app_install sucessful " + responce + ", status " + statusCode);
                try {
                    JSONObject jsonObject = new JSONObject(responce);
                    String status = jsonObject.getString("status");
                    Log.d(TAG, "record_app_install resp " + status);
                    // Only a "success" status marks the install as recorded. Any other status
                    // leaves new_download unchanged, so the next call sends the request again.
                    if (status.equals("success")) {
                        SharedPref.getInstance().setPref("new_download", "false");
                        JSONObject resultObj = jsonObject.optJSONObject("download_offer_result");
                        if (resultObj != null) {
                            String imageUrl = resultObj.optString("image");
                            if (!StringUtils.isEmpty(imageUrl)) {
                                // The offer dialog is shown only when the image URL is non-empty
                                // and the caller passed a HomeActivity. Otherwise the offer is not
                                // shown, although new_download is already "false".
                                if (activityContext instanceof HomeActivity) {
                                    HomeActivity activity = (HomeActivity) activityContext;
                                    ReferralOnboardingDialog dialog = new ReferralOnboardingDialog(activity, imageUrl);
                                    DisplayUtils.showDialogFragment(dialog, activity, "onboard_mssg");
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and failures are ignored and new_download is left as it was, so the request
            // is repeated on a later call.
            @Override
            public void onError(Request requst, String response, String error, int status) {
            }

            @Override
            public void onFailed(Request requst, int status) {
            }
        });
    }


    /**
     * Parses the returned user, stores its email and tracks an analytics event. It then calls the
     * wrapped onSucess whether parsing worked or not, adding the loginSuccessful flag to the
     * properties.
     */
    @EvdezoInclude
    class LoginCallback implements CallbackWrapperStack.CallbackWrapper {

        private CallbackWrapperStack.CallbackWrapper wrapper;

        LoginCallback(CallbackWrapperStack.CallbackWrapper wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void onSucess(Request requst, String responce, int statusCode, Properties properties) {

            boolean loginSuccessful = false;


            try {
                JSONObject responseJson = new JSONObject(responce);
                if (responseJson != null) {
                    JSONObject userJsonObject = responseJson.getJSONObject("user");
                    // Accepts both {"user":{"email":..}} and the nested form
                    // {"user":{"user":{"email":..}}}.
                    if (userJsonObject.has("user")) {
                        userJsonObject = userJsonObject.getJSONObject("user");
                    }
                    SharedPref.getInstance().setPref("email", userJsonObject.getString("email"));

                    Map<String, String> props = new ArrayMap<>();


                    props.put("email", userJsonObject.getString("email"));

                    // optInt gives 0 when actor_id is missing or not a number, so "Id" is sent
                    // only for a nonzero id.
                    if (userJsonObject.optInt("actor_id") != 0) {
                        props.put("Id", userJsonObject.optInt("actor_id") + "");
                    }

                    props.put("Action", "Login");
                    props.put("success", "true");

                    CommonAnalyticsUtil.getInstance().trackEvent("ACCOUNT_EVENTS", props);

                    loginSuccessful = true;

                }

            } catch (JSONException e) {
                // A missing "user" object or "email" field lands here before the email is stored.
                // The user sees a toast and a failed login event is tracked, but the flag stays
                // false and the wrapper still gets onSucess.
                e.printStackTrace();
                Toast.makeText(context, "Error during login. Please try again.", Toast.LENGTH_SHORT).show();
                Map<String, String> props = new ArrayMap<>();
                props.put("Action", "Login");
                props.put("success", "false");

                CommonAnalyticsUtil.getInstance().trackEvent("ACCOUNT_EVENTS", props);
            }

            // the outcome is passed on to the wrapped callback
            if (properties == null) {
                properties = new Properties();
            }
            // Stored as a Boolean with put rather than setProperty, so callers must read it with
            // get; getProperty returns null for non-String values.
            properties.put("loginSuccessful", loginSuccessful);
            wrapper.onSucess(requst, responce, statusCode, properties);

        }

        @Override
        public void onError(Request requst, String response, String error, int status) {
            // Errors are passed through without changing any stored state.
            wrapper.onError(requst, response, error, status);
        }

        @Override
        public void onFailed(Request requst, int status) {
            // Only 401 is passed on to the caller; other failures are dropped here.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                wrapper.onFailed(requst, status);
            }
        }
    }

    /**
     * On success it clears the session, last order, user name and payment preferences, then calls
     * the caller's onSucess. A toast follows only if the user was logged in beforehand.
     */
    @EvdezoInclude
    class LogoutCallback implements CallbackWrapperStack.CallbackWrapper {

        private CallbackWrapperStack.CallbackWrapper wrapper;

        LogoutCallback(CallbackWrapperStack.CallbackWrapper wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void onSucess(Request requst, String responce, int statusCode, Properties properties) {
            // Checked before clearSession, since clearing removes the email this test depends on.
            boolean alreadyLoggedin = alreadyLoggedin();
            clearSession();
            SharedPref.getInstance().removePref("user_last_order");
            SharedPref.getInstance().removePref("user_name");
            SharedPref.getInstance().removePref("payment");
            // The caller's callback runs after the preferences are cleared, so it already sees the
            // logged-out state.
            wrapper.onSucess(requst, responce, statusCode, properties);

            if (alreadyLoggedin) {

                Toast.makeText(context, "Logged out successfully", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(Request requst, String response, String error, int status) {
            wrapper.onError(requst, response, error, status);
        }

        @Override
        public void onFailed(Request requst, int status) {
            // Unlike LoginCallback, this passes every failure status through, not only 401.
            wrapper.onFailed(requst, status);
        }
    }

}
