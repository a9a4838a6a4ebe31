/*
 * Builds list rows for an endless feed that mixes four item kinds: products, promotions, blog
 * posts and hot-or-not style checks. doGetView picks a branch by the runtime type of each item.
 * Only product rows are stored in a per-position soft-reference cache; blog and style-check rows
 * are inflated anew on every call. Four lists indexed by feed position are grown in addAll and
 * emptied in clear, and doGetView reads them by position. Click listeners change the model objects
 * in place, update icons and counts, report analytics events and send votes through DisplayUtils;
 * style-check votes also feed two click counters shared by all rows and start a speedometer
 * animation.
 */
package com.evlanix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.j;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.a_2;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.PostCommentFragment;
import com.evlanix.android.listener.CollectionListener;
import com.evlanix.android.model.BlogFeed;
import com.evlanix.android.model.BollywoodStyleCheck;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.ImageViewFresco;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedViewAdapter extends EndlessListAdapter<FeedItem> {

    /**
     * Category name attached to analytics events sent from blog rows.
     */
    private static final String BLOG_SCREEN_NAME = "BLOG_EVENTS";
    /**
     * Category name attached to analytics events sent from style-check rows.
     */
    private static final String HOT_NOT_SCREEN = "HOT_NOT_EVENTS";
    /**
     * Cached row views by feed position. A null slot, or a reference the garbage collector has
     * cleared under memory pressure, makes doGetView inflate the row again. Only the product
     * branch stores entries here.
     */
    private ArrayList<SoftReference<View>> oldViews = new ArrayList<SoftReference<View>>();
    /**
     * True once the product image at that position has been loaded at least once; it decides
     * between a first load and a reload in doGetView.
     */
    private ArrayList<Boolean> loadedImages = new ArrayList<Boolean>();
    /**
     * Same first-render flag as loadedImages, for style-check rows; the first render passes true
     * to DisplayUtils.renderBollywoodStyleCheck.
     */
    private ArrayList<Boolean> loadedImagesBollywood = new ArrayList<Boolean>();
    /**
     * Same first-render flag for blog rows; the first render passes true to
     * DisplayUtils.renderFeedBlog.
     */
    private ArrayList<Boolean> loadedImagesBlog = new ArrayList<Boolean>();
    /**
     * Handles the add and remove collection buttons, which carry the product id as their tag. Only
     * the three-argument constructor creates it, so it stays null with the two-argument one.
     */
    public CollectionListener collectionListener = null;
    /**
     * Host used to show fragments, start share choosers, read the window width and look up
     * drawables by name; null when the two-argument constructor is used.
     */
    private j fragmentActivity;
    /**
     * Used to inflate blog and style-check rows and as the context for vote calls; only the
     * three-argument constructor sets it.
     */
    private LayoutInflater layoutInflater;
    /**
     * Hot taps counted across every style-check row of this adapter; it wraps to zero at the
     * configured limit, and its value is sent with each hot vote.
     */
    private int likeClickCount;
    /**
     * Not taps counted the same way, with their own configured limit.
     */
    private int disLikeClickCount;

    /**
     * Leaves fragmentActivity, layoutInflater and collectionListener null, so blog rows,
     * style-check rows and the speedometer need the other constructor.
     */
    public FeedViewAdapter(Activity context, ListView listView) {
        super(context, listView, R.layout.loading);
    }

    /**
     * Full constructor: the inflater also serves as the context source for the collection listener
     * and for vote calls.
     */
    public FeedViewAdapter(LayoutInflater lInf, ListView listView, j fragmentActivity) {
        super(lInf, listView, R.layout.loading);
        collectionListener = new CollectionListener(lInf);
        this.fragmentActivity = fragmentActivity;
        this.layoutInflater = lInf;
        likeClickCount=0;
        disLikeClickCount=0;
    }

    /**
     * Lets the superclass store the items, then adds one empty cache slot and three false flags
     * per item. With 40 items added earlier, adding 20 more makes each list 60 long, so positions
     * 40 to 59 get slots.
     */
    @Override
    public void addAll(List<FeedItem> items, String feedType) {
        super.addAll(items, feedType);
        for (int i = 0; i < items.size(); i++) {
            oldViews.add(null);
            loadedImages.add(false);
            loadedImagesBollywood.add(false);
            loadedImagesBlog.add(false);
        }
    }

    /**
     * Only asks the list to redraw; the view cache and the loaded-image flags are left as they
     * are.
     */
    public void flushAndNotify() {
        notifyDataSetChanged();
    }

    /**
     * Returns the row for one position. convertView is ignored; reuse comes from the soft cache
     * instead. An item that is none of the four known kinds returns null.
     */
    @Override
    protected View doGetView(int position, View convertView, ViewGroup parent) {
        View returnedView = null;
        // A cached view is reused only by the product and promotion branches; the blog and
        // style-check branches replace it with a fresh inflation.
        SoftReference<View> oldViewReference = oldViews.get(position);
        if (oldViewReference != null) {
            returnedView = oldViewReference.get();
        }

        FeedItem feedItem = (FeedItem) getItem(position);

        if (feedItem instanceof Product) {
            final Product product = (Product) feedItem;

            // Layout choice, image sizing and product details run only when a fresh view is
            // inflated; a cached view keeps what was set when it was built.
            if (returnedView == null) {
                LayoutInflater li = LayoutInflater.from(this.getListView().getContext());
                // Looks use their own row layout; every other product uses the standard feed
                // layout.
                if (product.isLook()) {
                    returnedView = li.inflate(R.layout.item_rec_feed_view, parent, false);
                } else {
                    returnedView = li.inflate(R.layout.item_feed_view, parent, false);
                }
                // The tag holds the position the view was inflated for.
                returnedView.setTag(position);

                
                View imageView = returnedView.findViewById(R.id.image);
                // Compares the image's width-to-height ratio with that of the layout's declared
                // size, read through MeasureSpec.getSize. For a 600 x 900 image in a frame
                // declared as 450 x 675 both ratios are 0.667 and the sizing below is skipped.
                if((float)product.getImageWidth() / product.getImageHeight() !=  (float)View.MeasureSpec.getSize(imageView.getLayoutParams().width) / View.MeasureSpec.getSize(imageView.getLayoutParams().height)) {
                	if (imageView != null) {
                		ImageView i_1 = (ImageView) imageView;
                		i_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                		// Gives the frame the image's proportions at a width of 450 dp. A 600 x
                		// 900 image yields 900 / 600 * 450 = 675 dp, converted to pixels.
                		imageView.getLayoutParams().height = DisplayUtils.dpToPixel((int) (((double)product.getImageHeight()/product.getImageWidth())*450),imageView.getContext());
                		// Images under 500 px tall, or narrower than the window width minus 10 dp,
                		// are shown whole instead of cropped. The frame height becomes the image
                		// height minus 10, in dp: a 400 px tall image gets 390 dp.
                		if(fragmentActivity != null && (product.getImageHeight()<500 ||  product.getImageWidth() < DisplayUtils.getWindowWidth(fragmentActivity)-DisplayUtils.dpToPixel(10, imageView.getContext())	)){
                			i_1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                			imageView.getLayoutParams().height = DisplayUtils.dpToPixel(product.getImageHeight()-10,imageView.getContext());
                		}
            			
                	}
                }
                // Fills the price, name and other basic fields once, on the freshly inflated view.
                renderProductData(returnedView, product, li);

                // On API level 19 and up, rows past position 100 are not cached and are inflated
                // again on every call. All other product rows keep a soft reference.
                if (position > 100 && android.os.Build.VERSION.SDK_INT >= 19) {
                } else {
                    oldViews.set(position, new SoftReference<View>(returnedView));
                }
            }

            // setImage is true only on the first bind of this position since the last clear.
            final a_2 aq = new a_2(returnedView);
            boolean setImage = !loadedImages.get(position);

            // Price and collection-button placement is set on every bind, cached views included.
            // Accessories stack the price below the image and the button below the price; other
            // products pin both to the bottom.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) aq.b(R.id.product_price_details).b().getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) aq.b(R.id.add_collections).b().getLayoutParams();
            if (product.isAccessory()) {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.image);
                layoutParams2.addRule(RelativeLayout.BELOW, R.id.product_price_details);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            aq.b(R.id.product_price_details).b().setLayoutParams(layoutParams);
            aq.b(R.id.add_collections).b().setLayoutParams(layoutParams2);

            // The heart is redrawn from the model on each bind, so a reused view shows the current
            // like state.
            if (product.isLiked()) {
                ((a_2) aq.b(R.id.like_image)).d(R.drawable.ic_heart_filled);
            } else {
                ((a_2) aq.b(R.id.like_image)).d(R.drawable.ic_heart_outline);
            }

            // A non-empty stamp is shown as text. "PURE SILK" and "FACTORY PRICE" each get their
            // own color, and any other stamp text gets no color change here.
            if (!StringUtils.isEmpty(product.getStamp())) {
                ((a_2) aq.b(R.id.product_stamp_feed).f()).a((CharSequence) product.getStamp());
                if ("PURE SILK".equals(product.getStamp())) {
                    ((a_2) aq.b(R.id.product_stamp_feed)).c(Color
                            .parseColor("#3232FF"));
                } else if ("FACTORY PRICE".equals(product.getStamp())) {
                    ((a_2) aq.b(R.id.product_stamp_feed)).c(Color
                            .parseColor("#FF0000"));
                }
            } else {
                ((a_2) aq.b(R.id.product_stamp_feed)).d();
            }

            // The listener is set again on each bind, replacing the earlier one, so it always
            // holds the product now at this position.
            if (aq.b(R.id.like_details_container).b() != null) {
                aq.b(R.id.like_details_container).b().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        a_2 clickedAq = new a_2(v);
                        String likeCount;

                        // The icon is chosen from the liked flag as it stands before the
                        // DisplayUtils call below.
                        if (product.isLiked()) {
                            ((a_2) clickedAq.b(R.id.like_image)).d(R.drawable.ic_heart_outline);
                        } else {
                            ((a_2) clickedAq.b(R.id.like_image)).d(R.drawable.ic_heart_filled);
                        }
                        DisplayUtils.likeDislike(FeedViewAdapter.this.layoutInflater.getContext(), product, v);
                        // The count is read after DisplayUtils.likeDislike, so any count change
                        // made by that call shows up; a null count clears the text. The count
                        // string must be a decimal integer for parseInt.
                        if (product.getLikeCount() != null) {
                            likeCount = DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount()));
                        } else {
                            likeCount = null;
                        }
                        ((a_2) aq.b(R.id.like_count_text)).a((CharSequence) likeCount);
                    }
                });
            }

            // The first bind loads the image and sets the flag. Later binds reload it, except
            // positions 0 and 1 on API levels below 19: position 5 on API 21 reloads every time,
            // while position 1 on API 16 loads only once.
            if (setImage) {
                ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.image).b(), ImageUtil.getBigImageUrl(product));
                loadedImages.set(position, true);
            } else if ((position <= 1 && android.os.Build.VERSION.SDK_INT < 19) == false) {
                ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.image).b(), ImageUtil.getBigImageUrl(product));
            }

            // The stylist flag is read from AppConfig as text and is true only for "true", in any
            // case. When set, both collection buttons are shown, tagged with the product id and
            // wired to collectionListener; otherwise their visibility is left unchanged.
            if (AppConfig.getInstance().getObject("is_stylist") != null && Boolean.parseBoolean(AppConfig.getInstance().getObject("is_stylist").toString())) {
                returnedView.findViewById(R.id.add_collections).setVisibility(View.VISIBLE);
                returnedView.findViewById(R.id.add_collections).setTag(product.getProductId());
                returnedView.findViewById(R.id.add_collections).setOnClickListener(collectionListener);
                returnedView.findViewById(R.id.remove_collection_product).setVisibility(View.VISIBLE);
                returnedView.findViewById(R.id.remove_collection_product).setTag(product.getProductId());
                returnedView.findViewById(R.id.remove_collection_product).setOnClickListener(collectionListener);
            }

        } else if (feedItem instanceof Promotion) {
            // No promotion view is written to the cache, so each promotion row is inflated unless
            // its position holds a cached product view.
            Promotion promotion = (Promotion) feedItem;
            if (returnedView == null) {
                LayoutInflater li = LayoutInflater.from(this.getListView().getContext());
                // Collection type "3" selects the flash-sale layout; every other type selects the
                // coupon layout.
                if (promotion.getCollectionType().equals("3")) {
                    returnedView = li.inflate(R.layout.partial_feed_view_flash_sale, parent, false);
                    DisplayUtils.renderFlashPromotion(returnedView, promotion);
                } else {
                    // The feed source and a "Coupons&Offers" event are recorded each time this
                    // branch inflates a coupon row.
                    CommonAnalyticsUtil.getInstance().setFeedSource("Coupon and Offers");
                    Map<String, String> properties = new android.support.v4.h.a_2<>();
                    // The clicked key carries a null value; only the key is used.
                    properties.put("Coupons&Offers-Clicked", null);
                    properties.put("Traffic_Source", "Coupon and Offers");
                    properties.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
                    CommonAnalyticsUtil.getInstance().trackEvent("Coupons&Offers", properties);
                    returnedView = li.inflate(R.layout.partial_feed_view_coupon, parent, false);
                    DisplayUtils.renderPromotion(returnedView, promotion);
                }
            }
            // Set on every call, including for reused views.
            returnedView.setTag(position);
        } else if (feedItem instanceof BlogFeed) {
            final BlogFeed blogFeed = (BlogFeed) feedItem;
            // Blog rows are always inflated fresh and never cached.
            returnedView = layoutInflater.inflate(R.layout.feed_blog, parent, false);
            final a_2 aq = new a_2(returnedView);

            ((a_2) aq.b(R.id.blog_logo)).d(R.mipmap.app_icon_mrv);
            ((a_2) aq.b(R.id.blog_big_image_layout)).f(R.drawable.border);
            ((a_2) aq.b(R.id.blog_big_image)).d(R.mipmap.app_icon_mrv);
            ((a_2) aq.b(R.id.blog_like)).d(R.drawable.flag);
            ((a_2) aq.b(R.id.blog_share)).d(R.drawable.share_social);
            ((a_2) aq.b(R.id.blog_comments)).d(R.drawable.comments_icon);

            // The like icon shown at first follows the model's liked flag.
            if (blogFeed.isLiked()) {
                ((a_2) aq.b(R.id.blog_like)).d(R.drawable.ic_heart_filled);
            } else {
                ((a_2) aq.b(R.id.blog_like)).d(R.drawable.ic_heart_outline);
            }

            // One listener serves five views and dispatches on the clicked view's id.
            View.OnClickListener l = new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.blog_like_info:
                            // A missing or blank like count counts as 0.
                            int blogCount = blogFeed.getLikeCount() != null && !blogFeed.getLikeCount().trim().isEmpty() ? Integer.parseInt(blogFeed.getLikeCount()) : 0;

                            int commentCountInt = 0;
                            a_2 clickedAq = new a_2(v);

                            // Toggles the like. A liked post with count "4" goes to 3 and an
                            // outlined heart; an unliked one goes to 5, a filled heart and a
                            // "Blog_Like" event. The liked flag is flipped here, after the
                            // DisplayUtils call.
                            if (blogFeed.isLiked()) {
                                commentCountInt = blogCount - 1;
                                ((a_2) aq.b(R.id.blog_like_count)).a((CharSequence) (commentCountInt + " Likes"));
                                ((a_2) clickedAq.b(R.id.blog_like)).d(R.drawable.ic_heart_outline);
                                DisplayUtils.likeDislike(layoutInflater.getContext(), blogFeed, v);
                                blogFeed.setLiked(false);
                            } else {
                                commentCountInt = blogCount + 1;
                                ((a_2) clickedAq.b(R.id.blog_like)).d(R.drawable.ic_heart_filled);
                                DisplayUtils.likeDislike(layoutInflater.getContext(), blogFeed, v);
                                blogFeed.setLiked(true);
                                GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME, "Blog_Like", blogFeed.getTitle());
                            }

                            // Stores the new count, then shows "1 Like" for one, "3 Likes" for
                            // three, and hides the label at zero or below.
                            blogFeed.setLikeCount("" + commentCountInt);
                            if (commentCountInt > 0) {
                                ((a_2) aq.b(R.id.blog_like_count)).b().setVisibility(View.VISIBLE);
                                if (commentCountInt == 1) {
                                    ((a_2) aq.b(R.id.blog_like_count)).a((CharSequence) (commentCountInt + " Like"));
                                } else {
                                    ((a_2) aq.b(R.id.blog_like_count)).a((CharSequence) (commentCountInt + " Likes"));
                                }
                            } else {
                                ((a_2) aq.b(R.id.blog_like_count)).b().setVisibility(View.GONE);
                            }

                            break;
                        case R.id.blog_comment_info:
                            // Opens the comment screen for this post; it receives the model, the
                            // host and the clicked view.
                            PostCommentFragment postCommentFragment = new PostCommentFragment(blogFeed, "BlogPostContent", fragmentActivity, v);
                            DisplayUtils.showFragment(FeedViewAdapter.this.fragmentActivity, postCommentFragment, "postcommentfragment");
                            break;

                        case R.id.blog_share:
                            // Plain-text share. Subject and body come from AppConfig, and the body
                            // falls back to the post link when no description is configured.
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().get("blog_share_title", "Loved reading about it."));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("blog_share_description", blogFeed.getLink()));
                            fragmentActivity.startActivity(Intent.createChooser(shareIntent, "Share via social"));
                            GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME, "Blog_Share", blogFeed.getTitle());
                            break;
                        // The big image and the title both open the post link and send a
                        // "Blog_Visit" event. The host must be a HomeActivity, or the cast throws
                        // ClassCastException.
                        case R.id.blog_big_image:
                        case R.id.title_category_layout:
                            GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME, "Blog_Visit", blogFeed.getTitle());
                            ((HomeActivity) fragmentActivity).openLink(blogFeed.getLink());
                            break;
                    }
                }
            };
            aq.b(R.id.blog_like_info).b().setOnClickListener(l);
            aq.b(R.id.blog_share).b().setOnClickListener(l);
            // The big image also carries the post link as its tag.
            aq.b(R.id.blog_big_image).b().setTag(blogFeed.getLink());
            aq.b(R.id.blog_big_image).b().setOnClickListener(l);
            aq.b(R.id.title_category_layout).b().setOnClickListener(l);
            aq.b(R.id.blog_comment_info).b().setOnClickListener(l);

            // First bind renders with true and sets the flag; later binds render with false,
            // except positions 0 and 1 below API 19, which skip rendering.
            boolean setImage = !loadedImagesBlog.get(position);

            if (setImage) {
                loadedImagesBlog.set(position, true);
                DisplayUtils.renderFeedBlog(returnedView, blogFeed, true);
            } else if ((position <= 1 && android.os.Build.VERSION.SDK_INT < 19) == false) {
                DisplayUtils.renderFeedBlog(returnedView, blogFeed, false);
            }
        } else if (feedItem instanceof BollywoodStyleCheck) {
            // Style-check rows are always inflated fresh and never cached.
            final BollywoodStyleCheck bollywoodStyleCheckFeed = (BollywoodStyleCheck) feedItem;
            returnedView = layoutInflater.inflate(R.layout.feed_bollywood_check_item, parent, false);
            final a_2 aq = new a_2(returnedView);
            ((a_2) aq.b(R.id.bollywood_big_image)).d(R.mipmap.app_icon_mrv);
            ((a_2) aq.b(R.id.bollywood_speedometer)).d(R.drawable.bwood_center);
            ((a_2) aq.b(R.id.hot_not_share)).d(R.drawable.share_icon);
            // Sets the resting needle image from the stored counts before any vote.
            setSpeedometerImage(aq, bollywoodStyleCheckFeed);
            // The tick goes on hot if liked, on not if disliked, and on neither otherwise.
            if (bollywoodStyleCheckFeed.isLiked()) {
                ((a_2) aq.b(R.id.bollywood_hot)).d(R.drawable.bwood_hot_tick);
                ((a_2) aq.b(R.id.bollywood_not)).d(R.drawable.bwood_not);
            } else if (bollywoodStyleCheckFeed.isDisLiked()) {
                ((a_2) aq.b(R.id.bollywood_hot)).d(R.drawable.bwood_hot);
                ((a_2) aq.b(R.id.bollywood_not)).d(R.drawable.bwood_not_tick);
            } else {
                ((a_2) aq.b(R.id.bollywood_hot)).d(R.drawable.bwood_hot);
                ((a_2) aq.b(R.id.bollywood_not)).d(R.drawable.bwood_not);
            }

            // Both votes, comments and share go through this one listener, keyed by view id.
            View.OnClickListener l = new View.OnClickListener() {
            	// Click limits are read from AppConfig once, when the listener is created, with
            	// defaults 6 and 8.
            	final int hotCountValue = Integer.parseInt(AppConfig.getInstance().get("hot_count_value", "6"));
            	final int notCountValue = Integer.parseInt(AppConfig.getInstance().get("not_count_value", "8"));
                public void onClick(View v) {
                	// Each counter is reset before the current tap is counted. With a limit of 6,
                	// the seventh hot tap finds 6, resets to 0 and then counts 1.
                	if(likeClickCount >= hotCountValue) {
                		likeClickCount=0;
                	}

                	if(disLikeClickCount >= notCountValue) {
                		disLikeClickCount=0;
                	}

                    ImageView view = ((a_2) aq.b(R.id.bollywood_speedometer)).i();
                    // Blank or missing counts count as 0.
                    int likeCount = bollywoodStyleCheckFeed.getLikeCount() != null && !bollywoodStyleCheckFeed.getLikeCount().trim().isEmpty() ? Integer.parseInt(bollywoodStyleCheckFeed.getLikeCount()) : 0;
                    int dislikeCount = bollywoodStyleCheckFeed.getDisLikeCount() != null && !bollywoodStyleCheckFeed.getDisLikeCount().trim().isEmpty() ? Integer.parseInt(bollywoodStyleCheckFeed.getDisLikeCount()) : 0;
                    switch (v.getId()) {
                        case R.id.bollywood_not:
                            // A not vote is taken only if the item is not already disliked. It
                            // adds one dislike and, if the item was liked, takes one like back and
                            // clears the hot tick.
                            if (bollywoodStyleCheckFeed.isLiked() || !bollywoodStyleCheckFeed.isDisLiked()) {
                                int newDislikeCount = dislikeCount + 1;
                                disLikeClickCount = disLikeClickCount+1;
                                bollywoodStyleCheckFeed.setDisLikeCount("" + newDislikeCount);
                                ((a_2) aq.b(R.id.bollywood_not)).d(R.drawable.bwood_not_tick);
                                DisplayUtils.likeDislikeBollywood(layoutInflater.getContext(), bollywoodStyleCheckFeed, "not_event", disLikeClickCount);
                                GoogleAPIUtil.getInstance().trackEvent(HOT_NOT_SCREEN, "Not_Clicked", bollywoodStyleCheckFeed.getTitle());
                                bollywoodStyleCheckFeed.setDisLiked(true);
                                int speedometerProportion;
                                int newLikeCount = likeCount;
                                if (bollywoodStyleCheckFeed.isLiked()) {
                                    newLikeCount = likeCount - 1;
                                    bollywoodStyleCheckFeed.setLikeCount("" + newLikeCount);
                                    bollywoodStyleCheckFeed.setLiked(false);
                                    ((a_2) aq.b(R.id.bollywood_hot)).d(R.drawable.bwood_hot);
                                }
                                // While both counts are under 5 the needle rests at frame 3. Likes
                                // 4 and dislikes 2 becoming 3 and 3 stay at frame 3; likes 7 and
                                // dislikes 5 use DisplayUtils.getHotNotProportion(7, 5).
                                if(newLikeCount < 5 && newDislikeCount <5) {
                                	speedometerProportion = 3;
                                } else {
                               	 	speedometerProportion = DisplayUtils.getHotNotProportion(newLikeCount, newDislikeCount);
                                }
                                startMeterAnimation("not_event",view, speedometerProportion);
                            }
                            break;
                        case R.id.bollywood_hot:
                            // Mirror of the not case: a hot vote is taken only if the item is not
                            // already liked, and it takes back a previous dislike.
                            if (!bollywoodStyleCheckFeed.isLiked() || bollywoodStyleCheckFeed.isDisLiked()) {
                                int newLikeCount = likeCount + 1;
                                likeClickCount = likeClickCount+1;
                                bollywoodStyleCheckFeed.setLikeCount("" + newLikeCount);
                                ((a_2) aq.b(R.id.bollywood_hot)).d(R.drawable.bwood_hot_tick);
                                bollywoodStyleCheckFeed.setLiked(true);
                                DisplayUtils.likeDislikeBollywood(layoutInflater.getContext(), bollywoodStyleCheckFeed, "hot_event", likeClickCount);
                                GoogleAPIUtil.getInstance().trackEvent(HOT_NOT_SCREEN, "Hot_Clicked", bollywoodStyleCheckFeed.getTitle());
                                int speedometerProportion;
                                int newDislikeCount = dislikeCount;
                                if (bollywoodStyleCheckFeed.isDisLiked()) {
                                    newDislikeCount = dislikeCount - 1;
                                    bollywoodStyleCheckFeed.setDisLikeCount("" + newDislikeCount);
                                    bollywoodStyleCheckFeed.setDisLiked(false);
                                    ((a_2) aq.b(R.id.bollywood_not)).d(R.drawable.bwood_not);
                                }
                                if (newLikeCount < 5 && newDislikeCount < 5) {
                                	speedometerProportion=3;
                                } else {
                                	speedometerProportion = DisplayUtils.getHotNotProportion(newLikeCount, newDislikeCount);
                                }
                                startMeterAnimation("hot_event",view, speedometerProportion);
                            }

                            break;
                        // Opens the comment screen for this style check.
                        case R.id.hot_not_comments_info:
                            PostCommentFragment postCommentFragment = new PostCommentFragment(bollywoodStyleCheckFeed, "BollywoodStyleCheck", fragmentActivity, v);
                            DisplayUtils.showFragment(FeedViewAdapter.this.fragmentActivity, postCommentFragment, "postcommentfragment");
                            break;
                        // Plain-text share with subject and body from AppConfig; the default body
                        // is empty and no analytics event is sent.
                        case R.id.hot_not_share:
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().get("bollywood_share_title", "Loved reading about it."));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("bollywood_share_description", ""));
                            fragmentActivity.startActivity(Intent.createChooser(shareIntent, "Share via social"));
                            break;
                    }
                }
            };


            // The speedometer is not wired here; only these four views react to taps.
            aq.b(R.id.bollywood_hot).b().setOnClickListener(l);
            aq.b(R.id.bollywood_not).b().setOnClickListener(l);
            aq.b(R.id.hot_not_comments_info).b().setOnClickListener(l);
            aq.b(R.id.hot_not_share).b().setOnClickListener(l);


            // Same first-render rule as blog rows: true on first bind, false later, and no render
            // at positions 0 and 1 below API 19.
            boolean setImage = !loadedImagesBollywood.get(position);

            if (setImage) {
                loadedImagesBollywood.set(position, true);
                DisplayUtils.renderBollywoodStyleCheck(returnedView, bollywoodStyleCheckFeed, true);
            } else if ((position <= 1 && android.os.Build.VERSION.SDK_INT < 19) == false) {
                DisplayUtils.renderBollywoodStyleCheck(returnedView, bollywoodStyleCheckFeed, false);
            }
        }

        return returnedView;
    }

    /**
     * Empties the items and every position-indexed list, so a later addAll starts again at
     * position 0.
     */
    @Override
    public void clear() {
        super.clear();
        // Drops the soft view cache and the loaded-image flags together with the items.
        oldViews.clear();
        loadedImages.clear();
        loadedImagesBollywood.clear();
        loadedImagesBlog.clear();
    }

    /**
     * Shows the needle frame for the stored counts without animation. Needs fragmentActivity to
     * look up the drawable.
     */
    private void setSpeedometerImage(a_2 aq, BollywoodStyleCheck bollywoodStyleCheckFeed) {
        int likeCount = bollywoodStyleCheckFeed.getLikeCount() != null && !bollywoodStyleCheckFeed.getLikeCount().trim().isEmpty() ? Integer.parseInt(bollywoodStyleCheckFeed.getLikeCount()) : 0;
        int dislikeCount = bollywoodStyleCheckFeed.getDisLikeCount() != null && !bollywoodStyleCheckFeed.getDisLikeCount().trim().isEmpty() ? Integer.parseInt(bollywoodStyleCheckFeed.getDisLikeCount()) : 0;
        // Both counts under 5 keep the middle frame 3; otherwise DisplayUtils.getHotNotProportion
        // picks the frame.
        int speedometerProportion=3;
        if(likeCount <5 && dislikeCount<5) {
        	speedometerProportion=3;
        }else {
        	speedometerProportion= DisplayUtils.getHotNotProportion(likeCount, dislikeCount);
        }
        // The frame name is "red_" plus the number with no padding, so proportion 3 gives "red_3";
        // getIdentifier returns 0 when no drawable has that name.
        String imageName = "red_" + String.format("%01d", speedometerProportion);
        int resID = fragmentActivity.getApplicationContext().getResources().getIdentifier(imageName, "drawable", fragmentActivity.getPackageName());
        ((a_2) aq.b(R.id.bollywood_speedometer)).d(resID);
    }


    /**
     * Builds a needle sweep. Hot runs frames red_0 to red_5 and not runs red_5 to red_0, then one
     * more frame shows the target. Seven frames at 200 ms each take 1.4 s per pass. The sequence
     * plays once and stops on the target frame.
     */
    private void startMeterAnimation(String key, ImageView view, int speedometerProportion) {

        // Frames are looked up by name in the app package, the same way setSpeedometerImage does
        // it.
        Resources r = fragmentActivity.getApplicationContext().getResources();
        final AnimationDrawable hot_not_animation = new AnimationDrawable();
        // One-shot means the sequence stops on its last frame, the target.
        hot_not_animation.setOneShot(true);

        // Any key other than "hot_event" plays the descending sweep.
        if(key.equals("hot_event")) {
        	for(int i=0 ; i<=5; i++) {
        		 hot_not_animation.addFrame(r.getDrawable(r.getIdentifier("red_" + String.format("%01d", i), "drawable", fragmentActivity.getPackageName())), 200);
        	}
        }else {
        	for(int i=5 ; i>=0; i--) {
	        	hot_not_animation.addFrame(r.getDrawable(r.getIdentifier("red_" + String.format("%01d", i), "drawable", fragmentActivity.getPackageName())), 200);
	        }
        }

       // The seventh frame is the target needle position, computed by the caller.
       hot_not_animation.addFrame(r.getDrawable(r.getIdentifier("red_" + String.format("%01d", speedometerProportion), "drawable",
                                      fragmentActivity.getPackageName())), 200);

        // Replaces whatever image the speedometer showed, including a still set by
        // setSpeedometerImage.
        view.setImageDrawable(hot_not_animation);
        // Start is posted to the view's queue so it runs after the drawable is attached; stop
        // comes first so start begins a fresh run.
        view.post(new Runnable() {
            @Override
            public void run() {
                hot_not_animation.stop();
                hot_not_animation.start();
            }
        });
    }

    /**
     * Fills the basic product fields with "category" as the source argument.
     */
    private void renderProductData(View parent, Product item, LayoutInflater mLInf) {
        DisplayUtils.renderBasicProductDetails(parent, item, mLInf, "category");
        View productDetailsAcc = parent.findViewById(R.id.product_price_details);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) productDetailsAcc.getLayoutParams();
        // Accessories get the price below the image here too; doGetView applies the same rule
        // again on every bind.
        if (item.isAccessory()) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.image);
            productDetailsAcc.setLayoutParams(layoutParams);
        }
    }
}
