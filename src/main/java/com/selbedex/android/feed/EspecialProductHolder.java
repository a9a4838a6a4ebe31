/*
 * Caches every view of one product card in a RecyclerView and fills them from a
 * ProductList.Product in render. The constructor finds each view once, records the stamp's default
 * text colors and sets the card's fonts. After that, render is called for each product bound to
 * the holder. A holder is reused for many products, so each branch of render sets both the shown
 * and the hidden state, and nothing from the previous product lingers. A Patch registered for
 * render runs instead of the body when present.
 */
package com.selbedex.android.feed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.TypefaceHelper;

import especial.core.model.ProductList;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class EspecialProductHolder extends RecyclerView.ViewHolder {

    /**
     * The root item view is cast to ViewGroup, so the layout's root must be one.
     */
    ViewGroup container;
    public ImageView productImage;
    public ImageView likeImage;
    public TextView likeCountText;
    TextView stampText;
    private final ColorStateList stampDefaultColors;
    public LinearLayout priceDetails, couponDetails;
    public TextView brandText, titleText, offerText, priceText, originalPriceText, discountText,
            couponFoundText, line1Text, line2Text, detailedMessageText;
    public TextView lineleft1, lineleft2, lineleftmiddle, lineright1, lineright2;
    public View price_container;
    ImageView starImage, sellerStarImage;
    TextView ratingText, sellerRatingText;
    ImageView addCollectionImage;
    ImageView removeCollectionImage;

    public EspecialProductHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView;
        productImage = (ImageView) itemView.findViewById(R.id.image);
        stampText = (TextView) itemView.findViewById(R.id.product_stamp_feed);
        // Read before any render, so it holds the layout's own colors; render restores them for
        // other stamps, since a reused holder would otherwise keep a previous product's custom
        // stamp color.
        stampDefaultColors = stampText.getTextColors();
        likeImage = (ImageView) itemView.findViewById(R.id.like_image);
        likeCountText = (TextView) itemView.findViewById(R.id.like_count_text);
        priceDetails = (LinearLayout) itemView.findViewById(R.id.product_price_details);
        brandText = (TextView) itemView.findViewById(R.id.brand);
        sellerStarImage = (ImageView) itemView.findViewById(R.id.image_star_seller);
        sellerRatingText = (TextView) itemView.findViewById(R.id.tv_star_rating_seller);
        titleText = (TextView) itemView.findViewById(R.id.title);
        starImage = (ImageView) itemView.findViewById(R.id.image_star);
        ratingText = (TextView) itemView.findViewById(R.id.tv_star_rating);
        offerText = (TextView) itemView.findViewById(R.id.offer_text);
        priceText = (TextView) itemView.findViewById(R.id.price);
        originalPriceText = (TextView) itemView.findViewById(R.id.original_price);
        discountText = (TextView) itemView.findViewById(R.id.discount);
        couponDetails = (LinearLayout)itemView.findViewById(R.id.coupon_details);
        line1Text = (TextView)itemView.findViewById(R.id.line1);
        line2Text = (TextView)itemView.findViewById(R.id.line2);
        detailedMessageText = (TextView)itemView.findViewById(R.id.detailed_message);
        addCollectionImage = (ImageView) itemView.findViewById(R.id.add_collections);
        removeCollectionImage = (ImageView) itemView.findViewById(R.id.remove_collection_product);
        couponFoundText = (TextView) itemView.findViewById(R.id.coupon_found);
        lineleft1 = (TextView) itemView.findViewById(R.id.lineleft1);
        lineleft2 = (TextView) itemView.findViewById(R.id.lineleft2);
        lineleftmiddle = (TextView) itemView.findViewById(R.id.lineleftmiddle);
        lineright1 = (TextView) itemView.findViewById(R.id.lineright1);
        lineright2 = (TextView) itemView.findViewById(R.id.lineright2);
        price_container = itemView.findViewById(R.id.price_container);

        // Only priceText gets the bold face; the other listed text views get the regular one, and
        // views not listed keep the layout's font.
        TypefaceHelper.getInstance().setTypeface(brandText, "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface(titleText, "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface(originalPriceText, "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface(discountText, "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface(offerText, "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface(couponFoundText, "mon-reg.otf");

        TypefaceHelper.getInstance().setTypeface(priceText, "mon-reg-bold.otf");
    }


    public void render(ProductList.Product product, final Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(EspecialProductHolder.class, "render", ProductList.Product.class, Context.class);
        if(patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[] {product, context}).toPatchJoinPoint());
        } else {
            titleText.setText(StringUtils.capitalize(product.getTitle()));
            // The offer message wins over the brand, so a product with both shows only the offer
            // message; one with neither hides this line.
            if (product.getOffer_message() != null) {
                brandText.setVisibility(View.VISIBLE);
                brandText.setText(product.getOffer_message());
            } else if (product.getBrand() != null) {
                brandText.setVisibility(View.VISIBLE);
                brandText.setText(StringUtils.capitalize(product.getBrand()));
            } else {
                brandText.setVisibility(View.GONE);
            }

            // Set first and may be replaced by the coupon's final price below.
            priceText.setText(product.getPrice());
            // Only a positive discount shows the struck-through original price and the save label;
            // a discount of 20 gives "(Save 20%)". The strike-through flag is OR-ed into the
            // existing paint flags, so other flags stay set.
            if (product.getDiscount() > 0) {
                originalPriceText.setText(product.getOriginal_price());
                originalPriceText.setVisibility(View.VISIBLE);
                originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                discountText.setText("(Save " + product.getDiscount() + "%)");
                discountText.setVisibility(View.VISIBLE);
            } else {
                originalPriceText.setVisibility(View.GONE);
                discountText.setVisibility(View.GONE);
            }

            // Runs after the discount step, so the coupon's final price and discount text
            // overwrite the ones just set. When the discount is 0, the discount view stays gone
            // even though its text is replaced here.
            if (product.getCoupon_offer() != null && product.getCoupon_offer().isAvailable()) {
                titleText.setVisibility(View.GONE);
                // The title container is looked up on each render because no field caches it.
                itemView.findViewById(R.id.title_container_pdp).setVisibility(View.GONE);
                priceText.setText(product.getCoupon_offer().getFinal_price());
                discountText.setText(product.getCoupon_offer().getFinal_discount_offer());
                couponFoundText.setText(product.getCoupon_offer().getExpire_text() + " " + product.getCoupon_offer().getFinal_expires_at());
                couponDetails.setVisibility(View.VISIBLE);
                offerText.setVisibility(View.VISIBLE);
            }
            else {
                titleText.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.title_container_pdp).setVisibility(View.VISIBLE);
                couponDetails.setVisibility(View.GONE);
                offerText.setVisibility(View.GONE);
            }


            // One of two favorite drawables is loaded, depending on isLiked, on every render so a
            // reused holder matches the current product.
            if (product.isLiked()) {
                ImageUtil.loadImage(likeImage, R.drawable.ic_favorite_black_24dp);
            } else {
                ImageUtil.loadImage(likeImage, R.drawable.ic_favorite_border_black_24dp);
            }
            // An empty stamp hides the label; a non-empty one is shown with the color chosen
            // below.
            if (!StringUtils.isEmpty(product.getProduct_stamp())) {
                stampText.setVisibility(View.VISIBLE);
                stampText.setText(product.getProduct_stamp());
                // Only these two stamp values set a color. Any other stamp uses the layout's
                // default text color.
                if ("PURE SILK".equals(product.getProduct_stamp())) {
                    stampText.setTextColor(Color.parseColor("#3232FF"));
                } else if ("FACTORY PRICE".equals(product.getProduct_stamp())) {
                    stampText.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    stampText.setTextColor(stampDefaultColors);
                }
            } else {
                stampText.setVisibility(View.GONE);
            }
            // Like count arrives as a string and goes through Integer.parseInt. A value that is
            // not a whole number throws NumberFormatException here, and the rest of render,
            // including the product image, is skipped.
            likeCountText.setText(DisplayUtils.getFormattedCount(Integer.parseInt(product.getLike_count())));
            ImageUtil.displayProductImage(productImage, product, Float.MAX_VALUE);
        }
    }

}
