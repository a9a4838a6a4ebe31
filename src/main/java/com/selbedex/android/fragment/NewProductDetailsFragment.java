/*
 * Shows one product's detail page. It fetches the product by slug or id, parses the response into
 * a Product, then fills the image pager, price and size controls, like state, stamp, delivery
 * text, ads and recommendation carousels. Control starts in onCreateView and onViewCreated, which
 * wire the views and call loadProductDetails. The response returns through callback or onError on
 * this same object. Most render methods read the shared product field and the root view, so they
 * only do real work after a successful load. Sizing guides, delivery status and carousels each run
 * their own asynchronous requests with separate callback objects.
 */
package com.selbedex.android.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.Init;
import com.selbedex.android.R;
import com.selbedex.android.adapter.FeedCarouselAdapter;
import com.selbedex.android.adapter.ImageSlidePagerAdapter;
import com.selbedex.android.animation.CustomViewPager;
import com.selbedex.android.animation.ZoomOutPageTransformer;
import com.selbedex.android.chat.ItemBuyCallback;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.listener.CollectionListener;
import com.selbedex.android.listener.NewProductDetailsPageClickListener;
import com.selbedex.android.listener.ScrollViewTouchListener;
import com.selbedex.android.listener.SnackBarButtonListener;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.RecommendationBean;
import com.selbedex.android.model.SizeOption;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.recommendation.VisualSimilariyResultsAdapter;
import com.selbedex.android.stats.StatsManager;
import com.selbedex.android.stats.ViewName;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.FacebookEvents;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.JsonParserUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.SocialShareUtil;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.VtapUtil;
import com.selbedex.android.view.CirclePageIndicator;
import com.selbedex.android.view.CrashLessLinearLayoutManager;
import com.selbedex.android.custom.CustomFontTextView;
import com.selbedex.android.view.HorizontalListView;
import com.selbedex.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import okhttp3.Request;

import especial.core.analytics.BranchTracker;
import especial.core.model.ProductList;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ValidFragment lint check is suppressed because the class has constructors with parameters.
 * Only the two slug constructors also put their values into the arguments Bundle, which the
 * framework keeps when it re-creates the fragment through the empty constructor.
 */
