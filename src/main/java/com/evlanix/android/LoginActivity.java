/*
 * Runs the login screen. It takes an email from a spinner of stored device emails or from a typed
 * field, plus an optional password, and passes them to SessionManager with this activity as the
 * CallbackWrapper, so the result comes back through callback or onError. The Facebook button takes
 * the same route through fb_login, and it only completes when onActivityResult forwards results to
 * callbackManager. onStart rebuilds the spinner and runs emailChanged, which sets field visibility
 * from each email's stored status; the login click later reads those visibilities back to decide
 * which values to send. The forgot-password and reset-password requests post through
 * HttpClientHelper and move their UI work onto the main thread, and a saved reset link is resolved
 * in onCreate to open the reset form.
 */
package com.evlanix.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.b.c_2;
import com.appsflyer.j;
import com.facebook.AccessToken;
import com.facebook.e_2;
import com.facebook.h_2;
import com.facebook.j_2;
import com.facebook.l_2;
import com.facebook.login.g_2;
import com.facebook.login.widget.LoginButton;
import com.evlanix.android.fragment.ForgotPasswordFragment;
import com.evlanix.android.fragment.GreetingFragment;
import com.evlanix.android.fragment.ResetPasswordFragment;
import com.evlanix.android.fragment.SelbedexWebViewFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.orders.FragmentProgress;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DeviceInfoUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.FormValidator;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;

import e.ab;
import e.ad;
import e.f_2;
import e.y;

import especial.core.analytics.TrackEvent;
import especial.core.util.URLs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own login result handler: both SessionManager.login and fb_login receive this
 * instance, so callback handles a completed request and onError a failed one, and both dismiss the
 * progressDialog the login click may have shown.
 */
public class LoginActivity extends SelbedexActivity implements CallbackWrapperStack.CallbackWrapper {


    /**
     * One shared listener for both policy links; each TextView carries its page address in its tag
     * rather than in the listener.
     */
    PolicyTextOnClickListener policyTextOnClickListener;
    private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Assigned in initFbLoginButton during onCreate, registered with the Facebook button there,
     * and fed every activity result in onActivityResult, which relies on onCreate having already
     * set it.
     */
    e_2 callbackManager;
    /**
     * Stays null until the first login click, which is why callback, onError and onActivityResult
     * all check for null before dismissing it.
     */
    ProgressDialog progressDialog = null;
    /**
     * Comes from the launching intent's isDeeplink extra; after a successful login it sends the
     * user straight to HomeActivity with the flag passed on. It is separate from the local
     * isDeepLink in onCreate, which concerns pending reset links.
     */
    boolean isdeeplink =  false;
    String userEmail = null;
    public static final String SCREEN_NAME = "Login";
    String TAG = LoginActivity.class.getSimpleName();
    /**
     * Only the host part is checked, compared without regard to case in isResetPasswordLink; path
     * and query are not checked.
     */
    static final String RESET_PASS_DOMAIN = "reset.shop.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras leave the defaults in place, false for isdeeplink and null for userEmail.
        if (getIntent() != null) {
            isdeeplink = getIntent().getBooleanExtra("isDeeplink", false);
            userEmail = getIntent().getStringExtra("user_email");
        }

