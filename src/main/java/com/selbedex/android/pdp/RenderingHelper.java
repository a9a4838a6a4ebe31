/*
 * Fills a product summary view from a Product: like count, a price block whose layout depends on
 * whether a coupon offer is available and whether the screen is a pdp, a multi-seller link, a star
 * rating, the title, the brand and the price with its discount. Its one method first asks
 * EvdezoCrashReporter for a patch registered under its name and parameter types, and a found patch
 * runs instead of the body. A partial layout is inflated into the price container before the ids
 * it holds are set through AQuery. The body also writes the shared static
 * DisplayUtils.COUPON_HEIGHT.
 */
package com.selbedex.android.pdp;

import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.model.Product;
import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import org.json.JSONObject;

/**
 * Holds only a static method and keeps no instance state.
 */
@EvdezoInclude
public class RenderingHelper {
    /**
     * In the pdp paths enableMultiSeller is compared with equalsIgnoreCase, so "TRUE" or "True"
     * also turn on the multi-seller row.
     */
    public static void renderBasicProductDetails(final View rootView, final Product product, LayoutInflater inflater, String still_loading_details, boolean ispdp, String enableMultiSeller) {
        // The lookup key uses Boolean.TYPE, so it matches the primitive boolean parameter, not
        // Boolean.
        Patch patch = EvdezoCrashReporter.getPatch(RenderingHelper.class, "renderBasicProductDetails", new Class[]{View.class, Product.class, LayoutInflater.class, String.class, Boolean.TYPE, String.class});

        if (patch != null) {
            // The method is static, so the class object is passed as the target, and the primitive
            // flag is boxed to fit the Object array.
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(RenderingHelper.class).setArguments(new Object[]{rootView, product, inflater, still_loading_details, new Boolean(ispdp), enableMultiSeller}).toPatchJoinPoint());
        } else {
            Log.d("PDP", "ispdp :" + ispdp + " enableMultiSeller:" + enableMultiSeller);
            // Each aq.id(...) call selects a view under rootView, and the chained call acts on
            // that selection.
            AQuery aq = new AQuery(rootView);
            // Set to true only after the coupon block is rendered, and read at the end to hold
            // back the "(Save N%)" text.
            boolean couponStatus = false;
            final JSONObject disOffer = product.getCouponOffer();
            if (product != null) {
                // A null or blank count leaves the text as it was, and a non-numeric value such as
                // "12k" throws NumberFormatException, which is caught so the text is not set.
                if (product.getLikeCount() != null && !product.getLikeCount().trim().isEmpty()) {
                    try {
                        aq.id(R.id.like_count_text).text(DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount())));
                    } catch (NumberFormatException e) {
                        //ignore parsing exception. In cases cannot parse does not set text
                    }
                }
            }
            // Container that one of the partial layouts is inflated into, with attachment, so
            // their child ids become reachable through aq.
            LinearLayout view = (LinearLayout) aq.id(R.id.product_price_details).getView();

            // optBoolean gives false when the key is missing or not a boolean, so the coupon
            // branch runs only for an offer explicitly marked available.
            if (disOffer != null && disOffer.optBoolean("available")) {

                inflater.inflate(R.layout.partial_product_new_basic_details, view);
                // optString returns an empty string for missing keys, so absent fields give empty
                // texts instead of exceptions. final_expires holds the "final_discount_offer"
                // value and final_text holds "final_expires_at".
                final String final_price = disOffer.optString("final_price");
                final String final_expires = disOffer.optString("final_discount_offer");
                String final_text = disOffer.optString("final_expires_at");
                // Gives the trimmed value in both cases, so a blank value becomes "".
                String expire_text = disOffer.optString("expire_text").trim().isEmpty() ? "" : disOffer.optString("expire_text").trim();

                aq.id(R.id.lineleft1).text(final_price);

                // An offer text with a parenthesis, such as "20% off (max 100)", goes to the
                // middle line, and any other text goes to the second line.
                if (final_expires.contains("(")) {
                    aq.id(R.id.lineleftmiddle).text(final_expires);
                } else {
                    aq.id(R.id.lineleft2).text(final_expires);
                }

                aq.id(R.id.lineright1).text(expire_text);
                aq.id(R.id.lineright2).text(final_text);

                if (product.getDiscount() > 0) {
                }

                // Multi-seller and rating rows are filled only on the pdp.
                if (ispdp) {
                    // With three merged products the label reads "Multiple Sellers (3)".
                    if (enableMultiSeller.equalsIgnoreCase("true") && product.getMergedProductDetails() != null) {
                        aq.id(R.id.multi_seller_view).visibility(View.VISIBLE);

                        aq.id(R.id.tv_multiple_seller).text("Multiple Sellers (" + product.getMergedProductDetails().size() + ")");
                        aq.id(R.id.tv_multiple_seller).clicked(new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       // Inside the anonymous listener getClass() is the
                                                                       // listener's own class, so this patch is keyed to
                                                                       // the listener, not to RenderingHelper.
                                                                       Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", new Class[]{View.class});
                                                                       if (clickPatch != null) {
                                                                           clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                                                                       } else {
                                                                           // The pager and scroll view are looked up when the
                                                                           // click happens, not when the view is rendered.
                                                                           ViewPager target = (ViewPager) rootView.findViewById(R.id.details_viewpager);

                                                                           // Switches the pager to its second page, then
                                                                           // scrolls to 600 plus the coupon block height of
                                                                           // 100, that is 700.
                                                                           target.setCurrentItem(1, true);
                                                                           NestedScrollView scrollview = ((NestedScrollView) rootView.findViewById(R.id.scrollable_area));
                                                                           // The offset uses this render's coupon height rather
                                                                           // than the shared static.
                                                                           scrollview.smoothScrollTo(0, 600 + 100);
                                                                           scrollview.scrollTo(0, 600 + 100);
                                                                       }

                                                                   }
                                                               }
                        );
                    } else
                        aq.id(R.id.multi_seller_view).visibility(View.GONE);
                    // A rating of 4.5 shows "4.5" with the star, and 0 or less hides both the star
                    // and the text.
                    double qualityRating = product.getQualityRating();
                    if (qualityRating > 0) {
                        aq.id(R.id.tv_star_rating).text(String.valueOf(qualityRating));
                        aq.id(R.id.image_star).visibility(View.VISIBLE);
                    } else {
                        aq.id(R.id.image_star).visibility(View.GONE);
                        aq.id(R.id.tv_star_rating).visibility(View.GONE);
                    }
                }

                // Shared static value that other scroll handlers (the info button) add to their
                // offset.
                DisplayUtils.COUPON_HEIGHT = 100;
                // The coupon details are made visible, then hidden again when there is no detailed
                // message, and they are made clickable only when a message exists.
                aq.id(R.id.coupon_details).visible();
                if (!disOffer.optString("detailed_message").isEmpty()) {
                    aq.id(R.id.coupon_details).clickable(true);
                    aq.id(R.id.detailed_message).text(disOffer.optString("detailed_message"));

                } else {
                    aq.id(R.id.coupon_details).gone();
                }
                couponStatus = true;
            } else {
                // Without an available coupon, a non-pdp screen gets the simpler basic layout with
                // no multi-seller or rating rows.
                if (!ispdp) {

                    inflater.inflate(R.layout.partial_product_basic_details, view);


                } else {
                    Log.d("TAG", "pdp Block enableMultiSeller ::" + enableMultiSeller);
                    // Reset to 0 so handlers that add this value get no coupon offset. The non-pdp
                    // branch leaves the value from any earlier render.
                    DisplayUtils.COUPON_HEIGHT = 0;
                    inflater.inflate(R.layout.partial_product_new_basic_details, view);
                    if (enableMultiSeller.equalsIgnoreCase("true") && product.getMergedProductDetails() != null) {
                        aq.id(R.id.multi_seller_view).visibility(View.VISIBLE);

                        aq.id(R.id.tv_multiple_seller).text("Multiple Sellers (" + product.getMergedProductDetails().size() + ")");
                        aq.id(R.id.tv_multiple_seller).clicked(new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", new Class[]{View.class});
                                                                       if (clickPatch != null) {
                                                                           clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                                                                       } else {
                                                                           ViewPager target = (ViewPager) rootView.findViewById(R.id.details_viewpager);

                                                                           target.setCurrentItem(1, true);
                                                                           NestedScrollView scrollview = ((NestedScrollView) rootView.findViewById(R.id.scrollable_area));
                                                                           // With no coupon block, the offset is 600 alone.
                                                                           scrollview.smoothScrollTo(0, 600);
                                                                           scrollview.scrollTo(0, 600);
                                                                       }
                                                                   }
                                                               }
                        );
                    } else
                        aq.id(R.id.multi_seller_view).visibility(View.GONE);


                    double qualityRating = product.getQualityRating();
                    if (qualityRating > 0) {
                        aq.id(R.id.tv_star_rating).text(String.valueOf(qualityRating));
                        aq.id(R.id.image_star).visibility(View.VISIBLE);
                    } else {
                        aq.id(R.id.image_star).visibility(View.GONE);
                        aq.id(R.id.tv_star_rating).visibility(View.GONE);
                    }


                }

            }

            if (product.getTitle() != null) {
                // A title over 20 characters is cut at the first space at index 21 or later, and "
                // ..." is appended. For example, a space at index 25 keeps 25 characters. With no
                // such space, the whole title is shown.
                if (product.getTitle().length() > 20) {
                    String z = product.getTitle();
                    aq.id(R.id.title).text(z);
                    for (int p = 21; p < product.getTitle().length(); p++) {
                        if (z.charAt(p) == ' ') {
                            aq.id(R.id.title).text(z.substring(0, p) + " ...");
                            break;
                        }
                    }
                } else
                    aq.id(R.id.title).text(product.getTitle());
                // An empty title keeps whatever visibility the view had.
                if (product.getTitle().length() > 0) aq.id(R.id.title).visibility(View.VISIBLE);

            }
            if (product.getBrand() != null) {
                // A trimmed brand longer than 10 characters keeps its first 9 and gets "...", so a
                // 12-character brand shows as 9 characters plus the dots, and one of exactly 10 is
                // shown whole.
                String brand = product.getBrand().trim();
                if (brand.length() > 10)
                    brand = brand.substring(0, 9) + "...";
                aq.id(R.id.brand).text(brand);
            }


            // The price is set on every path, discount or not.
            aq.id(R.id.price).text(product.getPrice());
            // A discount of 25 shows the original price and, only when no coupon block was
            // rendered, the text "(Save 25%)".
            if (product.getDiscount() > 0) {
                aq.id(R.id.original_price).text(product.getOriginalPrice());
                aq.id(R.id.original_price).visible();
                if (!couponStatus) {
                    aq.id(R.id.discount).text("(Save " + product.getDiscount() + "%)");
                    aq.id(R.id.discount).visible();
                }
                TextView textView = ((TextView) aq.id(R.id.original_price).getView());
                // OR-ing in the strike-through flag keeps the paint flags already set on the view.
                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // A discount of 0 or less hides both the original price and the discount text.
                aq.id(R.id.original_price).gone();
                aq.id(R.id.discount).gone();
            }
        }
    }
}
