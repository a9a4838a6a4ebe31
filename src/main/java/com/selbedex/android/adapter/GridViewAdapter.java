/*
 * Renders a mixed feed in a header-and-footer grid, choosing a cell layout for each item by its
 * runtime type: products, home-page banners, promotions, blog posts and hot-or-not style polls.
 * addAll and clear keep three per-position flag lists in step with the items, and doGetView uses
 * them to tell a cell's first render from a later one. Click handlers built in doGetView write
 * straight back into the model objects (liked flags and counts kept as strings), update the cell,
 * send analytics events, and open URLs, a share chooser or a comment fragment through the stored
 * FragmentActivity. Poll cells share two click counters across the whole adapter and drive a
 * speedometer image, either set directly from a proportion or played as a frame animation that
 * ends on it.
 */
package com.selbedex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.PostCommentFragment;
import com.selbedex.android.listener.CollectionListener;
import com.selbedex.android.model.BlogFeed;
import com.selbedex.android.model.BollywoodStyleCheck;
import com.selbedex.android.model.FeedItem;
import com.selbedex.android.model.HomePageBanner;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.Promotion;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.UrlUtil;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.selbedex.android.view.ImageViewFresco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridViewAdapter extends EndlessListAdapter<FeedItem> {

    private LayoutInflater layoutInflater;
    /**
     * Set to true when a banner row is rendered and to false when a product row is rendered; other
     * item types leave it unchanged, so it reflects the last product or banner cell built, not any
     * particular position.
     */
    protected boolean isBanner = true;
    /**
     * One flag per item appended by addAll, indexed by the same position doGetView receives; false
     * means that position's images have not yet been loaded once. There are separate lists for
     * product, poll and blog cells, and only the list matching the item's type is read or set.
     */
    private ArrayList<Boolean> loadedImages = new ArrayList<Boolean>();
    private ArrayList<Boolean> loadedImagesBollywood = new ArrayList<Boolean>();
    private ArrayList<Boolean> loadedImagesBlog = new ArrayList<Boolean>();
    /**
     * Created only by the second constructor; the first constructor leaves it null.
     */
    public CollectionListener collectionListener = null;
    public View anotherHeaderView;
    /**
     * A boxed Boolean that stays null until the first addAll. The product branch of doGetView
     * unboxes it and also calls url.contains, so addAll must have run before any product cell is
     * rendered.
     */
    private Boolean setHeight;
    private String url;
    private FragmentActivity fragmentActivity;
    /**
     * Shared by every poll cell in this adapter, not kept per item; each click handler resets them
     * to zero once they reach the configured limits and then increments them.
     */
    private int likeClickCount;
    private int disLikeClickCount;
    /**
     * Category names passed to GoogleAPIUtil for blog and hot-or-not events.
     */
    private final static String BLOG_SCREEN_NAME = "BLOG_EVENTS";
    private final static String HOT_NOT_SCREEN = "HOT_NOT_EVENTS";

    /**
     * Leaves layoutInflater, fragmentActivity and collectionListener null. Blog and poll cells
     * inflate through layoutInflater, and their click handlers use fragmentActivity, so those item
     * types need the second constructor.
     */
    public GridViewAdapter(Activity activity, ListView listView) {
        super(activity, listView, R.layout.loading, true);
    }

    public GridViewAdapter(
            LayoutInflater layoutInflater,
            GridViewWithHeaderAndFooter lv,
            FragmentActivity fragmentActivity) {
        super(layoutInflater, lv, R.layout.loading, true);
        this.collectionListener = new CollectionListener(layoutInflater);
        this.fragmentActivity = fragmentActivity;
        this.layoutInflater = layoutInflater;
        this.likeClickCount = 0;
        this.disLikeClickCount = 0;
    }

    @Override
    public void addAll(List<FeedItem> items, String url) {
        // Each new item gets a false entry in all three flag lists, keeping the lists as long as
        // the item list. For example, a first page of 20 items followed by a page of 10 gives
        // lists of length 30, with positions 20 to 29 unloaded. url is overwritten by the latest
        // page's URL, and setHeight is reset each time.
        super.addAll(items, url);
        for (int i = 0; i < items.size(); i++) {
            loadedImages.add(false);
            loadedImagesBollywood.add(false);
            loadedImagesBlog.add(false);
        }
        this.url = url;
        setHeight = false;
    }

    public void flushAndNotify() {
        notifyDataSetChanged();
    }

    /**
     * The flag lists are emptied together with the items so that positions stay aligned when a new
     * first page is added.
     */
    public void clear() {
        super.clear();
        loadedImages.clear();
        loadedImagesBollywood.clear();
        loadedImagesBlog.clear();
    }

    @Override
    protected View doGetView(final int position, View convertView, ViewGroup parent) {
        // The item's class picks the branch. An item of any other type falls through, and
        // convertView is returned exactly as it was passed in.
        FeedItem item = getItem(position);
        if (item instanceof Product) {
            final Product product = (Product) item;
            // A recycled view is reused only if it is a grid cell.
            if (convertView == null || !"grid_item".equals(convertView.getTag())) {
                convertView = LayoutInflater.from(getListView().getContext()).inflate(R.layout.item_grid_view, parent, false);
                // While setHeight is false and the latest page URL contains "recently-viewed", a
                // newly inflated grid cell's root is given MATCH_PARENT height. Recycled cells
                // keep whatever height they already have.
                if (!setHeight) {
                    if (url.contains("recently-viewed")) {
                        RelativeLayout ll = (RelativeLayout) convertView.findViewById(R.id.grid_view_linear_layout);
                        AbsListView.LayoutParams param = (AbsListView.LayoutParams) ll.getLayoutParams();
                        param.height = AbsListView.LayoutParams.MATCH_PARENT;
                        ll.setLayoutParams(param);
                    }
                }
                // Both paths clear the flag, whether the cell was freshly inflated or recycled.
                isBanner = false;
            } else {
                isBanner = false;
            }


            // Basic product details are drawn before the stamp, like handler and image are applied
            // on top of the same view.
            renderProductData(convertView, product, layoutInflater);

            final AQuery aq = new AQuery(convertView);

            // True only on the first render of this position after addAll; the flag is set to true
            // further down once the image load has been issued.
            boolean needLoading = !loadedImages.get(position);

            // A product with a stamp shows it, and two specific stamp texts also get their own
            // text colour. A product without a stamp hides the view, so a recycled cell does not
            // keep a stamp from an earlier product.
            if (!StringUtils.isEmpty(product.getStamp())) {
                ((AQuery) aq.id(R.id.product_stamp_feed).visible()).text((CharSequence) product.getStamp());
                if ("PURE SILK".equals(product.getStamp()))
                    ((AQuery) aq.id(R.id.product_stamp_feed)).textColor(Color.parseColor("#3232FF"));
                else if ("FACTORY PRICE".equals(product.getStamp()))
                    ((AQuery) aq.id(R.id.product_stamp_feed)).textColor(Color.parseColor("#FF0000"));
            } else {
                ((AQuery) aq.id(R.id.product_stamp_feed)).gone();
            }


            // The heart icon is flipped according to the like state before
            // DisplayUtils.likeDislike runs. The count is read from the product after that call
            // returns, so whatever the call leaves in the product is what gets shown. A null count
            // passes null as the text.
            if (aq.id(R.id.like_details_container).getView() != null) {
                aq.id(R.id.like_details_container).getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AQuery likeAQ = new AQuery(v);
                        if (product.isLiked()) {
                            ((AQuery) likeAQ.id(R.id.like_image)).image(R.drawable.ic_heart_outline);
                        } else {
                            ((AQuery) likeAQ.id(R.id.like_image)).image(R.drawable.ic_heart_filled);
                        }
                        DisplayUtils.likeDislike(layoutInflater.getContext(), product, v);
                        String likeCount = null;
                        if (product.getLikeCount() != null)
                            likeCount = DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount()));
                        ((AQuery) aq.id(R.id.like_count_text)).text((CharSequence) likeCount);
                    }
                });
            }

            // On a first render the image is loaded only if the image view exists, and the
            // position is marked as loaded in either case. Later renders load it again, except as
            // noted below.
            if (needLoading) {
                if (aq.id(R.id.image).isExist())
                    ImageUtil.loadImage((ImageViewFresco) aq.id(R.id.image).getView(), ImageUtil.getBigImageUrl(product));
                loadedImages.set(position, true);
            } else {
                // Positions 0 and 1 skip the reload on API levels below 19. For example, position
                // 1 on API 18 keeps its current image, while position 2 on the same device is
                // reloaded.
                boolean old = (position <= 1) && (Build.VERSION.SDK_INT < 19);
                if (!old) {
                    ImageUtil.loadImage((ImageViewFresco) aq.id(R.id.image).getView(), ImageUtil.getBigImageUrl(product));
                }
            }
        } else if (item instanceof HomePageBanner) {
            // A banner can be recycled only from a view tagged "banner_item". A promotion cell is
            // tagged with its Integer position, so it never matches either string tag.
            isBanner = true;
            final HomePageBanner homePageBanner = (HomePageBanner) item;
            if (convertView == null || !"banner_item".equals(convertView.getTag())) {
                // A recycled view is reused only if it is a banner view. It is inflated
                // without a parent.
                convertView = LayoutInflater.from(getListView().getContext()).inflate(R.layout.banner_image_layout, null);
            }
            // Each render replaces the click handler. The banner URL is recorded as both feed
            // source and product-page source in CommonAnalyticsUtil before the events are sent and
            // the URL is opened.
            AQuery bannerAQ = new AQuery(convertView);
            ((AQuery) bannerAQ.id(R.id.banner_image)).image(homePageBanner.getImage());
            ((AQuery) bannerAQ.id(R.id.banner_image)).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonAnalyticsUtil.getInstance().setFeedSource("HomePageBanner : " + homePageBanner.getUrl());
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("HomePageBanner : " + homePageBanner.getUrl());
                    Map<String, String> sourceMap = new HashMap<String, String>();
                    sourceMap.put("Banner opened", homePageBanner.getUrl());
                    // position is captured from this render, so the reported position is the one
                    // the banner had when the cell was last bound.
                    sourceMap.put("Position", "" + position);
                    sourceMap.put("Traffic_Source", "HomePageBanner : " + homePageBanner.getUrl());
                    sourceMap.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
                    CommonAnalyticsUtil.getInstance().trackEvent("HomePageBanner", sourceMap);
                    GoogleAPIUtil.getInstance().trackEvent("Home Page", "HomePageBanner clicked url:", homePageBanner.getUrl());
                    GoogleAPIUtil.getInstance().trackEvent("Home Page", "HomePageBanner clicked position:", "" + position);
                    // The list's context is cast to HomeActivity, so this adapter must sit inside
                    // that activity for banner clicks to work.
                    UrlUtil.openUrl(homePageBanner.getUrl(), (HomeActivity) getListView().getContext());
                }
            });
        } else if (item instanceof Promotion) {
            Promotion promotion = (Promotion) item;
            LayoutInflater listViewContextInflater = LayoutInflater.from(getListView().getContext());
            // A collection type of "3" selects the flash-sale layout, and any other value selects
            // the coupon layout. A null collection type throws here. Promotion cells are always
            // inflated fresh and never reuse convertView.
            if (promotion.getCollectionType().equals("3")) {
                convertView = listViewContextInflater.inflate(R.layout.partial_feed_view_flash_sale, parent, false);
                DisplayUtils.renderFlashPromotion(convertView, promotion);
            } else {
                // This event is sent on every render of a non-flash promotion, including scrolling
                // back to it, not only on a click.
                Map<String, String> sourceMap = new HashMap<String, String>();
                sourceMap.put("Coupons&Offers-Clicked", null);
                CommonAnalyticsUtil.getInstance().trackEvent("Coupons&Offers", sourceMap);
                convertView = listViewContextInflater.inflate(R.layout.partial_feed_view_coupon, parent, false);
                DisplayUtils.renderPromotion(convertView, promotion);
            }
            // Tags the view with an Integer so that product and banner branches, which compare
            // against string tags, never reuse a promotion cell.
            convertView.setTag(position);
        } else if (item instanceof BlogFeed) {

            final BlogFeed blogFeed = (BlogFeed) item;
            // Reuse is decided by whether the view contains a blog_like_info child rather than by
            // a tag.
            if (convertView == null || convertView.findViewById(R.id.blog_like_info) == null) {
                convertView = layoutInflater.inflate(R.layout.feed_blog, parent, false);
            }

            // Logo, images and icons are reset to fixed placeholders first, so a recycled view
            // starts from the same defaults before the like state and renderFeedBlog fill it.
            final AQuery aq = new AQuery(convertView);
            ((AQuery) aq.id(R.id.blog_logo)).image(R.mipmap.app_icon_mrv);
            ((AQuery) aq.id(R.id.blog_big_image_layout)).background(R.drawable.border);
            ((AQuery) aq.id(R.id.blog_big_image)).image(R.mipmap.app_icon_mrv);
            ((AQuery) aq.id(R.id.blog_like)).image(R.drawable.flag);
            ((AQuery) aq.id(R.id.blog_share)).image(R.drawable.share_social);
            ((AQuery) aq.id(R.id.blog_comments)).image(R.drawable.comments_icon);

            if (blogFeed.isLiked()) {
                ((AQuery) aq.id(R.id.blog_like)).image(R.drawable.ic_heart_filled);
            } else {
                ((AQuery) aq.id(R.id.blog_like)).image(R.drawable.ic_heart_outline);
            }
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.blog_like_info:
                            // A null or blank stored count counts as zero; a non-numeric one
                            // throws NumberFormatException.
                            int likeCount = 0;
                            AQuery likeAQ = new AQuery(v);
                            if (blogFeed.getLikeCount() != null && !blogFeed.getLikeCount().trim().isEmpty()) {
                                likeCount = Integer.parseInt(blogFeed.getLikeCount());
                            }
                            if (blogFeed.isLiked()) {
                                // The text set in this branch is always overwritten by the count
                                // block below.
                                likeCount = likeCount - 1;
                                ((AQuery) aq.id(R.id.blog_like_count)).text((CharSequence) (likeCount + " Likes"));
                                ((AQuery) likeAQ.id(R.id.blog_like)).image(R.drawable.ic_heart_outline);
                                // DisplayUtils.likeDislike runs before setLiked flips the flag, so
                                // it sees the state from before the click.
                                DisplayUtils.likeDislike(layoutInflater.getContext(), blogFeed, v);
                                blogFeed.setLiked(false);
                            } else {
                                likeCount = likeCount + 1;
                                ((AQuery) likeAQ.id(R.id.blog_like)).image(R.drawable.ic_heart_filled);
                                DisplayUtils.likeDislike(layoutInflater.getContext(), blogFeed, v);
                                blogFeed.setLiked(true);
                                GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME, "Blog_Like", blogFeed.getTitle());
                            }
                            // The new count is stored back as a string, so the next click starts
                            // from it.
                            blogFeed.setLikeCount(likeCount + "");

                            // For example, a liked post with count "1" goes to 0 and the label is
                            // hidden. An unliked post at 0 goes to 1 and shows "1 Like", and one
                            // at 2 goes to 3 and shows "3 Likes".
                            if (likeCount > 0) {
                                ((AQuery) aq.id(R.id.blog_like_count)).getView().setVisibility(ViewGroup.VISIBLE);
                                if (likeCount == 1) {
                                    ((AQuery) aq.id(R.id.blog_like_count)).text((CharSequence) (likeCount + " Like"));
                                } else {
                                    ((AQuery) aq.id(R.id.blog_like_count)).text((CharSequence) (likeCount + " Likes"));
                                }
                            } else {
                                ((AQuery) aq.id(R.id.blog_like_count)).getView().setVisibility(ViewGroup.GONE);
                            }
                            break;

                        case R.id.blog_share:

                            Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            // Subject and text come from AppConfig; if the description key is
                            // absent, the blog's link is shared.
                            share.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().get("blog_share_title", "Loved reading about it."));
                            share.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("blog_share_description", blogFeed.getLink()));
                            fragmentActivity.startActivity(Intent.createChooser(share, "Share via social"));
                            GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME, "Blog_Share", blogFeed.getTitle());
                            break;

                        // Clicking the big image or the title area logs a visit and opens the
                        // post's link; the cast assumes fragmentActivity is a HomeActivity.
                        case R.id.blog_big_image:
                        case R.id.title_category_layout:
                            GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME, "Blog_Visit", blogFeed.getTitle());
                            UrlUtil.openUrl(blogFeed.getLink(), (HomeActivity) fragmentActivity);
                            break;

                        case R.id.blog_comment_info:
                            // Opens the comment screen for this post, given the clicked view,
                            // through DisplayUtils.showFragment.
                            PostCommentFragment postComment =
                                    new PostCommentFragment(blogFeed, "BlogPostContent", fragmentActivity, v);
                            DisplayUtils.showFragment(fragmentActivity, postComment, "postcommentfragment");
                            break;
                    }
                }
            };
            // Listeners are attached again on every render, replacing those from the item that
            // previously used a recycled view.
            aq.id(R.id.blog_like_info).getView().setOnClickListener(clickListener);
            aq.id(R.id.blog_share).getView().setOnClickListener(clickListener);
            aq.id(R.id.blog_big_image).getView().setTag(blogFeed.getLink());
            aq.id(R.id.blog_big_image).getView().setOnClickListener(clickListener);
            aq.id(R.id.title_category_layout).getView().setOnClickListener(clickListener);
            aq.id(R.id.blog_comment_info).getView().setOnClickListener(clickListener);

            // renderFeedBlog receives true on the first render of this position and false
            // afterwards. Repeat renders of positions 0 and 1 below API 19 skip it entirely, as in
            // the product branch.
            boolean needLoading = !loadedImagesBlog.get(position);

            if (needLoading) {
                loadedImagesBlog.set(position, true);
                DisplayUtils.renderFeedBlog(convertView, blogFeed, true);
            } else {
                boolean old = (position <= 1) && (Build.VERSION.SDK_INT < 19);
                if (!old) {
                    DisplayUtils.renderFeedBlog(convertView, blogFeed, false);
                }
            }
        } else if (item instanceof BollywoodStyleCheck) {

            final BollywoodStyleCheck bollywoodStyleCheckFeed = (BollywoodStyleCheck) item;
            // Reuse is decided by whether the view contains a bollywood_hot child.
            if (convertView == null || convertView.findViewById(R.id.bollywood_hot) == null) {
                convertView = layoutInflater.inflate(R.layout.feed_bollywood_check_item, parent, false);
            }

            final AQuery aq = new AQuery(convertView);
            ((AQuery) aq.id(R.id.bollywood_big_image)).image(R.mipmap.app_icon_mrv);
            ((AQuery) aq.id(R.id.bollywood_speedometer)).image(R.drawable.bwood_center);
            ((AQuery) aq.id(R.id.hot_not_share)).image(R.drawable.share_icon);

            // The gauge first shows the stored counts without animation; clicks later animate it.
            setSpeedometerImage(aq, bollywoodStyleCheckFeed);

            // The tick icon goes on Hot when liked, on Not when disliked, and on neither
            // otherwise.
            if (bollywoodStyleCheckFeed.isLiked()) {
                ((AQuery) aq.id(R.id.bollywood_hot)).image(R.drawable.bwood_hot_tick);
                ((AQuery) aq.id(R.id.bollywood_not)).image(R.drawable.bwood_not);
            } else if (bollywoodStyleCheckFeed.isDisLiked()) {
                ((AQuery) aq.id(R.id.bollywood_hot)).image(R.drawable.bwood_hot);
                ((AQuery) aq.id(R.id.bollywood_not)).image(R.drawable.bwood_not_tick);
            } else {
                ((AQuery) aq.id(R.id.bollywood_hot)).image(R.drawable.bwood_hot);
                ((AQuery) aq.id(R.id.bollywood_not)).image(R.drawable.bwood_not);
            }
            // Read from AppConfig on each render, with defaults 6 and 8, and captured by the click
            // handler. A non-numeric configured value throws here, while the cell is being
            // rendered.
            final int hotCountValue = Integer.parseInt(AppConfig.getInstance().get("hot_count_value", "6"));
            final int notCountValue = Integer.parseInt(AppConfig.getInstance().get("not_count_value", "8"));

            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int count = 0, disLikeCount = 0, proportion = 3;
                    // With the defaults, after six Hot clicks anywhere in this adapter, the next
                    // Hot click resets the counter to 0 and then increments it to 1 before it is
                    // passed on.
                    if (likeClickCount >= hotCountValue) {
                        likeClickCount = 0;
                    }
                    if (disLikeClickCount >= notCountValue) {
                        disLikeClickCount = 0;
                    }
                    // Counts are parsed from the model on each click, so they include changes made
                    // by earlier clicks.
                    ImageView image = (ImageView) ((AQuery) aq.id(R.id.bollywood_speedometer)).getImageView();
                    if (bollywoodStyleCheckFeed.getLikeCount() != null && !bollywoodStyleCheckFeed.getLikeCount().trim().isEmpty()) {
                        count = Integer.parseInt(bollywoodStyleCheckFeed.getLikeCount());
                    }
                    if (bollywoodStyleCheckFeed.getDisLikeCount() != null && !bollywoodStyleCheckFeed.getDisLikeCount().trim().isEmpty()) {
                        disLikeCount = Integer.parseInt(bollywoodStyleCheckFeed.getDisLikeCount());
                    }
                    switch (v.getId()) {
                        case R.id.bollywood_hot:
                            // A Hot click does something unless the item is already liked and not
                            // disliked; repeated Hot clicks therefore count once.
                            if (!bollywoodStyleCheckFeed.isLiked() || bollywoodStyleCheckFeed.isDisLiked()) {
                                count = count + 1;

                                ++likeClickCount;
                                bollywoodStyleCheckFeed.setLikeCount(count + "");
                                ((AQuery) aq.id(R.id.bollywood_hot)).image(R.drawable.bwood_hot_tick);
                                bollywoodStyleCheckFeed.setLiked(true);
                                // This call sees the item as liked while the disliked flag is
                                // still set, because that flag is cleared only afterwards.
                                DisplayUtils.likeDislikeBollywood(layoutInflater.getContext(), bollywoodStyleCheckFeed, "hot_event", likeClickCount);
                                GoogleAPIUtil.getInstance().trackEvent(HOT_NOT_SCREEN,
                                        "Hot_Clicked", bollywoodStyleCheckFeed.getTitle());

                                // Switching from Not to Hot also takes back the earlier Not vote
                                // and its tick.
                                if (bollywoodStyleCheckFeed.isDisLiked()) {
                                    disLikeCount = disLikeCount - 1;
                                    bollywoodStyleCheckFeed.setDisLikeCount(disLikeCount + "");
                                    bollywoodStyleCheckFeed.setDisLiked(false);
                                    ((AQuery) aq.id(R.id.bollywood_not)).image(R.drawable.bwood_not);
                                }
                                // The gauge only moves once either count reaches 5; below that it
                                // stays at 3. For example, Hot 3 and Not 2 gives 3, while Hot 5
                                // and Not 5 asks DisplayUtils.getHotNotProportion.
                                if (count < 5 && disLikeCount < 5) {
                                    proportion = 3;
                                } else {
                                    proportion = DisplayUtils.getHotNotProportion(count, disLikeCount);
                                }
                                startMeterAnimation("hot_event", image, proportion);
                            }
                            break;

                        case R.id.bollywood_not:
                            // A Not click does something unless the item is already disliked and
                            // not liked.
                            if (bollywoodStyleCheckFeed.isLiked() || !bollywoodStyleCheckFeed.isDisLiked()) {
                                disLikeCount = disLikeCount + 1;

                                ++disLikeClickCount;
                                bollywoodStyleCheckFeed.setDisLikeCount(disLikeCount + "");

                                ((AQuery) aq.id(R.id.bollywood_not)).image(R.drawable.bwood_not_tick);
                                // This call runs before setDisLiked(true), so it sees the item as
                                // not yet disliked, and as still liked if it was.
                                DisplayUtils.likeDislikeBollywood(layoutInflater.getContext(), bollywoodStyleCheckFeed, "not_event", disLikeClickCount);
                                GoogleAPIUtil.getInstance().trackEvent(HOT_NOT_SCREEN,
                                        "Not_Clicked", bollywoodStyleCheckFeed.getTitle());
                                bollywoodStyleCheckFeed.setDisLiked(true);

                                // Switching from Hot to Not takes back the earlier Hot vote and
                                // its tick.
                                if (bollywoodStyleCheckFeed.isLiked()) {
                                    count = count - 1;
                                    bollywoodStyleCheckFeed.setLikeCount(count + "");
                                    bollywoodStyleCheckFeed.setLiked(false);
                                    ((AQuery) aq.id(R.id.bollywood_hot)).image(R.drawable.bwood_hot);
                                }
                                // Uses the same threshold rule as the Hot branch, applied to the
                                // counts after the switch.
                                if (count < 5 && disLikeCount < 5) {
                                    proportion = 3;
                                } else {
                                    proportion = DisplayUtils.getHotNotProportion(count, disLikeCount);
                                }
                                startMeterAnimation("not_event", image, proportion);
                            }
                            break;

                        case R.id.hot_not_comments_info:
                            PostCommentFragment postComment =
                                    new PostCommentFragment(bollywoodStyleCheckFeed, "BollywoodStyleCheck", fragmentActivity, v);
                            DisplayUtils.showFragment(fragmentActivity, postComment, "postcommentfragment");
                            break;

                        // Unlike the blog share, this one sends no analytics event.
                        case R.id.hot_not_share:
                            Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().get("bollywood_share_title", "Loved reading about it."));
                            share.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("bollywood_share_description", ""));
                            fragmentActivity.startActivity(Intent.createChooser(share, "Share via social"));
                            break;
                    }
                }
            };
            // All four controls share one listener, which tells them apart by view id.
            aq.id(R.id.bollywood_hot).getView().setOnClickListener(clickListener);
            aq.id(R.id.bollywood_not).getView().setOnClickListener(clickListener);
            aq.id(R.id.hot_not_comments_info).getView().setOnClickListener(clickListener);
            aq.id(R.id.hot_not_share).getView().setOnClickListener(clickListener);

            // renderBollywoodStyleCheck gets true on the first render of this position and false
            // afterwards, with the same skip for positions 0 and 1 below API 19.
            boolean needLoading = !loadedImagesBollywood.get(position);

            if (needLoading) {
                loadedImagesBollywood.set(position, true);
                DisplayUtils.renderBollywoodStyleCheck(convertView, bollywoodStyleCheckFeed, true);
            } else {
                boolean old = (position <= 1) && (Build.VERSION.SDK_INT < 19);
                if (!old) {
                    DisplayUtils.renderBollywoodStyleCheck(convertView, bollywoodStyleCheckFeed, false);
                }
            }
        }
        return convertView;
    }

    /**
     * Applies the same proportion rule as the click handler, with counts below 5 on both sides
     * fixed at 3, and shows the drawable named red_ plus the proportion. A proportion with no
     * matching drawable makes getIdentifier return 0.
     */
    private void setSpeedometerImage(AQuery aq, BollywoodStyleCheck bollywoodStyleCheckFeed) {
        int count = 0, disLikeCount = 0, proportion = 3;
        if (bollywoodStyleCheckFeed.getLikeCount() != null && !bollywoodStyleCheckFeed.getLikeCount().trim().isEmpty()) {
            count = Integer.parseInt(bollywoodStyleCheckFeed.getLikeCount());
        }
        if (bollywoodStyleCheckFeed.getDisLikeCount() != null && !bollywoodStyleCheckFeed.getDisLikeCount().trim().isEmpty()) {
            disLikeCount = Integer.parseInt(bollywoodStyleCheckFeed.getDisLikeCount());
        }
        if (count < 5 && disLikeCount < 5) {
            proportion = 3;
        } else {
            proportion = DisplayUtils.getHotNotProportion(count, disLikeCount);
        }

        // "%01d" adds no padding for single digits, so proportion 3 gives "red_3".
        String drawableResName = "red_" + String.format("%01d", proportion);
        int resourceId =
                fragmentActivity.getApplicationContext().getResources()
                        .getIdentifier(drawableResName, "drawable",
                                fragmentActivity.getPackageName());
        ((AQuery) aq.id(R.id.bollywood_speedometer)).image(resourceId);
    }

    /**
     * Builds a frame animation for the poll gauge. A Hot click sweeps from red_0 up to red_5, and
     * a Not click sweeps from red_5 down to red_0. A final frame then holds the given proportion.
     * Each frame lasts 200 ms, so the seven frames take 1.4 seconds.
     */
    private void startMeterAnimation(String event, ImageView image, int proportion) {
        Resources res = fragmentActivity.getApplicationContext().getResources();
        final AnimationDrawable hot_not_animation = new AnimationDrawable();
        // One-shot, so the animation stops on its last frame, the proportion, instead of looping
        // back to the start of the sweep.
        hot_not_animation.setOneShot(true);
        if (event.equals("hot_event")) {
            for (int i = 0; i <= 5; i++) {
                String drawableResName = "red_" + String.format("%01d", i);
                int resourceId =
                        res.getIdentifier(drawableResName, "drawable",
                                fragmentActivity.getPackageName());
                // Every red_0 to red_5 drawable must exist; a missing one makes getIdentifier
                // return 0, and getDrawable then throws Resources.NotFoundException.
                hot_not_animation.addFrame(res.getDrawable(resourceId), 200);
            }
        } else {
            for (int i = 5; i >= 0; i--) {
                String drawableResName = "red_" + String.format("%01d", i);
                int resourceId =
                        res.getIdentifier(drawableResName, "drawable",
                                fragmentActivity.getPackageName());
                hot_not_animation.addFrame(res.getDrawable(resourceId), 200);
            }
        }
        // Appended after the sweep, so the gauge comes to rest on the computed proportion.
        String drawableResName = "red_" + String.format("%01d", proportion);
        int resourceId =
                res.getIdentifier(drawableResName, "drawable",
                        fragmentActivity.getPackageName());
        hot_not_animation.addFrame(res.getDrawable(resourceId), 200);

        image.setImageDrawable(hot_not_animation);
        // Starting is posted to the view's queue, so it runs after the drawable has been set on
        // the image. stop comes first because AnimationDrawable.start does nothing while the
        // animation is already running, so this makes each click replay from the first frame.
        image.post(new Runnable() {

            @Override
            public void run() {
                hot_not_animation.stop();
                hot_not_animation.start();
            }
        });
    }

    public void setFirstElement(View v) {
        this.anotherHeaderView = v;
    }

    private void renderProductData(View convertView, Product product, LayoutInflater inflater) {
        DisplayUtils.renderBasicProductDetails_grid(convertView, product, inflater, "category");

        View pricePanelLayout = convertView.findViewById(R.id.product_price_details);
    }
}
