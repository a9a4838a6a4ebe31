/*
 * Shows one product's detail screen as a support-library fragment. It renders whatever product
 * data it was handed, requests the full record from "recommendations/<slug>.json", and on a
 * successful response fills buttons, an image pager and a slide-in carousel of similar products.
 * Control runs through onCreateView (config init, saved-state restore), then onViewCreated (icons,
 * listeners, first render, request), then one of the HTTP callbacks onSucess, onFailed or onError.
 * The product, the slug, the render flags and the adapter's recommendation list are shared by
 * these steps. Each method, apart from the constructors, first offers its arguments to an
 * EvdezoCrashReporter patch.
 */
package com.selbedex.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.madstreetden.controllers.MSDevents;
import com.madstreetden.controllers.MSDtrackUtils;
import com.madstreetden.controllers.MSDutils;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.Init;
import com.selbedex.android.R;
import com.selbedex.android.adapter.ImageSlidePagerAdapter;
import com.selbedex.android.animation.CustomViewPager;
import com.selbedex.android.animation.ZoomOutPageTransformer;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.listener.CollectionListener;
import com.selbedex.android.listener.ProductDetailsPageClickListener;
import com.selbedex.android.model.Product;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.pdp.ProductDetailsFragmentNew;
import com.selbedex.android.recommendation.VisualSimilariyResultsAdapter;
import com.selbedex.android.stats.StatsManager;
import com.selbedex.android.stats.ViewName;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.JsonParserUtil;
import com.selbedex.android.util.MSDEventUtil;
import com.selbedex.android.util.StringUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;

import com.selbedex.android.view.HorizontalListView;
import com.selbedex.android.model.RecommendationBean;

/**
 * The fragment is its own click listener for the arrows and the carousel toggles, its own listener
 * for the carousel slide animations, and its own callback for HTTP results.
 * ProductDetailsPageClickListener handles the action buttons.
 */
@EvdezoInclude
public class ProductDetailsFragment extends SelbedexFragment implements View.OnClickListener, Animation.AnimationListener, CallbackWrapperStack.CallbackWrapper {
    /**
     * Used as the event category for GoogleAPIUtil, as the AppsFlyer event name in onStart, and as
     * the value returned by getScreenName.
     */
    public static final String SCREEN_NAME = "Details Page";
    /**
     * Key for the details request URL, saved under "product_slug" across recreation, and attached
     * to several analytics events. The product constructor copies it from product.getSlug().
     */
    public String slugOrId;
    ProgressBar loadingSpinner;
    public SizeSelectionFragment sizeSelectionFragment;
    /**
     * Null when the fragment was built from a slug only, until onSucess creates and fills it.
     * Handlers such as the carousel and arrow clicks use it without a null check, so they depend
     * on a load having succeeded.
     */
    Product product;
    public CollectionListener collectionListener = null;
    /**
     * Epoch millis of the last reported carousel scroll. It starts at 0, so the first scroll is
     * always past the one-second gap and gets reported.
     */
    long lastCarouselMoveTime;
    /**
     * Feed screen that opened this fragment, or null. onDetach clears the feed's
     * productDetailsFragment reference through it.
     */
    FeedView feedView;
    /**
     * Set once startAppIndexing has rendered the basic details, so later calls from onSucess skip
     * the re-render.
     */
    boolean detailsRendered;
    /**
     * Created in onCreateView and filled in onStart, so onStart relies on the view having been
     * created first.
     */
    public Map<String, Object> slugMap;
    /**
     * One listener instance shared by all the action buttons. onDestroy sets it to null, so
     * getClickListener returns null after destruction.
     */
    ProductDetailsPageClickListener clickListener = new ProductDetailsPageClickListener(this);
    /**
     * Gates the view event and the first fill of the similar-products list in onSucess. It is
     * cleared after one use and set again by closing the carousel when refreshOnClose is set.
     */
    boolean sendViewEvent = true;
    /**
     * When true, closing the similar-products carousel re-enables the view event and reloads the
     * list from the product's visual recommendations.
     */
    boolean refreshOnClose = false;
    /**
     * Read by the carousel scroll listener before it reports a move, and set to true again on each
     * carousel item click.
     */
    boolean carouselMoveTracking = true;
    /**
     * Created at most once, by setupImagePager. Being non-null means the product had at least one
     * image, and moveImage relies on that to keep its modulo arithmetic away from zero.
     */
    private CustomViewPager imagePager;
    private PagerAdapter imagePagerAdapter;
    private LayoutInflater layoutInflater;
    private boolean permalink;
    AQuery viewQuery;
    View visualSimilarContainer;
    VisualSimilariyResultsAdapter similarityAdapter = new VisualSimilariyResultsAdapter();

    /**
     * This is the adapter's own list, not a copy. refreshUI clears and refills it in place, and
     * then notifies the adapter.
     */
    ArrayList<RecommendationBean> recommendations = similarityAdapter.recoList;
    public HorizontalListView mView;
    private boolean perfectMatchRequested;
    public String productUrl;
    /**
     * Parent of the carousel list. It is cached on the first "similarity" click, refreshed on each
     * close, and used to add the list back if it has been removed.
     */
    public ViewGroup mViewParent;
    LinearLayout closeSimilarButton;
    /**
     * Passed to DisplayUtils.renderBasicProductDetails. It is set to true just before that call,
     * so the call always receives true.
     */
    boolean basicDetailsRendered;
    /**
     * Pixel height of the price-details block plus the bottom bar, measured in startAppIndexing.
     * It stays 0 until that render runs, and the "similarity" click uses it as the carousel's
     * bottom margin.
     */
    int titleBarHeight = 0;


