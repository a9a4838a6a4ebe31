/*
 * Runs the app's whole sign-in flow in one activity by swapping fragments in the login container:
 * mobile login, OTP entry, password login, forgot and reset password, and email or phone
 * verification. It also wires Truecaller, Facebook and Google sign-in. Each fragment reports back
 * through one of the callback fields, and those fields call the activity's navigation or network
 * methods. Successful provider and OTP responses funnel into verifyLoginResponse, which stores
 * email and phone, may register a referral, then opens a verification fragment or starts
 * HomeActivity. Requests use HttpCon when Constants.LATER_ANDROID_VERSION is set, and
 * HttpClientHelper with Moshi parsing otherwise.
 */
package com.selbedex.android.loginV2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexWebViewFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.loginV2.model.Login;
import com.selbedex.android.orders.FragmentProgress;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.VtapUtil;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import especial.core.okhttp.HttpCon;
import com.selbedex.android.util.Constants;
import com.selbedex.android.util.DeviceInfoUtil;
import especial.core.util.URLs;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the activity, it is the Google connection-failure listener and the
 * GoogleSignInHelper callback, so a token fetched after Google sign-in arrives in googleToken.
 */
public class LoginActivityV2 extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,GoogleSignInHelper.Callback {
    /**
     * Filled from the comma-separated "blocked_analytics_sdks" config on each verified login. For
     * example "branch,x" gives ["branch","x"], and an empty config gives [""]. If "branch" is
     * listed, the Branch identity call is skipped.
     */
    public List<String> blockedAnalyticsSdks;
    /**
     * Created in setupFacebookLogin during onCreate. onActivityResult hands it every result that
     * Truecaller does not consume, so the registered FacebookCallback can fire.
     */
    CallbackManager callbackManager;
    /**
     * Built once in setupGoogleLogin, then connected in onStart and again in startGoogleSignIn.
     * onCreate runs before onStart, so it is set by the time onStart uses it.
     */
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInApi mGoogleSignInClient;

    /**
     * Created in setupTrueCaller. It is used by the trueLogin callbacks to fetch a profile, by
     * onResume for a nonce, and first in onActivityResult to claim its own results.
     */
    TrueClient mTrueClient;
    /**
     * Replaced with a fresh nonce from mTrueClient on every onResume.
     */
    private String mTruecallerRequestNonce;
    /**
     * One listener is shared by both policy links; each link tells it which page to open through
     * its view tag.
     */
    PolicyTextOnClickListener policyTextOnClickListener;

    static final String RESET_PASS_DOMAIN = "www.shop.example";
    /**
     * Starts true and is set to false the first time the READ_SMS request comes back not granted.
     */
    boolean smsrequest_ask = true;
    /**
     * Null until the first shared Truecaller profile. It is dismissed on a JSON error, on a
     * Truecaller failure, and at the start of each onActivityResult.
     */
    ProgressDialog progressDialog =  null;
    /**
     * Request code that onActivityResult matches to route a result to Google sign-in handling;
     * startGoogleSignIn starts the intent with the same value, 101.
     */
    private final int RC_SIGN_IN = 101;

    boolean isdeeplink = false;
    String googleAuthtoken = null;
    /**
     * Only logs; a failed Google API connection shows nothing to the user.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("Arjun","Connection failed");

    }
    /**
     * Sets up the layout, picks the first fragment, and registers the three sign-in providers and
     * the policy links, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent()!=null){

        }
        // Must come first, because changeScreen, setLoginScreen and setupPolicyLinks all look up
        // views in this layout.
        setContentView(R.layout.activity_login_v2);

        // True only when a pending reset-password link is present and a fetch of it has started.
        // In that case the login fragment is not added, so the reset fragment or the fallback
        // login screen can take the container when the fetch finishes.
        boolean isDeepLinkResetPassword = checkResetPasswordPage();

        // When the activity is recreated, the fragment manager restores the existing fragments, so
        // the login fragment is added only on a fresh start.
        if (savedInstanceState == null && !isDeepLinkResetPassword) {
            changeScreen(Screen.Login);
            setLoginScreen();
        }
        // Runtime permission requests exist only from API 23 on; older versions grant permissions
        // at install.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            requestContactPermission();
        }
        // The providers are set up after the layout, so their callbacks can change screens once
        // they fire.
        setupTrueCaller();
        setupFacebookLogin();
        setupGoogleLogin();
        setupPolicyLinks();
    }

    /**
     * The tag on each TextView is the value the listener passes to the web view fragment. Terms of
     * use gets the literal "terms". Privacy policy gets the "privacy_policy_url" config value, or
     * "privacy-v2" when that is not set.
     */
    private void setupPolicyLinks() {
        policyTextOnClickListener = new PolicyTextOnClickListener();
        TextView tos = (TextView) findViewById(R.id.terms_of_use);
        tos.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tos.setTag("terms");
        tos.setOnClickListener(policyTextOnClickListener);

        TextView pp = (TextView) findViewById(R.id.privacy_policy);
        pp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        pp.setTag(AppConfig.getInstance().get("privacy_policy_url","privacy-v2"));
        pp.setOnClickListener(policyTextOnClickListener);
    }