        l_2.a(getApplicationContext());
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_complete_but).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the spinner's selection. Picking the trailing "Change email" entry
                // gives status -1 in emailChanged, which shows email_edittext, so the typed text
                // replaces this value just below.
                String emailAddress = ((Spinner) findViewById(R.id.email_spinner1)).getSelectedItem().toString();
                EditText email_edittext = (EditText)findViewById(R.id.email_edittext);
                EditText password_edittext = (EditText)findViewById(R.id.password_edittext);
                // Field visibility, set by emailChanged, is the only signal for which source to
                // use, so this click must stay in step with emailChanged's rules.
                if (email_edittext.getVisibility() == View.VISIBLE) {
                    emailAddress = email_edittext.getText().toString();
                }
                // Left null when the password field is hidden, for example for a listed email with
                // status 0; login is then called with a null password.
                String password = null;
                if (password_edittext.getVisibility() == View.VISIBLE) {
                    password = password_edittext.getText().toString();
                }
                GoogleAPIUtil.getInstance().trackEvent("Login", "Login Button", emailAddress);
                // Rejects the input before any dialog is shown, so no progress indicator is left
                // to dismiss on this path.
                if (StringUtils.isEmpty(emailAddress) || !FormValidator.isValidEmailAddress(emailAddress)) {
                    Toast.makeText(getApplicationContext(), "Please provide a valid email address", Toast.LENGTH_LONG).show();
                    try {
                        JSONObject data = new JSONObject();
                        data.put("message", "Please provide a valid email address");
                        data.put("event_action", "Invalid Credentials");
                        data.put("email",emailAddress);
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage",data);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    return ;
                }
                // A password is required only when its field is showing; a hidden field lets a
                // null password through.
                if (password_edittext.getVisibility() == View.VISIBLE && StringUtils.isEmpty(password)) {
                    Toast.makeText(getApplicationContext(), "Please enter a password", Toast.LENGTH_LONG).show();
                    return ;
                }
                // Cancelable, so the user can back out of the wait. It is also dismissed in
                // callback, onError and onActivityResult, whichever runs first.
                progressDialog = ProgressDialog.show(LoginActivity.this, "", "Logging in. Please wait..", true);
                progressDialog.setCancelable(true);
                try {
                    JSONObject data = new JSONObject();
                    data.put("message", "Logging in. Please wait..");
                    data.put("event_action","LoginButtonClick");
                    data.put("email",emailAddress);
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage",data);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Passing this activity routes the result to callback on completion or to onError
                // on failure.
                SessionManager.getInstance().login(emailAddress, password, LoginActivity.this);
            }
        });

        policyTextOnClickListener = new PolicyTextOnClickListener();
        // Must run during onCreate because onActivityResult uses the callbackManager set here.
        initFbLoginButton();

        TextView termsOfUseText = (TextView)findViewById(R.id.terms_of_use);
        termsOfUseText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The listener sends this tag to the web view as its address. The terms link uses the
        // fixed value "terms", while the privacy link below reads its value from config and falls
        // back to "privacy-v2".
        termsOfUseText.setTag("terms");
        termsOfUseText.setOnClickListener(policyTextOnClickListener);

        TextView privacyPolicyText = (TextView)findViewById(R.id.privacy_policy);
        privacyPolicyText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyText.setTag(AppConfig.getInstance().get("privacy_policy_url", "privacy-v2"));
        privacyPolicyText.setOnClickListener(policyTextOnClickListener);

        TextView signupButton = (TextView) findViewById(R.id.signupButton);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LoginActivity", "Signup clicked.");
                Intent signupIntent = new Intent(LoginActivity.this, SignupActivity.class);
                startActivity(signupIntent);
            }
        });

        TextView forgotPwdButton = (TextView) findViewById(R.id.forgot_pwd_but);
        forgotPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LoginActivity", "Forgot password clicked.");
                Intent forgotPwdIntent = new Intent(LoginActivity.this, ForgotPwdActivity.class);
                startActivity(forgotPwdIntent);
            }
        });

        // Both values may be null when the config lacks them; only the message is checked before
        // the alert below.
        String signupOfferTitle = AppConfig.getInstance().get("signup_offer_title");
        String signupOfferMessage = AppConfig.getInstance().get("signup_offer_message");

        // A null bundle means a fresh start rather than a recreation after, for example, rotation,
        // so the greeting dialog is not shown twice.
        if (savedInstanceState == null) {
            String isNewDownload = SharedPref.getInstance().getPrefString("new_download");
            String isRefer = SharedPref.getInstance().getPrefString("referrer");
            // A missing new_download pref counts as a new download, the same as the string "true".
            if (isNewDownload == null || isNewDownload.equals("true")) {
                if (isRefer != null && isRefer.contains("referAndEarn")) {
                    GreetingFragment greetingFragment = new GreetingFragment(LoginActivity.this);
                    DisplayUtils.showDialogFragment(greetingFragment, this, "greetRefer");
                }
            }
        }


        // The offer alert needs a message that is non-blank and not the literal text "null". The
        // title is not checked.
        if (savedInstanceState == null && signupOfferMessage != null && signupOfferMessage.trim().length() > 0 && !signupOfferMessage.equals("null")) {
            String isNewDownload = SharedPref.getInstance().getPrefString("new_download");
            if (isNewDownload == null || isNewDownload.equals("true")) {
                DisplayUtils.showAlertDialog(signupOfferTitle, signupOfferMessage, "OK", this);
            }
        }

        // This second forgot-password control opens an in-screen fragment that posts through
        // postForgotPassword, while forgot_pwd_but above starts ForgotPwdActivity.
        findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPasswordFragment();
            }
        });

        boolean isDeepLink = false;
        // Both prefs must exist. pending_intent is only tested for presence, and the address in
        // pending_intent_url must also pass isResetPasswordLink.
        if(SharedPref.getInstance().getPref("pending_intent") != null && SharedPref.getInstance().getPref("pending_intent_url") != null) {
            String pendingIntentUrl = SharedPref.getInstance().getPref("pending_intent_url").toString();
            if (isResetPasswordLink(pendingIntentUrl)) {
                isDeepLink = true;
            }
        }
        if(isDeepLink){
            String pendingIntentUrl = SharedPref.getInstance().getPref("pending_intent_url").toString();
            // The progress indicator stays up until the request below calls back; both branches
            // dismiss it.
            FragmentProgress.initiate();
            FragmentProgress.show(LoginActivity.this);
            // Follow the pending link to find the final reset-password page
            y client = new y.a_2().a(1L, TimeUnit.MINUTES).a();
            ab request = new ab.a_2().a(pendingIntentUrl).b();
            // Neither a failure nor a final address without users/password/edit opens anything,
            // and in those cases the pending prefs stay stored, because only
            // openResetPasswordFragment removes them; a later onCreate will try the link again.
            client.a(request).a(new f_2() {
                @Override
                public void onFailure(e.e_2 call, IOException e) {
                    FragmentProgress.initiate().dismiss();
                }
                @Override
                public void onResponse(e.e_2 call, ad response) throws IOException {
                    FragmentProgress.initiate().dismiss();
                    String responseStr = response.a().a().toString();
                    // The response is closed right after its string is read, before the reset
                    // fragment is opened.
                    response.close();
                    if(responseStr.contains("users/password/edit")) {
                        openResetPasswordFragment(responseStr);
                    }
                }
            });
        }
    }


    private static boolean isResetPasswordLink(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme != null && (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http"))
                && host != null && host.equalsIgnoreCase(RESET_PASS_DOMAIN);
    }

    /**
     * Connects the fragment's submit action to postForgotPassword, then places the fragment in
     * frame_container under the tag "ForgotPasswordFragment".
     */
    private void openForgotPasswordFragment() {
        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
        forgotPasswordFragment.setCallback(new ForgotPasswordFragment.ForgotPasswordCallback() {
            @Override
            public void forgotPassword(String email) {
                postForgotPassword(email);
            }
        });
        android.support.v4.app.s fragmentTransaction = this.getSupportFragmentManager().a();
        fragmentTransaction.a(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.a(R.id.frame_container, forgotPasswordFragment, "ForgotPasswordFragment");
        fragmentTransaction.a("ForgotPasswordFragment");
        fragmentTransaction.d();
    }

    /**
     * Takes the token from the resolved address's reset_password_token parameter. For
     * "…/users/password/edit?reset_password_token=abc" it captures "abc"; without the parameter it
     * captures null, and postResetPassword then sends no token.
     */
    private  void openResetPasswordFragment(String pendingIntentUrl){
        Uri myUri = Uri.parse(pendingIntentUrl);
        // Declared final so the fragment callback below can capture it for when the user submits.
        final String pw_token = myUri.getQueryParameter("reset_password_token");
        ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
        resetPasswordFragment.setResetPasswordCallback(new ResetPasswordFragment.ResetPasswordCallback() {
            @Override
            public void resetPassword(String password, String confirmation){
                postResetPassword(password, confirmation, pw_token);

            }
        });
        android.support.v4.app.s fragmentTransaction = this.getSupportFragmentManager().a();
        fragmentTransaction.a(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.a(R.id.frame_container, resetPasswordFragment, "ResetPasswordFragment");
        fragmentTransaction.a("ResetPasswordFragment");
        fragmentTransaction.d();
        // Clearing both prefs once the form is shown stops a later onCreate from opening it again.
        SharedPref.getInstance().removePref("pending_intent");
        SharedPref.getInstance().removePref("pending_intent_url");
    }


    /**
     * Creates callbackManager and wires the Facebook button. On success the token is handed to
     * SessionManager.fb_login, so the result arrives in callback or onError like an email login.
     * Cancel and error only record analytics and leave the screen unchanged.
     */
    private void initFbLoginButton() {
        callbackManager = e_2.a_2.a();
        LoginButton loginButton = (LoginButton)findViewById(R.id.fb_login_button);
        // The config value is split on commas without trimming. The default gives three
        // permissions, and a value like "email, user_friends" would keep the leading space in "
        // user_friends".
        loginButton.setReadPermissions(Arrays.asList(AppConfig.getInstance().get("fb_permissions", "public_profile,email,user_friends").split(",")));
        loginButton.a(callbackManager, new h_2<g_2>() {
            @Override
            public void onSuccess(g_2 loginResult) {
                GoogleAPIUtil.getInstance().trackEvent("Login", "FB Login Success", "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("status_code", true);
                    data.put("message", "FB Login Success");
                    data.put("event_action", "FacebookLoginButtonClick");
                    data.put("landing_action", "HomePage");
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage",data);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                AccessToken token = loginResult.a();
                // Passes this activity as the handler, the same as the email path. No
                // progressDialog is shown on this path.
                SessionManager.getInstance().fb_login(token.b(), LoginActivity.this);
            }

            @Override
            public void onCancel() {
                GoogleAPIUtil.getInstance().trackEvent("Login", "FB Login Cancel", "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("status_code", false);
                    data.put("message", "FB Login Cancel");
                    data.put("event_action","FaceBookLoginUserAborted");
                    data.put("landing_action", "LoginPage");
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage",data);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(j_2 e) {
                GoogleAPIUtil.getInstance().trackEvent("Login", "FB Login Error", "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("status_code", false);
                    data.put("message", "FB Login Error");
                    data.put("event_action","FacebookLoginFailed");
                    data.put("landing_action", "LoginPage");
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage",data);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens the view's tag as a web page in SelbedexWebViewFragment, so every view it is attached
     * to needs a non-null tag.
     */
    class PolicyTextOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String url = v.getTag().toString();
            SelbedexWebViewFragment f = new SelbedexWebViewFragment(url, null);
            DisplayUtils.showFragment(LoginActivity.this, f, "");
        }
    }

    /**
     * Runs on every return to the screen, so the spinner contents, its adapter and its listener
     * are rebuilt each time from the current device_email pref.
     */
    protected void onStart() {
        super.onStart();

        // Config is initialised here if needed, because the Facebook flag and the gender check
        // below read from it.
        if (!AppConfig.getInstance().isInitialized()) {
            Context c = getApplicationContext();
            new Init(c, null);
        }

        Button facebook_login_button = (Button)findViewById(R.id.fb_login_button);
        TextView or_text = (TextView)findViewById(R.id.login_text_or);
        // Only the exact lowercase "true" shows the Facebook button and the "or" text; this code
        // never hides them, so otherwise the layout's own visibility applies.
        String enableFB = AppConfig.getInstance().get("mrv_enable_facebook_login", "false");
        if (enableFB.equals("true")) {
            facebook_login_button.setVisibility(View.VISIBLE);
            or_text.setVisibility(View.VISIBLE);
        }

        com.androidquery.a_2 aq = new com.androidquery.a_2(findViewById(R.id.login_screen));
        l_2.a(getApplicationContext());


        // Offer the known device emails in the spinner, plus an entry to type another one
        List<String> emailList = new ArrayList<String>();
        Spinner spinner = (Spinner) findViewById(R.id.email_spinner1);
        JSONObject emailsJson = null;
        Object emails = null;
        try {
            emails = SharedPref.getInstance().getPref("device_email");
            Log.d(TAG, "emails : " + emails);
            if (emails != null) {
                emailsJson = new JSONObject(emails.toString());
                Log.d(TAG, "emailsJson : " + emailsJson);
                Iterator<String> i = emailsJson.keys();
                while (i.hasNext()) {
                    emailList.add(i.next());
                }
                // The parsed object is kept on the spinner so the status lookup in emailChanged
                // doesn't reparse prefs. When the pref is absent, the tag keeps whatever it held
                // before.
                spinner.setTag(emailsJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always the last entry. It is never a key in the JSON, so its lookup returns -1, which
        // shows the free-text email field.
        emailList.add("Change email");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, emailList);
        spinner.setAdapter(dataAdapter);


        // Applies the rules to the first entry at once, so the fields match the selection shown on
        // screen.
        emailChanged(spinner);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // In the gender-verification mode, a change of selection leaves the field
                // visibility as it is instead of rerunning emailChanged.
                if (!genderVerificationRequired()) {
                    emailChanged((Spinner)adapterView);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Runs after emailChanged, so hiding btn_forgot_password here overrides any visibility
        // emailChanged gave it.
        if (genderVerificationRequired()) {
            aq.b(R.id.login_text_or).d();
            aq.b(R.id.email_spinner1).d();
            aq.b(R.id.email_edittext).d();
            aq.b(R.id.password_edittext).d();
            findViewById(R.id.btn_forgot_password).setVisibility(View.GONE);
            aq.b(R.id.login_complete_but).d();

        }
    }

    protected void onResume() {
        super.onResume();
        // Recorded on each resume, not only on first creation.
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    /**
     * True when the device is eligible for the promotion or the referrer contains the campaign
     * marker, and only if samsung_force_fb_connect is "true", which is also its default.
     */
    private boolean genderVerificationRequired() {
        String referrer = SharedPref.getInstance().getPrefString("referrer");
        boolean isSamsungOfferCampaign = (referrer != null && referrer.contains("samsung-offer-transfer"));
        return (DeviceInfoUtil.isSamsungPromotionEligible() || isSamsungOfferCampaign) && AppConfig.getInstance().get("samsung_force_fb_connect", "true").equals("true");
    }

    private void emailChanged(Spinner spinner) {
        String selectedEmail = spinner.getSelectedItem().toString();
        int status = getEmailRegistrationStatus(spinner, selectedEmail);
        GoogleAPIUtil.getInstance().trackEvent("Login", "Email Changed",selectedEmail);
        EditText email_edittext = (EditText)findViewById(R.id.email_edittext);
        EditText password_edittext = (EditText)findViewById(R.id.password_edittext);
        TextView agreementText = (TextView)findViewById(R.id.agreementText);
        // agreementText is only ever made visible in this method, never hidden.
        email_edittext.setVisibility(View.GONE);
        password_edittext.setVisibility(View.GONE);
        findViewById(R.id.btn_forgot_password).setVisibility(View.GONE);
        if (selectedEmail.toString().toLowerCase().indexOf("selbedex") != -1 || (status > 0 && status <= 5)) {
            password_edittext.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_forgot_password).setVisibility(View.VISIBLE);
        }
        if (status == -1) {
            email_edittext.setVisibility(View.VISIBLE);
            password_edittext.setVisibility(View.VISIBLE);
            agreementText.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_forgot_password).setVisibility(View.VISIBLE);
        } else if (status == 0) {
            agreementText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns the stored integer for the email. It returns -1 when the spinner has no tag, when
     * the email is not a key, as for "Change email", or when the value cannot be read as an int. A
     * stored -1 gives the same result as a missing entry.
     */
    private int getEmailRegistrationStatus(Spinner spinner, String email) {
        try {
            JSONObject emailsJson = (JSONObject) spinner.getTag();
            if (emailsJson != null) {
                return emailsJson.getInt(email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }




    @Override
    public void callback(String url, String response, c_2 ajaxCallback, Properties loginProperties) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // With the default empty setting the split gives a single empty entry, so nothing is
        // blocked. A value of "appsflyer,facebook" suppresses both registration events below.
        List<String> blockedSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
        // Read before the success check. A missing value counts as a new registration, the same as
        // "true".
        String newRegistration = SharedPref.getInstance().getPrefString("new_registration");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Context c = getApplicationContext();
        new Init(c, null);
        if ((Boolean) loginProperties.get("loginSuccessful")) {
            GoogleAPIUtil.getInstance().trackEvent("Login", "Login Successful", "");
            try {
                // Only a response that parses as JSON is sent to analytics with the added fields;
                // other text skips the event without stopping the login.
                JSONObject data = new JSONObject(response);
                data.put("status_code", true);
                data.put("event_action","GoogleLoginButtonClick");
                data.put("landing_action","HomePage");
                CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage",data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (newRegistration == null || newRegistration.equals("true")) {
                if (!blockedSdks.contains("appsflyer")) {
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_registration_method", "Login_Registration");
                    j.c().a(getApplicationContext(), "af_complete_registration", eventValue);
                }
                if (!blockedSdks.contains("facebook")) {
                    com.facebook.a.f_2 logger = com.facebook.a.f_2.c(getApplicationContext());
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_registration_method", "Login_Registration");
                    logger.a("fb_mobile_complete_registration", parameters);
                }
                // Set to "false" after the first successful login, so the registration events
                // below it are sent only once while this pref lasts.
                SharedPref.getInstance().setPref("new_registration", "false");
            }
            // Starts at true, so a response without style_quiz, or one that isn't JSON, sends the
            // user to HomeActivity. parseBoolean treats anything other than "true", in any case,
            // as false.
            boolean hasStyleQuiz = true;
            try {
                JSONObject responseObj = new JSONObject(response);
                hasStyleQuiz = Boolean.parseBoolean(responseObj.getString("style_quiz"));


                JSONObject jsObj = responseObj.optJSONObject("profile");


                if (genderVerificationRequired() && jsObj != null) {
                    jsObj = jsObj.optJSONObject("profile");
                    if (jsObj != null) {
                        jsObj.optInt("gender");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The default of "true" disables the quiz. QuizActivity is reached only when config
            // sets this to something other than "true" and the response's style_quiz is not
            // "true".
            final String disable_style_quiz = AppConfig.getInstance().get("disable_style_quiz", "true");
            boolean disableQuiz = Boolean.parseBoolean(disable_style_quiz);
            // A deep-link launch goes to HomeActivity with the flag passed on, whatever the quiz
            // state.
            if (isdeeplink) {
                Intent i = new Intent(this, HomeActivity.class);
                i.putExtra("isDeeplink", true);
                startActivity(i);
                finish();
            } else {
                if (hasStyleQuiz || disableQuiz) {
                    startActivity(new Intent(this, HomeActivity.class));
                } else {
                    startActivity(new Intent(this, QuizActivity.class));
                }
                finish();
            }
        }
    }

    @Override
    public void onError(String url, String response, c_2 ajaxCallback) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        try {
            JSONObject data = new JSONObject();
            data.put("status_code", false);
            data.put("event_action", "LoginButtonClickError");
            data.put("landing_action", "LoginPage");
            data.put("message", response);
            CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage",data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (ajaxCallback.g() == 401) {
            try {
                JSONObject responseObj = new JSONObject(ajaxCallback.l());
                String errorMsg = responseObj.getString("error");
                Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.a(requestCode, resultCode, data);
    }


    /**
     * Sends {"user":{"email":…}} to URLs.FORGOT_PASSWORD. The progress indicator shown here is
     * dismissed in both callbacks, which post their UI work with runOnUiThread so it runs on the
     * main thread whatever thread delivers the result.
     */
    private void postForgotPassword(String email) {
        FragmentProgress.initiate();
        FragmentProgress.show(LoginActivity.this);
        TrackEvent.event(this, "Forgot Password");

        String url = URLs.FORGOT_PASSWORD;
        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();

        try {
            json.put("email", email);
            jsonObject.put("user",json );
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        Properties headers = new Properties();

        headers.put("Content-Type", "application/json");

        // 1 = POST
        HttpClientHelper.getInstance().request(1, url, headers, jsonObject.toString(), new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void callback(String requestUrl, String response, c_2 ajaxCallback, Properties properties) {
                if( LoginActivity.this != null) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            FragmentProgress.initiate().dismiss();
                            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            // Cancelable, so the cancel listener below also covers back or an
                            // outside tap, and both routes step back with onBackPressed.
                            builder.setTitle("Password reset").setMessage("Please check the email sent to you to change the password").setCancelable(true).setPositiveButton("OK", null);
                            try {
                                JSONObject data = new JSONObject();
                                data.put("event_action","SubmitForgotPassword");
                                data.put("status_code", true);
                                data.put("message", "Password reset mail sent - Success");
                                data.put("landing_action","LoginPage");
                                CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage",data);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // The positive button is fetched only after show, and its listener
                            // replaces the builder's null one so that OK both closes the dialog
                            // and calls onBackPressed.
                            final AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    LoginActivity.this.onBackPressed();
                                }
                            });
                            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    LoginActivity.this.onBackPressed();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(String requestUrl, String response, c_2 ajaxCallback) {
                if( LoginActivity.this != null) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            FragmentProgress.initiate().dismiss();
                            // Every failure shows the same "Connection Failed" text, whatever the
                            // response says.
                            Toast.makeText(LoginActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();
                            try {
                                JSONObject data = new JSONObject();
                                data.put("event_action","SubmitForgotPasswordError");
                                data.put("status_code", false);
                                data.put("message", "Connection Failed - Error");
                                data.put("landing_action","LoginPage");
                                CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage",data);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                    });
                }
            }
        });

    }


    /**
     * Sends {"user":{"password","password_confirmation","reset_password_token"}} to
     * URLs.RESET_PASSWORD and asks for a JSON reply. A null token makes org.json drop that key
     * instead of sending a null.
     */
    private void postResetPassword(String password, String confirmation, String pw_token) {

        String url = URLs.RESET_PASSWORD;
        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();

        try {
            json.put("password", password);
            json.put("password_confirmation", confirmation);
            json.put("reset_password_token",pw_token);
            jsonObject.put("user",json );
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        Properties headers = new Properties();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        // 1 = POST
        HttpClientHelper.getInstance().request(1, url, headers, jsonObject.toString(), new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void callback(String requestUrl, String response, c_2 ajaxCallback, Properties properties) {
                if( LoginActivity.this != null) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // Dismisses the shared progress indicator even though this method did
                            // not show it.
                            FragmentProgress.initiate().dismiss();
                            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            // As with forgot-password, both OK and cancel end in onBackPressed.
                            builder.setTitle("Password reset").setMessage("Your password has been reset successfully !").setCancelable(true).setPositiveButton("OK", null);
                            try {
                                JSONObject data = new JSONObject();
                                data.put("event_action","ResetPasswordClick");
                                data.put("message","Password reset - Success");
                                data.put("status_code",true);
                                data.put("landing_action","LoginPage");
                                CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage",data);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            final AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    LoginActivity.this.onBackPressed();
                                }
                            });
                            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    LoginActivity.this.onBackPressed();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(String requestUrl, String response, c_2 ajaxCallback) {
                if( LoginActivity.this != null) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // Any failure is reported as an expired link, whatever the response or
                            // status.
                            Toast.makeText(LoginActivity.this, "Reset Link Expired!", Toast.LENGTH_SHORT).show();
                            try {
                                JSONObject data = new JSONObject();
                                data.put("event_action", "ResetPasswordClickError");
                                data.put("message", "Reset Link Expired! - Error");
                                data.put("status_code", false);
                                data.put("landing_action", "LoginPage");
                                CommonAnalyticsUtil.getInstance().sendVtapEvent("LoginPage", data);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                    });
                }
            }
        });

    }
}