    /**
     * Factory that picks the screen implementation from remote config. The same product and feed
     * view are handed to whichever class is chosen.
     */
    public static Fragment getInstaceforAB(final Product product, final FeedView feedView) {
        // Patch hook: EvdezoCrashReporter.getPatch looks up a replacement by class, method name
        // and parameter types. When one is found, the arguments are boxed into an array in
        // declaration order, and the patch's apply result is returned in place of the body below.
        // When getPatch returns null, the normal body runs.
        Patch evdezoPatch_getInstaceforAB_Product_FeedView = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "getInstaceforAB", new Class[]{Product.class, FeedView.class});
        if (evdezoPatch_getInstaceforAB_Product_FeedView != null){
            
            Object[] evdezoMembersArray = new Object[2];
            
            
            evdezoMembersArray[0] = product;
            
            evdezoMembersArray[1] = feedView;
            
            return (Fragment) evdezoPatch_getInstaceforAB_Product_FeedView.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_getInstaceforAB_Product_FeedView.getClassForPatch()).
                        setMethod(evdezoPatch_getInstaceforAB_Product_FeedView.getMethodForPatch()).
                        setTarget(ProductDetailsFragment.class).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
        }
        // Only the exact string "true" selects this class. Any other value, including the default
        // "false", yields ProductDetailsFragmentNew. For example, disable_new_pdp="TRUE" still
        // gives the new screen, because equals is case-sensitive.
        return AppConfig.getInstance().get("disable_new_pdp", "false").equals("true") ? new ProductDetailsFragment(product, feedView) : new ProductDetailsFragmentNew(product, feedView);

    }

    /**
     * Same config switch as the product overload, for callers that hold only a slug. The chosen
     * fragment must then fetch all product data itself.
     */
    public static Fragment getInstaceforAB(final String slug) {
        Patch evdezoPatch_getInstaceforAB_String = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "getInstaceforAB", new Class[]{String.class});
        if (evdezoPatch_getInstaceforAB_String != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = slug;
            
            return (Fragment) evdezoPatch_getInstaceforAB_String.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_getInstaceforAB_String.getClassForPatch()).
                        setMethod(evdezoPatch_getInstaceforAB_String.getMethodForPatch()).
                        setTarget(ProductDetailsFragment.class).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
        }
        return AppConfig.getInstance().get("disable_new_pdp", "false").equals("true") ? new ProductDetailsFragment(slug) : new ProductDetailsFragmentNew(slug);
    }

    /**
     * Reads the slug from the product right away, so a null product fails here. The product's
     * existing fields let the first render happen before the network response arrives.
     */
    public ProductDetailsFragment(Product product, FeedView feedView) {
        this.product = product;
        this.slugOrId = product.getSlug();
        this.feedView = feedView;
    }

    /**
     * No product object yet: the first render waits for onSucess, which creates a Product and
     * parses into it.
     */
    public ProductDetailsFragment(String slugOrId) {
        this.slugOrId = slugOrId;
    }

    /**
     * Leaves slugOrId null unless onCreateView restores it from saved state. Without that, the
     * request URL would contain "null".
     */
    public ProductDetailsFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Patch evdezoPatch_onCreateView_LayoutInflater_ViewGroup_Bundle = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onCreateView", new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class});
        if (evdezoPatch_onCreateView_LayoutInflater_ViewGroup_Bundle != null){
            
            Object[] evdezoMembersArray = new Object[3];
            
            
            evdezoMembersArray[0] = inflater;
            
            evdezoMembersArray[1] = container;
            
            evdezoMembersArray[2] = savedInstanceState;
            
            return (View) evdezoPatch_onCreateView_LayoutInflater_ViewGroup_Bundle.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onCreateView_LayoutInflater_ViewGroup_Bundle.getClassForPatch()).
                        setMethod(evdezoPatch_onCreateView_LayoutInflater_ViewGroup_Bundle.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
        }
        // if init is not initialised then intialise it.
        if (!AppConfig.getInstance().isInitialized()) {
            // Init is built with the activity and a null second argument when the config singleton
            // reports itself uninitialized, so the AppConfig lookups below have something to read.
            new Init(getActivity(), null);
        }

        // Saved state overrides the constructor's slug and the permalink flag. The permalink
        // default passed in is the current field, so a missing key keeps the value already set.
        if (savedInstanceState != null) {
            slugOrId = savedInstanceState.getString("product_slug");
            permalink = savedInstanceState.getBoolean("permalink", permalink);
        }

        // The collection listener gets this inflater. It is wired to the stylist add and remove
        // buttons in onViewCreated.
        collectionListener = new CollectionListener(inflater);
        layoutInflater = inflater;
        // The view is inflated but not attached; all lookups on it happen in onViewCreated, where
        // getView() returns it.
        View view = inflater.inflate(R.layout.fragment_product_details, container, false);

        slugMap = new HashMap<>();


        Map<String, Object> eventValue = new ArrayMap<String, Object>();
        // the product is only known here when the fragment was built from a feed item
        if (product != null) {
            // The content-view event uses the product's id and category with a fixed INR currency.
            // It fires only when the product came from the feed, not for slug-only fragments.
            eventValue.put("af_content_id", product.getProductId());
            eventValue.put("af_currency", "INR");
            eventValue.put("Product Category", product.getCategory());
            AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "af_content_view", eventValue);
        }
        eventValue.clear();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Patch evdezoPatch_onViewCreated_View_Bundle = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onViewCreated", new Class[]{View.class, Bundle.class});
        if (evdezoPatch_onViewCreated_View_Bundle != null){
            
            Object[] evdezoMembersArray = new Object[2];
            
            
            evdezoMembersArray[0] = view;
            
            evdezoMembersArray[1] = savedInstanceState;
            
            evdezoPatch_onViewCreated_View_Bundle.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onViewCreated_View_Bundle.getClassForPatch()).
                        setMethod(evdezoPatch_onViewCreated_View_Bundle.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            // Returning here skips the super call as well, so a patch replaces the whole of
            // onViewCreated, including the framework's part.
            return ;
        }
        super.onViewCreated(view, savedInstanceState);
        // This AQuery wraps the fragment root. It is kept in the field and later handed to the
        // similar-products adapter in setupRecommendationList.
        viewQuery = new AQuery(getView());
        ImageUtil.loadImage(viewQuery.id(R.id.left_arrow), R.drawable.left_arrow);
        ImageUtil.loadImage(viewQuery.id(R.id.right_arrow), R.drawable.right_arrow);

        ImageUtil.loadImage(viewQuery.id(R.id.ButtonCompleteLook), R.drawable.style_with);
        ImageUtil.loadImage(viewQuery.id(R.id.ButtonShare), R.drawable.watsapp_icon);
        ImageUtil.loadImage(viewQuery.id(R.id.ButtonAsk), R.drawable.ask_question);
        ImageUtil.loadImage(viewQuery.id(R.id.ButtonLike), R.drawable.heart);

        ImageUtil.loadImage(viewQuery.id(R.id.remove_collection_product), R.drawable.minus_image);
        ImageUtil.loadImage(viewQuery.id(R.id.add_collections), R.drawable.collection_plus);
        ImageUtil.loadImage(viewQuery.id(R.id.ButtonBlurb), R.drawable.blurb);

        ImageUtil.loadImage(viewQuery.id(R.id.ButtonCheckDelivery), R.drawable.delivery);

        viewQuery.id(R.id.feed_bottom_bar).background(R.drawable.drop_shadow_top);
        viewQuery.id(R.id.ButtonAddToCart).background(R.drawable.yellow_button);

        viewQuery.id(R.id.similarity).background(R.drawable.round_corners_right);
        viewQuery.id(R.id.closeSimilar).background(R.drawable.round_corners_left);

        // The arrows go to this fragment's onClick, which pages the image pager; the action
        // buttons below go to the shared clickListener.
        viewQuery.id(R.id.left_arrow).clicked(this);
        viewQuery.id(R.id.right_arrow).clicked(this);

        getView().findViewById(R.id.ButtonAddToCart).setOnClickListener(clickListener);
        getView().findViewById(R.id.ButtonCompleteLook).setOnClickListener(clickListener);
        getView().findViewById(R.id.ButtonInfo).setOnClickListener(clickListener);
        getView().findViewById(R.id.closeSimilar).setOnClickListener(this);
        getView().findViewById(R.id.similarity).setOnClickListener(this);
        ImageUtil.loadImage(viewQuery.id(R.id.similarity_image), R.drawable.view_similar);

        getView().findViewById(R.id.ButtonCheckDelivery).setOnClickListener(clickListener);
        getView().findViewById(R.id.ButtonBlurb).setOnClickListener(clickListener);
        getView().findViewById(R.id.ButtonShare).setOnClickListener(clickListener);
        getView().findViewById(R.id.ButtonAsk).setOnClickListener(clickListener);
        getView().findViewById(R.id.like_details_container).setOnClickListener(clickListener);

        // Sets the like indicator from the feed product's state before any network data exists.
        // renderProductData sets it again after a successful load.
        if (product != null) {
            if (product != null && product.isLiked()) {
                viewQuery.id(R.id.like_image).image(R.drawable.like_icon);
            } else if (product != null && !product.isLiked()) {
                viewQuery.id(R.id.like_image).image(R.drawable.not_like_icon);
            }
        }


        // Exactly one of Share and Ask is shown. Share appears if either support-disable flag is
        // "true"; otherwise Ask is shown.
        if (AppConfig.getInstance().get("disable_app_customer_support", "false").equals("true")
                || AppConfig.getInstance().get("disable_app_customer_support_product_details", "false").equals("true")) {
            viewQuery.id(R.id.ButtonShare).visible();
            viewQuery.id(R.id.ButtonAsk).gone();
        } else {
            viewQuery.id(R.id.ButtonShare).gone();
            viewQuery.id(R.id.ButtonAsk).visible();
        }
        // The check-delivery button is hidden when DisplayUtils.windowWidth is below 500.
        if (DisplayUtils.windowWidth < 500) {
            getView().findViewById(R.id.ButtonCheckDelivery).setVisibility(View.GONE);
        }

        // Runs here so a feed-supplied product shows prices straight away. It marks
        // detailsRendered, so the call in onSucess for the same fragment then does nothing.
        startAppIndexing();
        if (product != null && product.getImage() != null) {
            View loadingImageView = view.findViewById(R.id.image_duing_load);
            // Width over height of the uploaded image, e.g. 900×1200 gives 0.75. The cast to float
            // comes before the division, so the ratio is not cut down to an integer.
            float uploadedImageAspectRatio = ((float) product.getImageWidth()/product.getImageHeight());
            float layoutImageAspectRatio = ((float) (View.MeasureSpec.getSize(loadingImageView.getLayoutParams().width))/(View.MeasureSpec.getSize(loadingImageView.getLayoutParams().height)));
            if(uploadedImageAspectRatio!=layoutImageAspectRatio && loadingImageView != null){
                ImageView imageView = (ImageView)loadingImageView;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Scales a 450 dp base width by the image's height-to-width ratio. For example,
                // 1200 / 900 × 450 = 600 dp, which dpToPixel then converts for the placeholder's
                // height.
                int height =  (int) ((((double)product.getImageHeight())/product.getImageWidth())*450);
                loadingImageView.getLayoutParams().height =  DisplayUtils.dpToPixel(height, loadingImageView.getContext());
                // Small images override the cropped sizing: if the image is under 500 high, or
                // narrower than the window minus 20 dp, it is fitted whole. The height becomes the
                // image height minus 10, taken as dp, e.g. 400 → 390 dp.
                if(product.getImageHeight() < 500 || product.getImageWidth() < ((DisplayUtils.getWindowWidth(getActivity())) -  DisplayUtils.dpToPixel(20,loadingImageView.getContext()))){
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    loadingImageView.getLayoutParams().height = DisplayUtils.dpToPixel(product.getImageHeight()-10, loadingImageView.getContext());
                }
            }
            // Shows the large image URL in the placeholder view. renderProductData hides this view
            // once the pager has been set up.
            ImageUtil.loadImage(viewQuery.id(R.id.image_duing_load), ImageUtil.getBigImageUrl(product));
        }

        View imageViewerLayout = view.findViewById(R.id.product_details_image_pager);
        if(imageViewerLayout != null) {
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) view.findViewById(R.id.product_details_image_pager).getLayoutParams();
            // For accessories or images under 500 high, the pager is stretched to the full
            // DisplayUtils.windowHeight and the scroll view is pre-scrolled.
            if((product != null && product.isAccessory()) || (product != null && product.getImageHeight() < 500)){
                final ScrollView pdpScrollView = (ScrollView)view.findViewById(R.id.scrollable_area);
                rp.height = DisplayUtils.windowHeight;
                // Posting defers the scroll until the scroll view has been laid out, so
                // getBottom() returns a real position rather than 0.
                pdpScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Inside this anonymous class, getClass() and this refer to the Runnable,
                        // so its patch is looked up and targeted on the Runnable rather than on
                        // the fragment.
                        Patch evdezoPatch_run = EvdezoCrashReporter.getPatch(getClass(), "run", null);
                        if (evdezoPatch_run != null){
                            
                            Object[] evdezoMembersArray = new Object[0];
                            
                            evdezoPatch_run.apply(
                                    new PatchJoinPoint.PatchJoinPointBuilder().
                                        setClassOfMethod(evdezoPatch_run.getClassForPatch()).
                                        setMethod(evdezoPatch_run.getMethodForPatch()).
                                        setTarget(this).
                                        setArguments(evdezoMembersArray).
                                        toPatchJoinPoint());
                            return ;
                        }
                        // Scrolls to a quarter of the bottom minus an eighteenth, in integer
                        // division. For example, bottom 1800 gives 450 − 100 = 350 pixels.
                        pdpScrollView.scrollTo(pdpScrollView.getLeft(), pdpScrollView.getBottom() / 4 - pdpScrollView.getBottom() / 18);
                    }
                });

                imageViewerLayout.setLayoutParams(rp);
            }
        }
        /*
			for the stylist user
		 */
        if (product != null && AppConfig.getInstance().getObject("is_stylist") != null && Boolean.parseBoolean(AppConfig.getInstance().getObject("is_stylist").toString())) {
            // Both stylist buttons carry the product id as their view tag, which is how the shared
            // collection listener knows which product was tapped.
            view.findViewById(R.id.add_collections).setVisibility(View.VISIBLE);
            view.findViewById(R.id.add_collections).setTag(product.getProductId());
            view.findViewById(R.id.add_collections).setOnClickListener(collectionListener);

            view.findViewById(R.id.remove_collection_product).setVisibility(View.VISIBLE);
            view.findViewById(R.id.remove_collection_product).setTag(product.getProductId());
            view.findViewById(R.id.remove_collection_product).setOnClickListener(collectionListener);
        }

        // The request is started before setupRecommendationList runs. refreshUI, reached from
        // onSucess, uses the loadingSpinner and adapter that setupRecommendationList wires up.
        loadProductDetails();
        setupRecommendationList(view);
        ((HomeActivity) getActivity()).showDynamicPopup("ProductDetails");
    }


    /**
     * The carousel slide animations register this fragment as listener. Apart from the patch hook,
     * this callback has no body, and the two below are the same.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        Patch evdezoPatch_onAnimationStart_Animation = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onAnimationStart", new Class[]{Animation.class});
        if (evdezoPatch_onAnimationStart_Animation != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = animation;
            
            evdezoPatch_onAnimationStart_Animation.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onAnimationStart_Animation.getClassForPatch()).
                        setMethod(evdezoPatch_onAnimationStart_Animation.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
    }

    /**
     * Only the patch hook runs; without a patch, the end of a slide animation triggers nothing
     * here.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        Patch evdezoPatch_onAnimationEnd_Animation = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onAnimationEnd", new Class[]{Animation.class});
        if (evdezoPatch_onAnimationEnd_Animation != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = animation;
            
            evdezoPatch_onAnimationEnd_Animation.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onAnimationEnd_Animation.getClassForPatch()).
                        setMethod(evdezoPatch_onAnimationEnd_Animation.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
    }

    /**
     * Only the patch hook runs; the slide animations are never set to repeat in this class.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        Patch evdezoPatch_onAnimationRepeat_Animation = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onAnimationRepeat", new Class[]{Animation.class});
        if (evdezoPatch_onAnimationRepeat_Animation != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = animation;
            
            evdezoPatch_onAnimationRepeat_Animation.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onAnimationRepeat_Animation.getClassForPatch()).
                        setMethod(evdezoPatch_onAnimationRepeat_Animation.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
    }


    /**
     * Replaces the carousel's contents with recommendations parsed from a JSON array. Each element
     * becomes a RecommendationBean built with an empty second argument.
     */
    public void refreshUI(JSONArray array) {
        Patch evdezoPatch_refreshUI_JSONArray = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "refreshUI", new Class[]{JSONArray.class});
        if (evdezoPatch_refreshUI_JSONArray != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = array;
            
            evdezoPatch_refreshUI_JSONArray.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_refreshUI_JSONArray.getClassForPatch()).
                        setMethod(evdezoPatch_refreshUI_JSONArray.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        // A null or empty array leaves the previous list, the spinner and the hidden "similarity"
        // button untouched.
        if (array != null && array.length() > 0) {
            try {
                getView().findViewById(R.id.similarity).setVisibility(View.VISIBLE);
                loadingSpinner.setVisibility(View.GONE);
                // The shared list is cleared before parsing. If any element fails to parse, the
                // catch below skips addAll and the notify call, so the list stays empty.
                recommendations.clear();
                // The adapter's MAX_LENGTH is set to the full array length, e.g. 12 for a
                // 12-element array, before the beans are added.
                similarityAdapter.MAX_LENGTH = array.length();
                ArrayList<RecommendationBean> recos = new ArrayList<RecommendationBean>();
                for (int i = 0; i < array.length(); i++) {
                    recos.add(new RecommendationBean(array.getJSONObject(i), ""));
                }
                // Beans are collected in a separate list first, so the adapter's list gets them in
                // one addAll after all parses have succeeded.
                recommendations.addAll(recos);
                similarityAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Renders the basic price block once and records the combined height of the price block and
     * the bottom bar. It needs a product and a live view, and it is skipped once detailsRendered
     * is set.
     */
    private void startAppIndexing() {
        // This private method's patch is registered under the key "a" with no parameter types.
        // setupImagePager and moveImage use the same key, told apart only by their parameter
        // types.
        Patch evdezoPatch_a = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "a", null);
        if (evdezoPatch_a != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            evdezoPatch_a.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_a.getClassForPatch()).
                        setMethod(evdezoPatch_a.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        if (detailsRendered == false && product != null && getView() != null) {
            basicDetailsRendered =true;
            ((LinearLayout)getView().findViewById(R.id.product_price_details)).removeAllViewsInLayout();
            String isMultiSellerViewEnabled = AppConfig.getInstance().get("enable_multi_seller_view", "false");
            // The multi-seller setting is passed through as the raw config string, "false" by
            // default, not parsed to a boolean.
            DisplayUtils.renderBasicProductDetails(getView(), product, layoutInflater,"pdp",basicDetailsRendered,isMultiSellerViewEnabled);
            LinearLayout layout = (LinearLayout)getView().findViewById(R.id.product_price_details);
            // measure(0, 0) passes UNSPECIFIED in both dimensions, so each layout reports its
            // natural height without needing its parent's size.
            layout.measure(0, 0);
            int priceHt = layout.getMeasuredHeight();
            LinearLayout layout2 = (LinearLayout)getView().findViewById(R.id.feed_bottom_bar);
            layout2.measure(0, 0);
            int buttonHt =layout2.getMeasuredHeight();
            // For example, a 180 px price block plus a 120 px bottom bar gives titleBarHeight 300.
            int totalHt = priceHt+buttonHt;
            Log.d("ui", "Title bar ht:"+totalHt);
            titleBarHeight = totalHt;
            detailsRendered= true;
        }


    }

    /**
     * Builds the image pager once the product has a non-empty image list. Later calls return early
     * because imagePager is already set.
     */
    private void setupImagePager(View view) {
        Patch evdezoPatch_a_View = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "a", new Class[]{View.class});
        if (evdezoPatch_a_View != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = view;
            
            evdezoPatch_a_View.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_a_View.getClassForPatch()).
                        setMethod(evdezoPatch_a_View.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        // The getView() check stops setup after the view is destroyed, even though the passed view
        // is what gets searched.
        if (imagePager == null && product != null && product.getImagesProduct() != null && product.getImagesProduct().length > 0 && getView() != null) {
            imagePager = (CustomViewPager) view.findViewById(R.id.product_details_image_pager);
            // The adapter builds its pages with the child fragment manager, so the image pages
            // live and die with this fragment. All pages get the main image's height and width.
            imagePagerAdapter = new ImageSlidePagerAdapter(getChildFragmentManager(), product.getImagesProduct(), product.getImageHeight(), product.getImageWidth());
            imagePager.setAdapter(imagePagerAdapter);
            // The first argument reverses drawing order while the zoom-out transformer animates
            // pages between positions.
            imagePager.setPageTransformer(true, new ZoomOutPageTransformer());
            imagePager.setVisibility(View.VISIBLE);

            // Only page selection has behaviour: it reports an image change to GoogleAPIUtil and
            // sends an image-swipe event with the product's slug, category and price.
            imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    Patch evdezoPatch_onPageScrolled_int_float_int = EvdezoCrashReporter.getPatch(getClass(), "onPageScrolled", new Class[]{int.class, float.class, int.class});
                    if (evdezoPatch_onPageScrolled_int_float_int != null){
                        
                        Object[] evdezoMembersArray = new Object[3];
                        
                        
                        evdezoMembersArray[0] = position;
                        
                        evdezoMembersArray[1] = positionOffset;
                        
                        evdezoMembersArray[2] = positionOffsetPixels;
                        
                        evdezoPatch_onPageScrolled_int_float_int.apply(
                                new PatchJoinPoint.PatchJoinPointBuilder().
                                    setClassOfMethod(evdezoPatch_onPageScrolled_int_float_int.getClassForPatch()).
                                    setMethod(evdezoPatch_onPageScrolled_int_float_int.getMethodForPatch()).
                                    setTarget(this).
                                    setArguments(evdezoMembersArray).
                                    toPatchJoinPoint());
                        return ;
                    }

                }

                @Override
                public void onPageSelected(int position) {
                    Patch evdezoPatch_onPageSelected_int = EvdezoCrashReporter.getPatch(getClass(), "onPageSelected", new Class[]{int.class});
                    if (evdezoPatch_onPageSelected_int != null){
                        
                        Object[] evdezoMembersArray = new Object[1];
                        
                        
                        evdezoMembersArray[0] = position;
                        
                        evdezoPatch_onPageSelected_int.apply(
                                new PatchJoinPoint.PatchJoinPointBuilder().
                                    setClassOfMethod(evdezoPatch_onPageSelected_int.getClassForPatch()).
                                    setMethod(evdezoPatch_onPageSelected_int.getMethodForPatch()).
                                    setTarget(this).
                                    setArguments(evdezoMembersArray).
                                    toPatchJoinPoint());
                        return ;
                    }

                    // Fires for arrow-driven page changes in moveImage as well as for swipes,
                    // since setCurrentItem also selects a page.
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Image Changed", "");
                    MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTimage_swipe,
                            MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(getActivity()),
                            MSDevents.KEY_SourceProductID,product.getSlug(),
                            MSDevents.KEY_SourceCategoryID,product.getCategory(),
                            MSDevents.KEY_ProductPrice, MSDutils.getPrice(product.getPrice()));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    Patch evdezoPatch_onPageScrollStateChanged_int = EvdezoCrashReporter.getPatch(getClass(), "onPageScrollStateChanged", new Class[]{int.class});
                    if (evdezoPatch_onPageScrollStateChanged_int != null){
                        
                        Object[] evdezoMembersArray = new Object[1];
                        
                        
                        evdezoMembersArray[0] = state;
                        
                        evdezoPatch_onPageScrollStateChanged_int.apply(
                                new PatchJoinPoint.PatchJoinPointBuilder().
                                    setClassOfMethod(evdezoPatch_onPageScrollStateChanged_int.getClassForPatch()).
                                    setMethod(evdezoPatch_onPageScrollStateChanged_int.getMethodForPatch()).
                                    setTarget(this).
                                    setArguments(evdezoMembersArray).
                                    toPatchJoinPoint());
                        return ;
                    }

                }
            });
        }
    }

    /**
     * Sends the started event and an AppsFlyer event carrying the slug and the request URL. Both
     * need onCreateView and onViewCreated to have run first.
     */
    @Override
    public void onStart() {
        Patch evdezoPatch_onStart = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onStart", null);
        if (evdezoPatch_onStart != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            evdezoPatch_onStart.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onStart.getClassForPatch()).
                        setMethod(evdezoPatch_onStart.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        super.onStart();
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Started", "");
        // The map is reused, so each onStart overwrites the same two keys rather than adding new
        // ones.
        slugMap.put("slug", slugOrId);
        // Despite the "imageUrl" key, the value is the details request path set in
        // loadProductDetails, e.g. "recommendations/red-dress.json".
        slugMap.put("imageUrl", getProductUrl());

        AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), SCREEN_NAME, slugMap);

    }

    /**
     * Reports the screen view to CommonAnalyticsUtil each time the fragment resumes, including on
     * return from other screens.
     */
    @Override
    public void onResume() {
        Patch evdezoPatch_onResume = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onResume", null);
        if (evdezoPatch_onResume != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            evdezoPatch_onResume.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onResume.getClassForPatch()).
                        setMethod(evdezoPatch_onResume.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    // Show Loading spinner
    public void showLoading() {
        Patch evdezoPatch_showLoading = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "showLoading", null);
        if (evdezoPatch_showLoading != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            evdezoPatch_showLoading.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_showLoading.getClassForPatch()).
                        setMethod(evdezoPatch_showLoading.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        // Builds a new AQuery on the current root instead of using the field. It shows the loading
        // spinner and hides the bottom-bar content, the reverse of hideLoading.
        AQuery viewQuery = new AQuery(getView());
        viewQuery.id(R.id.productLoading).visible();
        viewQuery.id(R.id.feed_bottom_bar_content).gone();

    }

    // Hide Loading spinner
    public void hideLoading(View view) {
        Patch evdezoPatch_hideLoading_View = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "hideLoading", new Class[]{View.class});
        if (evdezoPatch_hideLoading_View != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = view;
            
            evdezoPatch_hideLoading_View.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_hideLoading_View.getClassForPatch()).
                        setMethod(evdezoPatch_hideLoading_View.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        // Works on the passed view, which each caller takes from getView(). Along with swapping
        // spinner and bottom-bar content back, it reveals both side bars.
        view.findViewById(R.id.productLoading).setVisibility(View.GONE);
        view.findViewById(R.id.feed_bottom_bar_content).setVisibility(View.VISIBLE);
        view.findViewById(R.id.feed_side_bar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.feed_side_bar_left).setVisibility(View.VISIBLE);
    }


    /**
     * Starts the details request for the current slug and remembers its path. Its result arrives
     * in onSucess, onFailed or onError on this fragment.
     */
    public void loadProductDetails() {
        Patch evdezoPatch_loadProductDetails = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "loadProductDetails", null);
        if (evdezoPatch_loadProductDetails != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            evdezoPatch_loadProductDetails.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_loadProductDetails.getClassForPatch()).
                        setMethod(evdezoPatch_loadProductDetails.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        // For example, slug "red-dress" gives "recommendations/red-dress.json", and with permalink
        // set "recommendations/red-dress.json?is_permalink=true".
        String url = "recommendations/" + slugOrId + ".json";

        // permalink has to be set before onViewCreated calls this method, or the query flag is
        // left off.
        if (isPermalink() == true) {
            url = url + "?is_permalink=true";
        }
        this.productUrl = url;
        // This fragment is passed as the callback; the leading 0 and the two null arguments go to
        // HttpClientHelper unchanged.
        HttpClientHelper.getInstance().request(0, url,null, null, this);

    }

    /**
     * Null until loadProductDetails has run; afterwards it holds the relative request path, not a
     * full URL.
     */
    public String getProductUrl() {
        Patch evdezoPatch_getProductUrl = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "getProductUrl", null);
        if (evdezoPatch_getProductUrl != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            return (String) evdezoPatch_getProductUrl.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_getProductUrl.getClassForPatch()).
                        setMethod(evdezoPatch_getProductUrl.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
        }
        return productUrl;
    }

    /**
     * Handles a successful HTTP reply. It parses into the product, then either renders everything
     * and sends the once-only analytics, or, when parsing fails, shows a network-error toast.
     */
    @Override
    public void onSucess(Request request, String response, int stusCode, Properties headers) {
        Patch evdezoPatch_onSucess_Request_String_int_Properties = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onSucess", new Class[]{Request.class, String.class, int.class, Properties.class});
        if (evdezoPatch_onSucess_Request_String_int_Properties != null){
            
            Object[] evdezoMembersArray = new Object[4];
            
            
            evdezoMembersArray[0] = request;
            
            evdezoMembersArray[1] = response;
            
            evdezoMembersArray[2] = stusCode;
            
            evdezoMembersArray[3] = headers;
            
            evdezoPatch_onSucess_Request_String_int_Properties.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onSucess_Request_String_int_Properties.getClassForPatch()).
                        setMethod(evdezoPatch_onSucess_Request_String_int_Properties.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        View view = getView();

        // Returns early when the view is gone or the activity is finishing, so a late reply does
        // not touch views that no longer exist.
        if (view == null || getActivity() == null || getActivity().isFinishing())
            return;

        // initialise product object if not already.
        if (product == null) product = new Product();

        // Parsing fills the existing product in place, so a feed-supplied product keeps any fields
        // the response does not overwrite.
        boolean success = JsonParserUtil.parseProductFull(product, response);
        // The loading state is cleared before checking the parse result, so the bottom bar shows
        // even when parsing fails.
        hideLoading(view);
        if (success == true) {

            startAppIndexing();

            // With more than one checkout option and extra variant options, Ask, Complete Look,
            // Share and Like are hidden, and two alternate buttons, "Call to Buy" and "Home
            // Trial", are shown on the shared click listener.
            if (product.getCheckoutOptions().length > 1 && product.getExtraVariantOptions() != null) {
                view.findViewById(R.id.ButtonAsk).setVisibility(View.GONE);
                view.findViewById(R.id.ButtonCompleteLook).setVisibility(View.GONE);
                view.findViewById(R.id.ButtonShare).setVisibility(View.GONE);
                view.findViewById(R.id.ButtonCallForBlueStone).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ButtonCallForBlueStone).setOnClickListener(clickListener);
                ((TextView) view.findViewById(R.id.ButtonCallForBlueStone)).setText("Call to Buy");
                view.findViewById(R.id.ButtonLike).setVisibility(View.GONE);
                view.findViewById(R.id.ButtonHomeTryForBlueStone).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ButtonHomeTryForBlueStone).setOnClickListener(clickListener);
                ((TextView) view.findViewById(R.id.ButtonHomeTryForBlueStone)).setText("Home Trial");
            }

            // Receives the field product, so getProduct() inside renderProductData sees the same
            // object as its parameter.
            renderProductData(product, view);

            // Add stats to stats manager
            StatsManager.addStat(product.getActivityObjectId(), ViewName.PDP, 1);
            // A request set by openBlurbFragment before the data arrived is handled here, through
            // a new click listener with the "Perfect Match" label, and the stats are then flushed.
            if (perfectMatchRequested == true) {
                ProductDetailsPageClickListener clk = new ProductDetailsPageClickListener(this);
                clk.blurbButtonClicked(null, "Perfect Match");
                StatsManager.flush();
            }

            Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks","").split(","));
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Data Loaded", "");

            onDataLoaded();

            // The view event and the first recommendation fill happen once. The flag is cleared
            // straight after, so repeated successes skip both until the carousel close sets it
            // again.
            if(sendViewEvent){
                MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTview,MSDevents.KEY_UUID,
                        MSDtrackUtils.getDeviceID(getActivity()),MSDevents.KEY_SourceProductID,product.getSlug(),
                        MSDevents.KEY_SourceCategoryID,product.getCategory(),MSDevents.KEY_ProductPrice, MSDutils.getPrice(product.getPrice()));
                refreshUI(product.getViusalRecommendationsJsonArray());
                sendViewEvent = false;
            }

            ((ProgressBar) view.findViewById(R.id.progressSpinner)).setVisibility(View.GONE);

        } else {
            // The error toast uses the application context, so it can outlive this fragment.
            Toast.makeText(getActivity().getApplicationContext(), "Network Error. Please try again later.",Toast.LENGTH_LONG).show();
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Data Load Error", slugOrId);
            Map<String,String> stringMap = new HashMap<>();
            stringMap.put("slugOrId",slugOrId);
        }
    }

    /**
     * Hides the loading indicators like onError.
     */
    @Override
    public void onFailed(Request request, int status) {
        Patch evdezoPatch_onFailed_Request_int = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onFailed", new Class[]{Request.class, int.class});
        if (evdezoPatch_onFailed_Request_int != null){
            
            Object[] evdezoMembersArray = new Object[2];
            
            
            evdezoMembersArray[0] = request;
            
            evdezoMembersArray[1] = status;
            
            evdezoPatch_onFailed_Request_int.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onFailed_Request_int.getClassForPatch()).
                        setMethod(evdezoPatch_onFailed_Request_int.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        // Same guard and cleanup as onError, without the error toast that onSucess shows on a
        // parse failure.
        View view = getView();
        if (view == null || getActivity() == null || getActivity().isFinishing())
            return;
        hideLoading(view);
        ((ProgressBar) view.findViewById(R.id.progressSpinner)).setVisibility(View.GONE);
    }

    /**
     * Server error reply: only hides the loading state and the progress spinner. No retry or
     * message is issued here.
     */
    @Override
    public void onError(Request request, String response, String message, int statusCode) {
        Patch evdezoPatch_onError_Request_String_String_int = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onError", new Class[]{Request.class, String.class, String.class, int.class});
        if (evdezoPatch_onError_Request_String_String_int != null){
            
            Object[] evdezoMembersArray = new Object[4];
            
            
            evdezoMembersArray[0] = request;
            
            evdezoMembersArray[1] = response;
            
            evdezoMembersArray[2] = message;
            
            evdezoMembersArray[3] = statusCode;
            
            evdezoPatch_onError_Request_String_String_int.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onError_Request_String_String_int.getClassForPatch()).
                        setMethod(evdezoPatch_onError_Request_String_String_int.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }

        View view = getView();
        if (view == null || getActivity() == null || getActivity().isFinishing())
            return;
        hideLoading(view);
        ((ProgressBar) view.findViewById(R.id.progressSpinner)).setVisibility(View.GONE);

    }

    /**
     * Shows or hides the optional parts of the screen from the parsed product, and swaps the
     * placeholder image for the image pager.
     */
    public void renderProductData(Product product, View view) {
        Patch evdezoPatch_renderProductData_Product_View = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "renderProductData", new Class[]{Product.class, View.class});
        if (evdezoPatch_renderProductData_Product_View != null){
            
            Object[] evdezoMembersArray = new Object[2];
            
            
            evdezoMembersArray[0] = product;
            
            evdezoMembersArray[1] = view;
            
            evdezoPatch_renderProductData_Product_View.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_renderProductData_Product_View.getClassForPatch()).
                        setMethod(evdezoPatch_renderProductData_Product_View.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        AQuery viewQuery = new AQuery(view);

        // getLooks() must return an array, not null. Zero looks hides the Complete Look button and
        // the line after it.
        if (getProduct().getLooks().length == 0) {
            viewQuery.id(R.id.ButtonCompleteLook).gone();
            viewQuery.id(R.id.LineAfterButtonCompleteLook).gone();
        } else {
            viewQuery.id(R.id.ButtonCompleteLook).visible();
            viewQuery.id(R.id.LineAfterButtonCompleteLook).visible();
        }

        // The pager is set up before the placeholder is hidden. When the product has no images,
        // the pager stays unset and the placeholder still disappears.
        setupImagePager(view);
        viewQuery.id(R.id.image_duing_load).gone();

        adjustLikeButton(product);

        // A blurb made only of whitespace counts as empty, so the button is hidden for "   " as
        // well as for null.
        if (product.getBlurb() != null && product.getBlurb().trim().length() > 0) {
            viewQuery.id(R.id.ButtonBlurb).visible();
        } else {
            viewQuery.id(R.id.ButtonBlurb).gone();
        }
        // Two exact stamp texts, "PURE SILK" and "FACTORY PRICE", get fixed colours; any other
        // non-empty stamp shows in the layout's text colour.
        if(!StringUtils.isEmpty(product.getStamp())){
            viewQuery.id(R.id.product_stamp).visible().text(product.getStamp());
            if("PURE SILK".equals(product.getStamp())){
                viewQuery.id(R.id.product_stamp).textColor(Color.parseColor("#3232FF"));
            }else if("FACTORY PRICE".equals(product.getStamp())){
                viewQuery.id(R.id.product_stamp).textColor(Color.parseColor("#FF0000"));
            }
        } else {
            viewQuery.id(R.id.product_stamp).gone();
        }
    }


    /**
     * Stores the chosen size on the product and mirrors it into the size fragment. Both product
     * and a fragment set through setSizeSelectionFragment are needed first.
     */
    public void selectSize(String size) {
        Patch evdezoPatch_selectSize_String = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "selectSize", new Class[]{String.class});
        if (evdezoPatch_selectSize_String != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = size;
            
            evdezoPatch_selectSize_String.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_selectSize_String.getClassForPatch()).
                        setMethod(evdezoPatch_selectSize_String.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        product.setSelectedSize(size);
        // set selected size in the size fragment.
        getSizeSelectionFragment().selectSize(size);
    }


    /**
     * Toggles the like on the server based on the liked flag before this call, shows a toast at
     * once without waiting for a reply, then refreshes the like button through DisplayUtils. With
     * no product, nothing happens.
     */
    public void likeDislike() {
        Patch evdezoPatch_likeDislike = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "likeDislike", null);
        if (evdezoPatch_likeDislike != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            evdezoPatch_likeDislike.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_likeDislike.getClassForPatch()).
                        setMethod(evdezoPatch_likeDislike.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        if (product != null) {

            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");


            // A liked product sends a removal request to its own activity path. For example, id 42
            // gives "user_activities/42?verb=like&object_id=42".
            if (product.isLiked() == true) {
                String url = "user_activities/" + product.getActivityObjectId()
                        + "?verb=like&object_id=" + product.getActivityObjectId();

                // Passing null as the callback means the response and any failure are not observed
                // here.
                HttpClientHelper.getInstance().request(2, url,headers,  null, null);

                Toast.makeText(this.getActivity().getApplicationContext(), "Item removed from Love List", Toast.LENGTH_LONG).show();
            } else {
                // Unliking and liking use different leading numbers, 2 and 1, and different paths.
                // The like path carries the id only as object_id, e.g.
                // "user_activities?verb=like&object_id=42".
                String url = "user_activities?verb=like&object_id=" + product.getActivityObjectId();
                HttpClientHelper.getInstance().request(1, url, headers, null, null);

                Toast.makeText(this.getActivity().getApplicationContext(), "Item added to Love List", Toast.LENGTH_LONG).show();
                // send msd wish event
                MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTwish,
                        MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(getActivity()),
                        MSDevents.KEY_SourceProductID,product.getSlug(),
                        MSDevents.KEY_SourceCategoryID,product.getCategory(),
                        MSDevents.KEY_ProductPrice, MSDutils.getPrice(product.getPrice()));
            }

            // Uses the DisplayUtils helper rather than this class's adjustLikeButton, so the icons
            // shown depend on that helper's handling of the liked flag.
            DisplayUtils.adjustLikeButton(product, getView());

        }
    }


    /**
     * Keeps the side ButtonLike heart and the like_image indicator in step, using the liked flag
     * of the product passed in.
     */
    public void adjustLikeButton(Product product) {
        Patch evdezoPatch_adjustLikeButton_Product = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "adjustLikeButton", new Class[]{Product.class});
        if (evdezoPatch_adjustLikeButton_Product != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = product;
            
            evdezoPatch_adjustLikeButton_Product.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_adjustLikeButton_Product.getClassForPatch()).
                        setMethod(evdezoPatch_adjustLikeButton_Product.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        AQuery viewQuery = new AQuery(getView());
        if (product.isLiked() == true) {
            viewQuery.id(R.id.ButtonLike).image(R.drawable.heart_selected);
            viewQuery.id(R.id.like_image).image(R.drawable.like_icon);

        } else {
            viewQuery.id(R.id.ButtonLike).image(R.drawable.heart);
            viewQuery.id(R.id.like_image).image(R.drawable.not_like_icon);
        }
    }

    /**
     * Moves the image pager one page in the given direction and wraps around at either end. It
     * does nothing before setupImagePager has created the pager.
     */
    private void moveImage(final int direction) {
        Patch evdezoPatch_a_int = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "a", new Class[]{int.class});
        if (evdezoPatch_a_int != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = direction;
            
            evdezoPatch_a_int.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_a_int.getClassForPatch()).
                        setMethod(evdezoPatch_a_int.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        if (imagePager != null) {
            int count = product.getImagesProduct().length;
            boolean moveToFirst = false;
            // direction is −1 for the left arrow and +1 for the right arrow in onClick.
            int nextPage = imagePager.getCurrentItem() + direction;

            // wrap around with a slower animation
            if (nextPage < 0 || nextPage >= count) {
                // A wrap uses a 1500 ms animation instead of the normal pace, so the long jump
                // across all pages is visible.
                imagePager.setAnimationDuration(1500);
                moveToFirst = true;
            }

            // For example, with 4 images: from page 0 going left, −1 + 4 = 3; from page 3 going
            // right, 4 % 4 = 0.
            if (nextPage < 0)
                nextPage = nextPage + count;
            else if (nextPage >= count)
                nextPage = nextPage % count;

            imagePager.setCurrentItem(nextPage);

            if (moveToFirst == true) {
                // The duration goes back to 500 right after setCurrentItem, so only the wrap jump
                // itself is slowed.
                imagePager.setAnimationDuration(500);
            }
        }
    }

    /**
     * With no patch, this only calls super.
     */
    @Override
    public void onStop() {
        Patch evdezoPatch_onStop = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onStop", null);
        if (evdezoPatch_onStop != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            evdezoPatch_onStop.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onStop.getClassForPatch()).
                        setMethod(evdezoPatch_onStop.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        super.onStop();

    }

    /**
     * Clears the feed's back-reference to this fragment so the feed stops pointing at a detached
     * screen.
     */
    @Override
    public void onDetach() {
        Patch evdezoPatch_onDetach = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onDetach", null);
        if (evdezoPatch_onDetach != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            evdezoPatch_onDetach.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onDetach.getClassForPatch()).
                        setMethod(evdezoPatch_onDetach.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        super.onDetach();
        if (feedView != null) {
            feedView.productDetailsFragment = null;
        }

    }

    /**
     * Drops the pager, adapter, size fragment and click listener references. Code that runs after
     * this sees them as null.
     */
    @Override
    public void onDestroy() {
        Patch evdezoPatch_onDestroy = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onDestroy", null);
        if (evdezoPatch_onDestroy != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            evdezoPatch_onDestroy.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onDestroy.getClassForPatch()).
                        setMethod(evdezoPatch_onDestroy.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        super.onDestroy();
        // The next setupImagePager call would rebuild the pager, because its guard checks
        // imagePager == null.
        imagePager = null;
        imagePagerAdapter = null;
        sizeSelectionFragment = null;
        clickListener = null;
    }

    /**
     * Returns whatever setSizeSelectionFragment last stored, or null before that or after
     * onDestroy.
     */
    public SizeSelectionFragment getSizeSelectionFragment() {
        Patch evdezoPatch_getSizeSelectionFragment = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "getSizeSelectionFragment", null);
        if (evdezoPatch_getSizeSelectionFragment != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            return (SizeSelectionFragment) evdezoPatch_getSizeSelectionFragment.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_getSizeSelectionFragment.getClassForPatch()).
                        setMethod(evdezoPatch_getSizeSelectionFragment.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
        }
        return sizeSelectionFragment;
    }

    /**
     * Must be called before selectSize, which uses the stored fragment without a null check.
     */
    public void setSizeSelectionFragment(SizeSelectionFragment sizeSelectionFragment) {
        Patch evdezoPatch_setSizeSelectionFragment_SizeSelectionFragment = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "setSizeSelectionFragment", new Class[]{SizeSelectionFragment.class});
        if (evdezoPatch_setSizeSelectionFragment_SizeSelectionFragment != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = sizeSelectionFragment;
            
            evdezoPatch_setSizeSelectionFragment_SizeSelectionFragment.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_setSizeSelectionFragment_SizeSelectionFragment.getClassForPatch()).
                        setMethod(evdezoPatch_setSizeSelectionFragment_SizeSelectionFragment.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        this.sizeSelectionFragment = sizeSelectionFragment;
    }

    /**
     * Null for slug-only fragments until onSucess creates the product.
     */
    public Product getProduct() {
        Patch evdezoPatch_getProduct = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "getProduct", null);
        if (evdezoPatch_getProduct != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            return (Product) evdezoPatch_getProduct.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_getProduct.getClassForPatch()).
                        setMethod(evdezoPatch_getProduct.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
        }
        return product;
    }

    /**
     * Handles the two arrows and the open and close of the similar-products carousel. Any other
     * view id falls through the switch and is ignored.
     */
    @Override
    public void onClick(View v) {

        Patch evdezoPatch_onClick_View = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onClick", new Class[]{View.class});
        if (evdezoPatch_onClick_View != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = v;
            
            evdezoPatch_onClick_View.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onClick_View.getClassForPatch()).
                        setMethod(evdezoPatch_onClick_View.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        switch (v.getId()) {
            case R.id.left_arrow:
                ((HomeActivity) getActivity()).showClickIndication(v);
                // Arrow clicks need the pager; before it exists, moveImage returns without effect
                // but the click indication and event still fire.
                moveImage(-1);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Left Arrow", "");
                break;
            case R.id.right_arrow:
                ((HomeActivity) getActivity()).showClickIndication(v);
                moveImage(1);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Right Arrow", "");
                break;

            // Opens the carousel: it makes sure the list is attached, shows the container, slides
            // it in from the left, and sends the show events.
            case R.id.similarity:
                RelativeLayout.LayoutParams params2 =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        );
                // The bottom margin converts titleBarHeight with pxToDp, e.g. 300 px gives 300 /
                // density. These params are built here but are not applied to any view in this
                // branch.
                params2.setMargins(0, 0, 0, DisplayUtils.pxToDp(getActivity(),titleBarHeight));
                // The parent is cached from the list the first time, so the list can be re-added
                // to the same parent if it was removed.
                if (mViewParent == null) {
                    mViewParent = (ViewGroup) mView.getParent();
                }

                // The list is re-added only when its id is missing from the parent, so repeated
                // opens do not add it twice.
                if (mViewParent.findViewById(mView.getId()) == null) {
                    mViewParent.addView(mView);
                }
                mView.setVisibility(View.VISIBLE);
                visualSimilarContainer.setVisibility(View.VISIBLE);
                visualSimilarContainer.findViewById(R.id.closeSimilar).bringToFront();
                // Slides in from 80% of the list's measured width to the left. For example, a list
                // measured at 1000 px starts at −800 and ends at 0 over 400 ms.
                int width =(int)((mView.getMeasuredWidth()*0.8));
                TranslateAnimation animation = new TranslateAnimation(-width, 0, 0, 0);
                animation.setDuration(400);
                animation.setAnimationListener(this);
                animation.setFillAfter(true);
                visualSimilarContainer.startAnimation(animation);
                closeSimilarButton.setVisibility(View.VISIBLE);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "showCarousel", "" + slugOrId);
                MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTshowCarousel, MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(getActivity()),
                		MSDevents.KEY_SourceProductID,product.getSlug(),
                        MSDevents.KEY_SourceCategoryID,product.getCategory(),
                        MSDevents.KEY_ProductPrice, MSDutils.getPrice(product.getPrice()));
                break;
            // Closes the carousel by sliding the container out by its full measured width, hiding
            // it, and sending the hide events.
            case R.id.closeSimilar:
                int width2 = visualSimilarContainer.getMeasuredWidth();
                TranslateAnimation animation2 = new TranslateAnimation(0, -width2, 0, 0);
                animation2.setDuration(400);
                animation2.setAnimationListener(this);
                animation2.setFillAfter(true);
                mViewParent = (ViewGroup) mView.getParent();
                visualSimilarContainer.startAnimation(animation2);
                // fillAfter is set to true and then false on the same animation, and the container
                // is made invisible straight away.
                animation2.setFillAfter(false);
                visualSimilarContainer.setVisibility(View.INVISIBLE);
                MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENThideCarousel, MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(getActivity()),
                		MSDevents.KEY_SourceProductID,product.getSlug(),
                        MSDevents.KEY_SourceCategoryID,product.getCategory(),
                        MSDevents.KEY_ProductPrice, MSDutils.getPrice(product.getPrice()));
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,"hideCarousel",""+slugOrId);
                // Only when refreshOnClose is set does closing re-arm the view event and reload
                // the list from the product's visual recommendations.
                if(refreshOnClose){
                    sendViewEvent = true;
                    refreshUI(product.getViusalRecommendationsJsonArray());
                }
                break;
        }
    }

    /**
     * Returns the shared action-button listener, or null after onDestroy.
     */
    public View.OnClickListener getClickListener() {
        Patch evdezoPatch_getClickListener = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "getClickListener", null);
        if (evdezoPatch_getClickListener != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            return (View.OnClickListener) evdezoPatch_getClickListener.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_getClickListener.getClassForPatch()).
                        setMethod(evdezoPatch_getClickListener.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
        }
        return this.clickListener;
    }

    /**
     * Removes this fragment through the activity's support fragment manager. It needs an attached
     * activity; commit schedules the removal rather than running it immediately.
     */
    public void remove() {
        Patch evdezoPatch_remove = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "remove", null);
        if (evdezoPatch_remove != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            evdezoPatch_remove.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_remove.getClassForPatch()).
                        setMethod(evdezoPatch_remove.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        FragmentActivity fragmentActivity = getActivity();
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(this).commit();

    }


    /**
     * Only records the request. The "Perfect Match" blurb is triggered in onSucess after the next
     * successful load.
     */
    public void openBlurbFragment() {
        Patch evdezoPatch_openBlurbFragment = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "openBlurbFragment", null);
        if (evdezoPatch_openBlurbFragment != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            evdezoPatch_openBlurbFragment.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_openBlurbFragment.getClassForPatch()).
                        setMethod(evdezoPatch_openBlurbFragment.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        perfectMatchRequested = true;
    }


    /**
     * Returns the slug given at construction, the one restored from saved state, or the one copied
     * from the product.
     */
    public String getSlugOrId() {
        Patch evdezoPatch_getSlugOrId = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "getSlugOrId", null);
        if (evdezoPatch_getSlugOrId != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            return (String) evdezoPatch_getSlugOrId.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_getSlugOrId.getClassForPatch()).
                        setMethod(evdezoPatch_getSlugOrId.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
        }
        return slugOrId;
    }

    /**
     * Read by loadProductDetails to add "?is_permalink=true", and saved across recreation.
     */
    public boolean isPermalink() {
        Patch evdezoPatch_isPermalink = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "isPermalink", null);
        if (evdezoPatch_isPermalink != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            // Conversions.booleanValue turns the patch's Object result into the primitive boolean
            // this method returns.
            return Conversions.booleanValue(evdezoPatch_isPermalink.apply(
                        new PatchJoinPoint.PatchJoinPointBuilder().
                            setClassOfMethod(evdezoPatch_isPermalink.getClassForPatch()).
                            setMethod(evdezoPatch_isPermalink.getMethodForPatch()).
                            setTarget(this).
                            setArguments(evdezoMembersArray).
                            toPatchJoinPoint()));
        }
        return permalink;
    }

    /**
     * Takes effect only if set before onViewCreated issues the request; the value is also stored
     * in onSaveInstanceState.
     */
    public void setPermalink(boolean permalink) {
        Patch evdezoPatch_setPermalink_boolean = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "setPermalink", new Class[]{boolean.class});
        if (evdezoPatch_setPermalink_boolean != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = permalink;
            
            evdezoPatch_setPermalink_boolean.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_setPermalink_boolean.getClassForPatch()).
                        setMethod(evdezoPatch_setPermalink_boolean.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        this.permalink = permalink;
    }

    /**
     * Returns the constant "Details Page" unless patched.
     */
    @Override
    public String getScreenName() {
        Patch evdezoPatch_getScreenName = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "getScreenName", null);
        if (evdezoPatch_getScreenName != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            return (String) evdezoPatch_getScreenName.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_getScreenName.getClassForPatch()).
                        setMethod(evdezoPatch_getScreenName.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
        }
        return SCREEN_NAME;
    }

    /**
     * Persists the slug and permalink flag so a recreated fragment, even one built with the
     * no-argument constructor, can request the same product.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Patch evdezoPatch_onSaveInstanceState_Bundle = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "onSaveInstanceState", new Class[]{Bundle.class});
        if (evdezoPatch_onSaveInstanceState_Bundle != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = outState;
            
            evdezoPatch_onSaveInstanceState_Bundle.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_onSaveInstanceState_Bundle.getClassForPatch()).
                        setMethod(evdezoPatch_onSaveInstanceState_Bundle.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }
        super.onSaveInstanceState(outState);
        // Read back in onCreateView under the same keys.
        outState.putString("product_slug", slugOrId);
        outState.putBoolean("permalink", permalink);
    }

    /**
     * Returns true unless patched. What the base class does with app indexing is decided there.
     */
    @Override
    protected boolean appIndexingEnabled() {
        Patch evdezoPatch_appIndexingEnabled = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "appIndexingEnabled", null);
        if (evdezoPatch_appIndexingEnabled != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            return Conversions.booleanValue(evdezoPatch_appIndexingEnabled.apply(
                        new PatchJoinPoint.PatchJoinPointBuilder().
                            setClassOfMethod(evdezoPatch_appIndexingEnabled.getClassForPatch()).
                            setMethod(evdezoPatch_appIndexingEnabled.getMethodForPatch()).
                            setTarget(this).
                            setArguments(evdezoMembersArray).
                            toPatchJoinPoint()));
        }
        return true;
    }

    /**
     * Reads the SEO title from the product, so it needs a non-null product.
     */
    @Override
    protected String getSeoTitle() {
        Patch evdezoPatch_getSeoTitle = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "getSeoTitle", null);
        if (evdezoPatch_getSeoTitle != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            return (String) evdezoPatch_getSeoTitle.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_getSeoTitle.getClassForPatch()).
                        setMethod(evdezoPatch_getSeoTitle.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
        }
        return product.getSeoTitle();
    }

    /**
     * For example, slug "red-dress" gives "recommendations/red-dress", without the ".json" suffix
     * that the data request uses.
     */
    @Override
    protected String getRelativeUrl() {
        Patch evdezoPatch_getRelativeUrl = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "getRelativeUrl", null);
        if (evdezoPatch_getRelativeUrl != null){
            
            Object[] evdezoMembersArray = new Object[0];
            
            return (String) evdezoPatch_getRelativeUrl.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_getRelativeUrl.getClassForPatch()).
                        setMethod(evdezoPatch_getRelativeUrl.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
        }
        return "recommendations/" + product.getSlug();
    }


    /**
     * Wires the similar-products carousel: finds its views, attaches the adapter, and adds scroll
     * and item-click listeners. refreshUI and onClick rely on the fields set here.
     */
    private void setupRecommendationList(View view) {
        // This private method's patch is registered under the key "b" with a View parameter.
        Patch evdezoPatch_b_View = EvdezoCrashReporter.getPatch(ProductDetailsFragment.class, "b", new Class[]{View.class});
        if (evdezoPatch_b_View != null){
            
            Object[] evdezoMembersArray = new Object[1];
            
            
            evdezoMembersArray[0] = view;
            
            evdezoPatch_b_View.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder().
                        setClassOfMethod(evdezoPatch_b_View.getClassForPatch()).
                        setMethod(evdezoPatch_b_View.getMethodForPatch()).
                        setTarget(this).
                        setArguments(evdezoMembersArray).
                        toPatchJoinPoint());
            return ;
        }

        // refreshUI hides this spinner, and the HTTP callbacks hide the same progressSpinner view.
        loadingSpinner = (ProgressBar) view.findViewById(R.id.progressSpinner);
        mView = (HorizontalListView) view.findViewById(R.id.recomendList);
        visualSimilarContainer = view.findViewById(R.id.visual_similar_with_close);
        closeSimilarButton = (LinearLayout) view.findViewById(R.id.closeSimilar);
        // Hands the adapter the AQuery built in onViewCreated, so this must run after viewQuery is
        // set.
        similarityAdapter.aq = viewQuery;
        // The adapter's list is the recommendations field, so refreshUI changes what this list
        // shows.
        mView.setAdapter(similarityAdapter);

        mView.setOnScrollListener(new HorizontalListView.OnScrollListener() {
            @Override
            public void onScroll(int type) {
                Patch evdezoPatch_onScroll_int = EvdezoCrashReporter.getPatch(getClass(), "onScroll", new Class[]{int.class});
                if (evdezoPatch_onScroll_int != null){
                    
                    Object[] evdezoMembersArray = new Object[1];
                    
                    
                    evdezoMembersArray[0] = type;
                    
                    evdezoPatch_onScroll_int.apply(
                            new PatchJoinPoint.PatchJoinPointBuilder().
                                setClassOfMethod(evdezoPatch_onScroll_int.getClassForPatch()).
                                setMethod(evdezoPatch_onScroll_int.getMethodForPatch()).
                                setTarget(this).
                                setArguments(evdezoMembersArray).
                                toPatchJoinPoint());
                    return ;
                }
                // report carousel moves at most once per second
                if (carouselMoveTracking) {
                    // For example, a report at t = 5000 ms skips a scroll at 5600, since the gap
                    // is only 600, and reports one at 6200, since 1200 > 1000.
                    if (System.currentTimeMillis() - lastCarouselMoveTime > 1000) {
                        lastCarouselMoveTime = System.currentTimeMillis();
                        MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTcarouselMove, MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(getActivity()),
                                MSDevents.KEY_SourceProductID,product.getSlug(),
                                MSDevents.KEY_SourceCategoryID,product.getCategory(),
                                MSDevents.KEY_ProductPrice, MSDutils.getPrice(product.getPrice()));
                    }
                }
            }
        });

        // A click on a recommendation records it and opens that product in a new details fragment.
        mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Patch evdezoPatch_onItemClick_AdapterView_View_int_long = EvdezoCrashReporter.getPatch(getClass(), "onItemClick", new Class[]{AdapterView.class, View.class, int.class, long.class});
                if (evdezoPatch_onItemClick_AdapterView_View_int_long != null){
                    
                    Object[] evdezoMembersArray = new Object[4];
                    
                    
                    evdezoMembersArray[0] = parent;
                    
                    evdezoMembersArray[1] = view;
                    
                    evdezoMembersArray[2] = position;
                    
                    evdezoMembersArray[3] = id;
                    
                    evdezoPatch_onItemClick_AdapterView_View_int_long.apply(
                            new PatchJoinPoint.PatchJoinPointBuilder().
                                setClassOfMethod(evdezoPatch_onItemClick_AdapterView_View_int_long.getClassForPatch()).
                                setMethod(evdezoPatch_onItemClick_AdapterView_View_int_long.getMethodForPatch()).
                                setTarget(this).
                                setArguments(evdezoMembersArray).
                                toPatchJoinPoint());
                    return ;
                }
                carouselMoveTracking = true;

                // Positions beyond the recommendation list are ignored, so only real items are
                // tracked and opened.
                if (position < recommendations.size()) {
                    // The recommendation's position is reported one-based, so the first item sends
                    // "1". The destination category reuses the source product's category.
                    MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTclick, MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(getActivity()),
                            MSDevents.KEY_SourceProductID, product.getSlug(),
                            MSDevents.KEY_DestProductID,recommendations.get(position).slug,
                            MSDevents.KEY_SourceCategoryID, product.getCategory(),
                            MSDevents.KEY_DestCategoryID,product.getCategory(),
                            MSDevents.KEY_ProductPrice,MSDutils.getPrice(product.getPrice()),
                            MSDevents.KEY_PositionOfReco,""+(position+1));
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,"clickOnCarousel",""+slugOrId+"--"+recommendations.get(position).slug);
                    // The clicked slug is kept apart, so this fragment's events and saved state
                    // keep the slug of the product it displays.
                    String clickedSlug = recommendations.get(position).slug;
                    // Built directly with the slug-only constructor, so the new screen always uses
                    // this class whatever disable_new_pdp says, and loads its data from the
                    // network.
                    ProductDetailsFragment frag = new ProductDetailsFragment(clickedSlug);
                    visualSimilarContainer.setVisibility(View.INVISIBLE);
                    // The carousel is hidden first so it is not left open behind the screen passed
                    // to DisplayUtils.showFragment.
                    DisplayUtils.showFragment(getActivity(),frag,clickedSlug);
                }
            }
        });
    }

}
