/*
 * Drives the account endpoints through HttpClientHelper.request: sign-in, token sign-in, sign-up,
 * sign-out, password reset and install recording. Login state lives in SharedPref as the stored
 * email. createSessionData writes that email together with the session header value,
 * removeSessionData clears both plus the name, and alreadyLoggedin only tests the email. Sign-in
 * and sign-up responses pass through LoginCallback, which extracts the session from the response
 * entries before handing a loginSuccessful flag to the caller. Sign-out paths clear stored data
 * and show a toast only if a user was logged in. Request bodies are hand-built JSON strings, with
 * user values escaped by escapeJson, and init must run before any toast can use the context.
 */
package com.evlanix.android.http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.fragment.ReferralOnboardingDialog;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DeviceInfoUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.util.Constants;
import especial.core.util.EmailEncrypter;

import io.branch.referral.c_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

    public static final String KEY_NAME = "name";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_EMAIL = "email";

    /**
     * Lazily created singleton; its context is set only by init and is the application context
     * used for every toast.
     */
    private static SessionManager instance = null;
    private Context context;
    private static final String TAG = SessionManager.class.getSimpleName();


    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }

        return instance;
    }

    // Escapes a value for use inside a JSON string literal; null stays "null"
    private static String escapeJson(String value) {
        if (value == null) {
            return "null";
        }
        // JSONObject.quote returns the text wrapped in double quotes with special characters
        // escaped. Dropping the first and last character leaves only the escaped body, so a"b
        // becomes a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Login is judged only by the stored email, which createSessionData writes and
     * removeSessionData clears.
     */
    public boolean alreadyLoggedin() {
        return SharedPref.getInstance().getPref(KEY_EMAIL) != null;
    }

    public void login(String email, String password, CallbackWrapperStack.CallbackWrapper callback) {
        SharedPref instance = SharedPref.getInstance();
        // Clearing the old session first means the request finds no _selbedex_session pref and
        // sends none.
        instance.removePref("_selbedex_session");

        Properties parameters_login = new Properties();
        parameters_login.setProperty("Content-Type", "application/json");
        // The email is encrypted with Constants.SECRET_KEY and sent as the X-CLIENT-DATA header
        // alongside the JSON body.
        String emailOfClient = EmailEncrypter.encrypt(Constants.SECRET_KEY, email);
        parameters_login.setProperty("X-CLIENT-DATA", emailOfClient);

        // An empty email shows a toast and sends nothing. The password is not checked here, and a
        // null password only drops the password field.
        if (email.equals("")) {
            Toast.makeText(context, "Please enter the email and password.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Produces {"user":{"email":"E","password":"P"},"phone":"N"}, or
        // {"user":{"email":"E"},"phone":"N"} without a password. The phone pref is inserted
        // unescaped, and a missing one becomes the text null.
        String params = "{\"user\":{\"email\":\"" + escapeJson(email);
        if (password != null) {
            params += "\",\"password\":\"" + escapeJson(password) + "\"}";
        } else {
            params += "\"}";
        }
        params += ",\"phone\":\"" + instance.getPref("phone_number") + "\"}";

        LoginCallback loginCallback = new LoginCallback(callback);
        // 1 matches the code postRequest uses. LoginCallback stores the session before the
        // caller's callback runs.
        HttpClientHelper.getInstance().request(1, "users/sign_in.json", parameters_login, params, loginCallback);
    }

    /**
     * Same flow as login, but the body holds only the access token, for example
     * {"access_token":"T"}, and no client-data header is sent.
     */
    public void fb_login(String fb_access_token, CallbackWrapperStack.CallbackWrapper callback) {

        SharedPref.getInstance().removePref("_selbedex_session");

        Properties parameters_login = new Properties();
        parameters_login.setProperty("Content-Type", "application/json");

        String params = "{\"access_token\":\"" + escapeJson(fb_access_token) + "\"}";

        LoginCallback loginCallback = new LoginCallback(callback);
        HttpClientHelper.getInstance().request(1, "users/fb_sign_in.json", parameters_login, params, loginCallback);
    }

    /**
     * Unlike logout(), this sends method 1 and lets LogoutCallback clear the session and then pass
     * the response on to callback. The Log.d call invokes callback.toString(), so callback must be
     * non-null.
     */
    public void logout(CallbackWrapperStack.CallbackWrapper callback) {

        Log.d("This is Called", "1" + callback + "  " + callback.toString());
        c_2.b().h();

        Properties parameters_login = new Properties();
        parameters_login.setProperty("Content-Type", "application/json");

        LogoutCallback loginCallback = new LogoutCallback(callback);
        HttpClientHelper.getInstance().request(1, "users/sign_out.json", parameters_login, null, loginCallback);
    }

    /**
     * Sends sign-out with method 2 and no caller callback. Local data is cleared on success, or on
     * an error only when status.g() equals 401.
     */
    public void logout() {

        Properties parameters_login = new Properties();
        parameters_login.setProperty("Content-Type", "application/json");

        Log.d("This is Called", "2");
        HttpClientHelper.getInstance().request(2, "users/sign_out.json", parameters_login, null, new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void callback(String url, String html, com.androidquery.b.c_2 status, Properties requestData) {
                // Captured before removeSessionData, which would otherwise make alreadyLoggedin
                // false and suppress the toast.
                boolean loggedin = SessionManager.this.alreadyLoggedin();

                removeSessionData();

                SharedPref.getInstance().removePref("user_last_order");
                SharedPref.getInstance().removePref("user_name");
                SharedPref.getInstance().removePref("payment");

                if (loggedin) {
                    Toast.makeText(SessionManager.this.context, "Logged out successfully", Toast.LENGTH_SHORT).show();
                }
                // On this success path the analytics event is sent even when no user was logged
                // in, unlike in checkLogoutStatus below.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("event_action", "LogoutSuccess");
                    jsonObject.put("message", "Logged out successfully");
                    jsonObject.put("landing_action", "LoginPage");
                    jsonObject.put("status_code", true);
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String url, String html, com.androidquery.b.c_2 status) {
                //Logged out.
                if (status.g() == 401) {
                    checkLogoutStatus();
                }
            }

            // Does the same clean-up as the success path, but both the toast and the event require
            // a prior login. Error statuses other than 401 leave local data untouched.
            private void checkLogoutStatus() {
                boolean loggedin = SessionManager.this.alreadyLoggedin();

                removeSessionData();

                SharedPref.getInstance().removePref("user_last_order");
                SharedPref.getInstance().removePref("user_name");
                SharedPref.getInstance().removePref("payment");

                if (loggedin) {
                    Toast.makeText(SessionManager.this.context, "Logged out successfully", Toast.LENGTH_SHORT).show();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("event_action", "LogoutSuccess");
                        jsonObject.put("message", "Logged out successfully");
                        jsonObject.put("landing_action", "LoginPage");
                        jsonObject.put("status_code", true);
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * No session handling is done here; the caller's callback gets the raw response. The body is
     * {"user":{"email":"E"}}.
     */
    public void forgot_pwd(String email, CallbackWrapperStack.CallbackWrapper callback) {
        Properties parameters_login = new Properties();
        String params = "{\"user\":{\"email\":\"" + escapeJson(email) + "\"}}";
        parameters_login.setProperty("Content-Type", "application/json");
        HttpClientHelper.getInstance().request(1, "users/password.json", parameters_login, params, callback);
    }

    /**
     * gender is compared case-sensitively: "Male" gives 1, and any other value, such as "male" or
     * "Female", gives 2. The style_profile values are fixed, and the password is sent twice, as
     * password and as confirmation.
     */
    public void signup(String name, String email, String password, String gender, CallbackWrapperStack.CallbackWrapper callback) {
        Properties parameters_signup = new Properties();
        parameters_signup.setProperty("Content-Type", "application/json");

        int gender_int = 1;

        if (gender.equals("Male")) {
            gender_int = 1;
        } else {
            gender_int = 2;
        }

        String params = "{ \"style_profile\":{\"body_shape\":\"3\", \"skin_tone\":\"2\", \"height\":\"2\", \"style_sense\":\"2\"}, \"user\":{\"name\":\"" + escapeJson(name) + "\",\"email\":\"" + escapeJson(email) + "\",\"password\":\"" + escapeJson(password) + "\",\"password_confirmation\":\"" + escapeJson(password) + "\"}, \"profile\":{\"gender\":\"" + gender_int + "\"}}";

        LoginCallback loginCallback = new LoginCallback(callback);
        HttpClientHelper.getInstance().request(1, "users/sign_up.json", parameters_signup, params, loginCallback);
    }

    /**
     * Writes the pair that defines a session. alreadyLoggedin reads the email, and
     * HttpClientHelper.request attaches the session value to later requests.
     */
    private void createSessionData(String user, String selbedexSession) {
        SharedPref.getInstance().setPref(KEY_EMAIL, user);
        SharedPref.getInstance().setPref("_selbedex_session", selbedexSession);
    }

    /**
     * Also removes the name, but not other profile prefs; the logout() paths clear
     * user_last_order, user_name and payment themselves.
     */
    private void removeSessionData() {
        SharedPref.getInstance().removePref("_selbedex_session");
        SharedPref.getInstance().removePref(KEY_EMAIL);
        SharedPref.getInstance().removePref(KEY_NAME);
    }

    /**
     * Both the name and email prefs must be stored, since toString is called on each value
     * directly.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NAME, SharedPref.getInstance().getPref(KEY_NAME).toString());
        user.put(KEY_EMAIL, SharedPref.getInstance().getPref(KEY_EMAIL).toString());

        return user;
    }

    /**
     * Wraps the caller's callback so that session storage happens first. The caller then learns
     * the outcome from the loginSuccessful entry in requestData.
     */
    class LoginCallback implements CallbackWrapperStack.CallbackWrapper {
        private CallbackWrapperStack.CallbackWrapper afterLoginCallback;

        LoginCallback(CallbackWrapperStack.CallbackWrapper afterLoginCallback) {
            this.afterLoginCallback = afterLoginCallback;
        }

        @Override
        public void callback(String url, String html, com.androidquery.b.c_2 status, Properties requestData) throws JSONException, IOException {
            String str = html;

            boolean loginSuccessful = false;

            Log.d("Kiran", "LoginCallback");
            // Only responses with an entry named _selbedex_session in status.m() are examined.
            // Without one, loginSuccessful stays false and no toast is shown.
            for (b.a.a.a.f.c_2 header : status.m()) {
                if (header.a().equals("_selbedex_session")) {

                    // A status.g() of 401 alongside the session entry is reported as bad
                    // credentials, and nothing is stored.
                    if (status.g() == 401) {
                        Toast.makeText(context, "Invalid user name or password.", Toast.LENGTH_SHORT).show();
                        loginSuccessful = false;
                    } else {
                        try {
                            JSONObject json = new JSONObject(str);
                            if (json != null) {
                                JSONObject jsonObject = json.getJSONObject("user");
                                if (jsonObject.has("user")) {
                                    jsonObject = jsonObject.getJSONObject("user");
                                    SharedPref.getInstance().setPrefString("UserDetails", jsonObject.toString());
                                }
                                // The stored session is this entry's b() value.
                                createSessionData(jsonObject.getString("email"), header.b());
                                loginSuccessful = true;
                                Toast.makeText(context, "Logged in successfully.", Toast.LENGTH_SHORT).show();
                                Log.d("Kiran", "The Session is logged in");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Error during login. Please try again.", Toast.LENGTH_SHORT).show();
                            loginSuccessful = false;
                        }
                    }

                    // Stops at the first matching entry, so a later duplicate is ignored.
                    break;
                }
            }

            // A null requestData is replaced so the flag can always be added. The flag goes in as
            // a Boolean object, not a string.
            if (requestData == null) {
                requestData = new Properties();
            }

            requestData.put("loginSuccessful", loginSuccessful);

            // Runs for every response that reaches callback, whether or not login worked;
            // afterLoginCallback must be non-null.
            afterLoginCallback.callback(url, str, status, requestData);
        }

        /**
         * Errors bypass session handling and go straight to the caller, which then gets no
         * loginSuccessful flag.
         */
        public void onError(String url, String html, com.androidquery.b.c_2 status) {
            Log.d("The error is triggered ", "session management");
            Log.d("Kiran", "First error");
            Log.e("Login error ", "" + html);
            afterLoginCallback.onError(url, html, status);
        }
    }

    class LogoutCallback implements CallbackWrapperStack.CallbackWrapper {
        private CallbackWrapperStack.CallbackWrapper afterLogoutCallback;

        LogoutCallback(CallbackWrapperStack.CallbackWrapper afterLoginCallback) {
            this.afterLogoutCallback = afterLoginCallback;
        }

        /**
         * The session is cleared for any response that reaches here, before the caller's callback
         * runs, so the caller already sees the user as logged out.
         */
        @Override
        public void callback(String url, String html, com.androidquery.b.c_2 status, Properties requestData) throws JSONException, IOException {
            boolean loggedin = SessionManager.this.alreadyLoggedin();

            removeSessionData();

            afterLogoutCallback.callback(url, html, status, requestData);
            Log.d("Kiran", "Logged out");

            // The toast and analytics event run after the caller's callback and depend on the
            // login state captured earlier.
            if (loggedin) {
                Toast.makeText(SessionManager.this.context, "Logged out successfully", Toast.LENGTH_SHORT).show();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("event_action", "LogoutSuccess");
                    jsonObject.put("message", "Logged out successfully");
                    jsonObject.put("landing_action", "LoginPage");
                    jsonObject.put("status_code", true);
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public void onError(String url, String html, com.androidquery.b.c_2 status) {
            afterLogoutCallback.onError(url, html, status);
        }
    }

    /**
     * Runs only while new_download is unset or "true". It is set to "false" only after a "success"
     * status, so a failed or rejected call is retried on the next invocation.
     */
    public void record_app_install(final Context activity) {
        String newDownload = SharedPref.getInstance().getPrefString("new_download");
        Log.d("TAG", "Called record_app_install. User loggedin: " + alreadyLoggedin() + ", new_download " + newDownload);
        if (newDownload == null || newDownload.equals("true")) {

            Properties parameters_signup = new Properties();
            parameters_signup.setProperty("Content-Type", "application/json");

            Map<String, Object> params = new HashMap<String, Object>();
            Map<String, String> device_info = DeviceInfoUtil.getDeviceInfo();
            String adId = "";
            // installer and referrer are always sent as empty strings.
            device_info.put("installer", adId);
            params.put("mobile_app_user", new JSONObject(device_info));
            params.put("referrer", "");

            Log.d("TAG", "Sending request:" + params);
            HttpClientHelper.getInstance().request(1, "referral/record_app_install.json", parameters_signup, new JSONObject(params).toString(), new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String url, String html, com.androidquery.b.c_2 status, Properties requestData) {
                    Log.d("TAG", "record_app_install sucessful " + html + ", status " + status);
                    try {
                        // A non-JSON body, or one without status, throws JSONException; this is
                        // printed and leaves new_download unchanged.
                        JSONObject jsonObject = new JSONObject(html);
                        String status1 = jsonObject.getString("status");
                        Log.d(TAG, "record_app_install resp " + status1);
                        if (status1.equals("success")) {
                            SharedPref.getInstance().setPref("new_download", "false");
                            JSONObject downloadOfferObj = jsonObject.optJSONObject("download_offer_result");
                            // The onboarding dialog needs a download_offer_result with a non-empty
                            // image and a HomeActivity as activity. Otherwise the success is
                            // recorded silently.
                            if (downloadOfferObj != null) {
                                String selbedexImageUrl = downloadOfferObj.optString("image");
                                if (!StringUtils.isEmpty(selbedexImageUrl)) {
                                    if (activity instanceof HomeActivity) {
                                        DisplayUtils.showDialogFragment(new ReferralOnboardingDialog((HomeActivity) activity, selbedexImageUrl), (HomeActivity) activity, "onboard_mssg");
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Errors are ignored and leave new_download unchanged, so the install is sent
                // again on a later call.
                @Override
                public void onError(String url, String html, com.androidquery.b.c_2 status) {

                }

            });
        }
    }

}
