/*
 * Runs the launch screen. It records where the launch came from (a deep link, a Facebook deferred
 * link, a Branch link, a notification or the app icon), sends session analytics, and then forwards
 * to the home screen or a login screen. Forwarding happens in nextStep, which is called from many
 * asynchronous sources: the splash timer thread, the Facebook and Branch callbacks, delayed
 * handlers, the response callback and the existing-user response. fetchSuccessful is set only by a
 * non-null response in callback, and timerComplete by the timer or by deep link detection.
 * nextStepDone makes the hand-off happen at most once, and pending destinations reach later
 * screens through SharedPref keys such as pending_intent and pending_intent_url.
 */
package com.selbedex.android;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.selbedex.android.fragment.ErrorDialogFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.loginV2.LoginActivityV2;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.receivers.ReferrerHelper;
import com.selbedex.android.util.AlarmUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.NetworksUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.StringUtils;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.analytics.BranchTracker;
import especial.core.performancemonitor.Monitor;
import com.selbedex.android.util.Constants;
import especial.core.util.TamperingProtector;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallbackWrapper so the activity can be handed over as a response handler, as onStart
 * does with Init; callback and onError receive the result.
 */
public class SplashScreen extends SelbedexActivity implements CallbackWrapperStack.CallbackWrapper{
	
	private final static String TAG = "SplashScreen";
	private final static int TIME_OUT_IN_SECOND = 30;
	
	/**
	 * Set by the splash timer after its one second wait, or straight away for a deep link;
	 * nextStep's non-deep-link path requires it.
	 */
	boolean timerComplete;
	/**
	 * True once callback gets a non-null json body; every navigation path in nextStep requires it,
	 * so a failed response leads to showErrorDialog instead of navigation.
	 */
	boolean fetchSuccessful;
	/**
	 * Ends networkTimer's polling loop; callback sets it whether or not the body is null.
	 */
	boolean reponseReceived;
	/**
	 * Stops networkTimer from posting the show-indicator runnable again once it has taken effect;
	 * callback clears it when hiding the indicator.
	 */
	boolean loadingIndicatorVisible;
	
