/*
 * Runs a login screen where the user picks a stored email or types a new one, adds a password or
 * phone number when those fields are shown, or signs in with the Facebook button. onStart fills
 * the email spinner from the stored "device_email" JSON, and showFieldsForSelectedEmail then
 * decides which inputs are visible. attemptEmailLogin reads only the visible fields and hands them
 * to SessionManager.login, passing the activity itself, whose onSucess, onFailed and onError react
 * to the reply. Facebook results arrive through onActivityResult into the CallbackManager built in
 * setUpFacebookLogin and end in SessionManager.fb_login. On success, onSucess records analytics,
 * may store the last known location from the Google API client connected between onStart and
 * onStop, and opens the home, quiz or deeplink target.
 */
package com.selbedex.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.fragment.GreetingFragment;
import com.selbedex.android.gcm.MyFirebaseInstanceIDService;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.FormValidator;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.StringUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen for email, password and phone, or Facebook. Nearly every method first asks
 * EvdezoCrashReporter for a patch. When one exists it runs in place of the body and the method
 * returns its result, so the code after that check runs only when no patch is found.
 */
@EvdezoInclude
public class LoginActivity extends SelbedexActivity implements
        View.OnFocusChangeListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, CallbackWrapperStack.CallbackWrapper {
    /**
     * Screen name sent to analytics from onResume each time the activity comes to the foreground.
     */
    public static final String SCREEN_NAME = "Login";
    private static String facebookAppId = "YOUR_FACEBOOK_APP_ID";
    /**
     * Created in setUpFacebookLogin during onCreate and must exist before onActivityResult
     * forwards results to it.
     */
    CallbackManager callbackManager;
    /**
     * Looked up once in onCreate. Their visibility, set by showFieldsForSelectedEmail and the
     * email check in onFocusChange, decides which values attemptEmailLogin sends.
     */
    EditText emailEditText, passwordEditText, phoneEditText;
    /**
     * Built once in onCreate, connected in onStart and disconnected in onStop, so it is only
     * usable while the activity is started.
     */
    GoogleApiClient googleApiClient;
    /**
     * Set true only by onConnected and false by the suspend and failure callbacks; onSucess reads
     * it before asking for the last location.
     */
    boolean isGoogleConnected;
    /**
     * Filled in onSucess with the registration method just before the AppsFlyer completion event
     * is sent.
     */
    private Map<String, Object> appsFlyerParams = new HashMap<String, Object>();
    String ssoDataKey = "AndroidSSO_data";
    /**
     * Set by attemptEmailLogin and dismissed by the result callbacks. It stays null when only
     * Facebook login is used, which is why every dismiss is null-checked.
     */
    ProgressDialog progressDialog = null;
    /**
     * Read from the "isDeeplink" extra in onCreate. When true, onSucess always opens HomeActivity
     * with the same flag and skips the quiz choice.
     */
    boolean fromDeeplink = false;

    @Override
    protected void onCreate(Bundle inState) {
        // Patch lookup is keyed by the class, the method name and the parameter types, here a
        // single Bundle.
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onCreate", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inState})
                    .toPatchJoinPoint());
            return;
        }
        super.onCreate(inState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        // The null check means the client is built only once per activity instance, and this
        // activity gets both its connection and failure callbacks.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (getIntent() != null) {
            // A missing extra gives false, so a normal launch is never treated as a deeplink.
            fromDeeplink = getIntent().getBooleanExtra("isDeeplink", false);
        }
        // The SDK is initialized before setContentView inflates the layout, which holds the
        // Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        Button loginButton = (Button) findViewById(R.id.login_complete_but);

        emailEditText = (EditText) findViewById(R.id.email_edittext);

        passwordEditText = (EditText) findViewById(R.id.password_edittext);

        phoneEditText = (EditText) findViewById(R.id.phone_edittext);

        // Pressing Done on the password keyboard submits exactly as the login button does.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onEditorAction", TextView.class,
                        int.class, KeyEvent.class);
                if (patch != null) {
                    return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{v, actionId, event})
                            .toPatchJoinPoint()));
                }
                // Returning true consumes the Done action; any other action returns false so the
                // keyboard's default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginActivity.this.attemptEmailLogin();
                    return true;
                }
                return false;
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    return;
                }
                LoginActivity.this.attemptEmailLogin();
            }
        });
        // Must run after setContentView, because it looks up the Facebook button in the inflated
        // layout.
        setUpFacebookLogin();
        TextView signupButton = (TextView) findViewById(R.id.signupButton);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    return;
                }
                Log.d("LoginActivity", "Signup clicked.");
                Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                LoginActivity.this.startActivity(intent);
            }
        });

        TextView forgotPwdButton = (TextView) findViewById(R.id.forgot_pwd_but);
        forgotPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    return;
                }
                Log.d("LoginActivity", "Forgot password clicked.");
                Intent intent = new Intent(LoginActivity.this, ForgotPwdActivity.class);
                LoginActivity.this.startActivity(intent);
            }
        });

        // Both values come from remote config; only the message decides whether the offer dialog
        // below is shown.
        String signupOfferTitle = AppConfig.getInstance().get("signup_offer_title");
        String signupOfferMessage = AppConfig.getInstance().get("signup_offer_message");

        // A null state means a fresh start rather than a restore, so these dialogs are not shown
        // again after a rotation.
        if (inState == null) {
            String isNew = SharedPref.getInstance().getPrefString("new_download");
            String referrer = SharedPref.getInstance().getPrefString("referrer");
            // A missing "new_download" value counts as new. For example, with no stored value and
            // a referrer containing "referAndEarn", the greeting fragment is shown.
            if ((isNew == null || isNew.equals("true")) && referrer != null && referrer.contains("referAndEarn")) {
                // show invite greeting fragment
                DisplayUtils.showDialogFragment(new GreetingFragment(this), this, "greetRefer");
            }
        }
        // The message must be non-blank and not the literal text "null". For example, "   " trims
        // to empty, so no dialog appears.
        if (inState == null && signupOfferMessage != null && signupOfferMessage.trim().length() > 0 && !signupOfferMessage.equals("null")) {
            String isNew = SharedPref.getInstance().getPrefString("new_download");
            // This check is separate from the greeting above, so both dialogs can appear on the
            // same first launch.
            if (isNew == null || isNew.equals("true"))
                DisplayUtils.showAlertDialog(signupOfferTitle, signupOfferMessage, "OK", this);
        }
    }

    // Validates the login form and starts the email login
    private void attemptEmailLogin() {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "attemptEmailLogin", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // The spinner always supplies a default email, even when the typed field later replaces
        // it.
        Spinner emailSelectSpinner = (Spinner) findViewById(R.id.email_spinner1);

        String email = emailSelectSpinner.getSelectedItem().toString();
        // A visible email field, shown for "Change email", takes priority over the spinner choice.
        if (emailEditText.getVisibility() == View.VISIBLE) {
            email = emailEditText.getText().toString();
        }

        // Hidden fields leave their value null, so SessionManager.login receives null for a
        // password or phone that was never asked for.
        String password = null;
        if (passwordEditText.getVisibility() == View.VISIBLE) {
            password = passwordEditText.getText().toString();
        }

        String phone = null;
        if (phoneEditText.getVisibility() == View.VISIBLE) {
            phone = phoneEditText.getText().toString();
        }

        // The event is tracked before validation, so attempts with an invalid email are counted
        // too.
        GoogleAPIUtil.getInstance().trackEvent("Login", "Login Button", email);

        // Checks run in order: email first, then a password only when its field is shown, then a
        // phone only when its field is shown.
        if (StringUtils.isEmpty(email) || !FormValidator.isValidEmailAddress(email)) {
            Toast.makeText(getApplicationContext(), "Please provide a valid email address", Toast.LENGTH_LONG).show();
        } else if (passwordEditText.getVisibility() == View.VISIBLE &&
                (password == null || password.isEmpty())) {
            Toast.makeText(getApplicationContext(), "Please enter the password", Toast.LENGTH_LONG).show();
        } else if (phoneEditText.getVisibility() == View.VISIBLE) {
            // When the phone is invalid, isValidMobile has already shown its own toast and no
            // login request is started.
            if (this.isValidMobile(phone)) {
                // The dialog can be cancelled, and the login callbacks dismiss it when the reply
                // arrives.
                progressDialog = ProgressDialog.show(this, "", "Logging in. Please wait..", true);
                progressDialog.setCancelable(true);
                SessionManager.getInstance().login(email, password, phone, this);
            }
        } else {
            // With no phone field shown, a valid email and any required password start the login
            // at once.
            progressDialog = ProgressDialog.show(this, "", "Logging in. Please wait..", true);
            progressDialog.setCancelable(true);
            SessionManager.getInstance().login(email, password, phone, this);
        }
    }

    /**
     * Returns true only for a non-blank phone whose trimmed length is exactly 10, and shows a
     * toast in every other case. Any characters count, so " 98765 43210 " trims to 11 characters
     * and fails.
     */
    public boolean isValidMobile(String phone) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "isValidMobile", String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{phone}).toPatchJoinPoint()));
        }
        // Null or blank input gets the prompt to enter a number rather than the invalid-number
        // message.
        if (phone != null && !phone.trim().isEmpty()) {
            // Only the length is checked, after trimming; digits are not verified.
            if (phone.trim().length() != 10) {
                Toast.makeText(getApplicationContext(), "Please provide a valid mobile no", Toast.LENGTH_LONG).show();
            } else {
                return true;
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please enter  your mobile no", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    // Sets up the Facebook login button and its callback
    private void setUpFacebookLogin() {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "setUpFacebookLogin", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }

        // Must exist before registerCallback below and before any onActivityResult call forwards a
        // Facebook result.
        callbackManager =
                CallbackManager.Factory.create();

        final LoginButton loginButton = (LoginButton) findViewById(R.id.fb_login_button);

        // Permissions come from the comma-separated "fb_permissions" config. The default splits
        // into "public_profile", "email" and "user_friends", and the parts are not trimmed, so a
        // space after a comma stays in the name.
        loginButton.setReadPermissions(Arrays.asList(AppConfig.getInstance().get("fb_permissions", "public_profile,email,user_friends").split(",")));

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSuccess", Object.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{loginResult}).toPatchJoinPoint());
                    return;
                }
                // The success path is kept in a separate method so it has its own patch point.
                loginWithFacebookToken(loginResult);
            }

            // Logs in on the server with the Facebook access token
            public void loginWithFacebookToken(LoginResult loginResult) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "loginWithFacebookToken", LoginResult.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{loginResult}).toPatchJoinPoint());
                    return;
                }
                // The result is dropped if the activity is already finishing, so no server login
                // starts for a closing screen.
                if (LoginActivity.this == null || LoginActivity.this.isFinishing()) return;
                GoogleAPIUtil.getInstance().trackEvent("Login", "FB Login Success", "");
                AccessToken accessToken = loginResult.getAccessToken();
                // Only the token string is sent; the server reply reaches this activity's
                // onSucess, onFailed or onError.
                SessionManager.getInstance().fb_login(accessToken.getToken(), LoginActivity.this);
                // Disabled so a second tap cannot start another login; onFailed and onError of the
                // activity, or the cancel and error callbacks here, enable it again.
                loginButton.setEnabled(false);
            }

            @Override
            public void onCancel() {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onCancel", null);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                    return;
                }
                // The same finishing check keeps a closing screen from being changed.
                if (LoginActivity.this == null || LoginActivity.this.isFinishing()) return;
                GoogleAPIUtil.getInstance().trackEvent("Login", "FB Login Cancel", "");
                // Re-enabled so the user can try Facebook login again after backing out.
                loginButton.setEnabled(true);
            }

            @Override
            public void onError(FacebookException exception) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", FacebookException.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{exception}).toPatchJoinPoint());
                    return;
                }
                if (LoginActivity.this == null || LoginActivity.this.isFinishing()) return;
                GoogleAPIUtil.getInstance().trackEvent("Login", "FB Login Error", "");
                // Re-enabled after an SDK error so the user can retry.
                loginButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onStart() {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onStart", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // Connection is asynchronous, so isGoogleConnected turns true only later, in onConnected.
        googleApiClient.connect();
        super.onStart();
        if (!AppConfig.getInstance().isInitialized()) {
            Context context = getApplicationContext();
            Init init = new Init(context, null);
        }
        // AQuery is rooted at the login screen view so the forced-Facebook branch below can hide
        // several views by id.
        final AQuery aq = new AQuery(findViewById(R.id.login_screen));

        // The list and adapter are rebuilt on every onStart, so a return to the screen picks up
        // newly stored emails.
        final List<String> spinnerArray = new ArrayList<String>();

        final Spinner spinner = (Spinner) findViewById(R.id.email_spinner1);

        try {
            // The stored value is read as an object and turned into text before parsing, so any
            // stored type whose text is valid JSON works.
            Object emails = SharedPref.getInstance().getPref("device_email");
            Log.d("LoginActivity", "emails : " + emails);
            if (emails != null) {
                // "device_email" holds a JSON object whose keys are the email choices and whose
                // values are the indexes read by getStoredEmailValue.
                JSONObject ejson = JSONObjectInstrumentation.init(emails.toString());
                Log.d("LoginActivity", "emailsJson : " + ejson);
                // Spinner order follows the JSONObject key iteration, not any order chosen here.
                Iterator<String> iter = ejson.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    spinnerArray.add(key);
                }
                // The parsed object is kept in the tag so that getStoredEmailValue can look up an
                // email's stored value later.
                spinner.setTag(ejson);
            }
            // "Change email" is always the last entry. It has no key in the stored JSON, so
            // getStoredEmailValue returns -1 for it, and with no stored emails it is the only
            // choice.
            spinnerArray.add("Change email");

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_dropdown_item_1line, spinnerArray);

            spinner.setAdapter(spinnerArrayAdapter);

            // Called directly so field visibility matches the first selection before the listener
            // below is attached.
            showFieldsForSelectedEmail(spinner);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onItemSelected",
                            AdapterView.class, View.class, int.class, long.class);
                    if (patch != null) {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                                .setTarget(this)
                                .setArguments(new Object[]{parent, view, position, id})
                                .toPatchJoinPoint());
                        return;
                    }
                    // The gating in isFacebookLoginForced() hides the email path, so a selection must
                    // not show it again.
                    if (!isFacebookLoginForced())
                        LoginActivity.this.showFieldsForSelectedEmail((Spinner) parent);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onNothingSelected",
                            AdapterView.class);
                    if (patch != null) {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{parentView}).toPatchJoinPoint());
                    }
                }
            });

            // When isFacebookLoginForced() holds, the email path is hidden and only the Facebook
            // button is left.
            if (isFacebookLoginForced()) {
                // The "or" divider is hidden as well, since only one login option is left.
                aq.id(R.id.login_text_or).gone();
                aq.id(R.id.email_spinner1).gone();
                aq.id(R.id.email_edittext).gone();
                aq.id(R.id.password_edittext).gone();
                aq.id(R.id.login_complete_but).gone();
            }
        } catch (Exception ex) {
            // Any failure while building the spinner is only logged; the screen keeps whatever
            // state it had reached.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onResume", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        super.onResume();
        // Tracked on every resume, not only on first creation.
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    // Whether users from the Samsung offer must log in with Facebook only
    private boolean isFacebookLoginForced() {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "isFacebookLoginForced", null);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint()));
        }
        // A missing referrer means the user is never forced to Facebook.
        String referrer = SharedPref.getInstance().getPrefString("referrer");
        boolean isSamsungOffer = referrer != null && referrer.contains("samsung-offer-transfer");
        // The config default is "true", so a matching referrer forces Facebook login unless the
        // config value is set to something else.
        return isSamsungOffer && AppConfig.getInstance().get("samsung_force_fb_connect", "true").equals("true");
    }

    // Builds a clickable link text that opens the terms or privacy page
    private SpannableString makePolicyLink(String clickablePart) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "makePolicyLink", String.class);
        if (patch != null) {
            return (SpannableString) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{clickablePart}).toPatchJoinPoint());
        }
        // The span covers the whole text, from 0 to its length, so the full link text is
        // clickable.
        SpannableString ss = new SpannableString(clickablePart);
        // A final reference lets the click handler read the text it was built from.
        final SpannableString spannable = ss;
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
                    return;
                }
                Log.d("TAG", "Clickable :" + spannable);
                Intent intent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
                Bundle bundle = new Bundle();

                // Matching is case-insensitive. Text other than these two leaves the bundle empty,
                // so PrivacyPolicyActivity gets no "url" extra.
                if (spannable.toString().equalsIgnoreCase("Terms of Use")) {
                    bundle.putString("url", "terms");
                } else if (spannable.toString().equalsIgnoreCase("Privacy Policy")) {
                    bundle.putString("url", "privacy-v2");
                }

                intent.putExtras(bundle);
                LoginActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "updateDrawState", TextPaint.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{ds}).toPatchJoinPoint());
                    return;
                }
                super.updateDrawState(ds);
                // Underline and a fixed color are applied on top of the default link drawing done
                // by the super call.
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#03A9F4"));
            }
        }, 0, ss.length(), 0);
        return ss;
    }

    // Shows the email, password and phone fields that fit the selected email
    private void showFieldsForSelectedEmail(final Spinner spinner) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "showFieldsForSelectedEmail", Spinner.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{spinner})
                    .toPatchJoinPoint());
            return;
        }
        // The selected label is the key used in the stored email JSON and in both AppConfig status
        // objects below.
        String emailChanged = spinner.getSelectedItem().toString();
        // Gives -1 for "Change email" or any label without a numeric stored value.
        int emailIdx = getStoredEmailValue(spinner, emailChanged);

        GoogleAPIUtil.getInstance().trackEvent("Login", "Email Changed", emailChanged);

        EditText emailEdit = (EditText) findViewById(R.id.email_edittext);
        EditText pwd = (EditText) findViewById(R.id.password_edittext);
        EditText phoneEdit = (EditText) findViewById(R.id.phone_edittext);
        TextView agreement_textview = (TextView) findViewById(R.id.agreementText);
        // The agreement text is rebuilt on every selection; LinkMovementMethod is needed for taps
        // on the ClickableSpans to reach their onClick.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder()
                .append("By Signing in you are agreeing to \n")
                .append(makePolicyLink("Terms of Use"))
                .append(" & ")
                .append(makePolicyLink("Privacy Policy"))
                .append(" of Shopora ");
        agreement_textview.setText(spannableBuilder);
        agreement_textview.setMovementMethod(LinkMovementMethod.getInstance());
        // All three inputs are hidden first and then shown again by the rules below, so nothing
        // carries over from the previous selection.
        emailEdit.setVisibility(View.GONE);
        pwd.setVisibility(View.GONE);
        phoneEdit.setVisibility(View.GONE);

        getIntent().getExtras();

        String userMobile = null;
        // userMobile becomes "true" or "false", or stays null when the config object is missing or
        // has no boolean for this email.
        JSONObject mobileJsonObj = (JSONObject) AppConfig.getInstance().getObject("mobile_registration_status");
        if (mobileJsonObj != null) {
            try {
                userMobile = mobileJsonObj.getBoolean(emailChanged) + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("Jordan", "userMobile" + userMobile);
        Log.d("Jordan", "emailChanged" + emailChanged);
        // The focus listener is attached only for "Change email", so the server email check in
        // onFocusChange runs only for a typed address.
        if (emailChanged.equals("Change email")) {
            emailEdit.setTag(emailEdit.getText());
            emailEdit.setOnFocusChangeListener(this);
        }


        // optString returns an empty string for a missing key, which also passes the two status
        // comparisons.
        String regStatus = ((JSONObject) AppConfig.getInstance().getObject("registration_status")).optString(emailChanged);
        // The phone field is shown when the status is neither "10" nor "6", the mobile status is
        // "false", and "mobile_login_enable" (default "true") is "true".
        if (regStatus != null && !regStatus.equals("10") && !regStatus.equals("6") && userMobile != null && userMobile.equals("false") && AppConfig.getInstance().get("mobile_login_enable", "true").equals("true")) {
            phoneEdit.setVisibility(View.VISIBLE);

        }

        Log.d("Jordan", "setOnFocusChangeListenerAfter" + emailChanged);
        // The password shows when the label contains the word in the check, case-insensitively, or
        // when the stored value is 1 to 5. For example, 3 shows it, while 0 or 7 do not.
        if (emailChanged.toString().toLowerCase().indexOf("shopora") != -1 || (emailIdx > 0 && emailIdx <= 5)) {
            pwd.setVisibility(View.VISIBLE);
        }
        // A value of -1 shows the email, password and agreement; 0 shows the agreement only. The
        // agreement view is only ever made visible here, never hidden.
        if (emailIdx == -1) {
            emailEdit.setVisibility(View.VISIBLE);
            pwd.setVisibility(View.VISIBLE);
            agreement_textview.setVisibility(View.VISIBLE);
        } else if (emailIdx == 0) {
            agreement_textview.setVisibility(View.VISIBLE);
        }
    }


    // Reads the stored value for the email from the spinner's tag, -1 if none
    private int getStoredEmailValue(Spinner spinner, String email) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "getStoredEmailValue", Spinner.class, String.class);
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{spinner, email}).toPatchJoinPoint()));
        }
        try {
            // The tag is the JSONObject that onStart stored; it is null when no emails were
            // stored.
            JSONObject tag = (JSONObject) spinner.getTag();
            if (tag != null) {
                // getInt throws for a missing key or a non-numeric value, and the catch below
                // turns that into -1, as for "Change email".
                return tag.getInt(email);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    @Override
    public void onFailed(Request request, int code) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onFailed", Request.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, code}).toPatchJoinPoint());
            return;
        }
        // A finishing activity gets no UI updates from a late reply.
        if (LoginActivity.this.isFinishing() || LoginActivity.this == null) {
            return;
        }
        // Null when the request came from Facebook login, since only attemptEmailLogin creates the
        // dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The Facebook button is re-enabled whichever login path failed, undoing the disable in
        // the Facebook success callback.
        findViewById(R.id.fb_login_button).setEnabled(true);
        // Only 401 shows a message. Other failure codes show nothing.
        if (code == 401) {
            Toast.makeText(getApplicationContext(), "username and password is wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Request request, String response, String thrown, int code) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onError", Request.class, String.class,
                String.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, response, thrown, code}).toPatchJoinPoint());
            return;
        }
        // Errors show no message; only the dialog and the Facebook button are reset.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        findViewById(R.id.fb_login_button).setEnabled(true);
    }

    @Override
    public void onSucess(Request request, String response, int responseCode, Properties properties) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onSucess", Request.class, String.class,
                int.class, Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, response, responseCode, properties}).toPatchJoinPoint());
            return;
        }
        if (LoginActivity.this == null || LoginActivity.this.isFinishing()) {
            return;
        }
        // Comma-separated list; with the empty default it holds a single empty string.
        List<String> blockedAnalyticsSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
        // A missing "new_registration" value counts as new, the same rule used for "new_download"
        // in onCreate.
        String isNew = SharedPref.getInstance().getPrefString("new_registration");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The properties must carry "loginSuccessful", since the Boolean is unboxed. When it is
        // false, only the dialog dismissal above takes effect.
        Boolean loginSuccessful = (Boolean) properties.get("loginSuccessful");
        if (loginSuccessful) {
            GoogleAPIUtil.getInstance().trackEvent("Login", "Login Successful", "");
            // The registration event is sent at most once, because the pref is set to "false"
            // right after.
            if ((isNew == null || isNew.equals("true"))) {
                appsFlyerParams.put("af_registration_method", "Login_Registration");
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_complete_registration", appsFlyerParams);
                // Written only after the event is tracked, so a later login skips the registration
                // event.
                SharedPref.getInstance().setPref("new_registration", "false");
                if (!blockedAnalyticsSdks.contains("vizury")) {
                }
            }
            //handle google location here
            if (this.isGoogleConnected && googleApiClient.isConnected()) {
                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                        googleApiClient);
                if (mLastLocation != null) {
                    // Stored as "latitude,longitude", for example "12.97,77.59", under the
                    // "payment" key.
                    String cords = mLastLocation.getLatitude() + ("," + mLastLocation.getLongitude());
                    SharedPref.getInstance().setPrefString("payment", cords);
                    //set firebase registration here
                    String token = FirebaseInstanceId.getInstance().getToken();
                    // The token and coordinates are sent only once a Firebase token is available.
                    if (token != null) {
                        MyFirebaseInstanceIDService.sendRegistrationToServer(token, cords);
                    }
                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
                    try {
                        // The geocoder can throw IOException when its service is unavailable; that
                        // is only logged and login continues.
                        addresses = geocoder.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            String city = addresses.get(0).getLocality();
                            String state = addresses.get(0).getAdminArea();
                            // Only the first, best-matching address is passed to analytics.
                            CommonAnalyticsUtil.getInstance().setLocationData(addresses.get(0));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // If parsing fails, newUser stays true, so the user goes to HomeActivity rather than
            // the quiz.
            boolean newUser = true, preferenceSet = false;
            try {
                JSONObject hashMap = JSONObjectInstrumentation.init(response);
                // Anything other than "true" (case-insensitive) gives false. A missing key throws,
                // which also skips the profile check below.
                newUser = Boolean.parseBoolean(hashMap.getString("style_quiz"));
                JSONObject summary = hashMap.optJSONObject("profile");
                // preferenceSet is only true when isFacebookLoginForced() holds and the nested
                // profile.profile.gender is 1. Such users skip the quiz.
                if (isFacebookLoginForced() && summary != null) {
                    JSONObject profile = summary.optJSONObject("profile");
                    if (profile != null && profile.optInt("gender") == 1) {
                        preferenceSet = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A deeplink overrides the quiz choice and always leads to HomeActivity.
            if (this.fromDeeplink) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("isDeeplink", true);
                startActivity(intent);
                Log.d("LoginActivity", "Coming from deeplinking");
                finish();
            } else {
                // For example, "style_quiz" "false" with forced Facebook login and gender 1 still
                // goes home; without the gender match it goes to the quiz.
                if ((newUser || preferenceSet)) {
                    startActivity(new Intent(this, HomeActivity.class));
                } else {
                    startActivity(new Intent(this, QuizActivity.class));
                }
                // Finishing keeps Back from returning to the login screen after a successful
                // login.
                finish();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onActivityResult", int.class, int.class,
                Intent.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{requestCode, resultCode, data}).toPatchJoinPoint());
            return;
        }
        // Any returned result dismisses a pending email login dialog before the Facebook callback
        // runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The superclass sees the result before the Facebook CallbackManager does.
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login result to the callback registered in setUpFacebookLogin().
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFocusChange(final View view, boolean hasFocus) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onFocusChange", View.class, boolean.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, hasFocus})
                    .toPatchJoinPoint());
            return;
        }

        // Only the email field reacts, and the listener is attached only when "Change email" is
        // selected.
        if (view.getId() == R.id.email_edittext) {
            // The check runs when focus leaves the field, that is, after the user has finished
            // typing.
            if (!hasFocus) {
                final EditText editorText = (EditText) view;
                String emailChanged = editorText.getText().toString();
                // An empty address sends no request, so the phone field keeps its current
                // visibility.
                if (emailChanged != null && !emailChanged.isEmpty()) {
                    Properties headers = new Properties();
                    headers.setProperty("Content-Type", "application/json");
                    JSONObject requestJsonObject = new JSONObject();
                    try {
                        requestJsonObject.put("email_verify", emailChanged);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The email travels both URL-encoded in the query string and in the JSON body;
                    // the reply goes to the anonymous callback below, not to this activity.
                    HttpClientHelper.getInstance().request(0, "users/verify_email_mobile.json?email_verify=" + Uri.encode(emailChanged),
                            headers, requestJsonObject, new CallbackWrapperStack.CallbackWrapper() {
                                @Override
                                public void onFailed(Request request, int responseCode) {
                                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", Request.class,
                                            int.class);
                                    if (patch != null) {
                                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                                                .setTarget(this).setArguments(new Object[]{request, responseCode})
                                                .toPatchJoinPoint());
                                        return;
                                    }
                                    if (LoginActivity.this.isFinishing() || LoginActivity.this == null) {
                                        return;
                                    }
                                    // Only 401 shows a message; other failure codes leave the
                                    // screen unchanged.
                                    if (responseCode == 401) {
                                        Toast.makeText(LoginActivity.this.getApplicationContext(), "username and password is wrong", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(Request request, String response, String thrown, int code) {
                                    // Network errors here have no effect beyond a patch; the phone
                                    // field keeps its current visibility.
                                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", Request.class,
                                            String.class, String.class, int.class);
                                    if (patch != null) {
                                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                                                .setTarget(this).setArguments(new Object[]{request, response, thrown, code})
                                                .toPatchJoinPoint());
                                    }
                                }

                                @Override
                                public void onSucess(Request request, String response, int responseCode, Properties properties) {
                                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSucess", Request.class,
                                            String.class, int.class, Properties.class);
                                    if (patch != null) {
                                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                                                .setTarget(this)
                                                .setArguments(new Object[]{request, response, responseCode, properties})
                                                .toPatchJoinPoint());
                                        return;
                                    }
                                    if (LoginActivity.this == null || LoginActivity.this.isFinishing()) {
                                        return;
                                    }
                                    try {
                                        //hide phone number if boolean is true .  verified user
                                        JSONObject jsonObject = JSONObjectInstrumentation.init(response);
                                        // The phone field is hidden only for a verified address
                                        // and shown otherwise.
                                        if (jsonObject != null) {
                                            EditText phoneEdit = (EditText) LoginActivity.this.findViewById(R.id.phone_edittext);
                                            // For example, status true hides the field, false or a
                                            // JSON null shows it, and a missing or non-boolean
                                            // status throws and shows the network toast.
                                            if (!jsonObject.getString("status").equals("null") && jsonObject.getString("status") != null && jsonObject.getBoolean("status")) {
                                                phoneEdit.setVisibility(View.GONE);
                                            } else {
                                                phoneEdit.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        // Uses the focused view's context, which is why the view
                                        // parameter is final.
                                        Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void onStop() {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onStop", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // Pairs with connect in onStart. The flag is not reset here, so onSucess also checks
        // isConnected().
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onConnected", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{bundle})
                    .toPatchJoinPoint());
            return;
        }
        // Lets onSucess read the last known location after a successful login.
        this.isGoogleConnected = true;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onConnectionSuspended", int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{cause})
                    .toPatchJoinPoint());
            return;
        }
        // A suspended connection stops the location lookup in onSucess until onConnected fires
        // again.
        this.isGoogleConnected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Patch patch = EvdezoCrashReporter.getPatch(LoginActivity.class, "onConnectionFailed", ConnectionResult.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{connectionResult})
                    .toPatchJoinPoint());
            return;
        }
        // A failed connection only clears the flag; login still works without location data.
        this.isGoogleConnected = false;
    }
}
