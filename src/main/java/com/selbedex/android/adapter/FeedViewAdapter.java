/*
 * Builds the rows of an endless feed that mixes products, promotions, blog posts and hot-or-not
 * style checks, choosing a layout and its bindings by the runtime type of each item. The inherited
 * adapter calls doGetView for every row. That method inflates or reuses a view and then wires
 * like, share, comment and open actions for the item. Four lists hold per-position state, one
 * entry per item: a soft view cache and three first-render flags. addAll and clear keep those
 * lists the same length as the items. The hot and not tap counters are shared by every style-check
 * row.
 */
package com.selbedex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.selbedex.android.R;
import com.selbedex.android.fragment.PostCommentFragment;
import com.selbedex.android.fragment.SelbedexWebViewFragment;
import com.selbedex.android.listener.CollectionListener;
import com.selbedex.android.model.BlogFeed;
import com.selbedex.android.model.BollywoodStyleCheck;
import com.selbedex.android.model.FeedItem;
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

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for a mixed feed of Product, Promotion, BlogFeed and BollywoodStyleCheck items. Every
 * method first asks EvdezoCrashReporter for a patch, and when one is returned it runs instead of
 * the method body, which then does nothing else.
 */
@EvdezoInclude
public class FeedViewAdapter extends EndlessListAdapter<FeedItem> {
    /**
     * Soft-cached product row views, indexed by feed position. A null slot or a cleared reference
     * makes doGetView inflate again. Only product rows are ever stored here.
     */
    private ArrayList<SoftReference<View>> cachedViews = new ArrayList<SoftReference<View>>();
    /**
     * True once a product's image has gone through displayProductImage. Later binds of that
     * position load the big image URL instead.
     */
    private ArrayList<Boolean> imageLoaded = new ArrayList<Boolean>();
    /**
     * First-render flag per position for style-check rows. It decides whether
     * renderBollywoodStyleCheck is passed true (first time) or false.
     */
    private ArrayList<Boolean> renderedFlags = new ArrayList<Boolean>();
    /**
     * First-render flag per position for blog rows, with the same true-then-false use for
     * renderFeedBlog.
     */
    private ArrayList<Boolean> blogRenderedFlags = new ArrayList<Boolean>();
    private LayoutInflater inflater;
    private FragmentActivity activity;
    /**
     * Taps on "not" across all style-check rows. It wraps to 0 once it reaches the not_count_value
     * limit and is passed to likeDislikeBollywood.
     */
    private int notCount;
    /**
     * Taps on "hot" across all style-check rows. It wraps to 0 once it reaches the hot_count_value
     * limit, for example at 6 with the default, so the next tap sends 1.
     */
    private int hotCount;
    /**
     * Shared click handler for the add and remove collection buttons on every product row. It is
     * created only by the grid constructor.
     */
    public CollectionListener collectionListener = null;
    /**
     * Feed address that UrlUtil.isFourFeedCategory checks to pick the featured grid layout and the
     * anchoring of the price and collection views.
     */
    String feedUrl;

    /**
     * List-view constructor. It sets only the loading layout and leaves activity, inflater,
     * feedUrl and collectionListener null.
     */
    public FeedViewAdapter(Activity activity, ListView list) {
        super(activity, list, R.layout.loading_new);
    }

    /**
     * Grid constructor. It supplies the activity used for sharing, fragments and resource lookup,
     * and the inflater used for blog and style-check rows.
     */
    public FeedViewAdapter(LayoutInflater inflater, GridViewWithHeaderAndFooter list, FragmentActivity activity, String feedUrl) {
        super(inflater, list, R.layout.loading_new);
        collectionListener = new CollectionListener(inflater);
        this.activity = activity;
        this.inflater = inflater;
        this.hotCount = 0;
        notCount = 0;
        this.feedUrl = feedUrl;
    }

