/*
 * Shows one product's detail screen and keeps it in step with a network response. onViewCreated
 * calls loadProductDetails, which requests recommendations/<slug>.json with the fragment itself as
 * the callback, and onSucess parses the body into product and renders sizes, the price block, the
 * tab pager, the image slider and analytics events. When a Product is passed to the constructor,
 * the image, sizes and similar-products carousel are drawn at once and the response fills in the
 * rest; a slug-only instance waits for the response. Failures and errors show a Retry snack bar
 * that calls loadProductDetails again. A separate callback handles the pincode delivery check, and
 * the click handlers read the shared aQuery and product fields, so they expect onViewCreated to
 * have run and, for product data, the load to have finished.
 */
package com.selbedex.android.pdp;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.madstreetden.controllers.MSDevents;
import com.madstreetden.controllers.MSDtrackUtils;
import com.madstreetden.controllers.MSDutils;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.Init;
import com.selbedex.android.R;
import com.selbedex.android.adapter.ImageSlidePagerAdapter;
import com.selbedex.android.animation.CustomViewPager;
import com.selbedex.android.animation.ZoomOutPageTransformer;
import com.selbedex.android.fragment.FeedView;
import com.selbedex.android.fragment.MultipleSellers;
import com.selbedex.android.fragment.Productinfo;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.listener.CollectionListener;
import com.selbedex.android.listener.SnackBarButtonListener;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.SizeOption;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.progress.ProgressLayout;
import com.selbedex.android.recommendation.VisualSimilariyResultsAdapter;
import com.selbedex.android.stats.StatsManager;
import com.selbedex.android.stats.ViewName;
import com.selbedex.android.tutorial.Tutorial;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.FacebookEvents;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.JsonParserUtil;
import com.selbedex.android.util.MSDEventUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.SnackBar;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.TypefaceHelper;
import com.selbedex.android.view.CircleIndicator;
import com.selbedex.android.view.ViewPagerWrapper;

import especial.core.model.ProductList;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.selbedex.android.view.HorizontalListView;
import com.selbedex.android.model.RecommendationBean;

/**
 * Product details screen: images, sizes, delivery check and visually similar products.
 */
@EvdezoInclude
public class ProductDetailsFragmentNew extends SelbedexFragment implements View.OnClickListener, Animation.AnimationListener, CallbackWrapperStack.CallbackWrapper {

    /**
     * SCREEN_NAME is reported by onResume and getScreenName; TAG is the analytics category for the
     * carousel show, hide and click events and the log tag in onDestroyView.
     */
    public static final String SCREEN_NAME = "Details Page";
    public static final String TAG = "Details Page";
	/**
	 * Holds the snack bar from the latest showRetrySnackBar call; each call replaces it.
	 */
	private Snackbar snackBar;

	/**
	 * Pager adapter for the details tabs, filled by setupPager through addPage before it is set on
	 * the pager. It also tracks the fragment instances the pager actually holds, which can differ
	 * from the objects in fragments after state restore.
	 */
	@EvdezoInclude
    class PdpPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * fragments and pageTitles are parallel lists: index i in both describes page i, and
         * addPage is the only place that appends, so they stay the same length.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> pageTitles = new ArrayList<>();