	/**
	 * Guards nextStep so that it starts the home or login screen at most once, even though several
	 * sources call it.
	 */
	boolean nextStepDone;
	/**
	 * Filled from the existing-user response, defaulting to true when the field is absent.
	 */
	boolean isExistingUser=false;
	// Set to true when the uri is a deep url.
	boolean isDeeplink;
	/**
	 * Launch intent extras; onStart reads them again from the current intent, and callback uses
	 * them to decide whether the source is a notification.
	 */
	Bundle extras;
	/**
	 * Attribution values gathered from the launch (HTTP referrer, launch URL, referring app,
	 * Facebook and notification parameters) and handed to CommonAnalyticsUtil.setReferrerData.
	 */
	Map<String,String> referrerMap = new HashMap<String, String>();
	public Uri httpReferrer = null;
	/**
	 * Launch data URI; it is replaced by the Branch canonical URL when Branch init succeeds, and
	 * callback reads utm parameters from it.
	 */
	public Uri uri = null;
	/**
	 * The $canonical_url from the Branch referring params; it stays null until that callback
	 * succeeds, and the k route prefers it over uri.
	 */
	public String branchDeeplinkUrl;
	public int k;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// An exception anywhere in setup is logged under a statsd key ending in 1 and swallowed,
		// so setup simply stops at the failing step.
		try
		{
		super.onCreate(savedInstanceState);
		if (!isTaskRoot()) {
			// This Activity is not the bootstrap Activity. Finish it
			// immediately.
			finish();
		} else {
			// Installs a TLS context built with the default key managers, trust managers and
			// random source as the process-wide default, before any requests are made below.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, null);
			SSLContext.setDefault(sc);

			Intent intent = getIntent();
			extras = intent.getExtras();
			uri = intent.getData();
            try {
                // Activity.getReferrer exists only from API 22, so on older platforms the call
                // throws NoSuchMethodError; that is logged with the key suffix 2 and httpReferrer
                // stays null.
                httpReferrer = getReferrer();
            }catch (NoSuchMethodError e){
                Monitor.getInstance().statsdLog("error"+SplashScreen.class.getSimpleName()+"2");
            }
			if(httpReferrer != null) {
				referrerMap.put("http_referrer",httpReferrer.toString());
			}
			if(uri != null) {
				referrerMap.put("app_launch_url",uri.toString());
			}

			if(extras != null){
				// The referring application may be null; HashMap stores the null value as is.
				String referrerApplication = extras.getString("com.android.browser.application_id");
				referrerMap.put("referrer_application",referrerApplication);
				// For launches carrying this application id, the url extra overrides the launch
				// URL recorded above.
				if(referrerApplication!=null && referrerApplication.equalsIgnoreCase("com.evlanix.notification")) {
					referrerMap.put("app_launch_url",extras.getString("url"));
				}
			}
			// Figure out if it's a deep link, which begins with evlanix: or
			// http: or https:, and remember it.
			String scheme = intent.getScheme();
			Log.d(TAG, "normal deeplinking log "+uri+" , "+ scheme);
			// A data URI with an http, https or evlanix scheme marks a deep link. timerComplete is
			// set as well, so nextStep then needs only a successful response and no splash delay.
			if (uri != null) {
				if (("http".equals(scheme) || "evlanix".equals(scheme)
						|| "https".equals(scheme))) {
					isDeeplink = true;
					timerComplete = true;
				}
			}

				//code to parse action-deeplinks from facebook
			final String installData=SharedPref.getInstance(getApplicationContext()).getPrefStringWithInit("install_referrer");
			final String updateData=SharedPref.getInstance(getApplicationContext()).getPrefStringWithInit("update_referrer");
			if (FacebookSdk.isInitialized()) {
				// The fetch completes asynchronously. When Facebook returns link data, the launch
				// is treated as a deep link to its target URI and nextStep is tried.
				AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
						if (appLinkData != null) {
							isDeeplink = true;
							timerComplete = true;
							Uri uri1 = appLinkData.getTargetUri();
							try {
								Map<String, String> fbReferrerMap = ReferrerHelper.parseReferrer(uri1.toString());
								fbReferrerMap.put("app_launch_url", uri1.toString());
								// Install data takes precedence: when both stored referrers are
								// present, only the install event is sent. With neither, no
								// Facebook event is sent, but the referrer map is still updated.
								if (!StringUtils.isEmpty(installData)) {

									JSONObject json = new JSONObject(installData);
									json.put("event_action", "FacebookInstallAppLaunch");//event_action
									JSONObject newReferrer = CommonAnalyticsUtil.getInstance().mapToJSON(fbReferrerMap);
									// The new parameters come first in the merge array and the
									// stored referrer JSON second; which one wins on a shared key
									// depends on CommonAnalyticsUtil.merge.
									JSONObject attribution_params = CommonAnalyticsUtil.getInstance().merge(new JSONObject[]{newReferrer, json});
									CommonAnalyticsUtil.getInstance().sendVtapEvent("AppInstallFacebook", attribution_params);
								} else if (!StringUtils.isEmpty(updateData)) {
									JSONObject json = new JSONObject(updateData);
									json.put("event_action", "FacebookUpdateAppLaunch");//event_action
									JSONObject newReferrer = CommonAnalyticsUtil.getInstance().mapToJSON(fbReferrerMap);
									JSONObject attribution_params = CommonAnalyticsUtil.getInstance().merge(new JSONObject[]{newReferrer, json});
									CommonAnalyticsUtil.getInstance().sendVtapEvent("AppUpdateFacebook", attribution_params);
								}
								referrerMap.putAll(fbReferrerMap);
								referrerMap.put("referrer_application", "facebook");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Writes the same ProductCategory plus URL pair that the other deep
							// link paths store, here with the Facebook target URI.
							SharedPref.getInstance().setPref("pending_intent", "ProductCategory");
							SharedPref.getInstance().setPref("pending_intent_url", uri1.toString());

							GoogleAPIUtil.getInstance().trackEvent("Launch", "Deeplink-from Facebook", uri1.toString());
							Log.d("TAG", "FB:nextStep");
							nextStep();
							Log.d(TAG, "deepliking from facebook app = true");
						}
					}
				});
			}

