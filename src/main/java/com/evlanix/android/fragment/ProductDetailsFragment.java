/*
 * Shows one product's detail page, starting from either a Product passed in by a feed or just a
 * slug restored from saved state. onViewCreated draws whatever is already known, then
 * loadProductDetails requests "recommendations/<slug>.json" with this fragment as the callback
 * target. A successful callback fills the shared product field and renders prices, the image
 * pager, like state and stamp, then fills the visual-similarity carousel once. Because
 * onViewCreated calls loadProductDetails, productUrl is set before the lifecycle reaches onStart,
 * which reports it. The carousel's list is the same object as the adapter's, so refreshUI changes
 * what the carousel shows.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.p;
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

import com.appsflyer.j;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.Init;
import com.evlanix.android.R;
import com.evlanix.android.adapter.ImageSlidePagerAdapter;
import com.evlanix.android.animation.CustomViewPager;
import com.evlanix.android.animation.ZoomOutPageTransformer;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.listener.CollectionListener;
import com.evlanix.android.listener.ProductDetailsPageClickListener;
import com.evlanix.android.listener.SnackBarButtonListener;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.RecommendationBean;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.recommendation.VisualSimilariyResultsAdapter;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.stats.ViewName;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.CirclePageIndicator;
import com.evlanix.android.view.HorizontalListView;
import com.evlanix.android.view.ImageViewFresco;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;

/**
 * Acts as its own click listener for the arrows and the carousel buttons, as the listener for the
 * carousel's slide animations, and as the HTTP callback target for both the product request and
 * its retry.
 */
@SuppressLint("ValidFragment")
public class ProductDetailsFragment extends SelbedexFragment implements View.OnClickListener, Animation.AnimationListener, CallbackWrapperStack.CallbackWrapper {
    /**
     * Built once by renderImagePager and cleared in onDestroy.
     */
    private p mPagerAdapter;
    public static final String SCREEN_NAME = "Details Page";
    /**
     * Null when the fragment was built from a slug; callback then creates an empty Product and
     * fills it from the response.
     */
    Product product;
    /**
     * Forms the request path in loadProductDetails and is written to and read from the saved
     * instance state under "product_slug".
     */
    public String slugOrId;
    com.androidquery.a_2 aq;
    /**
     * Created in onCreateView and filled in onStart with the slug and the request path, so onStart
     * depends on onCreateView having run first.
     */
    public Map<String, Object> slugMap;
    public SizeSelectionFragment sizeSelectionFragment;
    CirclePageIndicator circlePageIndicator;
    private LayoutInflater displayLayoutInflator;
    public CollectionListener collectionListener = null;
    /**
     * When true, loadProductDetails appends "?is_permalink=true" to the request path; it is kept
     * across recreation through the saved state.
     */
    private boolean isPermalink;

    /**
     * Handles most action buttons; onDestroy sets it to null, so getClickListener returns null
     * after destruction.
     */
    ProductDetailsPageClickListener productDetailsPageClickListener = new ProductDetailsPageClickListener(this, sizeSelectionFragment);
    FeedView feedView;

    public ViewGroup mViewParent;
    public HorizontalListView mView;
    ProgressBar mSpinner;
    LinearLayout mClose;
    View mViewWithClose;
     /**
      * Lets only the first successful load fill the carousel; closing the carousel can set it back
      * to true.
      */
     boolean first = true;
    boolean openedNew = false;
    boolean isBrowseValid = true;
    VisualSimilariyResultsAdapter adapter = new VisualSimilariyResultsAdapter();
    /**
     * The same list instance the adapter renders, so clearing or adding here changes the carousel
     * directly.
     */
    ArrayList<RecommendationBean>  recoList = adapter.recoList;
    /**
     * The combined natural height of the price block and the bottom bar, computed in
     * renderBasicData and used as the carousel's bottom margin.
     */
    int recoMarginHeight = 0;

    private CustomViewPager mPager;

    public String productUrl;