    @Override
    public void addAll(List<FeedItem> items) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewAdapter.class, "addAll", List.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{items}).toPatchJoinPoint());
            return;
        }
        // The parent adds the items first. Then one slot per new item is appended to each parallel
        // list, so that get(position) and set(position) in doGetView stay in range.
        super.addAll(items);
        for (int i = 0; i < items.size(); i++) {
            this.cachedViews.add(null);
            this.imageLoaded.add(false);
            this.renderedFlags.add(false);
            this.blogRenderedFlags.add(false);
        }
    }

    /**
     * Redraws visible rows without touching the caches or flags, so cached product views and
     * first-render flags survive the refresh.
     */
    public void flushAndNotify() {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewAdapter.class, "flushAndNotify", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewAdapter.class, "clear", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // Empties the items together with all four parallel lists, so that a later addAll starts
        // them again at index 0 aligned with the items.
        super.clear();
        this.cachedViews.clear();
        this.imageLoaded.clear();
        this.renderedFlags.clear();
        this.blogRenderedFlags.clear();
    }

    @Override
    protected View doGetView(int position, View convertView, ViewGroup parent) {
        // The lookup key is the method name plus its parameter types. When a replacement is found,
        // its result is cast to View and returned as the row.
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewAdapter.class, "doGetView", int.class, View.class, ViewGroup.class);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(position), convertView, parent}).toPatchJoinPoint());
        }
        View view = null;
        // convertView is never used. A product row comes back only from this soft cache, and every
        // other row type is inflated again.
        SoftReference<View> reference = cachedViews.get(position);
        if (reference != null) {
            view = reference.get();
        }
        FeedItem item = getItem(position);

        if (item instanceof Product) {
            final Product product = (Product) item;
            if (view == null) {
                LayoutInflater vi = LayoutInflater.from(getListView().getContext());
                // Look products use the recommendation layout and all other products use the plain
                // feed layout. A cached view keeps whichever was inflated first.
                if (product.isLook()) {
                    view = vi.inflate(R.layout.item_rec_feed_view, parent, false);
                } else {
                    view = vi.inflate(R.layout.item_feed_view, parent, false);
                }

                Log.d("DevUser", "feedUrl" + feedUrl);

                // In featured feeds the row gets a fixed height and the container loses its
                // margins, giving a uniform grid cell.
                Boolean isFeatured = UrlUtil.isFourFeedCategory(feedUrl);
                if (isFeatured) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = 1000;
                    view.setLayoutParams(lp);
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) view.findViewById(R.id.item_container).getLayoutParams();
                    lp1.setMargins(0, 0, 0, 0);
                    view.findViewById(R.id.item_container).setLayoutParams(lp1);
                }

                // The position is kept as the view's tag, so click handlers elsewhere can recover
                // which item the view shows.
                view.setTag(position);

                View imageView = view.findViewById(R.id.image);
                // The sizing block runs only when the image's width-to-height ratio differs from
                // the layout's declared ratio, compared as floats.
                if ((float) product.getImageWidth() / product.getImageHeight() != (float) View.MeasureSpec.getSize(imageView.getLayoutParams().width) / View.MeasureSpec.getSize(imageView.getLayoutParams().height)) {
                    if (imageView != null) {
                        ImageView iv = (ImageView) imageView;
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Height follows the image's aspect ratio scaled to 450 dp, then converted
                        // to pixels. For example, a 600-high, 300-wide image gives 600 / 300 * 450
                        // = 900 dp.
                        imageView.getLayoutParams().height = DisplayUtils.dpToPixel(
                                (int) (((double) product.getImageHeight() / (double) product.getImageWidth()) * 450), imageView.getContext());

                        if (activity != null) {
                            // Images shorter than 500 or narrower than the window minus 10 dp are
                            // shown whole (FIT_CENTER) at their own height minus 10, converted
                            // from dp, instead of being cropped.
                            if (product.getImageHeight() < 500
                                    || product.getImageWidth() < (DisplayUtils.getWindowWidth(activity) - DisplayUtils.dpToPixel(10, imageView.getContext()))) {
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView.getLayoutParams().height = DisplayUtils.dpToPixel((product.getImageHeight() - 10), imageView.getContext());
                            }
                        }
                    }
                }

                renderProductDetails(view, product, vi);

                // On API 19 and above, rows past position 100 are not soft-cached and are inflated
                // again each time. Positions up to 100, and every position on older APIs, are
                // cached.
                if (position > 100 && (Build.VERSION.SDK_INT >= 19)) {
                    // do nothing
                } else {
                    cachedViews.set(position, new SoftReference<View>(view));
                }
            }

            final AQuery aq = new AQuery(view);
            // Read before the image is loaded, so that the first bind uses displayProductImage and
            // later binds use the big image URL.
            boolean loadImage = !imageLoaded.get(position);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) aq.id(R.id.product_price_details).getView().getLayoutParams();
            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) aq.id(R.id.add_collections).getView().getLayoutParams();

            // Accessories outside featured feeds place the price below the image and the
            // collection button below the price. All other cases anchor both to the parent's
            // bottom.
            if (product.isAccessory()) {
                Boolean isFeatured = UrlUtil.isFourFeedCategory(feedUrl);
                if (!isFeatured) {
                    param.addRule(RelativeLayout.BELOW, R.id.image);
                    param1.addRule(RelativeLayout.BELOW, R.id.product_price_details);
                } else {
                    param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            } else {
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            aq.id(R.id.product_price_details).getView().setLayoutParams(param);
            aq.id(R.id.add_collections).getView().setLayoutParams(param1);

            // The like icon is set from the product's state on every bind, because a cached view
            // may show a state left by an earlier tap.
            if (product.isLiked()) {
                aq.id(R.id.like_image).image(R.drawable.like_icon);
            } else {
                aq.id(R.id.like_image).image(R.drawable.not_like_icon);
            }

            // A non-empty stamp is shown, and two known stamp texts get their own fixed colors.
            // Any other stamp keeps the layout's default color.
            if (!StringUtils.isEmpty(product.getStamp())) {
                aq.id(R.id.product_stamp_feed).visible().text(product.getStamp());

                if ("PURE SILK".equals(product.getStamp())) {
                    aq.id(R.id.product_stamp_feed).textColor(Color.parseColor("#3232FF"));
                } else if ("FACTORY PRICE".equals(product.getStamp())) {
                    aq.id(R.id.product_stamp_feed).textColor(Color.parseColor("#FF0000"));
                }
            } else {
                aq.id(R.id.product_stamp_feed).gone();
            }

            // like details container and like count
            if (aq.id(R.id.like_details_container).getView() != null) {
                // Featured feeds give the like container a transparent background and hide the
                // stamp, overriding the stamp visibility set just above.
                Boolean isFeatured = UrlUtil.isFourFeedCategory(feedUrl);
                if (isFeatured) {
                    aq.id(R.id.like_details_container).background(R.color.transparent);
                    aq.id(R.id.product_stamp_feed).gone();
                }
                // A new listener is attached on every bind and replaces the earlier one, so it
                // always acts on the product now bound to this view.
                aq.id(R.id.like_details_container).getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inside the anonymous listener, getClass() and this refer to the listener
                        // itself, not the adapter, so the lookup is keyed on the listener class.
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                        if (patch != null) {
                            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                            return;
                        }
                        AQuery aQuery = new AQuery(v);
                        // The icon is flipped from the state before the toggle. Analytics and the
                        // AppsFlyer wishlist event fire only when moving to liked.
                        if (product.isLiked()) {
                            aQuery.id(R.id.like_image).image(R.drawable.not_like_icon);
                        } else {
                            aQuery.id(R.id.like_image).image(R.drawable.like_icon);
                            //Analytics
                            HashMap<String, String> classicTapParam = new HashMap<String, String>();
                            classicTapParam.put("Product ID", product.getProductId() + "");
                            classicTapParam.put("Source", "Category Page");

                            CommonAnalyticsUtil.getInstance().trackEvent("Product Love Listed", classicTapParam);
                            classicTapParam.clear();

                            //Appsflyer
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("Product ID", product.getProductId());
                            eventValue.put("Price", product.getPrice());

                            AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "Add to Wishlist", eventValue);
                            eventValue.clear();
                        }
                        // DisplayUtils.likeDislike is called after the icon flip. The count shown
                        // next is read from the product after that call and is formatted only when
                        // it is non-null; otherwise null is set as the text.
                        DisplayUtils.likeDislike(inflater.getContext(), product, v);
                        String likeCountVal = null;
                        if (product.getLikeCount() != null) {
                            likeCountVal = DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount()));
                        }
                        aq.id(R.id.like_count_text).text(likeCountVal);
                    }
                });
            }

            // Marks the image as loaded only after the first full display, so a row that fails
            // before this line retries the full path on its next bind.
            if (loadImage) {
                ImageUtil.displayProductImage(aq.id(R.id.image), product, Float.MAX_VALUE);
                imageLoaded.set(position, true);
            } else {
                ImageUtil.loadImage(aq.id(R.id.image), ImageUtil.getBigImageUrl(product));
            }

            // Collection controls are shown only when the is_stylist config value exists and its
            // text parses as true. Both buttons carry the product id as tag for
            // collectionListener.
            if (AppConfig.getInstance().getObject("is_stylist") != null && Boolean.parseBoolean(AppConfig.getInstance().getObject("is_stylist").toString())) {
                view.findViewById(R.id.add_collections).setVisibility(View.VISIBLE);
                view.findViewById(R.id.add_collections).setTag(product.getProductId());
                view.findViewById(R.id.add_collections).setOnClickListener(collectionListener);

                view.findViewById(R.id.remove_collection_product).setVisibility(View.VISIBLE);
                view.findViewById(R.id.remove_collection_product).setTag(product.getProductId());
                view.findViewById(R.id.remove_collection_product).setOnClickListener(collectionListener);
            }
        }
        else if (item instanceof Promotion) {
            Promotion promotion = (Promotion) item;
            if (view == null) {
                LayoutInflater vi = LayoutInflater.from(getListView().getContext());

                // Collection type "3" selects the flash-sale layout and renderer. Every other type
                // uses the coupon layout.
                if (promotion.getCollectionType().equals("3")) {
                    view = vi.inflate(R.layout.partial_feed_view_flash_sale, parent, false);
                    DisplayUtils.renderFlashPromotion(view, promotion);
                } else {
                    view = vi.inflate(R.layout.partial_feed_view_coupon, parent, false);
                    DisplayUtils.renderPromotion(view, promotion);
                }
            }
            // The tag is set outside the null check, so it is set even when the view came from the
            // cache.
            view.setTag(position);

        } else if (item instanceof BlogFeed) {
            final BlogFeed blog = (BlogFeed) item;
            // Blog rows are inflated fresh on each call. The icons below are reset to defaults
            // before the item's own state and images are applied.
            view = inflater.inflate(R.layout.feed_blog, parent, false);
            final AQuery blog_aq = new AQuery(view);

            blog_aq.id(R.id.blog_logo).image(R.drawable.app_icon);
            blog_aq.id(R.id.blog_big_image_layout).background(R.drawable.border);
            blog_aq.id(R.id.blog_big_image).image(R.drawable.app_icon);
            blog_aq.id(R.id.blog_like).image(R.drawable.not_like_icon);
            blog_aq.id(R.id.blog_share).image(R.drawable.share_social);
            blog_aq.id(R.id.blog_comments).image(R.drawable.comments_icon);

            // The like icon follows the blog's stored liked state, which the like tap below
            // updates in place on the BlogFeed object.
            if (blog.isLiked()) {
                blog_aq.id(R.id.blog_like).image(R.drawable.like_icon);
            } else {
                blog_aq.id(R.id.blog_like).image(R.drawable.not_like_icon);
            }

            // One listener serves all blog controls and dispatches on the clicked view's id. It
            // captures the blog and this row's AQuery, so updates land on the row it was created
            // for.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (patch != null) {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                        return;
                    }
                    Intent intent;
                    switch (v.getId()) {
                        case R.id.blog_share:
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");

                            // Share subject and body come from config keys, falling back to a
                            // fixed phrase and to the blog's link.
                            String title = AppConfig.getInstance().get("blog_share_title", "Loved reading about it.");
                            String description = AppConfig.getInstance().get("blog_share_description", blog.getLink());
                            intent.putExtra(Intent.EXTRA_SUBJECT, title);
                            intent.putExtra(Intent.EXTRA_TEXT, description);
                            activity.startActivity(Intent.createChooser(intent, "Share via social"));
                            GoogleAPIUtil.getInstance().trackEvent("BLOG_EVENTS", "Blog_Share", blog.getTitle());
                            break;
                        case R.id.blog_comment_info:
                            // Opens the comment screen for this blog, passing the tapped view so
                            // the fragment can refer back to it.
                            PostCommentFragment postCommentFragment = new PostCommentFragment(blog, "BlogPostContent", activity, v);
                            DisplayUtils.showFragment(activity, postCommentFragment, "postcommentfragment");
                            break;
                        case R.id.blog_like_info:
                            AQuery aQuery = new AQuery(v);

                            // A null or blank count is treated as 0 before the toggle adjusts it
                            // by one.
                            int likeCount = 0;
                            if (blog.getLikeCount() != null && !blog.getLikeCount().trim().isEmpty()) {
                                likeCount = Integer.parseInt(blog.getLikeCount());
                            }

                            // Unliking lowers the count and liking raises it. Either way the new
                            // state and count are written back to the blog so that later binds
                            // show them.
                            if (blog.isLiked()) {
                                likeCount = likeCount - 1;
                                blog_aq.id(R.id.blog_like_count).text(likeCount + " Likes");
                                aQuery.id(R.id.blog_like).image(R.drawable.not_like_icon);
                                DisplayUtils.likeDislike(inflater.getContext(), blog, v);
                                blog.setLiked(false);
                            } else {
                                likeCount = likeCount + 1;
                                aQuery.id(R.id.blog_like).image(R.drawable.like_icon);
                                DisplayUtils.likeDislike(inflater.getContext(), blog, v);
                                blog.setLiked(true);
                                GoogleAPIUtil.getInstance().trackEvent("BLOG_EVENTS", "Blog_Like", blog.getTitle());
                            }
                            // Stored as text because the model keeps like counts as strings.
                            blog.setLikeCount(likeCount + "");

                            // A count of 1 reads "1 Like", higher counts use "Likes", and 0 or
                            // below hides the label. For example, unliking at 1 gives 0, so the
                            // label is hidden.
                            if (likeCount > 0) {
                                blog_aq.id(R.id.blog_like_count).getView().setVisibility(View.VISIBLE);
                                if (likeCount == 1) {
                                    blog_aq.id(R.id.blog_like_count).text(likeCount + " Like");
                                } else {
                                    blog_aq.id(R.id.blog_like_count).text(likeCount + " Likes");
                                }
                            } else {
                                blog_aq.id(R.id.blog_like_count).getView().setVisibility(View.GONE);
                            }
                            break;
                        // Tapping the title area or the big image opens the blog link in the
                        // in-app web view.
                        case R.id.title_category_layout:
                        case R.id.blog_big_image:
                            SelbedexWebViewFragment myfrag = new SelbedexWebViewFragment("" + blog.getLink(), null);
                            DisplayUtils.showFragment(activity, myfrag, "openblog");
                            GoogleAPIUtil.getInstance().trackEvent("BLOG_EVENTS", "Blog_Visit", blog.getTitle());
                            break;
                    }
                }
            };

            blog_aq.id(R.id.blog_like_info).getView().setOnClickListener(listener);
            blog_aq.id(R.id.blog_share).getView().setOnClickListener(listener);
            // The big image carries the blog link as its tag before the shared listener is
            // attached.
            blog_aq.id(R.id.blog_big_image).getView().setTag(blog.getLink());
            blog_aq.id(R.id.blog_big_image).getView().setOnClickListener(listener);
            blog_aq.id(R.id.title_category_layout).getView().setOnClickListener(listener);
            blog_aq.id(R.id.blog_comment_info).getView().setOnClickListener(listener);

            // The first bind of a position renders with true and records the flag. Later binds
            // render with false.
            if (!blogRenderedFlags.get(position)) {
                blogRenderedFlags.set(position, true);
                DisplayUtils.renderFeedBlog(view, blog, true);
            } else {
                // do not use blob iamge for the first and second items
                boolean blobImageProblem = (Build.VERSION.SDK_INT < 19);
                // On APIs below 19, re-renders of positions 0 and 1 are skipped entirely, leaving
                // those rows with only the defaults set above.
                boolean callImageLoader = (position <= 1 && blobImageProblem);
                if (!callImageLoader)
                    DisplayUtils.renderFeedBlog(view, blog, false);
            }
        } else if (item instanceof BollywoodStyleCheck) {
            final BollywoodStyleCheck check = (BollywoodStyleCheck) item;

            // Style-check rows are also inflated fresh each time, then reset to the default image,
            // speedometer and share icon.
            view = inflater.inflate(R.layout.feed_bollywood_check_item, parent, false);

            AQuery aq = new AQuery(view);
            aq.id(R.id.bollywood_big_image).image(R.drawable.app_icon);
            aq.id(R.id.bollywood_speedometer).image(R.drawable.bwood_center);
            aq.id(R.id.hot_not_share).image(R.drawable.share_icon);

            //show speedometer if values are already provided
            setSpeedometer(aq, check);

            //show hot not
            if (check.isLiked()) {
                aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot_tick);
                aq.id(R.id.bollywood_not).image(R.drawable.bwood_not);
            } else if (check.isDisLiked()) {
                aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot);
                aq.id(R.id.bollywood_not).image(R.drawable.bwood_not_tick);
            } else {
                aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot);
                aq.id(R.id.bollywood_not).image(R.drawable.bwood_not);
            }

            // Wrap limits for the shared hot and not counters, read from config with defaults 6
            // and 8. A non-numeric config value throws NumberFormatException here.
            final int hotCountValue = Integer.parseInt(AppConfig.getInstance().get("hot_count_value", "6"));
            final int notCountValue = Integer.parseInt(AppConfig.getInstance().get("not_count_value", "8"));

            // Listener for the hot, not, comment and share controls. The fields hold the counts
            // parsed on each tap and the speedometer view it animates.
            View.OnClickListener listener = new View.OnClickListener() {
                int likeCount, dislikeCount;
                ImageView bollywood_speedometer;

                @Override
                public void onClick(View v) {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (patch != null) {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                        return;
                    }
                    // Counters wrap before they are incremented. For example, with the default
                    // limit 6, a hotCount of 6 becomes 0 and then 1 for this tap.
                    if (hotCount >= hotCountValue)
                        hotCount = 0;
                    if (notCount >= notCountValue)
                        notCount = 0;

                    // Looked up through this row's AQuery, so the animation targets the
                    // speedometer of the row the listener was built for.
                    bollywood_speedometer = aq.id(R.id.bollywood_speedometer).getImageView();

                    // Counts are parsed again from the model on every tap. Null or blank counts as
                    // 0.
                    likeCount = (check.getLikeCount() != null && !check.getLikeCount().trim().isEmpty()) ? Integer.parseInt(check.getLikeCount()) : 0;
                    dislikeCount = (check.getDisLikeCount() != null && !check.getDisLikeCount().trim().isEmpty()) ? Integer.parseInt(check.getDisLikeCount()) : 0;

                    int proportion;

                    switch (v.getId()) {
                        case R.id.hot_not_comments_info:
                            PostCommentFragment postCommentFragment = new PostCommentFragment(check, "BollywoodStyleCheck", activity, v);
                            DisplayUtils.showFragment(activity, postCommentFragment, "postcommentfragment");
                            break;
                        case R.id.bollywood_hot:
                            // Runs when the item is not liked, or when it is flagged both liked
                            // and disliked. A second hot tap on a plainly liked item changes
                            // nothing.
                            if ((!check.isLiked()) || (check.isLiked() && check.isDisLiked())) {
                                likeCount = likeCount + 1;
                                hotCount = hotCount + 1;
                                check.setLikeCount(likeCount + "");
                                aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot_tick);

                                check.setLiked(true);
                                DisplayUtils.likeDislikeBollywood(inflater.getContext(), check, "hot_event", hotCount);
                                GoogleAPIUtil.getInstance().trackEvent("HOT_NOT_EVENTS", "Hot_Clicked", check.getTitle());

                                // Moving from not to hot removes one dislike as well, so each item
                                // holds at most one of the two votes.
                                if (check.isDisLiked()) {
                                    dislikeCount = dislikeCount - 1;
                                    check.setDisLikeCount(dislikeCount + "");
                                    check.setDisLiked(false);
                                    aq.id(R.id.bollywood_not).image(R.drawable.bwood_not);
                                }

                                // Below 5 votes on each side, the speedometer stays at the middle
                                // frame 3. For example, 3 likes and 4 dislikes give 3, while 10
                                // likes and 2 dislikes use getHotNotProportion.
                                if (likeCount < 5 && dislikeCount < 5)
                                    proportion = 3;
                                else
                                    proportion = DisplayUtils.getHotNotProportion(likeCount, dislikeCount);

                                animateSpeedometer("hot_event", bollywood_speedometer, proportion);
                            }
                            break;
                        case R.id.bollywood_not:
                            // Runs when the item is liked or not yet disliked, so a repeat not tap
                            // on a plainly disliked item changes nothing.
                            if (check.isLiked() || check.isDisLiked() == false) {
                                dislikeCount = dislikeCount + 1;
                                notCount = notCount + 1;
                                check.setDisLikeCount(dislikeCount + "");
                                aq.id(R.id.bollywood_not).image(R.drawable.bwood_not_tick);

                                DisplayUtils.likeDislikeBollywood(inflater.getContext(), check, "not_event", notCount);
                                GoogleAPIUtil.getInstance().trackEvent("HOT_NOT_EVENTS", "Not_Clicked", check.getTitle());

                                check.setDisLiked(true);
                                // Moving from hot to not removes one like, mirroring the hot
                                // branch.
                                if (check.isLiked()) {
                                    likeCount = likeCount - 1;
                                    check.setLikeCount(likeCount + "");
                                    check.setLiked(false);
                                    aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot);
                                }

                                if (likeCount < 5 && dislikeCount < 5)
                                    proportion = 3;
                                else
                                    proportion = DisplayUtils.getHotNotProportion(likeCount, dislikeCount);

                                animateSpeedometer("not_event", bollywood_speedometer, proportion);
                            }
                            break;
                        // Share text comes from config keys, with an empty body as the fallback.
                        case R.id.hot_not_share:
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");

                            String hotNotTitle = AppConfig.getInstance().get("bollywood_share_title", "Loved reading about it.");
                            String hotNotDescription = AppConfig.getInstance().get("bollywood_share_description", "");
                            intent.putExtra(Intent.EXTRA_SUBJECT, hotNotTitle);
                            intent.putExtra(Intent.EXTRA_TEXT, hotNotDescription);

                            activity.startActivity(Intent.createChooser(intent, "Share via social"));
                            break;
                    }
                }

            };

            // The same listener handles all four controls and tells them apart by view id.
            aq.id(R.id.bollywood_hot).getView().setOnClickListener(listener);
            aq.id(R.id.bollywood_not).getView().setOnClickListener(listener);
            aq.id(R.id.hot_not_comments_info).getView().setOnClickListener(listener);
            aq.id(R.id.hot_not_share).getView().setOnClickListener(listener);

            // The same first-render pattern as blog rows: true on the first bind, false
            // afterwards, with API levels below 19 skipping re-renders of positions 0 and 1.
            if (!renderedFlags.get(position)) {
                renderedFlags.set(position, true);
                DisplayUtils.renderBollywoodStyleCheck(view, check, true);
            } else {
                // do not use blob iamge for the first and second items
                boolean blobImageProblem = (Build.VERSION.SDK_INT < 19);
                boolean callImageLoader = (position <= 1 && blobImageProblem);
                if (!callImageLoader)
                    DisplayUtils.renderBollywoodStyleCheck(view, check, false);
            }
        }

        // Returns null when the item is none of the four handled types.
        return view;
    }

    /**
     * Sets the still speedometer frame from stored counts, using the same under-5 rule as a tap.
     * The lookup name "a" and the parameter types form its replacement key.
     */
    private void setSpeedometer(AQuery aq, BollywoodStyleCheck check) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewAdapter.class, "a", AQuery.class, BollywoodStyleCheck.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{aq, check}).toPatchJoinPoint());
            return;
        }
        // A null or blank count counts as 0. A non-numeric string throws NumberFormatException.
        int likeCount = (check.getLikeCount() != null && !check.getLikeCount().trim().isEmpty()) ? Integer.parseInt(check.getLikeCount()) : 0;
        int dislikeCount = (check.getDisLikeCount() != null && !check.getDisLikeCount().trim().isEmpty()) ? Integer.parseInt(check.getDisLikeCount()) : 0;

        int proportionResult;
        if (likeCount < 5 && dislikeCount < 5)
            proportionResult = 3;
        else
            proportionResult = DisplayUtils.getHotNotProportion(likeCount, dislikeCount);

        // The frame name is "red_" plus the proportion. "%01d" sets only a minimum width of one
        // digit, so 3 gives "red_3" and 12 gives "red_12".
        String successimage = "red_" + String.format("%01d", proportionResult);
        Resources resources = activity.getApplicationContext().getResources();
        // Resolved by name at run time. getIdentifier returns 0 when no drawable has that name.
        final int resourceId = resources.getIdentifier(successimage, "drawable", activity.getPackageName());

        aq.id(R.id.bollywood_speedometer).image(resourceId);
    }


    /**
     * Plays a one-shot sweep across frames 0 to 5, upward for hot and downward for not, then
     * settles on the frame for the given proportion.
     */
    private void animateSpeedometer(String action, ImageView bollywood_speedometer, int proportionResult) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewAdapter.class, "a", String.class, ImageView.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{action, bollywood_speedometer, new Integer(proportionResult)}).toPatchJoinPoint());
            return;
        }
        // Any exception, such as a frame name that resolves to no drawable, is caught and ignored,
        // and the speedometer keeps its current image.
        try {
            Resources resources = activity.getApplicationContext().getResources();
            int resourceId;
            // One-shot, so the animation stops on its last frame, the proportion frame, instead of
            // looping.
            final AnimationDrawable animation = new AnimationDrawable();
            animation.setOneShot(true);

            // A hot tap adds red_0 through red_5. Any other action adds red_5 down to red_0. With
            // the final frame there are 7 frames at 200 ms each, 1.4 seconds in all.
            if (action.equals("hot_event")) {
                for (int i = 0; i <= 5; i++) {
                    resourceId = resources.getIdentifier("red_" + String.format("%01d", i), "drawable", activity.getPackageName());
                    animation.addFrame(resources.getDrawable(resourceId), 200);
                }
            } else {
                for (int i = 5; i >= 0; i--) {
                    resourceId = resources.getIdentifier("red_" + String.format("%01d", i), "drawable", activity.getPackageName());
                    animation.addFrame(resources.getDrawable(resourceId), 200);
                }
            }

            // The closing frame shows the computed proportion, so the animation ends on the same
            // image setSpeedometer would choose.
            resourceId = resources.getIdentifier("red_" + String.format("%01d", proportionResult), "drawable", activity.getPackageName());
            animation.addFrame(resources.getDrawable(resourceId), 200);

            bollywood_speedometer.setImageDrawable(animation);

            // Start is posted to the view's message queue, so it runs after the drawable has been
            // set on the view.
            bollywood_speedometer.post(new Runnable() {
                @Override
                public void run() {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "run", null);
                    if (patch != null) {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        return;
                    }
                    // Stopping first restarts the one-shot animation from its first frame.
                    animation.stop();
                    animation.start();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Runs once, when a product row is first inflated. Featured feeds use the grid renderer and
     * other feeds the basic one, both with the category source.
     */
    private void renderProductDetails(View view, Product product, LayoutInflater vi) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewAdapter.class, "a", View.class, Product.class, LayoutInflater.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, product, vi}).toPatchJoinPoint());
            return;
        }

        Boolean isFeatured = UrlUtil.isFourFeedCategory(feedUrl);
        if (isFeatured) {
            DisplayUtils.renderGridBasicProductDetails(view, product, vi, "category", false, "false");
        } else {
            DisplayUtils.renderBasicProductDetails(view, product, vi, "category", false, "false");
        }

        View productPriceDetails = view.findViewById(R.id.product_price_details);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) productPriceDetails.getLayoutParams();
        // Only accessories outside featured feeds place the price below the image. doGetView
        // applies the same rule, along with the other anchors, on every bind.
        if (product.isAccessory()) {
            Boolean isFeaturedCategory = UrlUtil.isFourFeedCategory(feedUrl);
            if (!isFeaturedCategory) {
                param.addRule(RelativeLayout.BELOW, R.id.image);
                productPriceDetails.setLayoutParams(param);
            }
        }
    }
}