			// Deep link launches get no splash layout, so the loading indicator and message views
			// are absent and later lookups for them return null.
			if (!isDeeplink) {
				setContentView(R.layout.activity_splash_selbedex);
			}

			// The AppsFlyer Session-Started event carries no values; the local event below carries
			// the start time and the source.
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),"Session-Started",null);
			Map<String, String> common_params = new HashMap<>();
			Date curDate = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String timeString = format.format(curDate);
			common_params.put("session_start_time", curDate.toString());
			// Source order: a deep link wins, then a notification (which needs both the
			// notifiable_type and url extras), else an app icon click. callback repeats the same
			// choice for App_Launched.
			if(isDeeplink){
				common_params.put("Source", "Deep Link");
			} else if(extras!=null && extras.getString("notifiable_type") != null && extras.getString("url") != null) {
				common_params.put("Source", "Notification");
			} else {
				common_params.put("Source", "App Icon Click");
			}
			CommonAnalyticsUtil.getInstance().trackEvent("Session-Started",common_params);
			CommonAnalyticsUtil.getInstance().appLaunch();

			BranchTracker.getInstance().event("Session Started");
			NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN").start(this.getApplication());
			}
		}
		catch (Exception e)
		{
			Monitor.getInstance().statsdLog("error"+SplashScreen.class.getSimpleName()+"1");
			e.printStackTrace();
		}
	}

	/**
	 * Runs on its own thread: it waits one second unless the launch is a deep link, then sets
	 * timerComplete and tries nextStep. Exceptions, including any thrown by nextStep on this
	 * thread, are only printed to stderr.
	 */
	private void spashTimer() {
		Thread spashTimerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isDeeplink) {
						Thread.sleep(1 * 1000);
					}
					timerComplete = true;
					Log.d("TAG", "spashTimer:nextStep");
					nextStep();
				} catch (Throwable e) {
					System.err.println("Thread Exception IN Splash Screen->" + e.toString());
				}
			}
		});
		spashTimerThread.start();

	}

	/**
	 * Polls once a second until callback sets reponseReceived, and once more than five whole
	 * seconds have passed it asks the UI thread to show the loading indicator. At 5.9 s the
	 * integer division gives 5 and nothing happens; at about 6 s it gives 6 and the indicator is
	 * shown. The flag is set inside the posted runnable, so a few more runnables may be posted
	 * before it turns true, and with no indicator view it never does.
	 */
	private void networkTimer() {
		final long before = System.currentTimeMillis();
		Thread networkTimerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!reponseReceived) {
					try {
						Thread.sleep(1 * 1000);
						int elapsedSeconds = (int) ((System.currentTimeMillis() - before) / 1000);
						if (elapsedSeconds > 5) {
							if (!loadingIndicatorVisible) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										View loadingIndicator = findViewById(R.id.loading_indicator);
										if (loadingIndicator != null) {
											loadingIndicator.setVisibility(View.VISIBLE);
											loadingIndicatorVisible = true;
										}
									}
								});
							}
						}
					} catch (InterruptedException e) {
						// An interrupt only prints the trace; the loop keeps polling.
						e.printStackTrace();
					}
				}
			}
		});
		networkTimerThread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// LATER_ANDROID_VERSION is a global flag, true from API 22 (LOLLIPOP_MR1) up, and it is
		// refreshed on every start.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			Constants.LATER_ANDROID_VERSION = true;
		}
		else{
			Constants.LATER_ANDROID_VERSION=false;
		}
		// This activity goes to Init as a CallbackWrapper; the wrapper's callback below is what
		// sets fetchSuccessful and so gates all navigation in nextStep.
		Init init=new Init(getApplicationContext(),this);

		// Branch init
		Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams, BranchError error) {
				// On success uri is replaced with the canonical URL and nextStep is tried. If the
				// params lack $canonical_url, get throws JSONException, which is logged, and uri
				// and branchDeeplinkUrl are left unchanged.
				if (error == null) {
					Log.i("BRANCH SDK is the", referringParams.toString());
					// params are the deep linked params associated with the link that the user clicked before showing up
					try {
						branchDeeplinkUrl = referringParams.get("$canonical_url").toString();
						Log.d("CHECK", branchDeeplinkUrl+"  "+referringParams.toString());
						uri=Uri.parse(branchDeeplinkUrl);
						Log.d("BRANCH CHECK DEEP", "BRANCH IS WORKING"+uri);
						nextStep();
					} catch (JSONException e) {
						Log.d("ERROR", "error message");
						e.printStackTrace();
					}

				} else {
					Log.i("BRANCH SDK", error.getMessage());
				}
			}
		}, this.getIntent().getData(), this);