    /**
     * Looks in SharedPref for both "pending_intent" and "pending_intent_url". If either is absent,
     * or the URL lacks "users/password/edit", it returns false and onCreate shows the login
     * screen. Otherwise it shows progress, starts an asynchronous GET of that URL and returns
     * true. For example, ".../users/password/edit?reset_password_token=abc" returns true, and the
     * reset screen opens later from onResponse.
     */
    public boolean checkResetPasswordPage() {
        boolean isDeepLinkReturn = false;
        if(SharedPref.getInstance().getPref("pending_intent")!=null && SharedPref.getInstance().getPref("pending_intent_url")!=null){
            isDeepLinkReturn = true;
            String url = SharedPref.getInstance().getPref("pending_intent_url").toString();
            if(!url.contains("users/password/edit")){
                return false;
            }
            FragmentProgress.initiate();
            FragmentProgress.show(this);
            // A new client with a one-minute connect timeout is built for this single request.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1L, TimeUnit.MINUTES).build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // OkHttp answers on its own thread, so the answer is handled on the main thread.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                // On a network failure the pending prefs are not removed on this path; only
                // openResetPasswordFragment removes them.
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentProgress.initiate().dismiss();
                            // The login screen that was skipped for the reset page is shown.
                            changeScreen(Screen.Login);
                            setLoginScreen();
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    // response.request() is the last request OkHttp made, so after any redirect
                    // this is the final URL, not the stored one.
                    final String url = response.request().url().toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentProgress.initiate().dismiss();
                            // The URL taken from the response is checked for the reset path again.
                            // If it no longer contains it, the login screen opens instead and the
                            // pending prefs are kept.
                            if(url.contains("users/password/edit")){
                                openResetPasswordFragment(url);
                            } else {
                                changeScreen(Screen.Login);
                                setLoginScreen();
                            }
                        }
                    });
                }
            });
        }
        return isDeepLinkReturn;
    }

    /**
     * Reads the "reset_password_token" query parameter; for ".../edit?reset_password_token=abc123"
     * the fragment gets "abc123", and it gets null when the parameter is absent.
     * commitAllowingStateLoss lets the commit go through even when called from the async callback
     * after the activity state is saved.
     */
    private void openResetPasswordFragment(String url) {
        String token = Uri.parse(url).getQueryParameter("reset_password_token");
        ResetPasswordFragmentV2 f = new ResetPasswordFragmentV2();
        f.setResetToken(token);
        f.setCallback(resetPasswordCB);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_container, f)
                .addToBackStack("_reset_password_deeplink_")
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .commitAllowingStateLoss();

        // The pending link is cleared only after the reset screen opens, so each path that does
        // not reach here leaves both prefs set.
        SharedPref.getInstance().removePref("pending_intent");
        SharedPref.getInstance().removePref("pending_intent_url");
    }

    /**
     * Each value selects an illustration and header text in changeScreen.
     */
    enum Screen {
        Login, Otp, Verify
    }

    /**
     * Attached to the first login fragment. A mobile number leads to the OTP screen. trueLogin
     * asks Truecaller for a profile, and the answer comes back through the ITrueCallback set in
     * setupTrueCaller.
     */
    LoginV2Fragment.Callback callbackLogin = new LoginV2Fragment.Callback() {
        @Override
        public void verifyMobile(String mobile) {
            gotoOTP(mobile);
        }

        @Override
        public void emailLogin() {
            openEmailLogin();
        }

        @Override
        public void trueLogin() {
            mTrueClient.getTruecallerUserProfile(LoginActivityV2.this);
        }
    };

    /**
     * Uses add, not replace, and records "_login_v2" as the bottom back-stack entry. With only
     * that entry on the stack, onBackPressed sees a count of 1 and finishes the activity.
     */
    public void setLoginScreen() {
        LoginV2Fragment f = new LoginV2Fragment();
        f.setCallback(callbackLogin);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.login_container, f)
                .addToBackStack("_login_v2")
                .commitAllowingStateLoss();
    }

    /**
     * Drives the login OTP screen. A verified OTP returns a Login that goes through the common
     * verifyLoginResponse path. Editing the number pops back to the previous fragment.
     */
    LoginOTPV2Fragment.Callback callbackOTP = new LoginOTPV2Fragment.Callback() {
        @Override
        public void verifyOTP(Login pojo) {
            verifyLoginResponse(pojo);
        }

        @Override
        public void editMobile(String mobile) {
            onBackPressed();
        }

        @Override
        public void resendOtp(String mobile) {
            resendLoginOtp(mobile);
        }
    };

    /**
     * Handles the password login screen. A successful login goes to verifyLoginResponse.
     * openMobileLogin pops this screen off the back stack. The Facebook and Google buttons start
     * those providers, whose results return through onActivityResult.
     */
    LoginPasswordFragment.Callback callbackEmailLogin = new LoginPasswordFragment.Callback() {
        @Override
        public void loginSuccess(Login pojo) {
            verifyLoginResponse(pojo);
        }

        @Override
        public void openMobileLogin() {
            onBackPressed();
            changeScreen(Screen.Login);
        }

        @Override
        public void fbSignIn() {
            // Requests the email, public_profile and user_friends read permissions. The outcome
            // reaches the FacebookCallback registered in setupFacebookLogin, through
            // callbackManager in onActivityResult.
            LoginManager.getInstance()
                    .logInWithReadPermissions(LoginActivityV2.this, Arrays.asList("email", "public_profile", "user_friends"));
        }

        @Override
        public void googleSignIn() {
            startGoogleSignIn();
        }

        @Override
        public void forgotPassword() {
            openForgotPassword();
        }
    };

    /**
     * The forgot-password fragment hands over the login and its type. The request is sent with
     * resend set to false, and the next screen depends on that type once the server reports
     * success.
     */
    ForgotPasswordFragmentV2.Callback forgotPasswordCB = new ForgotPasswordFragmentV2.Callback() {
        @Override
        public void openForgotPasswordOtp(String login, String type) {
            sendForgotPassword(login, type, false);
        }

        @Override
        public void openLogin() {
            openEmailLogin();
        }
    };

    /**
     * Used for the OTP screen in the forgot-password flow. A verified OTP opens the reset screen
     * with the token from the response instead of logging in. Resend repeats the password request
     * with type "phone" and resend set to true.
     */
    LoginOTPV2Fragment.Callback callbackForgotPassword = new LoginOTPV2Fragment.Callback() {
        @Override
        public void verifyOTP(Login pojo) {
            openResetPassword(pojo);
        }

        @Override
        public void editMobile(String mobile) {
            onBackPressed();
        }

        @Override
        public void resendOtp(String mobile) {
            sendForgotPassword(mobile, "phone", true);
        }
    };

    /**
     * After a password reset, the user returns to the password login screen.
     */
    ResetPasswordFragmentV2.Callback resetPasswordCB = new ResetPasswordFragmentV2.Callback() {
        @Override
        public void openLoginPassword() {
            openEmailLogin();
        }
    };

    /**
     * Callbacks of the email-merge verification screen. doitlater skips verification and goes
     * home. googleEmailMerge starts Google sign-in, which postGoogleSignIn turns into an account
     * update because an email is then stored. sendAccountEmailOtp opens an OTP screen for the
     * email.
     */
    LoginEmailMergeV2Fragment.Callback callbackEmail = new LoginEmailMergeV2Fragment.Callback() {
        @Override
        public void emailVerified(Login pojo) {
            verifyLoginResponse(pojo);
        }

        @Override
        public void doitlater() {
            gotoHomeActivity();
        }

        @Override
        public void googleEmailMerge() {
            startGoogleSignIn();
        }

        @Override
        public void sendAccountEmailOtp(String email) {
            sendEmailOtp(email);
        }
    };

    /**
     * Used for the email OTP screen. Resend goes through resendLoginOtp, which sends the given
     * value as "login", whether it holds an email or a number.
     */
    LoginOTPV2Fragment.Callback callbackEmailOTP = new LoginOTPV2Fragment.Callback() {
        @Override
        public void verifyOTP(Login pojo) {
            verifyLoginResponse(pojo);
        }

        @Override
        public void editMobile(String mobile) {
            onBackPressed();
        }

        @Override
        public void resendOtp(String mobile) {
            resendLoginOtp(mobile);
        }
    };

    /**
     * Attached to the phone-verification form of LoginV2Fragment. Its handlers match
     * callbackLogin, so a verified number there goes through the normal OTP login.
     */
    LoginV2Fragment.Callback callbackPhone = new LoginV2Fragment.Callback() {
        @Override
        public void verifyMobile(String mobile) {
            gotoOTP(mobile);
        }

        @Override
        public void emailLogin() {
            openEmailLogin();
        }

        @Override
        public void trueLogin() {

            mTrueClient.getTruecallerUserProfile(LoginActivityV2.this);
        }
    };

    /**
     * On a shared profile it shows a cancellable progress dialog and posts the payload, signature
     * and signature algorithm to the server. On failure it logs the error type, shows a toast and
     * dismisses any dialog. Without a JSON error the dialog stays open until something else
     * dismisses it.
     */
    private void setupTrueCaller() {
        mTrueClient = new TrueClient(this, new ITrueCallback() {
            @Override
            public void onSuccesProfileShared(TrueProfile trueProfile) {
                Log.d("TAG", "onSuccesProfileShared ");

                 progressDialog = ProgressDialog.show(LoginActivityV2.this, "", "Logging in. Please wait..", true);
                progressDialog.setCancelable(true);
                JSONObject params = new JSONObject();
                try {
                    params.put("payload", trueProfile.payload);
                    params.put("signature", trueProfile.signature);
                    params.put("signature_algorithm", trueProfile.signatureAlgorithm);

                    postTruecallerSignIn(params);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailureProfileShared(TrueError trueError) {
                Log.d("LOGIN", "onFailureProfileShared() called with: trueError = [" + trueError.getErrorType() + "]");
                Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts the Truecaller proof to "users/truecaller_sign_in.json" over one of two transports.
     * Both transports treat a Login whose isStatus() is true as success and pass it to
     * verifyLoginResponse. A failure with a server message toasts that message, and anything else
     * shows a generic toast. Each branch first checks isFinishing, so no toast or navigation
     * happens on an activity that is closing.
     */
    public void postTruecallerSignIn(JSONObject params) {
        android.net.Uri.Builder urlBuilder = android.net.Uri.parse(URLs.HOST + "users/truecaller_sign_in.json").buildUpon();


        if (Constants.LATER_ANDROID_VERSION) {
            // The URL is built from URLs.HOST here, and HttpCon parses the body into Login.class
            // before calling success.
            HttpCon.getInstance().post(urlBuilder.build(), params, new HttpCon.HttpConCallback<Login>() {
                @Override
                public void success(int status, Login response, Request feedback) {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        if(response!=null && response.isStatus()) {
                            verifyLoginResponse(response);
                            VtapUtil.detailedEvent(response,"TrueCallerLoginSuccessful","TruecallerLoginSuccess","SignupPage");
                        } else if(response!=null && response.getMessage()!=null) {
                            Toast.makeText(LoginActivityV2.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void error(int status) {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        VtapUtil.simpleEvent("TrueCallerLoginFailed","TruecallerLoginFailure","SignupPage");
                    }
                }

                @Override
                public void failed() {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        VtapUtil.simpleEvent("TrueCallerLoginFailed","TruecallerLoginFailure","SignupPage");
                    }
                }

            }, Login.class);
        } else {
            Properties headers = new Properties();
            headers.put("Content-Type", "application/json");
            // The legacy client takes a relative path and method code 1 with a JSON content-type
            // header. It returns the raw body, which Moshi parses in the callback. If the body is
            // malformed, fromJson throws IOException out of the callback before any toast or
            // navigation.
            HttpClientHelper.getInstance().request(1, "users/truecaller_sign_in.json", headers, params, new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String url, String res, AjaxStatus headers, Properties requestHeaders) throws IOException {
                    Moshi moshi = new Moshi.Builder().build();
                    JsonAdapter<Login> jsonAdapter = moshi.adapter(Login.class);
                    Login response = jsonAdapter.fromJson(res);

                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        if (response != null && response.isStatus()) {
                            verifyLoginResponse(response);
                            VtapUtil.detailedEvent(response, "TrueCallerLoginSuccessful", "TruecallerLoginSuccess", "SignupPage");
                        } else if (response != null && response.getMessage() != null) {
                            Toast.makeText(LoginActivityV2.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onError(String url, String res, AjaxStatus headers) {
                    if (LoginActivityV2.this != null && LoginActivityV2.this.isFinishing()) {

                    }
                }
            });
        }
    }
    /**
     * Registers one callback with the shared Facebook LoginManager, and the result arrives only
     * through callbackManager in onActivityResult. On success the access token string is sent to
     * facebookLogin. Cancel shows nothing, and an error is only logged.
     */
    private void setupFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                            AccessToken accessToken = loginResult.getAccessToken();
                            facebookLogin(accessToken.getToken());
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (LoginActivityV2.this != null && LoginActivityV2.this.isFinishing()) {

                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("facebook", exception.toString());
                        if (LoginActivityV2.this != null && LoginActivityV2.this.isFinishing()) {
                        }
                    }

                }
        );
    }
    /**
     * Sends {"access_token": token} to "users/fb_sign_in.json" and handles the result like
     * postTruecallerSignIn. The two branches log success differently: the HttpCon branch sends a
     * simple event, while the legacy branch sends a detailed event built from the response.
     */
    public void facebookLogin(String token) {
        android.net.Uri.Builder urlBuilder = android.net.Uri.parse(URLs.HOST + "users/fb_sign_in.json").buildUpon();
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Constants.LATER_ANDROID_VERSION) {
            HttpCon.getInstance().post(urlBuilder.build(), params, new HttpCon.HttpConCallback<Login>() {
                @Override
                public void success(int status, Login response, Request feedback) {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {

                        if (response != null && response.isStatus()) {
                            verifyLoginResponse(response);
                            VtapUtil.simpleEvent("FacebookLoginSuccess", "FacebookLoginSuccess", "SignupPage");
                        } else if (response != null && response.getMessage() != null) {
                            Toast.makeText(LoginActivityV2.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void error(int status) {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        Toast.makeText(LoginActivityV2.this,"Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        VtapUtil.simpleEvent("FacebookLoginFailure","FacebookLoginFailure","SignupPage");
                    }
                }

                @Override
                public void failed() {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        Toast.makeText(LoginActivityV2.this,"Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        VtapUtil.simpleEvent("FacebookLoginFailure","FacebookLoginFailure","SignupPage");
                    }
                }

            }, Login.class);

        } else {
            Properties headers = new Properties();
            headers.put("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1, "users/fb_sign_in.json", headers, params, new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String url, String res, AjaxStatus headers, Properties requestHeaders) throws IOException {
                    Moshi moshi = new Moshi.Builder().build();
                    JsonAdapter<Login> jsonAdapter = moshi.adapter(Login.class);
                    Login response = jsonAdapter.fromJson(res);

                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        if (response != null && response.isStatus()) {
                            verifyLoginResponse(response);
                            VtapUtil.detailedEvent(response, "FacebookLoginSuccessful", "FacebookLoginSuccess", "SignupPage");
                        } else if (response != null && response.getMessage() != null) {
                            Toast.makeText(LoginActivityV2.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onError(String url, String res, AjaxStatus headers) {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        VtapUtil.simpleEvent("FacebookLoginFailure","FacebookLoginFailure","SignupPage");
                    }
                }
            });
        }

    }

    /**
     * The null check makes repeat calls do nothing. enableAutoManage ties the client to this
     * activity's lifecycle and sends connection failures to onConnectionFailed. The sign-in
     * options ask for an ID token for the web client id plus the email, and that email is later
     * used to fetch an OAuth token.
     */
    private void setupGoogleLogin() {
        if (mGoogleApiClient == null) {
            // Sign-in options built with the web client id.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }
    /**
     * Sets only the illustration and header above the fragment container. Every screen change
     * calls it before or after the fragment transaction, and onBackPressed resets it to Login on
     * each back press.
     */
    void changeScreen(Screen screen) {
        switch (screen) {
            case Login:
                ((ImageView) findViewById(R.id.image_illus)).setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.illus_acces));
                ((TextView) findViewById(R.id.text_header)).setText("A bigger, better and more stylish experience awaits you");
                break;

            case Otp:
                ((ImageView) findViewById(R.id.image_illus)).setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.illus_mobile));
                ((TextView) findViewById(R.id.text_header)).setText("Help us verify your account credentials! Enter the OTP below");
                break;

            case Verify:
                ((ImageView) findViewById(R.id.image_illus)).setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.illus_mail));
                ((TextView) findViewById(R.id.text_header)).setText("Just a few more steps.. Fill in your registered email address");
                break;
        }
    }

    /**
     * Opens the login OTP screen for the given number, with callbackOTP and the "_otp_" back-stack
     * tag.
     */
    void gotoOTP(String mobile) {
        changeScreen(Screen.Otp);
        LoginOTPV2Fragment f = new LoginOTPV2Fragment();
        f.setMobile(mobile);
        f.setCallback(callbackOTP);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_container, f)
                .addToBackStack("_otp_")
                .commitAllowingStateLoss();
    }

    /**
     * Replaces the container without calling changeScreen, so the header stays as the previous
     * screen set it.
     */
    void openEmailLogin() {
        LoginPasswordFragment f = new LoginPasswordFragment();
        f.setCallback(callbackEmailLogin);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_container, f)
                .addToBackStack("_emaillogin_")
                .commitAllowingStateLoss();
    }

    /**
     * The client is connected before the sign-in intent is built. The result comes back to
     * onActivityResult under request code 101, the same as RC_SIGN_IN.
     */
    public void startGoogleSignIn() {

        mGoogleApiClient.connect();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, 101);
    }

    public void openForgotPassword() {
        ForgotPasswordFragmentV2 f = new ForgotPasswordFragmentV2();
        f.setCallback(forgotPasswordCB);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_container, f)
                .addToBackStack("_forgot_password_")
                .commitAllowingStateLoss();
    }

    public void sendForgotPassword(String login, String type, boolean resendOTP) {
        FragmentProgress.initiate().dismiss();

        JSONObject user = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            user.put("login", login);
            user.put("resend", resendOTP);
            params.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Properties headers = new Properties();
        headers.put("Content-Type", "application/json");
        // The body is passed as a JSON string here, while the other requests pass the JSONObject.
        HttpClientHelper.getInstance().request(1, "users/password.json", headers, params.toString(), new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void callback(String url, String res, AjaxStatus headers, Properties requestHeaders) {
                LoginActivityV2 this1 = LoginActivityV2.this;

                try {
                    if (this1 != null) {
                        JSONObject response = new JSONObject(res);


                        // A body without "status" or "message" throws JSONException, which the
                        // empty catch swallows. A success missing "message" still navigates but
                        // shows no toast.
                        if (response.getString("status").equalsIgnoreCase("success")) {
                            if (type.equals("email")) {
                                onBackPressed();
                            } else if (type.equals("phone")) {
                                openForgotPasswordOtp(login);
                            }
                        }

                        Toast.makeText(LoginActivityV2.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                }

            }

            @Override
            public void onError(String url, String res, AjaxStatus headers) {
                Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same OTP fragment as login, but flagged for the forgot-password flow and wired to
     * callbackForgotPassword, so a verified OTP opens the reset screen.
     */
    public void openForgotPasswordOtp(String mobile) {
        changeScreen(Screen.Otp);
        LoginOTPV2Fragment f = new LoginOTPV2Fragment();
        f.setMobile(mobile);
        f.setForgotPassword(true);
        f.setCallback(callbackForgotPassword);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_container, f)
                .addToBackStack("_otp_")
                .commitAllowingStateLoss();
    }

    /**
     * The reset token comes from the Login returned by OTP verification. The entry reuses the
     * "_otp_" tag, so back from the reset screen just pops it.
     */
    public void openResetPassword(Login pojo) {
        changeScreen(Screen.Login);
        ResetPasswordFragmentV2 f = new ResetPasswordFragmentV2();
        f.setResetToken(pojo.getResetToken());
        f.setCallback(resetPasswordCB);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_container, f)
                .addToBackStack("_otp_")
                .commitAllowingStateLoss();
    }

    /**
     * With no stored email this is a plain Google sign-in: {"access_token": t} to
     * "users/google_sign_in.json". With an email stored it becomes an account update:
     * {"user":{"access_token": t,"type":"email"}} to "users/update_account.json". The merge branch
     * adds "type" to params and then nests it under "user".
     */
    public void postGoogleSignIn(String token) {
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(SharedPref.getInstance().getPref("email")==null) {
            postGoogleLogin("users/google_sign_in.json", params);
        } else {
            JSONObject loginParams = new JSONObject();
            try {
                params.put("type", "email");
                loginParams.put("user", params);
            }catch (Exception e){}
            postGoogleLogin("users/update_account.json", loginParams);

        }
    }

    /**
     * Posts params to the given relative path and handles the Login response like the other
     * providers, but sends no analytics events.
     */
    public void postGoogleLogin(String url, JSONObject params) {
        android.net.Uri.Builder urlBuilder = android.net.Uri.parse(URLs.HOST + url).buildUpon();


        if (Constants.LATER_ANDROID_VERSION) {
            HttpCon.getInstance().post(urlBuilder.build(), params, new HttpCon.HttpConCallback<Login>() {
                @Override
                public void success(int status, Login response, Request feedback) {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        if(response!=null && response.isStatus()) {
                            verifyLoginResponse(response);

                        } else if(response!=null && response.getMessage()!=null) {
                            Toast.makeText(LoginActivityV2.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void error(int status) {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failed() {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

            }, Login.class);
        } else {
            Properties headers = new Properties();
            headers.put("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1, url, headers, params, new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String url, String res, AjaxStatus headers, Properties requestHeaders) throws IOException {
                    Moshi moshi = new Moshi.Builder().build();
                    JsonAdapter<Login> jsonAdapter = moshi.adapter(Login.class);
                    Login response = jsonAdapter.fromJson(res);

                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        if (response != null && response.isStatus()) {
                            verifyLoginResponse(response);

                        } else if (response != null && response.getMessage() != null) {
                            Toast.makeText(LoginActivityV2.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onError(String url, String res, AjaxStatus headers) {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
    }

    /**
     * A null pojo does nothing. Otherwise, if the config flag is set, it may register a referral.
     * It then saves email and phone in SharedPref, sets the Branch identity unless blocked, and
     * routes: email verification first, phone verification second, home when no verification is
     * needed. If verification is requested but neither the email nor the phone flag is set,
     * nothing navigates.
     */
    void verifyLoginResponse(Login pojo) {
        if (pojo != null) {

            if(AppConfig.getInstance().get("vnkrep_enable_vviral", "false").equals("true")) {
                Log.d("VNKREP", "VNKREP Enabled");
            Login.LoginInfo loginInfo = pojo.getLoginInfo();
            String referrerInfo = (String) SharedPref.getInstance().getPref("vrl_referrer");
            Log.d("VNKREP", "Referrer Info" + referrerInfo);

            // Testers are matched by string equality of the user id against the comma-separated
            // list. For example, config "12,34" and user id 34 give "34", so isTester is true and
            // "true" is stored in "vnkrep_tester".
            String test_groups = AppConfig.getInstance().get("vnkrep_test_group", "1293251");
            String[] test_group = test_groups.split(",");
            // Without a nested user there is no id, and the user is no tester.
            String test_group_id = pojo.getUser() != null && pojo.getUser().getUser() != null ? pojo.getUser().getUser().getId().toString() : null;
            Boolean isTester = Arrays.asList(test_group).contains(test_group_id);
                SharedPref.getInstance().setPref("vnkrep_tester",isTester.toString());
            Log.d("VNKREP", "Test User : "+ isTester.toString());

            Log.d("VNKREP", "Login Info : " + loginInfo);

            // The referral call is made only when a referrer string and login info are there and
            // the user is both new and on a new device, or is listed as a tester. Without login
            // info the email and phone are still saved and navigation goes on below.
            if (referrerInfo != null && loginInfo != null && ((loginInfo.getNewUser() == true && loginInfo.getNewDevice() == true) || isTester)) {
                Log.d("VNKREP", "Started Register Referral");
                // The friend fields are appended with "&", so the stored referrer string is used
                // as a query string. For example "a=1" becomes
                // "a=1&friend_device_id=D&friend_ip=I&friend_email=E". The email part is empty
                // when there is no nested user.
                String friendInfo = "&friend_device_id=" + DeviceInfoUtil.getDeviceID(getApplicationContext())
                    + "&friend_ip="+ SharedPref.getInstance().getPrefString("user_public_ip")
                    + "&friend_email=" + (pojo.getUser() != null && pojo.getUser().getUser() != null ? pojo.getUser().getUser().getEmail() : "");

                referrerInfo = referrerInfo + friendInfo;
                Log.d("VNKREP", "Referrer & Friend Info : " + referrerInfo);
                Properties headers = new Properties();
                headers.setProperty("Content-Type", "application/json");
                // Sent without a body or callback, so its outcome does not affect the login flow
                // that continues below.
                HttpClientHelper.getInstance().request(1, URLs.VVRIAL_REGISTER_REFERRAL+"?"+referrerInfo, headers, null, null);

            }
        }

            blockedAnalyticsSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks","").split(","));
            if(pojo.getUser()!=null && pojo.getUser().getUser() != null && pojo.getUser().getUser().getEmail() !=null) {
                SharedPref.getInstance().setPref("email",pojo.getUser().getUser().getEmail());
            }
            if(pojo.getUser()!=null && pojo.getUser().getUser() != null && pojo.getUser().getUser().getPhone() !=null) {
                SharedPref.getInstance().setPref("phone",pojo.getUser().getUser().getPhone());
            }
            if(!blockedAnalyticsSdks.contains("branch") && (pojo.getUser() != null) && pojo.getUser().getUser() != null){
                io.branch.referral.Branch branch = io.branch.referral.Branch.getInstance();
                branch.setIdentity(pojo.getUser().getUser().getId());
            }

            // The email and phone saved just above matter here: onBackPressed sends the user home
            // from the verification screens once an email is stored.
            if (pojo.getVerify() != null && pojo.getVerify().isVerify()) {
                if (pojo.getVerify().isEmail()) {
                    gotoEmailVerify(pojo);
                } else if (pojo.getVerify().isPhone()) {
                    gotoPhoneVerify(pojo);
                }
            } else {
                gotoHomeActivity();
            }
        }
    }

    /**
     * Records the "_emailmerge_" tag, which onBackPressed checks to skip verification and go home
     * when an email is stored.
     */
    void gotoEmailVerify(Login pojo) {
        changeScreen(Screen.Verify);
        LoginEmailMergeV2Fragment f = new LoginEmailMergeV2Fragment();
        f.setLogin(pojo);
        f.setCallback(callbackEmail);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_container, f)
                .addToBackStack("_emailmerge_")
                .commitAllowingStateLoss();
    }

    /**
     * Opens an OTP screen keyed by email rather than number, wired to callbackEmailOTP.
     */
    public void sendEmailOtp(String email) {
        changeScreen(Screen.Otp);
        LoginOTPV2Fragment f = new LoginOTPV2Fragment();
        f.setEmail(email);
        f.setCallback(callbackEmailOTP);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_container, f)
                .addToBackStack("_otp_")
                .commitAllowingStateLoss();
    }

    /**
     * Builds {"user":{"login":mobile,"resend":true,"type":{"register":true}}} and posts it to
     * "users/send_user_otp.json". On either transport, a response with status true toasts the
     * server message. A response with status false shows nothing, and a transport error shows the
     * generic toast.
     */
    public void resendLoginOtp(String mobile) {
        Uri.Builder urlBuilder = android.net.Uri.parse(URLs.HOST + "users/send_user_otp.json").buildUpon();

        JSONObject params = new JSONObject();
        try {
            JSONObject userJSON = new JSONObject();
            userJSON.put("login", mobile);
            userJSON.put("resend", true);

            JSONObject type = new JSONObject();
            type.put("register", true);

            userJSON.put("type", type);

            params.put("user", userJSON);
        } catch (JSONException e) {

        }

        if (Constants.LATER_ANDROID_VERSION) {
            HttpCon.getInstance().post(urlBuilder.build(), params, new HttpCon.HttpConCallback<Login>() {
                @Override
                public void success(int status, Login response, Request feedback) {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {

                        if (response != null && response.isStatus()) {
                            Toast.makeText(LoginActivityV2.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void error(int status) {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        Toast.makeText(LoginActivityV2.this,"Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failed() {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        Toast.makeText(LoginActivityV2.this,"Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

            }, Login.class);

        } else {
            Properties headers = new Properties();
            headers.put("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1, "users/send_user_otp.json", headers, params, new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String url, String res, AjaxStatus headers, Properties requestHeaders) throws IOException {
                    Moshi moshi = new Moshi.Builder().build();
                    JsonAdapter<Login> jsonAdapter = moshi.adapter(Login.class);
                    Login response = jsonAdapter.fromJson(res);

                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        if (response != null && response.isStatus()) {
                            Toast.makeText(LoginActivityV2.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onError(String url, String res, AjaxStatus headers) {
                    if (LoginActivityV2.this != null && !LoginActivityV2.this.isFinishing()) {
                        Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * finish removes the login activity from the task, so back from home does not return here.
     */
    private void gotoHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Reuses the mobile-login fragment in verify mode with the current Login. The "_phoneverify_"
     * tag lets onBackPressed skip to home when an email is stored.
     */
    public void gotoPhoneVerify(Login pojo) {
        changeScreen(Screen.Login);
        LoginV2Fragment f = new LoginV2Fragment();
        f.setLogin(pojo);
        f.setVerifyPhone(true);
        f.setCallback(callbackPhone);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_container, f)
                .addToBackStack("_phoneverify_")
                .commitAllowingStateLoss();
    }

    /**
     * Reads the tag of the top back-stack entry. If an email is stored and the top is a
     * verification screen, it goes home. Otherwise it pops when more than one entry remains and
     * finishes otherwise. For example, stack [_login_v2, _otp_] pops back to login, while
     * [_login_v2] finishes. With an empty stack, getBackStackEntryAt(0) throws, the catch logs it
     * and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        try {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            changeScreen(Screen.Login);
            String tag = "";
            if (getSupportFragmentManager().getBackStackEntryAt(Math.max(count - 1, 0)) != null) {
                tag = getSupportFragmentManager().getBackStackEntryAt(Math.max(count - 1, 0)).getName();
            }
            if (SharedPref.getInstance().getPref("email")!=null && (tag.equalsIgnoreCase("_emailmerge_") || tag.equalsIgnoreCase("_phoneverify_"))) {
                gotoHomeActivity();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
        } catch (Exception e) {
            Log.w("caught exception", "" + e);
        }
    }

    /**
     * Requests READ_SMS only when it is not yet granted; the result comes back under request code
     * 29290.
     */
    private void requestContactPermission() {
        if (android.support.v4.app.ActivityCompat.checkSelfPermission((Context) this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, 29290);
        }
    }

    /**
     * An empty grantResults, as when the request is interrupted, counts as not granted just like
     * an explicit denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 29290: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) && smsrequest_ask) {
                    smsrequest_ask = false;
                }
                break;
            }
        }
    }
    /**
     * The Google client is connected on every start; onCreate has already built it.
     */
    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
    /**
     * A fresh Truecaller nonce is generated each time the activity resumes.
     */
    @Override
    protected void onResume() {
        mTruecallerRequestNonce = mTrueClient.generateRequestNonce();
        super.onResume();
    }
    /**
     * Routes each result in a fixed order: dismiss the dialog, then Truecaller, then Facebook,
     * then Google when the code is 101. On a successful Google sign-in, GoogleSignInHelper fetches
     * an OAuth token for the profile scope and delivers it to googleToken. Any exception along the
     * way, such as a null account, is caught and shown as a sign-in failure toast. super runs only
     * when Truecaller did not consume the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Results not consumed by Truecaller go to Facebook and Google sign-in.
            if (mTrueClient == null || !mTrueClient.onActivityResult(requestCode, resultCode, data)) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
                if (requestCode == RC_SIGN_IN) {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (result.isSuccess()) {
                        // Signed in successfully
                        GoogleSignInAccount acct = result.getSignInAccount();
                        GoogleSignInHelper mTask = new GoogleSignInHelper(this,acct.getEmail(), "oauth2:https://www.googleapis.com/auth/userinfo.profile");
                        mTask.setCallback(this);
                        mTask.execute();
                    } else {
                        Log.d("onActivityResult",result.getStatus().toString());
                        Toast.makeText(getApplicationContext(), "Sign-In Failed.Please try again in some time.", Toast.LENGTH_SHORT).show();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        catch(Exception e){
            Log.e("caught exception", "" + e);
            Toast.makeText(getApplicationContext(), "Sign-In Failed.Please try again in some time.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Called by GoogleSignInHelper with the fetched OAuth token, which is sent to the server
     * through postGoogleSignIn.
     */
    @Override
    public void googleToken(String token) {
        Log.d("onActivityResult", "Google token received");
        postGoogleSignIn(token);
    }

    /**
     * Opens the web view fragment with the clicked view's tag string. Each view it serves needs a
     * tag set, as setupPolicyLinks does, because getTag().toString() throws on a null tag.
     */
    class PolicyTextOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SelbedexWebViewFragment selbedexWebViewFragment = new SelbedexWebViewFragment(v.getTag().toString(),null);
            DisplayUtils.showFragment(LoginActivityV2.this, selbedexWebViewFragment, "");
        }
    }
}