        public PdpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps a position to the live fragment returned by instantiateItem. onPageSelected reads
         * position 1 from here to reach the seller tab.
         */
        SparseArray<Fragment> fragmentCache = new SparseArray();
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment restored from saved state rather than
            // calling getItem, so the cached object is the one to talk to.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            ((SparseArray)fragmentCache).put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removed before the superclass call so the cache only holds pages that are still
            // attached.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Called by the state adapter only when it has no saved instance for the position; it
            // returns the same object that addPage stored.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Appends a page and its tab title together; setupPager adds every page before setAdapter,
         * so the count is fixed once the pager sees it.
         */
        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            pageTitles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }

    /**
     * Built on the root view in onViewCreated. The check button, the pin-change link and
     * showRetrySnackBar all use it, so they depend on onViewCreated having run first.
     */
    AQuery aQuery;
    /**
     * Set to true in startAppIndexing just before the price block is rendered, and passed to
     * DisplayUtils.renderBasicProductDetails both there and in onSucess.
     */
    boolean basicDetailsShown;
    ViewPagerWrapper viewPagerWrapper;
    PdpPagerAdapter pagerAdapter;
    /**
     * Assigned only in setupRecommendations, which runs only when a product with an image was
     * passed in. refreshUI and the delivery parse-error path stop its refresh animation.
     */
    ProgressLayout progressLayout;
    /**
     * Time in milliseconds of the last carousel scroll event sent; the scroll listener uses it to
     * send at most one event per second.
     */
    long lastScrollEventTime;
    /**
     * The similar-products carousel, assigned only in setupRecommendations; onSucess fills it only
     * when it is non-null.
     */
    public HorizontalListView mView;
    /**
     * Remembered parent of mView, used by the similarity click to put mView back if it has been
     * removed from its parent.
     */
    public ViewGroup mViewParent;

    /**
     * Container holding the carousel and its close control; the similarity and closeSimilar clicks
     * slide it in and out.
     */
    View similarView;
	LinearLayout closeSimilarButton;
    /**
     * The last recommendations URL built by loadProductDetails; onStart copies it into slugMap
     * under "imageUrl".
     */
    public String productUrl;
	/**
	 * Appended to the request as is_permalink=true when set, and saved and restored with the
	 * instance state.
	 */
	private boolean permalink;
    public SizeSelectionFragmentNew sizeSelectionFragment;
    /**
     * Created in onCreateView and filled in onStart with the slug and the product URL.
     */
    public Map<String, Object> slugMap;
	/**
	 * Makes startAppIndexing render the basic details only once per instance.
	 */
	private boolean detailsRendered;
    /**
     * Non-null once the slider is set up, which makes setupImageSlider return early; onDestroy
     * clears it.
     */
    private com.selbedex.android.animation.CustomViewPager imagePager;
    private PagerAdapter imageAdapter;
    private LayoutInflater layoutInflater;
    /**
     * Recreated in each onCreateView from the inflater and attached to the collection add and
     * remove buttons for stylists.
     */
    public CollectionListener collectionListener = null;
    /**
     * Handles the size guide, add-to-cart, share and like taps; onDestroy sets it to null.
     */
    PdpClickListenerNew clickListener = new PdpClickListenerNew(this);

    /**
     * True only while carouselReceiver is registered, so onDestroy unregisters it once and only if
     * needed.
     */
    private boolean carouselReceiverRegistered;
    /**
     * Receives the "pdp_tutorial_scroll" local broadcast and moves the screen to the details tabs
     * as the Info button does.
     */
    private BroadcastReceiver carouselReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver", "Got message: " + "recieved");
            infoButtonClicked();
        }
    };

	    /**
	     * Handles the delivery_status.json response from the Check button. Errors and failures
	     * replace "Checking delivery information..." with a try-again message.
	     */
	    private CallbackWrapperStack.CallbackWrapper deliveryCallback = new CallbackWrapperStack.CallbackWrapper() {

        @Override
        public void onError(Request request, String response, String message, int responseCode) {
            showDeliveryError();
        }

        @Override
        public void onFailed(Request request, int responseCode) {
            showDeliveryError();
        }

        private void showDeliveryError() {
            View viewRoot = getView();
            // The response can arrive after the view is gone; then the message is not shown.
            if (viewRoot != null) {
                ((AQuery) new AQuery(viewRoot).id(R.id.message_check_delivery).text("Unable to check delivery. Please try again later.")).visible();
            }
        }

	        @Override
	        public void onSucess(Request request, String response, int responseCode, Properties headers) {
	            View viewRoot = getView();
	            // Drops the response when the view is gone or the activity is finishing, since
	            // every step below writes to views.
	            if (viewRoot == null || getActivity() == null || getActivity().isFinishing()) {
	                return;
	            }
	            try {
                    String deliveryString = null;
                    AQuery aq = new AQuery(viewRoot);
                    if(response != null) {
                        // The flags come from the delivery_status_data object; optBoolean gives
                        // false for a missing key.
                        JSONObject jsonObject = new JSONObject(response).optJSONObject("delivery_status_data");
                        boolean cod = jsonObject.optBoolean("cod");
                        boolean delivery = jsonObject.optBoolean("delivery");
                        if(cod && delivery){
	                            // Example: cod true, delivery true, min 3, max 5 gives "Delivery
	                            // in 3-5 working days. COD Available".
	                            deliveryString = "Delivery in " + jsonObject.optString("min_delivery_time") + "-" + jsonObject.optString("max_delivery_time") + " working days. COD Available";
                            // The entered pincode is saved only for a deliverable response, and
                            // only when the config value "pincode_pdp_check" (default "true")
                            // equals "true" in any case.
                            if (AppConfig.getInstance().get("pincode_pdp_check", "true").equalsIgnoreCase("true")) {
                                SharedPref.getInstance().setPref("pincode", aq.id(R.id.pin_text).getText().toString());
                            }
                        }
                        else
                        if((cod == false && delivery == true)){
	                            deliveryString = "Delivery in " + jsonObject.optString("min_delivery_time") + "-" + jsonObject.optString("max_delivery_time") + " working days. COD NOT Available";
                            if (AppConfig.getInstance().get("pincode_pdp_check", "true").equalsIgnoreCase("true")) {
                                SharedPref.getInstance().setPref("pincode", aq.id(R.id.pin_text).getText().toString());
                            }
                        }
                        else
                        if((cod == false && delivery == false)){
	                            // When delivery is not possible, the pincode is not saved.
	                            deliveryString = "Delivery NOT Available ";
                            Map<String, Object> eventsData = new HashMap<>();
                            eventsData.put("pincode", aq.id(R.id.pin_text).getText().toString());
                        }
                    }
                    else{
	                            // A null response body shows a fixed 5-10 day message with COD.
	                            deliveryString = "Delivery in 5-10 working days. COD Available";
                        }

                        ((AQuery) aq.id(R.id.message_check_delivery).text(deliveryString)).visible();

                } catch (JSONException e) {
                    // A malformed body shows a toast and stops the refresh animation when
                    // progressLayout has been set.
                    Toast.makeText(getActivity().getApplicationContext(), "Unable to process due to an error. Please try again later.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    if (progressLayout != null) {
                        progressLayout.setRefreshing(false);
                    }
                }
            }
        }
    ;
    boolean resumeCarousel = true;
    boolean pendingRefresh = false;
    /**
     * Gates carousel scroll events; item clicks set it to true.
     */
    boolean carouselTrackingEnabled = true;
    /**
     * recommendations is the adapter's own recoList object, so clearing and filling it in
     * refreshUI changes the adapter's data directly before notifyDataSetChanged.
     */
    VisualSimilariyResultsAdapter similarAdapter = new VisualSimilariyResultsAdapter();
    ArrayList<RecommendationBean> recommendations = similarAdapter.recoList;
    /**
     * Height in pixels of the price block, measured in startAppIndexing and used for the bottom
     * margin built in the similarity click.
     */
    int priceBlockHeight = 0;
    /**
     * The product this fragment is presenting.
     */
    Product product;

	/**
	 * Slug or id used in the recommendations URL, in analytics labels, and saved with the instance
	 * state.
	 */
	public String slugOrId;
    /**
     * Set only by the Product constructor; onDetach clears this feed's productDetailsFragment
     * reference.
     */
    FeedView feedView;
    private static boolean initialized = false;
    private ProductList.Product listProduct;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProductDetailsFragmentNew() {
    }

    /**
     * Slug-only instance: product stays null until onSucess creates and fills it from the
     * response.
     */
    public ProductDetailsFragmentNew(String slugOrId) {
        this.slugOrId=slugOrId;
    }

    /**
     * With a Product, onViewCreated can show the image, sizes and carousel before the network
     * response arrives.
     */
    public ProductDetailsFragmentNew(Product p, FeedView fedView) {
        this.product = p;
        this.slugOrId = p.getSlug();
        this.feedView = fedView;
    }

    /**
     * Stores the list product only; slugOrId is not set by this constructor.
     */
    public ProductDetailsFragmentNew(ProductList.Product product) {
        this.listProduct =product;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Constructs Init with the activity when AppConfig is not yet initialized, since this
        // method and later callbacks read AppConfig values.
        if (!AppConfig.getInstance().isInitialized()){
            new Init(getActivity(),null);
        }

        // Only the slug and permalink flag survive recreation (see onSaveInstanceState). product
        // and feedView are not restored, so the product is rebuilt from the network response.
        if (savedInstanceState != null) {
            slugOrId=savedInstanceState.getString("product_slug");
            permalink = savedInstanceState.getBoolean("permalink", permalink);

        }
        // The listener is created per view from this inflater and kept for the stylist collection
        // buttons.
        collectionListener = new CollectionListener(inflater);
        this.layoutInflater=inflater;
        View rootView = inflater.inflate(R.layout.fragment_product_details_new, container, false);
		// The image pager fills the window height minus dpToPixel(240); for example a 1920-pixel
		// window where 240 dp is 720 px gives a 1200-pixel pager.
		CustomViewPager pager = (CustomViewPager) rootView.findViewById(R.id.product_details_image_pager);
        if (pager != null) {
            RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.product_details_image_pager).getLayoutParams();
            relParams.height = DisplayUtils.windowHeight - DisplayUtils.dpToPixel(240, getActivity());
            pager.setLayoutParams(relParams);
        }
        // The loading placeholder gets the same height so swapping it for the pager does not shift
        // the layout; this is done only when the pager exists.
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image_duing_load);
        if (pager != null) {
            RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.image_duing_load).getLayoutParams();
            relParams.height = DisplayUtils.windowHeight - DisplayUtils.dpToPixel(240, getActivity());
            imageView.setLayoutParams(relParams);
        }
        slugMap = new HashMap<>();
        Button checkBtn=(Button)rootView.findViewById(R.id.check_button);
        // Starts a delivery check for the entered pincode; the product id comes from the loaded
        // product.
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG","Clicked");
                String pincode=aQuery.id(R.id.pin_text).getText().toString();
                Log.d("TAG","Click check"+pincode);

                // The trimmed pincode must have exactly 6 characters: "560001" goes ahead, "5600"
                // shows the invalid toast.
                if(pincode.toString().trim().length()==6){

                    Properties headers = new Properties();
                    headers.setProperty("Content-Type", "application/json");
                    ((AQuery) aQuery.id(R.id.message_check_delivery).text("Checking delivery information...")).visible();

                    // Example: product id 42 and pincode 560001 give
                    // "products/42/delivery_status.json?zipcode=560001".
                    String deliveryStatusUrl = "products/" + getProduct().getProductId() + "/delivery_status.json";
                    deliveryStatusUrl = deliveryStatusUrl + "?zipcode=" + pincode;
                    Map<String, Object> eventsData = new HashMap<>();
                    eventsData.put("Product ID", getProduct().getProductId());
                    eventsData.put("Category", getProduct().getCategory());
                    eventsData.put("Pincode", pincode.toString());
                    CommonAnalyticsUtil.getInstance().trackEvent("Delivery Check Button Click", eventsData);
                    HttpClientHelper.getInstance().request(0, deliveryStatusUrl, headers, null, deliveryCallback);
                }
                else{
                    Toast.makeText(getContext(),"Pincode is invalid",Toast.LENGTH_SHORT).show();
                }


            }
        });
        // Opens a feed of the brand's products at "/online-store/<brandSlug>.json"; it reads
        // product, so it relies on the product being loaded.
        rootView.findViewById(R.id.btn_more_products_by_brand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG","More Dresses Clicked");
                String url="/online-store/"+product.getBrandSlug()+".json";
                FeedView feedView = new FeedView(url,getActivity());
                DisplayUtils.showFragment(getActivity(), feedView, url);

            }
        });
        // Opens the category feed at "/latest/<pc_slug>.json", built from the product's pc_slug.
        rootView.findViewById(R.id.btn_more_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG","More Category Clicked"+"::"+product.getPc_slug()+"::"+product.getSlug());
                String url="/latest/"+product.getPc_slug()+".json";
                FeedView feedView = new FeedView(url,getActivity());
                DisplayUtils.showFragment(getActivity(), feedView, url);

            }
        });

        TextView tvChangePinCode=(TextView)rootView.findViewById(R.id.tv_change_delivery_pin);
        // Reveals the pincode entry row and clears any earlier delivery message, then relabels
        // this link "Check" and hides it; INVISIBLE keeps its space in the layout.
        tvChangePinCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG","Click Check");
                // The first branch is taken when the link still reads "Check Delivery Option" in
                // any case; otherwise the heading is also reset to "Check Delivery Options".
                if(((TextView)v).getText().toString().equalsIgnoreCase("Check Delivery Option")){
                    ((AQuery) aQuery.id(R.id.ll_delivery_check_container)).visibility(View.VISIBLE);

                    ((AQuery) aQuery.id(R.id.message_check_delivery)).text("");

                }else{
                    ((AQuery) aQuery.id(R.id.tv_check_delivery_option)).text("Check Delivery Options");

                    ((AQuery) aQuery.id(R.id.message_check_delivery)).text("");
                    ((AQuery) aQuery.id(R.id.ll_delivery_check_container)).visibility(View.VISIBLE);

                }

                ((AQuery) aQuery.id(R.id.tv_change_delivery_pin).text("Check")).visibility(View.INVISIBLE);

            }
        });

        // Registered only while the tutorial has not been shown. onDestroy unregisters it if it
        // was registered, and the broadcast scrolls to the details tabs.
        if (!SharedPref.getInstance().getPrefBool("pdp_tutorial_shown")) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(carouselReceiver, new IntentFilter("pdp_tutorial_scroll"));
            carouselReceiverRegistered = true;
        }
        return rootView;
    }

	/**
	 * Always adds the Product Details page and adds a MultipleSellers page only when the product
	 * has merged seller details. The result is written to the AppConfig value
	 * "enable_multi_seller_view", which the page listener and the hide check below read, so that
	 * value is shared through AppConfig rather than kept in this fragment.
	 */
	private void setupPager(final ViewPager viewPager, Product product) {
		pagerAdapter.addPage(new Productinfo(product), "Product Details");
		if (product.getMergedProductDetails() == null||product.getMergedProductDetails().isEmpty()) {
			AppConfig.getInstance().set("enable_multi_seller_view", "false");
		} else {
			AppConfig.getInstance().set("enable_multi_seller_view", "true");
			pagerAdapter.addPage(new MultipleSellers(product),
					"Multiple Sellers ");
		}
		viewPager.setAdapter(pagerAdapter);
		// With at most two pages, a limit of 2 keeps both pages alive while either is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				Log.d("TAG", "onPageSelected ::"+AppConfig.getInstance().get("enable_multi_seller_view", "false")+"\n position::"+arg0);
				// On returning to the first tab, the seller tab is told to manage its expanded
				// view. The live instance is taken from fragmentCache.
				if (AppConfig.getInstance().get("enable_multi_seller_view", "false").equalsIgnoreCase("true") && arg0 == 0) {
					Fragment sellers = pagerAdapter.fragmentCache.get(1);
					if (sellers instanceof MultipleSellers) {
						((MultipleSellers) sellers).manageExpandedView();
					}
				}

			}
        });
        // Hides the pager, the tabs and their separator when the product has no info, no
        // description and no seller tab.
        if (product.getProductInfo().isEmpty() && product.getDescription().isEmpty() && AppConfig.getInstance().get("enable_multi_seller_view").equalsIgnoreCase("false")) {
			viewPager.setVisibility(View.GONE);
			getView().findViewById(R.id.details_tabs).setVisibility(View.GONE);
			getView().findViewById(R.id.separator_v_2).setVisibility(View.GONE);
        }
	}


    /**
     * aQuery must be built before the handlers below and before any retry snack bar, all of which
     * use it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aQuery = new AQuery(getView());
        // Starts the network load right away; the rest of the setup here does not wait for it.
        loadProductDetails();
        ((AQuery)aQuery.id(R.id.feed_bottom_bar)).background(R.drawable.drop_shadow_top);
        ((AQuery)aQuery.id(R.id.similarity)).background(R.drawable.round_corners_right);
        ((AQuery)aQuery.id(R.id.closeSimilar)).background(R.drawable.round_corners_left);
        getView().findViewById(R.id.tv_size_guide).setOnClickListener(clickListener);
        getView().findViewById(R.id.ButtonAddToCart).setOnClickListener(clickListener);
        getView().findViewById(R.id.ButtonInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                infoButtonClicked();
            }
        });
        getView().findViewById(R.id.closeSimilar).setOnClickListener(this);
        getView().findViewById(R.id.similarity).setOnClickListener(this);
        ImageUtil.loadImage(aQuery.id(R.id.similarity_image), R.drawable.view_similar);
        getView().findViewById(R.id.ButtonShare).setOnClickListener(clickListener);
        getView().findViewById(R.id.like_details_container).setOnClickListener(clickListener);
        // The like icon reflects the product passed in, so a slug-only instance shows it after
        // adjustLikeButton runs in renderProductData.
        if(product!=null) {
            if (product != null && (product.isLiked())) {
                ((AQuery) aQuery.id(R.id.like_image)).image(R.drawable.like_icon);

            } else if (product != null && (!product.isLiked())) {
                ((AQuery) aQuery.id(R.id.like_image)).image(R.drawable.not_like_icon);

            }
        }
        // Ask is shown and Share hidden unless either config value equals "true"; with both at
        // their default "false", Ask is visible.
        if(AppConfig.getInstance().get("disable_app_customer_support", "false").equals("true") == false && AppConfig.getInstance().get("disable_app_customer_support_product_details", "false").equals("true")==false){
            ((AQuery) aQuery.id(R.id.ButtonShare)).gone();
            ((AQuery) aQuery.id(R.id.ButtonAsk)).visible();
        }
        else{
            ((AQuery) aQuery.id(R.id.ButtonShare)).visible();
            ((AQuery) aQuery.id(R.id.ButtonAsk)).gone();
        }



        // On windows narrower than 500 pixels the delivery check button is removed.
        if(DisplayUtils.windowWidth<500){
            getView().findViewById(R.id.ButtonCheckDelivery).setVisibility(View.GONE);
        }
        // Renders the basic details now if product was passed in; for a slug-only instance it
        // returns and onSucess calls it after parsing.
        startAppIndexing();
        // Only a passed-in product with an image gets the placeholder image, stylist buttons,
        // early size options and the carousel setup.
        if (product != null && product.getImage() != null) {
            ImageUtil.loadImage(aQuery.id(R.id.image_duing_load), ImageUtil.getBigImageUrl(product));
            // The is_stylist object is converted with Boolean.parseBoolean of its text, so only
            // "true" in any case shows the collection buttons.
            if (AppConfig.getInstance().getObject("is_stylist") != null && Boolean.parseBoolean(AppConfig.getInstance().getObject("is_stylist").toString())) {
                view.findViewById(R.id.add_collections).setVisibility(View.VISIBLE);
                view.findViewById(R.id.add_collections).setTag(product.getProductId());
                view.findViewById(R.id.add_collections).setOnClickListener(collectionListener);
                view.findViewById(R.id.remove_collection_product).setVisibility(View.VISIBLE);
                view.findViewById(R.id.remove_collection_product).setTag(product.getProductId());
                view.findViewById(R.id.remove_collection_product).setOnClickListener(collectionListener);
            }
            // An empty array makes renderSizeOptions hide the size section.
            SizeOption[] array={};
            renderSizeOptions(getProduct()!= null ? getProduct().getSizes(): array);
            setupRecommendations(view);
        }
        // The retry snack bar area starts hidden.
        aQuery.id(R.id.snack_view).getView().setVisibility(View.GONE);
        ((HomeActivity)getActivity()).showDynamicPopup("ProductDetails");

    }

    /**
     * Selects the first details tab and scrolls the page to COUPON_HEIGHT + 600 over 1000 ms. The
     * event is tracked only when product is set, and any exception from the lookups or casts is
     * caught and ignored.
     */
    public void infoButtonClicked() {
        try {
            if (getView() != null) {
                ((ViewPager) getView().findViewById(R.id.details_viewpager)).setCurrentItem(0, true);
                ObjectAnimator animator = ObjectAnimator.ofInt((NestedScrollView) getView().findViewById(R.id.scrollable_area), "scrollY", DisplayUtils.COUPON_HEIGHT + 600);
                animator.setDuration(1000);
                animator.start();
                Map<String, Object> eventData = new HashMap<String, Object>();
                if (product != null) {
                    eventData.put("Product ID", "" + product.getProductId());
                    eventData.put("Product Category", product.getCategory());
                    CommonAnalyticsUtil.getInstance().trackEvent("Info Button Click", eventData);
                }

            }
        } catch (Exception e) {
        }

    }

    /**
     * The fragment is set as listener on the carousel slide animations in onClick; these callbacks
     * take no action.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Replaces the carousel contents with one RecommendationBean per element; a null or empty
     * array leaves the carousel as it is.
     */
    public void refreshUI(JSONArray array) {
        if (array != null&&array.length()>0) {
            try {
                // This path is reached only after setupRecommendations, which assigned
                // progressLayout, so the spinner can be stopped here.
                getView().findViewById(R.id.similarity).setVisibility(View.VISIBLE);
                progressLayout.setRefreshing(false);
                recommendations.clear();
                // MAX_LENGTH is set to the number of items; 8 elements give MAX_LENGTH 8 and 8
                // beans.
                similarAdapter.MAX_LENGTH = array.length();
                // Beans are built into toAdd first and added to the shared list in one step after
                // all of them parse.
                ArrayList toAdd = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    toAdd.add(new RecommendationBean(array.getJSONObject(i), ""));
                }
                recommendations.addAll(toAdd);
                similarAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
				progressLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Renders sizes and the basic price details once per instance, when product is set and the
     * view exists; detailsRendered prevents a second pass.
     */
    private void startAppIndexing() {

        if (!detailsRendered && product != null) {
            View view = getView();
            if (view == null) {
                return;
            }
			basicDetailsShown = true;
			if (getProduct() != null) {
				renderSizeOptions(getProduct().getSizes());
			}
			((LinearLayout) getView().findViewById(R.id.product_price_details)).removeAllViewsInLayout();
			String flagForMulti=AppConfig.getInstance().get("enable_multi_seller_view", "false");
			DisplayUtils.renderBasicProductDetails(view, product, this.layoutInflater, "pdp",basicDetailsShown,flagForMulti);
			LinearLayout viewRoot = (LinearLayout) view.findViewById(R.id.product_price_details);
			// measure(0, 0) passes UNSPECIFIED specs, so the measured height is the block's
			// natural content height, stored in priceBlockHeight.
			viewRoot.measure(0, 0);
			int height = viewRoot.getMeasuredHeight();
			priceBlockHeight = height;
			detailsRendered = true;
		}

    }
    /**
     * Starts the Tutorial activity with the preference key as its name, only while
     * "pdp_tutorial_shown" is false; onSucess calls it after each successful load.
     */
    public void showTutorial() {
        if (!SharedPref.getInstance().getPrefBool("pdp_tutorial_shown")) {
            Intent intent = new Intent(getActivity(), Tutorial.class);
            intent.putExtra("tutorial_name", "pdp_tutorial_shown");
            startActivity(intent);
        }
    }

    /**
     * Sets up the product image slider once; it returns when a slider already exists, there is no
     * product, the product has no images, or no root view is given.
     */
    private void setupImageSlider(View rootView) {
        if (imagePager != null || product == null || product.getImagesProduct() == null || product.getImagesProduct().length <= 0 || rootView == null) {
            return;
        }
        imagePager = (com.selbedex.android.animation.CustomViewPager) rootView.findViewById(R.id.product_details_image_pager);
        CircleIndicator circularIndicator = (CircleIndicator) rootView.findViewById(R.id.circular_indicator);
        // Image pages are child fragments of this fragment, so their lifecycle follows it.
        imageAdapter= new ImageSlidePagerAdapter(getChildFragmentManager(), product.getImagesProduct(), product.getImageHeight(), product.getImageWidth());
        imagePager.setAdapter(imageAdapter);
        imagePager.setPageTransformer(true, new ZoomOutPageTransformer());

        imagePager.setVisibility(View.VISIBLE);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each page change sends an analytics event and an MSD image swipe event with the
                // product's slug, category and price.
                GoogleAPIUtil.getInstance().trackEvent("Details Page", "Image Changed", "");
                MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME,MSDevents.EVENTimage_swipe,MSDevents.KEY_UUID,
						MSDtrackUtils.getDeviceID(getActivity()),MSDevents.KEY_SourceProductID,product.getSlug(),
                        MSDevents.KEY_SourceCategoryID,product.getCategory(),MSDevents.KEY_ProductPrice,MSDutils.getPrice(product.getPrice()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The dot indicator is attached only when there is more than one image.
        if (product.getImagesProduct().length > 1) {
            circularIndicator.setViewPager(imagePager);
        }
    }

	/**
	 * loadProductDetails ran in onViewCreated, which comes before onStart, so productUrl is
	 * already set when it is copied into slugMap.
	 */
	@Override
    public void onStart() {
        super.onStart();
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Started", "");
        slugMap.put("slug", slugOrId);
        slugMap.put("imageUrl", getProductUrl());

    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    /**
     * Shows the loading view and hides the bottom bar content, using a fresh AQuery on the current
     * view.
     */
    public void showLoading() {
        AQuery aQuery = new AQuery(getView());
        ((AQuery)aQuery.id(R.id.productLoading)).visible();
        ((AQuery)aQuery.id(R.id.feed_bottom_bar_content)).gone();
    }

    /**
     * Undoes showLoading and also shows the side bars and hides the spinner.
     */
    public void hideLoading() {
        AQuery aQueryLocal = new AQuery(getView());
        ((AQuery)aQueryLocal.id(R.id.productLoading)).gone();
        ((AQuery)aQueryLocal.id(R.id.progressSpinner)).gone();
        ((AQuery)aQueryLocal.id(R.id.feed_bottom_bar_content)).visible();
        ((AQuery)aQueryLocal.id(R.id.feed_side_bar)).visible();
        ((AQuery)aQueryLocal.id(R.id.feed_side_bar_left)).visible();

    }
    /**
     * Example: slug "red-dress" with permalink set gives
     * "recommendations/red-dress.json?is_permalink=true". The Retry action of the snack bar calls
     * this again.
     */
    public void loadProductDetails(){
        String url = "recommendations/"+slugOrId+".json";
		if (isPermalink())
			url = url + "?is_permalink=true";
        productUrl = url;
        HttpClientHelper.getInstance().request(0, url, null, null, this);
    }
    public String getProductUrl(){
        return productUrl;
    }

    /**
     * Ignored once the view or activity is gone; otherwise loading ends and a Retry snack bar with
     * the request URL appears.
     */
    @Override
    public void onFailed(Request request,int responseCode) {
        View viewRoot = getView();
        if (viewRoot == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        hideLoading();
        showRetrySnackBar(request.url().toString(), "Looks like something went wrong");
    }

    /**
     * Ignored once the view or activity is gone; a missing product is created empty so
     * parseProductFull can fill it.
     */
    @Override
    public void onSucess(Request request, String response, int responseCode, Properties headers) {
        View viewRoot = getView();
        if (viewRoot == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (product == null) {
            product = new Product();
        }
        // When parsing fails, the else branch treats it as a connection problem and offers Retry.
        if(JsonParserUtil.parseProductFull(product, response)){
            hideLoading();
            if (product != null) {
                renderSizeOptions(product.getSizes());
            }
            startAppIndexing();
			// For a product with merged sellers the price block drawn by startAppIndexing is
			// cleared and drawn again with the multi-seller flag passed as "false".
			if (product.getMergedProductDetails() == null
					|| product.getMergedProductDetails().isEmpty()) {
			} else {
				((LinearLayout) getView().findViewById(
						R.id.product_price_details)).removeAllViewsInLayout();
				DisplayUtils.renderBasicProductDetails(getView(), product,
						this.layoutInflater,"pdp",basicDetailsShown,"false");
			}

            renderProductData(product);
            // The similar items fill the carousel where one was set up (a product from a feed).
            if (mView != null) {
                refreshUI(product.getViusalRecommendationsJsonArray());
            }
            StatsManager.addStat(product.getActivityObjectId(), ViewName.PDP,1);
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Data Loaded", "");

            onDataLoaded();
            ((ProgressLayout)getView().findViewById(R.id.progressSpinner)).setRefreshing(false);
            aQuery.id(R.id.snack_view).getView().setVisibility(View.GONE);
            showTutorial();
        }
        else{
            hideLoading();
            showRetrySnackBar(request.url().toString(), "no internet connection");
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Data Load Error", slugOrId);
            Map<String,Object> map = new HashMap<String,Object>();
			map.put("slugOrId", slugOrId);
			((ProgressLayout)getView().findViewById(R.id.progressSpinner)).setRefreshing(false);

		}
    }

    /**
     * Ignored once the view or activity is gone; otherwise the snack area, loading views and
     * spinner are hidden before the Retry snack bar is shown.
     */
    @Override
    public void onError(Request request, String response, String message, int responseCode) {
        View viewRoot = getView();
        if (viewRoot == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        viewRoot.findViewById(R.id.snack_view).setVisibility(View.GONE);
        hideLoading();
		    ((ProgressLayout) viewRoot.findViewById(R.id.progressSpinner))
        .setVisibility(View.GONE);
        String text = "Looks like something went wrong";
        // Negative codes mean no usable connection; 503 and 553 have their own texts, and any
        // other code such as 404 keeps "Looks like something went wrong".
        if (responseCode < 0) {
            text = "Check your internet connection ";
        } else {
            switch (responseCode) {
                case 503:
                    text = "Something went wrong.We are working on it";
                    break;
                case 553:
                    text = "Heavy traffic! we'll clear the queue for you";
                    break;
            }
        }
        showRetrySnackBar(request.url().toString(), text);
    }

    /**
     * Builds a Retry snack bar on the snack_view frame, adds its view into that frame and makes
     * the frame visible; Retry calls loadProductDetails.
     */
    private void showRetrySnackBar(final String url, String text) {
        snackBar = SnackBar.getCustomSnackBarText(aQuery.id(R.id.snack_view).getView(), text, "Retry",this.getActivity(),new SnackBarButtonListener() {
            @Override
            public void onActionButtonClick() {
                loadProductDetails();
            }
        });
            snackBar.show();
            ((FrameLayout) getView().findViewById(R.id.snack_view)).addView(snackBar.getView());
            aQuery.id(R.id.snack_view).getView().setVisibility(View.VISIBLE);
    }

    /**
     * Walks the tab strip (the first child of the TabLayout) and each tab's children, setting the
     * font on every TextView. It must run after setupWithViewPager has created the tabs.
     */
    private void applyTabTypeface(TabLayout tabs) {
        ViewGroup vg = (ViewGroup)tabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup)vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    TypefaceHelper.getInstance().setTypeface((TextView)tabViewChild, "mon-reg.otf");
                }
            }
        }
    }

    /**
     * Builds the details tabs, image slider, like state, stamp and content-view events for the
     * parsed product; a new PdpPagerAdapter is created on each call.
     */
    public void renderProductData(final Product product) {

        final View rootView = getView();
        if (rootView == null) {
            return;
        }
        final AQuery aq = new AQuery(rootView);
        viewPagerWrapper = (ViewPagerWrapper) rootView.findViewById(R.id.details_viewpager);
        pagerAdapter = new PdpPagerAdapter(getChildFragmentManager());
        setupPager(viewPagerWrapper,product);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.details_tabs);
        tabLayout.setupWithViewPager(viewPagerWrapper);
        applyTabTypeface(tabLayout);
		// The complete-look row is hidden only when looks is non-null and empty; a null looks
		// array leaves it visible.
		if (getProduct().getLooks() != null && getProduct().getLooks().length == 0) {
			((AQuery) aq.id(R.id.ButtonCompleteLook)).gone();
			((AQuery) aq.id(R.id.LineAfterButtonCompleteLook)).gone();
		} else {
			((AQuery) aq.id(R.id.ButtonCompleteLook)).visible();
			((AQuery) aq.id(R.id.LineAfterButtonCompleteLook)).visible();
		}
        // Replaces the loading placeholder with the slider; setupImageSlider returns early if a
        // slider already exists.
        setupImageSlider(rootView);
        ((AQuery) aq.id(R.id.image_duing_load)).gone();
		adjustLikeButton(product);
		// A non-empty stamp is shown; "PURE SILK" and "FACTORY PRICE" each get their own color,
		// any other stamp keeps the layout's color.
		if (!StringUtils.isEmpty(product.getStamp())) {
			((AQuery) aq.id(R.id.product_stamp).visible()).text(product
					.getStamp());
			if ("PURE SILK".equals(product.getStamp()))
				((AQuery) aq.id(R.id.product_stamp)).textColor(Color
						.parseColor("#3232FF"));
			else if ("FACTORY PRICE".equals(product.getStamp()))
				((AQuery) aq.id(R.id.product_stamp)).textColor(Color
						.parseColor("#FF0000"));
		} else {
			((AQuery) aq.id(R.id.product_stamp)).gone();
		}

        // The content-view event is logged only when the Facebook SDK is initialized.
        if(FacebookSdk.isInitialized()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
            Bundle params = new Bundle();
            params.putString("fb_content_type", "product");
            params.putString("fb_content_id", String.valueOf(product.getProductId()));
            params.putString("fb_currency", "INR");
            // Thousands separators are dropped and the first number is logged. "Rs. 1,299" becomes
            // 1299.0 and "1,299.50" becomes 1299.5. A price without digits is logged without a value.
            Double originalPrice = FacebookEvents.parsePrice(product.getOriginalPrice());
            if (originalPrice != null) {
                logger.logEvent("fb_mobile_content_view", originalPrice, params);
            } else {
                logger.logEvent("fb_mobile_content_view", params);
            }
        }

        // Sends an AppsFlyer content-view event with id, currency and category; the map is cleared
        // after the call.
        Map<String, Object> eventValue = new ArrayMap<String, Object>();
        eventValue.put("af_content_id",product.getProductId());
        eventValue.put("af_currency", "INR");
        eventValue.put("Product Category", product.getCategory());
        AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "af_content_view", eventValue);
        eventValue.clear();
	}


    /**
     * Stores the chosen size id on the product; renderSizeOptions reads it back to preselect a
     * button.
     */
    public void selectSize(String id) {
        product.setSelectedSize(id);
    }

    /**
     * Chooses the request by the current like state: a liked product gets request type 2 on
     * "user_activities/<id>?verb=like&object_id=<id>", an unliked one gets type 1 on
     * "user_activities?verb=like&object_id=<id>" plus analytics events. Both requests pass no
     * callback, so the result is not checked before the toast.
     */
    public void likeDislike() {
        if (product != null) {
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            if (product.isLiked()) {
                String likeUrl = "user_activities/" + product.getActivityObjectId() + "?verb=like&object_id=" + product.getActivityObjectId();
                HttpClientHelper.getInstance().request(2, likeUrl, headers, null, null);
                Toast.makeText(getActivity().getApplicationContext(), "Item removed from Love List", Toast.LENGTH_LONG).show();
            } else {
                String likeUrl = "user_activities?verb=like&object_id=" + product.getActivityObjectId();
                HttpClientHelper.getInstance().request(1, likeUrl, headers, null, null);
                Toast.makeText(getActivity().getApplicationContext(), "Item added to Love List", Toast.LENGTH_LONG).show();
                Map<String, Object> data = new HashMap<String, Object>();
				data.put("source", "PDP");
				data.put("Product ID","" + product.getProductId());

				CommonAnalyticsUtil.getInstance().trackEvent("Product Love listed", data);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("Product ID", product.getProductId());
                eventValue.put("Price", product.getPrice());
                AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "Add to Wishlist", eventValue);
                eventValue.clear();
                MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME,MSDevents.EVENTwish,MSDevents.KEY_UUID,
                        MSDtrackUtils.getDeviceID(getActivity()),MSDevents.KEY_SourceProductID,product.getSlug(),
                        MSDevents.KEY_SourceCategoryID,product.getCategory(),MSDevents.KEY_ProductPrice,MSDutils.getPrice(product.getPrice()));

            }

            // Updates the like buttons from the product's state through DisplayUtils.
            DisplayUtils.adjustLikeButton(product, getView());
        }
    }
    /**
     * Sets both the heart button and the like image from isLiked.
     */
    public void adjustLikeButton(Product product){
        View rootView = getView();
        AQuery aq = new AQuery(rootView);
		if (product.isLiked()) {
			((AQuery) aq.id(R.id.ButtonLike)).image(R.drawable.heart_selected);
			((AQuery) aq.id(R.id.like_image)).image(R.drawable.like_icon);
		} else {
            ((AQuery)aq.id(R.id.ButtonLike)).image(R.drawable.heart);
            ((AQuery) aq.id(R.id.like_image)).image(R.drawable.not_like_icon);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clears the feed's reference to this fragment so the feed does not keep a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (feedView != null) {
            feedView.productDetailsFragment = null;
        }
    }

    public SizeSelectionFragmentNew getSizeSelectionFragment() {
        return sizeSelectionFragment;
    }

    public void setSizeSelectionFragment(SizeSelectionFragmentNew sizeSelectionFragment) {
        this.sizeSelectionFragment = sizeSelectionFragment;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Handles the seller link and opening and closing the similar-products carousel; the carousel
     * cases use mView and similarView, which setupRecommendations assigns.
     */
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_multiple_seller: {
			Log.d("TAG", "Multi Clicked");
			NestedScrollView lay = (NestedScrollView) aQuery.getView()
					.findViewById(R.id.scrollable_area);
			// Same offset as infoButtonClicked; scrollTo jumps there at once and smoothScrollTo
			// then settles on the same position.
			int dimen1 = DisplayUtils.COUPON_HEIGHT + 600;
			lay.scrollTo(0, dimen1);
			lay.smoothScrollTo(0, dimen1);
		}
			break;
		case R.id.similarity:
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0, 0, 0,
					DisplayUtils.pxToDp(getActivity(), priceBlockHeight));

			// The parent is remembered on first open, and mView is added back if it is no longer
			// found under that parent.
			if (mViewParent == null) {
				mViewParent = (ViewGroup) mView.getParent();
			}
			if (mViewParent.findViewById(mView.getId()) == null) {
				mViewParent.addView(mView);
			}
			mView.setVisibility(View.VISIBLE);
			similarView.setVisibility(View.VISIBLE);
			similarView.findViewById(R.id.closeSimilar).bringToFront();

			// The carousel slides in from 80% of its width to the left; a width of 1000 px starts
			// it at -800 px and ends at 0 after 400 ms, and fill-after keeps the end position.
			final int width = mView.getMeasuredWidth();
			int extra = (int) (width * 0.80);
			Animation animation = new TranslateAnimation(-extra, 0, 0, 0);
			animation.setDuration(400);
			animation.setAnimationListener(this);
			animation.setFillAfter(true);
			similarView.startAnimation(animation);
			this.closeSimilarButton.setVisibility(View.VISIBLE);
			GoogleAPIUtil.getInstance().trackEvent(TAG, "showCarousel",
					"" + slugOrId);
			
			MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME,MSDevents.EVENTshowCarousel,MSDevents.KEY_UUID,
					MSDtrackUtils.getDeviceID(getActivity()),MSDevents.KEY_SourceProductID,product.getSlug(),
                    MSDevents.KEY_SourceCategoryID,product.getCategory(),MSDevents.KEY_ProductPrice,MSDutils.getPrice(product.getPrice()));
			break;

		case R.id.closeSimilar:
			// Slides the carousel out by its full width over 400 ms, then marks it INVISIBLE.
			final int similarViewWidth = similarView.getMeasuredWidth();
			Animation animation1 = new TranslateAnimation(0, -similarViewWidth,
					0, 0);
			animation1.setDuration(400);
			animation1.setAnimationListener(ProductDetailsFragmentNew.this);
			animation1.setFillAfter(true);
			mViewParent = (ViewGroup) mView.getParent();
			similarView.startAnimation(animation1);
			animation1.setFillAfter(false);
			similarView.setVisibility(View.INVISIBLE);
			
			MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME,MSDevents.EVENThideCarousel,MSDevents.KEY_UUID,
                    MSDtrackUtils.getDeviceID(getActivity()),MSDevents.KEY_SourceProductID,product.getSlug(), MSDevents.KEY_SourceCategoryID,
                    product.getCategory(),MSDevents.KEY_ProductPrice,MSDutils.getPrice(product.getPrice()));
			GoogleAPIUtil.getInstance().trackEvent(TAG, "hideCarousel",
					"" + slugOrId);
			// When a refresh was deferred, the carousel contents are reloaded from the product's
			// recommendations after closing.
			if (pendingRefresh) {
				this.resumeCarousel = true;
				refreshUI(product.getViusalRecommendationsJsonArray());
			}
			break;

		default:
			break;
		}
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
    /**
     * Removes this fragment through the activity's support fragment manager; commit schedules the
     * removal.
     */
    public void remove(){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(this).commit();
    }
    /**
     * Unregisters the tutorial receiver if onCreateView registered it.
     */
    @Override
    public void onDestroy() {
        if (carouselReceiverRegistered) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(carouselReceiver);
            carouselReceiverRegistered = false;
        }
        super.onDestroy();
        // References to pager, adapters, size fragment and listener are dropped after the
        // superclass has run.
        imagePager=null;
        imageAdapter=null;
        sizeSelectionFragment=null;
        clickListener=null;
        viewPagerWrapper=null;
        pagerAdapter=null;

    }

    public String getSlugOrId() {
        return slugOrId;
    }

	public boolean isPermalink() {
		return permalink;
	}

	public void setPermalink(boolean permalink) {
		this.permalink = permalink;
	}

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * The keys "product_slug" and "permalink" must match the ones onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("product_slug",slugOrId);
        outState.putBoolean("permalink", permalink);
    }

    @Override
    protected boolean appIndexingEnabled() {
        return true;
    }

    /**
     * Reads the loaded product, so it needs a product to have been set or parsed.
     */
    @Override
    protected String getSeoTitle() {
        return product.getSeoTitle();
    }

    @Override
    protected String getRelativeUrl() {
        // Example: slug "red-dress" gives "recommendations/red-dress".
        return "recommendations/" + product.getSlug();
    }


    /**
     * Starts the spinner, binds the shared adapter to the carousel and wires scroll and item-click
     * tracking; it also sets progressLayout, mView and similarView, which refreshUI and onClick
     * use.
     */
    private void setupRecommendations(View rootView) {
        progressLayout = (ProgressLayout) rootView.findViewById(R.id.progressSpinner);
        progressLayout.setColorSchemeResources(R.color.material_tab_color);
        progressLayout.setRefreshing(true);

        mView = (HorizontalListView) rootView.findViewById(R.id.recomendList);
        similarView = rootView.findViewById(R.id.visual_similar_with_close);
		this.closeSimilarButton = (LinearLayout) rootView
				.findViewById(R.id.closeSimilar);
        // The adapter gets the fragment's aQuery, which onViewCreated built before calling this
        // method.
        similarAdapter.aq = aQuery;
        mView.setAdapter(similarAdapter);
        mView.setOnScrollListener(new HorizontalListView.OnScrollListener() {
            @Override
            public void onScroll(int direction) {
                // At most one scroll event per second: scrolls at 0, 400 and 1200 ms send events
                // at 0 and 1200 only.
                if (carouselTrackingEnabled && System.currentTimeMillis() - lastScrollEventTime > 1000) {
                    lastScrollEventTime = System.currentTimeMillis();
                    MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTcarouselMove,
                            MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(getActivity()),
                            MSDevents.KEY_SourceProductID,product.getSlug(),
                            MSDevents.KEY_SourceCategoryID,product.getCategory(),
                            MSDevents.KEY_ProductPrice,MSDutils.getPrice(product.getPrice()));
                }
            }
        });
        mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                carouselTrackingEnabled = true;
                // Only positions inside the list open a product; the reported position is 1-based,
                // so the first item is "1".
                if (position < recommendations.size()) {
                    MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME,MSDevents.EVENTclick,MSDevents.KEY_UUID,
                            MSDtrackUtils.getDeviceID(getActivity()),MSDevents.KEY_SourceProductID,product.getSlug(),
                            MSDevents.KEY_DestProductID,recommendations.get(position).slug,
                            MSDevents.KEY_SourceCategoryID,product.getCategory(),MSDevents.KEY_DestCategoryID,product.getCategory(),
                            MSDevents.KEY_ProductPrice,MSDutils.getPrice(product.getPrice()),MSDevents.KEY_PositionOfReco,position + 1 + "");
                    GoogleAPIUtil.getInstance().trackEvent(TAG, "clickOnCarousel", slugOrId + "--" + recommendations.get(position).slug);
                    String recoSlug = recommendations.get(position).slug;
                    // The new fragment gets only the slug, so it loads its product from the
                    // network.
                    ProductDetailsFragmentNew product = new ProductDetailsFragmentNew(recoSlug);
                    similarView.setVisibility(View.INVISIBLE);
                    DisplayUtils.showFragment(getActivity(), product, recoSlug);

                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView: ");
    }

    /**
     * Lays out one square button per size in a grid; a null or empty array hides the size section
     * and separator.
     */
    private void renderSizeOptions(final SizeOption[] sizes) {
        if (sizes == null || sizes.length <= 0) {
            getView().findViewById(R.id.linlay).setVisibility(View.GONE);
            getView().findViewById(R.id.separator_v).setVisibility(View.GONE);
            return;
        }
        if ((getView().findViewById(R.id.linlay) != null)) {
            getView().findViewById(R.id.linlay).setVisibility(View.VISIBLE);
        }
        if ((getView().findViewById(R.id.separator_v) != null)) {
            getView().findViewById(R.id.separator_v).setVisibility(View.VISIBLE);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        final GridLayout sizeGrid = (GridLayout) getView().findViewById(R.id.select_size);
        TextView text2 = (TextView) getView().findViewById(R.id.tv_select_size);
        TypefaceHelper.getInstance().setTypeface(text2, "mon-reg.otf");
        sizeGrid.removeAllViews();
        int sizeCount = sizes.length;
        int padding = DisplayUtils.convertToPx(6, getActivity());
        int topAndBottomPadding = DisplayUtils.convertToPx(4, getActivity());
        int buttonWidthAndHeight = DisplayUtils.convertToPx(36, getActivity());
        // Columns are the usable width divided by button plus margin, minus one. If convertToPx
        // gives 96, 108 and 18 for 32, 36 and 6 on a 1080-pixel screen: (1080 - 96) / 126 = 7, so
        // 6 columns.
        int columnCount = (screenWidth - DisplayUtils.convertToPx(32, getActivity())) / (buttonWidthAndHeight + padding);
        columnCount = columnCount - 1;
        // Rows round up: 13 sizes in 6 columns give 2 full rows plus a remainder, so 3 rows.
        int row = (sizeCount / columnCount);
        if (sizeCount % columnCount != 0) {
            row++;
        }
        sizeGrid.setColumnCount(columnCount);
        sizeGrid.setRowCount(row);
        Log.d("TAG", "##Size :::" + sizeCount + " Rows:" + row + " Column:" + columnCount);
        int rowNo = 0;
        int columnNo = 0;
        // Held in an array so the click listeners can change the selected index.
        final int[] selectedIndex = {-1};
        // With one size no buttons are made: the label reads "Size : " plus the name, and the grid
        // and size guide are hidden.
        if (sizeCount == 1) {

            getView().findViewById(R.id.tv_size_guide).setVisibility(View.GONE);
            text2.setText("Size : "+sizes[0].getName());
            sizeGrid.setVisibility(View.GONE);
        }
        else {
            getView().findViewById(R.id.tv_size_guide).setVisibility(View.VISIBLE);
            TextView text1 = (TextView) getView().findViewById(R.id.tv_size_guide);
            TypefaceHelper.getInstance().setTypeface(text1, "mon-reg.otf");

            final TextView tvCount = (TextView) getView().findViewById(R.id.size_quantity);
            sizeGrid.setVisibility(View.VISIBLE);



            // The product's stored size id is compared with each option's id as text, ignoring
            // case, to preselect a button.
            String selectedVariant="";

            if(getProduct() != null){
                selectedVariant=getProduct().getSelectedSize();
            }

            for (int i = 0; i < sizeCount; i++) {
                // Wraps to the next row when a row reaches columnCount.
                if (columnNo == columnCount) {
                    rowNo++;
                    columnNo = 0;
                }

                GridLayout.LayoutParams foo = new GridLayout.LayoutParams();
                foo.height = buttonWidthAndHeight;
                foo.width = buttonWidthAndHeight;
                foo.rightMargin = padding;
                foo.leftMargin = padding;
                foo.topMargin = topAndBottomPadding;
                foo.bottomMargin = topAndBottomPadding;
                Log.d("TAG", "TopBottom :" + topAndBottomPadding + ":LeftRight:" + padding);
                foo.columnSpec = GridLayout.spec(columnNo);
                foo.rowSpec = GridLayout.spec(rowNo);
                String buttonText = sizes[i].getName();
                final Button button = new Button(getActivity());
                button.setBackgroundResource(R.drawable.size_button_selector);
                button.setText(buttonText);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                button.setTextColor(getResources().getColor(R.color.black));
                // The button id is its index; buttons are added in order after removeAllViews, so
                // the id equals its child index, which the click handler uses with getChildAt.
                button.setId(i);
                button.setTag(sizes[i]);
                final SizeOption sizeOption=sizes[i];
                Log.d("TAG","selectedVariant ::"+selectedVariant+" sizeOption::"+sizeOption.getId()+"::"+i);

                if(selectedVariant!=null && selectedVariant.equalsIgnoreCase(String.valueOf(sizeOption.getId()))){
                    button.setSelected(true);
                    button.setPressed(true);
                    button.setTextColor(Color.WHITE);
                    selectedIndex[0]=i;
                }

                // Sizes with nothing on hand are shown but disabled.
                if (sizes[i].getCount_on_hand() == 0) {
                    button.setEnabled(false);
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SizeOption size = (SizeOption)v.getTag();

                        // Fewer than 10 on hand shows a count, such as 3 giving "3 Left"; 10 or
                        // more hides it.
                        tvCount.setText(size.getCount_on_hand() < 10 ? size.getCount_on_hand() + " Left" : "");
                        tvCount.setVisibility(size.getCount_on_hand() < 10 ? View.VISIBLE : View.GONE);
                        // Tapping the selected button again only updates the count; otherwise the
                        // old button is cleared and the new size id is stored on the product.
                        if (!button.isSelected()) {

                            button.setSelected(true);
                            button.setPressed(true);
                            button.setTextColor(Color.WHITE);
                            if (selectedIndex[0] >= 0) {
                                Button oldButton = (Button) sizeGrid.getChildAt(selectedIndex[0]);
                                oldButton.setSelected(false);
                                oldButton.setTextColor(Color.BLACK);
                            }
                            selectedIndex[0] = v.getId();
                            getProduct().setSelectedSize(String.valueOf(size.getId()));

                        }


                    }
                });
                button.setLayoutParams(foo);
                sizeGrid.addView(button);

                columnNo++;
            }
        }
    }
}