// Add this line to onStart.
		Branch.enableLogging();
		Log.d("BRANCH CHECK DEEPLINK", ""+branchDeeplinkUrl);

		validateSignature();

		// Only users without a session trigger the existing-user request.
		checkAlreadyExist();
		TextView message = (TextView)findViewById(R.id.value_prop_message);
		if(message!=null) {
			message.setText(Html.fromHtml("Fashion handpicked by stylists <br> from across stores to suit your <br> body, lifestyle and budget."));
		}
		// Both timers start on every onStart, each on a new thread.
		spashTimer();
		networkTimer();
		printKeyHash();
		// Extras are re-read from the current intent, which onNewIntent may have replaced.
		Intent intent = getIntent();
		extras = intent.getExtras();
		// Notification launches copy their extras into SharedPref pending_* keys for later
		// screens; invoke_intent defaults to notifications when it is missing.
		if (extras != null && extras.getString("notifiable_type") != null) {
			String slugStr = extras.getString("r_slug");
			String intentStr = extras.getString("invoke_intent");
			CommonAnalyticsUtil.getInstance().setNotification(extras.getString("notification_id"));

			if (intentStr == null) {
				intentStr = "notifications";
			}
			SharedPref.getInstance().setPref("pending_intent", intentStr);
			SharedPref.getInstance().setPref("pending_intent_notification_id", extras.getString("notification_id"));
			SharedPref.getInstance().setPref("pending_intent_notifiable_id", extras.getString("notifiable_id"));
			SharedPref.getInstance().setPref("pending_intent_notifiable_type", extras.getString("notifiable_type"));
			SharedPref.getInstance().setPref("pending_intent_url", extras.getString("url"));
			SharedPref.getInstance().setPref("notification_type", extras.getString("notification_type"));
			SharedPref.getInstance().setPref("notification_options", extras.getString("notification_options"));

			// The url extra is parsed only when present.
			if (extras.getString("url") != null) {
				referrerMap.putAll(CommonAnalyticsUtil.getInstance().getReferrerMap(Uri.parse(extras.getString("url"))));
			}
			CommonAnalyticsUtil.getInstance().setReferrerData(referrerMap);

			// When clicked is present, it overrides pending_intent_url and the notification with
			// notification_id is cancelled. That id must then be a decimal integer string, or
			// Integer.valueOf throws NumberFormatException.
			if (extras.getString("clicked") != null) {
				SharedPref.getInstance().setPref("pending_intent_url", extras.getString("clicked"));

				NotificationManager notificationManager =
						(NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(Integer.valueOf(extras.getString("notification_id")));
			}
			SharedPref.getInstance().setPref("p_i_e_d", extras.getString("extra_details"));
			SharedPref.getInstance().setPref("pending_intent_slug", slugStr);
		}
		Log.d("intent.getExtras()", extras+"isDeeplink :"+ isDeeplink);
		// k becomes 5 when the launch data contains any of the listed hosts. That route stores
		// branchDeeplinkUrl, or the launch URI when Branch gave none, as the pending URL after a 5 second delay,
		// and the return skips the generic deep link handling below.
		if (isDeeplink) {
			k=0;
			// Matching is by substring on the intent's own data, not on uri, which Branch may have
			// replaced. A data URI containing f4vl.app.link gives k 5, while an https link on any
			// other host leaves k at 0.
			String[] list={"r.von.lc", "7n61.app.link", "7n61-alternate.app.link", "f4vl.app.link", "f4vl-alternate.app.link"};
			for(String value:list){
				if (intent.getData() != null && intent.getData().toString().contains(value)){
					k=5;
					break;
				}
			}

			Log.d("K VALUE IS", ""+k);
			final String scheme = intent.getScheme();

			if(k==5){
				Log.d("LONGER ROUTE", "value of k" + k);

				final Handler handler = new Handler();
				// The handler is created on the main thread, so the runnable runs there 5 seconds
				// later. If uri is null by then, nothing is stored and nextStep is not called from
				// here; otherwise the nextStep it calls adds its own 5 second delay because k is
				// 5.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(uri != null) {
							Log.d("Uri", uri.toString());
							SharedPref.getInstance().setPref("pending_intent", "ProductCategory");
							SharedPref.getInstance().setPref("pending_intent_url", branchDeeplinkUrl != null ? branchDeeplinkUrl : uri.toString());
							referrerMap.putAll(CommonAnalyticsUtil.getInstance().getReferrerMap(uri));
							CommonAnalyticsUtil.getInstance().setReferrerData(referrerMap);
							GoogleAPIUtil.getInstance().trackEvent("Launch", "Deeplink", branchDeeplinkUrl);
							Log.d("TAG", "isDeeplink:nextStep"+branchDeeplinkUrl);
							nextStep();
						}
					}
				}, 5000);

				return;
			}

