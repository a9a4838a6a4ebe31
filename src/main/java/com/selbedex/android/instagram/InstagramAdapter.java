/*
 * A RecyclerView adapter that turns one mixed list into a feed of product cards, style-tip cards
 * and ad slots, with an optional loading row at the end. getItemViewType sorts each position by
 * what its list entry holds. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it and wires its listeners. On product cards, a single tap opens a detail fragment after a
 * short wait, and a double tap toggles the like instead. The like, share and tap actions each send
 * an analytics event through CommonAnalyticsUtil. Callers replace the list and the load-more flag
 * through the setters and must tell the adapter that its data changed.
 */
package com.selbedex.android.instagram;

import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiNative;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.NewProductDetailsFragment;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.ProductAds;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.ColorGenerator;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DeviceInfoUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.JsonParserUtil;
import com.selbedex.android.util.SocialShareUtil;
import com.selbedex.android.util.VtapUtil;
import com.selbedex.android.view.BookMark;
import com.selbedex.android.view.Heart;
import com.selbedex.android.view.ImageViewFresco;
import com.selbedex.android.view.TextDrawable;
import com.newrelic.com.google.gson.Gson;

import especial.core.model.ProductList;
import especial.core.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions 0..size-1 map one to one onto this list, and the loader row comes after them. The
     * list is mixed: entries that are ProductAds become ad rows, and the other entries become
     * product or style-tip rows depending on their filters link.
     */
    List<ProductList.Product> products;
    /**
     * True by default. While true, getItemCount adds one extra position after the list, and
     * getItemViewType reports it as type 3.
     */
    boolean show_loadmore = true;

    /**
     * Only the reference is stored and no notify call is made, so the caller must call
     * notifyDataSetChanged or a similar method afterwards.
     */
    public void setProducts(List<ProductList.Product> products) {
        this.products = products;
    }

    /**
     * Toggling this changes getItemCount by one, so the caller must notify the adapter of the
     * inserted or removed loader row.
     */
    public void setShow_loadmore(boolean show_loadmore) {
        this.show_loadmore = show_loadmore;
    }

    /**
     * A tension of 1 makes the double-tap heart grow a little past its 2x target before it
     * settles. One interpolator is shared by every row.
     */
    OvershootInterpolator interpolator = new OvershootInterpolator(1);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types 0 (product) and 2 (style tip) share one card layout, and the bind step hides the
        // parts a style tip does not use. Type 3 falls to the final else branch and gets the
        // loading layout, and onBindViewHolder never touches it.
        if (viewType == 0 || viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_instagram_1, parent, false);
            viewHolder = new ViewHolder(view);
        } else
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.especial_ads, parent, false);
            viewHolder = new AdsViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.infinite_loading, parent, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Holds the views for both ad paths: the native-ad container and its text and icon views, and
     * a banner AdView. The bind step decides which of these gets filled.
     */
    public static class AdsViewHolder extends RecyclerView.ViewHolder {
        ViewGroup parent;
        ImageViewFresco image;
        TextView text_title;
        TextView text_desc;
        TextView text_cta;
        AdView adView;
        RelativeLayout container;
        View parentView;

        public AdsViewHolder(View view) {
            super(view);
            parent = parent;
            container = (RelativeLayout) view.findViewById(R.id.ads_container_parent);
            text_title = (TextView) view.findViewById(R.id.ads_title);
            text_desc = (TextView) view.findViewById(R.id.ads_desc);
            text_cta = (TextView) view.findViewById(R.id.ads_cta);
            image = (ImageViewFresco) view.findViewById(R.id.ads_icon);
            adView = (AdView) view.findViewById(R.id.adView);
            parentView = (View) view.findViewById(R.id.ads_container_parent_inmobi);
        }
    }

    /**
     * Used for product, style-tip and loading rows. double_tap is the heart overlay that the
     * double-tap animation scales up and down.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageViewFresco image;
        ImageView image_share;
        ImageView image_brand;
        Heart like;
        TextView save;

        TextView text_desc;//title
        TextView text_brand;
        TextView text_price;
        TextView text_original_price;
        TextView text_like;
        ImageView image_rectangle;
        View like_details_container;
        View info;

        View coupon_expiry_msg;
        View buttons;
        BookMark bookmark;
        ImageView double_tap;

        public ViewHolder(View view) {
            super(view);
            image = (ImageViewFresco) view.findViewById(R.id.image);
            image_brand = (ImageView) view.findViewById(R.id.image_brand);
            like = (Heart) view.findViewById(R.id.like);
            image_share = (ImageView) view.findViewById(R.id.image_share);
            double_tap = (ImageView) view.findViewById(R.id.image_double_tap);
            save = (TextView) view.findViewById(R.id.save);
            text_brand = (TextView) view.findViewById(R.id.text_brand);
            text_like = (TextView) view.findViewById(R.id.text_likes);
            text_price = (TextView) view.findViewById(R.id.text_price);
            text_desc = (TextView) view.findViewById(R.id.text_desc);
            text_original_price = (TextView) view.findViewById(R.id.text_original_price);
            like_details_container = view.findViewById(R.id.like_details_container);
            info = view.findViewById(R.id.info);
            coupon_expiry_msg = view.findViewById(R.id.coupon_expiry_msg);
        }
    }


    /**
     * Builds the two-letter badge text for a brand. A null brand gives null. Otherwise the brand
     * is cleaned by StringUtils, split on single spaces and upper-cased. A single word gives its
     * first two letters, for example "nike" gives "NI". Two or more words give the first letter of
     * each of the first two, for example "red tape" gives "RT". Any failure falls back to "VK": an
     * empty or one-letter word, two spaces in a row (which make an empty second word), or a string
     * of spaces only (which splits to a zero-length array).
     */
    public String getBrandTitle(String brand) {
        String title;
        if (brand == null)
            title = null;
        else {
            title = "VK";
            try {

                String[] split = StringUtils.removeCharAndNumbers(brand).split(" ");
                if (split.length == 1) {
                    title = split[0].substring(0, 2).toUpperCase();
                } else if (split.length > 1) {
                    if (split[0].length() > 0) {
                        title = (split[0].substring(0, 1) + split[1].substring(0, 1)).toUpperCase();
                    } else {
                        title = "VK";
                    }
                } else {
                    title = "VK";
                }

            } catch (Exception e) {
                title = "VK";
            }


        }
        return title;
    }

    /**
     * Each branch asks getItemViewType again, so a position is bound with the same rule that chose
     * its layout. Type 3 matches no branch and is left as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final ProductList.Product product = products.get(position);
            viewHolder.text_brand.setText(product.getBrand());
            ColorGenerator generator = ColorGenerator.MATERIAL;
            // A new random color is picked on every bind, so a brand badge can change color when
            // its row is recycled or rebound.
            int color = generator.getRandomColor();
            String t_tile = getBrandTitle(product.getBrand());
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(t_tile, color);
            viewHolder.image_brand.setImageDrawable(drawable);
            ImageUtil.loadImage(viewHolder.image, product.getImage(), 1);
            String price = product.getPrice();
            // When a coupon offer is available, its final price replaces the normal price shown.
            if (product.getCoupon_offer() != null && product.getCoupon_offer().isAvailable()) {
                price = product.getCoupon_offer().getFinal_price();
            }

            viewHolder.text_price.setText(price);
            String discount = "";
            String save_string = "";
            // With a discount of 20, the original price is shown struck through, next to a bold
            // "(Save 20%)". With no discount, both views get empty text, which clears any values
            // left from a recycled row.
            if (product.getDiscount() > 0) {
                discount = "" + product.getOriginal_price();
                save_string = "(<strong>Save " + product.getDiscount() + "%</strong>)";
            }
            viewHolder.save.setText(Html.fromHtml(save_string));
            viewHolder.text_original_price.setText(Html.fromHtml(discount));
            // OR-ing in the flag changes nothing if it is already set, so repeated binds are
            // harmless.
            viewHolder.text_original_price.setPaintFlags(viewHolder.text_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The expiry line appears only for an available coupon. It is the trimmed expire text,
            // a space and the final expiry value.
            if (product.getCoupon_offer() != null && product.getCoupon_offer().isAvailable()) {
                viewHolder.coupon_expiry_msg.setVisibility(View.VISIBLE);
                String textHTML = product.getCoupon_offer().getFinal_expires_at();
                String expire_text = product.getCoupon_offer().getExpire_text().trim().isEmpty() ? "" : product.getCoupon_offer().getExpire_text().trim();
                ((TextView) viewHolder.coupon_expiry_msg).setText(expire_text + " " + textHTML);
            } else {
                viewHolder.coupon_expiry_msg.setVisibility(View.GONE);
            }

            viewHolder.text_desc.setText(Html.fromHtml(product.getTitle() + "."));
            // The Heart view gets the product and the count view. Its callback stores the new
            // liked state on the product, then reports a like or dislike event.
            viewHolder.like.setProduct(product, viewHolder.text_like);
            viewHolder.text_like.setText(product.getLike_count());
            viewHolder.like.setCallback(new Heart.Callback() {
                @Override
                public void onClick(boolean isLiked) {
                    product.setHearted(isLiked);
                    if (product.isHearted()) {
                        JSONObject data = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                        try {

                            data.put("item_type", "Product");
                            data.put("event_action", "LikeImageClick");
                            data.put("mode", "DoubleTap");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", data);
                    } else {
                        JSONObject data = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                        try {
                            data.put("item_type", "Product");
                            data.put("event_action", "DislikeImageClick");
                            data.put("mode", "DoubleTap");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", data);
                    }
                }
            });

            // The product is stored as the view's tag, and the listener reads it back from the
            // clicked view rather than from the bound variable.
            viewHolder.image_share.setTag(product);
            viewHolder.image_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductList.Product product = (ProductList.Product) v.getTag();
                    // The shared text is the product's recommendations link, a newline, and a
                    // message from AppConfig (the literal shown is the default). An image is
                    // attached only when DeviceInfoUtil reports an SD card; otherwise the text is
                    // shared alone.
                    String deepLink = "http://www.selbedex.com/recommendations/" + product.getSlug();
                    String url = deepLink + "\n" + AppConfig.getInstance().get("whataspp_share_messege",
                            "Download selbedex India's fastest growing shopping app \n https://play.google.com/store/apps/details?id=com.selbedex.android&hl=en ");
                    if (DeviceInfoUtil.isSDCardAvailable()) {
                        SocialShareUtil.shareImageAndText(null, url, product.getImage(), v.getContext());
                    } else {
                        SocialShareUtil.shareTextOnly(url, v.getContext());
                    }
                    JSONObject data = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                    try {
                        data.put("item_type", "Product");
                        data.put("event_action", "WhatsappShare");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", data);
                }
            });

            // [0]: a first tap is pending, [1]: the pending tap should open the product page
            final boolean first_tap[] = new boolean[]{false, false};
            // Every tap posts a 300 ms timer. A first tap sets both flags. A second tap that
            // arrives while flag 0 is still set plays the heart animation and clears flag 1.
            // Example: taps at 0 ms and 200 ms; the timer from the first tap fires at 300 ms, sees
            // flag 1 cleared and does not open the detail page. With a single tap, flag 1 is still
            // set at 300 ms, so the event is logged and the detail page opens. The flag array is
            // created fresh on each bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (first_tap[0]) {

                        viewHolder.double_tap.setVisibility(View.VISIBLE);
                        // The scaleX and scaleY animations are started separately, and each grows
                        // the overlay to twice its size in 250 ms.
                        ViewCompat.animate(viewHolder.double_tap).scaleX(2).setDuration(250)
                                .setInterpolator(interpolator).start();
                        ViewCompat.animate(viewHolder.double_tap).scaleY(2).setDuration(250)
                                .setInterpolator(interpolator).start();
                        // Starts the shrink at 350 ms (the 250 ms grow plus a 100 ms hold), and
                        // the shrink takes 150 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ViewCompat.animate(viewHolder.double_tap).scaleX(0).setDuration(150).start();
                                ViewCompat.animate(viewHolder.double_tap).scaleY(0).setDuration(150).start();
                            }
                        }, 250 + 100);

                        // Fires at 500 ms, once the 350 ms start plus the 150 ms shrink has
                        // finished. It hides the overlay, toggles the heart, and reports the state
                        // the product has after the toggle.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.double_tap.setVisibility(View.INVISIBLE);
                                viewHolder.like.clicked();
                                if (product.isHearted()) {
                                    JSONObject data = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                                    try {

                                        data.put("item_type", "Product");
                                        data.put("event_action", "LikeImageCLick");
                                        data.put("mode", "HeartIcon");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", data);
                                } else {
                                    JSONObject data = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                                    try {
                                        data.put("item_type", "Product");
                                        data.put("event_action", "DislikeImageClick");
                                        data.put("mode", "HeartIcon");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", data);

                                }
                            }
                        }, 500);

                        // Cancels the page opening that the first tap's pending timer would
                        // otherwise perform.
                        first_tap[1] = false;
                    } else {
                        first_tap[0] = true;
                        first_tap[1] = true;
                    }

                    // This 300 ms window is how long a second tap has to count as a double tap. It
                    // also delays opening the page after a single tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            first_tap[0] = false;
                            if (first_tap[1]) {
                                JSONObject data = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                                try {
                                    data.put("landing_action", "PdpPage");
                                    data.put("item_type", "Product");
                                    data.put("event_action", "ImageClick");
                                    data.put("target_url", product.getSlug());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", data);
                                // The row's context is cast to HomeActivity, so this adapter only
                                // works inside that activity.
                                openPDP((HomeActivity) view.getContext(), product);
                            }
                            first_tap[1] = false;
                        }
                    }, 300);
                }
            });
            // Resets the overlay scale to zero on bind, so a recycled row does not show a leftover
            // heart.
            ViewCompat.animate(viewHolder.double_tap).scaleX(0).start();
            ViewCompat.animate(viewHolder.double_tap).scaleY(0).start();
        } else if (getItemViewType(position) == 2) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final ProductList.Product product = products.get(position);
            viewHolder.text_brand.setText("Style Tip");
            ImageUtil.loadImage(viewHolder.image, product.getImage_link(), 1);
            viewHolder.image_share.setVisibility(View.GONE);
            viewHolder.like_details_container.setVisibility(View.GONE);
            viewHolder.text_desc.setText(Html.fromHtml("<strong>#StyleTipForYou</strong> " + product.getText()));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeed((HomeActivity) v.getContext(), product.getFilters_link());
                }
            });
        } else if (getItemViewType(position) == 1) {
            AdsViewHolder ads_holder = (AdsViewHolder) holder;
            try {
                if (AppConfig.getInstance().get("enable_inmobi_ads_tinder_new", "false").equals("true")) {
                    // For example, 4 dp becomes the side and bottom margin, and four times that
                    // (16 dp) becomes the top margin.
                    int padding = DisplayUtils.dpToPixel(4, holder.itemView.getContext());
                    RelativeLayout.LayoutParams paramsTemp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsTemp.setMargins(padding, padding * 4, padding, padding);
                    holder.itemView.setLayoutParams(paramsTemp);

                    showInmobiAds(ads_holder, position);
                } else if (AppConfig.getInstance().get("enable_admob_tinder", "true").equals("true")) {
                    showAdmobAd(ads_holder);
                }
            } catch (Exception e) {
                if (AppConfig.getInstance().get("enable_admob_tinder", "true").equals("true")) {
                    showAdmobAd(ads_holder);
                }
            }

        }
    }

    /**
     * Takes the native-ad object from the ProductAds entry at this position. Its primary view is
     * built at the container's current width, and the title, description, call-to-action and icon
     * are filled in. A click reports the ad click, opens the ad's landing page and logs a success
     * event.
     */
    private void showInmobiAds(AdsViewHolder ads_holder, int position) {
        final InMobiNative inMobiNative = ((ProductAds) products.get(position)).getInMobiNative();
        if (ads_holder.container != null) {
            View inmobi_primaryContainerLayout = inMobiNative.getPrimaryViewOfWidth(ads_holder.container, ads_holder.container, ads_holder.container.getWidth());
            // Clears any view left by an earlier bind, so a recycled row never stacks two ad
            // views.
            if (ads_holder.container.getChildCount() >= 1) {
                ads_holder.container.removeAllViews();
            }
            ads_holder.container.addView(inmobi_primaryContainerLayout);
        }
        ads_holder.parentView.setVisibility(View.VISIBLE);
        ads_holder.text_title.setText(inMobiNative.getAdTitle());
        ads_holder.text_desc.setText(inMobiNative.getAdDescription());
        ads_holder.text_cta.setText(inMobiNative.getAdCtaText());
        ImageUtil.loadImage(ads_holder.image, inMobiNative.getAdIconUrl());
        ads_holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inMobiNative.reportAdClickAndOpenLandingPage();
                VtapUtil.simpleEvent(inMobiNative.getAdTitle(), inMobiNative.getAdIconUrl(), "MobileAdsSuccess", "FeedPage");
            }
        });
    }

    /**
     * Builds a new AdRequest on every bind, so each time a banner row is bound it loads a fresh
     * ad.
     */
    private void showAdmobAd(AdsViewHolder ads_holder) {
        AdView mAdView = ads_holder.adView;
        mAdView.setPadding(0, 0, 0, 0);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Converts the list product into the detail model by serializing it with Gson and parsing it
     * back with JsonParserUtil. If parsing throws a JSONException, productObj stays null and the
     * fragment is still created with it. The fragment is added over frame_container with slide
     * animations, and its back-stack entry is named by the slug. commitAllowingStateLoss lets the
     * commit go through even after the activity has saved its state; this runs from a delayed
     * handler, so that can happen.
     */
    private void openPDP(HomeActivity activity, ProductList.Product product) {
        Product productObj = null;
        try {
            Gson gson=new Gson();
            String productJSON = gson.toJson(product);
            productObj = JsonParserUtil.parseProduct(productJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NewProductDetailsFragment fragment = new NewProductDetailsFragment(productObj, null);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack(product.getSlug());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * All feed navigation is delegated to HomeActivity.openFeedView.
     */
    private void openFeed(HomeActivity activity, String link) {
        activity.openFeedView(link);
    }

    /**
     * For example, 10 products with the loader on gives 11 rows. A null list with the loader on
     * gives one row.
     */
    @Override
    public int getItemCount() {
        return (products == null ? 0 : products.size()) + (show_loadmore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The ProductAds check comes first, so an ad entry is type 1 even if it has a filters
        // link. Other entries are type 0 without a filters link and type 2 with one. A null or
        // empty list, and any position past the end, gives type 3, the loader.
        if (products != null && products.size() != 0) {
            if (position < products.size() && products.get(position) instanceof ProductAds)
                return 1;
            else if (position < products.size() && products.get(position).getFilters_link() == null)
                return 0;
            else if (position < products.size() && products.get(position).getFilters_link() != null)
                return 2;
        }
        return 3;
    }
}
