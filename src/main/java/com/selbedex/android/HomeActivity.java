/*
 * Hosts the app's main screen: a drawer activity whose content is a stack of fragments added to
 * frame_container, reached from the toolbar, menus, drawer results, search, notifications and
 * broadcasts. onCreate restores config and cookies, builds the layout, registers the push token,
 * counts launches to time the rating prompt, and prefetches the exit-promotion JSON into
 * initialJson for use by onBackPressed. Most navigation funnels into openFeedView,
 * showProductDetailsPage or showCart, which pick a fragment class from AppConfig flags. Checkout
 * runs through placeOrder and CheckCallbackListener, or through payment activities whose results
 * onActivityResult routes to the thank-you screens. Flows share one progressDialog slot, one
 * messageBox and the singlePageCart flag, so each flow overwrites the dialog the previous one
 * left.
 */
package com.selbedex.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.ralrolor.mobihelp.Mobihelp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.cart.CartCallback;
import com.selbedex.android.cart.CartViewFg;
import com.selbedex.android.cart.CartWebview;
import com.selbedex.android.cart.FragmentCart;
import com.selbedex.android.cart.FragmentTransactionResult;
import com.selbedex.android.dashboard.BigSaleDashBoardFragment;
import com.selbedex.android.feed.RecyclerFeedFragment;
import com.selbedex.android.fragment.CartViewFragment;
import com.selbedex.android.fragment.CheckoutConfirmationFragment;
import com.selbedex.android.fragment.CheckoutFormFragment;
import com.selbedex.android.fragment.CheckoutResultFragment;
import com.selbedex.android.fragment.ContactUsFragment;
import com.selbedex.android.fragment.CouponandOffersFragment;
import com.selbedex.android.fragment.EditProfileFragment;
import com.selbedex.android.fragment.FeedView;
import com.selbedex.android.fragment.FeedViewBaseFragment;
import com.selbedex.android.fragment.InfoDialogFragment;
import com.selbedex.android.fragment.MessageBoxFragment;
import com.selbedex.android.fragment.MyCreditsFragment;
import com.selbedex.android.fragment.MyOrdersFragment;
import com.selbedex.android.fragment.NotificationsFragment;
import com.selbedex.android.fragment.ProductDetailsFragment;
import com.selbedex.android.fragment.ProfileFragment;
import com.selbedex.android.fragment.SocialShareCreditsFragment;
import com.selbedex.android.fragment.TinderViewFragment;
import com.selbedex.android.fragment.SelbedexDialogFragment;
import com.selbedex.android.fragment.SelbedexWebViewFragment;
import com.selbedex.android.gcm.MyFirebaseInstanceIDService;
import com.selbedex.android.growth.SocialShareHandler;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.listener.SnackBarButtonListener;
import com.selbedex.android.model.User;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.navigation.NavigationDrawerActivity;
import com.selbedex.android.payment.PaymentActivity;
import com.selbedex.android.pdp.BackHandleCallBack;
import com.selbedex.android.pdp.EspecialPDPFragment;
import com.selbedex.android.pdp.ProductDetailsFragmentNew;
import com.selbedex.android.sale.BigSaleFragment;
import com.selbedex.android.sale.SalePageFragment;
import com.selbedex.android.search.MaterialSearchActivity;
import com.selbedex.android.stats.StatsManager;
import com.selbedex.android.tinder.EspecialTinderViewFragment;
import com.selbedex.android.tutorial.Tutorial;
import com.selbedex.android.util.AnimUtils;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CallbackWrapperStack.CallbackWrapper;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.ShoppingCartUtil;
import com.selbedex.android.util.SnackBar;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.UrlUtil;

import especial.core.model.Checkout;
import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import com.selbedex.android.fragment.FragmentDialog;
import especial.core.util.BuildUtil;
import especial.core.util.URLs;

import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallbackWrapper itself, so the activity can be handed over as a request callback; its
 * onSucess sends a logged-out user to LoginActivity.
 */
@EvdezoInclude

public class HomeActivity extends NavigationDrawerActivity implements BackHandleCallBack, CallbackWrapperStack.CallbackWrapper
{
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult's switch; they must
	 * stay distinct, since duplicate case labels do not compile. The static ones can also be used
	 * from outside this class.
	 */
	public final int PICK_CONTACT=10001;
	public final int SHARE_SAMSUNG_OFFER_CLIENT_SIDE=10002;
	public final int ONLINE_PAYMENT=10003;
	public final int CUSTOM_NAVIGATION_DRAWER=10007;
	public final int SEARCH=10004;
	public final int ASK_RATING=10005;
	public static final int REQUEST_INVITE=10006;
	public static final int TV_SHARE=10008;
	public static final int OPEN_PDP = 10011;
	/**
	 * Used as the event category when the share-coupons dialog is opened.
	 */
	public  static final String SCREEN_NAME= "Side_Drawer";
	/**
	 * backPressedOnce opens a 3 second window in which a second back press at the root exits;
	 * isDeeplink is read from the launch intent and makes back always pass straight to the
	 * framework.
	 */
	boolean backPressedOnce, isDeeplink;
	/**
	 * How this session reached the home screen ("Deeplink", "Notification" or "Direct"). Sent as
	 * Traffic_Source with the home, menu and search events.
	 */
	private static String appSource = "Direct";
	/**
	 * Set by showInfoPopup; openFeedView dismisses it when it is still visible, so a new feed
	 * never opens under it.
	 */
	public InfoDialogFragment infoDialog; 
	/**
	 * Set to true in onLowMemory and not reset in this class; read through isLowMemory.
	 */
	private boolean lowMemory;

	/**
	 * Changed only through setCartOpen; read through isCartOpen.
	 */
	private boolean cartOpen;
	/**
	 * True while a message box or alert dialog opened here is showing; showInstructionOverlay
	 * returns at once while it is set.
	 */
	private boolean dialogOpen;
	/**
	 * Last snackbar shown by either showSnackBar overload, kept so hideSnackBar can dismiss it.
	 */
	private Snackbar snackBar;
	/**
	 * Request code for PaymentActivity; its OK result goes to handlePaymentResult.
	 */
	public final int PAYMENT = 10010;
	/**
	 * The FragmentCart created by showCart's third variant; when that cart is already on top,
	 * showCart reuses it to refetch instead of stacking a second one.
	 */
	private FragmentCart cartFragment;
	/**
	 * Set through setSelectedFragment; onBackPressed checks it so an EspecialPDPFragment can close
	 * its bottom sheet before the back stack is touched.
	 */
	Fragment selectedFragment;
	BroadcastReceiver dataReceiver = null;
	DortarixBrowserFragment dortarixBrowserFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Init runs again both when restoring from saved state and when AppConfig is not
		// initialized, and in both cases before setUpCookies, which reads SharedPref and
		// AppConfig.
		if(savedInstanceState!=null){
			Log.d("onCreate","Creating from old instance");
			new Init(this, null);
		}
		if(!AppConfig.getInstance().isInitialized()) {
			new Init(this, null);
		}
		// Cookies are written before super.onCreate and before any fragment is created, so web
		// views opened later see the stored session.
		setUpCookies();
		super.onCreate(savedInstanceState);
		AppsFlyerLib.getInstance().sendDeepLinkData(this);

		// setUpLayout may start SplashScreen and call finish() when the config singletons are
		// missing; the isFinishing check then stops the rest of onCreate.
		setUpLayout(savedInstanceState);
		if(isFinishing())
			return;
		
		// Token registration, the initial view, launch counting and the rating prompt run only on
		// a fresh launch, not after a restore.
		if(savedInstanceState==null)
		{
	        String reg_id = FirebaseInstanceId.getInstance().getToken();
	        Log.i("HomeActivity", "Refreshed token from Home Activity: " + reg_id);
	        
	        // The token is sent only when it is non-null and differs from the stored
	        // notification_reg_id; logout stores an empty string there, so the next fresh launch
	        // registers again.
	        if(reg_id!=null && (SharedPref.getInstance().getPref("notification_reg_id")==null || !SharedPref.getInstance().getPref("notification_reg_id").equals(reg_id))) {
                MyFirebaseInstanceIDService.sendRegistrationToServer(reg_id);
                Log.i("HomeActivity", "Registering from Home Activity: " + reg_id);
            }

			// Position -1 opens the feed for a logged-in user and then replays any pending
			// notification stored in SharedPref.
			displayView(-1);

			// Returns the launch count after incrementing and saving it, so the first launch
			// yields 1.
			int launchNum = setupLeftDrawerItems();
			// rating_popup_num_launch must parse as a positive integer; parseInt throws on other
			// text, and zero would divide by zero in the check below.
			int ratingNumLaunch = Integer.parseInt(AppConfig.getInstance().get("rating_popup_num_launch", "3"));
			// With the default step of 3 the prompt is due on launches 3, 6, 9 and so on: for
			// launch 6, (6-3)%3 is 0. With a step of 5, launches 3, 8 and 13 qualify. Launches 1
			// and 2 give negative remainders in Java, so they never match. Deep-link launches are
			// skipped.
			if((!isDeeplink) && (launchNum == 3 || (launchNum-3) % ratingNumLaunch == 0)){
                // The prompt is posted one second later; askForRatingIfSuitable still applies its
                // own given-rating and 12 hour checks.
                new Handler().postDelayed(new Runnable(){

                    @Override
                    public void run()
                    {
                        askForRatingIfSuitable(true);
                        GoogleAPIUtil.getInstance().trackEvent("Rating", "Popup Requested", "3rd Launch");
                    }

                }, 1000);
            }
		}

		// Runs on every creation, restores included.
		SessionManager.getInstance().record_app_install(this);

		// The upgrade dialog is offered only on a fresh launch.
		if(savedInstanceState == null){
			setupNavigationMenu();
		}

		// Builds today's date as yyyy-MM-dd in the device's default time zone, the form compared
		// with reference_date.
		Date date = new Date();
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    String todayDateString = simpleDateFormat.format(date);

		String refreshDate = (String) SharedPref.getInstance().getPref("reference_date");

		// On the first creation of each calendar day the stored date is replaced and
		// show_tv_quiz_1 is set back to true; later creations that day change nothing.
		if(refreshDate == null || !refreshDate.equals(todayDateString)){
			SharedPref.getInstance().setPref("reference_date", todayDateString);
			SharedPref.getInstance().setPref("show_tv_quiz_1", "true");
		}