@SuppressLint("ValidFragment")
public class NewProductDetailsFragment extends SelbedexFragment implements OnClickListener, AnimationListener, InMobiNative.NativeAdListener,
		CallbackWrapperStack.CallbackWrapper {
	/**
	 * Bound to the root view in onViewCreated and reused by the render methods. It must not be
	 * used before that point.
	 */
	com.androidquery.AQuery aq;
	/**
	 * Created in onCreateView and filled in onStart with the slug and request path, then sent as
	 * event attributes.
	 */
	public Map<String, Object> slugMap;
	public DeliveryCallBackWrapper deliveryMsgCallback;
    public CollectionListener collectionListener = null;
    /**
     * Whether the bottom like bar and stamp are currently shown. It is flipped only by the scroll
     * listener in onViewCreated.
     */
    private boolean isVisible = true;
    /**
     * Running sum of scrollY values while the bar is visible. Once it passes 10, a downward scroll
     * hides the bar, and each hide or show resets it to 0.
     */
    private int scrollDist = 0;
	public boolean isSizeSelected = false;
	private boolean carouselLoaded = true;
	String deliveryMsg = null;
	/**
	 * Becomes 1 once the sizing-guide request has been sent, so later size clicks reuse the cached
	 * rows and headers instead of fetching again.
	 */
	int guideFlag = 0;
	private boolean fromChat = false;
	private ItemBuyCallback itemBuyCallback = null;
	public String slugOrId;
	/**
	 * Filled by SizeHandler. Each row's cell 0 holds a size name that is matched against the
	 * tapped size label, and headers gives the title for each column.
	 */
	JSONArray rows, headers;
	View sizeguideview;
	/**
	 * Built when the object is constructed, so it receives the value sizeSelectionFragment holds
	 * at that moment. That is null, because no setter can run before field initializers.
	 */
	NewProductDetailsPageClickListener productDetailsPageClickListener = new NewProductDetailsPageClickListener(this,
			this.sizeSelectionFragment);
	private boolean openBlurbNeeded;
	FeedView feedView;
	CirclePageIndicator circlePageIndicator;
	Product product;
	private CustomViewPager mPager;
	private PagerAdapter mPagerAdapter;
	public SizeSelectionFragment sizeSelectionFragment;
	private boolean showBoughtTogether = false;
	private boolean isPermalink;
	/**
	 * Guards the one-time part of renderBasicData: analytics events, size list, info and
	 * size-guide listeners.
	 */
	private boolean basicDataShown;
	private LayoutInflater displayLayoutInflator;
	public static final String SCREEN_NAME = "Details Page";


	/**
	 * Used when the framework re-creates the fragment. Slug, chat flag and permalink flag are then
	 * read back in onCreateView from saved state or arguments.
	 */
	public NewProductDetailsFragment() {
	}

	/**
	 * Stores the slug both in the field and in arguments, so it survives re-creation through the
	 * empty constructor.
	 */
	public NewProductDetailsFragment(String slugOrId) {
		this.slugOrId = slugOrId;

		Bundle args = new Bundle();
		args.putString("slugOrId", slugOrId);
		setArguments(args);
	}

	public NewProductDetailsFragment(String slugOrId, boolean fromChat) {
		this.slugOrId = slugOrId;
		Bundle args = new Bundle();

		args.putString("slugOrId", slugOrId);
		args.putBoolean("fromChat", fromChat);
		setArguments(args);
	}

	/**
	 * Takes an already known product from a feed, so basic data and carousels can be drawn before
	 * the network reply. No arguments Bundle is set, so these values live only in fields. The feed
	 * view is told to drop its reference in onDetach.
	 */
	public NewProductDetailsFragment(Product product, FeedView fv) {
		this.product = product;
		this.slugOrId = product.getSlug();
		feedView = fv;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPref.getInstance().setPref("in_app_source_page", "PDP");
		carouselLoaded = false;
		// Config is initialised on demand because later steps read many AppConfig keys, such as ad
		// flags, widget preferences and size-guide sellers.
		if (!AppConfig.getInstance().isInitialized()) {
			new Init(getActivity(), null);
		}

		// Saved state is read first and arguments second. A non-null slug in arguments wins, and
		// isPermalink is always taken from arguments when they exist.
		if (savedInstanceState != null) {
			slugOrId = savedInstanceState.getString("product_slug");
			isPermalink = savedInstanceState.getBoolean("isPermalink");
		}
		if (getArguments() != null) {

			if (getArguments().getString("slugOrId") != null)
				slugOrId = getArguments().getString("slugOrId");
			fromChat = getArguments().getBoolean("fromChat");
			isPermalink = getArguments().getBoolean("isPermalink");
		}
        collectionListener = new CollectionListener(inflater);


		this.displayLayoutInflator = inflater;
		final View view = inflater.inflate(R.layout.fragment_product_details_new, container, false);
		slugMap = new HashMap<>();
		// The touch listener on the image holder turns swipes and taps into pager moves. Its
		// callback is attached later in renderImagePager, once the pager exists.
		scrollViewTouchListener = new ScrollViewTouchListener(getActivity());
		view.findViewById(R.id.image_page_holder).setOnTouchListener(scrollViewTouchListener);
		deliveryMsgCallback = new DeliveryCallBackWrapper();
		// With a product passed to the constructor, carousels are requested immediately instead of
		// waiting for callback.
		if (product != null) {
			renderCarousels();
			carouselLoaded = true;
		}
		return view;
	}

	ScrollViewTouchListener scrollViewTouchListener;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aq = new com.androidquery.AQuery(getView());
		aq.id(R.id.buy_new).text(getString(R.string.buy_now));
		aq.id(R.id.order_by_call).text(getString(R.string.chat_pdp_buy_message));
		aq.id(R.id.add_to_cart_new).text(getString(R.string.add_to_bag));
		aq.id(R.id.similarity).background(R.drawable.round_corners_right);
		aq.id(R.id.closeSimilar).background(R.drawable.round_corners_left);
		aq.id(R.id.left_arrow).clicked(this);
		aq.id(R.id.right_arrow).clicked(this);
		// bringToFront places a view last among its siblings. The order of these calls decides
		// what is on top, and the like container is raised last.
		aq.id(R.id.product_details_scroll_view).getView().bringToFront();
		aq.id(R.id.product_details_scroll_view).getView().invalidate();
		if(fromChat) {
			aq.id(R.id.chat_feed_bottom_bar).getView().bringToFront();
			aq.id(R.id.chat_feed_bottom_bar).getView().invalidate();
		} else {
			aq.id(R.id.feed_bottom_bar_content_new).getView().bringToFront();
			aq.id(R.id.feed_bottom_bar_content_new).getView().invalidate();
		}
		aq.id(R.id.like_details_container).getView().bringToFront();
		aq.id(R.id.like_details_container).getView().invalidate();

		// Both views are captured as finals because the scroll listener below moves them with
		// translation animations.
		final View bottom_bar = getView().findViewById(R.id.like_details_container);
		final View product_stamp = getView().findViewById(R.id.product_stamp);

		((NestedScrollView) getView().findViewById(R.id.product_details_scroll_view))
                .setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Hide when the bar is visible, the user scrolls down and scrollDist
                        // exceeds 10, or when the window height minus scrollY drops under 700. For
                        // example, a window of 1920 at scrollY 1300 leaves 620, so the bar hides
                        // whatever the direction.
                        int windowHeight = DisplayUtils.getWindowHeight(getActivity());
                        if ((isVisible && oldScrollY < scrollY && scrollDist > 10) || windowHeight - v.getScrollY() < 700) {
                            bottom_bar.animate().translationY(bottom_bar.getHeight() - 500).setInterpolator(new AccelerateInterpolator(2)).start();
                            product_stamp.animate().translationY(product_stamp.getHeight() - 500).setInterpolator(new AccelerateInterpolator(2)).start();
                            scrollDist = 0;
                            isVisible = false;
                        } else if (!isVisible && oldScrollY > scrollY && windowHeight - v.getScrollY() > 500) {
                            bottom_bar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                            product_stamp.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
							scrollDist = 0;
                            isVisible = true;
						}
						// Adds the absolute scrollY, not the change since the last event, so
						// scrollDist grows quickly once the page is scrolled at all.
						if((isVisible && scrollY > 0) || (!isVisible && scrollY < 0))
							scrollDist += scrollY;
					}

				});
		ImageUtil.loadImage(((ImageViewFresco) aq.id(R.id.similarity_image).getView()), R.drawable.view_similar);
		((com.androidquery.AQuery) aq.id(R.id.feed_bottom_bar_content_new).find(R.id.buy_new)).clicked(productDetailsPageClickListener);
		// Calls itemBuyCallback directly, so the chat flow must call setPlaceOrderCallback before
		// this button is tapped. The button is enabled in callback after a successful load.
		getView().findViewById(R.id.order_by_call).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				itemBuyCallback.buy();
				VtapUtil.pdpEvent(product, "BuyNowButtonClicked");
			}
		});

		getView().findViewById(R.id.like_details_container).setOnClickListener(productDetailsPageClickListener);

		View imagePager = view.findViewById(R.id.product_details_image_pager);
		View imagePagerHolder = view.findViewById(R.id.image_page_holder);

		if (imagePager != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.product_details_image_pager)
					.getLayoutParams();
			LinearLayout.LayoutParams layoutParamsImagePagerHolder = (LinearLayout.LayoutParams) view.findViewById(R.id.image_page_holder)
					.getLayoutParams();
			// The pager and its holder get the window height minus 236 dp. For example, a 1920 px
			// window at density 3 loses 708 px, leaving 1212 px for images.
			int height = (int) (DisplayUtils.windowHeight - DisplayUtils.dpToPixel(236, getActivity().getApplicationContext()));
			layoutParamsImagePagerHolder.height = layoutParams.height = height;
			imagePager.setLayoutParams(layoutParams);
			imagePagerHolder.setLayoutParams(layoutParamsImagePagerHolder);
		}

		// Collection add and remove controls appear only for a product known up front and when the
		// config flag is_stylist parses as true. The product id is stored in each view's tag for
		// the listener.
		if(product != null && AppConfig.getInstance().getObject("is_stylist")!=null && Boolean.parseBoolean(AppConfig.getInstance().getObject("is_stylist").toString())) {
			view.findViewById(R.id.add_collections).setVisibility(View.VISIBLE);
			view.findViewById(R.id.add_collections).setTag(product.getProductId());
			view.findViewById(R.id.add_collections).setOnClickListener(collectionListener);
			view.findViewById(R.id.remove_collection_product).setVisibility(View.VISIBLE);
			view.findViewById(R.id.remove_collection_product).setTag(product.getProductId());
			view.findViewById(R.id.remove_collection_product).setOnClickListener(collectionListener);
		}
        // Feed data is drawn first from any known product. The network load then refines it, and
        // the visual-similarity views must be looked up before callback uses mSpinner and the
        // adapter.
        renderFeedData();
        loadProductDetails();

		initializeForVisualRecommendation(view);
        ((HomeActivity) getActivity()).showDynamicPopup("ProductDetails");
    }

	/**
	 * Needed before the order-by-call button is used, and before callback when the fragment came
	 * from chat.
	 */
	public void setPlaceOrderCallback(ItemBuyCallback callback) {
		this.itemBuyCallback = callback;
	}

	/**
	 * These three animation callbacks do nothing. The fragment is registered as listener on the
	 * similar-items slide animations only to satisfy the interface.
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
	 * Fills the visual-similarity carousel only from a non-empty array. It clears recoList, which
	 * is the same list the adapter renders, caps the adapter at the array length and wraps each
	 * JSON object in a RecommendationBean. Any exception is printed, which leaves the list partly
	 * filled.
	 */
	public void refreshUI(JSONArray viusalRecommendationsJsonArray) {
		if (viusalRecommendationsJsonArray != null && viusalRecommendationsJsonArray.length() > 0) {
			try {
				// The "similar" entry button is shown only when there is at least one
				// recommendation to display.
				getView().findViewById(R.id.similarity).setVisibility(View.VISIBLE);

				mSpinner.setVisibility(View.GONE);
				recoList.clear();

				adapter.MAX_LENGTH = viusalRecommendationsJsonArray.length();

				ArrayList<RecommendationBean> arrRecommendationList = new ArrayList<>();

				for (int i = 0; i < viusalRecommendationsJsonArray.length(); i++) {
					arrRecommendationList.add(new RecommendationBean(viusalRecommendationsJsonArray.getJSONObject(i), ""));
				}

				recoList.addAll(arrRecommendationList);
				adapter.notifyDataSetChanged();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

	}
	/**
	 * True until the first render with a product. renderBasicData passes this value on, so the
	 * full layout pass runs only once.
	 */
	boolean layoutNeeded = false;
	/**
	 * Draws the image and basic details from a product known before the network reply. When there
	 * is no product or view, layoutNeeded stays true for renderBasicData.
	 */
	private void renderFeedData() {
		layoutNeeded = true;

		if (product != null && getView() != null) {
			ImageUtil.loadImage((((ImageViewFresco) aq.id(R.id.image_duing_load).getView())), product.getImage());
			DisplayUtils.renderBasicProductDetailsNewPdp(getView(), product, displayLayoutInflator, "pdp", (HomeActivity) getActivity(), layoutNeeded);
			layoutNeeded = false;
		}
	}

	/**
	 * Runs after each successful parse. The block below is skipped once basicDataShown is set. The
	 * like icon, delivery request, main image sizing, tutorial and share button are then refreshed
	 * on every call.
	 */
	private void renderBasicData() {
		if (!basicDataShown && product != null && getView() != null) {
			CommonAnalyticsUtil.getInstance().contentViewed(product.getProductId() + "");
			VtapUtil.pdpEvent(product, "PdpPageView");
			DisplayUtils.renderBasicProductDetailsNewPdp(getView(), product, displayLayoutInflator, "pdp", (HomeActivity) getActivity(), layoutNeeded);
			initSizes();
			getView().findViewById(R.id.product_stamp).bringToFront();
			getView().findViewById(R.id.product_stamp).invalidate();
			// The info link scrolls the page down, then logs analytics and a page event.
			getView().findViewById(R.id.product_info_show_more).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					scrolltobottom();
					CommonAnalyticsUtil.getInstance().trackEvent("Product Info Clicked - New PDP");
					VtapUtil.pdpEvent(product, "InfoIconClick");
				}
			});
			// The size-guide label is clickable only for products that have a size chart, and is
			// hidden otherwise.
			if(product.isSize_chart_exists()){
				getView().findViewById(R.id.size_guide_label).setOnClickListener(productDetailsPageClickListener);
				getView().findViewById(R.id.size_guide_label).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.size_guide_label).setVisibility(View.GONE);
			}
			getView().findViewById(R.id.top_divider).bringToFront();
			getView().findViewById(R.id.top_divider).invalidate();

		}
		//AdjustLikeButton
		if (product != null) {
			if (product != null && product.isLiked()) {
				aq.id(R.id.like_image).image(R.drawable.ic_heart_filled);
				((ImageView) getView().findViewById(R.id.like_image)).getDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
			} else if (product != null && !product.isLiked()) {
				aq.id(R.id.like_image).image(R.drawable.ic_heart_outline);
			}
		}

		setUpDeliveryMessage();
		if (product != null && product.getImage() != null){
			View imv = getView().findViewById(R.id.image_duing_load);
			// Compares the image aspect ratio with the placeholder's width and height. On a
			// mismatch the height becomes 415 dp scaled by height over width. For example, an 800
			// by 600 image gives 600/800*415 = 311 dp.
			float ratio = (float)product.getImageWidth()/product.getImageHeight();
			float viewRatio = (float)(View.MeasureSpec.getSize(imv.getLayoutParams().width))/(View.MeasureSpec.getSize(imv.getLayoutParams().height));
			if(ratio != viewRatio){
				if (imv != null) {
					ImageView iv = (ImageView) imv;
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imv.getLayoutParams().height = DisplayUtils.dpToPixel((int)((double)product.getImageHeight()/product.getImageWidth()*415), imv.getContext());
					// Small or narrow images switch to FIT_CENTER, and the height becomes the
					// image height minus 10, counted in dp. For example, a 400 px tall image gets
					// 390 dp.
					if(product.getImageHeight()<500 || product.getImageWidth()< DisplayUtils.getWindowWidth(getActivity())) {
						iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imv.getLayoutParams().height = DisplayUtils.dpToPixel(product.getImageHeight() -10, imv.getContext());
					}
				}


			}
			// The larger image URL is loaded into the same placeholder after its size has been
			// set.
			ImageUtil.loadImage((((ImageViewFresco) this.aq.id(R.id.image_duing_load).getView())), ImageUtil.getBigImageUrl(product));
		}
		// The tutorial overlay shows only while the pdpInstructionShown preference is absent, and
		// the preference is written at once, so it appears a single time per install.
		if (SharedPref.getInstance().getPref("pdpInstructionShown") == null && getView() != null) {
			getView().findViewById(R.id.RLPDPTutorial).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btnOKTutorial).setOnClickListener(productDetailsPageClickListener);
			SharedPref.getInstance().setPref("pdpInstructionShown", "true");
		}

		// After one second, shows a delivery message if one has arrived. It already includes " to
		// " and the zipcode. Otherwise it asks for delivery status again. The view check covers a
		// fragment torn down in the meantime.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getView()!=null) {
					if (deliveryMsg != null) {
						((TextView) getView().findViewById(R.id.check_delivery_text)).setText(deliveryMsg);
					} else {
						setUpDeliveryMessage();
					}
				}
			}
		}, 1000);
		// Facebook sharing is on unless the config key is exactly "false". The click listener is
		// still attached to the hidden view.
		if(AppConfig.getInstance().get("enable_pdp_fb_share", "true").equals("false")) {
			((com.androidquery.AQuery) aq.id(R.id.fb_share)).gone();
		}
		aq.id(R.id.fb_share).getView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SocialShareUtil.initFBhare(getActivity(),product);
				VtapUtil.pdpEvent(product, "FacebookShareButtonClick");
			}
		});
	}

	/**
	 * Builds the image pager only once, because mPager must be null, and only when the product has
	 * at least one image and a view exists. The indicator is tied to the pager so page dots follow
	 * swipes.
	 */
	private void renderImagePager() {
		if (mPager == null && product != null && product.getImagesProduct() != null && product.getImagesProduct().length > 0 && getView() != null) {
			mPager = (CustomViewPager) getView().findViewById(R.id.product_details_image_pager);
			mPagerAdapter = new ImageSlidePagerAdapter(getChildFragmentManager(), product.getImagesProduct(), product.getImageHeight(),
					product.getImageWidth());
			mPager.setAdapter(mPagerAdapter);

			circlePageIndicator = (CirclePageIndicator) getView().findViewById(R.id.circle_page_indicator);
			mPager.setPageTransformer(true, new ZoomOutPageTransformer());
			mPager.setVisibility(View.VISIBLE);
			mPager.setCurrentItem(0);

			circlePageIndicator.setBackground(getResources().getDrawable(R.drawable.rounded_ends_white));
			circlePageIndicator.setViewPager(mPager);
			circlePageIndicator.setVisibility(View.VISIBLE);

			circlePageIndicator.setRadius(DisplayUtils.dpToPixel(4, getActivity().getApplicationContext()));
			circlePageIndicator.setFillColor(Color.parseColor("#51576f"));
			circlePageIndicator.setPageColor(Color.parseColor("#ffffff"));
			circlePageIndicator.setStrokeColor(Color.parseColor("#51576f"));
			circlePageIndicator.setStrokeWidth(1f);

			// Swipes on the image holder wrap around. A right-to-left swipe on the last of 4
			// images goes to index 0, and a left-to-right swipe on index 0 goes to index 3.
			scrollViewTouchListener.setCallback(new ScrollViewTouchListener.ScrollLayoutCallback() {
				@Override
				public void onRightToLeftSwipe() {
					if (mPager.getCurrentItem() < product.getImagesProduct().length - 1) {
						mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
					} else if (mPager.getCurrentItem() == product.getImagesProduct().length - 1) {
						mPager.setCurrentItem(0, true);
					}
				}

				@Override
				public void onLeftToRightSwipe() {
					if (mPager.getCurrentItem() > 0) {
						mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
					} else if (mPager.getCurrentItem() == 0) {
						mPager.setCurrentItem(product.getImagesProduct().length - 1, true);
					}
				}

				@Override
				public void onclick() {
					// A tap opens the current page's image through the adapter, using that page
					// fragment's view.
					if (mPager != null && mPagerAdapter != null) {
						int currentIndex = mPager.getCurrentItem();
						((ImageSlidePagerAdapter) mPagerAdapter).openPagerImage(currentIndex, ((ImageSlidePagerAdapter) mPagerAdapter).getItem(currentIndex).getView());
					}
				}
			});
		}
	}

	/**
	 * By onStart, onViewCreated has already run loadProductDetails, so productUrl holds the
	 * request path sent with the screen event.
	 */
	@Override
	public void onStart() {
		super.onStart();
		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Started", "");
		slugMap.put("slug", slugOrId);
		slugMap.put("imageUrl", getProductUrl());

		AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), SCREEN_NAME, slugMap);
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
	}

	/**
	 * A fresh AQuery on the current root view is used, so this works even before the aq field has
	 * been set.
	 */
	public void showLoading() {
		com.androidquery.AQuery aq = new com.androidquery.AQuery(getView());
		aq.id(R.id.productLoading).visible();
	}

	/**
	 * Besides hiding the spinner, this reveals both side bars, which stay hidden until a product
	 * has loaded.
	 */
	public void hideLoading() {
		com.androidquery.AQuery aq = new com.androidquery.AQuery(getView());
		aq.id(R.id.productLoading).gone();
		aq.id(R.id.feed_side_bar).visible();
		aq.id(R.id.feed_side_bar_left).visible();
	}

	public String productUrl;

	/**
	 * Builds a relative path from the slug. For slug "red-kurta" with the permalink flag set, it
	 * gives "recommendations/red-kurta.json?is_permalink=true". The fragment itself is the
	 * callback, so the reply arrives in callback or onError.
	 */
	public void loadProductDetails() {
		productUrl = "recommendations/" + slugOrId + ".json";
		if (isPermalink()) {
			productUrl = productUrl + "?is_permalink=true";
		}
		HttpClientHelper.getInstance().request(0, productUrl, null, null, this);
	}

	public String getProductUrl() {
		return productUrl;
	}

	/**
	 * Handles the product reply. A new Product is made if none was passed in, ads are requested,
	 * then the JSON is parsed into the product. Success drives all rendering and listener wiring,
	 * and failure shows a toast and logs the slug.
	 */
	@Override
	public void callback(String url, final String json, com.androidquery.callback.AjaxStatus status, Properties properties) {
		if (product == null)
			product = new Product();

		// Ads are requested before parsing, so they load even when parsing fails.
		showAdmobAd();
		adsLoad();
		boolean success = JsonParserUtil.parseProductFull(product, json);

		Log.d("TAG", "success :" + success);
		if (success) {
			hideLoading();
			renderBasicData();
			// The like button is hidden when there is more than one checkout option and extra
			// variant options exist.
			if(product.getCheckoutOptions().length > 1 && product.getExtraVariantOptions()!=null){
				aq.id(R.id.ButtonLike).visibility(View.GONE);
			}
			renderProductData(product);
			if (fromChat) {
				itemBuyCallback.setDetails(product);
			}
			// Action buttons get their listeners only after data is present, because the shared
			// click listener reads the loaded product.
			aq.id(R.id.ButtonShare).clicked(productDetailsPageClickListener);
			aq.id(R.id.buy_new).clicked(productDetailsPageClickListener);
			aq.id(R.id.add_to_cart_new).clicked(productDetailsPageClickListener);
			aq.id(R.id.check_delivery_container).clicked(productDetailsPageClickListener);
			aq.id(R.id.whatsapp_share_button_new).clicked(productDetailsPageClickListener);
			aq.id(R.id.order_by_call).enabled(true);
			StatsManager.addStat(product.getActivityObjectId(), ViewName.PDP, 1);
			// Stats are flushed at once only when openBlurbFragment was called earlier. Otherwise
			// the recorded view stays queued.
			if (openBlurbNeeded) {
				StatsManager.flush();
			}

			List<String>
					disableTracking = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));

			BranchTracker.getInstance().pdpViewed(product.getProductId(), product.getCategory(), getProductUrl());
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Data Loaded", "");

			onDataLoaded();
			// Visual recommendations are filled only on the first successful load. The
			// closeSimilar click can reset this when openedNew is true.
			if (first) {
				refreshUI(product.getViusalRecommendationsJsonArray());
				first = false;
			}
			mSpinner.setVisibility(View.GONE);
			// Each call adds new widget containers to widgets_container, so a further successful
			// reply adds another set.
			if (product != null) {
				renderCarousels();
				carouselLoaded = true;
			}
		} else {
			Toast.makeText(getActivity().getApplicationContext(), "Network Error. Please try again later.", Toast.LENGTH_LONG).show();
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Data Load Error", slugOrId);
		}
	}

	/**
	 * first gates refreshUI, openedNew lets closing the panel refill it, and isBrowseValid is set
	 * by carousel item clicks.
	 */
	boolean first = true;
	boolean openedNew = false;
	boolean isBrowseValid = true;

    /**
     * Picks the snackbar text from the status code. Codes below 0 mean no connection, 503 shows no
     * button, 553 offers "Retry now", and other codes offer "Retry".
     */
    @Override
    public void onError(final String url, String json, final com.androidquery.callback.AjaxStatus status) {
        int err = status.getCode();
        String message;
        String buttonString = "Retry";
        if (err < 0) {
            message = "Please check your internet connection ";
        } else {
            switch (err) {
                case 503:
                    message = "Something went wrong.We are working on it";
                    buttonString = null;
                    break;
                case 553:
                    message = "Heavy traffic! we'll clear the queue for you";
                    buttonString = "Retry now";
                    break;
                default:
                    message = "Looks like something went wrong";
                    break;
            }
        }
        ((HomeActivity) getActivity()).showSnackBar(message, buttonString, new SnackBarButtonListener() {
            @Override
            public void onActionButtonClick() {
                HttpClientHelper.getInstance().request(0, url, null, null, NewProductDetailsFragment.this);
            }
        }, buttonString != null);
    }

	/**
	 * Shown unless the config key enable_admob_pdp differs from "true". It also serves as the
	 * fallback when rendering the native ad throws.
	 */
	public void showAdmobAd() {
		if (AppConfig.getInstance().get("enable_admob_pdp", "true").equals("true")) {
			View esp_ads = getView().findViewById(R.id.esp_ads);
			esp_ads.setVisibility(View.VISIBLE);
			AdView mAdView = (AdView) esp_ads.findViewById(R.id.adView);
			mAdView.setVisibility(View.VISIBLE);
			mAdView.setPadding(0, 0, 0, 0);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	/**
	 * Runs after basic data. It builds the image pager, hides the placeholder image, sets like
	 * state and shows or hides the stamp.
	 */
	public void renderProductData(final Product product) {
		final com.androidquery.AQuery aq = new com.androidquery.AQuery(getView());
		renderImagePager();
		aq.id(R.id.image_duing_load).gone();
		adjustLikeButton(product);
		if (!StringUtils.isEmpty(product.getStamp())) {
		    aq.id(R.id.product_stamp).visible().text(product.getStamp());

			// Only these two stamp texts get their own colour. Any other non-empty stamp keeps the
			// layout's colour.
			if ("PURE SILK".equals(product.getStamp())) {
			    aq.id(R.id.product_stamp).textColor(Color.parseColor("#3232FF"));
			} else if ("FACTORY PRICE".equals(product.getStamp())) {
			    aq.id(R.id.product_stamp).textColor(Color.parseColor("#FF0000"));
			}

		} else {
		    aq.id(R.id.product_stamp).gone();
		}
		FacebookEvents.addFacebookEvents(getView(), product);
	}

	/**
	 * Called by size selection. It stores the chosen size on the product and marks that a size has
	 * been picked.
	 */
	public void selectSize(String size) {
		product.setSelectedSize(size);
		isSizeSelected = true;
	}

	/**
	 * Sends an unlike request to the activity URL when the product is already liked, and a like
	 * request plus a wishlist event otherwise. No callback is passed, so the result is not read
	 * here, and the button is redrawn through DisplayUtils right away.
	 */
	public void likeDislike() {
		if (product != null) {
			Properties httpProperties = new Properties();
			httpProperties.setProperty("Content-Type", "application/json");

			if (product.isLiked()) {
				String url = "user_activities/" + product.getActivityObjectId() + "?verb=like&object_id=" + product.getActivityObjectId();
				HttpClientHelper.getInstance().request(2, url, httpProperties, null, null);
			} else {
				String url = "user_activities?verb=like&object_id=" + product.getActivityObjectId();
				HttpClientHelper.getInstance().request(1, url, httpProperties, null, null);

				CommonAnalyticsUtil.getInstance().addToWishlist(Integer.toString(product.getProductId()));
			}
			DisplayUtils.adjustLikeButton(product, getView());
		}
	}

	/**
	 * Sets both heart icons from the liked flag and tints the filled one red.
	 */
	public void adjustLikeButton(Product product) {
		com.androidquery.AQuery aq = new com.androidquery.AQuery(getView());
		if (product.isLiked()) {
			aq.id(R.id.ButtonLike).image(R.drawable.ic_heart_filled);
			aq.id(R.id.like_image).image(R.drawable.ic_heart_filled);
			((ImageView) getView().findViewById(R.id.like_image)).getDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
		} else {
			aq.id(R.id.ButtonLike).image(R.drawable.ic_heart_outline);
			aq.id(R.id.like_image).image(R.drawable.ic_heart_outline);
		}
		// The like count must be a numeric string. Anything else makes parseInt throw
		// NumberFormatException.
		aq.id(R.id.like_count_text).text(DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount())));
	}

	/**
	 * Moves by dir pages with wrap-around. For 5 images at index 4 with dir 1, next is 5, which
	 * wraps to 0. At index 0 with dir -1, -1 plus 5 gives 4. The move goes through the indicator,
	 * with a 1500 ms animation only while wrapping, then 500 again.
	 */
	private void slideImage(int dir) {
		if (mPager != null) {
			int count = product.getImagesProduct().length;
			int nextItem = mPager.getCurrentItem() + dir;
			boolean wrapped = false;
			if (nextItem < 0 || nextItem >= count) {
				wrapped = true;
				mPager.setAnimationDuration(1500);
			}
			if (nextItem < 0)
				nextItem += count;
			if (nextItem >= count)
				nextItem %= count;
			circlePageIndicator.setCurrentItem(nextItem);
			if (wrapped)
				mPager.setAnimationDuration(500);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Clears the feed view's back-reference when this fragment was opened from a feed.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (feedView != null)
			feedView.productDetailsFragment = null;
	}

	public SizeSelectionFragment getSizeSelectionFragment() {
		return sizeSelectionFragment;
	}

	public void setSizeSelectionFragment(SizeSelectionFragment sizeSelectionFragment) {
		this.sizeSelectionFragment = sizeSelectionFragment;
	}

    public Product getProduct() {
        return this.product;
    }

    /**
     * recoList is the adapter's own list, so refreshUI's changes to it are what the carousel shows
     * after notifyDataSetChanged.
     */
    VisualSimilariyResultsAdapter adapter = new VisualSimilariyResultsAdapter();
    ArrayList<RecommendationBean> recoList = adapter.recoList;
    public ViewGroup mViewParent;
    public HorizontalListView mView;
    View mViewWithClose;
    LinearLayout mClose;
    ProgressBar mSpinner;
    /**
     * Bottom margin used when opening the similar panel, converted from px to dp. It stays 0
     * unless set elsewhere.
     */
    int recoMarginHeight = 0;

    @Override
    public void onClick(View v) {
        Animation slideAnim;
        switch (v.getId()) {
            // Arrow taps show a click indication, then slide one page left or right with
            // wrap-around.
            case R.id.left_arrow:
                ((HomeActivity) getActivity()).showClickIndication(v);
                slideImage(-1);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Left Arrow", "");
                break;
            case R.id.right_arrow:
                ((HomeActivity) getActivity()).showClickIndication(v);
                slideImage(1);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Right Arrow", "");
                break;
            // Opens the similar-items panel. It re-adds the list to its parent if it was detached,
            // shows it, and slides it in from the left by 80 percent of its width. For example, a
            // width of 1000 slides in from -800.
            case R.id.similarity:
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                param.setMargins(0, 0, 0, DisplayUtils.pxToDp(getActivity(), recoMarginHeight));
                if (mViewParent == null)
                    mViewParent = (ViewGroup) mView.getParent();

                if (mViewParent.findViewById(mView.getId()) == null) {
                    mViewParent.addView(mView);
                }
                mView.setVisibility(View.VISIBLE);
                mViewWithClose.setVisibility(View.VISIBLE);
                mViewWithClose.findViewById(R.id.closeSimilar).bringToFront();
                int width = (int) (mView.getMeasuredWidth() * 0.80);
                slideAnim = new TranslateAnimation(-width, 0, 0, 0);
                slideAnim.setDuration(400);
                slideAnim.setAnimationListener(this);
                slideAnim.setFillAfter(true);
                mViewWithClose.startAnimation(slideAnim);
                mClose.setVisibility(View.VISIBLE);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "showCarousel", "" + slugOrId);
                break;
            // Slides the panel out by its full width and then makes it invisible. The panel
            // content is refilled only when openedNew is set.
            case R.id.closeSimilar:
                int width1 = mViewWithClose.getMeasuredWidth();
                slideAnim = new TranslateAnimation(0, -width1, 0, 0);
                slideAnim.setDuration(400);
                slideAnim.setAnimationListener(this);
                slideAnim.setFillAfter(true);
                mViewParent = (ViewGroup) mView.getParent();
                mViewWithClose.startAnimation(slideAnim);
                slideAnim.setFillAfter(false);
                mViewWithClose.setVisibility(View.INVISIBLE);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "hideCarousel", "" + slugOrId);
                if (openedNew) {
                    first = true;
                    refreshUI(product.getViusalRecommendationsJsonArray());
                }
                break;
        }
    }

	public OnClickListener getClickListener() {
		return this.productDetailsPageClickListener;
	}

	/**
	 * Removes this fragment with a plain commit, which needs an attached activity.
	 */
	public void remove() {
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}

	/**
	 * Drops the pager and the listener references. After this, getClickListener returns null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mPager = null;
		mPagerAdapter = null;
		sizeSelectionFragment=null;
		productDetailsPageClickListener=null;
	}

	/**
	 * Only sets a flag. Its effect is the immediate stats flush in callback.
	 */
	public void openBlurbFragment() {
		this.openBlurbNeeded = true;
	}

	public String getSlugOrId() {
		return slugOrId;
	}

	public boolean isPermalink() {
		return isPermalink;
	}

	public void setPermalink(boolean permalink) {
		this.isPermalink = permalink;
	}

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}

	/**
	 * Only the slug is saved. isPermalink and fromChat come back from arguments, not from this
	 * Bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("product_slug", slugOrId);
	}

	/**
	 * Uses the product's slug, so product must be non-null when this is called.
	 */
	@Override
	protected String getRelativeUrl() {
		return "recommendations/" + product.getSlug();
	}

	@Override
	protected String getSeoTitle() {
		return product.getSeoTitle();
	}

	@Override
	protected boolean appIndexingEnabled() {
		return true;
	}

	/**
	 * Looks up the similar-items views and binds the adapter. It must run before callback, which
	 * hides mSpinner and fills the adapter.
	 */
	private void initializeForVisualRecommendation(View rootView) {
		mSpinner = (ProgressBar) rootView.findViewById(R.id.progressSpinner);
		mView = (HorizontalListView) rootView.findViewById(R.id.recomendList);
		mViewWithClose = rootView.findViewById(R.id.visual_similar_with_close);
		mClose = (LinearLayout) rootView.findViewById(R.id.closeSimilar);
		adapter.aq = aq;
		mView.setAdapter(adapter);

		mView.setOnScrollListener(new HorizontalListView.OnScrollListener() {
			@Override
			public void onScroll(int firstVisibleItem) {
				if (isBrowseValid) {
				}
			}
		});

		// Tapping a recommendation logs the pair of slugs, hides the panel and opens a new detail
		// fragment for that slug. The position check covers taps beyond the loaded list.
		mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1, final int position, long arg3) {
				isBrowseValid = true;
				if (position < recoList.size()) {
					GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "clickOnCarousel", slugOrId + "--" + recoList.get(position).slug);
					String recoSlug = recoList.get(position).slug;
					NewProductDetailsFragment productDetailsFragment = new NewProductDetailsFragment(recoSlug);
					mViewWithClose.setVisibility(View.INVISIBLE);
					DisplayUtils.showFragment(getActivity(), productDetailsFragment, recoSlug);
				}

			}
		});
	}

	/**
	 * Rebuilds the size list from the product. Old rows are removed first, so repeated calls do
	 * not duplicate sizes.
	 */
	public void initSizes() {
		((ViewGroup) getView().findViewById(R.id.size_list)).removeAllViews();
		final SizeOption[] sizeOptions = product.getSizes();

		// The hint text uses the first option's label followed by " below", and only when that
		// label is non-empty.
		if (sizeOptions.length > 0 && !StringUtils.isEmpty(sizeOptions[0].getSize_info().getLabel())) {
			getView().findViewById(R.id.size_assist_text).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.size_assist_text)).setText(sizeOptions[0].getSize_info().getLabel() + " below");
		}
		for (int i = 0; i < sizeOptions.length; i++) {
			View v = View.inflate(getActivity().getApplicationContext(), R.layout.size_each_element, null);
			final int index=i;
			v.setTag(sizeOptions[i].getId());

			((CustomFontTextView) v.findViewById(R.id.size_value)).setText(sizeOptions[i].getName().equalsIgnoreCase("Free size") ? "Free Size"
					: sizeOptions[i].getName());
			if (!StringUtils.isEmpty(sizeOptions[i].getSize_info().getValue())) {
				v.findViewById(R.id.size_assist_value).setVisibility(View.VISIBLE);
				((CustomFontTextView) v.findViewById(R.id.size_assist_value)).setText(sizeOptions[i].getSize_info().getValue());
			}
			((ViewGroup) getView().findViewById(R.id.size_list)).addView(v);
				// Each size row forwards its option to the shared click listener. For sellers
				// listed under size_guide_seller_ids, the first tap fetches the sizing guide, and
				// later taps draw the tooltip from the cached rows.
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						sizeguideview=v;
						productDetailsPageClickListener.sizeSelected(v, sizeOptions[index], getView(), product);
						// The default is the string "null", so products are matched only when the
						// config holds that seller's value.
						if(AppConfig.getInstance().get("size_guide_seller_ids", "null").equals(product.getSeller())){
							if(guideFlag==0) {
								HttpClientHelper.getInstance().request(0, "/products/" + product.getPermalink() + "/sizing_guide.json", null, null, new SizeHandler());
								guideFlag = 1;
							}
							else
								sizeGuideInflater(v);
						}

					}
                });
		}
	}

	/**
	 * Used by SizeHandler once the guide arrives. It draws for the last tapped size row, stored in
	 * sizeguideview.
	 */
	public void sizeGuideInflater(){
		sizeGuideInflater(sizeguideview);
	}

	/**
	 * Shows the tooltip above the tapped size and fills up to six measurement lines from the row
	 * whose first cell matches the size label. Any exception, such as rows not yet loaded, is
	 * printed and the tooltip stays as it is.
	 */
	public void sizeGuideInflater(View v) {
		try {
			getView().findViewById(R.id.root_element).setVisibility(View.VISIBLE);
			int coord[]={0,0};
			v.getLocationOnScreen(coord);
			// The tooltip's left edge is placed 25 px left of the tapped view's screen x.
			getView().findViewById(R.id.tool_tip).setX(coord[0]-25);
			// Checks at most 12 rows. Setting i to 13 stops the loop after the first match.
			for(int i=0;i<12;i++){
				CustomFontTextView text=(CustomFontTextView) v.findViewById(R.id.size_value);
				if (rows.optJSONArray(i).optString(0).equals(text.getText())) {
					// The column count comes from row 1's length minus its name cell. The cases
					// fall through on purpose, so a count of 3 fills third, second and first.
					switch (rows.optJSONArray(1).length()-1) {
						case 6:
							((CustomFontTextView)getView().findViewById(R.id.sixth)).setText(headers.optString(6)+": "+rows.optJSONArray(i).optString(6));
							getView().findViewById(R.id.sixth).setVisibility(View.VISIBLE);
						case 5:
							((CustomFontTextView)getView().findViewById(R.id.fifth)).setText(headers.optString(5)+": "+rows.optJSONArray(i).optString(5));
							getView().findViewById(R.id.fifth).setVisibility(View.VISIBLE);
						case 4:
							((CustomFontTextView)getView().findViewById(R.id.fourth)).setText(headers.optString(4)+": "+rows.optJSONArray(i).optString(4));
							getView().findViewById(R.id.fourth).setVisibility(View.VISIBLE);
						case 3:
							((CustomFontTextView)getView().findViewById(R.id.third)).setText(headers.optString(3)+": "+rows.optJSONArray(i).optString(3));
							getView().findViewById(R.id.third).setVisibility(View.VISIBLE);
						case 2:
							((CustomFontTextView)getView().findViewById(R.id.second)).setText(headers.optString(2)+": "+rows.optJSONArray(i).optString(2));
							getView().findViewById(R.id.second).setVisibility(View.VISIBLE);
						case 1:
							((CustomFontTextView)getView().findViewById(R.id.first)).setText(headers.optString(1)+": "+rows.optJSONArray(i).optString(1));
							getView().findViewById(R.id.first).setVisibility(View.VISIBLE);
					}
					i=13;
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Resets every size row to the unselected style and hides each price-changed note, then
	 * updates the price block for the chosen size.
	 */
	public void reDrawSize(SizeOption selectedSize, View v, View parentView, Product p2) {
		com.androidquery.AQuery aq2 = new com.androidquery.AQuery(parentView);
		ViewGroup parent = (ViewGroup) parentView.findViewById(R.id.size_list);
		for (int i = 0; i < parent.getChildCount(); i++) {
			View tempV = parent.getChildAt(i);
			if (tempV.findViewById(R.id.size_value) != null) {
				tempV.findViewById(R.id.size_value).setBackgroundResource(R.drawable.rounded_corner_rect_size);
				((TextView) tempV.findViewById(R.id.size_value)).setTextColor(Color.parseColor("#001000"));
			}

			if (tempV.findViewById(R.id.price_changed_text) != null)
				tempV.findViewById(R.id.price_changed_text).setVisibility(View.INVISIBLE);
		}

		int sprice;
		JSONObject couponObject = selectedSize.getCouponOffer();
		// An available coupon's price replaces the size price in the comparison and in the main
		// price text.
		if (couponObject != null && couponObject.optBoolean("available")) {
			sprice = (couponObject.optInt("price"));
		} else {
			sprice = (int) Math.round(selectedSize.getPrice());
		}
		// Labels are rewritten only when the digits of the shown price differ from the new
		// amount, so "1299" and "\u20b91299" both match 1299 but "1000" does not match 100.
		if (!aq2.id(R.id.price).getText().toString().replaceAll("[^0-9]", "").equals("" + sprice)) {
			aq2.id(R.id.price).text("\u20b9" + sprice);
			aq2.id(R.id.original_price).text("MRP: \u20b9" + (int) Math.round(selectedSize.getOriginalPrice()));
			// The discount uses the size's own price, not the coupon price. For 799 against 1599,
			// d is about 0.4997, which rounds to "Save 50%".
			Double d = (Double) (selectedSize.getPrice() / selectedSize.getOriginalPrice());

			aq2.id(R.id.discount).text("(Save " + (int) Math.round((1 - d) * 100) + "%)");
			TextView tv = aq2.id(R.id.original_price).getTextView();
			tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			// Marks the tapped size row to show that its price differs from what was displayed.
			v.findViewById(R.id.price_changed_text).setVisibility(View.VISIBLE);

		}

	}

	/**
	 * After 100 ms, hides the bottom bar and animates the page 1000 px further down over one
	 * second. Nested scrolling is turned off while the scroll moves.
	 */
	private void scrolltobottom() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				final NestedScrollView sv=(NestedScrollView) getView().findViewById(R.id.product_details_scroll_view);
				Point size=new Point();

                final View bottom_bar = getView().findViewById(R.id.like_details_container);
                bottom_bar.animate().translationY(bottom_bar.getHeight() - 500).setInterpolator(new AccelerateInterpolator(2)).start();

				getActivity().getWindowManager().getDefaultDisplay().getSize(size);

				ObjectAnimator ani = ObjectAnimator.ofInt(sv, "scrollY", sv.getScrollY()+1000);
				ani.setDuration(1000);
				ani.start();
				ViewCompat.setNestedScrollingEnabled(sv, false);
				final int currentScrollY = sv.getScrollY();
				// Re-enable nested scrolling once the scroll position has settled
				ViewCompat.postOnAnimationDelayed(sv, new Runnable() {
					int currentY = currentScrollY;

					public void run() {
						if (currentY == sv.getScrollY()) {
							ViewCompat.setNestedScrollingEnabled(sv, true);
						} else {
							currentY = sv.getScrollY();
							ViewCompat.postOnAnimation(sv, this);
						}
					}
				}, 10);
			}
		}, 100);
	}

	/**
	 * Writes "message to zipcode" only when both values exist and the delivery text view is found.
	 */
	public void updateDeliveryMessage(String deliveryMsg, String zipcode) {
		if (deliveryMsg != null && zipcode != null&& getView().findViewById(R.id.check_delivery_text)!=null) {
			TextView textview = (TextView) getView().findViewById(R.id.check_delivery_text);
			textview.setText(deliveryMsg + " to " + zipcode);
		}
	}

	/**
	 * Asks for delivery status only when a pincode is stored and a product is loaded. The reply
	 * goes to deliveryMsgCallback.
	 */
	public void setUpDeliveryMessage() {
		String pinCode = SharedPref.getInstance().getPrefString("pincode");
		if (pinCode != null && product != null) {
			Properties propertyLoader = new Properties();
			propertyLoader.setProperty("Content-Type", "application/json");
			HttpClientHelper.getInstance().request(0,
					"products/" + product.getProductId() + "/delivery_status.json?zipcode="+pinCode, propertyLoader, null, deliveryMsgCallback);
		}
	}

	/**
	 * Turns the delivery-status reply into a message, stores it in deliveryMsg for the delayed
	 * check in renderBasicData, and updates the view. If delivery_status_data is absent, reading
	 * its flags fails, and the exception is printed.
	 */
	public class DeliveryCallBackWrapper implements CallbackWrapperStack.CallbackWrapper {

		@Override
		public void callback(String url, String json, com.androidquery.callback.AjaxStatus status, Properties properties) {
			try {
				if (json != null) {
					JSONObject responseObject = JSONObjectInstrumentation.init(json);
					JSONObject deliveryObject = responseObject.optJSONObject("delivery_status_data");
					String deliveryMessage = null;
					boolean codAvailable = deliveryObject.optBoolean("cod");
					boolean deliveryAvailable = deliveryObject.optBoolean("delivery");
					// Delivery with COD shows the day range and "COD Available", and delivery
					// without COD shows "COD NOT Available". Every case without delivery shows
					// "Delivery NOT Available".
					if (codAvailable && deliveryAvailable) {
						deliveryMessage = "Delivery in " + deliveryObject.optString("min_delivery_time") + "-"
								+ deliveryObject.optString("max_delivery_time") + " working days. COD Available";
					} else if (!codAvailable && deliveryAvailable) {
						deliveryMessage = "Delivery in " + deliveryObject.optString("min_delivery_time") + "-"
								+ deliveryObject.optString("max_delivery_time") + " working days. COD NOT Available";
					} else if (!codAvailable && !deliveryAvailable) {
						deliveryMessage = "Delivery NOT Available ";
					} else {
						deliveryMessage = "Delivery NOT Available ";
					}
					String zipcode = deliveryObject.optString("zipcode");
					deliveryMsg = deliveryMessage + " to " + zipcode;

					updateDeliveryMessage(deliveryMessage, zipcode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String url, String response, com.androidquery.callback.AjaxStatus status) {

		}
	}

	/**
	 * Reads the widget list from config, falling back to two built-in widgets. It adds one
	 * inflated container per enabled widget and starts a fetch for each. A bad config string drops
	 * all widgets, while an error in one widget skips only that widget.
	 */
	private void renderCarousels() {
		showBoughtTogether = true;
		if(getView()!=null) {
			JSONArray visibleWidgets = null;

			try {
				String widgetJsonString = AppConfig.getInstance().get("pdp_widget_preference", "{\"widgets\":[{\"name\":\"Also Bought\",\"url\":\"recommendations/<slug>/bought_together.json\",\"enabled\":true},{\"name\":\"Recently Viewed\",\"url\":\"recently-viewed.json?per_page=12\",\"enabled\":true}]}");
				JSONObject widgetJson = JSONObjectInstrumentation.init(widgetJsonString);

				visibleWidgets = widgetJson.getJSONArray("widgets");
			} catch (JSONException e) {
				Log.d("Preference error", AppConfig.getInstance().get("pdp_widget_preference", "{\"widgets\":[{\"name\":\"Also Bought\",\"url\":\"recommendations/<slug>/bought_together.json\",\"enabled\":true},{\"name\":\"Recently Viewed\",\"url\":\"recently-viewed.json?per_page=12\",\"enabled\":true}]}").toString());
				return;
			}


			// The slug fills the <slug> placeholder in widget URLs, so product must already be
			// set.
			String slug = product.getSlug();

			ViewGroup container = (ViewGroup)getView().findViewById(R.id.widgets_container);

			for (int i = 0; i < visibleWidgets.length(); i++) {
				try {
					JSONObject widget = visibleWidgets.getJSONObject(i);

					if (widget.getBoolean("enabled")) {
						LinearLayout widgetContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.feed_widget, container, false);
						widgetContainer.setVisibility(View.VISIBLE);
						CustomFontTextView widgetID = (CustomFontTextView) widgetContainer.findViewById(R.id.widget_id);
						widgetID.setText(widget.getString("name"));
						RecyclerView widgetList = (RecyclerView) widgetContainer.findViewById(R.id.widget_recycler);

						// The "Recently Viewed" widget uses its configured URL unchanged, without
						// permalink or category parameters.
						if (widget.getString("name").equals("Recently Viewed")) {
							fetchCarousels(Uri.parse(URLs.HOST + widget.getString("url")), widgetList, widgetContainer.findViewById(R.id.progressbar_widget), widgetContainer, "Recently viewed Widget");
						} else {
							String url = widget.getString("url");
							// For example, "recommendations/<slug>/bought_together.json" with slug
							// "red-kurta" and category 12 becomes that host path with red-kurta
							// and "?category_id=12".
							if (url.contains("<slug>")) {
								url = url.replace("<slug>", slug);
							}
							Uri.Builder builder = Uri.parse(URLs.HOST + url).buildUpon();

							if (isPermalink) {
								builder.appendQueryParameter("is_permalink", "true");
							}
							builder.appendQueryParameter("category_id", product.getCategory_id()+"");
							fetchCarousels(builder.build(), widgetList, widgetContainer.findViewById(R.id.progressbar_widget), widgetContainer, widget.getString("name") + " Widget");
						}

						container.addView(widgetContainer);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Loads one carousel widget and binds a horizontal adapter when the reply arrives. Each
	 * callback first returns if the activity is gone or finishing, so no view work runs after
	 * teardown.
	 */
	private void fetchCarousels(final Uri uri, final RecyclerView widgetList, final View progress, final View container, final String source) {
		HttpCon.getInstance().get(uri, new HttpCon.HttpConCallback<ProductList>() {
			@Override
			public void success(int statusCode, ProductList data, Request response) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// Empty or missing results hide the widget. The adapter is still attached unless
				// the body is missing.
				if (data == null || data.getResults() == null || data.getResults().size() == 0) {
					container.setVisibility(View.GONE);
					if (data == null) {
						return;
					}
				} else {
					container.setVisibility(View.VISIBLE);
				}

				LinearLayoutManager layoutManager = new CrashLessLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
				FeedCarouselAdapter
						adapter = new FeedCarouselAdapter(getContext(), data.getResults(), source);
				adapter.setSource(source);
				if (data.getResults() != null) {
					// Logs a view event for every item with its position, source and URI.
					for (int i = 0; i < data.getResults().size(); i++) {
						VtapUtil.widgetViewEvent(data.getResults().get(i), "WidgetView", source, i, uri, true);
					}
				}

				widgetList.setLayoutManager(layoutManager);
				widgetList.setAdapter(adapter);

				progress.setVisibility(View.GONE);
			}

			// A non-success status or a failed request hides the widget and logs a failed view
			// event for the current product.
			@Override
			public void error(int statusCode) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				container.setVisibility(View.GONE);

				VtapUtil.widgetViewEvent(product, "WidgetView", source, uri, false);
			}

			@Override
			public void failed() {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				container.setVisibility(View.GONE);
				VtapUtil.widgetViewEvent(product, "WidgetView", source, uri, false);
			}
		}, ProductList.class);

	}

	/**
	 * Starts a native ad load when enable_inmobi_ads_pdp_new is "true". The result comes back
	 * through onAdLoadSucceeded or onAdLoadFailed on this fragment.
	 */
	private void adsLoad() {
		if (AppConfig.getInstance().get("enable_inmobi_ads_pdp_new", "false").equals("true")) {
			InMobiNative native_ad = new InMobiNative(getContext(), PLACEMENT_ID, this);
			native_ad.load();
		}
	}

	/**
	 * Fills the ad block from a ready native ad: primary view, title, description, call-to-action
	 * and icon. A tap on the block reports the click and opens the landing page.
	 */
	private void showInmobiAd(final InMobiNative native_ad) {
		if (AppConfig.getInstance().get("enable_inmobi_ads_pdp_new", "false").equals("true")) {
			if (native_ad != null && native_ad.isReady()) {
				View esp_ads = getView().findViewById(R.id.esp_ads);
				esp_ads.setVisibility(View.VISIBLE);
				ViewGroup ads_container = (ViewGroup) esp_ads.findViewById(R.id.ads_container_parent);
				if (ads_container != null) {
					View mView = native_ad.getPrimaryViewOfWidth(ads_container, ads_container, ads_container.getWidth());
					// The primary view is added only to an empty container, so a second successful
					// load keeps the first ad view.
					if (ads_container.getChildCount() == 0)
						ads_container.addView(mView);
				}
				View ads_container_parent_inmobi = getView().findViewById(R.id.ads_container_parent_inmobi);
				ads_container_parent_inmobi.setVisibility(View.VISIBLE);

				TextView ads_title = (TextView) getView().findViewById(R.id.ads_title);
				ads_title.setText(native_ad.getAdTitle());


				TextView ads_desc = (TextView) getView().findViewById(R.id.ads_desc);
				ads_desc.setText(native_ad.getAdDescription());

				TextView ads_cta = (TextView) getView().findViewById(R.id.ads_cta);
				ads_cta.setText(native_ad.getAdCtaText());

				ImageViewFresco ads_icon = ((ImageViewFresco) getView().findViewById(R.id.ads_icon));
				ImageUtil.loadImage(ads_icon, native_ad.getAdIconUrl());

				esp_ads.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						native_ad.reportAdClickAndOpenLandingPage();
						VtapUtil.simpleEvent(native_ad.getAdTitle(), native_ad.getAdIconUrl(), "MobileAdsSuccess", "PdpPage");
					}
				});
			}
		}
	}

	/**
	 * If rendering the native ad throws, the banner ad is shown instead.
	 */
	private void adsShow(InMobiNative native_ad) {
		try {
			showInmobiAd(native_ad);
		} catch (Exception e) {
			showAdmobAd();
		}
	}

	@Override
	public void onAdLoadSucceeded(InMobiNative inMobiNative) {
		adsShow(inMobiNative);
	}

	/**
	 * Each failure starts a fresh load with a new native ad object, as long as the config flag
	 * stays "true".
	 */
	@Override
	public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
		adsLoad();
	}

	@Override
	public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

	}

	@Override
	public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

	}

	@Override
	public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

	}

	@Override
	public void onUserWillLeaveApplication(InMobiNative inMobiNative) {

	}

	@Override
	public void onAdImpressed(InMobiNative inMobiNative) {


	}

	@Override
	public void onAdClicked(InMobiNative inMobiNative) {

	}

	@Override
	public void onMediaPlaybackComplete(InMobiNative inMobiNative) {

	}

	@Override
	public void onAdStatusChanged(InMobiNative inMobiNative) {

	}

	private static final long PLACEMENT_ID;

	static {
		// The two literals compared are equal, so the first value is the one used.
		PLACEMENT_ID = "selbedex".equals("selbedex") ? 1508009437215L:1508538880750L;
	}

	/**
	 * Stores the sizing guide's rows and headers in the fragment's fields, then draws the tooltip
	 * for the last tapped size. Null bodies and JSON errors leave the cached data as it was.
	 */
	private class SizeHandler implements CallbackWrapperStack.CallbackWrapper {

		@Override
		public void callback(String url, String json, com.androidquery.callback.AjaxStatus status, Properties properties) {
			if (json != null) {
				try {
					JSONObject guide = JSONObjectInstrumentation.init(json);
					rows = guide.getJSONArray("rows");
					headers = guide.getJSONArray("headers");
					sizeGuideInflater();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onError(String url, String response, com.androidquery.callback.AjaxStatus status) {
		}
	}
}
