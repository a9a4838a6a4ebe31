/*
 * Shows feed items (products, promotions and love lists) as a stack of cards, normally three deep.
 * Dragging the top card past a threshold, or pressing the like or pass button, sends it off
 * screen: right likes the item and left skips it. onViewCreated sizes the cards in setupViews and
 * calls loadCurrentPage, and renderNextPage fills the stack with each page of results. Two
 * counters drive every path: adapterIndex is the next adapter item to become a card, and
 * currentIndex is the item being acted on. Each card's tag holds its adapter position. The
 * animating flag blocks drags and button swipes until the delayed runnable of the running
 * animation removes or resets the card.
 */
package com.selbedex.android.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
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
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.adapter.FeedViewAdapter;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.listener.SnackBarButtonListener;
import com.selbedex.android.model.FeedItem;
import com.selbedex.android.model.Lovelist;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.Promotion;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.progress.ProgressLayout;
import com.selbedex.android.stats.StatsManager;
import com.selbedex.android.stats.ViewName;
import com.selbedex.android.tutorial.Tutorial;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.JsonParserUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.TypefaceHelper;
import com.selbedex.android.util.UrlUtil;
import com.selbedex.android.view.ThrottlingUtils;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class TinderViewFragment extends FeedViewBaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Reused event map: each action clears it and then puts one key naming what happened. Only the
     * undo button sends it, with the "Tinder buttons" event.
     */
    Map<String, String> analyticsParams = new HashMap<String, String>();
    /**
     * Sent as virtual_page. It starts at 1 and grows by one per rendered page of a home.json feed.
     * setPageCountInURL raises it to the stored bookmark page, or resets it to 1 once the bookmark
     * is older than 24 hours.
     */
    private int virtualPage = 1;
    public static final String SCREEN_NAME = "Feed Page";
    final float scaleFactor = 0.96f; //Size Down by 4% for the 2nd and 3rd Image.
    boolean animating;
    AQuery query;
    RelativeLayout photoStack;
    View nextCard;
    /**
     * dragX and dragY are the finger's offset from where it touched down. marginX and marginY are
     * the resting top-left of the front card. swipeThreshold is an eighth of the screen width, so
     * on a 1080 px screen a drag must pass 135 px to count as a swipe.
     */
    int dragX, dragY, cardWidth, cardHeight, marginX = 40, marginY = 20, swipeThreshold, screenWidth, screenHeight, centerX, quarterWidth, threeQuarterWidth, downRawX, downRawY, touchRawY, rawX;
    View lastSwipedCard;
    /**
     * Below Honeycomb a view has no rotation property, so setCardRotation only records the last
     * angle here.
     */
    float fallbackRotation;
    /**
     * A touch counts as a tap when it lifts within tapTimeout milliseconds of going down and has
     * moved less than 10 px on each axis.
     */
    long downTime, tapTimeout = 500L;
    /**
     * stackOffset is how many pixels each step of depth pushes a card down below the card in front
     * of it.
     */
    final int maxVisibleCards = 3, stackOffset = 6;
    /**
     * pageSizes is indexed by the page counter current_page and holds each page's result count.
     * renderNextPage grows it when the counter passes its length.
     */
    int currentIndex = 0, adapterIndex = 0, pageIndex, pageMarker = 1, pageSizes[] = new int[1];
    /**
     * Set on every move to 1 (like), -1 (pass) or 0 (below threshold). ACTION_UP reads it to
     * choose between flinging the card and snapping it back.
     */
    int swipeDirection = 0;
    LayoutInflater inflater2;
    ProgressLayout progressLayout;
    ImageView likeIcon, passIcon;
    /**
     * Becomes true after the first page seeds the stack, so later pages only top it up through
     * fillStack.
     */
    boolean stackFilled;
    /**
     * Becomes true once a drag passes 20 px, so the like and pass icons are chosen only once per
     * drag. It is also set on lift and cleared again when the snap-back ends or the next touch
     * goes down.
     */
    public static boolean pulling;
    /**
     * Running total of likes made here, persisted under "like_count". Every configured number of
     * likes it triggers a rating prompt.
     */
    int likeCount;

    /**
     * Each button press posts three steps: shrink the button at 0 ms, restore it at 200 ms, then
     * run the action at 400 ms. finalHandler carries the actions for undo, like and info.
     */
    Handler initialHandler = new Handler();
    Handler delayedHandler = new Handler();
    Handler finalHandler = new Handler();
    /**
     * Counts completed swipes. Any swipe above zero makes updateWelcomeText hide the welcome
     * banner.
     */
    int swipeCount;
    String welcomeText;


    /**
     * Starts paging from page 1 and loads the persisted like total. Integer.parseInt throws
     * NumberFormatException if the stored value is not a whole number.
     */
    public TinderViewFragment() {
        super();
        startAppIndexing();
        Object storedLikeCount = SharedPref.getInstance().getPref("like_count");
        if (storedLikeCount != null) {
            likeCount = Integer.parseInt(storedLikeCount.toString());
        }
    }

    /**
     * Restores like_count through the first constructor.
     */
    public TinderViewFragment(String feedURL) {
        this();
        feedUrl = feedURL;
    }

    /**
     * Sets the page counter current_page to the first page. The constructor calls it, so every new
     * instance pages from 1.
     */
    private void startAppIndexing() {
        current_page = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_tinder_view, container, false);
        query = new AQuery(rootView);
        progressLayout = (ProgressLayout) rootView.findViewById(R.id.progressSpinner);
        progressLayout.setColorSchemeResources(R.color.material_tab_color);
        progressLayout.setRefreshing(true);
        inflater2 = inflater;
        adapter = new FeedViewAdapter(inflater, null, null, feedUrl);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        stopAppIndexing();
        loadCurrentPage();
        ((HomeActivity)getActivity()).showDynamicPopup("Tinder");
    }

    /**
     * Launches the tutorial activity, passing the preference key "tinder_tutorial_shown" as its
     * name. Nothing is launched once that flag is set, or while sale tabs are enabled.
     */
    public void showTutorial() {
        boolean tutorialShown = false;
        //Remove this to show Tutorial SharedPref
        tutorialShown = SharedPref.getInstance().getPrefBool("tinder_tutorial_shown");
        // equals is case-sensitive, so any configured value other than exactly "true" leaves tabs
        // treated as off.
        boolean isTabsEnabled = AppConfig.getInstance().get("enable_sale_tabs", "false").equals("true");
        if (tutorialShown || isTabsEnabled) {
            return;
        }
        Intent intent = new Intent(getActivity(), Tutorial.class);
        intent.putExtra("tutorial_name", "tinder_tutorial_shown");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen("Tinder-FeedPage");
    }


    /**
     * Only applies the "mon-reg.otf" typeface to the order and greeting texts. It needs getView(),
     * so it can run only after onCreateView has returned a view.
     */
    private void stopAppIndexing() {
        TextView your_order_text = (TextView) getView().findViewById(R.id.your_order_text);
        TypefaceHelper.getInstance().setTypeface(your_order_text, "mon-reg.otf");
        TextView hello_user_text = (TextView) getView().findViewById(R.id.hello_user_text);
        TypefaceHelper.getInstance().setTypeface(hello_user_text, "mon-reg.otf");
    }

    /**
     * Tops the stack up to maxVisibleCards and then re-lays out every card. For example, with one
     * card left after a swipe it adds two. If the adapter has no more items, addNextCard adds
     * nothing and the stack stays short.
     */
    private void fillStack() {
        int count = photoStack.getChildCount();

        for (int i = 0; i < maxVisibleCards - count; ++i) {
            addNextCard();
        }
        layoutCards();

    }

    private void addNextCard() {
        moveStack(false);
    }

    /**
     * Forward, it puts the next adapter item at the back of the stack. In reverse, used by undo,
     * it puts the item before currentIndex back on top and trims the stack to three cards. Both
     * directions then check whether to prefetch.
     */
    private void moveStack(boolean reverse) {
        if (reverse) {
            // Undo stops at the first item, since there is no earlier card to restore.
            if (currentIndex > 0) {
                int lastIndex = currentIndex - 1;

                // Position 0 makes addCard append the view as the last child. A RelativeLayout
                // draws its last child on top, so the restored card becomes the front card.
                addCard(lastIndex, 0);
                currentIndex--;

                int count = photoStack.getChildCount();
                // removeTopCard drops child 0, the card drawn at the back. For example, with three
                // cards an undo makes four, and the loop removes one.
                for (int i = count; i > maxVisibleCards; --i) {
                    removeTopCard();
                }
            }
        } else {
            // With an empty stack the position passed is 0, so the card is appended. For an empty
            // layout that is the same place as the back.
            if (adapterIndex < adapter.getItemCount()) {
                addCard(adapterIndex, photoStack.getChildCount());
                adapterIndex ++;
            }

        }

        // Runs after either direction. When five or fewer items remain past adapterIndex, no load
        // is in flight and more pages exist, it requests the next page. For example, with 20 items
        // and adapterIndex 15, 20 - 15 = 5, so a load starts.
        int itemCount = adapter.getCount();
        int itemsRemaining = itemCount - adapterIndex;
        if (!noMoreItems && !adapter.isLoadingData() && itemsRemaining <= 5) {
            loadCurrentPage();
        }
    }


    /**
     * Builds the card view for the item's type and tags it with its adapter index, which onTouch
     * reads to set currentIndex. An item of any other type yields no view and adds nothing. The
     * caller still advances adapterIndex in that case.
     */
    private void addCard(int index, int position) {
        FeedItem feedItem = adapter.getItem(index);
        View addedView = null;
        if (feedItem instanceof Product) {
            addedView = createProductView((Product) feedItem);
        } else if (feedItem instanceof Promotion) {
            addedView = createPromotionView((Promotion) feedItem);
        } else if (feedItem instanceof Lovelist) {
            addedView = createLovelistView((Lovelist) feedItem);
        }

        if (addedView != null) {
            positionCard(addedView, position);
            addedView.setTag(index);
            addedView.setOnTouchListener(this);
            // Position 0 appends the card, so it is drawn in front. Any other position inserts it
            // at child 0, behind the rest.
            if (position == 0) {
                photoStack.addView(addedView);
            } else {
                photoStack.addView(addedView, 0);
            }
        }

    }


    /**
     * Removes child 0, the back card. It steps adapterIndex back so that a later forward move
     * re-adds that item.
     */
    private void removeTopCard() {
        int count = photoStack.getChildCount();
        photoStack.removeViewAt(0);
        adapterIndex--;
    }

    /**
     * Fills the owner image, the caption and up to six product image slots, in order. With fewer
     * images the later slots are left unset. Images beyond the sixth are ignored.
     */
    private View createLovelistView(Lovelist lovelist) {
        View view = inflater2.inflate(R.layout.partial_tinder_view_lovelist, null);
        AQuery query = new AQuery(view);

        query.id(R.id.user_image).image(lovelist.getImage());
        query.id(R.id.from_love_list_of).text("From the Love List of " + lovelist.getName());

        int index = 0;
        String images[] = lovelist.getImages();

        if (index < images.length) {
            query.id(R.id.product_image_1).image(images[index]);
            index = index + 1;
        }
        if (index < images.length) {
            query.id(R.id.product_image_2).image(images[index]);
            index = index + 1;
        }
        if (index < images.length) {
            query.id(R.id.product_image_3).image(images[index]);
            index = index + 1;
        }
        if (index < images.length) {
            query.id(R.id.product_image_4).image(images[index]);
            index = index + 1;
        }
        if (index < images.length) {
            query.id(R.id.product_image_5).image(images[index]);
            index = index + 1;
        }
        if (index < images.length) {
            query.id(R.id.product_image_6).image(images[index]);
            index = index + 1;
        }

        return view;
    }

    /**
     * Shows the liked or not-liked icon, the formatted like count (null text when the count is
     * blank) and the product image, then the shared product details. parseInt throws if the count
     * is not numeric.
     */
    private View createProductView(Product product) {
        View view = inflater2.inflate(R.layout.partial_tinder_view_product, null);
        AQuery query = new AQuery(view);
        if(product.isLiked()) {
            query.id(R.id.like_image_icon).image(R.drawable.like_icon);
        } else {
            query.id(R.id.like_image_icon).image(R.drawable.not_like_icon);
        }
        String likeCount = null;
        if (product.getLikeCount() != null && !product.getLikeCount().trim().isEmpty())
            likeCount = DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount()));
        query.id(R.id.like_count_text).text(likeCount);

        // The product is stored as the container's tag so onClick can find which product was
        // tapped.
        query.id(R.id.like_details_container).clicked(this).getView().setTag(product);

        ImageUtil.displayProductImage(query.id(R.id.tinder_view_item_image), product, 0.0f);

        DisplayUtils.renderBasicProductDetails(view, product, inflater2, "tinder", false, "false");
        return view;
    }

    private View createPromotionView(Promotion promotion) {
        View view = inflater2.inflate(R.layout.partial_tinder_view_coupon, null);

        DisplayUtils.renderPromotion(view, promotion);

        return view;
    }


    /**
     * Child i gets depth count - i - 1, so the last child is the front card. With three children,
     * child 2 gets depth 0, child 1 gets depth 1 and child 0 gets depth 2.
     */
    private void layoutCards() {
        int count = photoStack.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = photoStack.getChildAt(i);
            int index = count - i - 1;
            if (child != null) {
                positionCard(child, index);
            }
        }
    }

    /**
     * Scales the card by 0.96 to the power of its depth and centres it horizontally. It lines up
     * the bottom edges, then pushes the card down 6 px per depth step. For example, with a
     * 1000×1500 card at depth 2 the factor is 0.9216, giving 921×1382; x = marginX + 39 and y =
     * marginY + 118 + 12.
     */
    private void positionCard(View card, int index) {
        if (card != null) {

            // Cards deeper than the third share the third card's size and offset.
            if (index > 2) {
                index = 2;
            }
            int newCardWidth = (int)((float)cardWidth * Math.pow(scaleFactor, index));
            int newCardHeight = (int)((float)cardHeight * Math.pow(scaleFactor, index));
            // The layout params are replaced with fresh ones, so any margins set by the
            // pre-Honeycomb positioning are reset before setCardPosition applies new ones.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newCardWidth, newCardHeight);
            card.setLayoutParams(params);
            int newCardX = marginX + ((cardWidth - newCardWidth) / 2);
            int newCardY = marginY + (cardHeight - newCardHeight) + (index * stackOffset);
            setCardRotation(card, 0);
            setCardPosition(card, newCardX, newCardY);
            // Only the front card shows the from_the_wishlist view.
            if (index == 0) {
                card.findViewById(R.id.from_the_wishlist).setVisibility(View.VISIBLE);

            }
            else {
                card.findViewById(R.id.from_the_wishlist).setVisibility(View.INVISIBLE);
            }

        }

    }


    /**
     * Button-driven swipe of the front card, which is the last child. The card flies 1.3 screen
     * widths sideways and 150 px down while rotating -90 degrees times the direction and shrinking
     * to 80%, all over 750 ms. It does nothing while another animation runs.
     */
    private void animateSwipe(final int swipeDirection) {
        if (photoStack == null || animating)
            return;
        int count = photoStack.getChildCount();
        final View card = photoStack.getChildAt(count - 1);

        if (card != null) {
            // show appropriate like/not icon
            ImageView swipeIcon = (ImageView) card.findViewById(R.id.like_image);
            ImageView dislikeIcon = (ImageView) card.findViewById(R.id.pass_image);

            if (swipeDirection == 1) {
                swipeIcon.setVisibility(View.VISIBLE);
                dislikeIcon.setVisibility(View.INVISIBLE);
            } else {
                swipeIcon.setVisibility(View.INVISIBLE);
                dislikeIcon.setVisibility(View.VISIBLE);
            }

            AnimationSet set = new AnimationSet(true);

            // For example, on a 1080 px screen a like moves the card 1404 px right and a pass 1404
            // px left.
            int direction = (int)(1.3 * screenWidth * swipeDirection) ;

            TranslateAnimation animation = new TranslateAnimation(0, direction, 0, 150);

            RotateAnimation rotate =
                    new RotateAnimation(0, (-90 * swipeDirection), Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF,
                            (float) 0.5);

            ScaleAnimation scale = new ScaleAnimation((float) 1, (float) 0.8, (float) 1, (float) 0.8);
            scale.setDuration(750);
            rotate.setDuration(750);
            animation.setDuration(750);
            animation.setInterpolator(new AccelerateInterpolator());
            set.addAnimation(rotate);
            set.addAnimation(animation);
            set.addAnimation(scale);

            // This runnable, not an animation listener, removes the card. Its 750 ms delay matches
            // the animations' durations. It checks photoStack because clear() sets it to null on
            // detach.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                    if (photoStack == null)
                        return;
                    card.clearAnimation();
                    lastSwipedCard = card;
                    photoStack.removeView(card);

                    swipeCount++;
                    updateWelcomeText(query);
                    // The swipe is applied to currentIndex before the index advances, so likeItem
                    // and openProductDetails both see the card that was swiped.
                    handleSwipe(currentIndex, swipeDirection, "button");
                    currentIndex++;
                    fillStack();

                }
            }, 750);
            // Both this line and the runnable run on the main thread, so the flag is set before
            // the runnable can clear it.
            animating = true;
            card.startAnimation(set);

        }
        else {
            // With no card showing, it tries to bring the next adapter item in instead of
            // animating.
            addNextCard();
        }
    }

    /**
     * Direction 1 likes the item. Any other value, including 0, skips it.
     */
    private void handleSwipe(int pos, int direction, String likeSource) {
        if(direction == 1) {
            likeItem(pos, likeSource);
        } else {
            skipItem(pos);
        }
    }

    /**
     * When pos is past the adapter's end, item stays null and no branch matches, so nothing
     * happens. For a product it posts a like activity, marks it liked, counts the like, may prompt
     * for a rating or open details, and persists the total.
     */
    private void likeItem(int pos, String likeSource) {
        FeedItem item = null;
        if(pos < adapter.getItemCount()) {
            item = adapter.getItem(pos);
        }

        if (item instanceof Product) {
            Product product = (Product) item;
            if(product != null) {
                // likeSource is "button" for button swipes and "swipe" for drags, so the server
                // can tell the two apart.
                String url = "user_activities?verb=like&object_id="+product.getActivityObjectId()+"&likeSource="+likeSource;
                Properties params = new Properties();
                params.setProperty("Content-Type", "application/json");
                // 1 = POST
                HttpClientHelper.getInstance().request(1, url, params, null, null);
                product.setLiked(true);
                likeCount ++;
                int numOfLikesThreashold = Integer.parseInt(AppConfig.getInstance().get("rating_popup_num_likes", "30"));
                // For example, with the default threshold of 30, the 30th, 60th and 90th likes
                // schedule the prompt. It runs one second later and is dropped if the fragment has
                // left its activity by then.
                if (likeCount%numOfLikesThreashold == 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null)
                                return;
                            ((HomeActivity) getActivity()).askForRatingIfSuitable(true);
                            GoogleAPIUtil.getInstance().trackEvent("Rating","Popup Requested", "After 20 Likes");
                        } }, 1000);
                }
                // openProductDetails reads currentIndex rather than pos. Both callers pass
                // currentIndex, so it opens the item just liked.
                if (AppConfig.getInstance().get("enable_tinder_view_to_pdp", "false").equalsIgnoreCase("true")) {
                    openProductDetails();
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "PDP opened", "");

                    analyticsParams.clear();
                    analyticsParams.put("Tinder PDP open", product.getSlug());
                }
                SharedPref.getInstance().setPref("like_count", likeCount);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "liked", product.getSlug());

                analyticsParams.clear();
                analyticsParams.put("Tinder liked", product.getSlug());
            }
        } else if (item instanceof Promotion) {
            Promotion promotion = (Promotion) item;
            String url = promotion.getURL();
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "promotion-liked", promotion.getURL());
            CommonAnalyticsUtil.getInstance().setSourceofPDP("Tinder View Promotion");
            UrlUtil.openUrl(url, (HomeActivity) getActivity());
        } else if (item instanceof Lovelist) {
            Lovelist lovelist = (Lovelist) item;
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "lovelist-liked", lovelist.getName());
            ((HomeActivity) getActivity()).showLovelist(lovelist.getOwner());
        }
    }

    /**
     * Only products record a skip: a LIKEORNOT stat of 1 for the activity object id. Skipped
     * promotions and love lists record nothing.
     */
    private void skipItem(int pos) {
        if(pos < adapter.getItemCount()) {
            FeedItem item = adapter.getItem(pos);
            if (item != null && item instanceof Product) {
                Product product = (Product) item;
                StatsManager.addStat(product.getActivityObjectId(), ViewName.LIKEORNOT, 1);
                analyticsParams.clear();
                analyticsParams.put("Tinder Skip", product.getSlug());
            }
        }
    }

    /**
     * Opens whatever item is at currentIndex. A product gets a details fragment added over
     * frame_container and pushed on the back stack under its slug. FragmentTransaction.commit
     * throws IllegalStateException after the activity has saved its state, and that case is caught
     * and logged.
     */
    private void openProductDetails() {
        if(currentIndex < adapter.getItemCount()) {
            FeedItem item = adapter.getItem(currentIndex);
            if (item instanceof Product) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Source", "Tinder View");
                    CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", map);
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("Tinder View");
                    Product product = (Product) item;
                    Fragment fragment = ProductDetailsFragment.getInstaceforAB(product, null);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                            R.anim.slide_in_right, R.anim.slide_out_right);
                    ft.add(R.id.frame_container, fragment);
                    ft.addToBackStack(product.getSlug());
                    ft.commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    GoogleAPIUtil.getInstance().logCaughtException(e);
                }
            } else  if (item instanceof Promotion) {
                Promotion promotion = (Promotion) item;
                String url = promotion.getURL();
                // Promotion URLs that point at the Play Store open a share chooser with the
                // configured app link instead of the URL itself.
                if(url.contains("play.google.com")) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("selbedex_mens_app_url", "https://play.google.com/store/apps/details?id=com.evlanix.android"));
                    startActivity(Intent.createChooser(sendIntent, "Check this"));
                } else {
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("Tinder View Promotion");

                    UrlUtil.openUrl(url, (HomeActivity) getActivity());
                }
            } else if (item instanceof Lovelist) {
                Lovelist lovelist = (Lovelist) item;
                ((HomeActivity) getActivity()).showLovelist(lovelist.getOwner());
            }
            // Resets lastSwipedCard whenever currentIndex was in range, even if no branch matched.
            lastSwipedCard = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon flips before likeDislike runs. The wishlist events fire only when the
            // product was not yet liked, that is, when this tap likes it. The like count is
            // re-read after likeDislike so the text shows its updated value.
            case R.id.like_details_container: {
                Product product = (Product) v.getTag();
                AQuery productCard = new AQuery(v);
                Log.d("Marin", "Tinder like_details_container Product id" + product.getProductId());
                if(product.isLiked()) {
                    productCard.id(R.id.like_image_icon).image(R.drawable.not_like_icon);
                } else {
                    productCard.id(R.id.like_image_icon).image(R.drawable.like_icon);
                }
                if(!product.isLiked()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Product ID", ""+product.getProductId());
                    map.put("Source", "Tinder View");
                    CommonAnalyticsUtil.getInstance().trackEvent("Product Love Listed",map);
                    Map<String, Object> appsflyerMap = new HashMap<String, Object>();
                    appsflyerMap.put("Product ID", product.getProductId());
                    appsflyerMap.put("Price", product.getPrice());
                    AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "Add to Wishlist", appsflyerMap);
                    appsflyerMap.clear();
                }
                DisplayUtils.likeDislike(getActivity().getApplicationContext(), product, v);
                String likeCount = null;
                if(product.getLikeCount() != null && !product.getLikeCount().trim().isEmpty()) {
                    likeCount = DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount()));
                }
                Log.d("Marin", "Tinder after likeCount" + likeCount);
                productCard.id(R.id.like_count_text).text(likeCount);
                break;
            }

            case R.id.your_order_text:
                Log.d("Tobin","your_order_text");
                MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
                DisplayUtils.showFragment(getActivity(),myOrdersFragment,"myorders");
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "your Orders", null);
                break;

            case R.id.ButtonUndo:
                this.analyticsParams.clear();
                this.analyticsParams.put("Tinder Undo","");
                // A 0 ms post still runs on a later turn of the main loop, after this click
                // handler returns.
                initialHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v).scaleX(0.8f).withLayer().setDuration(150).setInterpolator(null).start();
                        ViewCompat.animate(v).scaleY(0.8f).withLayer().setDuration(150).setInterpolator(null).start();
                    }
                }, 0);

                delayedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v).scaleX(1f).withLayer().setDuration(150).setInterpolator(null).start();
                        ViewCompat.animate(v).scaleY(1f).withLayer().setDuration(150).setInterpolator(null).start();
                    }
                }, 200);

                finalHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the delayed step runs, because currentIndex may have
                        // changed during the 400 ms wait.
                        if (currentIndex > 0) {
                            moveBack();
                        }
                    }
                }, 400);

                CommonAnalyticsUtil.getInstance().trackEvent("Tinder buttons",this.analyticsParams);
                break;
            case R.id.ButtonPass: {
                initialHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v).scaleX(0.8f).withLayer().setDuration(150).setInterpolator(null).start();
                        ViewCompat.animate(v).scaleY(0.8f).withLayer().setDuration(150).setInterpolator(null).start();
                    }
                }, 0);

                delayedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v).scaleX(1f).withLayer().setDuration(150).setInterpolator(null).start();
                        ViewCompat.animate(v).scaleY(1f).withLayer().setDuration(150).setInterpolator(null).start();
                    }
                }, 200);

                // Uses a new Handler, so clear() on detach does not cancel this pending pass.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateSwipe(-1);
                    }
                }, 400);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "skip_button", null);
            }

            break;
            case R.id.ButtonLike:
                initialHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v).scaleX(0.8f).withLayer().setDuration(150).setInterpolator(null).start();
                        ViewCompat.animate(v).scaleY(0.8f).withLayer().setDuration(150).setInterpolator(null).start();
                    }
                }, 0);

                delayedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v).scaleX(1f).withLayer().setDuration(150).setInterpolator(null).start();
                        ViewCompat.animate(v).scaleY(1f).withLayer().setDuration(150).setInterpolator(null).start();
                    }
                }, 200);

                finalHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateSwipe(1);
                    }
                }, 400);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "like_button", null);
                // The like event is tracked for the item at currentIndex at click time, 400 ms
                // before the swipe itself runs.
                if(adapter.getItem(currentIndex) instanceof Product)
                {
                    Map<String, Object> appsflyerMap = new HashMap<String, Object>();
                    Product product = (Product) adapter.getItem(currentIndex);
                    appsflyerMap.put("Product ID", product.getProductId());

                    appsflyerMap.put("Product Price", product.getPrice());
                    AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "Tinder Like", appsflyerMap);
                    appsflyerMap.clear();

                }
                break;
            case R.id.ButtonInfo:
                initialHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v).scaleX(0.8f).withLayer().setDuration(150).setInterpolator(null).start();
                        ViewCompat.animate(v).scaleY(0.8f).withLayer().setDuration(150).setInterpolator(null).start();
                    }
                }, 0);

                delayedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v).scaleX(1f).withLayer().setDuration(150).setInterpolator(null).start();
                        ViewCompat.animate(v).scaleY(1f).withLayer().setDuration(150).setInterpolator(null).start();
                    }
                }, 200);

                finalHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openProductDetails();
                    }
                }, 400);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "info_button", null);
                break;
        }
    }


    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        // Get the current x,y position of our "Mouse Pointer", aka touch...
        rawX = (int) event.getRawX();
        touchRawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("TinderViewFragment", " ACTION :ON DOWN");
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                dragX = 0;
                dragY = 0;
                downTime = Calendar.getInstance().getTimeInMillis();
                swipeDirection = 0;
                pulling = false;
                likeIcon = (ImageView) view.findViewById(R.id.like_image);
                passIcon = (ImageView) view.findViewById(R.id.pass_image);

                // With three cards, child 1 is the card directly behind the front card (child 2).
                // With two cards, child 1 is the front card itself, which the move step checks
                // for.
                if (photoStack.getChildCount() > 1){
                    nextCard = photoStack.getChildAt(1);
                }
                else
                    nextCard = null;

                break;
            case MotionEvent.ACTION_UP:
                pulling = true;
                Log.e("TinderViewFragment", " ACTION :UP");
                if (animating) {
                    return true;
                }
                // The tag set in addCard makes the card under the finger the current item, even if
                // the counter had drifted.
                int position = (int) view.getTag();
                if (currentIndex != position) {
                    currentIndex = position;
                }
                long now =  Calendar.getInstance().getTimeInMillis();
                // For example, a touch lifted 80 ms after going down, having moved 3 px, opens
                // details rather than moving the card.
                if (Math.abs(dragX)<10 && Math.abs(dragY)<10 && now - downTime < tapTimeout) {
                    openProductDetails();
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "photo_click", null);

                    return true;
                }
                else if (swipeDirection == 0) {
                    // Reverses the drag over 300 ms. For example, a card dragged by (60, -20)
                    // animates by (-60, 20) back to its resting spot.
                    TranslateAnimation snap = new TranslateAnimation(0, -dragX, 0, -dragY);
                    snap.setDuration(300);

                    float degrees = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        degrees = view.getRotation();
                    }

                    RotateAnimation rotate = new RotateAnimation(degrees, 0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF,
                            (float) 0.5);

                    rotate.setDuration(300);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Restores the size lost while dragging. For example, a card shrunk to 90% of
                    // cardWidth scales by 1 / 0.9 ≈ 1.11 back to full width.
                    ScaleAnimation scale = new ScaleAnimation((float) 1.0, (cardWidth + 0.0f) / params.width,
                            (float) 1.0, (cardHeight + 0.0f) / params.height);
                    scale.setDuration(300);

                    snap.setInterpolator(new DecelerateInterpolator());

                    AnimationSet set = new AnimationSet(true);
                    set.setFillAfter(true);

                    snap.setInterpolator(new LinearInterpolator());
                    set.addAnimation(rotate);
                    set.addAnimation(scale);
                    set.addAnimation(snap);

                    Handler handler = new Handler();
                    // After the animation, it clears it, puts the card back at the margins, hides
                    // the icons, shows the wishlist label again and re-lays out the whole stack.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (photoStack == null)
                                return;
                            view.clearAnimation();
                            setCardPosition(view, marginX, marginY);
                            likeIcon.setVisibility(View.INVISIBLE);
                            passIcon.setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.from_the_wishlist).setVisibility(View.VISIBLE);
                            layoutCards();
                            setCardRotation(view, 0);
                            animating = false;
                            pulling = false;

                        }
                    }, 300);

                    animating = true;
                    view.startAnimation(set);
                } else {
                    // Extends the drag so the card leaves the screen. For example, a drag of (200,
                    // 30) flies on by (800, 90) over 400 ms.
                    TranslateAnimation snap = new TranslateAnimation(0, dragX*4, 0, dragY*3);
                    snap.setDuration(400);
                    final int direction = swipeDirection;

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (photoStack == null)
                                return;
                            view.clearAnimation();
                            lastSwipedCard = view;
                            photoStack.removeView(view);

                            swipeCount++;
                            updateWelcomeText(query);
                            // The stack is refilled before the swipe is applied here. handleSwipe
                            // still uses currentIndex, which fillStack does not change.
                            fillStack();

                            animating = false;
                            handleSwipe(currentIndex, direction, "swipe");
                            currentIndex = currentIndex + 1;
                            if (direction == 1 ) // Swipe Like
                            {
                                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "swipe_like", null);
                            }
                        }
                    }, 400);
                    animating = true;
                    view.startAnimation(snap);

                }
                break;
            // Moves the card with the finger, tilts it -0.05 degrees per pixel, and shrinks it
            // toward 90% over the first 100 px. For example, at dragX 50 the rotation is -2.5
            // degrees, sizeFactor is 0.5 and the width is 95% of cardWidth.
            case MotionEvent.ACTION_MOVE:
                Log.e("TinderViewFragment", " ACTION :ON MOVE");
                if (animating) {
                    return true;
                }
                dragX = rawX - downRawX;
                dragY = touchRawY - downRawY;

                setCardPosition(view, marginX + dragX, marginY + dragY);

                final double rotation = -dragX * .05;
                setCardRotation(view, (float) rotation);

                double sizeFactor = Math.max(1.0 - (Math.abs(dragX) / 100.0), 0.0);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.width = (int) (cardWidth * .9 + cardWidth * .1 * sizeFactor);
                params.height = (int) (cardHeight * .9 + cardHeight * .1 * sizeFactor);

                view.setLayoutParams(params);

                // Picks the card behind again if there was none or the touched card was itself
                // child 1. With two cards this finds the same card, and the next check skips it.
                if (nextCard == null || nextCard.equals(view)) {
                        if (photoStack.getChildCount() > 1){
                        nextCard = photoStack.getChildAt(1);
                        }
                }


                if (nextCard != null && !nextCard.equals(view)) {
                    RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextCard.getLayoutParams();

                    if (Math.abs(dragX) < 100) {
                        // Within 100 px, the card behind grows from 96% toward full size and rises
                        // toward its front position. For example, sizeFactor 0.5 gives smallerBy
                        // 0.02, so 98% size and a 3 px offset.
                        double smallerBy = (1 - scaleFactor) * sizeFactor;
                        nextParams.width = (int) (cardWidth - (cardWidth * smallerBy));
                        nextParams.height = (int) (cardHeight - (cardHeight * smallerBy));

                        nextCard.setLayoutParams(nextParams);

                        int newCardX = marginX + ((cardWidth - nextParams.width) / 2);
                        int newCardY = marginY + (cardHeight - nextParams.height) + (int) (sizeFactor * stackOffset);

                        setCardPosition(nextCard, newCardX, newCardY);
                    } else {
                        // Past 100 px, the card behind takes the full size and the front position,
                        // ready to become the top card.
                        nextParams.width = (int) cardWidth;
                        nextParams.height = (int) cardHeight;

                        nextCard.setLayoutParams(nextParams);

                        setCardPosition(nextCard, marginX, marginY);
                    }
                }

                // Recomputed on every move, so dragging back inside the threshold cancels the
                // swipe before lift.
                if (Math.abs(dragX) > swipeThreshold) {
                    swipeDirection = dragX > 0 ? 1 : -1;
                } else {
                    swipeDirection = 0;
                }

                // The icon is chosen by the drag's direction when it first passes 20 px. It is not
                // changed if the finger then crosses back.
                if (Math.abs(dragX) > 20 && !pulling) {
                    pulling = true;
                    if (dragX > 0) {
                        likeIcon.setVisibility(View.VISIBLE);
                        passIcon.setVisibility(View.INVISIBLE);
                    } else {
                        likeIcon.setVisibility(View.INVISIBLE);
                        passIcon.setVisibility(View.VISIBLE);
                    }
                    view.findViewById(R.id.from_the_wishlist).setVisibility(View.INVISIBLE);
                }


                break;
        }

        return true;
    }


    @Override
    public void renderNextPage(List<FeedItem> results, JSONObject response) {
        if (!stackFilled) {
            // An empty first page resets both stack counters to 0.
            if (pageIndex >= results.size()) {
                pageIndex = 0;
                currentIndex = 0;
                adapterIndex = 0;
            }
            int size = 3;
            for (int i = 0; i< size; ++i) {
                addNextCard();
            }
            AQuery aq = new AQuery(getView());
            aq.id(R.id.tinder_view_controls).visible();
            aq.id(R.id.tinder_view_photo_stack).visible();
            stackFilled = true;
        }
        AQuery aq = new AQuery(getView());
        aq.id(R.id.welcome_text_layout).visible();

        updateWelcomeText(aq);

        // Grows the array to current_page + 10 entries, keeping earlier counts. For example, a
        // length of 1 and page 1 give a new length of 11.
        if (current_page >= pageSizes.length) {
            int[] newPageSizes = new int[current_page + 10];
            System.arraycopy(pageSizes, 0, newPageSizes, 0, pageSizes.length);
            pageSizes = newPageSizes;
        }
        pageSizes[current_page] = results.size();

        // pageIndex goes back to 0 once it reaches the recorded size of page pageMarker, or when
        // pageMarker lies past the array, in which case the marker moves to the current page.
        if (pageMarker < pageSizes.length) {
            if (pageIndex >= pageSizes[pageMarker]) {
                pageIndex = 0;
            }
        } else {
            pageMarker = current_page;
            pageIndex = 0;
        }

        fillStack();
        showTutorial();
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "next_page_load", "" + current_page);
        if(feedUrl.contains("home.json")) {
            virtualPage += 1;
        }
    }


    @Override
    public String setPageCountInURL() {
        String bookmarkTime = SharedPref.getInstance().getPrefString("feed_bookmark_time");
        String viewedAoidJson = SharedPref.getInstance().getPrefString("viewed_aoids");
        JSONArray viewedAoidJsonArray = new JSONArray();
        if(viewedAoidJson != null) {
            try {
                viewedAoidJsonArray = new JSONArray(viewedAoidJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (bookmarkTime != null && TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toHours(Long.parseLong(bookmarkTime)) <= 24
            || !AppConfig.getInstance().get("reset_virtual_page_count", "true").equals("true")) { // reset page and offset after 24 hrs
            String bookmarkPage = SharedPref.getInstance().getPrefString("feed_bookmark_page");
            int pageCount = bookmarkPage == null ? 1 : Integer.parseInt(bookmarkPage);
            virtualPage = (pageCount <= virtualPage) ? virtualPage : pageCount;
        } else {
            virtualPage = 1;
            Log.d("TinderViewFragment", "virtual page reset after a day");
            SharedPref.getInstance().setPref("feed_bookmark_time", System.currentTimeMillis());
        }
        // On every virtual page except multiples of 5, the offset is the stored viewed-id count
        // plus the items not yet swiped. For example, 40 ids, 30 items and currentIndex 12 give 40
        // + 18 = 58. Pages 5, 10 and so on send 0.
        int offset = 0;
        if((virtualPage % 5) != 0) {
            offset = viewedAoidJsonArray.length() + (adapter.getItemCount() - currentIndex);
        } else {
            offset = 0;
        }
        SharedPref.getInstance().setPref("feed_bookmark_page", virtualPage);

        // Appends with "&" when feedUrl already has a query. For example, "feed.json?tab=1" gives
        // "feed.json?tab=1&page=2&virtual_page=3&offset=58".
        return feedUrl + (feedUrl.contains("?") ? "&" : "?") + "page=" + current_page + "&virtual_page=" + virtualPage + "&offset=" + (offset > 0 ? offset : 0);
    }

    @Override
    protected void addExtraItems(List<FeedItem> items, JSONObject response) {
        try {
            JSONArray couponsJson = response.optJSONArray("promotions");
            JSONArray loveLinkJson = response.optJSONArray("love_list");
            JSONArray productsJson = response.optJSONArray("results");

            if (couponsJson != null) {
                for (int i = 0; i < couponsJson.length(); i++) {
                    Promotion coupon = JsonParserUtil.parsePromotion(couponsJson.getString(i));
                    int index = productsJson.length() > 0 ? coupon.getPosition() : i;
                    items.add(index, coupon);
                }
            }

            if (loveLinkJson != null) {
                for (int i = 0; i < loveLinkJson.length(); i++) {
                    Lovelist loveList = JsonParserUtil.parseLoveList(loveLinkJson.getString(i));
                    int index = productsJson.length() > 0 ? loveList.getPosition() : i;
                    items.add(index, loveList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void removedViewedProducts(List<FeedItem> products) {
        // remove liked/disliked products
        String bookmarkPage = SharedPref.getInstance().getPrefString("viewed_aoids");
        JSONArray viewedAoidJson = new JSONArray();
        try {
            if(bookmarkPage != null) {
                viewedAoidJson = new JSONArray(bookmarkPage);
            }
            for(int obj = 0; obj < products.size(); obj++) {
                FeedItem item = products.get(obj);
                if(item instanceof Product) {
                    int aoid = ((Product)item).getActivityObjectId();
                    boolean viewed = false;
                    for(int aoidStored = 0; aoidStored < viewedAoidJson.length(); aoidStored++) {
                        if(viewedAoidJson.optInt(aoidStored) == aoid) {
                            viewed = true;
                        }
                    }
                    for (int currentProduct = 0; currentProduct < adapter.getItemCount(); currentProduct++) {
                        if(adapter.getItem(currentProduct) instanceof Product) {
                            Product stack_product = (Product) adapter.getItem(currentProduct);
                            if (stack_product.getActivityObjectId() == aoid) {
                                viewed = true;
                            }
                        }
                    }
                    for(int currentProduct = 0; currentProduct < viewedAOIDS.length(); currentProduct++) {
                        if(viewedAOIDS.getInt(currentProduct) == aoid) {
                            viewed = true;
                        }
                    }
                    // Every product's id is recorded, kept or dropped. So a second product with
                    // the same id on this page finds the first's entry and is removed.
                    viewedAOIDS.put(aoid);
                    // obj is an int, so remove(int) deletes by index. Decrementing obj makes the
                    // loop look next at the element that slid into this index.
                    if (viewed)
                        products.remove(obj--);
                }
            }
        } catch (Exception e) {
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }
    }

    private void setCardPosition(View view, int x, int y) {
        // this uses different property to support less than Honeycomb (2.3)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setX and setY place the card relative to its parent's left and top, so x equal to
            // marginX puts it marginX px in from the stack's left edge.
            view.setX(x);
            view.setY(y);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            view.setLayoutParams(layoutParams);
        }
    }

    private void setCardRotation(View view, float rotation) {
        // this uses different property to support less than Honeycomb (2.3)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Only the last angle is kept here, and nothing reads it back in this class.
            fallbackRotation = rotation;
        } else {
            view.setRotation(rotation);
        }
    }

    /**
     * Restores the previous card on top and re-lays out the stack. It returns false, doing
     * nothing, when the current item is already the first.
     */
    public boolean moveBack() {
        boolean handled = false;
        if (currentIndex > 0) {
            moveStack(true);
            layoutCards();
            handled = true;
        }
        return handled;
    }

    /**
     * Only forgets the last swiped card. The stack and the counters are left as they are.
     */
    public void clearBackAction() {
        lastSwipedCard = null;
    }

    /**
     * Measures the screen to size the cards. For example, on a 1080 px screen cardWidth is 1010
     * px, so with marginX 40 the card ends 30 px from the right. The card height is 88% of what
     * the action bar and 70 dp of tabs leave.
     */
    private void setupViews() {
        boolean isTabsEnabled = false;
        isTabsEnabled = AppConfig.getInstance().get("enable_sale_tabs", "false").equals("true");
        marginY = DisplayUtils.dpToPixel(10, getActivity().getApplicationContext());
        photoStack = (RelativeLayout) getView().findViewById(R.id.tinder_view_photo_stack);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        centerX = screenWidth / 2;
        quarterWidth = screenWidth / 4;
        threeQuarterWidth = screenWidth - quarterWidth;

        swipeThreshold = screenWidth / 8;

        cardWidth = screenWidth - 70;

        // The 40 dp is only used when the theme defines no actionBarSize. With sale tabs on, the
        // height is doubled.
        int actionBarHeight = DisplayUtils.dpToPixel(40, getActivity().getApplicationContext());
        final TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        if (isTabsEnabled) {
            actionBarHeight = 2*actionBarHeight; //height of two tabs
        }

        int tabsHeight = DisplayUtils.dpToPixel(70, getActivity().getApplicationContext());

        // For example, a 1920 px screen with a 168 px action bar and 210 px of tabs leaves 1542
        // px, and 88% of that gives a card height of 1356 px.
        cardHeight = screenHeight - (tabsHeight + actionBarHeight);
        cardHeight = (int) (cardHeight * 0.88);

        // When the stored last-order flag is "true" and tabs are off, the order banner takes
        // another 45 dp. The top margin also drops to 5 px and the order text becomes clickable.
        if (SharedPref.getInstance().getPrefString("user_last_order") != null && !isTabsEnabled && SharedPref.getInstance().getPrefString("user_last_order").equals("true"))
        {
            int yourOrderHeight = DisplayUtils.dpToPixel(45, getActivity());
            View yourOrderContainer = getView().findViewById(R.id.your_order_container);
            yourOrderContainer.setVisibility(View.VISIBLE);
            marginY = 5;
            cardHeight = screenHeight - (actionBarHeight + tabsHeight + yourOrderHeight);
            cardHeight = (int) (cardHeight * 0.88);
            TextView helloUserText = (TextView) getView().findViewById(R.id.hello_user_text);
            helloUserText.setText("Hello, " + changeFirstString(SharedPref.getInstance().getPrefString("user_name")));
            getView().findViewById(R.id.your_order_text).setOnClickListener(this);
        }

        getView().findViewById(R.id.ButtonLike).setOnClickListener(this);
        getView().findViewById(R.id.ButtonPass).setOnClickListener(this);
        getView().findViewById(R.id.ButtonInfo).setOnClickListener(this);
        getView().findViewById(R.id.ButtonUndo).setOnClickListener(this);
    }

    /**
     * Upper-cases only the first character, so "user" becomes "User". null and "" both give "".
     */
    public String changeFirstString(String userName){
        if (userName == null )
            return "";

        if (userName.equals(""))
            return "";

        return userName.substring(0, 1).toUpperCase() + userName.substring(1);
    }

    @Override
    public void onDetach() {
        if(getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).hideSnackBar();
        }
        super.onDetach();
        clear();
    }

    /**
     * After this, photoStack is null. The delayed swipe and snap-back runnables check for that and
     * stop, and animateSwipe returns at once.
     */
    public void clear() {
        likeIcon = null;
        passIcon = null;
        nextCard = null;
        lastSwipedCard = null;
        animating = false;
        // Drops the delayed undo, like and info actions of buttons pressed just before leaving.
        finalHandler.removeCallbacksAndMessages(null);
        photoStack.removeAllViews();
        photoStack = null;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Hides the banner when the stored last-order flag is "true", when any swipe has been made,
     * when the shared showWelcomeMessage is already off, when there is no welcomeText or when tabs
     * are enabled. Hiding also turns the shared flag off, so the banner stays hidden afterwards.
     */
    private void updateWelcomeText(AQuery query) {
        if ((SharedPref.getInstance().getPrefString("user_last_order") != null && SharedPref.getInstance().getPrefString("user_last_order").equals("true")) || swipeCount != 0 || ! SharedPref.showWelcomeMessage || welcomeText == null || ((HomeActivity)getActivity()).isTabsEnabled()){
            SharedPref.showWelcomeMessage = false;
            query.id(R.id.from_the_wishlist2).gone();
            query.id(R.id.from_the_wishlist1).gone();
            query.id(R.id.welcome_text_layout).gone();

        }

        else {
            query.id(R.id.welcome_text_layout).visible();
            // welcomeText needs at least one comma. For example, "Hi,there" shows "Hi" on the
            // first line and "there" on the second.
            query.id(R.id.from_the_wishlist2).text(welcomeText.split(",")[1].replace(",", ""));
            query.id(R.id.from_the_wishlist1).text(welcomeText.split(",")[0]);
        }
    }

    @Override
    public void onError(Request request, String result, String resultType, int errorType) {
        super.onError(request, result, resultType, errorType);
        View view = getView();
        if (view != null && getActivity () != null && !getActivity().isFinishing()) {
            final ProgressLayout progressSpinner = (ProgressLayout) view.findViewById(R.id.progressSpinner);
            if(progressSpinner != null) {
                progressSpinner.setVisibility(View.GONE);
                progressSpinner.setRefreshing(false);
            }
            view.findViewById(R.id.tinder_view_controls).setVisibility(View.GONE);

            final HomeActivity activity = (HomeActivity) getActivity();
            final String errorMessage = ThrottlingUtils.getErrorMessage(errorType);
            if (AppConfig.getInstance().get("enable_tinderview_throttling", "true").equals("true")) {
                if(AppConfig.getInstance().get("big_sale_ugly_snackbar_fix","false").equals("true") && isVisible()) {
                    activity.showSnackBar(errorMessage, "RETRY", new SnackBarButtonListener() {
                        @Override
                        public void onActionButtonClick() {
                            if(progressSpinner != null) {
                                progressSpinner.setVisibility(View.VISIBLE);
                                progressSpinner.setRefreshing(true);
                                view.findViewById(R.id.tinder_view_controls).setVisibility(View.VISIBLE);
                                Properties params = new Properties();
                                params.setProperty("Content-Type","application/json");
                                // 0 = GET
                                HttpClientHelper.getInstance().request(0, request.url().toString(), params, null, TinderViewFragment.this);
                            }
                        }
                    });
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(TinderViewFragment.this != null && TinderViewFragment.this.isVisible() && activity != null) {
                                activity.showSnackBar(errorMessage, "RETRY", new SnackBarButtonListener() {
                                    @Override
                                    public void onActionButtonClick() {
                                        if (progressSpinner != null) {
                                            progressSpinner.setVisibility(View.VISIBLE);
                                            progressSpinner.setRefreshing(true);
                                            view.findViewById(R.id.tinder_view_controls).setVisibility(View.VISIBLE);
                                            Properties params = new Properties();
                                            params.setProperty("Content-Type", "application/json");
                                            HttpClientHelper.getInstance().request(0, request.url().toString(), params, null, TinderViewFragment.this);
                                        }
                                    }
                                });
                            }
                        }
                    }, 500);

                }
            }
        }
    }
}