//This is for other deeplinks
			if(uri != null) {
				Log.d("Uri", uri.toString());
				Log.d("Scheme", scheme);
				SharedPref.getInstance().setPref("pending_intent", "ProductCategory");
				SharedPref.getInstance().setPref("pending_intent_url", uri.toString());
				referrerMap.putAll(CommonAnalyticsUtil.getInstance().getReferrerMap(uri));
				CommonAnalyticsUtil.getInstance().setReferrerData(referrerMap);
				GoogleAPIUtil.getInstance().trackEvent("Launch", "Deeplink", uri.toString());
				Log.d("TAG", "isDeeplink:nextStep");
				nextStep();
			}
		}
	}

	/**
	 * A failed certificate check closes the screen with a toast, unless the
	 * enable_tampering_protection config holds something other than "true"; when that key is
	 * absent it defaults to "true".
	 */
	private void validateSignature(){
        if(!TamperingProtector.isValidApp(this,TamperingProtector.getCertificateSignature(this),false) &&
                AppConfig.getInstance().get("enable_tampering_protection","true").equals("true")){
            Toast.makeText(this,"The application is corrupted! Cannot open.",Toast.LENGTH_LONG).show();
            finish();
        }
	}

	/**
	 * Synchronized because its callers include the splash timer thread and several callbacks.
	 * There are three paths: with k at 5 the whole decision is deferred 5 seconds on a handler and
	 * rechecked then; for a deep link only fetchSuccessful is needed; otherwise both timerComplete
	 * and fetchSuccessful are needed. A logged-in session goes to HomeActivity (deep links add
	 * isDeeplink true), and anything else goes to goToLogin.
	 */
	private synchronized void nextStep(){

		Log.d("VALUE OF K IS", ""+k);
		if(k==5) {
			Log.d("VALUE OF K IS EXTENDED", "extend the value");
			// new Handler() binds to the calling thread's looper. Each call while k is 5 posts one
			// more delayed check, and nextStepDone keeps those checks from navigating twice.
			final Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A Branch URL that arrived during the wait replaces uri before the decision.
					if(branchDeeplinkUrl!=null){
					 uri=Uri.parse(branchDeeplinkUrl);}
					Log.d("THE URI IS", ""+uri);
					if (isDeeplink) {
						if (fetchSuccessful && !nextStepDone) {
							nextStepDone = true;
							if (SessionManager.getInstance().alreadyLoggedin()) {
								Intent intent = new Intent(SplashScreen.this,
										HomeActivity.class);
								intent.putExtra("isDeeplink", true);
								startActivity(intent);
								finish();
							} else {
								goToLogin();
								Log.d(TAG, "User is not registered try to login again");
							}
						}
					} else {
						if (timerComplete && fetchSuccessful && !nextStepDone) {
							nextStepDone = true;
							if (SessionManager.getInstance()
									.alreadyLoggedin()) {
								// A missing key in the lookup below throws JSONException, which is
								// only printed, so navigation to HomeActivity continues.
								final JSONObject registrationStatus = (JSONObject) AppConfig
										.getInstance().getObject(
												"registration_status");
								try {
									Log.d("TAG", "registrationStatus :"+ registrationStatus);
									registrationStatus
											.getString(SharedPref.getInstance()
													.getPrefString("email"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								Intent intent = new Intent(SplashScreen.this,
										HomeActivity.class);
								startActivity(intent);

								finish();
							} else {
								goToLogin();
							}
						}
					}
				}
			}, 5000);
		}

		else if (isDeeplink) {
			// nextStepDone is set before the login check, so this path can leave for the home
			// screen or login only once.
			if (fetchSuccessful && !nextStepDone) {
				nextStepDone = true;
				if (SessionManager.getInstance().alreadyLoggedin()) {
					Intent intent = new Intent(this, HomeActivity.class);
					intent.putExtra("isDeeplink", true);
					startActivity(intent);
					finish();
				} else {
					goToLogin();
					Log.d(TAG, "User is not registered try to login again");
				}
			}
		} else {
			if (timerComplete && fetchSuccessful && !nextStepDone) {
				nextStepDone = true;
				if (SessionManager.getInstance()
						.alreadyLoggedin()) {
					// As in the delayed branch, a registration_status object without the stored
					// email as a key only prints a JSONException, and the user still goes home.
					final JSONObject registrationStatus = (JSONObject) AppConfig
							.getInstance().getObject(
									"registration_status");
					try {
						Log.d("TAG", "registrationStatus :"+ registrationStatus);
						registrationStatus
								.getString(SharedPref.getInstance()
										.getPrefString("email"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Intent intent = new Intent(this, HomeActivity.class);
					startActivity(intent);

					finish();
				} else {
					goToLogin();
				}
			}
		}
	}
					
	/**
	 * Reads this package's signing certificates and feeds each one into its own SHA digest; a
	 * missing package or a missing algorithm is only logged.
	 */
	private void printKeyHash() {
		try {

			PackageInfo info = getPackageManager().getPackageInfo(
					"com.selbedex.android",PackageManager.GET_SIGNATURES);
			if (info != null) {
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
				}
			}


		} catch (PackageManager.NameNotFoundException e) {
			Log.d("KeyNik:" , e.toString());

		} catch (NoSuchAlgorithmException e) {
			Log.d("KeyNik:" , e.toString());
		}

	}

	/**
	 * Does nothing once the activity is finishing. Any response ends the network timer and hides
	 * the indicator. A non-null json then marks fetchSuccessful, sends launch analytics and calls
	 * nextStep, while a null json shows the error dialog for the status code.
	 */
	@Override
	public void callback(String url, String json,com.androidquery.callback.AjaxStatus status,Properties requestProperties) {
		if ( this!=null && !isFinishing()) {
			CommonAnalyticsUtil.getInstance().init(this.getApplication());
			// blocked_analytics_sdks is read as a comma-separated config list of SDK names.
			List<String> listOfBlockedSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
			reponseReceived = true;
			if (findViewById(R.id.loading_indicator) != null) {
				findViewById(R.id.loading_indicator).setVisibility(View.GONE);
			}
			loadingIndicatorVisible = false;
			AlarmUtil.startAlarm(this);
			if (json != null) {
				fetchSuccessful = true;
				BranchTracker.getInstance().event("App Launch");
				AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),"App_Launched",null);
				Map<String, String> common_params = new HashMap<>();
				Date curDate = new Date();
				common_params.put("app_launch_time", curDate.toString());
				// Same source choice as in onCreate; the non-deep-link cases also record
				// referrer_application as notification or app_icon.
				if (isDeeplink) {
					common_params.put("Source", "Deep Link");
				} else if(extras!=null && extras.getString("notifiable_type") != null && extras.getString("url") != null) {
					common_params.put("Source", "Notification");
					referrerMap.put("referrer_application","notification");
				} else {
					common_params.put("Source", "App Icon Click");
					referrerMap.put("referrer_application","app_icon");
				}
				CommonAnalyticsUtil.getInstance().trackEvent("App_Launched",common_params);

				if(!listOfBlockedSdks.contains("vizury")) {
				}

				// Each utm_* query parameter of the launch URI is added only when present, so a
				// URI with no query adds none.
				if(uri != null) {
					String utm_source = uri.getQueryParameter("utm_source");
					if(utm_source != null) {
						common_params.put("utm_source", utm_source);
					}
					String utm_term = uri.getQueryParameter("utm_term");
					if(utm_term != null) {
						common_params.put("utm_term", utm_term);
					}
					String utm_campaign = uri.getQueryParameter("utm_campaign");
					if(utm_campaign != null) {
						common_params.put("utm_campaign", utm_campaign);
					}
					String utm_medium = uri.getQueryParameter("utm_medium");
					if(utm_medium != null) {
						common_params.put("utm_medium", utm_medium);
					}
					String utm_content = uri.getQueryParameter("utm_content");
					if(utm_content != null) {
						common_params.put("utm_content", utm_content);
					}
				}

				referrerMap.putAll(CommonAnalyticsUtil.getInstance().getReferrerMap(uri));
				JSONObject vTap_data = new JSONObject();
				common_params.put("event_action", "AppLaunch");
				CommonAnalyticsUtil.getInstance().sendVtapEvent("AppLaunch",common_params);

				// Update GA custom dimensions - AB test

				GoogleAPIUtil.getInstance().trackEvent("ABTest","Test 1",AppConfig.getInstance().get("test1"),true);
				GoogleAPIUtil.getInstance().trackEvent("ABTest","Test 2",AppConfig.getInstance().get("test2"),true);

				String connectionType = NetworksUtil.getNetworkType(this);
				GoogleAPIUtil.getInstance().trackEvent("PhoneInfo","Network Type",connectionType,true);

				nextStep();
			} else {
				showErrorDialog(status.getCode());
			}
		}
	}

	@Override
	public void onError(String url, String json, com.androidquery.callback.AjaxStatus status) {
		// Errors reported through the wrapper go to the same dialog as a null body.
		showErrorDialog(status.getCode());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls, such as the extras read in
		// onStart, see the newest launch.
		setIntent(intent);
	}
	
	/**
	 * A 503 shows the maintenance fragment sized to the screen, and any negative code shows the
	 * connection fragment. Every other code, including other HTTP errors, shows an AlertDialog
	 * whose Ok button ends the whole process with System.exit(0); that dialog is skipped once the
	 * activity is finishing or destroyed.
	 */
	private void showErrorDialog(int error_code) {
		if(error_code == 503){
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment(size.x, size.y, "Sorry!", "We're down for maintenance.", "We'll be back shortly");
		    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		    ft.add(errorDialogFragment, "maintanence").commit();
		}
		else if(error_code < 0){
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment(size.x, size.y, "", "Unable to connect to Selbedex", "Please check your internet connection or retry later.");
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		    ft.add(errorDialogFragment, "no internet").commit();
		}
		else{
	        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	        builder1.setTitle("Unable to connect to Selbedex");
	        builder1.setMessage("Please check your internet connection or retry later.");
	        if(isFinishing() || isDestroyed()) return;
	        builder1.setPositiveButton("Ok",
	                       new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int id) {
	                        	   if(dialog != null)
	                               	dialog.dismiss();
	                        	   System.exit(0);
	                           }
	                       }).show();

		}
	}
	
	/**
	 * For a user with no session, posts the device id to the existing-user endpoint; the answer
	 * sets isExistingUser and triggers nextStep. Failures while building the request, while
	 * parsing the response, and through onError are all ignored, which leaves navigation to the
	 * other nextStep callers.
	 */
	private void checkAlreadyExist(){
		boolean alreadyLoggedin = SessionManager.getInstance()
				.alreadyLoggedin();
		try {

			if (!alreadyLoggedin) {

				Properties requestProperties = new Properties();
				requestProperties.setProperty("Content-Type",
						"application/json");

				JSONObject requestUserData = new JSONObject();
				// The device id comes from the especial core SharedPref, not from this app's
				// SharedPref.
				final String deviceUUID = (String) especial.core.util.SharedPref.getInstance()
						.getPref("android_id");
				requestUserData.put("device_id", deviceUUID);

				// 1 is a POST request
				HttpClientHelper.getInstance().request(1,
						"mobile_app_users/is_existing_user.json",
						requestProperties, requestUserData.toString(), new CallbackWrapperStack.CallbackWrapper() {
							
							@Override
							public void onError(String url, String json, com.androidquery.callback.AjaxStatus status) {
								
							}
							
							@Override
							public void callback(String url, String json, com.androidquery.callback.AjaxStatus status,
									Properties requestProperties) {
								try {

									Log.d("TAG","existing user data! "+json);
									// A body that fails to parse throws, and the empty catch then
									// skips nextStep; a missing is_existing_device field counts as
									// true.
									JSONObject data = JSONObjectInstrumentation.init(json);
									isExistingUser = data.optBoolean("is_existing_device", true);
									nextStep();

								} catch (Exception e) {

								}
							}
						});
			}
		} catch (Exception e1) {

		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        Log.d("TAG","onResume  splash");
	    // Facebook app event session tracking is paired: activated on resume and deactivated on
	    // pause.
	    AppEventsLogger.activateApp(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        Log.d("TAG","onPause  splash");
	    AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("TAG","onDestroy  splash");
	}

	/**
	 * The data argument is ignored; this always goes to login.
	 */
	public void showWelcomeScreen(JSONObject data){
		goToLogin();
	}

	/**
	 * The enable_mobile_login_app config selects LoginActivityV2 only for the exact value "true",
	 * and it defaults to "false". The deep link flag is forwarded, zero animation resources
	 * suppress the transition, and the splash finishes so Back does not return to it.
	 */
	private void goToLogin(){
		Intent goToLogin;

		if(AppConfig.getInstance().get("enable_mobile_login_app", "false").equals("true")){
			goToLogin = new Intent(SplashScreen.this, LoginActivityV2.class);
		}else {
			goToLogin = new Intent(SplashScreen.this, LoginActivity.class);
		}
		goToLogin.putExtra("isDeeplink", isDeeplink);

		startActivity(goToLogin);
		SplashScreen.this.overridePendingTransition(0, 0);
		finish();
		return;
	}

}
