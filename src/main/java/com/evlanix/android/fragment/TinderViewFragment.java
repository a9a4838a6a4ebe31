/*
 * Shows a feed as a stack of cards (products, promotions, love lists and native ads), three deep
 * when enough items are loaded, which the user likes or passes by dragging or with buttons. Pages
 * arrive through renderNextPage, which also parses filter and sort options and tops up the stack,
 * while addNewItem draws from the adapter at itemAtBottom and asks for the next page when five or
 * fewer items remain. itemAtTop and itemAtBottom bound the adapter items on screen, and the child
 * order of parentView sets each card's depth through relayout. A finished like or pass removes the
 * front card after its animation, reports it through submitLike or submitPass, advances itemAtTop
 * and refills the stack. The animating flag blocks drags and like/pass buttons until the posted
 * end-of-animation task runs, and each such task returns early once clear has dropped parentView.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.t;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.facebook.a.f_2;
import com.facebook.l_2;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SelbedexActionBarActivity;
import com.evlanix.android.adapter.GridViewAdapter;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.listener.SnackBarButtonListener;
import com.evlanix.android.model.Ads;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.Lovelist;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.stats.ViewName;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is silenced because of the constructor that takes a URL; the system
 * re-creates fragments only through the public no-argument constructor, so a URL passed the other
 * way is not restored after re-creation.
 */
@SuppressLint("ValidFragment")
public class TinderViewFragment extends FeedViewBaseFragment implements View.OnClickListener, View.OnTouchListener, InMobiNative.NativeAdListener {

    /**
     * Event category for the screen-level trackEvent calls made here, and the value getScreenName
     * returns.
     */
    public static final String SCREEN_NAME = "Tinder Page";

    a_2 aq;
    /**
     * The card stack: its last child is the front card and child 0 the deepest. It is null before
     * setUp and after clear, and every posted end-of-animation task checks for that before
     * touching it.
     */
    RelativeLayout parentView;
    /**
     * likeImage is the like/pass overlay of the card under the finger, cached on ACTION_DOWN so
     * ACTION_MOVE can show the tick or cross without searching the card again.
     */
    ImageViewFresco likeImage, passImage;
    View likeImageContainer;

    /**
     * Card just behind the dragged one, looked up on ACTION_DOWN as child 1; with only two cards
     * that child is the dragged card itself, which ACTION_MOVE detects and skips.
     */
    View secondItem;
    /**
     * Set by the first renderNextPage call, which builds the initial stack and reveals the
     * controls; later pages only top the stack up.
     */
    boolean viewLoaded;

    /**
     * Left edge, in pixels, of a full-size front card; deeper cards are centred against it in
     * positionItem.
     */
    int X_START_POINT = 10;
    /**
     * Top offset of the stack; setUp overwrites this starting value before any card is placed.
     */
    int Y_START_POINT = 40;
    /**
     * Each step of depth shrinks a card to 96% of the size at depth 0: depth 1 is 0.96 and depth 2
     * is 0.9216 of full size.
     */
    final float SCALE_FACTOR = 0.96f;
    /**
     * Horizontal drag distance beyond which a release counts as like or pass; setUp sets it to an
     * eighth of the window width, 135 px on a 1080 px screen.
     */
    int DRAG_THRESHOLD;
    /**
     * Full size of the front card, computed once in setUp; positionItem and the drag code scale
     * every card from these two values.
     */
    int REGULAR_ITEM_WIDTH;
    int REGULAR_ITEM_HEIGHT;
    /**
     * Horizontal space left outside the card, subtracted from the window width in setUp.
     */
    int borderSpace;
    /**
     * Time of ACTION_DOWN in milliseconds; with CLICK_DURATION_THRESHOLD it separates a tap (under
     * 500 ms and under 10 px of movement) from a drag.
     */
    long touchStartTime;
    long CLICK_DURATION_THRESHOLD = 500;


    /**
     * Built from the root view in onCreateView and handed to setWelcometextInTinderView each time
     * a card leaves the stack.
     */
    a_2 parentFragment;
    /**
     * Card most recently removed by a like or pass; openFeedItem, clearBackAction and clear reset
     * it to null.
     */
    View lastRemovedItem;

    /**
     * renderNextPage resets this to 0 once it reaches the item count of the page being consumed,
     * and on the first load also restarts the stack indexes.
     */
    int itemsConsumedFromCurrentPage;
    /**
     * Shared by the button and heart pulses; a tension of 1 makes each scale step overshoot
     * slightly before settling.
     */
    OvershootInterpolator interpolator = new OvershootInterpolator(1.f);

    /**
     * Number of cards removed by like or pass; the welcome text is shown only while it is 0.
     */
    int seenItems;
    String TAG = "InMobi" + " " + TinderViewFragment.class.getSimpleName();

    /**
     * Callback for like requests that discards both the response and errors, so a failed like is
     * not shown to the user.
     */
    CallbackWrapperStack.CallbackWrapper emptyCallback = new CallbackWrapperStack.CallbackWrapper() {
        @Override
        public void callback(String url, String response, c_2 ajaxStatus, Properties headers) {
        }

        @Override
        public void onError(String url, String response, c_2 ajaxStatus) {
        }
    };
    /**
     * Like count kept across sessions: restored from the like_count preference in the constructor
     * and written back after every product like in submitLike.
     */
    int totalLikes;


    /**
     * Starts paging at page 1 and restores the stored like total, which drives the rating prompt
     * in submitLike.
     */
    public TinderViewFragment() {
        setCurrentPage();
        Object mobile = SharedPref.getInstance().getPref("like_count");
        if (mobile != null) {
            totalLikes = Integer.parseInt(mobile.toString());
        }
    }

    /**
     * Runs the default setup first, then sets the feed URL that setPageCountInURL extends with
     * paging parameters.
     */
    public TinderViewFragment(String url) {
        this();
        feedUrl = url;
    }

    private void setCurrentPage() {
        current_page = 1;
    }

    /**
     * Number of cards kept on screen; positionItem also caps depth at one less than this, so a
     * card deeper than the third is drawn at the third card's size.
     */
    final int PHOTO_STACK_SIZE = 3;

    LayoutInflater inflater;
    /**
     * Window size in pixels from setUp; windowWidth sets the drag threshold and how far a
     * button-triggered card flies off screen.
     */
    int windowWidth, windowHeight, screenCenter, screen25, screen75;
    final int OVERFLOW_PHOTO_STACK = 6;
    /**
     * Raw screen coordinates of the latest touch event. Raw values are used because the dragged
     * card moves under the finger, which would shift coordinates taken relative to the card.
     */
    int y_cord;
    int x_cord;
    int x_touch_start;
    int y_touch_start;
    /**
     * Finger travel since ACTION_DOWN; it drives card position, tilt, shrink and the like
     * decision, and each ACTION_DOWN resets it to 0.
     */
    int xShift;
    int yShift;
    /**
     * Adapter index of the front card. Cards on screen cover indexes itemAtTop to itemAtBottom -
     * 1; a like or pass advances it, undo lowers it, and ACTION_UP resets it from the touched
     * card's tag.
     */
    int itemAtTop = 0;
    /**
     * Adapter index of the next item to be added behind the stack; removeItem moves it back by
     * one.
     */
    int itemAtBottom = 0;
    int currentConsumingPage = 1;
    /**
     * Item count of each loaded page, indexed by page number, so slot 0 is not written while pages
     * start at 1; renderNextPage grows the array as pages arrive.
     */
    int[] pageSizes = new int[1];
    /**
     * Outcome of the current drag: 1 like, -1 pass, 0 snap back; ACTION_MOVE updates it and
     * ACTION_UP acts on it.
     */
    int likeStatus = 0;
    float rotation;
    /**
     * pulling is set once a drag passes 20 px so the overlay image loads only once per crossing;
     * animating is true from the start of a card animation until its posted end task runs.
     */
    boolean pulling, animating;
    public boolean enableBack = false;
    /**
     * Reused attribute map for trackEvent; it is cleared before each event so keys from the
     * previous event are not sent again.
     */
    Map<String, String> values = new HashMap<String, String>();
    /**
     * Feed page number sent as virtual_page; it grows with each home.json page and is bookmarked
     * in preferences by setPageCountInURL.
     */
    public int virtualPage = 1;
    /**
     * Welcome text taken from the most recently added product that has one while tabs are off;
     * shown above the stack and in the header for non-ad cards.
     */
    String welcomeMessage;
    /**
     * Container from onCreateView, used only as layout parent when inflating ad cards, so their
     * root gets layout parameters without being attached.
     */
    ViewGroup mContainer;
    /**
     * Native ad loaded in onViewCreated and replaced by onAdLoadSucceeded; addExtraItems inserts
     * ad cards only while this one is ready.
     */
    InMobiNative inMobiNative = null;
    /**
     * Placement id passed to every native ad object created here.
     */
    private static final long PLACEMENT_ID = "selbedex".equals("selbedex") ? 1509313545079L : 1510018363848L;