		// Prefetches the exit promotion with a GET (method 0) to exit_promotion_url; onBackPressed
		// passes the stored response as the promotion's initial JSON, and if the request has not
		// finished by then it passes null.
		if (AppConfig.getInstance().get("exit_promotion_enabled", "true").equals("true")){
			String url = AppConfig.getInstance().get("exit_promotion_url", "stylist-collections.json");


			Properties headers = new Properties();
			headers.setProperty("Content-Type", "application/json");

			HttpClientHelper.getInstance().request(0, url, headers, null, new CallbackWrapper() {
				@Override
				public void onSucess(Request request, String response, int responseCode,
									 Properties headers) {

					// A response arriving after the activity started finishing is dropped.
					if (HomeActivity.this == null || isFinishing())
						return;
					initialJson = response;
				}

				@Override
				public void onFailed(Request request, int responseCode){

				}

				@Override
				public void onError(Request request, String errorType, String errorMessage,int code) {

				}
			});
		}
	}

	@Override
	public void onError(Request request, String errorType, String errorMessage,int code) {
		
	}

	@Override
	public void onFailed(Request request, int responseCode) {
		
	}

	/**
	 * Callback used when the activity itself is the request listener: a user still logged in is
	 * left alone, otherwise LoginActivity starts in a cleared task so back cannot return here.
	 */
	@Override
	public void onSucess(Request request, String response, int responseCode,
			Properties headers)
	{
		if(this == null || isFinishing() || SessionManager.getInstance().alreadyLoggedin())
			return;
		Intent intent  = new Intent(this, LoginActivity.class);

		// FLAG_ACTIVITY_CLEAR_TASK needs API 11, hence the version check; below it only the
		// activity is started.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		// Dismisses whatever progress dialog is open, such as the one the logout menu item leaves
		// showing.
		if(progressDialog!=null)
			progressDialog.dismiss();
		startActivity(intent);
	}
	
	/**
	 * Builds the content view and records screen size and traffic source; when SharedPref or
	 * AppConfig or their backing data are missing it hands off to SplashScreen instead.
	 */
	private void setUpLayout(Bundle savedInstanceState){
		if(SharedPref.getInstance() == null || AppConfig.getInstance() == null || SharedPref.getInstance().settings == null || AppConfig.getInstance().app_config == null) {
			startActivity(new Intent(this, SplashScreen.class));
			finish();
			return;
		}
		
		
		setContentView(R.layout.activity_home);
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int windowWidth = metrics.widthPixels;
		int windowHeight = metrics.heightPixels;

		// Screen size is kept in DisplayUtils static fields; showSocialShareCoupons reads
		// windowHeight from there, so it depends on this having run.
		DisplayUtils.windowWidth = windowWidth;
		DisplayUtils.windowHeight= windowHeight;
		Intent intent = getIntent();
		if(intent!=null){
			isDeeplink = intent.getBooleanExtra("isDeeplink", false);
		}
		// Deep link wins over notification, which wins over direct: a deep-link intent gives
		// Deeplink even when a notification is also recorded.
		appSource = isDeeplink ? "Deeplink" : CommonAnalyticsUtil.getInstance().getNotification() != null ? "Notification" : "Direct";
		
		// The toolbar logo animation plays only on a fresh create and only where BuildUtil allows
		// animation.
		if(savedInstanceState == null && getToolbar()!=null && BuildUtil.allowAnimation())
			animateToolbarImage(getToolbar());

		if(getToolbar()!=null){
			// Tapping the toolbar returns to home from any depth, clearing the fragment stack
			// first.
			getToolbar().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					
					// popBackStack only queues a pop, so the count stays the same while looping;
					// the loop queues one pop per entry, e.g. three pops for three entries.
					for(int i=0;i<fragmentManager.getBackStackEntryCount();i++)
					{
						fragmentManager.popBackStack();
					}

					// With sale tabs on, home is a BigSaleDashBoardFragment tagged home.json, the
					// tag onBackPressed looks for; exitPromotionShown is reset so the exit
					// promotion can show again.
					if(AppConfig.getInstance().get("enable_sale_tabs", "false").equals("true")){
						exitPromotionShown = false;
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						BigSaleDashBoardFragment fragment = new BigSaleDashBoardFragment();
						ft.addToBackStack(null);
						ft.replace(R.id.frame_container, fragment, "home.json").commit();
					}else{
						openFeedView(null);
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", "Shopora Icon Clicked");
					CommonAnalyticsUtil.getInstance().trackEvent("Action Bar", params);
					
					GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My feed from tittle", null);
				}
			});
		}
	}

	/**
	 * The custom snackbar is anchored to frame_container and stored so hideSnackBar can remove it.
	 */
	public void showSnackBar(String message, String actionName, SnackBarButtonListener snackBarButtonClickListener){
		snackBar = SnackBar.getCustomSnackBarText(findViewById(R.id.frame_container), message, actionName, this, snackBarButtonClickListener);
		snackBar.show();
	}

	/**
	 * With showAction false the message is shown alone, without an action button.
	 */
	public void showSnackBar(String message, String actionName, SnackBarButtonListener snackBarButtonClickListener, boolean showAction){
		if (showAction) {
			showSnackBar(message, actionName, snackBarButtonClickListener);
		} else {
			// A plain long snackbar on the same container, replacing the stored one.
			snackBar = Snackbar.make(findViewById(R.id.frame_container), message, Snackbar.LENGTH_LONG);
			snackBar.show();
		}
	}

	/**
	 * Same as showCart(additionalParams): no cart here reports a pincode check back to the caller,
	 * so the delivery callback is not called.
	 */
	public void showCart(String additionalParams, com.selbedex.android.fragment.CheckDeliveryFragment.DeliveryCallback deliveryCallback) {
		showCart(additionalParams);
	}

	public void hideSnackBar(){
		if(snackBar != null)
			snackBar.dismiss();
	}

	/**
	 * Shows the navigation tutorial once: the tinder tutorial must be done, this must be the
	 * second launch or later, sale tabs off, and the tutorial not yet marked shown.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();


		boolean saleFeed = AppConfig.getInstance().get("enable_sale_tabs", "false").equals("true");

		if(SharedPref.getInstance().getPrefBool("tinder_tutorial_shown")
				&& Integer.parseInt(SharedPref.getInstance().getPrefString("l_c"))> 1 && !saleFeed
				&& !SharedPref.getInstance().getPrefBool("navigation_tutorial_shown")){
			Intent tutorialIntent = new Intent(this, Tutorial.class);
			// The extra is the SharedPref key that marks this tutorial as shown.
			tutorialIntent.putExtra("tutorial_name", "navigation_tutorial_shown");
			startActivity(tutorialIntent);
		}
		
		// The extra is removed once handled, so a later onStart does not open the product page
		// again.
		String slugOrID = getIntent().getStringExtra("slugOrID");
		if(slugOrID != null && !slugOrID.equals("")){
			getIntent().removeExtra("slugOrID");
			showProductDetailsPage(slugOrID, false);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_bar_actions, menu);
		
		// The cart and profile items use custom action views, and clicks on an action view do not
		// reach onOptionsItemSelected, so each button gets its own listener here.
		for(int i=0;i<menu.size();i++) {
			MenuItem item = menu.getItem(i);
			if(item.getItemId() == R.id.action_cart) {
				View cartBtn = item.getActionView().findViewById(R.id.action_cart_btn);
				cartBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							ArrayMap<String, String> params = new ArrayMap<String, String>();
						    params.put("type", "Cart Icon Clicked");
						    CommonAnalyticsUtil.getInstance().trackEvent("Action Bar Event", params);
						    params.clear();
						
							showCart(v);
					}
				});
			}
			
			if(item.getItemId() == R.id.action_user) {
				View profileBtn = item.getActionView().findViewById(R.id.action_profile_btn);
				profileBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// enable_right_drawer (on by default) opens the end-side drawer; with it
						// off the profile menu appears as a popup under the button.
						if(AppConfig.getInstance().get("enable_right_drawer", "true").equals("true")){
							if(getmDrawerLayout()!= null){
								getmDrawerLayout().openDrawer(Gravity.END); 

								Map<String, String> params = new ArrayMap<String, String>();
								params.put("type", "Profile Open");
								CommonAnalyticsUtil.getInstance().trackEvent("Action Bar", params);
							    params.clear();
							}
						}else{
							showProfileMenuPopup(v);
						}
					}
				});
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Shows the profile menu as a popup; a chosen item is logged and then handled by
	 * onOptionsItemSelected, so popup and action bar share one set of actions.
	 */
	public void showProfileMenuPopup(View v) {
		PopupMenu popup = new  PopupMenu(this, v);
	    popup.getMenuInflater().inflate(R.menu.my_profile_sub_menu, popup.getMenu());
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
	        	
	        	HashMap<String, String> params = new HashMap<String, String>();
				
	    	    params.put("Profile Button", "" + item.toString());
				CommonAnalyticsUtil.getInstance().trackEvent("Action Bar", params);
				
	            return onOptionsItemSelected(item);
	        }
	    });
	    
	    // Bell icons mark My Notifications when notificationCount is above zero and Contact Us
	    // when unreadChatCount is; icons are forced visible only in that case.
	    if(notificationCount > 0 || unreadChatCount > 0){
		    for(int i=0;i<popup.getMenu().size();i++) {
				MenuItem item = popup.getMenu().getItem(i);
				if(item.getItemId() == R.id.my_notifications && notificationCount > 0) {
					item.setIcon(R.drawable.bell);
				}else if(item.getItemId() == R.id.contact_us && unreadChatCount > 0){
					item.setIcon(R.drawable.bell);
				}
		    }
	
		// force the popup to show the item icons
		try {
		    // Looks up PopupMenu's private field mPopup and calls setForceShowIcon(true) on it by
		    // reflection; if the field or method is missing, the exception is printed and the
		    // popup shows without icons.
		    Field[] fields = popup.getClass().getDeclaredFields();
		    for (Field field : fields) {
		        if ("mPopup".equals(field.getName())) {
		            field.setAccessible(true);
		            Object menuPopupHelper = field.get(popup);
		            Class<?> classPopupHelper = Class.forName(menuPopupHelper
		                    .getClass().getName());
		            Method setForceIcons = classPopupHelper.getMethod(
		                    "setForceShowIcon", boolean.class);
		            setForceIcons.invoke(menuPopupHelper, true);
		            break;
		        }
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		}
	    
	    popup.show();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected=true;
		// A drawer-toggle tap keeps the drawer locked closed and opens
		// CustomNavigationDrawerActivity instead; its choice comes back as a
		// CUSTOM_NAVIGATION_DRAWER result.
		if(mDrawerToggle.onOptionsItemSelected(item)){
			
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			
			startCustomNavigationActivity();
		}else {
			Map<String, String> params = new HashMap<String, String>();
			Date date = new Date();
			switch (item.getItemId()) {
			case android.R.id.home:
				startCustomNavigationActivity();
				break;

			case R.id.my_notifications:
				
				DisplayUtils.showFragment(this, new NotificationsFragment(), "my_notifications");
				params.clear();
				params.put("URL", "http://notify.shopora.example/push_notifications/get_notifications.json?week=1");
				CommonAnalyticsUtil.getInstance().trackEvent("My Notifications", params);
				params.clear();
				params.put("Notification", "");
				GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My Notifications", null);
				break;
				
			case R.id.my_credits_tab:
				DisplayUtils.showFragment(this, new MyCreditsFragment(HomeActivity.this), "my_credits");
				GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My Credits", null);
				params.clear();
				params.put("Credits Page Landing time", date.toString());
				break;
			case R.id.my_orders:
				DisplayUtils.showFragment(this, new MyOrdersFragment(), "myorders");
				GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My Orders", null);
				break;
				
			case R.id.my_style_pref:
				startActivity(new Intent(this, QuizActivity.class));
				GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Style Preferences", null);
				break;
				
			case R.id.rate_us:
				Intent rateIntent =new  Intent(this, RatingPopupActivity.class);
				rateIntent.putExtra("starsClickable", true);
				rateIntent.putExtra("ask_rating_and_gplus", true);
				startActivityForResult(rateIntent, ASK_RATING);
				GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Rate Us", null);
				break;
				
			case R.id.contact_us:
				// On API 10 and above, support opens in the help screens; older devices get the
				// contact web page.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1){

					boolean hideFAQ = AppConfig.getInstance().get("app_customer_support_hide_faq", "false").equals("true");
					// With the FAQ hidden, conversations always open; otherwise they open only
					// when unread chats exist: unread 2 opens conversations, unread 0 opens the
					// support home. The unread count is then cleared.
					launchCustomerSupport(!hideFAQ ? unreadChatCount > 0 : true);
					unreadChatCount = 0;
				}else{
					DisplayUtils.showFragment(this, new SelbedexWebViewFragment("contact", null), "contact");
					GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Contact Us", null);
				}

				break;
				
			case R.id.logout:
				// The Logging out.. dialog stays up here; onSucess dismisses the shared
				// progressDialog before it moves to LoginActivity.
				progressDialog = ProgressDialog.show(HomeActivity.this,"","Logging out..",true);

				params.put("User ID", SharedPref.getInstance().getPrefString("email"));
				CommonAnalyticsUtil.getInstance().trackEvent("Logout", params);
				
				GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Logout", null);
				SessionManager.getInstance().logout(this);
				// Clearing the stored token makes the next fresh launch register it with the
				// server again.
				SharedPref.getInstance().setPref("notification_reg_id", "");
				// The Facebook session is closed only when the SDK is initialized and an access
				// token exists.
				if(FacebookSdk.isInitialized() && isLoggedIn()) {
					LoginManager.getInstance().logOut();
				}
				break;

			case R.id.my_profile:
				showLovelist();
				params.clear();
				params.put("Lovelist Page Landing time", date.toString());
				GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Love list from home menu", null);
				break;
				
			case R.id.action_search:
				showSearchActivity();
				break;
				
			case R.id.my_feed:

				// Same home route as a toolbar tap: clear the stack, then the sale dashboard or
				// the default feed.
				if(AppConfig.getInstance().get("enable_sale_tabs", "false").equals("true")){
					exitPromotionShown = false;
					FragmentManager fm = getSupportFragmentManager();
					if(fm.getBackStackEntryCount()>0){
						for(int i=0;i<fm.getBackStackEntryCount();i++){
							fm.popBackStack();
						}
					}
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					
					BigSaleDashBoardFragment fragment = new BigSaleDashBoardFragment();
					ft.addToBackStack(null);
					ft.replace(R.id.frame_container, fragment, "home.json").commit();
				}else{
					openFeedView(null);
				}
				GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My feed from home menu", null);

				break;

			default:
				// Items not handled here fall through to the parent class, whose result is
				// returned.
				isSelected=super.onOptionsItemSelected(item);
				break;
			}
		}
		
		return isSelected;
	}

	@Override
	public boolean isLoggedIn() {
		if(AccessToken.getCurrentAccessToken() != null) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	protected void displayView(int position) {
		String pendingIntent = (String) SharedPref.getInstance().getPref("pending_intent");

		switch (position) {
		case -1:
			Intent startIntent = getIntent();
		      if (startIntent != null) {
				  String action = startIntent.getAction();
				  // A search intent is only logged here; search results arrive through the SEARCH
				  // request code instead.
				  if (Intent.ACTION_SEARCH.equals(action)) {
					  Log.d("search intent open", "suces");
				  }
		      }

			// Only a logged-in user gets the initial feed.
			if(SessionManager.getInstance().alreadyLoggedin()) {
				openFeedView(null);
			}

			break;
		default:
			if(position < menuItems.size()){
				String action = menuItems.get(position).get("action");

				Log.d("HomeActivity", "menuItems " + menuItems + ", action " + action);
				
				// Items with no action open a feed named by their url plus .json, e.g. url
				// latest/shoes opens latest/shoes.json; items with an action go to
				// completeMenuAction with the url as parameter.
				if(action==null){
					openFeedView(menuItems.get(position).get("url") + ".json") ;
				}else{
					completeMenuAction(action, menuItems.get(position).get("url"));
				}
				
				GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Drawer Item Click", menuItems.get(position).get("label"));
			}else{
				GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Drawer Item Click", "Wrong Index : " + position);
			}
			break;
		}
		
		if(pendingIntent != null){
			setupExpandableMenu();
		}
	}

	
	/**
	 * Replays a notification saved in SharedPref: opens its content, logs the launch, marks it
	 * read on the server and in the local unread list, then deletes the pending_intent keys so it
	 * is not replayed on the next launch.
	 */
	private void setupExpandableMenu() {
		String pendingIntent = (String) SharedPref.getInstance().getPref("pending_intent");
		String pendingSlug = (String) SharedPref.getInstance().getPref("pending_intent_slug");
		String pendingNotificationId = (String) SharedPref.getInstance().getPref("pending_intent_notification_id");
		String pendingNotifiableId = (String) SharedPref.getInstance().getPref("pending_intent_notifiable_id");
		String pendingNotifiableType = (String) SharedPref.getInstance().getPref("pending_intent_notifiable_type");
		String pendingIntentUrl = (String) SharedPref.getInstance().getPref("pending_intent_url");

		String pendingIntentExtraData = SharedPref.getInstance().getPrefString("p_i_e_d");
		 
		openNotificationContent(pendingNotifiableType, pendingNotifiableId, pendingIntentUrl, pendingIntentExtraData, pendingNotificationId);
		
		GoogleAPIUtil.getInstance().trackEvent("Launch", pendingIntent, ""  + pendingNotifiableId);
		GoogleAPIUtil.getInstance().trackEvent("Notification", "Launch", "" + pendingIntent);
		GoogleAPIUtil.getInstance().trackEvent("Notification", "Launch - Id", "" + pendingNotificationId);

		Map<String, String> map = new HashMap<String, String>();
		map.clear();
		map.put("Notification Read", "" + pendingNotificationId);

		// The id must be non-blank and must not be the text null before it is reported as read.
		if(pendingNotificationId != null && pendingNotificationId.trim().length() > 0 && !pendingNotificationId.equals("null")) {
			JSONObject json = new JSONObject();
			HttpClientHelper.getInstance().postRequest("/push_notifications/" + pendingNotificationId + "/notification_read", json, null, "notifanalytics");

			String strNotifIds = SharedPref.getInstance().getPrefString("unread_notifcation_list");
			if(strNotifIds != null && (!strNotifIds.isEmpty() || strNotifIds.equals(""))) {
				// the list is stored comma separated
				List<String> notifIds = new ArrayList<String>(Arrays.asList(strNotifIds.split(",")));
				// Example: list 12,34,56 with pending id 34 becomes 12,56. The loop stops at the
				// first element containing the id and then removes one exact match from the copy.
				List<String> newList = new ArrayList<String>(notifIds);
				
				for(String notifId : notifIds){
					if(notifId.contains("" + pendingNotificationId)){
						newList.remove("" + pendingNotificationId);
						break;
					}
				}
				
				SharedPref.getInstance().setPref("unread_notifcation_list", StringUtils.join(newList, ","));
			}
		}
		
		SharedPref.getInstance().removePref("pending_intent");
		SharedPref.getInstance().removePref("pending_intent_slug");
		SharedPref.getInstance().removePref("pending_intent_notification_id");
		SharedPref.getInstance().removePref("pending_intent_notifiable_id");
		SharedPref.getInstance().removePref("pending_intent_notifiable_type");
		SharedPref.getInstance().removePref("pending_intent_url");
	}

	/**
	 * Chooses where a notification leads from its notifiable type: product, profile, credits,
	 * support, URL, or the notifications list when no URL is given.
	 */
	public void openNotificationContent(String notifiableType, String notifiableId, String url, String pendingIntentExtraData, String notifId) {
		if("Recommendation".equals(notifiableType)){
			// A recommendation with no extra data opens the product page for notifiableId; with
			// extra data it opens that notification's own feed,
			// /user_notifications/<notifId>.json.
			if(StringUtils.isEmpty(pendingIntentExtraData)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Source", "Notification");
				CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", params);
				showProductDetailsPage(notifiableId, false);
			}else{
				openFeedView("/user_notifications/" + notifId + ".json");
			}
		}else if("User".equals(notifiableType)){
			showLovelist(new User(notifiableId, null));

		}else if("CreditSystem::VcashLog".equals(notifiableType)){
			DisplayUtils.showFragment(this, new MyCreditsFragment(HomeActivity.this), "my_credits");
		} else if ("FdTicket".equals(notifiableType)) {
			// Support tickets open directly on conversations.
			launchCustomerSupport(true);
		} else if("ProductCategory".equals(notifiableType) || "VendorCoupon".equals(notifiableType)){
			CommonAnalyticsUtil.getInstance().setSourceofPDP("Notifications");
			UrlUtil.openUrl(url, HomeActivity.this);
		}else{
			if(url!=null && url.trim().length() > 0){
				// URLs containing /recommendation are logged as clicks to a product page; other
				// URLs set the product source to Deeplink.
				if(url.contains("/recommendation")){
					Map<String, String> params = new HashMap<String, String>();
					params.put("Source", "Deeplink");
					CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", params);
				} else {
					CommonAnalyticsUtil.getInstance().setSourceofPDP("Deeplink");
				}

				if(!StringUtils.isEmpty(pendingIntentExtraData)) {
					Map<String, String> eventProperties = new HashMap<String, String>();

					try {
						JSONObject pendingIntentJson = JSONObjectInstrumentation.init(pendingIntentExtraData);
						
						// optString returns an empty string for a missing key, so extra data
						// without nps set to true opens the URL with no event properties.
						String isNps = pendingIntentJson.optString("nps");
						if(isNps != null && isNps.equals("true")) {
							eventProperties.put("nps", "true");

							String type = pendingIntentJson.optString("type");
							String orderNumber = pendingIntentJson.optString("order_id");
							String isOldUser = pendingIntentJson.optString("is_old_user");
							String shipmentVendor = pendingIntentJson.optString("shipment_provider");
							String deliveryDate = pendingIntentJson.optString("delivery_date");
							String phoneNumber = pendingIntentJson.optString("customer_mobile");
							String buyerName = pendingIntentJson.optString("customer_name");
							String sellerName = pendingIntentJson.optString("vendor_name");
							String customerCity = pendingIntentJson.optString("customer_city");
							String productName = pendingIntentJson.optString("product_name");
							String productCategory = pendingIntentJson.optString("product_category");
							String productId = pendingIntentJson.optString("product_id");
							// Return and refund notifications add six more properties; type is
							// empty when missing, so the comparison does not throw.
							if(type.equalsIgnoreCase("return_refund")){
								String returnReason = pendingIntentJson.optString("return_reason");
								String refundMode = pendingIntentJson.optString("refund_mode");
								String returnDate = pendingIntentJson.optString("return_date");
								String refundDate = pendingIntentJson.optString("refund_date");
								String refundProcessPeriod = pendingIntentJson.optString("refund_process_period");
								String firstReturn = pendingIntentJson.optString("check_first_return");

								eventProperties.put("returnReason", returnReason);
								eventProperties.put("refundMode", refundMode);
								eventProperties.put("returnDate", returnDate);
								eventProperties.put("refundDate", refundDate);
								eventProperties.put("refundProcessPeriod", refundProcessPeriod);
								eventProperties.put("firstReturn", firstReturn);
							}

							// Keys are passed to UrlUtil.openUrl exactly as written; changing them
							// changes what the receiving side gets.
							eventProperties.put("com.selbedex.android.util.Orderno", orderNumber);
							eventProperties.put("com.selbedex.android.util.OrderType", type);
							eventProperties.put("orderDeliveryDate", deliveryDate);
							eventProperties.put("shipmentProviderName", shipmentVendor);
							eventProperties.put("isOldUser", isOldUser);
							eventProperties.put("customerPhoneNo", phoneNumber);
							eventProperties.put("customerName", buyerName);
							eventProperties.put("sellerName", sellerName);
							eventProperties.put("productName", productName);
							eventProperties.put("productCategory", productCategory);
							eventProperties.put("productId", productId);
							eventProperties.put("buyerCity", customerCity);

							UrlUtil.openUrl(url, HomeActivity.this, eventProperties);
						} else {
							UrlUtil.openUrl(url, HomeActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();

						UrlUtil.openUrl(url, HomeActivity.this);
					}
				} else {
					UrlUtil.openUrl(url, HomeActivity.this);
				}
			} else {
				DisplayUtils.showFragment(this, new NotificationsFragment(), "my_notifications");
			}
		}
	}
	
	@Override
	protected void startCustomNavigationActivity() {
		Intent categoryIntent = new Intent(this,CustomNavigationDrawerActivity.class);
		categoryIntent.putExtra("navDrawerItems", navDrawerItems);
		categoryIntent.putExtra("categoryMap", categoryMap);
		categoryIntent.putExtra("menuItems", menuItems);
		startActivityForResult(categoryIntent, CUSTOM_NAVIGATION_DRAWER);
		GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Categories - Open", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "Navigation Drawer Open");
		CommonAnalyticsUtil.getInstance().trackEvent("Action Bar", params);
	}

	public boolean openWebView(String title, String url, String trackEvent){
		// The fragment tag is the title lower-cased with spaces turned into underscores, e.g.
		// Terms Of Use becomes terms_of_use; a null title throws. The method always returns true.
		DisplayUtils.showFragment(this, new SelbedexWebViewFragment(url, null), title.toLowerCase().replaceAll(" ", "_"));
		GoogleAPIUtil.getInstance().trackEvent(trackEvent, title, null);
		return true;
	}
	
	/**
	 * Runs a drawer action by name; unknown names do nothing. action must not be null; both
	 * callers check that first.
	 */
	public void completeMenuAction(String action, String actionParam){
		if(action.equals("showGrowthHackScreen")){

		}else if(action.equals("webview")){
			// A webview url containing contact opens ContactUsFragment; any other url opens in a
			// web view. The url is also the fragment tag.
			DisplayUtils.showFragment(this, actionParam.contains("contact") ? new ContactUsFragment() : new SelbedexWebViewFragment(actionParam, null), actionParam);
		}
		else if(action.equals("launchShareIntent")){
			SocialShareHandler.launchShareIntent(HomeActivity.this);
		}else if(action.equals("/socialshareCoupons"))
		{
			showSocialShareCoupons();
		}
	}
	
	/**
	 * Opens the share-for-credits dialog full width, placed half way down the screen, e.g. y = 960
	 * for a 1920 pixel tall window; it is on the back stack, so back closes it.
	 */
	public void showSocialShareCoupons(){


		SocialShareCreditsFragment shareCredits = new SocialShareCreditsFragment(this, false,null);
		shareCredits.setFullWidth(true);
		shareCredits.setLocation(new  int[] {0, DisplayUtils.windowHeight/2});
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
		fragmentTransaction.addToBackStack(null);
		shareCredits.show(fragmentTransaction, "Social_share_credit_dialog");

		
		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Refer Click", SharedPref.getInstance().getPrefString("email"));
	}
	
	public void showLovelist(){
		DisplayUtils.showFragment(this, new ProfileFragment(), "my_profile");
	}

	/**
	 * Static so other classes can attach the traffic source of this session to their events.
	 */
	public static String getAppSource() {
		return appSource;
	}
	
	public void showProductDetailsPage(String slugOrId, boolean openMedia) {
		showProductDetailsPage(slugOrId, openMedia, false);
	}

		/**
		 * A null slug is ignored. With app_new_feed_and_pdp on (the default), an
		 * EspecialPDPFragment tagged with the slug opens; otherwise ProductDetailsFragment picks
		 * one of two older classes, and the permalink flag is set on whichever was returned.
		 */
		public void showProductDetailsPage(String slugOrId, boolean openMedia, boolean isPermalink) {

			if (slugOrId == null) {
				return;
			}

			if (AppConfig.getInstance().get("app_new_feed_and_pdp", "true").equals("true")) {

				EspecialPDPFragment especialPDPFragment = new EspecialPDPFragment(slugOrId);
				especialPDPFragment.setPermalink(isPermalink);
				DisplayUtils.showFragment(this, especialPDPFragment, slugOrId);
			} else{
				android.support.v4.app.Fragment fragment = ProductDetailsFragment.getInstaceforAB(slugOrId);
				DisplayUtils.showFragment(this, fragment, slugOrId);
				if(fragment instanceof ProductDetailsFragment)
					((ProductDetailsFragment)fragment).setPermalink(isPermalink);
				else if(fragment instanceof ProductDetailsFragmentNew)
				((ProductDetailsFragmentNew)fragment).setPermalink(isPermalink);

			}
		}

	
	/**
	 * Tags each profile as profile_<slug>, so profiles of different users get different tags, and
	 * records the visit with StatsManager.
	 */
	public void showLovelist(User user ){
		DisplayUtils.showFragment(this, new ProfileFragment(user), "profile_" + user.getSlug());
		StatsManager.trackActivity("1", user.getSlug(), null, null);
	}
	
	/**
	 * For views whose tag holds a product slug; a view without a tag does nothing.
	 */
	public void productDetailsClicked(View view){
		Object productSlug = view.getTag();
		if(productSlug != null){
			showProductDetailsPage(productSlug.toString(), false);
		}
	}
	
	public void showEditProfileFragment(){
		showSelbedexDialog(new EditProfileFragment(), "edit_profile");
	}

	public void showInstructionOverlay(int position){
		if(isDialogOpen()) return;
		final String instructionKey = "instruction_" + position;
		SharedPref.getInstance().getPref(instructionKey);
	}
	
	
	/**
	 * Turns the search screen's result into a view: the Category URI opens latest/<key>.json, the
	 * Product URI opens that product, anything else searches on the query text. A null result, as
	 * on cancel, does nothing.
	 */
	protected void openSearchResults(Intent data) {
		Log.d("intent data",""+(data!=null)+"");
		if(data!=null){
			
			if(Uri.parse("Category").equals(data.getData()) ){
				openFeedView("latest/"+data.getStringExtra("intent_extra_data_key")+".json") ;
			}else if(Uri.parse("Product").equals(data.getData()) ){
				showProductDetailsPage(data.getStringExtra("intent_extra_data_key"), false);
			}else{
				String searchTerm = data.getStringExtra("query");

				if(Uri.parse("Search").equals(data.getData()) ){
					// Search results carry HTML-formatted text, which is reduced to plain text
					// before use.
					searchTerm = Html.fromHtml(searchTerm).toString();
				}
				// The term is URL-encoded: red dress becomes term=red%20dress.
				String searchurl   = "search_terms/search_for_user.json?term="+Uri.encode(searchTerm);
				CommonAnalyticsUtil.getInstance().setSourceofPDP("Search");
			    Map<String, String> params = new HashMap<String, String>();
			    params.put("Search Query", searchTerm);
			    CommonAnalyticsUtil.getInstance().trackEvent("Search", params);
			    params.clear();
				openFeedView(searchurl) ;
			}
           
		}
		
	}
	
	public void goToFeedPage(View view){
		// Leaves the current screen first, then opens the default feed on top of what remains.
		onBackPressed();
		if(BuildUtil.allowAnimation())
			getToolbar().setElevation(DisplayUtils.dpToPixel(2, this));
		openFeedView(null);
	}


	/**
	 * Convenience overloads: no animation, no extra data, and a back-stack entry.
	 */
	public void openFeedView(String feedUrl){
		openFeedView(feedUrl, false, null);
	}
	public void openFeedView(String feedUrl, boolean animate){
		openFeedView(feedUrl, animate, null);
	}

	public void openFeedView(String feedUrl, boolean animate, Map data) {
		openFeedView(feedUrl, animate, data, false);
	}
	/**
	 * The last fragment the classic path built; a TinderViewFragment there has its back action
	 * cleared before the next feed opens.
	 */
	Fragment feedFragment;
	/**
	 * Response of the exit-promotion prefetch, or null until it arrives.
	 */
	private String initialJson;
	/**
	 * Keeps the exit promotion to once per session; going home through the toolbar or My Feed with
	 * sale tabs on resets it.
	 */
	private boolean exitPromotionShown;

	/**
	 * Opens a feed on top of the current fragments with add, not replace. A non-null URL goes to
	 * RecyclerFeedFragment unless the new-feed flag is off or the URL contains a disabled
	 * substring; everything else takes the classic path.
	 */
	public void openFeedView(String feedUrl, boolean animate, Map data, boolean hidden){
		if(infoDialog != null && infoDialog.isVisible()){
			infoDialog.dismiss();
		}

		String disabledFeeds = AppConfig.getInstance().get("disable_new_feed_urls", "blog-feed,wishlist,bollywood_style");
		// Example with the default list: wishlist.json contains wishlist, so it takes the classic
		// path, which then shows the love list; latest/shoes.json matches nothing and opens
		// RecyclerFeedFragment.
		List<String > disabledFeedUrls = Arrays.asList(disabledFeeds.split(","));
		boolean newFeed = (AppConfig.getInstance().get("app_new_feed_and_pdp", "true").equals("true") && feedUrl!=null);

		if(newFeed) {
			for (String url : disabledFeedUrls) {
				if (feedUrl.contains(url)) {
					newFeed = false;
					break;
				}
			}
		}


		// The new-feed path ignores animate and data; hidden only skips the back-stack entry, so
		// back will not remove that feed.
		if(newFeed){
			if(BuildUtil.allowAnimation()) getToolbar().setElevation(0);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.frame_container, new RecyclerFeedFragment(feedUrl), "newfeed" + feedUrl);
			if(!hidden)
				fragmentTransaction.addToBackStack("newfeed" + feedUrl);
			fragmentTransaction.commit();
		}else{
			Object initialJson=null;

			boolean disableBackStack=false;
			int in = R.anim.slide_in_right;
			int out=R.anim.slide_out_right;
			
			if(feedFragment != null && feedFragment instanceof TinderViewFragment)
				((TinderViewFragment)feedFragment).clearBackAction();
			
			// data may set disableBackstack, clickFromTab (turns animation off), initialJson, and
			// inAnimation or outAnimation, which are parsed from their string form so Integer
			// resource ids work too.
			if(data!=null){
				disableBackStack = "true".equals(data.get("disableBackstack"));
				if("true".equals(data.get("clickFromTab")) ){
					animate = false;
				}
				initialJson = data.get("initialJson");

				if(data.get("inAnimation")!= null)
					in = Integer.parseInt(data.get("inAnimation").toString());

				if(data.get("outAnimation")!= null)
					out= Integer.parseInt(data.get("outAnimation").toString());
			}

			boolean embeddedFragment = false;

			// Null, blank or home.json URLs build home; anything else picks a fragment class from
			// the URL.
			if(feedUrl != null && !feedUrl.trim().equals("") && !feedUrl.contains("home.json")){

				if(feedUrl.contains("coupons-offers") || feedUrl.contains("stylist-collections")){
					Log.d("DevLog", feedUrl);
					feedFragment = new FeedView(feedUrl, this);

				}else if(UrlUtil.isTinderUrl(feedUrl)){
					if(AppConfig.getInstance().get("disable_new_tinder", "false").equals("true")){
						feedFragment = new TinderViewFragment(feedUrl);
					}else{
						// The new tinder view commits its own transaction here; embeddedFragment
						// then keeps the shared add below from running.
						EspecialTinderViewFragment especialTinderViewFragment = new EspecialTinderViewFragment();
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						ft.add(R.id.frame_container, especialTinderViewFragment, feedUrl).commit();
						embeddedFragment = true;
					}
				}else{
					// wishlist.json shows the love list and returns before any feed is added.
					if(feedUrl.contains("wishlist.json"))
					{
						showLovelist();
						return;
					}
					if(UrlUtil.isSalePageUrl(feedUrl)){
						feedFragment = new SalePageFragment();
					} else if(UrlUtil.iSBogoSale(feedUrl)){
						feedFragment= new BigSaleFragment();
					}else{
						feedFragment = new FeedView(feedUrl, this);
					}

				}
			}else{
				Log.d("DevLog", "feedUrl-home: " + feedUrl);
				if(AppConfig.getInstance().get("enable_sale_tabs", "false").equals("true")){
					// The sale dashboard is registered under home.json, so it gets that tag and
					// back-stack name, which onBackPressed relies on.
					feedFragment = new BigSaleDashBoardFragment();
					feedUrl = "home.json";
				}else if(AppConfig.getInstance().get("disable_new_tinder", "false").equals("true")){
					feedFragment = new TinderViewFragment();
				}else{
					feedFragment = new EspecialTinderViewFragment();
				}

			}
			
			if(initialJson!=null)
				((FeedViewBaseFragment)feedFragment).setInitialJson(initialJson.toString());
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    
			// With no URL, or with disableBackstack, no back-stack entry is made, e.g. a default
			// tinder home opened with a null URL stays as the base screen.
			if(feedUrl!=null && !disableBackStack)
				ft.addToBackStack(feedUrl);

			if(!embeddedFragment) {
				if(BuildUtil.allowAnimation()) getToolbar().setElevation(0);
				
				if(animate){
					ft.setCustomAnimations(in,
							out);
		
					// From API 13 the four-argument form also uses the same animations when the
					// fragment is popped.
					if(android.os.Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB_MR2){
						ft.setCustomAnimations(in,
								out, in, out);
					}
				}

				ft.add(R.id.frame_container, feedFragment, feedUrl).commit();
			}
		}
	}

   /**
    * Acts on the case extra: updates the cart badge, opens a product page, or goes back for
    * CONTINUE_SHOPPING; intents without it, or with any other value, are ignored.
    */
   BroadcastReceiver broadcastReceiver= new BroadcastReceiver() {
	   
	  
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("TAG", "Broadcast Receiver :" + intent.getStringExtra("case"));
		if(intent.hasExtra("case")){
			switch(intent.getStringExtra("case")){
				case "cart_item_count_indicator":updateCartItemCountIndicator(intent.getIntExtra("item_count", 0));
				                                 break;
				case "show_products_details_page":
					 // is_permalink present uses its value (true by default); without it the
					 // two-argument call treats the page as not a permalink.
					 if(intent.hasExtra("is_permalink"))
						 showProductDetailsPage(intent.getStringExtra("slug_id"), intent.getBooleanExtra("open_blurb", false), intent.getBooleanExtra("is_permalink", true));
					else
			             showProductDetailsPage(intent.getStringExtra("slug_id"), intent.getBooleanExtra("open_blurb", false));
			                                 break;
				case "CONTINUE_SHOPPING":onBackPressed();
					break;

			}
		}



	}
};

	public SearchView getSearchView() {
		return searchView;
	}
	
	/**
	 * Logs the tap and opens MaterialSearchActivity; its result comes back as SEARCH and goes to
	 * openSearchResults.
	 */
	public void showSearchActivity(){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "Search Icon Clicked");
		CommonAnalyticsUtil.getInstance().trackEvent("Action Bar", params);
		
		GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Search", null);
		startActivityForResult(new Intent(this, MaterialSearchActivity.class), SEARCH);
	}
	
	public void showSearchActivity(MenuItem item) {
		
		showSearchActivity();
	}
	
	public void showSearchActivity(View searchBtn) {
		// The touched view gets a short highlight before the search screen opens.
		showClickIndication(searchBtn);
		showSearchActivity();
	}
	
	public void showCart(View cart) {
		showCart("");
		GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Cart", null);
	}
	
	public void showHome(MenuItem item){
		openFeedView(null);
	}


	public boolean isCartOpen() {
		return cartOpen;
	}

	public void setCartOpen(boolean cartOpen) {
		this.cartOpen = cartOpen;
	}
	/**
	 * caller must not be null. EspecialSizeSelection gets an extra pop, so two entries go before
	 * the cart opens; any other caller loses one.
	 */
	public void showCart(String additionalParams, String caller) {
		if(caller.equals("EspecialSizeSelection"))
			getSupportFragmentManager().popBackStack();
		showCart(additionalParams,true);
	}

	public void showCart(String additionalParams, boolean pop) {
		if(pop){
			getSupportFragmentManager().popBackStack();
		}
		showCart(additionalParams);
	}

	public void showCart(String additionalParams) {
		// which_shopping_cart chooses the cart screen, 3 by default; a value outside 1 to 4 opens
		// no cart but still checks the dynamic popup, and text that is not a number throws.
		int which_shopping_cart=Integer.parseInt(AppConfig.getInstance().get("which_shopping_cart", "3") );// new cart by default
		switch(which_shopping_cart){
			case 1: DisplayUtils.showFragment(this, new CartViewFragment(additionalParams), "cart_view");
					break;
			case 2: DisplayUtils.showFragment(this, new CartViewFg(additionalParams), "new_cart_view");
					break;
			case 3:
				List<android.support.v4.app.Fragment> frags = getSupportFragmentManager().getFragments();
				boolean alreadyVisisble = false;
				// If the last fragment in the manager's list is already a FragmentCart, the stored
				// cartFragment refetches instead of a second cart being stacked.
				if(frags!=null && !frags.isEmpty())
					if(frags.get(frags.size()-1) instanceof FragmentCart) {
						alreadyVisisble = true;
				}
				if(!alreadyVisisble){
					cartFragment = new FragmentCart();
					cartFragment.setVariant(additionalParams);
					DisplayUtils.showFragment(this, cartFragment, "revamped_new_cart_view");
					// The callback is set after the fragment is shown; a successful order goes to
					// showOrderSuccess.
					cartFragment.setCartCallback(new CartCallback() {
						@Override
						public void orderSuccess(ShoppingCart shoppingCart, Checkout checkout, boolean singlePageCart) {
							showOrderSuccess(checkout, shoppingCart, singlePageCart);
						}
					});
				}
				else{
					if(cartFragment!=null)
						cartFragment.fetchCart();
				}

				break;
			case 4:
				// additionalParams becomes a path segment, e.g. abc gives SHOPPING_CART +
				// /abc/add_to_cart.json. All three callbacks are empty and the web cart opens at
				// once, without waiting for the reply.
				Uri.Builder uriBuilder = Uri.parse( URLs.SHOPPING_CART + "/" + additionalParams + "/add_to_cart.json").buildUpon();
				HttpCon.getInstance().get(uriBuilder.build(), new HttpCon.HttpConCallback() {
					@Override
					public void success(int status, Object body, Request req) {

					}

					@Override
					public void error(int status) {

					}

					@Override
					public void failed() {

					}
				}, null);
				openWebCart();
				break;
		}
		// Runs after every variant, so a popup configured for page FragmentCart can appear over
		// the cart.
		showDynamicPopup("FragmentCart");

	}

	public void openWebCart(){
		// The web cart URL comes from mobile_shopping_cart_url, falling back to the built-in
		// address.
		String url = AppConfig.getInstance().get("mobile_shopping_cart_url", "http://m.shopora.example/shopping_cart");

		DisplayUtils.showFragment(this, new CartWebview(url), "cart".replaceAll(" ", "_"));
	}
	
	public void showCheckoutForm(View add){
		DisplayUtils.showFragment(this, new CheckoutFormFragment(), "checkout");
		GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Submit", null);
	}
	
	private void showSelbedexDialog(SelbedexDialogFragment dialog, String tag){
		DisplayUtils.showDialogFragment(dialog, this, tag);
	}

	public void placeOrder(View orderBtn) {
		placeOrder(orderBtn,false);
	}

	public void placeOrderNewCart(JSONObject shippingJson){
		String payment=SharedPref.getInstance().getPrefString("payment");
		if(payment!=null && payment.equals("payu_redirect")){
			// online payment via redirect: nothing to do here
		}
		Log.d("CreditsDialog","shipAddress:"+shippingJson.toString());
	}

	/**
	 * Sends an order from the old cart form; the payment pref decides online redirect versus cash
	 * on delivery, and singlePageCart is stored for the thank-you screens reached later.
	 */
	public void placeOrder(View orderBtn, boolean singlePageCart){
		this.singlePageCart=singlePageCart;
		String payment=SharedPref.getInstance().getPrefString("payment");
		boolean onlinePayment=false;
		if(payment!=null && payment.equals("payu_redirect"))//online payment via redirect
			onlinePayment=true;
		CheckCallbackListener listener=new  CheckCallbackListener(onlinePayment);
		// Single-page carts keep one more back-stack entry when the thank-you screen opens.
		listener.setKeepBackStack(singlePageCart);
		View cartForm=orderBtn.getRootView().findViewById(R.id.cart_form);
		String orderId=SharedPref.getInstance().getPrefString("order");
		GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submit Clicked", orderId);
		Map<String, String> map = new HashMap<String, String>();
		map.put("buy_submit_order",orderId);
		CommonAnalyticsUtil.getInstance().trackEvent("Buy Submit", map);
		// The progress dialog appears only when ShoppingCartUtil reports the order was submitted;
		// it is cancelable and CheckCallbackListener dismisses it.
		if(ShoppingCartUtil.placeOrder(orderBtn,singlePageCart, listener, this) )
			progressDialog = ProgressDialog.show(HomeActivity.this,"","Placing Order..",true, true);

	}
	/**
	 * Read by the thank-you and payment handlers after placeOrder has set it.
	 */
	boolean singlePageCart=false;

	@EvdezoInclude
	class CheckCallbackListener implements CallbackWrapper{
		boolean onlinePayment,keepBackStack;
		CheckCallbackListener(boolean onlinePayment){
			this.onlinePayment=onlinePayment;

		}

		@Override
		public void onError(Request request, String errorType, String errorMessage,int code) {
			showRequestError("Could not place your order. Please try again.");
		}

		@Override
		public void onFailed(Request request, int responseCode) {
			showRequestError("Could not place your order. Please try again.");
		}

		@Override
		public void onSucess(Request request, String response, int responseCode,
						 Properties headers) {


			if(HomeActivity.this == null || isFinishing())
				return;

			// With ugly_af_logout on by default, a logged-out user is sent to login in a cleared
			// task; the rest of this method still runs.
			if(!SessionManager.getInstance().alreadyLoggedin()&& AppConfig.getInstance().get("ugly_af_logout","true").equals("true"))
			{
				Intent intent  = new Intent(HomeActivity.this, LoginActivity.class);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				startActivity(intent);
			}

			if(progressDialog!=null)
				progressDialog.dismiss();

			String orderId=SharedPref.getInstance().getPrefString("order");
			Log.d("OldCart","Inside CheckoutCallbackListener");
			String orderAmount =SharedPref.getInstance().getPrefString("order_amount");
			GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Order Created", orderId);

			Map<String, String> map = new HashMap<String, String>();

			// Online payment: a non-blank order_success means payment already finished and the
			// thank-you screen opens; otherwise OnlinePaymentActivity starts. order_number and
			// total from the reply are saved as the current order.
			if(onlinePayment){
			    Log.d("OldCart","onlinePayment: "+onlinePayment);
				boolean completed=false;
				if(response!=null){
					try {
						JSONObject json= new JSONObject(response);
						// optString never returns null, so only the trim length decides
						// completion.
						if(json.optString("order_success")!=null && json.optString("order_success").trim().length()>0) {
							map.put("buy_complete_online", orderId);
							Log.d("OldCart","orderCompleted:true ");
							CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete", map);
							completed = true;
						}
						// getString throws when order_number or total is missing; the catch then
						// leaves the stored order unchanged, while a completion already found
						// still counts.
						orderId = json.getString("order_number");
						String orderAmount1 = json.getString("total");
						SharedPref.getInstance().setPref("order", orderId);
						SharedPref.getInstance().setPref("order_amount", orderAmount1);
						SharedPref.getInstance().setPref("order_json_str", response);

					} catch (JSONException e) {

					}

				}
				if(completed) {
					showPurchaseThankYouScreen(orderId, response, keepBackStack, false);
				}
				else {
					startOnlinePayment(orderId, response);
				}
			}
			else {
				try {
					Log.d("OldCart","codPayment-1");
					JSONObject json = new JSONObject(response);
					Log.d("OldCart","codPayment-2");
					// optBoolean is false when otp_confirmation_needed is missing, so such orders
					// complete at once.
					boolean confirmationNeeded = json.optBoolean("otp_confirmation_needed");
					Log.d("OldCart","codPayment-3-confirmationNeeded: "+confirmationNeeded);
					if (progressDialog != null)
						progressDialog.dismiss();
					map.clear();
					Log.d("OldCart","codPayment-4");
					map.put("buy_complete_cod",orderId);
					if (confirmationNeeded) {
                        Log.d("OldCart","codPayment-confirmationNeeded");
						showCheckoutConfirmation(orderId, response, false);
					} else {
						Log.d("OldCart","codPayment-confirmationNotNeeded");
						CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete", map);
						showPurchaseThankYouScreen(orderId, response, keepBackStack, false);
					}
				} catch (JSONException e) {
					// A reply that is not JSON leaves the order state unknown, hence the alert
					// pointing to My Orders.
					showRequestError("We could not confirm your order. Please check My Orders.");
                }
			}
			// Reached on every successful reply once the finishing check passes, so the cart badge
			// drops to zero.
			updateCartItemCountIndicator(0);
		}
		public void setKeepBackStack(boolean keepBackStack)
		{
			this.keepBackStack=keepBackStack;
		}
	}
	
	private void startOnlinePayment(String orderId, String response) {
		// Starts the payment screen under ONLINE_PAYMENT; its OK result goes to
		// handleOnlinePaymentResult.
		Intent onlinePaymentIntent= new Intent( this, OnlinePaymentActivity.class);
		startActivityForResult(onlinePaymentIntent, ONLINE_PAYMENT);
	}
	
	@Override
	public void setSelectedFragment(Fragment selectedFragment) {
		this.selectedFragment = selectedFragment;
	}
	
	private void showCheckoutConfirmation(String orderId, String response, boolean isOnlineFlow) {
		Log.d("Payment","showCheckoutConfirmationScreen");
		// The Generating OTP dialog is shown and dismissed in the same call, around showing the
		// confirmation dialog.
		progressDialog = ProgressDialog.show(this,"","Generating OTP..",true, false);
		CheckoutConfirmationFragment dialog = new CheckoutConfirmationFragment(orderId, response, "checkout", isOnlineFlow);
		DisplayUtils.showDialogFragment(dialog, this, "confirm_checkout");
		// Not cancelable, so the user cannot dismiss it with back or by tapping outside.
		dialog.setCancelable(false);
		progressDialog.dismiss();
	}

	public void showPaymentScreen(Bundle bundle){
		// Forwards the bundle as extras; an OK result returns as PAYMENT to handlePaymentResult.
		Log.d("DevLog","showPaymentScreen");
		Intent paymentIntent= new Intent( this, PaymentActivity.class);
		paymentIntent.putExtras(bundle);
		startActivityForResult( paymentIntent, PAYMENT);
	}
	
	@SuppressWarnings("deprecation")
	public void showPurchaseThankYouScreen(String orderId, String response, boolean keepBackStack, boolean isOnlineFlow) {
		Log.d("Payment","Home-showPurchase-Thankyou");
		if(!keepBackStack)
			onBackPressed();
		onBackPressed();
		CheckoutResultFragment checkoutResult = new  CheckoutResultFragment();
		checkoutResult.setData(response, isOnlineFlow);
		DisplayUtils.showFragment(this, checkoutResult, "checkout_result");		
		GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Showing Thank You Screen", orderId);
		CommonAnalyticsUtil.getInstance().trackScreen("Delivery Address Page");
		Map<String, String> map = new HashMap<String, String>();
		map.put("thank_you_order", orderId);
		CommonAnalyticsUtil.getInstance().trackEvent("Thank You Screen", map);
	}

	public void showNewPurchaseThankYouScreen(String orderId, String response, boolean isOnlineFlow) {
		// Uses the stored singlePageCart: three back presses for a multi-page cart, two for a
		// single-page one.
		Log.d("singlePageCart",""+singlePageCart);
		if(!singlePageCart)
			onBackPressed();
		onBackPressed();
		onBackPressed();
		CheckoutResultFragment checkoutResult = new  CheckoutResultFragment();
		checkoutResult.setData(response, isOnlineFlow);
		DisplayUtils.showFragment(this, checkoutResult, "checkout_result");

		GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Showing Thank You Screen", orderId);
		CommonAnalyticsUtil.getInstance().trackScreen("Delivery Address Page");
		Map<String, String> map = new HashMap<String, String>();
		map.put("thank_you_order", orderId);
		CommonAnalyticsUtil.getInstance().trackEvent("Thank You Screen", map);
	}
	@Override
	public void onBackPressed() {

		// An open PDP bottom sheet takes the back press, and nothing else happens.
		if(selectedFragment != null && selectedFragment instanceof EspecialPDPFragment){
			if(((EspecialPDPFragment) selectedFragment).hideBottomSheet()){
				return;
			}
		}
		Fragment fragment =getSupportFragmentManager().findFragmentByTag("home.json");

		int backStackCount=getSupportFragmentManager().getBackStackEntryCount();
		// With the home.json dashboard visible as the only entry, the framework pops it at once;
		// the count is read again, so the code below sees 0 and the exit logic runs.
		if (fragment != null && fragment.isVisible() && getSupportFragmentManager().getBackStackEntryCount()==1 )
		{
			super.onBackPressed();

		}

		backStackCount=getSupportFragmentManager().getBackStackEntryCount();

		// Deep-link sessions and any non-empty stack get normal back handling; only the empty root
		// uses the press-twice-to-exit rule.
		if(isDeeplink || backStackCount!=0) {
            super.onBackPressed();
        }else {
			if (backPressedOnce) {
				super.onBackPressed();
				return;
			} else {
				// First press at the root: stats are flushed, the toast shown, and backPressedOnce
				// set; a second press within 3 seconds exits.
				StatsManager.flush();
				backPressedOnce = true;
				Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_LONG).show();

				// The exit promotion shows at most once until reset, unless disable_exit_promotion
				// is true. It gets the prefetched JSON, slides in from the bottom, and makes no
				// back-stack entry.
				if(!exitPromotionShown && !(AppConfig.getInstance().get("disable_exit_promotion", "false").equalsIgnoreCase("true"))){
					Map<String, Object> data = new HashMap<String, Object>();

					data.put("initialJson", initialJson);
					data.put("inAnimation", R.anim.slide_in_bottom);
					data.put("outAnimation",R.anim.slide_out_bottom );
					data.put("disableBackstack", "true");

					// With feedview_exit_promotion on, the promotion opens as a feed with hidden
					// true; otherwise as CouponandOffersFragment.
					if (AppConfig.getInstance().get("feedview_exit_promotion", "false").equals("true"))
						openFeedView( AppConfig.getInstance().get("exit_promotion_url", "stylist-collections.json"), true, data, true);
					else
						DisplayUtils.showFragment(this, new CouponandOffersFragment(initialJson), "couponandOffersFragment");
				 exitPromotionShown = true;
				}

				// After 3 seconds the exit window closes, and an exit that did not happen is
				// logged.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						backPressedOnce = false;
						GoogleAPIUtil.getInstance().trackEvent("Feed Page", "No Exit After Back", null);
					}

				}, 3000);
			}
		}

		if(backStackCount==1&&isDeeplink){
			super.onBackPressed();
		}
	}
	
	/**
	 * Prompts only while rscg (the star count) or gplus_given is unset, and at most once per 12
	 * hours, 43,200,000 ms, counted from rplst. A prompt at time T means no prompt at T+11h but
	 * one at T+13h.
	 */
	public void askForRatingIfSuitable(boolean clickable) {
		String rating = SharedPref.getInstance().getPrefString("rscg");
		String gplusGiven = SharedPref.getInstance().getPrefString("gplus_given");
		
		if(rating == null || gplusGiven == null){
			long last_rating_request_time = 12*3600*1000;
			String last_prompt_time = SharedPref.getInstance().getPrefString("rplst");
			
			if(last_prompt_time == null || System.currentTimeMillis() - Long.valueOf(last_prompt_time.toString()) > last_rating_request_time) {
				Intent rateDialog =new Intent(this, RatingPopupActivity.class);
				rateDialog.putExtra("starsClickable", clickable);
				startActivityForResult(rateDialog, ASK_RATING);
				// The prompt time is stored only when the prompt actually opens.
				SharedPref.getInstance().setPref("rplst", System.currentTimeMillis());
			}
		}
	}
	
	private void setupNavigationMenu() {
		// Shows an upgrade dialog that cannot be cancelled when prompt_upgrade or force_upgrade is
		// true; a forced upgrade offers no Later button.
		final boolean promptUpgrade = Boolean.valueOf(AppConfig.getInstance().getString("prompt_upgrade"));
		final boolean forceUpgrade = Boolean.valueOf(AppConfig.getInstance().getString("force_upgrade"));
		
		final String upgardeMessage  = AppConfig.getInstance().get("app_upgrade_message","There is a newer version of Shopora available.");
		
		if(promptUpgrade || forceUpgrade) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle("Upgrade Shopora")
			.setMessage(upgardeMessage)
			.setCancelable(false)
		       .setPositiveButton("Upgrade Now", null);
			
			if(!forceUpgrade)
				builder.setNegativeButton("Later", null);
			
		
			final AlertDialog dialog = builder.create();
			dialog.show();
			final Boolean dismiss = false;
			// The positive button exists only after show(), so its listener is replaced here; the
			// replacement opens the store page without closing the dialog, because dismiss is
			// false.
			Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
						Intent rateIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
						startActivity(rateIntent);
					if(dismiss)
						dialog.dismiss();
				}
			});
		
		}
		
	}
	
	/**
	 * Increments the persistent launch counter: stored 4 becomes 5 and is returned; a missing
	 * value gives 1.
	 */
	private int setupLeftDrawerItems() {
		int launchCount = 0;
		String l_c = SharedPref.getInstance().getPrefString("l_c");
		
		if(l_c != null) {
			launchCount = Integer.parseInt(l_c.toString());
		}
		launchCount++;
		SharedPref.getInstance().setPref("l_c", launchCount);
		
		return launchCount;
	}
	
	@Override
	public void launchCustomerSupport(boolean startConversationPage) {
		// Passes the stored email and user name to the help library before opening conversations
		// or the support home, then shows the support-hours toast.
		Mobihelp.setUserEmail(this, SharedPref.getInstance().getPrefString("email"));
		Mobihelp.setUserFullName(this, SharedPref.getInstance().getPrefString("user_name"));
		if(startConversationPage)
			Mobihelp.showConversations(this);
		else
			Mobihelp.showSupport(this);

		Toast.makeText(getApplicationContext(),
				AppConfig.getInstance().get("support_timing_message","Our customer service agents are available from 9 AM to 7 PM IST."), Toast.LENGTH_LONG).show();
	}

	
	public void sendAppFeedBack(int starCount) {
		Properties headers = new Properties();
		headers.setProperty("Content-Type", "application/json");
		
		// Saving the star count in rscg is half of what stops askForRatingIfSuitable from
		// prompting again.
		SharedPref.getInstance().setPref("rscg", starCount);
		
		// Three stars or fewer get a thank-you toast; four or five show a message and open the
		// store page after 4 seconds, only if progressDialog is still set then.
		if(starCount <= 3) {
			Toast.makeText(this, "Thank You!", Toast.LENGTH_SHORT).show();
		}else {	
			String message = AppConfig.getInstance().get("app_rating_redirection_message");
			progressDialog = ProgressDialog.show(HomeActivity.this,"", message == null ? AppConfig.getInstance().get("rating_redirection_message","Now we will take you to Play Store where you can rate us. Thanks a lot for your time.") :  message,true);
			
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run()
				{
					if(progressDialog != null) {
						progressDialog.dismiss();
						Intent rateIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
						startActivity(rateIntent);
					}
					
				}
				
			}, 4000);
		}
		
		// The star count is always reported with a POST (method 1) and no callback, so failures go
		// unseen.
		HttpClientHelper.getInstance().request(1, "event_notifications/notify_app_feedback.json" + "?star_count=" + starCount, headers, null, null);
	}

	public void showClickIndication(final View view){
		// View.setBackground needs API 16; older devices skip the highlight. After 500 ms the
		// original background is restored.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			final Drawable background = view.getBackground();
			view.setBackgroundResource(R.drawable.border_click_indicator);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setBackground(background);
				}

			},500);
		}
	}
	
	public void goBack(View view) {
		onBackPressed();
	}
	
	public void showCouponMessage(View view) {
		// Reads the detailed_message text inside the given view; blank text logs the click but
		// shows no popup.
		AQuery aq = new AQuery(view);
		if(aq.id(R.id.detailed_message).getText() != null){
			String detailedMessage = aq.id(R.id.detailed_message).getText().toString();
			GoogleAPIUtil.getInstance().trackEvent("Coupon", "Clicked", null);

			if(detailedMessage != null && detailedMessage.trim().length() > 0){
				showInfoPopup(detailedMessage);
				GoogleAPIUtil.getInstance().trackEvent("Coupon", "Detailed Message Shown", null);
			}
		}
	}
	
	/**
	 * The message box last shown; the contact-picker result and share result write into it, so it
	 * must exist before those results arrive.
	 */
	public MessageBoxFragment messageBox;
	/**
	 * One progress dialog shared by every flow; a new show overwrites the reference, and many
	 * paths dismiss whatever it holds.
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * Opens a message box with a fade and a back-stack entry named message_box, so back closes it;
	 * dialogOpen is set until a listener clears it.
	 */
	public void showMessageBox(String title, String message, String buttonText, OnClickListener listener) {
		messageBox = new MessageBoxFragment(title, message, buttonText, listener);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
		fragmentTransaction.addToBackStack("message_box");
		messageBox.show(fragmentTransaction, "messageBox");
		setDialogOpen(true);
	}
	
	/**
	 * The alert cannot be cancelled; only OK closes it, and OK clears dialogOpen.
	 */
	public void showAlertDialog(String message){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		 builder1.setTitle("").setMessage(message)
       .setCancelable(false)
       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
							setDialogOpen(false);
			           }
			       });
		 builder1.show();
		 setDialogOpen(true);
	}
	
	
	/**
	 * Does nothing once the activity is finishing; otherwise closes the progress dialog and shows
	 * the message.
	 */
	private void showRequestError(String message){
		if(isFinishing())
			return;
		if(progressDialog!=null)
			progressDialog.dismiss();
		showAlertDialog(message);
	}

	public void showInfoPopup(String detailedMessage) {
		infoDialog = new InfoDialogFragment(detailedMessage);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
		fragmentTransaction.addToBackStack("info_dialog");
		infoDialog.show(fragmentTransaction, "info_dialog");
	}
	
	/**
	 * When a session value is stored, removes old session cookies and sets _selbedex_session for
	 * the root_domain so web views share the app session; CookieSyncManager.createInstance must
	 * run before its getInstance.
	 */
	private void setUpCookies() {
		final Object sessionValue  = SharedPref.getInstance().getPref("_selbedex_session");
			
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().setAcceptCookie(true);
		
		String cookieDomain=AppConfig.getInstance().get("root_domain");
		if(sessionValue!=null){
			CookieManager.getInstance().removeSessionCookie();
			String sessionCookie = "_selbedex_session=" + sessionValue + ";";
			sessionCookie += "domain=" + cookieDomain;
			CookieManager.getInstance().setCookie(cookieDomain,sessionCookie);
			Log.d("cookieString", "session cookie set for domain=" + cookieDomain); 
			CookieSyncManager.getInstance().sync();
		}
	}



	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_CONTACT:
			
			// The Loading dialog from pickContactListener is closed whatever the result.
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
				if (resultCode == RESULT_OK) {
					  // Uses the first row of the picked contact; a contact with phone numbers
					  // fills the message box with name and the first number found, and its SUBMIT
					  // button then sends the gift.
					  Cursor cur = managedQuery(data.getData(), null, null, null, null);  
					  if (cur.moveToFirst()) {
						  String id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						  String hasPhone =cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						  // HAS_PHONE_NUMBER is stored as text, so 1 means at least one number.
						  if (hasPhone.equalsIgnoreCase("1")) {
							  ContentResolver cr = getContentResolver();
							  Cursor phones = cr.query(
								        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,  
								        null, null);
							  phones.moveToFirst();
							  contactPhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							  phones.close();
							  contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							  messageBox.setData("Gift Shopora Credits to", contactName + "<br>" + contactPhone, "SUBMIT", giftSubmitListener);
						 }else{
							 showAlertDialog("Please select a contact with a phone number.");
	            		 }
						
					}
				  
				}
			break;

		case SHARE_SAMSUNG_OFFER_CLIENT_SIDE:
			// On success the open message box switches to a success message whose OK only
			// dismisses it; a cancelled share changes nothing.
			switch (resultCode) {
			case RESULT_OK:
				if(messageBox!=null)
				{
					messageBox.setData("Success", "Shopora Credits shared successfully.", "OK", dismissMessageListener);
				}
				
				Toast.makeText(this, "Shared successfully !!", Toast.LENGTH_SHORT).show();
			break;
			case RESULT_CANCELED:
			break;
			default:
				
			}
			
			break;
		case ONLINE_PAYMENT:
			if(RESULT_OK == resultCode){
				Log.d("Payment","Home-Activity-OnActivityresult-ONLINE_PAYMENT");
				handleOnlinePaymentResult(data,false);
			}
			
			break;
			
		case PAYMENT:
			if(RESULT_OK == resultCode){
				Log.d("Payment","Home-Activity-OnActivityresult-Payment");
				handlePaymentResult(data);
        	}
			break;

		// Forwarded even on cancel, when data is null; openSearchResults ignores null.
		case SEARCH:
			openSearchResults(data);
			break;
			
		case  ASK_RATING:
			if(data !=null) {
				String starRating = data.getStringExtra("starRating");  
				Log.d("Star Rating Submit", starRating);
				// Only a Submit result sends feedback; starRatingValue must parse as an integer.
				if(starRating.equals("Submit")) {
					sendAppFeedBack(Integer.parseInt(data.getStringExtra("starRatingValue")));
				}
			}
			break;
			
		case CUSTOM_NAVIGATION_DRAWER:
			// An action from the navigation screen runs through completeMenuAction; without one,
			// its url opens as a feed.
			if(resultCode == RESULT_OK){
				if( data.getStringExtra("action") != null) {
					completeMenuAction(data.getStringExtra("action"), data.getStringExtra("url"));
				}else{
					openFeedView(data.getStringExtra("url"));
				}
			}
			
			break;
			
		case OPEN_PDP:
			// A product chosen elsewhere opens only when an OK result carries a non-empty
			// slugOrID.
			if (resultCode == RESULT_OK){
				if(data!=null){
					String slug = data.getStringExtra("slugOrID");
					if(slug != null && !slug.equals("")){
						showProductDetailsPage(slug, false);
					}
				}
			}
			break;
			
		case REQUEST_INVITE:
			break;

		// Any other request code closes the shared progress dialog.
		default:
				if(progressDialog!=null)
					progressDialog.dismiss();
			break;
		}

	}

	/**
	 * Handles PaymentActivity's result: cod goes to handleCodPayment, any other or missing type to
	 * handleOnlinePaymentResult; one back press leaves the payment screens first. The two-argument
	 * overload does the same without that back press.
	 */
	public void handlePaymentResult(Intent data){
		String paymentType=data.getStringExtra("payment_type");
		String orderId=SharedPref.getInstance().getPrefString("order");
		if(paymentType!=null && paymentType.equals("cod")){
			Log.d("Payment","handlePaymentResult-orderCompleted =false and type = cod");
			onBackPressed();
			handleCodPayment(data, orderId);
		}
		else{
			Log.d("Payment","handlePaymentResult-orderCompleted =false and type = payuredirect");
			onBackPressed();
			handleOnlinePaymentResult(data,true);
		}

	}
	public void handlePaymentResult(Intent data, boolean singlePage){
		String paymentType=data.getStringExtra("payment_type");
		String orderId=SharedPref.getInstance().getPrefString("order");
		if(paymentType!=null && paymentType.equals("cod")){
			Log.d("Payment","handlePaymentResult-orderCompleted =false and type = cod");
			handleCodPayment(data, orderId);
		}
		else{
			Log.d("Payment","handlePaymentResult-orderCompleted =false and type = payuredirect");
			handleOnlinePaymentResult(data,true);
		}

	}
	//handle response from payment Screen.
	private void handleCodPayment(Intent data, String orderId){
		Log.d("Payment","handleCodPayment");
		try {
			// A missing or malformed payment_json ends in the My Orders alert;
			// otp_confirmation_needed opens confirmation in the online flow, otherwise the order
			// completes.
			String paymentJsonStr = data.getStringExtra("payment_json");
			JSONObject paymentJson = new JSONObject(paymentJsonStr);
			Map<String, String> map = new HashMap<>();
			map.put("buy_complete_cod_new", orderId);
			if(paymentJson.optBoolean("otp_confirmation_needed")){
				showCheckoutConfirmation(orderId, paymentJsonStr, true);
			}
			else{
				CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete", map);
				// singlePageCart decides how many screens the thank-you flow pops.
				showPurchaseThankYouScreen(orderId, paymentJsonStr,singlePageCart, false);
			}

		} catch (JSONException e) {
			Log.d("DevLog","handleCodPayment-paymentJson");
			showRequestError("We could not confirm your order. Please check My Orders.");
		}
	}

	//handle response from online payment Screen.
	private void handleOnlinePaymentResult(Intent data,boolean policiWeb){
		// Three outcomes: order_completed shows the thank-you screen from json_result; a SUCCESS
		// result is confirmed with the server first; FAILURE shows an alert. Any other or missing
		// result does nothing.
		Log.d("Payment","handleOnlinePaymentResult and type = payuredirect");
		String result = data.getStringExtra("result");
		// Final so the server callback below can use it after this method returns.
		final String orderId = data.getStringExtra("order_number");
		Map<String, String> map = new HashMap<String, String>();
		if(policiWeb)
			map.put("buy_complete_online_new", orderId);
		else
			map.put("buy_complete_online_new", orderId);
		if(data.getBooleanExtra("order_completed",false)) {
			Log.d("Payment", "handleOnlinePaymentResult and orderCompleted= true");
			String paymentJsonStr = data.getStringExtra("json_result");
			CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete", map);
			showPurchaseThankYouScreen(orderId, paymentJsonStr, singlePageCart, false);
		}
		else if(result!=null && result.equalsIgnoreCase(GodelTracker.PaymentStatus.SUCCESS.toString())){
			Properties headers = new Properties();
			headers.setProperty("Content-Type", "application/json");

			Log.d("Payment","handleOnlinePaymentResult GodelTracker.PaymentStatus.SUCCESS.toString");
			progressDialog = ProgressDialog.show(HomeActivity.this, "", "Payment Successful. Please wait...", true, true);
			CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete", map);
			// Posts an empty JSON body to the order's succeed endpoint; the thank-you screen opens
			// only after that reply, with the reply as its data.
			HttpClientHelper.getInstance().request(1, "shopping_cart/" + orderId + "/dortarix_succeed.json", headers, "{}", new CallbackWrapperStack.CallbackWrapper() {

				@Override
				public void onSucess(Request request,String response, int responseCode, Properties headers) {
					if(HomeActivity.this == null || isFinishing())
						return;

					if(progressDialog!=null)
						progressDialog.dismiss();
					showPurchaseThankYouScreen(orderId, response,singlePageCart, false);
				}

				@Override
				public void onFailed(Request request, int responseCode) {
					showRequestError("Payment received, but we could not confirm your order. Please check My Orders.");
				}

				@Override
				public void onError(Request request, String errorType, String errorMessage, int code) {
					showRequestError("Payment received, but we could not confirm your order. Please check My Orders.");
				}
			});

			Log.d("Payment","handleOnlinePaymentResult After GodelTracker.PaymentStatus.SUCCESS.toString");
		}
		else if(result!=null && result.equalsIgnoreCase(GodelTracker.PaymentStatus.FAILURE.toString())){
			Log.d("Payment","handleOnlinePaymentResult GodelTracker.PaymentStatus.FAILURE.toString()");
			CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete_New_Online_Fail", map);
			showAlertDialog("Payment failed. Please try again.");
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		try {
			Log.d("TAG", "internalDataReceiver onPause");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState){
		Log.d("onSaveInstanceState","called");
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public boolean isDialogOpen() {
		return dialogOpen;
	}

	public void setDialogOpen(boolean dialogOpen) {
		this.dialogOpen = dialogOpen;
	}

	/**
	 * Filled by the PICK_CONTACT result and read by giftSubmitListener; both stay null until a
	 * contact with a phone number is chosen.
	 */
	private String contactName;
	private String contactPhone;

	/**
	 * Sends the picked contact's name and number as a JSON body; on success it closes the message
	 * box and shows the server's status_msg. Properties rejects null values, so a contact must
	 * have been picked first.
	 */
	private OnClickListener giftSubmitListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			progressDialog = ProgressDialog.show(HomeActivity.this,"","Submitting..",true, true);
			Properties headers = new Properties();
			headers.setProperty("Content-Type", "application/json");

			Properties props = new Properties();
			props.setProperty("name", contactName);
			props.setProperty("phonenumber", contactPhone);

			HttpClientHelper.getInstance().request(1, "referral/gift_samsung_offer.json", headers, new JSONObject(props).toString(), new CallbackWrapperStack.CallbackWrapper() {

				@Override
				public void onSucess(Request request,String response, int responseCode, Properties headers) {
					if(HomeActivity.this == null || isFinishing())
						return;
					JSONObject jsonObj;

					try
					{

						jsonObj=new JSONObject(response);
						if(progressDialog!=null)
							progressDialog.dismiss();

						if(messageBox!=null)
							messageBox.dismiss();
						setDialogOpen(false);
						if(jsonObj!=null){
							String message = "" + jsonObj.getString("status_msg");
							showAlertDialog(message);
						}
						
					}catch (JSONException e)
					{
						e.printStackTrace();
						// A reply that is not JSON shows a network-error toast; the progress
						// dialog and message box are then left open.
						Toast.makeText(HomeActivity.this, "Network error. Please try after some time.", Toast.LENGTH_LONG).show();
					}	 
				}

				@Override
				public void onFailed(Request request, int responseCode) {
					
				}

				@Override
				public void onError(Request request, String errorType, String errorMessage,int code) {
					
				}
			});
			
		}
		
	};

	/**
	 * Shows a Loading dialog and opens the contact picker; the PICK_CONTACT result closes that
	 * dialog.
	 */
	private OnClickListener pickContactListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			progressDialog = ProgressDialog.show(HomeActivity.this,"","Loading",true);
			Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(pickIntent, PICK_CONTACT);
		}
	};

	/**
	 * Opens a message box whose button launches a chooser to share subject and body as plain text;
	 * the result returns through the share request code and updates the same message box.
	 */
	public void showSamsungOfferClientSideShareMessage(String title, String message, String buttonText, final String subject, final String body) {
		showMessageBox(title, message, buttonText, new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				shareIntent.putExtra(Intent.EXTRA_TEXT, body);
				shareIntent.setType("text/plain");
				startActivityForResult(Intent.createChooser(shareIntent,"Gift Shopora credits to a friend"), SHARE_SAMSUNG_OFFER_CLIENT_SIDE);
			}
		});
	}


	/**
	 * Closes the message box and clears dialogOpen.
	 */
	private OnClickListener dismissMessageListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(messageBox!=null)
				messageBox.dismiss();
			setDialogOpen(false);
		}
	};

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		lowMemory = true;
		Log.e("HomeActivity", "app is running on low memory");
	}

	public boolean isLowMemory() {
		return lowMemory;
	}

	/**
	 * Fades the toolbar image in from transparent at 90% width to full size over 900 ms, after a
	 * 300 ms delay.
	 */
	private void animateToolbarImage(Toolbar toolbar){
		ImageView imageView = (ImageView) toolbar.findViewById(R.id.toolbar_image);
		if(imageView!=null){
			imageView.setAlpha(0f);
			imageView.setScaleX(0.9f);
			imageView.animate().alpha(1f).scaleX(1f).setStartDelay(300).setDuration(900).setInterpolator(AnimUtils.getFastOutSlowInInterpolator(this));
		}
	}

	/**
	 * Pops the cart screens, two for a multi-page cart and three for a single-page one, then shows
	 * the transaction result for the given checkout.
	 */
	public void showOrderSuccess(Checkout checkout,ShoppingCart shoppingCart, boolean singlePageCart){
		onBackPressed();
		onBackPressed();
		if(singlePageCart) {
			onBackPressed();
		}
		FragmentTransactionResult resultDialog=new FragmentTransactionResult();
		resultDialog.setArgs(checkout,shoppingCart);
		DisplayUtils.showFragment(this, resultDialog, "transaction_status");
	}
	/**
	 * Config-driven popup: shows when show_popup is true, curPage equals page, and frequency_hours
	 * have passed since the dovahkin time. The first call stores now, so nothing shows until a
	 * full period has passed.
	 */
	public void showDynamicPopup(String curPage){
		String dynamicPopupCat = AppConfig.getInstance().get("dynamic_popup_tinder", "{'show_popup':'false'}");
        try {
            JSONObject dynamicPopupConf = new JSONObject(dynamicPopupCat);
            
            if(dynamicPopupConf.optString("show_popup").equals("true")) {
                // Hours become milliseconds, e.g. 24 becomes 86,400,000; a missing value makes
                // Float.valueOf throw, and the catch below only logs it.
                float frequency =  Float.valueOf(dynamicPopupConf.optString("frequency_hours")) * 60 *60 * 1000;
                String screen = dynamicPopupConf.optString("page");
                
                if((SharedPref.getInstance().getPref("dovahkin") == null)){
                    SharedPref.getInstance().setPref("dovahkin", System.currentTimeMillis());
                }
                
                Long lastPopupTime = Long.valueOf(SharedPref.getInstance().getPref("dovahkin").toString());
                
                if((System.currentTimeMillis() - lastPopupTime) > frequency && curPage.equals(screen)) {
                    
                    FragmentDialog imdDialog = FragmentDialog.initiate();
                    String imageUrl= dynamicPopupConf.optString("image_url");
                    final String target_url = (dynamicPopupConf.optString("target_url"));
                    String title = (dynamicPopupConf.optString("title"));
                    String content = (dynamicPopupConf.optString("content"));
                    imdDialog.setImage(imageUrl, new FragmentDialog.ImageOnClickCallback() {
                        @Override
                        public void clicked() {
                            UrlUtil.openUrl(target_url, HomeActivity.this);
                        }

                        @Override
                        public void closeButtonClicked() {
                        }
                    });

                    if(!StringUtils.isEmpty(title))
                        imdDialog.setTitle(title);
                    if(!StringUtils.isEmpty(content))
                        imdDialog.setContent(content);
                    imdDialog.show(getSupportFragmentManager(),"dynamic_popup");

                    // The timestamp is updated only when the popup is shown, which starts the next
                    // period.
                    SharedPref.getInstance().setPref("dovahkin", System.currentTimeMillis());

                }
            }
        }catch (Exception ex){
            Log.e("JSONEXCEPTION", "|==> " + ex);
            ex.printStackTrace();
        }
	}

}