    /**
     * Keeps the feed reference so onDetach can clear the feed's pointer back to this fragment.
     */
    private ProductDetailsFragment(Product product, FeedView feedView) {
        this.product = product;
        this.slugOrId = product.getSlug();
        this.feedView = feedView;
    }

    public ProductDetailsFragment() {
    }

    private boolean openBlurbNeeded;

    /**
     * Leaves product null; the page fills in only after the network callback succeeds.
     */
    public ProductDetailsFragment(String product) {
        this.slugOrId = product;
    }

    public static Fragment getInstaceforAB(Product product, FeedView feedView)
    {
        return new NewProductDetailsFragment(product,feedView) ;
    }

    public static Fragment getInstaceforAB(String product)
    {
        return new NewProductDetailsFragment(product) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the app configuration on demand, because later steps read flags from AppConfig.
        if (!AppConfig.getInstance().isInitialized()) {
            new Init(getActivity(), null);
        }
        // After recreation only the slug and the permalink flag come back; product stays null, so
        // the page relies on the network load. The stored flag falls back to the current field
        // value if the key is absent.
        if(savedInstanceState != null){
            slugOrId = savedInstanceState.getString("product_slug");
            isPermalink = savedInstanceState.getBoolean("permalink", isPermalink);
        }
        // Both the collection listener and renderBasicData need this inflater, so it is kept from
        // onCreateView.
        collectionListener = new CollectionListener(inflater);
        displayLayoutInflator = inflater;
        View v = inflater.inflate(R.layout.fragment_product_details, container, false);
        slugMap = new HashMap<>();
        Log.d("TAG", "Product Details fragment");
        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wraps the root view returned from onCreateView; the fields aq and the carousel adapter's
        // aq both refer to this instance.
        aq = new com.androidquery.a_2(getView());
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.left_arrow).b(), R.drawable.left_arrow);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.right_arrow).b(), R.drawable.right_arrow);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.ButtonCompleteLook).b(), R.drawable.style_with);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.ButtonShare).b(), R.drawable.whatsapp_share_icon1);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.ButtonAsk).b(), R.drawable.ask_question);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.ButtonLike).b(), R.drawable.flag);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.remove_collection_product).b(), R.drawable.minus_image);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.add_collections).b(), R.drawable.collection_plus);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.ButtonCheckDelivery).b(), R.drawable.delivery);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.ButtonInfo).b(), R.drawable.information_icon);
        aq.b(R.id.ButtonShare).f();
        aq.b(R.id.ButtonInfo).f();
        aq.b(R.id.ButtonAddToCart).g(Color.parseColor("#D2511A"));
        aq.b(R.id.ButtonAddToCart).c(Color.parseColor("#ffffff"));
        aq.b(R.id.ButtonAddToCart).c(false);
        aq.b(R.id.similarity).f(R.drawable.round_corners_right);
        aq.b(R.id.closeSimilar).f(R.drawable.round_corners_left);

        aq.b(R.id.ButtonCheckDelivery).f();
        // Both arrows are handled by onClick, which moves the image pager.
        aq.b(R.id.left_arrow).a(this);
        aq.b(R.id.right_arrow).a(this);

        getView().findViewById(R.id.ButtonCompleteLook).setOnClickListener(productDetailsPageClickListener);
        getView().findViewById(R.id.closeSimilar).setOnClickListener(this);

        getView().findViewById(R.id.similarity).setOnClickListener(this);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.similarity_image).b(), R.drawable.view_similar);
        getView().findViewById(R.id.ButtonCheckDelivery).setOnClickListener(productDetailsPageClickListener);
        getView().findViewById(R.id.ButtonAsk).setOnClickListener(productDetailsPageClickListener);
        getView().findViewById(R.id.like_details_container).setOnClickListener(productDetailsPageClickListener);

        // The like icon can be drawn here only when a Product was passed in; otherwise
        // renderProductData sets it after loading.
        if (product != null) {
            if (product != null && product.isLiked()) {
                aq.b(R.id.like_image).d(R.drawable.ic_heart_filled);
                ((ImageView) getView().findViewById(R.id.like_image)).getDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
            } else if (product != null && !product.isLiked()) {
                aq.b(R.id.like_image).d(R.drawable.ic_heart_outline);
            }
        }

        if (DisplayUtils.windowWidth < 500) {
        }
        // When product is already known this draws the price block now; otherwise it does nothing
        // and callback calls it again.
        renderBasicData();

        if (product != null && product.getImage() != null) {
            View imageDuringLoad = view.findViewById(R.id.image_duing_load);
            // The placeholder is resized when the image's width-to-height ratio differs from the
            // layout's. Height becomes 450dp scaled by height/width: an 800x1200 image gives
            // 450*1.5 = 675dp. Images shorter than 500px, or narrower than the window minus 20dp,
            // switch to FIT_CENTER with a height of the image height minus 10, in dp.
            if ((float) product.getImageWidth()/product.getImageHeight() != (float) View.MeasureSpec.getSize(imageDuringLoad.getLayoutParams().width)/View.MeasureSpec.getSize(imageDuringLoad.getLayoutParams().height)) {
                if (imageDuringLoad != null) {
                    ImageView imageView = (ImageView) imageDuringLoad;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageDuringLoad.getLayoutParams().height = DisplayUtils.dpToPixel((int) (450 * (((double) product.getImageHeight() / (double) product.getImageWidth()))), imageDuringLoad.getContext());
                    if ((product.getImageHeight() < 500) || (product.getImageWidth() < (DisplayUtils.getWindowWidth(getActivity()) - DisplayUtils.dpToPixel(20, imageDuringLoad.getContext()) ))) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageDuringLoad.getLayoutParams().height = DisplayUtils.dpToPixel(product.getImageHeight() - 10, imageDuringLoad.getContext());
                    }
                }
            }
            ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.image_duing_load).b(), ImageUtil.getBigImageUrl(product));
        }

        View imagePagerView = view.findViewById(R.id.product_details_image_pager);
        if (imagePagerView != null) {
            RelativeLayout.LayoutParams imageDuringLoadLayoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.product_details_image_pager).getLayoutParams();
            // For accessories, or images under 500px tall, the pager is given the full window
            // height.
            if ((product != null && product.isAccessory()) || (product != null && (product.getImageHeight() < 500))) {
                ScrollView scrollArea = (ScrollView) view.findViewById(R.id.scrollable_area);
                imageDuringLoadLayoutParams.height = DisplayUtils.windowHeight;
                imagePagerView.setLayoutParams(imageDuringLoadLayoutParams);
            }
        }
        // The value is parsed through toString, so it can be stored either as a Boolean or as the
        // string "true". The product id is used as a tag for the collection listener, so these
        // buttons are set up only when product is set.
        if (product != null && AppConfig.getInstance().getObject("is_stylist") != null && Boolean.parseBoolean((AppConfig.getInstance().getObject("is_stylist")).toString())) {
            view.findViewById(R.id.add_collections).setVisibility(View.VISIBLE);
            view.findViewById(R.id.add_collections).setTag(product.getProductId());
            view.findViewById(R.id.add_collections).setOnClickListener(collectionListener);
            view.findViewById(R.id.remove_collection_product).setVisibility(View.VISIBLE);
            view.findViewById(R.id.remove_collection_product).setTag(product.getProductId());
            view.findViewById(R.id.remove_collection_product).setOnClickListener(collectionListener);
        }
        // The request must be started here, before onStart, because onStart reads the productUrl
        // this call sets.
        loadProductDetails();
        initializeForVisualRecommendation(view);
        ((HomeActivity) getActivity()).showDynamicPopup("ProductDetails");
    }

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
     * Replaces the carousel's items with one RecommendationBean per JSON entry and makes the
     * similarity button visible. A null or empty array changes nothing, not even the spinner.
     * Parsing exceptions are caught and printed, and the items added before the failure stay out
     * of recoList, because they are added in bulk only at the end.
     */
    public void refreshUI(JSONArray categoryArray) {
        try {
            if (categoryArray!=null && categoryArray.length() > 0) {
                getView().findViewById(R.id.similarity).setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.GONE);
                recoList.clear();
                adapter.MAX_LENGTH = categoryArray.length();
                ArrayList<RecommendationBean> values = new ArrayList<RecommendationBean>();
                for (int i = 0; i < categoryArray.length(); i++) {
                    values.add(new RecommendationBean(categoryArray.getJSONObject(i), ""));
                }
                recoList.addAll(values);
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){e.printStackTrace();}

    }


    /**
     * Lets renderBasicData draw once, even though both onViewCreated and callback call it.
     */
    private boolean basicDataShown;

    /**
     * Draws the price block only when both product and the view exist, then measures it with
     * unspecified specs (measure(0, 0)) to get natural heights. For example, a 120px price block
     * plus an 80px bottom bar gives a recoMarginHeight of 200.
     */
    private void renderBasicData() {
        if (basicDataShown) {
            return;
        }

        if (product != null && getView() != null) {
            ((LinearLayout) getView().findViewById(R.id.product_price_details)).removeAllViewsInLayout();
            DisplayUtils.renderBasicProductDetails(getView(), product, displayLayoutInflator, "pdp");
            LinearLayout ll = (LinearLayout) getView().findViewById(R.id.product_price_details);
            ll.measure(0, 0);
            int h = ll.getMeasuredHeight();
            ll = (LinearLayout) getView().findViewById(R.id.feed_bottom_bar);
            ll.measure(0, 0);
            recoMarginHeight = h + ll.getMeasuredHeight();

            basicDataShown = true;
        }
    }

    /**
     * Runs once: it returns early if the pager exists, if there is no product or image array, or
     * if there is no view. The pager, its adapter and the circle indicator are wired together
     * here, and slideImage relies on them.
     */
    private void renderImagePager() {
        if (mPager != null || product == null || product.getImagesProduct() == null || product.getImagesProduct().length <= 0 || getView() == null) {
            return;
        }
        mPager = (CustomViewPager) getView().findViewById(R.id.product_details_image_pager);
        mPagerAdapter = new ImageSlidePagerAdapter(getChildFragmentManager(), product.getImagesProduct(), product.getImageHeight(), product.getImageWidth());
        mPager.setAdapter(mPagerAdapter);
        circlePageIndicator = (CirclePageIndicator) getView().findViewById(R.id.circle_page_indicator);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mPager.setVisibility(View.VISIBLE);
        circlePageIndicator.setViewPager(mPager);
        circlePageIndicator.setVisibility(View.VISIBLE);
        circlePageIndicator.setFillColor(Color.parseColor("#51576f"));
        circlePageIndicator.setPageColor(Color.parseColor("#ffffff"));
        circlePageIndicator.setStrokeColor(Color.parseColor("#51576f"));
        circlePageIndicator.setStrokeWidth(2);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen start, then the slug and request path gathered in slugMap.
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Started", "");
        slugMap.put("slug", slugOrId);
        slugMap.put("imageUrl", getProductUrl());
        j.c().a(getActivity().getApplicationContext(), "Details Page", slugMap);
    }

    @Override
    public void onResume() {
            super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen("Details Page");
    }

    /**
     * Each call wraps the current root view in a fresh helper instead of using the aq field.
     */
    public void showLoading() {
        com.androidquery.a_2 aq = new com.androidquery.a_2(getView());

        aq.b(R.id.productLoading).f();
        aq.b(R.id.feed_bottom_bar_content).d();

    }

    /**
     * Applies to the loading view and the bottom bar content the opposite calls to those in
     * showLoading, and applies the same call to the two side bars.
     */
    public void hideLoading() {
        com.androidquery.a_2 aq = new com.androidquery.a_2(getView());
        aq.b(R.id.productLoading).d();
        aq.b(R.id.feed_bottom_bar_content).f();
        aq.b(R.id.feed_side_bar).f();
        aq.b(R.id.feed_side_bar_left).f();

    }

    /**
     * For a slug "red-dress" with the permalink flag set, the path is
     * "recommendations/red-dress.json?is_permalink=true". The response reaches callback, and a
     * failure reaches onError.
     */
    public void loadProductDetails() {
        String productDetailsUrl = "recommendations/" + slugOrId + ".json";
        if (isPermalink()) {
            productDetailsUrl = productDetailsUrl + "?is_permalink=true";
        }
        this.productUrl = productDetailsUrl;
        HttpClientHelper.getInstance().request(0, productDetailsUrl, null, null, this);
    }

    public String getProductUrl() {
        return productUrl;
    }

    @Override
    public void callback(String url, String object, com.androidquery.b.c_2 status, Properties responseHeaders) {

        if (product == null) {
            product = new Product();
        }
        if (JsonParserUtil.parseProductFull(product, object)) {
            hideLoading();
            renderBasicData();
            // Products with more than one checkout option and extra variant options get
            // call-to-buy and home-trial buttons in place of the ask, look, share and like
            // buttons.
            if (product.getCheckoutOptions().length > 1 && product.getExtraVariantOptions() != null) {
                aq.b(R.id.ButtonAsk).e(View.GONE);
                aq.b(R.id.ButtonCompleteLook).e(View.GONE);
                aq.b(R.id.ButtonShare).e(View.GONE);
                aq.b(R.id.ButtonCallForBlueStone).e(View.VISIBLE);
                aq.b(R.id.ButtonCallForBlueStone).a((CharSequence) "Call to Buy");
                aq.b(R.id.ButtonCallForBlueStone).a(productDetailsPageClickListener);

                aq.b(R.id.ButtonLike).e(View.GONE);
                aq.b(R.id.ButtonHomeTryForBlueStone).e(View.VISIBLE);
                aq.b(R.id.ButtonHomeTryForBlueStone).a((CharSequence) "Home Trial");
                aq.b(R.id.ButtonHomeTryForBlueStone).a(productDetailsPageClickListener);
            }
            renderProductData(product);
            aq.b(R.id.ButtonShare).a(productDetailsPageClickListener);
            aq.b(R.id.ButtonInfo).a(productDetailsPageClickListener);
            // The add-to-cart button is wired only after a successful load, so it does nothing
            // before product data exists.
            aq.b(R.id.ButtonAddToCart).c(true);
            aq.b(R.id.ButtonAddToCart).a(productDetailsPageClickListener);

            // Records one view stat per successful load, so a retry that succeeds counts again.
            StatsManager.addStat(product.getActivityObjectId(), ViewName.PDP, 1);

            // Set by openBlurbFragment; the blurb opens through a fresh listener, and stats are
            // flushed right after.
            if (openBlurbNeeded) {
                new ProductDetailsPageClickListener(this).blurbButtonClicked(null, "Perfect Match");
                StatsManager.flush();
            }
            if (!Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(",")).contains("vizury")) {
            }
           
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Data Loaded", "");
            onDataLoaded();
            // Fills the carousel from the product's own recommendation array on the first load
            // only.
            if(first) {
                refreshUI(product.getViusalRecommendationsJsonArray());
                first = false;
            }
            // Uses mSpinner, which initializeForVisualRecommendation assigns during onViewCreated.
            mSpinner.setVisibility(View.GONE);

        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Network Error. Please try again later.", Toast.LENGTH_LONG).show();
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Data Load Error", slugOrId);
        }
    }

    @Override
    public void onError(final String url, String object, com.androidquery.b.c_2 status) {
        String message = "";
        String buttonLabel = "";
        int statusCode = status.g();
        if (statusCode < 0) {
            message = "Please check your internet connection ";
            buttonLabel = "Retry";
        } else {
            switch (statusCode) {
                case 503:
                    message = "Something went wrong.We are working on it";
                    buttonLabel = null;
                    break;
                case 553:
                    message = "Heavy traffic! we'll clear the queue for you";
                    buttonLabel = "Retry now";
                    break;
                default:
                    message = "Looks like something went wrong";
                    buttonLabel = "Retry";
                    break;
            }
        }
        ((HomeActivity) getActivity()).showSnackBar(message, buttonLabel, new SnackBarButtonListener() {
            @Override
            public void onActionButtonClick() {
                // Retries the same URL with this fragment as target, so success still lands in
                // callback.
                HttpClientHelper.getInstance().request(0, url, null, null, ProductDetailsFragment.this);
            }
        }, buttonLabel != null);
    }


    /**
     * Reads the looks count through getProduct(), which is the field rather than the parameter;
     * callback passes that same field. The pager is built before the loading placeholder is
     * hidden.
     */
    public void renderProductData(Product product) {
        com.androidquery.a_2 aq = new com.androidquery.a_2(getView());

        if (getProduct().getLooks().length == 0) {
            aq.b(R.id.ButtonCompleteLook).d();
            aq.b(R.id.LineAfterButtonCompleteLook).d();
        } else {
            aq.b(R.id.ButtonCompleteLook).f();
            aq.b(R.id.LineAfterButtonCompleteLook).f();
        }
        renderImagePager();
        aq.b(R.id.image_duing_load).d();
        adjustLikeButton(product);
        if (product.getBlurb() != null && product.getBlurb().trim().length() > 0) {
        }

        // Some stamp texts get fixed colours; any other non-empty stamp keeps the default colour,
        // and an empty one hides the stamp view.
        if (!StringUtils.isEmpty(product.getStamp())) {
            aq.b(R.id.product_stamp).f().a((CharSequence) product.getStamp());
            if ("PURE SILK".equals(product.getStamp())) {
                aq.b(R.id.product_stamp).c(Color.parseColor("#3232FF"));
            }else if ("FACTORY PRICE".equals(product.getStamp())) {
                aq.b(R.id.product_stamp).c(Color.parseColor("#FF0000"));
            }
        } else {
            aq.b(R.id.product_stamp).d();
        }


    }

    /**
     * Needs a non-null product and a size fragment supplied through setSizeSelectionFragment.
     */
    public void selectSize(String selectedSize) {
        product.setSelectedSize(selectedSize);
        getSizeSelectionFragment().selectSize(selectedSize);
    }

    /**
     * Picks the request from the current liked state: request type 2 with the activity id in both
     * path and query when liked, type 1 otherwise. No callback is passed, so the result is not
     * observed. The icon is then updated through DisplayUtils.
     */
    public void likeDislike() {
        if (product != null) {
            Properties requestProperties;
            requestProperties = new Properties();
            requestProperties.setProperty("Content-Type", "application/json");

            if (product.isLiked()) {
                String unLikeUrl = "user_activities/" + product.getActivityObjectId() + "?verb=like&object_id=" + product.getActivityObjectId();
                HttpClientHelper.getInstance().request(2, unLikeUrl, requestProperties, null, null);
            } else {
                String likeUrl = "user_activities?verb=like&object_id=" + product.getActivityObjectId();
                HttpClientHelper.getInstance().request(1, likeUrl, requestProperties, null, null);
            }

            DisplayUtils.adjustLikeButton(product, getView());
        }
    }


    /**
     * Sets both the like button and the like image to filled or outline, and tints the filled
     * image red.
     */
    public void adjustLikeButton(Product product) {
        com.androidquery.a_2 aq = new com.androidquery.a_2(getView());
        if (product.isLiked()) {
            aq.b(R.id.ButtonLike).d(R.drawable.ic_heart_filled);
            aq.b(R.id.like_image).d(R.drawable.ic_heart_filled);
            ((ImageView) getView().findViewById(R.id.like_image)).getDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
        } else {
            aq.b(R.id.ButtonLike).d(R.drawable.ic_heart_outline);
            aq.b(R.id.like_image).d(R.drawable.ic_heart_outline);
        }
    }



    /**
     * Wraps around the image list: with 4 images, stepping -1 from 0 gives -1 + 4 = 3, and
     * stepping +1 from 3 gives 4 % 4 = 0. A wrapping move gets a 1500 ms duration, which is set
     * back to 500 once the indicator has moved.
     */
    private void slideImage(int direction) {
        if (mPager != null) {
            boolean scrollSmooth = false;
            final int numberOfImages = product.getImagesProduct().length;
            int nextImageIndex = mPager.getCurrentItem() + direction;
            if (nextImageIndex < 0 || nextImageIndex >= numberOfImages) {
                scrollSmooth = true;
                mPager.setAnimationDuration(1500);
            }

            if (nextImageIndex < 0) {
                nextImageIndex += numberOfImages;
            }

            if (nextImageIndex >= numberOfImages) {
                nextImageIndex = nextImageIndex % numberOfImages;
            }
            circlePageIndicator.setCurrentItem(nextImageIndex);
            if (scrollSmooth) {
                mPager.setAnimationDuration(500);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        // Clears the feed's pointer to this fragment so the feed does not keep a detached
        // instance.
        super.onDetach();
        if (feedView != null) {
            feedView.productDetailsFragment = null;
        }
    }

    public SizeSelectionFragment getSizeSelectionFragment() {
        return sizeSelectionFragment;
    }

    public void setSizeSelectionFragment(SizeSelectionFragment sizeSelectionFragment) {
        this.sizeSelectionFragment = sizeSelectionFragment;
    }
    public Product getProduct() {
        return product;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            case R.id.similarity:
                // Puts the carousel back into its parent if it is no longer a child, then slides
                // the panel in from 80% of its width off to the left. Fill-after keeps it at its
                // final position.
                RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0,0,0, DisplayUtils.pxToDp(getActivity(), recoMarginHeight));
                if(mViewParent == null)
                    mViewParent = (ViewGroup) mView.getParent();
                if(mViewParent.findViewById(mView.getId()) == null)
                    mViewParent.addView(mView);
                mView.setVisibility(View.VISIBLE);
                mViewWithClose.findViewById(R.id.closeSimilar).bringToFront();
                int width = (int) (mView.getMeasuredWidth() * 0.8);
                Animation anim = new TranslateAnimation(-width, 0, 0, 0);
                anim.setDuration(400);
                anim.setAnimationListener(this);
                anim.setFillAfter(true);
                mViewWithClose.startAnimation(anim);
                mClose.setVisibility(View.VISIBLE);
                GoogleAPIUtil.getInstance().trackEvent("Details Page", "showCarousel", slugOrId+"");

                break;

            case R.id.closeSimilar:
                // Slides the panel out by its full measured width. If a carousel item was opened,
                // the flag is reset and the list is refilled from the product's recommendations.
                int mViewWidth = mViewWithClose.getMeasuredWidth();

                Animation anim_close = new TranslateAnimation(0, -mViewWidth, 0, 0);
                anim_close.setDuration(400);
                anim_close.setAnimationListener(this);
                anim_close.setFillAfter(true);
                mViewParent = (ViewGroup) mView.getParent();
                mViewWithClose.startAnimation(anim_close);
                anim_close.setFillAfter(false);
                mViewWithClose.setVisibility(View.INVISIBLE);
                GoogleAPIUtil.getInstance().trackEvent("Details Page", "hideCarousel", slugOrId+"");
                if(openedNew){
                    first = true;
                    refreshUI(product.getViusalRecommendationsJsonArray());}
                break;

        }
    }

    public View.OnClickListener getClickListener() {
        return productDetailsPageClickListener;
    }

    public void remove() {
        getActivity().getSupportFragmentManager().a().a(this).c();
    }

    /**
     * Drops references to the pager, its adapter, the size fragment and the click listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPager = null;
        mPagerAdapter = null;
        sizeSelectionFragment = null;
        productDetailsPageClickListener = null;
    }

    /**
     * Only sets a flag; the blurb opens in callback after the next successful load.
     */
    public void openBlurbFragment() {
        openBlurbNeeded = true;
    }

    public String getSlugOrId() {
        return slugOrId;
    }

    public boolean isPermalink() {
        return isPermalink;
    }

    public void setPermalink(boolean isPermalink) {
        this.isPermalink = isPermalink;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Uses the same keys that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("product_slug", slugOrId);
        outState.putBoolean("permalink", isPermalink);
    }

    /**
     * Resets every entry in the size list to the unselected background and text colour and hides
     * all price-changed markers before updating the price.
     */
    public void reDrawSize(SizeOption sizeOption, View v, View parentView){
        com.androidquery.a_2 _aq = new com.androidquery.a_2(parentView);
        ViewGroup sizeList = (ViewGroup) parentView.findViewById(R.id.size_list);
        int count = sizeList.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = sizeList.getChildAt(i);
            if (view.findViewById(R.id.size_value) != null) {
                view.findViewById(R.id.size_value).setBackgroundResource(R.drawable.rounded_corner_rect_size);
                ((TextView) view.findViewById(R.id.size_value)).setTextColor(Color.parseColor("#001000"));

            }
            if(view.findViewById(R.id.price_changed_text) != null){
                view.findViewById(R.id.price_changed_text).setVisibility(View.INVISIBLE);
            }
        }

        // The price is redrawn only when the displayed text, with or without the rupee sign, is
        // not already the rounded price; 499.6 rounds to 500.
        if (!_aq.b(R.id.price).l().toString().replace("\u20b9", "").equals("" + (int) Math.round(sizeOption.getPrice()))) {
            _aq.b(R.id.price).a((CharSequence) ("\u20b9" + (int) Math.round(sizeOption.getPrice())));
            _aq.b(R.id.original_price).a((CharSequence) ("MRP: " + (int) Math.round(sizeOption.getOriginalPrice())));

            // The saving is one minus the price ratio, in percent: a price of 750 against 1000
            // gives 0.75, which shows as "Save 25%".
            Double discount = (sizeOption.getPrice() / sizeOption.getOriginalPrice());
            _aq.b(R.id.discount).a((CharSequence) ("(Save " + (int) Math.round((1 - discount) * 100) + "%)"));
            TextView mrpTextView = _aq.b(R.id.original_price).j();
            mrpTextView.setPaintFlags(mrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Only the tapped size view shows the price-changed marker.
            v.findViewById(R.id.price_changed_text).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected boolean appIndexingEnabled() {
        return true;
    }

    /**
     * Both SEO getters read product directly and assume it has been set.
     */
    @Override
    protected String getSeoTitle() {
        return product.getSeoTitle();
    }

    @Override
    protected String getRelativeUrl() {
        return "recommendations/"+product.getSlug();
    }
    /**
     * Must run after aq is assigned, because the adapter gets the same helper. It wires the
     * spinner, the horizontal list, the panel with its close button, and the list's click handler.
     */
    private void initializeForVisualRecommendation(View view){
        mSpinner = (ProgressBar) view.findViewById(R.id.progressSpinner);
        mView = (HorizontalListView) view.findViewById(R.id.recomendList);
        mViewWithClose = view.findViewById(R.id.visual_similar_with_close);
        mClose =(LinearLayout) view.findViewById(R.id.closeSimilar);
        adapter.aq = aq;
        mView.setAdapter(adapter);


        mView.setOnScrollListener(new HorizontalListView.OnScrollListener() {
            @Override
            public void onScroll(int scrollPosition) {
                if(isBrowseValid){

                }
            }
        });

        mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isBrowseValid = true;
                // The position is checked against the list size before use. The clicked slug opens
                // a new detail fragment, and the carousel panel is hidden first.
                if(position < recoList.size()){
                GoogleAPIUtil.getInstance().trackEvent("Details Page", "clickOnCarousel", slugOrId+"--"+recoList.get(position).slug);
                // The clicked product's slug is kept apart, so this fragment keeps reporting and
                // saving the slug of the product it displays.
                String clickedSlug = recoList.get(position).slug;
                ProductDetailsFragment fragment = new ProductDetailsFragment(clickedSlug);
                mViewWithClose.setVisibility(View.INVISIBLE);
                DisplayUtils.showFragment(getActivity(), fragment, clickedSlug);
            }
            }
        });
    }
}