    /**
     * Inflates the layout without attaching it and keeps the inflater and container for building
     * cards later. The adapter is created here, before any page loads, so addNewItem and
     * setPageCountInURL can query its item count.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tinder_view, container, false);
        parentFragment = new a_2(rootView);
        this.inflater = inflater;
        this.mContainer = container;
        adapter = new GridViewAdapter(inflater, null, null);
        return rootView;
    }

    /**
     * Order matters: setUp must run first because it finds parentView and computes the card sizes
     * every later placement uses, and only then is the first page requested. One config flag
     * chooses between the filter bar and the welcome text layout, and another starts loading the
     * native ad that later pages check before inserting ad cards.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aq = new a_2(view);
        aq.a(R.id.ButtonPass).d(R.drawable.tinder_dislike);
        aq.a(R.id.ButtonMiddle).d(R.drawable.transparent);
        aq.a(R.id.ButtonLike).d(R.drawable.tinder_tick);
        aq.a(R.id.ButtonInfo).d(R.drawable.tinder_info);
        setUp();
        loadCurrentPage();
        if (AppConfig.getInstance().get("enable_filter_for_tinder", "false").equalsIgnoreCase("true")) {
            aq.b(R.id.filter_for_tinder).f();
            initfilterItems(aq.b(R.id.filter_for_tinder).b());
        } else {
            aq.b(R.id.welcome_text_layout).f();
        }
        ((HomeActivity) getActivity()).showDynamicPopup("Tinder");

        if (AppConfig.getInstance().get("enable_inmobi_ads_tinder_new", "false").equals("true")) {
            inMobiNative = new InMobiNative(getContext(), PLACEMENT_ID, this);
            inMobiNative.load();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view each time the fragment returns to the foreground.
        CommonAnalyticsUtil.getInstance().trackScreen("Tinder-FeedPage");
    }

    /**
     * Tops the stack up to PHOTO_STACK_SIZE cards from the adapter, then reassigns every card's
     * depth. With two cards on screen it adds one; with three or more it adds none and only
     * relayouts.
     */
    private void addMoreItems() {
        int itemsOnScreen = parentView.getChildCount();
        for (int i = 0; i < PHOTO_STACK_SIZE - itemsOnScreen; ++i) {
            addNewItem();
        }
        relayout();
    }

    private void addNewItem() {
        addNewItem(false);
    }

    /**
     * With top set, brings back the card before itemAtTop as the new front card and drops back
     * cards until three remain; otherwise appends the next loaded adapter item behind the stack.
     * Either way it then asks for the next page when five or fewer items lie beyond itemAtBottom,
     * unless all pages are loaded or one is already loading.
     */
    private void addNewItem(boolean top) {
        if (top) {
            if (itemAtTop > 0) {
                addItem(itemAtTop - 1, 0);
                --itemAtTop;
                int itemsOnScreen = parentView.getChildCount();
                // Each removal takes the deepest card and moves itemAtBottom back, so the item it
                // showed is added again on a later refill.
                for (int i = itemsOnScreen; i > PHOTO_STACK_SIZE; --i) {
                    removeItem();
                }
            }

        } else if (itemAtBottom < adapter.getItemCount()) {
            addItem(itemAtBottom, parentView.getChildCount());
            ++itemAtBottom;
        }
        // Example: with 20 items loaded and itemAtBottom at 15, 5 remain and the next page is
        // requested.
        if (!noMoreItems && !adapter.isLoadingData()
                && ((adapter.getCount() - itemAtBottom) <= 5))
            loadCurrentPage();
    }

    /**
     * Builds the card view for the adapter item by its type; an item of any other type gets no
     * card. Each card is tagged with its adapter index so onTouch can sync itemAtTop on release.
     */
    private void addItem(int itemIndex, int viewIndex) {
        FeedItem item = (FeedItem) adapter.getItem(itemIndex);
        View view = null;
        if (item instanceof Product) {
            view = addProduct((Product) item);
        } else if (item instanceof Promotion) {
            view = addPromotion((Promotion) item);
        } else if (item instanceof Lovelist) {
            view = addLovelist((Lovelist) item);
        } else if (item instanceof Ads){
            view = addInMobiAds((Ads) item);
        }
        if (view != null) {
            positionItem(view, viewIndex);
            view.setTag(itemIndex);
            view.setOnTouchListener(this);
            // viewIndex 0 means the front: the view is appended, and the last child of a
            // RelativeLayout draws on top. Any other index puts the card at child 0, behind the
            // rest. An empty stack passes 0 from addNewItem, so its first card goes in as the
            // front card.
            if (viewIndex == 0)
                parentView.addView(view);
            else
                parentView.addView(view, 0);
        }
    }

    /**
     * Removes the deepest card, child 0, and moves itemAtBottom back so that item is drawn again
     * when the stack next refills.
     */
    private void removeItem() {
        int itemsOnScreen = parentView.getChildCount();
        parentView.removeViewAt(0);
        --itemAtBottom;
    }

    /**
     * Prepares the filter bar, whose filter and sort containers are handled in onClick.
     */
    private void initfilterItems(View rootView) {
        a_2 aq1 = new a_2(rootView);
        aq1.b(R.id.filter_image).d(R.drawable.filter_icon_colored);
        aq1.b(R.id.sort_image).d(R.drawable.sort_icon_colored);
        aq1.b(R.id.filter_container).a(this);
        aq1.b(R.id.sort_container).a(this);

    }

    /**
     * Fills the owner image, caption and up to six preview slots in order; with four images, slots
     * 1 to 4 get them and slots 5 and 6 keep their inflated state.
     */
    private View addLovelist(Lovelist lovelist) {
        View view = inflater.inflate(R.layout.partial_tinder_view_lovelist, null);
        a_2 aq = new a_2(view);
        aq.b(R.id.user_image).a(lovelist.getImage());
        aq.b(R.id.from_love_list_of).a((CharSequence) ("From the Love List of " + lovelist.getName()));
        String[] lovelists = lovelist.getImages();

        int i = 0;
        if (0 < lovelists.length) {
            aq.b(R.id.product_image_1).a(lovelists[i++]);
        }
        if (i < lovelists.length) {
            aq.b(R.id.product_image_2).a(lovelists[i++]);
        }
        if (i < lovelists.length) {
            aq.b(R.id.product_image_3).a(lovelists[i++]);
        }
        if (i < lovelists.length) {
            aq.b(R.id.product_image_4).a(lovelists[i++]);
        }
        if (i < lovelists.length) {
            aq.b(R.id.product_image_5).a(lovelists[i++]);
        }
        if (i < lovelists.length) {
            aq.b(R.id.product_image_6).a(lovelists[i++]);
        }
        return view;
    }


    /**
     * Builds a product card. The like count is formatted only when present and non-blank;
     * otherwise the count text gets null. The like container is tagged with the product so onClick
     * toggles the like for that card, and the product's welcome text, when tabs are off, becomes
     * the stack's welcome message.
     */
    private View addProduct(Product product) {
        View view = inflater.inflate(R.layout.partial_tinder_view_product, null);
        final a_2 aq = new a_2(view);
        String heartcount = null;
        if (product.getLikeCount() != null && !product.getLikeCount().trim().isEmpty()) {
            heartcount = DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount()));
        }
        aq.b(R.id.like_count_text).a((CharSequence) heartcount);
        // Brought to the front of its parent so the like control draws over the product image.
        aq.b(R.id.like_details_container).b().bringToFront();
        aq.b(R.id.like_details_container).b().invalidate();
        aq.b(R.id.like_details_container).a(this).b().setTag(product);

        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.tinder_view_item_image).b(), ImageUtil.getBigImageUrl(product));
        if ((product.getWelcomeText() != null && !((HomeActivity) getActivity()).isTabsEnabled())) {
            welcomeMessage = product.getWelcomeText();
        }

        DisplayUtils.renderBasicProductDetails(view, product, inflater, "tinder");
        return view;
    }

    /**
     * Builds an ad card from the item's native ad: its primary view is requested at the stack's
     * current width and placed first in the ad container, with title, description, call-to-action
     * and icon filled in. If the layout has no ads_container_parent, the inflated card is returned
     * without ad content.
     */
    private View addInMobiAds(Ads ad) {
        View view = inflater.inflate(R.layout.partial_tinder_view_ads, mContainer, false);
        View adView = ad.getInMobiNative().getPrimaryViewOfWidth(parentView,
                parentView, parentView.getWidth());
        ViewGroup mViewGroupParent = (ViewGroup) view.findViewById(R.id.ads_container_parent);
        if(mViewGroupParent!=null){
            mViewGroupParent.addView(adView, 0);
            TextView adTitle = (TextView)view. findViewById(R.id.ads_title);
            adTitle.setText(ad.getInMobiNative().getAdTitle());
            TextView adDescription = (TextView) view. findViewById(R.id.ads_desc);
            adDescription.setText(ad.getInMobiNative().getAdDescription());

            TextView adCtaText = (TextView) view.findViewById(R.id.ads_cta);
            adCtaText.setText(ad.getInMobiNative().getAdCtaText());

            ImageViewFresco adIcon = (ImageViewFresco) view.findViewById(R.id.ads_icon);
            ImageUtil.loadImage(adIcon, ad.getInMobiNative().getAdIconUrl());
            // The call-to-action carries its native ad as tag so onClick can report the click on
            // the right ad.
            view.findViewById(R.id.ads_cta).setTag(ad.getInMobiNative());
            view.findViewById(R.id.ads_cta).setOnClickListener(this);
            view.setTag(1002);
        }
        return view;
    }

    private View addPromotion(Promotion promotion) {
        View view = inflater.inflate(R.layout.partial_tinder_view_coupon, null);
        DisplayUtils.renderPromotion(view, promotion);
        return view;
    }

    /**
     * Reassigns depth from child order: the last child gets depth 0 and child 0 the deepest. With
     * three cards, children 0, 1 and 2 get depths 2, 1 and 0.
     */
    private void relayout() {
        int itemsOnScreen = parentView.getChildCount();
        for (int i = 0; i < itemsOnScreen; ++i) {
            View v = parentView.getChildAt(i);
            int z = itemsOnScreen - i - 1;
            if (v != null)
                positionItem(v, z);
        }
    }

    /**
     * Sizes and places a card for its depth and clears any tilt. With a 1040 px wide card, depth 1
     * gives 998 px and depth 2 gives 958 px, centred at x = 10 + (1040 - 958) / 2 = 51. Each step
     * also moves the card down by the height it lost plus 6 px, so deeper cards show below the
     * front one.
     */
    private void positionItem(View v, int z) {
        if (v != null) {
            if (z > PHOTO_STACK_SIZE - 1)
                z = PHOTO_STACK_SIZE - 1;

            int width = (int) (REGULAR_ITEM_WIDTH * (Math.pow(SCALE_FACTOR, z)));
            int height = (int) (REGULAR_ITEM_HEIGHT * (Math.pow(SCALE_FACTOR, z)));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            v.setLayoutParams(layoutParams);
            int x_cord = X_START_POINT + (REGULAR_ITEM_WIDTH - width) / 2;
            int y_cord = Y_START_POINT
                    + (REGULAR_ITEM_HEIGHT - height) + (6 * z);
            setRotation(v, 0);
            setXY(v, x_cord, y_cord);
            // Only the front card shows its from_the_wishlist view.
            if (z == 0) {
                v.findViewById(R.id.from_the_wishlist).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.from_the_wishlist).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Animates the front card off screen for a like (1) or pass (-1) and completes it after 750
     * ms; ignored while another card animation runs or after clear. The card moves status × 1.3 ×
     * windowWidth sideways and 150 px down while turning -90 × status degrees and shrinking to
     * 80%; on a 1080 px screen a like moves it 1404 px right.
     */
    private void likeOrPassButtonClicked(final int status) {
        if (parentView == null || animating)
            return;
        final int index = parentView.getChildCount() - 1;
        final View m_view = parentView.getChildAt(index);
        if (m_view != null) {
            final ImageViewFresco likeOrPassImage = (ImageViewFresco) m_view.findViewById(R.id.like_or_pass_image);
            final View likeOrPassImageContainer = m_view.findViewById(R.id.like_pass);
            if (likeOrPassImage != null && likeOrPassImageContainer != null) {
                if (status == 1) {
                    likeOrPassImage.setVisibility(View.VISIBLE);
                    likeOrPassImageContainer.setVisibility(View.VISIBLE);
                    ImageUtil.loadImage(likeOrPassImage, R.drawable.tinder_tick);

                } else {
                    likeOrPassImage.setVisibility(View.VISIBLE);
                    likeOrPassImageContainer.setVisibility(View.VISIBLE);
                    ImageUtil.loadImage(likeOrPassImage, R.drawable.tinder_dislike);
                }
            }

            AnimationSet s = new AnimationSet(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, (int) (status * windowWidth * 1.3), 0, 150);
            RotateAnimation rotateAnimation = new RotateAnimation(0, -90 * status,
                    Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f);
            scaleAnimation.setDuration(750);
            rotateAnimation.setDuration(750);
            translateAnimation.setDuration(750);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            s.addAnimation(rotateAnimation);
            s.addAnimation(translateAnimation);
            s.addAnimation(scaleAnimation);
            // The end task waits the same 750 ms as the animation. likeOrPass must see itemAtTop
            // before the increment, since it still names the removed card, and addMoreItems runs
            // last to fill the space behind the new front card.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                    if (parentView == null)
                        return;
                    m_view.clearAnimation();
                    lastRemovedItem = m_view;
                    parentView.removeView(m_view);
                    ++seenItems;
                    setWelcometextInTinderView(parentFragment);
                    likeOrPass(itemAtTop, status, "button");
                    ++itemAtTop;
                    addMoreItems();
                }
            }, 750);
            // Set before the animation starts so a second tap during the 750 ms is ignored.
            animating = true;
            m_view.startAnimation(s);
        } else {
            // With no card on screen, another item is added instead, if the adapter has one left.
            addNewItem();
        }
    }

    /**
     * Updates header and buttons for the next card, itemAtTop + 1, enables back navigation, and
     * reports the like or pass for the card at itemAtTop; type records whether a button or a swipe
     * caused it.
     */
    private void likeOrPass(int itemAtTop, int status, String type) {
        setHeaderFooter(itemAtTop + 1);
        enableBack = true;
        if (status == 1)
            submitLike(itemAtTop, type);
        else
            submitPass(itemAtTop, type);
    }

    /**
     * For an ad card, shows the sponsored text and only the middle button, so a swipe or that
     * button moves past it; for any other card, restores the welcome text and the like and pass
     * buttons. An index past the loaded items changes nothing.
     */
    private void setHeaderFooter(int itemAtTop) {
        if (itemAtTop < adapter.getItemCount()) {
            FeedItem item = adapter.getItem(itemAtTop);
            if (item instanceof Ads) {
                ((TextView) getView().findViewById(R.id.from_the_wishlist1)).setText("Sponsored Ads, swipe/skip to dismiss");
                getView().findViewById(R.id.ButtonPass).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.ButtonLike).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.ButtonMiddle).setVisibility(View.VISIBLE);
            } else {
                ((TextView) getView().findViewById(R.id.from_the_wishlist1)).setText(welcomeMessage);
                getView().findViewById(R.id.ButtonPass).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.ButtonLike).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.ButtonMiddle).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Acts on a like by item type: products are liked on the server and counted, promotions open
     * their URL, love lists open the owner's list, and each also sends a swipe-right event with
     * position and source. Any other type, or an index past the loaded items, does nothing.
     */
    private void submitLike(int itemAtTop, String likeSource) {
        FeedItem item = null;
        if (itemAtTop < adapter.getItemCount())
            item = (FeedItem) adapter.getItem(itemAtTop);
        if (item instanceof Product) {
            Product product = (Product) item;
            if (product != null) {
                String restUrl = "user_activities?verb=like&object_id=" + product.getActivityObjectId() + "&likeSource=" + likeSource;
                Properties headers = new Properties();
                headers.setProperty("Content-Type", "application/json");
                HttpClientHelper.getInstance().request(1, restUrl, headers, null, emptyCallback);
                ++totalLikes;
                if (totalLikes == 1) {
                }
                if (totalLikes == 10) {
                }
                // The rating prompt fires on every multiple of the configured like count: with the
                // default 5, after likes 5, 10, 15 and so on. It runs a second later and is
                // skipped if the fragment has left its activity by then.
                int showRatingPrompt = Integer.parseInt(AppConfig.getInstance().get("rating_popup_num_likes","5"));
                if (totalLikes % showRatingPrompt == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null)
                                return;
                            ((HomeActivity) getActivity()).askForRatingIfSuitable(true);
                            GoogleAPIUtil.getInstance().trackEvent("Rating", "Popup Requested", "After 5 Likes");
                        }
                    }, 1000);
                }
                if (totalLikes == 25) {
                }

                // With this flag on, a like also opens the product page. openFeedItem reads the
                // field itemAtTop, which still equals the parameter here because both callers
                // increment it only after likeOrPass returns.
                if (AppConfig.getInstance().get("enable_tinder_view_to_pdp", "false").equalsIgnoreCase("true")) {
                    openFeedItem();
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "PDP opened", "");
                    values.clear();
                    values.put("Tinder PDP open", product.getSlug());
                    values.put("Traffic_Source", HomeActivity.getAppSource());
                    values.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
                    CommonAnalyticsUtil.getInstance().trackEvent("Tinder buttons", values);
                    CommonAnalyticsUtil.getInstance().setFeedSource("TINDER");
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("TINDER");
                }
                // Persisting the total keeps the rating prompt cadence across app restarts, since
                // the constructor reads it back.
                SharedPref.getInstance().setPref("like_count", totalLikes);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "liked", product.getSlug());
                CommonAnalyticsUtil.getInstance().addToWishlist("" + product.getProductId());
                values.clear();
                values.put("Tinder liked", product.getSlug());
                CommonAnalyticsUtil.getInstance().trackEvent("Tinder buttons", values);
                JSONObject eventAttrib= CommonAnalyticsUtil.getInstance().eventObjectData(product);
                try{
                    eventAttrib.put("position", itemAtTop);
                    eventAttrib.put("item_type", "Product");
                    eventAttrib.put("event_action","TinderItemSwipeRight");
                    eventAttrib.put("like_source", likeSource);
                }catch(JSONException e){
                    e.printStackTrace();
                }

                CommonAnalyticsUtil.getInstance().sendVtapEvent("TinderPage", eventAttrib);
            }
        } else if (item instanceof Promotion) {
            Promotion promotion = (Promotion) item;
            String externalUrl = promotion.getURL();
            JSONObject eventAttrib= CommonAnalyticsUtil.getInstance().eventObjectData(promotion);
            try{
                eventAttrib.put("position", itemAtTop);
                eventAttrib.put("item_type", "Promotion");
                eventAttrib.put("event_action","TinderItemSwipeRight");
                eventAttrib.put("like_source", likeSource);
            }catch(JSONException e){
                e.printStackTrace();
            }

            CommonAnalyticsUtil.getInstance().sendVtapEvent("TinderPage", eventAttrib);
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "promotion-liked", promotion.getURL());
            UrlUtil.openUrl(externalUrl, (HomeActivity) getActivity());
        } else if (item instanceof Lovelist) {
            Lovelist lovelist = (Lovelist) item;
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "lovelist-liked", lovelist.getName());
            ((HomeActivity) getActivity()).showLovelist(lovelist.getOwner());
            JSONObject eventAttrib= CommonAnalyticsUtil.getInstance().eventObjectData(lovelist);
            try{
                eventAttrib.put("position", itemAtTop);
                eventAttrib.put("item_type", "Lovelist");
                eventAttrib.put("event_action","TinderItemSwipeRight");
                eventAttrib.put("like_source", likeSource);
            }catch(JSONException e){
                e.printStackTrace();
            }

            CommonAnalyticsUtil.getInstance().sendVtapEvent("TinderPage", eventAttrib);
        }
    }

    /**
     * Only products record a pass: a LIKEORNOT stat of 1 for the item, a skip event and a
     * swipe-left event; promotions, love lists and ads are passed without any report.
     */
    private void submitPass(int itemAtTop, String likeSource) {
        if (itemAtTop < adapter.getItemCount()) {
            FeedItem item = (FeedItem) adapter.getItem(itemAtTop);
            if (item != null && item instanceof Product) {
                Product product = (Product) item;
                StatsManager.addStat(product.getActivityObjectId(), ViewName.LIKEORNOT, 1);
                values.clear();
                values.put("Tinder Skip", product.getSlug());
                CommonAnalyticsUtil.getInstance().trackEvent("Tinder buttons", values);
                JSONObject eventAttrib= CommonAnalyticsUtil.getInstance().eventObjectData(product);
                try{
                    eventAttrib.put("position", itemAtTop);
                    eventAttrib.put("item_type", "Product");
                    eventAttrib.put("event_action","TinderItemSwipeLeft");
                    eventAttrib.put("like_source", likeSource);
                }catch(JSONException e){
                    e.printStackTrace();
                }

                CommonAnalyticsUtil.getInstance().sendVtapEvent("TinderPage", eventAttrib);
            }
        }
    }

    /**
     * Opens the front card's target: products open a ProductDetailsFragment, promotions open their
     * URL and love lists the owner's list, each with a click event. Any index within the loaded
     * items clears lastRemovedItem, even for an ad card, which opens nothing; an index past them
     * does nothing.
     */
    private void openFeedItem() {
        if (itemAtTop < adapter.getItemCount()) {
            FeedItem item = (FeedItem) adapter.getItem(itemAtTop);
            if (item instanceof Product) {
                try {
                    Product product = (Product) item;
                    Fragment fragment = ProductDetailsFragment.getInstaceforAB(product, null);
                    android.support.v4.app.s fragmentTransaction = getActivity().getSupportFragmentManager().a();
                    fragmentTransaction.a(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
                    fragmentTransaction.a(R.id.frame_container, fragment);
                    fragmentTransaction.a(product.getSlug());
                    fragmentTransaction.d();
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "PDP opened from Tinder Page", product.getSlug());
                    CommonAnalyticsUtil.getInstance().contentViewed("" + product.getProductId());
                    if (l_2.a()) {
                        f_2 fb = f_2.c(getContext());
                        Bundle params = new Bundle();
                        params.putString("fb_content_type", "product");
                        params.putString("fb_content_id", String.valueOf(product.getFacebookProductId()));
                        params.putString("fb_currency", "INR");
                        // The first number of the original price is sent, without thousands
                        // separators: "Rs. 1,299" as 1299 and "1,299.50" as 1299.5. A price without
                        // digits is not sent.
                        Matcher price = Pattern.compile("\\d+(\\.\\d+)?").matcher(product.getOriginalPrice().replace(",", ""));
                        if (price.find()) {
                            fb.a("fb_mobile_content_view", Double.valueOf(price.group()).doubleValue(), params);
                        }
                    }
                    CommonAnalyticsUtil.getInstance().vizuryContentViewed("" + product.getProductId(), "" + product.getPrice(), "" + product.getCategory(), "Product Page");

                    JSONObject eventAttrib= CommonAnalyticsUtil.getInstance().eventObjectData(product);
                    try{
                        eventAttrib.put("landing_action", "PdpPage");
                        eventAttrib.put("item_type", "Product");
                        eventAttrib.put("event_action","TinderItemClick");
                        eventAttrib.put("target_url", "/recommendations/"+product.getSlug());
                    }catch(JSONException e){
                        e.printStackTrace();
                    }

                    CommonAnalyticsUtil.getInstance().sendVtapEvent("TinderPage", eventAttrib);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    GoogleAPIUtil.getInstance().logCaughtException(e);
                }
            } else if (item instanceof Promotion) {
                Promotion promotion = (Promotion) item;
                UrlUtil.openUrl(promotion.getURL(), (HomeActivity) getActivity());
                JSONObject eventAttrib= CommonAnalyticsUtil.getInstance().eventObjectData(promotion);
                try{
                    eventAttrib.put("landing_action", "PdpPage");
                    eventAttrib.put("item_type", "Product");
                    eventAttrib.put("event_action","TinderItemClick");
                    eventAttrib.put("target_url", "/recommendations/"+promotion.getSlug());
                }catch(JSONException e){
                    e.printStackTrace();
                }

                CommonAnalyticsUtil.getInstance().sendVtapEvent("TinderPage", eventAttrib);
            } else if (item instanceof Lovelist) {
                Lovelist lovelist = (Lovelist) item;
                ((HomeActivity) getActivity()).showLovelist(lovelist.getOwner());
                JSONObject eventAttrib= CommonAnalyticsUtil.getInstance().eventObjectData(lovelist);
                try{
                    eventAttrib.put("item_type", "Lovelist");
                    eventAttrib.put("landing_action","WishlistPage");
                    eventAttrib.put("event_action","TinderItemClick");
                }catch(JSONException e){
                    e.printStackTrace();
                }

                CommonAnalyticsUtil.getInstance().sendVtapEvent("TinderPage", eventAttrib);
            }
            lastRemovedItem = null;
        }
    }

    /**
     * Dispatches taps by view id. Button taps first pulse the button up to 1.2 and back, and the
     * like or pass starts a little later (100 ms for like, 200 ms for pass) so the pulse is seen
     * before the card moves.
     */
    @Override
    public void onClick(final View v) {
        Handler back = new Handler();
        Handler backpostDelayed = new Handler();
        Handler functional = new Handler();
        switch (v.getId()) {
            case R.id.like_details_container:
                Product p = (Product) v.getTag();
                final a_2 liketag = new a_2(v);
                // The branch follows the liked state read before DisplayUtils.likeDislike runs: a
                // liked product gets the outline heart, an unliked one the filled heart with a red
                // tint, each swapped in 400 ms after the pulse starts.
                if (p.isLiked()) {

                    functional.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            t.l(v).c(1.2f)
                                    .d().a(200).a(interpolator).c();
                            t.l(v).d(1.2f)
                                    .d().a(200).a(interpolator).c();
                        }
                    }, 0);
                    backpostDelayed.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            t.l(v).c(1.0f)
                                    .d().a(200).a(interpolator).c();
                            t.l(v).d(1.0f)
                                    .d().a(200).a(interpolator).c();
                        }
                    }, 200);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            liketag.b(R.id.like_image_icon).d(R.drawable.ic_heart_outline);
                        }
                    }, 400);
                    JSONObject eventAttrib = CommonAnalyticsUtil.getInstance().eventObjectData(p);
                    try{
                        eventAttrib.put("event_action","DisLikeImageClick");
                        eventAttrib.put("item_type", "Product");
                    }catch(JSONException e){
                        e.printStackTrace();
                    }

                    CommonAnalyticsUtil.getInstance().sendVtapEvent("TinderPage", eventAttrib);
                } else {

                    functional.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            t.l(v).c(1.2f)
                                    .d().a(200).a(interpolator).c();
                            t.l(v).d(1.2f)
                                    .d().a(200).a(interpolator).c();
                        }
                    }, 0);
                    backpostDelayed.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            t.l(v).c(1.0f)
                                    .d().a(200).a(interpolator).c();
                            t.l(v).d(1.0f)
                                    .d().a(200).a(interpolator).c();
                        }
                    }, 200);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            liketag.b(R.id.like_image_icon).d(R.drawable.ic_heart_filled);
                            ImageView like = (ImageView)getView().findViewById(R.id.like_image);
                            like.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                        }
                    }, 400);
                    JSONObject eventAttrib = CommonAnalyticsUtil.getInstance().eventObjectData(p);
                    try{
                        eventAttrib.put("event_action","LikeImageClick");
                        eventAttrib.put("item_type", "Product");
                    }catch(JSONException e){
                        e.printStackTrace();
                    }

                    CommonAnalyticsUtil.getInstance().sendVtapEvent("TinderPage", eventAttrib);
                }
                // The count is read again after DisplayUtils.likeDislike; a missing or blank count
                // leaves the text null.
                DisplayUtils.likeDislike(getActivity().getApplicationContext(), p, v);
                String heartcount = null;
                if (p.getLikeCount() != null && !p.getLikeCount().trim().isEmpty()) {
                    heartcount = DisplayUtils.getFormattedCount(Integer.parseInt(p.getLikeCount()));
                }
                liketag.b(R.id.like_count_text).a((CharSequence) heartcount);
                break;
            case R.id.ButtonUndo:
                values.clear();
                values.put("Tinder Undo", "");
                CommonAnalyticsUtil.getInstance().trackEvent("Tinder buttons", values);
                // moveBack makes the same check; the undo event is tracked even when there is
                // nothing to undo.
                if (itemAtTop > 0) {
                    moveBack();
                }
                break;
            case R.id.ButtonPass:
            // The middle button, shown only for ad cards, passes just as the pass button does.
            case R.id.ButtonMiddle:
                back.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        t.l(v).c(1.2f)
                                .d().a(100).a(interpolator).c();
                        t.l(v).d(1.2f)
                                .d().a(100).a(interpolator).c();
                    }
                }, 0);
                backpostDelayed.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        t.l(v).c(1.0f)
                                .d().a(100).a(interpolator).c();
                        t.l(v).d(1.0f)
                                .d().a(100).a(interpolator).c();
                    }
                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeOrPassButtonClicked(-1);
                    }
                }, 200);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "skip_button", null);
                break;
            case R.id.ButtonLike:
                functional.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        t.l(v).c(1.2f)
                                .d().a(100).a(interpolator).c();
                        t.l(v).d(1.2f)
                                .d().a(100).a(interpolator).c();
                    }
                }, 0);
                backpostDelayed.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        t.l(v).c(1.0f)
                                .d().a(100).a(interpolator).c();
                        t.l(v).d(1.0f)
                                .d().a(100).a(interpolator).c();
                    }
                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeOrPassButtonClicked(1);
                    }
                }, 100);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "like_button", null);
                break;
            case R.id.ButtonInfo:
                openFeedItem();
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "info_button", null);
                break;
            case R.id.filter_container:
                FiltersFragment filterDialogFragment = new FiltersFragment(this);
                // The container's tag holds a 1-based tab number: tag 1 selects filters.get(0),
                // and a number past the list skips setSelectedTab.
                int tabIndex = Integer.parseInt(v.getTag().toString());
                tabIndex--;
                if (tabIndex < filters.size()) {
                    filterDialogFragment.setSelectedTab(filters.get(tabIndex));
                }
                android.support.v4.app.s ffmTransaction = getFragmentManager().a();
                ffmTransaction.a(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                ffmTransaction.a(R.id.frame_container, filterDialogFragment, "filter");
                ffmTransaction.a((String) null);
                ffmTransaction.d();
                break;
            case R.id.sort_container:
                SortFragment sort = new SortFragment(filtersState, this);
                sort.setFullWidth(true);
                int sortLocation[] = new int[2];
                v.getLocationInWindow(sortLocation);
                // The window position read above is overwritten with 0, 0, so setLocation receives
                // 0, 0 whatever the container's position.
                sortLocation[0] = 0;
                sortLocation[1] = 0;
                sort.setLocation(sortLocation);
                DisplayUtils.showDialogFragment(sort, getActivity(), "Sort_dialog");
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Sort", "App Sort");
                break;
            case R.id.ads_cta:
                ((InMobiNative)v.getTag()).reportAdClickAndOpenLandingPage();
                break;
        }
    }

    /**
     * Drags the touched card and decides on release between a tap, a snap back, or a like or pass.
     * Returns true for every event so the card keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(final View m_view, MotionEvent event) {
        x_cord = (int) event.getRawX();
        y_cord = (int) event.getRawY();
        switch (event.getAction()) {
            // Resets the drag state and caches the card's overlay views and the card behind it for
            // the move events that follow.
            case MotionEvent.ACTION_DOWN:
                x_touch_start = (int) event.getRawX();
                y_touch_start = (int) event.getRawY();
                xShift = 0;
                yShift = 0;
                touchStartTime = Calendar.getInstance().getTimeInMillis();
                likeStatus = 0;
                pulling = false;
                likeImage = (ImageViewFresco) m_view.findViewById(R.id.like_or_pass_image);
                likeImageContainer = m_view.findViewById(R.id.like_pass);

                if (parentView.getChildCount() > 1) {
                    secondItem = parentView.getChildAt(1);
                } else
                    secondItem = null;
                break;
            case MotionEvent.ACTION_UP:
                if (animating)
                    break;

                // The touched card's tag is its adapter index; adopting it keeps itemAtTop aligned
                // with the card actually released.
                int itemPosition = (Integer) m_view.getTag();
                if (itemAtTop != itemPosition) {
                    itemAtTop = itemPosition;
                }
                long touchEnd = Calendar.getInstance().getTimeInMillis();
                // A tap needs under 10 px of movement on both axes and under 500 ms; it opens the
                // item without removing the card.
                if (Math.abs(xShift) < 10 && Math.abs(yShift) < 10 && (touchEnd - touchStartTime) < CLICK_DURATION_THRESHOLD) {

                    openFeedItem();
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "photo_click", null);
                } else {
                    // Not past the threshold: the card animates back by undoing its shift and tilt
                    // and scaling from its shrunken size to full. After a 120 px drag left it at
                    // 90% width, the width scale is 1 / 0.9, about 1.11.
                    if (likeStatus == 0) {
                        TranslateAnimation translateAnimation = new TranslateAnimation(0, -xShift, 0, -yShift);
                        translateAnimation.setDuration(300);
                        float r = (Build.VERSION.SDK_INT >= 11) ? m_view.getRotation() : 0;
                        RotateAnimation rotateAnimation = new RotateAnimation(r, 0,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(300);
                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) m_view.getLayoutParams();

                        ScaleAnimation scaleAnimation = new ScaleAnimation((float) 1
                                , (REGULAR_ITEM_WIDTH + 0.0f) / layoutParams1.width, 1f, (REGULAR_ITEM_HEIGHT + 0.0f) / layoutParams1.height);
                        scaleAnimation.setDuration(300);
                        translateAnimation.setInterpolator(new DecelerateInterpolator());
                        AnimationSet s = new AnimationSet(true);
                        // setFillAfter keeps the animated end state on screen until the end task
                        // moves the real view back to the start point.
                        s.setFillAfter(true);
                        translateAnimation.setInterpolator(new LinearInterpolator());
                        s.addAnimation(rotateAnimation);
                        s.addAnimation(scaleAnimation);
                        s.addAnimation(translateAnimation);
                        // After 300 ms the real position, overlays, depths and tilt are restored,
                        // and only then are the flags cleared.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (parentView == null)
                                    return;
                                m_view.clearAnimation();
                                setXY(m_view, X_START_POINT, Y_START_POINT);
                                likeImage.setVisibility(View.INVISIBLE);
                                likeImageContainer.setVisibility(View.INVISIBLE);
                                m_view.findViewById(R.id.from_the_wishlist).setVisibility(View.VISIBLE);
                                relayout();
                                setRotation(m_view, 0);
                                animating = false;
                                pulling = false;
                            }
                        }, 300);
                        animating = true;
                        m_view.startAnimation(s);
                    } else {
                        // Past the threshold: the card keeps moving the way it was dragged, by
                        // four times its horizontal and three times its vertical shift, over 400
                        // ms. likeStatus is copied into a final local because the field may change
                        // before the end task runs.
                        TranslateAnimation translateAnimation = new TranslateAnimation(0, xShift * 4, 0, yShift * 3);
                        translateAnimation.setDuration(400);
                        final int status = likeStatus;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (parentView == null)
                                    return;
                                m_view.clearAnimation();
                                lastRemovedItem = m_view;
                                if (m_view != null)
                                    parentView.removeView(m_view);
                                ++seenItems;
                                setWelcometextInTinderView(parentFragment);
                                addMoreItems();
                                animating = false;
                                // addMoreItems has already run above; it works from itemAtBottom,
                                // so the not yet advanced itemAtTop does not affect which item it
                                // adds.
                                likeOrPass(itemAtTop, status, "swipe");
                                ++itemAtTop;
                                if (status == 1) {
                                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "swipe_like", null);
                                }
                            }
                        }, 400);
                        animating = true;
                        m_view.startAnimation(translateAnimation);
                    }
                }
                break;

            // Moves the card with the finger, tilts it -0.05 degrees per pixel (200 px right gives
            // -10) and shrinks it toward 90%: shrinkFactor falls from 1 at rest to 0 at 100 px, so
            // at 40 px the card is 0.9 + 0.1 × 0.6 = 96% wide.
            case MotionEvent.ACTION_MOVE:
                if (animating)
                    break;

                xShift = x_cord - x_touch_start;
                yShift = y_cord - y_touch_start;
                setXY(m_view, X_START_POINT + xShift, Y_START_POINT + yShift);

                setRotation(m_view, (float) (-xShift * 0.05));
                double shrinkFactor = 1 - ((Math.abs(xShift)) / 100.0);
                shrinkFactor = Math.max(shrinkFactor, 0);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_view.getLayoutParams();
                layoutParams.width = (int) (REGULAR_ITEM_WIDTH * 0.9 + REGULAR_ITEM_WIDTH * 0.1 * shrinkFactor);
                layoutParams.height = (int) (REGULAR_ITEM_HEIGHT * 0.9 + REGULAR_ITEM_HEIGHT * 0.1 * shrinkFactor);
                m_view.setLayoutParams(layoutParams);

                // With only two cards, child 1 is the dragged card itself; the resize below skips
                // it in that case.
                if ((secondItem == null || secondItem.equals(m_view))
                        && parentView.getChildCount() > 1)
                    secondItem = parentView.getChildAt(1);
                if (secondItem != null && !secondItem.equals(m_view)) {
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) secondItem.getLayoutParams();
                    // At rest secondShrink is 0.04, giving 96% size and a 6 px offset, the same as
                    // positionItem gives depth 1; at 40 px it is 0.024, giving 97.6%. From 100 px
                    // on the card behind sits at full size at the start point.
                    if (Math.abs(xShift) < 100) {
                        // the second card grows from its stacked size towards full size as the top card is dragged away
                        double secondShrink = shrinkFactor * (1 - SCALE_FACTOR);
                        layoutParams1.width = (int) (REGULAR_ITEM_WIDTH - REGULAR_ITEM_WIDTH * secondShrink);
                        layoutParams1.height = (int) (REGULAR_ITEM_HEIGHT - REGULAR_ITEM_HEIGHT * secondShrink);
                        secondItem.setLayoutParams(layoutParams1);

                        int x_cord = X_START_POINT + (REGULAR_ITEM_WIDTH - layoutParams1.width) / 2;
                        int y_cord = Y_START_POINT
                                + (REGULAR_ITEM_HEIGHT - layoutParams1.height) + (int) (6 * shrinkFactor);
                        setXY(secondItem, x_cord, y_cord);
                    } else {
                        layoutParams1.width = REGULAR_ITEM_WIDTH;
                        layoutParams1.height = REGULAR_ITEM_HEIGHT;
                        secondItem.setLayoutParams(layoutParams1);
                        setXY(secondItem, X_START_POINT, Y_START_POINT);
                    }
                }

                // On a 1080 px screen the threshold is 135 px: releasing at +150 likes, at -150
                // passes, and at +100 snaps back.
                if (Math.abs(xShift) > DRAG_THRESHOLD) {
                    likeStatus = (xShift > 0) ? 1 : -1;
                } else
                    likeStatus = 0;

                // From 20 px on the overlay shows a tick to the right or a cross to the left, and
                // the card's from_the_wishlist view hides; pulling limits this to once per
                // crossing and clears once the card is back within 20 px.
                if (Math.abs(xShift) > 20) {
                    if (!pulling) {
                        pulling = true;
                        if (xShift > 0) {
                            likeImage.setVisibility(View.VISIBLE);
                            likeImageContainer.setVisibility(View.VISIBLE);
                            ImageUtil.loadImage(likeImage, R.drawable.tinder_tick);

                        } else {
                            likeImage.setVisibility(View.VISIBLE);
                            likeImageContainer.setVisibility(View.VISIBLE);
                            ImageUtil.loadImage(likeImage, R.drawable.tinder_dislike);
                        }
                        m_view.findViewById(R.id.from_the_wishlist).setVisibility(View.INVISIBLE);
                    }
                } else
                    pulling = false;


                break;
        }
        return true;
    }

    /**
     * Called with each loaded page. The first call builds the initial stack and reveals the
     * controls; every call then records the page size, tops up the stack or rebuilds it after a
     * filter change, and takes any filter and sort options from the response.
     */
    @Override
    public void renderNextPage(List<FeedItem> items, JSONObject response, boolean cache, boolean fresh, boolean removedViewedProduct) {
        if (!viewLoaded) {
            Log.d("JSON","tinder JSON  " + response);
            // When the counter shows the earlier items used up, the stack indexes restart from the
            // first adapter item.
            if(itemsConsumedFromCurrentPage>=items.size()){
                itemsConsumedFromCurrentPage=0;
                itemAtTop=0;
                itemAtBottom = 0;
            }
            // Because the first cards are added here, the addMoreItems call below adds nothing
            // more when three were placed and only relayouts.
            for (int i = 0; i < PHOTO_STACK_SIZE; ++i) {
                addNewItem();
            }
            a_2 aq = new a_2(getView());
            aq.b(R.id.tinder_view_controls).f();
            aq.b(R.id.tinder_view_photo_stack).f();
            viewLoaded = true;
        }
        setWelcometextInTinderView(new a_2(getView()));

        // The array grows to current_page + 10 slots when the page index would not fit: page 1
        // with the initial length 1 grows it to 11.
        if (current_page >= pageSizes.length) {
            int[] pageSizesNew = new int[current_page + 10];
            System.arraycopy(pageSizes, 0, pageSizesNew, 0, pageSizes.length);
            pageSizes = pageSizesNew;
        }

        pageSizes[current_page] = items.size();
        // The consumed counter restarts when it has reached the size of the page being consumed;
        // once currentConsumingPage falls outside the array, consumption moves to the current
        // page.
        if (currentConsumingPage < pageSizes.length) {
            if (itemsConsumedFromCurrentPage >= pageSizes[currentConsumingPage]) {
                itemsConsumedFromCurrentPage = 0;
            }
        } else {
            currentConsumingPage = current_page;
            itemsConsumedFromCurrentPage = 0;
        }
        // A filter change replaces the cards on screen with items from the new results; otherwise
        // the stack is only topped up.
        if (isFilterApplied) {
            addFreshItems();
            isFilterApplied = false;
        } else {
            addMoreItems();
        }
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "next_page_load", "" + current_page);
        // Only the home.json feed advances virtualPage.
        if (feedUrl.contains("home.json")) {
            ++virtualPage;
        }
        // Each filters_new element is an object with one key, the filter type, mapped to its
        // options. Types with a single option are dropped, so only a type with two or more options
        // becomes an entry in filters, keyed by StringUtils.capitalize of the type.
        if (response.has("filters_new")) {
            try {
                filters.clear();
                filterOptions = new HashMap<String, JSONArray>();
                JSONArray mArray = response.getJSONArray("filters_new");
                for (int i = 0; i < mArray.length(); ++i) {
                    JSONObject mObj = mArray.getJSONObject(i);
                    String key = mObj.keys().next().toString();
                    JSONArray jsonArray = mObj.getJSONArray(key);
                    String properCaseFilterType = StringUtils.capitalize(key);
                    if (jsonArray.length() > 1) {
                        filters.add(properCaseFilterType);
                        filterOptions.put(properCaseFilterType, jsonArray);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Sort options come from the sort array inside the first element of sort; a LinkedHashMap
        // keeps the server's order.
        if (response.has("sort")) {
            try {
                JSONObject reObj = response.getJSONArray("sort").getJSONObject(0);
                JSONArray mArray = reObj.getJSONArray("sort");
                sortOptions = new LinkedHashMap<String, String>();
                for (int i = 0; i < mArray.length(); ++i) {
                    JSONObject mObj = mArray.getJSONObject(i);
                    String key = mObj.keys().next();
                    String value = mObj.getString(key);
                    sortOptions.put(key, value);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Empties the stack and refills it. Each removeItem moves itemAtBottom back by one, so when
     * the cards on screen were items itemAtTop to itemAtBottom - 1, the refill restarts at
     * itemAtTop with whatever the adapter now holds there.
     */
    private void addFreshItems() {
        int itemsOnScreen = parentView.getChildCount();
        for (int i = 0; i < itemsOnScreen; ++i) {
            removeItem();
            Log.d("TINDERLOG", "removing item at " + i);
        }
        itemsOnScreen = parentView.getChildCount();
        for (int i = 0; i < PHOTO_STACK_SIZE - itemsOnScreen; ++i) {
            addNewItem();
        }
        relayout();
    }

    /**
     * Builds the next page URL with page, virtual_page and offset. Within the bookmark day
     * virtualPage is the larger of the stored and in-memory values, so a stored 4 and an in-memory
     * 2 give 4; the day counts from the time set at the last reset, which later requests do not
     * move.
     */
    @Override
    public String setPageCountInURL() {
        String bookmarkTime = SharedPref.getInstance().getPrefString("feed_bookmark_time");

        JSONArray viewAOIDs = new JSONArray();
        // viewed_aoids holds a JSON array of ids; an unparsable value is logged and treated as an
        // empty array.
        String viewedAOIDs_ = SharedPref.getInstance().getPrefString("viewed_aoids");
        try {
            if (viewedAOIDs_ != null) {
                viewAOIDs = JSONArrayInstrumentation.init(viewedAOIDs_);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the bookmarked virtual page is reused for a day, then the feed starts over
        if (bookmarkTime == null || (System.currentTimeMillis() - Long.parseLong(bookmarkTime)) / 1000 > 24 * 60 * 60) {
            virtualPage = 1;
            SharedPref.getInstance().setPref("feed_bookmark_time", System.currentTimeMillis());
        } else {
            String mVirtualPage = SharedPref.getInstance().getPrefString("feed_bookmark_page");
            int preVirtualPage = 1;
            if (mVirtualPage == null)
                preVirtualPage = 1;
            else
                preVirtualPage = Integer.parseInt(mVirtualPage);
            virtualPage = (preVirtualPage <= virtualPage) ? virtualPage : preVirtualPage;
        }


        // Every fifth virtual page uses offset 0; otherwise the offset is the loaded items not yet
        // passed plus the stored viewed ids. With 40 items, itemAtTop 12 and 30 viewed ids, it is
        // 40 - 12 + 30 = 58.
        int offset = 0;
        if (virtualPage % 5 != 0) {
            offset = (adapter.getItemCount() - itemAtTop + viewAOIDs.length());
        }

        SharedPref.getInstance().setPref("feed_bookmark_page", virtualPage);

        // A query string already in feedUrl is extended with &, otherwise one is started with ?;
        // page 2 at virtual page 3 with the offset above adds page=2&virtual_page=3&offset=58.
        return (feedUrl + (feedUrl.contains("?") ? "&" : "?") + "page=" + current_page +
                "&virtual_page=" + virtualPage + "&offset=" + (offset > 0 ? offset : 0));
    }

    /**
     * Promotions and love lists go in at the positions the server gives when results is non-empty,
     * and in arrival order otherwise, also when results is missing. Any exception, such as a
     * position past the list end, is caught here and stops the rest of the inserts.
     */
    @Override
    protected void addExtraItems(List<FeedItem> items, JSONObject json) {
        try {
            JSONArray mPromotions = json.optJSONArray("promotions");
            JSONArray mLoveList = json.optJSONArray("love_list");
            JSONArray results = json.optJSONArray("results");
            if (mPromotions != null) {
                for (int i = 0; i < mPromotions.length(); ++i) {
                    Promotion promotion = JsonParserUtil.parsePromotion(mPromotions.getString(i));
                    items.add((results != null && results.length() > 0) ? promotion.getPosition() : i, promotion);
                }
            }
            // Love lists go in after promotions, so their positions count the promotions already
            // placed: with a promotion and a love list both at 3, the love list ends at 3 and the
            // promotion moves to 4.
            if (mLoveList != null) {
                for (int i = 0; i < mLoveList.length(); ++i) {
                    Lovelist lovelist = JsonParserUtil.parseLoveList(mLoveList.getString(i));
                    items.add((results != null && results.length() > 0) ? lovelist.getPosition() : i, lovelist);
                }
            }
            // Ads are inserted every getAdsOffset items, starting at that index. For example, an
            // offset of 7 tries 7, 14, 21 and so on, and the loop bound follows the list as it
            // grows. Offsets below 5 disable ads. A slot gets an ad only while the native ad that
            // onViewCreated loads, kept in inMobiNative, is ready.
            if(AppConfig.getInstance().get("enable_inmobi_ads_tinder_new", "false").equals("true")) {
                int position = getAdsOffset();
                if (position >= 5) {
                    for (int i = position; i < items.size(); i = i + position) {
                        Ads ads = new Ads();
                        ads.setInMobiNative(getContext(), PLACEMENT_ID, this);
                        if(inMobiNative!=null && inMobiNative.isReady())
                            items.add(i, ads);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops products from a new page that were seen before: ids in the viewed_aoids preference,
     * products already in the adapter, or ids in viewedAOIDS. Every product id checked is added to
     * viewedAOIDS, so a repeat later in the same page is removed too, and i steps back after a
     * removal so the next item is not skipped. An exception stops the scan and is logged.
     */
    @Override
    protected void removedViewedProducts(List<FeedItem> items) {

        int activityObjectId = -1;
        String viewedAOIDs_ = SharedPref.getInstance().getPrefString("viewed_aoids");
        JSONArray jsonArray = new JSONArray();
        try {
            if (viewedAOIDs_ != null) {
                jsonArray = JSONArrayInstrumentation.init(viewedAOIDs_);
            }
            for (int i = 0; i < items.size(); i++) {
                FeedItem item = items.get(i);
                if (item instanceof Product) {
                    activityObjectId = ((Product) item).getActivityObjectId();
                    boolean viewed = false;

                    for (int j = 0; j < jsonArray.length(); j++) {
                        if (jsonArray.optInt(j) == activityObjectId) {
                            viewed = true;
                        }
                    }
                    for (int j = 0; j < adapter.getItemCount(); j++) {
                        if (adapter.getItem(j) instanceof Product) {
                            if (((Product) adapter.getItem(j)).getActivityObjectId() == activityObjectId)
                                viewed = true;
                        }
                    }
                    for (int j = 0; j < viewedAOIDS.length(); j++) {
                        if (viewedAOIDS.getInt(j) == activityObjectId) {
                            viewed = true;
                        }
                    }
                    viewedAOIDS.put(activityObjectId);
                    if (viewed)
                        items.remove(i--);
                }
                // Each ad item starts loading another native ad whose callbacks come back to this
                // fragment.
                if(item instanceof Ads)
                    new InMobiNative(getContext(), PLACEMENT_ID, this).load();
            }
        } catch (Exception e) {
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }
    }

    /**
     * From API 11 the view is moved with setX and setY; older versions move it through
     * RelativeLayout margins, so there the view must already carry RelativeLayout parameters.
     */
    private void setXY(View v, int x, int y) {
        if (Build.VERSION.SDK_INT >= 11) {
            v.setX(x);
            v.setY(y);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

            params.leftMargin = x;
            params.topMargin = y;

            v.setLayoutParams(params);
        }
    }

    /**
     * Below API 11 views have no rotation property, so the angle is only kept in the rotation
     * field.
     */
    private void setRotation(View v, float rotation) {
        if (Build.VERSION.SDK_INT < 11)
            this.rotation = rotation;
        else
            v.setRotation(rotation);
    }

    /**
     * Undo: puts the card before the front one back on top and redraws depths. Returns false and
     * does nothing when itemAtTop is 0.
     */
    public boolean moveBack() {
        if (itemAtTop > 0) {
            addNewItem(true);
            relayout();
            return true;
        } else
            return false;
    }

    /**
     * Forgets the last removed card; the stack itself is unchanged.
     */
    public void clearBackAction() {
        lastRemovedItem = null;
    }

    /**
     * Needs the fragment view and its activity, so it runs from onViewCreated. Card width is the
     * window width less 40 px; card height is 88% of the window height minus the header (the
     * action bar height, doubled when tabs are on) and a 120 dp footer. At 1080 × 1920, density 3,
     * a 168 px action bar and no tabs: 1920 - (168 + 360) = 1392, so cards are 1040 × 1224.
     */
    private void setUp() {
        boolean isTabsEnabled = ((SelbedexActionBarActivity) getActivity())
                .isTabsEnabled();

        Y_START_POINT = DisplayUtils.dpToPixel(0, getActivity()
                .getApplicationContext());
        parentView = (RelativeLayout) getView().findViewById(R.id.tinder_view_photo_stack);
        windowWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        screenCenter = windowWidth / 2;
        screen25 = windowWidth / 4;
        screen75 = windowWidth - screen25;
        DRAG_THRESHOLD = windowWidth / 8;
        borderSpace = 40;
        if (windowWidth < 500) {
            REGULAR_ITEM_WIDTH = windowWidth - borderSpace;
        } else {
            REGULAR_ITEM_WIDTH = windowWidth - borderSpace;
        }
        int toolBarHeight = DisplayUtils.dpToPixel(0, getActivity()
                .getApplicationContext());
        // The action bar height is resolved from the theme; if the attribute does not resolve, the
        // dpToPixel value above stands.
        TypedValue tv = new TypedValue();

        if (getActivity().getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true)) {

            toolBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
        }

        int headerHeight = isTabsEnabled ? toolBarHeight * 2 : toolBarHeight;
        int footerHeight = DisplayUtils.dpToPixel(120, getActivity()
                .getApplicationContext());
        int availableHeight = windowHeight - (headerHeight + footerHeight);

        REGULAR_ITEM_HEIGHT = (int) (0.88 * availableHeight);

        // All five stack buttons share onClick, which tells them apart by id.
        getView().findViewById(R.id.ButtonLike).setOnClickListener(this);
        getView().findViewById(R.id.ButtonPass).setOnClickListener(this);
        getView().findViewById(R.id.ButtonMiddle).setOnClickListener(this);
        getView().findViewById(R.id.ButtonInfo).setOnClickListener(this);
        getView().findViewById(R.id.ButtonUndo).setOnClickListener(this);
    }

    /**
     * Tears down the stack when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        clear();
    }

    /**
     * Drops card references and removes every card. With parentView null, likeOrPassButtonClicked
     * returns at once and end tasks still pending stop early instead of touching removed views.
     */
    public void clear() {
        likeImage = null;
        passImage = null;
        secondItem = null;
        lastRemovedItem = null;
        animating = false;
        if (parentView != null)
            parentView.removeAllViews();
        parentView = null;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Shows the welcome text only before the first card is liked or passed, while the static
     * SharedPref.showWelcomeMessage flag is on, a message exists and tabs are off. Any other call
     * turns the static flag off, so the text stays hidden for later cards and for other instances
     * in the same process.
     */
    private void setWelcometextInTinderView(a_2 parentFragment) {
        if (seenItems == 0 && SharedPref.showWelcomeMessage &&
                welcomeMessage != null && !((HomeActivity) getActivity()).isTabsEnabled()) {
            parentFragment.b(R.id.welcome_text_layout).f();
            parentFragment.b(R.id.from_the_wishlist1).a((CharSequence) welcomeMessage);
        } else {
            SharedPref.showWelcomeMessage = false;
            parentFragment.b(R.id.from_the_wishlist2).d();
        }
    }

    /**
     * Clears the loading flag first so addNewItem can request the page again. A negative status
     * gets the connection message with Retry; 503 gets a message with no button, since the button
     * is enabled only when a label is set; 553 gets Retry now; any other status a generic message
     * with Retry. Retry repeats the same request with this fragment as callback.
     */
    @Override
    public void onError(final String url, String s, c_2 ajaxStatus) {
        adapter.setIsLoadingData(false);
        String buttonText = null;
        String error_message = null;
        int statusCode = ajaxStatus.g();
        if (statusCode < 0) {
            buttonText = "Retry";
            error_message = "Please check your internet connection ";
        } else {
            switch (statusCode) {
                case 503:
                    error_message = "Something went wrong.We are working on it";
                    break;
                case 553:
                    buttonText = "Retry now";
                    error_message = "Heavy traffic! we'll clear the queue for you";
                    break;
                default:
                    buttonText = "Retry";
                    error_message = "Looks like something went wrong";
            }
        }
        ((HomeActivity) getActivity()).showSnackBar(error_message, buttonText, new SnackBarButtonListener() {
            @Override
            public void onActionButtonClick() {
                HttpClientHelper.getInstance().request(0, url, null, null, TinderViewFragment.this);
            }
        }, buttonText != null);

    }

    /**
     * Ad spacing from config, defaulting to 7; the stored value is cast to Integer, so it must be
     * kept as one.
     */
    private int getAdsOffset() {
        return (Integer) AppConfig.getInstance().getObject("ads_tinder_offset_postion", 7);
    }

    /**
     * Keeps the loaded ad so addExtraItems sees it as ready; ads started from
     * removedViewedProducts also report here and replace the stored one.
     */
    @Override
    public void onAdLoadSucceeded(InMobiNative inMobiNative) {
        this.inMobiNative = inMobiNative;
        Log.d(TAG, "onAdLoadSucceeded: ");
    }

    @Override
    public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
        Log.d(TAG, "onAdLoadFailed: "+inMobiAdRequestStatus.getMessage());
    }

    /**
     * This callback and the ones after it only log.
     */
    @Override
    public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
        Log.d(TAG, "onAdFullScreenDismissed: ");
    }

    @Override
    public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
        Log.d(TAG, "onAdFullScreenWillDisplay: ");
    }

    @Override
    public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
        Log.d(TAG, "onAdFullScreenDisplayed: ");
    }

    @Override
    public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
        Log.d(TAG, "onUserWillLeaveApplication: ");
    }

    @Override
    public void onAdImpressed(InMobiNative inMobiNative) {
        Log.d(TAG, "onAdImpressed: ");
    }

    @Override
    public void onAdClicked(InMobiNative inMobiNative) {
        Log.d(TAG, "onAdClicked: ");
    }

    @Override
    public void onMediaPlaybackComplete(InMobiNative inMobiNative) {
        Log.d(TAG, "onMediaPlaybackComplete: ");
    }

    @Override
    public void onAdStatusChanged(InMobiNative inMobiNative) {
        Log.d(TAG, "onAdStatusChanged: ");
    }
}
