/*
 * Static helpers that convert between dp and pixels, format counts and countdowns, and fill
 * product, promotion, blog and style-check views from model objects. Each rendering method wraps
 * the given view in a_2 and applies model fields to ids inside it, choosing branches by whether
 * the product's coupon offer is available and whether it has a discount or a rating. The like,
 * dislike and wishlist helpers send a request through HttpClientHelper, update the model's liked
 * flag and count right away, and post short delayed animation steps on Handlers. The fragment
 * helpers build support-library transactions aimed at frame_container or a given container, and
 * getLastAddedFragment lets showInAppNotification check the top of the back stack. Two public
 * static fields cache the screen size; the getters share them with rendering code that reads them
 * directly.
 */
package com.evlanix.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.a.b_2;
import android.support.v4.app.Fragment;
import android.support.v4.app.j;
import android.support.v4.app.s;
import android.support.v4.view.t;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.InAppNotificationFragment;
import com.evlanix.android.fragment.PostCommentFragment;
import com.evlanix.android.fragment.SocialShareCreditsFragment;
import com.evlanix.android.fragment.SelbedexDialogFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.BlogFeed;
import com.evlanix.android.model.BollywoodStyleCheck;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.model.ProductList;
import especial.core.util.DisplayUtil;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state apart from the two public size fields, which any caller can read or
 * overwrite.
 */
public class DisplayUtils {

    /**
     * Screen width in pixels. getDeviceWidth fills it only when it holds -1, and
     * renderBasicProductDetails reads the field directly for its 480-pixel checks, so those checks
     * see whatever value was stored last.
     */
    public static int windowWidth;
    /**
     * Screen height in pixels, filled by getDeviceHeight under the same -1 rule as the width.
     */
    public static int windowHeight;

    /**
     * Scales by the display's logical density and adds 0.5 before the int cast, so the result is
     * rounded rather than truncated: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5
     * pixels.
     */
    public static final int dpToPixel(int dp, Context context) {

        //get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        //convert the dp to pixels, based on density scale
        return (int) (scale * dp + 0.5);
    }

    public static int getDeviceWidth() {


        // Resources.getSystem() needs no Context, so this works before any activity exists. It
        // uses the system's display metrics, and the stored value is returned on later calls
        // unless the field is set back to -1.
        if (windowWidth == -1)
            windowWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        return windowWidth;
    }

    public static int getDeviceHeight() {

        // Same lazy rule as getDeviceWidth: the system height is looked up only while the field
        // holds -1.
        if (windowHeight == -1)
            windowHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        return windowHeight;
    }

    /**
     * Shows a modal message whose only button closes it, with the button label supplied by the
     * caller.
     */
    public static void showAlertDialog(String title, String text, String okText, final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        AlertDialog.Builder builder = null;
        // API levels below 11 use the plain builder, and newer ones ask for the Holo light theme.
        // The dialog is always shown from builder.
        if (Build.VERSION.SDK_INT < 11) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }

        builder
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Parses the description as HTML into a mutable builder so its URLSpans can be counted, logs
     * how many were found, and then sets the builder as the text.
     */
    public static void setHtmlWithLinks(TextView textView, String description) {
        CharSequence sequence = Html.fromHtml(description);

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

        URLSpan[] urlSpans = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        Log.d("Link Count", "" + urlSpans.length);

        for (final URLSpan span : urlSpans) {
        }

        // LinkMovementMethod is what routes taps to the spans in the text. Without it, the links
        // that Html.fromHtml creates render but do not respond.
        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(strBuilder);

    }

    /**
     * Swaps one URLSpan for a ClickableSpan covering the same range, so a tap passes the span's
     * URL to HttpClientHelper.addJsonToUrl instead of opening it directly.
     */
    public static void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        Log.d("Making Link Clickable", span.getURL());
        // Start, end and flags are read while the URLSpan is still attached. After removeSpan the
        // builder reports -1 for its positions, so this order is needed.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                HttpClientHelper.addJsonToUrl(span.getURL());
            }
        };
        // Reuses the original span flags so the new span behaves the same when text is inserted at
        // its edges.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Groups digits the Indian way: the last three digits, then pairs separated by commas. 1234567
     * gives "12,34,567", 1000 gives "1,000", and numbers of three digits or fewer come back
     * unchanged.
     */
    public static String getFormattedCount(int number){
        String numberStr  = String.valueOf(number);
        String formattedStr = numberStr;
        if(numberStr.length() > 3){
            // The lowest three digits are taken as text, so inner zeros survive: for 1005000 this
            // is "000".
            formattedStr = numberStr.substring(numberStr.length()-3,numberStr.length());
            int numToProcess = number/1000;
            if(numToProcess > 0){
                while(numToProcess > 0){
                    // Peels off two digits at a time from what is left above the thousands. For
                    // 1234 left, the first pass takes 34 and leaves 12.
                    int toProcess = numToProcess%100;
                    numToProcess = numToProcess/100;
                    String toProcessStr = String.valueOf(toProcess);
                    String numToProcessStr = String.valueOf(numToProcess);
                    // A single-digit pair gets a leading zero unless it is the most significant
                    // group. 1005000 peels 5 with 10 still left, so it becomes "05", giving
                    // "10,05,000".
                    if(toProcessStr.length() > 1 || numToProcess == 0){
                        formattedStr = toProcessStr+","+formattedStr;
                    }else{
                        formattedStr = "0"+toProcessStr+","+formattedStr;
                    }
                }
            }
        }
        return formattedStr;
    }

    /**
     * Fills the product-detail layout: price or coupon price, coupon messages, a truncated title,
     * brand, like icon, discount and strike-through MRP, then the optional info rows (policy,
     * brand, code, seller, category, description). It also wires the brand row to open that
     * brand's feed through the activity.
     */
    public static void renderBasicProductDetailsNewPdp(View productView, final Product finalproduct, LayoutInflater layoutInflater, final String source, final HomeActivity activity, boolean addCouponDetails) {
        a_2 aq = new a_2(productView);
        JSONObject couponData = finalproduct.getCouponOffer();

        // Runs before the lookups below, so any ids that the partial layout adds under
        // product_price_details exist by the time they are set.
        if (addCouponDetails) {
            layoutInflater.inflate(R.layout.partial_product_details_new_pdp, (LinearLayout) aq.b(R.id.product_price_details).b());
        }

        Typeface font = FontChanger.getTypeface("TitilliumWeb-Bold.ttf", activity.getApplicationContext());
        // Only an offer that both exists and has "available" true switches the price to the
        // coupon's final_price. Otherwise the product's own price is used.
        if (couponData != null && couponData.optBoolean("available")) {

            aq.b(R.id.coupon_details).f();
            String finalPrice = couponData.optString("final_price");
            String finalDiscountOffer = couponData.optString("final_discount_offer");
            String couponExpiresIn = couponData.optString("final_expires_at");
            String expireText = couponData.optString("expire_text").trim().isEmpty() ? "" : couponData.optString("expire_text").trim();

            aq.b(R.id.price).a(finalPrice);
            aq.b(R.id.lineleft1).a(expireText + " " + couponExpiresIn);

            // A non-empty detailed_message fills detailed_message. The else branch treats
            // coupon_details differently when there is no message.
            if (!couponData.optString("detailed_message").isEmpty()) {
                aq.b(R.id.coupon_details).f();
                aq.b(R.id.coupon_details).c(true);
                aq.b(R.id.detailed_message).a(couponData.optString("detailed_message"));
            } else {
                aq.b(R.id.coupon_details).d();
            }

        } else {
            aq.b(R.id.price).a(finalproduct.getPrice());

        }

        // The coupon tag is applied whenever it is non-empty, whether or not the offer is
        // available.
        if (couponData != null && !couponData.optString("coupon_tag").isEmpty()) {
            aq.b(R.id.product_offers).a(couponData.optString("coupon_tag")).f();
        }

        String adjustedTitle = "";
        if (finalproduct.getTitle() != null) {
            // Titles longer than 31 characters are cut at the first space found from index 32
            // onward, with "..." appended. For a 40-character title whose first such space is at
            // index 35, this gives 35 characters plus "...". If no space follows index 32, the
            // full title is kept.
            if (finalproduct.getTitle().length() > 31) {
                adjustedTitle = finalproduct.getTitle();
                for (int i = 32; i < finalproduct.getTitle().length(); i++) {
                    if (adjustedTitle.charAt(i) == ' ') {
                        adjustedTitle = adjustedTitle.substring(0, i) + "...";
                        break;
                    }
                }
            } else
                adjustedTitle = finalproduct.getTitle();
        }
        aq.b(R.id.product_name).a(adjustedTitle);
        aq.b(R.id.brand).a(finalproduct.getBrand());
        aq.b(R.id.brand).a(font);

        if (finalproduct.isLiked()) {
            aq.b(R.id.like_image).d(R.drawable.ic_heart_filled);
            ((ImageView) productView.findViewById(R.id.like_image))
                    .getDrawable()
                    .setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
        } else {
            aq.b(R.id.like_image).d(R.drawable.ic_heart_outline);
        }

        if (finalproduct.getBrand() != null) {
            String brandText = toTitleCase(finalproduct.getBrand().trim());
            aq.b(R.id.brand).a(brandText);
        }

        aq.b(R.id.price).a(font);
        aq.b(R.id.select_size_label).a(font);
        aq.b(R.id.prod_desc_label).a(font);

        // With a positive discount, the "(Save N%)" label is filled and the MRP is drawn through
        // the strike-through helper. The offset passed is 5, the length of "MRP: ", which is
        // handed over as the starting position.
        if (finalproduct.getDiscount() > 0) {
            aq.b(R.id.original_price).f();
            aq.b(R.id.discount).a("(Save " + finalproduct.getDiscount() + "%)");
            aq.b(R.id.discount).f();
            especial.core.util.StringUtils.setCustomStrikeThoughTextView(aq.b(R.id.original_price).j(), finalproduct.getOriginalPrice(), ("MRP: ".length()));

        } else {
            aq.b(R.id.original_price).d();
            aq.b(R.id.discount).d();
        }

        // Each optional info row below is filled only when its model value is non-null, and its
        // label id is handled together with its value id.
        if (finalproduct.getReturnExchangePolicy() != null) {
            aq.b(R.id.product_info_vendor_policy).a(finalproduct.getReturnExchangePolicy());
            aq.b(R.id.product_info_vendor_policy_label).f();
            aq.b(R.id.product_info_vendor_policy).f();
        }

        if (finalproduct.getBrand() != null) {
            aq.b(R.id.product_info_brand).a(finalproduct.getBrand());
            aq.b(R.id.product_info_brand_label).f();
            aq.b(R.id.product_info_brand).f();
        }
        Log.d("NEWPDP", "product code " + finalproduct.getCode());
        if (finalproduct.getCode() + "" != null) {

            aq.b(R.id.product_code).a(Html.fromHtml("" + finalproduct.getCode()));
            aq.b(R.id.product_code_label).f();
            aq.b(R.id.product_code).f();
        }
        String sellerStr = finalproduct.getSellerDisplayStr();
        if (sellerStr != null) {
            // Takes the first nine characters of the seller string and removes every occurrence of
            // them before rendering the rest as HTML. The string must have at least nine
            // characters, or substring throws.
            String substr = sellerStr.substring(0, 9);
            aq.b(R.id.product_sold_by).a(Html.fromHtml(finalproduct.getSellerDisplayStr().replace(substr, "")));
            aq.b(R.id.product_sold_by_label).f();
            aq.b(R.id.product_sold_by).f();
        }

        if (finalproduct.getCategory() != null) {
            aq.b(R.id.product_info_category).a(finalproduct.getCategory());
            aq.b(R.id.product_info_category_label).f();
            aq.b(R.id.product_info_category).f();
        }

        if (finalproduct.getDescription() != null) {
            aq.b(R.id.product_info_description).a(finalproduct.getDescription());
        }

        aq.b(R.id.product_info_brand).b().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the feed path from a config value, defaulting to "online-store", and the
                // brand slug. A slug "acme" with the default gives "/online-store/acme.json".
                String url = "/" + AppConfig.getInstance().get("brand_slug_format_for_app", "online-store") + "/" + finalproduct.getBrandSlug() + ".json";
                activity.openFeedView(url);
            }
        });
    }

    /**
     * Fills the compact product card: like count, coupon tag, one of two price partials chosen by
     * coupon availability, brand, like icon, price, discount and strike-through, and the star
     * rating depending on source and screen width.
     */
    public static void renderBasicProductDetails(View productView, final Product finalproduct, LayoutInflater layoutInflater, final String source) {
        Log.d("TAG", "renderBasicProductDetails  called");

        a_2 aq = new a_2(productView);
        boolean isCouponOfferApplied = false;
        JSONObject couponData = finalproduct.getCouponOffer();
        // The like count goes through getFormattedCount. A non-numeric count is swallowed by the
        // empty catch and leaves the label as it was.
        if (finalproduct != null && finalproduct.getLikeCount() != null && !finalproduct.getLikeCount().trim().isEmpty()) {
            try {
                aq.b(R.id.like_count_text).a(getFormattedCount(Integer.parseInt(finalproduct.getLikeCount())));
            } catch (NumberFormatException e) {

            }
        }
        if (couponData != null && !couponData.optString("coupon_tag").isEmpty()) {
            aq.b(R.id.product_offers).a(couponData.optString("coupon_tag")).f();
        }

        // Both price partials are inflated into this container. The coupon ids set afterwards are
        // looked up after that inflation.
        LinearLayout priceContainer = (LinearLayout) aq.b(R.id.product_price_details).b();

        if (couponData != null && couponData.optBoolean("available")) {

            // The coupon partial is used only when the offer is available. Its four lines take
            // final price, discount offer, expire text and expiry value in that order.
            layoutInflater.inflate(R.layout.partial_product_new_basic_details, priceContainer);
            String finalPrice = couponData.optString("final_price");
            String finalDiscountOffer = couponData.optString("final_discount_offer");
            String couponExpiresIn = couponData.optString("final_expires_at");
            String expireText = couponData.optString("expire_text").trim().isEmpty() ? "" : couponData.optString("expire_text").trim();

            aq.b(R.id.lineleft1).a(finalPrice);
            Log.d("TAG", "#1 :" + finalproduct.getOriginalPrice() + " :" + finalDiscountOffer);
            if (finalDiscountOffer.contains("("))

                aq.b(R.id.lineleft2).a(finalDiscountOffer);
            else
                aq.b(R.id.lineleft2).a(finalDiscountOffer);
            aq.b(R.id.lineright1).a(expireText);
            aq.b(R.id.lineright2).a(couponExpiresIn);
            if (finalproduct.getDiscount() > 0) {
            }
            aq.b(R.id.coupon_details).f();
            if (!couponData.optString("detailed_message").isEmpty()) {
                aq.b(R.id.coupon_details).c(true);
                aq.b(R.id.detailed_message).a(couponData.optString("detailed_message"));
            } else {
                aq.b(R.id.coupon_details).d();

            }
            isCouponOfferApplied = true;

        } else {
            layoutInflater.inflate(R.layout.partial_product_basic_details_new, priceContainer);
        }
        String adjustedTitle = "";
        if (finalproduct.getTitle() != null) {
            if (finalproduct.getTitle().length() > 11) {
                adjustedTitle = finalproduct.getTitle();
                for (int i = 12; i < finalproduct.getTitle().length(); i++) {
                    if (adjustedTitle.charAt(i) == ' ') {
                        adjustedTitle = adjustedTitle.substring(0, i) + "...";
                        break;
                    }
                }
            } else
                adjustedTitle = finalproduct.getTitle();
        }
        aq.b(R.id.brand).a(finalproduct.getBrand());


        if (finalproduct.isLiked()) {
            // Loads the filled or outline heart into like_image_icon through the Fresco image
            // view. The red SRC_ATOP filter is applied to like_image, a separate id.
            ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.like_image_icon).b(), R.drawable.ic_heart_filled);
            ((ImageView) productView.findViewById(R.id.like_image))
                    .getDrawable()
                    .setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
        } else {
            ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.like_image_icon).b(), R.drawable.ic_heart_outline);
        }

        String brandText = "";
        if (finalproduct.getBrand() != null) {
            brandText = toTitleCase(finalproduct.getBrand().trim());
            aq.b(R.id.brand).a(brandText);
        }


        aq.b(R.id.price).a(finalproduct.getPrice());
        // The bold typeface is applied only when the price id resolves to a view, since the
        // partial in use may not contain it.
        if (aq.b(R.id.price).b() != null) {
            ((TextView) aq.b(R.id.price).b()).setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (finalproduct.getDiscount() > 0) {
            aq.b(R.id.original_price).a(finalproduct.getOriginalPrice());
            aq.b(R.id.original_price).f();
            if (!isCouponOfferApplied) {
                // Formats as " -N%" in the fixed color #D2511A. For a discount of 30 the text is "
                // -30%".
                aq.b(R.id.discount).a(" -" + finalproduct.getDiscount() + "%");
                aq.b(R.id.discount).c(Color.parseColor("#D2511A"));
                aq.b(R.id.discount).f();
            }
            TextView tv = (TextView) aq.b(R.id.original_price).j();
            // Adds STRIKE_THRU_TEXT_FLAG to the existing paint flags with OR so other flags on the
            // view are kept.
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            aq.b(R.id.original_price).d();
            aq.b(R.id.discount).d();
        }
        // Stars are drawn for a positive rating unless the source is "tinder" (any case) on a
        // width of 480 pixels or less. For example, source "Tinder" at width 720 still gets stars.
        if ((finalproduct.getQualityRating() > 0) && (!"tinder".equalsIgnoreCase(source)
                || (windowWidth > 480))) {
            setProductStarValue(productView, finalproduct.getQualityRating());
            // Long brands shrink only inside the rating branch. The limit is 12 characters, or 14
            // above 480 pixels, and the size becomes 12 sp, or 13 sp. A 20-character brand at
            // width 720 exceeds 14 and is set to 13 sp.
            int requiredBrandLength = 12;
            if (windowWidth > 480) {
                requiredBrandLength = 14;
            }
            if (brandText.length() > requiredBrandLength) {
                int brandFontsize = 12;
                if (windowWidth > 480) {
                    brandFontsize = 13;
                }
                aq.b(R.id.brand).j().setTextSize(TypedValue.COMPLEX_UNIT_SP, brandFontsize);
            }
        }

    }

    /**
     * Grid-card version of renderBasicProductDetails. It switches between the coupon block and
     * price_container by coupon availability, applies the highlight flag, a 13-character brand
     * cut, whitespace-free price, like icon, stamp, discount and star rating.
     */
    public static void renderBasicProductDetails_grid(View productView, final Product finalproduct, LayoutInflater layoutInflater, final String source) {

        a_2 aq = new a_2(productView);
        boolean isCouponOfferApplied = false;
        JSONObject couponData = finalproduct.getCouponOffer();
        if (finalproduct != null && finalproduct.getLikeCount() != null && !finalproduct.getLikeCount().trim().isEmpty()) {
            try {
                aq.b(R.id.like_count_text).a(getFormattedCount(Integer.parseInt(finalproduct.getLikeCount())));
            } catch (NumberFormatException e) {

            }
        }
        // For an available coupon, the card uses the coupon lines and applies d() to
        // price_container. The else branch reverses both, so only one of coupon_details and
        // price_container gets f().
        if (couponData != null && couponData.optBoolean("available")) {

            aq.b(R.id.coupon_details).f();
            aq.b(R.id.green_line).f();
            String finalPrice = couponData.optString("final_price");
            String finalDiscountOffer = couponData.optString("final_discount_offer");
            String couponExpiresIn = couponData.optString("final_expires_at");
            String expireText = couponData.optString("expire_text").trim().isEmpty() ? "" : couponData.optString("expire_text").trim();

            aq.b(R.id.lineleft1).a(finalPrice);
            // lineleftmiddle is optional in the layout, so the original price and strike-through
            // are applied only when the lookup yields a TextView.
            TextView tv = (TextView) aq.b(R.id.lineleftmiddle).j();
            if (tv != null) {
                tv.setText(finalproduct.getOriginalPrice());
                tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (finalDiscountOffer.contains("("))

                aq.b(R.id.lineleft2).a(finalDiscountOffer);
            else
                aq.b(R.id.lineleft2).a(finalDiscountOffer);
            aq.b(R.id.lineright1).a(expireText);
            aq.b(R.id.lineright2).a(couponExpiresIn);
            if (finalproduct.getDiscount() > 0) {
            }
            aq.b(R.id.price_container).d();
            aq.b(R.id.coupon_details).f();
            if (!couponData.optString("detailed_message").isEmpty()) {
                aq.b(R.id.coupon_details).c(true);
                aq.b(R.id.detailed_message).a(couponData.optString("detailed_message"));
            } else {
                aq.b(R.id.coupon_details).d();

            }
            isCouponOfferApplied = true;

        } else {
            aq.b(R.id.coupon_details).d();
            aq.b(R.id.price_container).f();


        }
        // Compares the highlight string to "true" exactly, so "TRUE" or "1" take the else branch.
        if (finalproduct.getHighlight().equals("true")) {
            aq.b(R.id.highlight_text).f();
        } else {
            aq.b(R.id.highlight_text).d();
        }
        aq.b(R.id.title).a(finalproduct.getTitle());


        if (finalproduct.getBrand() != null) {
            String brandText = toTitleCase(finalproduct.getBrand().trim());
            // Brands longer than 14 characters keep 13 and gain "...". A 15-character brand
            // becomes 16 characters long, while a 14-character brand is kept whole.
            if (brandText.length() > 13+1) {
                brandText = brandText.substring(0, 13) + "...";
            }
            aq.b(R.id.brand).a(brandText);
        }

        // Removes every whitespace run from the price, so "Rs. 1,299" becomes "Rs.1,299", which
        // keeps it on one line in a narrow cell.
        String priceText = finalproduct.getPrice().replaceAll("\\s+","");
        aq.b(R.id.price).a(priceText);
        if (aq.b(R.id.price).b() != null) {
            ((TextView) aq.b(R.id.price).b()).setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (finalproduct.isLiked()) {
            aq.b(R.id.like_image).d(R.drawable.ic_heart_filled);
            ((ImageView) productView.findViewById(R.id.like_image))
                    .getDrawable()
                    .setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
        } else {
            aq.b(R.id.like_image).d(R.drawable.ic_heart_outline);
        }
        // The stamp id is touched only for a non-empty stamp, so a recycled cell keeps whatever
        // state it had before when the stamp is empty.
        if (!StringUtils.isEmpty(finalproduct.getStamp())) {
            aq.b(R.id.product_stamp_feed).f().a(finalproduct.getStamp());
        }

        if (finalproduct.getDiscount() > 0) {
            aq.b(R.id.original_price).a(finalproduct.getOriginalPrice());
            aq.b(R.id.original_price).f();
            if (!isCouponOfferApplied) {
                aq.b(R.id.discount).a(" -" + finalproduct.getDiscount() + "%");
                aq.b(R.id.discount).f();
            }
            if (aq.b(R.id.original_price) != null) {
                TextView tv = (TextView) aq.b(R.id.original_price).j();
                if (tv != null)
                    tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            aq.b(R.id.original_price).d();
            aq.b(R.id.discount).d();
        }
        // A positive rating goes through setProductStarValue. Otherwise both rating ids get d(),
        // each only when its lookup returns non-null.
        if (finalproduct.getQualityRating() > 0)
            setProductStarValue(productView, finalproduct.getQualityRating());
        else {
            a_2 aq1 = new a_2(productView);
            if (aq1 != null) {
                if (aq1.b(R.id.product_quality_rating) != null) {
                    aq1.b(R.id.product_quality_rating).d();
                }
                if (aq1.b(R.id.product_quality_rating1) != null) {
                    aq1.b(R.id.product_quality_rating1).d();
                }

            }
        }

    }

    /**
     * Fills five star slots named rating_star_1 to rating_star_5: full stars for the whole part,
     * one partial star for any fraction, and empty stars after. A rating of 3.5 gives three full
     * stars, a half star in slot 4 and an empty star in slot 5.
     */
    private static void setProductStarValue(View productView, double rating_value) {


        a_2 aq1 = new a_2(productView);

        aq1.b(R.id.product_quality_rating).f();
        aq1.b(R.id.product_quality_rating1).f();

        // The int cast drops the fraction, so 3.75 gives 3 full stars and a partial of 0.75.
        int n_complete = (int) rating_value;
        double partial = rating_value - n_complete;

        for (int i = 1; i <= n_complete; i++) {
            String nthStar = "rating_star_" + String.format("%01d", i);
            // Slot ids are resolved by name at run time with getIdentifier, so the layout must
            // declare ids with exactly these names or the lookup yields 0.
            int resource_id = productView.getContext().getApplicationContext().getResources().getIdentifier(nthStar, "id", productView.getContext().getApplicationContext().getPackageName());
            ImageUtil.loadImage((ImageViewFresco) aq1.b(resource_id).b(), R.drawable.product_rating_start_100);
            aq1.b(resource_id).f();
        }
        // The partial star takes slot n_complete + 1, and n_complete is incremented so that the
        // empty-star loop starts after it.
        if (partial > 0) {
            // the partial star takes the next slot
            n_complete++;
            String nthStar = "rating_star_" + String.format("%01d", n_complete);
            int resource_id = productView.getContext().getApplicationContext().getResources().getIdentifier(nthStar, "id", productView.getContext().getApplicationContext().getPackageName());
            int image_id = R.drawable.product_rating_start_50;
            // Only exact fractions of 0.25 and 0.75 get their own image. Any other fraction, such
            // as 0.3 or 0.5, uses the half-star image. 3.25 minus 3 is exactly 0.25 in binary, so
            // quarter ratings match.
            if (partial == 0.25)
                image_id = R.drawable.product_rating_start_25;
            else if (partial == 0.75)
                image_id = R.drawable.product_rating_start_75;

            ImageUtil.loadImage((ImageViewFresco) aq1.b(resource_id).b(), image_id);
            aq1.b(resource_id).f();
        }
        // Fills the remaining slots up to 5 with empty stars. A rating of 5.0 leaves none, and a
        // rating of 4 fills slot 5.
        if (n_complete < 5) {
            for (int i = n_complete + 1; i <= 5; i++) {
                String nthStar = "rating_star_" + String.format("%01d", i);
                int resource_id = productView.getContext().getApplicationContext().getResources().getIdentifier(nthStar, "id", productView.getContext().getApplicationContext().getPackageName());
                ImageUtil.loadImage((ImageViewFresco) aq1.b(resource_id).b(), R.drawable.empty_star);
                aq1.b(resource_id).f();
            }
        }
    }


    /**
     * Renders a promotion banner only when the promotion has a URL: image, title, description, the
     * optional condition with its asterisk, and then fields that depend on the promotion type.
     */
    public static void renderPromotion(View productbanner, Promotion promotion) {

        a_2 aq = new a_2(productbanner);
        if (promotion.getURL() != null) {

            ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.coupon_image).b(), promotion.getImage());

            aq.b(R.id.coupon_text).a(promotion.getDescription());
            aq.b(R.id.coupon_title).a(promotion.getTitle());

            String condition = promotion.getCondition();
            // A null or empty condition takes the e(...) branch. Any other value fills the
            // asterisk with "*" and the condition text.
            if (condition == null || condition.isEmpty()) {
                aq.b(R.id.asterisk).e(4);
                aq.b(R.id.condition).e(8);
            } else {
                aq.b(R.id.asterisk).a("*");
                aq.b(R.id.condition).a(condition);
            }
            // Type 1 shows the discount value and expiry. Types 2 and 3 show the promotion text at
            // size 20 instead and pass the off, flat and percent ids through e(...). Type 3 also
            // does so for expiry_time instead of filling it. Other types set nothing further.
            switch (promotion.getPromotionType()) {
                case 1:
                    aq.b(R.id.discount).a(promotion.getDiscount());
                    aq.b(R.id.expiry_time).a(promotion.getExpiresIn());
                    break;
                case 2:
                    aq.b(R.id.discount).a(promotion.getPromotionText());
                    aq.b(R.id.discount).a(20f);
                    aq.b(R.id.expiry_time).a(promotion.getExpiresIn());
                    aq.b(R.id.off).e(4);
                    aq.b(R.id.flat).e(4);
                    aq.b(R.id.asterisk).e(4);
                    aq.b(R.id.percent).e(8);
                    break;
                case 3:
                    aq.b(R.id.discount).a(promotion.getPromotionText());
                    aq.b(R.id.discount).a(20f);
                    aq.b(R.id.flat).e(4);
                    aq.b(R.id.off).e(4);
                    aq.b(R.id.percent).e(8);
                    aq.b(R.id.expiry_time).e(4);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Countdown that rewrites the flash_timer text on every tick with the time left, in the
     * largest unit that is at least one.
     */
    public static class CounterClass extends CountDownTimer {

        /**
         * Wrapper of the banner view whose flash_timer id receives each tick's text, despite the
         * constructor's parameter name.
         */
        a_2 aq;

        /**
         * startTime is the total countdown in milliseconds and interval is the tick period, both
         * passed straight to CountDownTimer.
         */
        public CounterClass(long startTime, long interval, a_2 activity) {

            super(startTime, interval);

            this.aq = activity;

        }

        @Override
        public void onFinish() {
        }

        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void onTick(long millisUntilFinished) {

            String hms = "";
            // The word is singular only when the leading count is exactly 1, so two days read "02
            // days ...".
            if(TimeUnit.MILLISECONDS.toDays(millisUntilFinished) >= 1){
                hms = String.format(
                        "%02d " + (TimeUnit.MILLISECONDS.toDays(millisUntilFinished) == 1 ? "day" : "days") + " %02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toDays(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                                - TimeUnit.DAYS
                                .toHours(TimeUnit.MILLISECONDS
                                        .toDays(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                - TimeUnit.HOURS
                                .toMinutes(TimeUnit.MILLISECONDS
                                        .toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES
                                .toSeconds(TimeUnit.MILLISECONDS
                                        .toMinutes(millisUntilFinished)));

            }else if(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) >= 1){
                // Under a day, hours lead with minutes and seconds: 3725000 ms gives "01 hour
                // 02:05".
                hms = String.format(
                        "%02d " + (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) == 1 ? "hour" : "hours") + " %02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                - TimeUnit.HOURS
                                .toMinutes(TimeUnit.MILLISECONDS
                                        .toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES
                                .toSeconds(TimeUnit.MILLISECONDS
                                        .toMinutes(millisUntilFinished)));

            }else if(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) >= 1){
                // Under an hour: 125000 ms gives "02 mins 05".
                hms = String.format(
                        "%02d " + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) == 1 ? "min" : "mins") + " %02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES
                                .toSeconds(TimeUnit.MILLISECONDS
                                        .toMinutes(millisUntilFinished)));
            }else{
                // Under a minute only seconds remain: 9000 ms gives "09 secs", and 1000 ms gives
                // "01 sec".
                hms = String.format(
                        "%02d " + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) == 1 ? "sec" : "secs"),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            }

            //put back to the TextView
            aq.b(R.id.flash_timer).a(hms);
        }

    }

    /**
     * Starts a per-second countdown to the promotion's expiry on a banner view, after stopping any
     * countdown an earlier bind left on the same view.
     */
    public static void renderFlashPromotion(View productbanner, Promotion promotion) {

        a_2 aq = new a_2(productbanner);
        // The running timer is stored as a tag on the banner, keyed by R.id.flash_timer. When a
        // recycled view is rebound, the old timer is cancelled first so two timers do not write to
        // the same text.
        Object previousTimer = productbanner.getTag(R.id.flash_timer);
        if (previousTimer instanceof CounterClass) {
            ((CounterClass) previousTimer).cancel();
        }
        if (promotion.getURL() != null) {
            ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.flash_image).b(), promotion.getImage());
            aq.b(R.id.flash_title).a(promotion.getTitle());
            // Expiry must be "yyyy-MM-dd HH:mm:ss" and is read in the device's default time zone,
            // since no zone is set on the format.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d;
            try {
                d = sdf.parse(promotion.getExpiresIn());
                // The remaining time is the expiry instant minus now, with a tick every second.
                // The new timer is tagged before it starts so the next bind can find and cancel
                // it.
                CounterClass timer = new CounterClass(d.getTime() - System.currentTimeMillis(), 1000L, aq);
                productbanner.setTag(R.id.flash_timer, timer);
                timer.start();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Fills a blog card when it has a link: author, time, image, space-joined categories, title,
     * like and comment counts, and the first category as the card title.
     */
    public static void renderFeedBlog(View feedView, BlogFeed blogFeed, final boolean isGrid) {
        a_2 aq = new a_2(feedView);
        if (blogFeed.getLink() != null) {
            aq.b(R.id.blog_post_author_name).a(blogFeed.getPostedBy());
            aq.b(R.id.blog_post_time).a(blogFeed.getPostTime());

            String img = blogFeed.getImage();
            // Grid cells load the "-mini." variant of the image by replacing the first "-product."
            // marker in its name. List cells load the original URL.
            img = img.replace("-product.", "-mini.");

            if (isGrid) {
                ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.blog_big_image).b(), img);
            } else {
                ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.blog_big_image).b(), blogFeed.getImage());
            }

            String blog_category = "";
            // Joins every category with a trailing space, so ["Style","Tips"] gives "Style Tips ".
            // Entries that fail to read are skipped after their stack trace is printed.
            for (int i = 0; i < blogFeed.getCategory().length(); i++) {
                try {
                    blog_category = blog_category + blogFeed.getCategory().getString(i) + " ";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            aq.b(R.id.blog_category_text).a(blog_category);
            aq.b(R.id.blog_title).a(blogFeed.getTitle());
            // A positive like count fills the label as "1 Like" or "N Likes", and zero sets it
            // GONE. A blank count leaves the label as it was. The count is parsed with
            // Integer.parseInt with no catch here.
            if (blogFeed.getLikeCount() != null && !blogFeed.getLikeCount().trim().isEmpty()) {
                if( Integer.parseInt(blogFeed.getLikeCount()) > 0){
                    aq.b(R.id.blog_like_count).b().setVisibility(View.VISIBLE);
                    if(Integer.parseInt(blogFeed.getLikeCount()) == 1)
                        aq.b(R.id.blog_like_count).a(blogFeed.getLikeCount() + " Like");
                    else
                        aq.b(R.id.blog_like_count).a(blogFeed.getLikeCount() + " Likes");
                }else{
                    aq.b(R.id.blog_like_count).b().setVisibility(View.GONE);
                }

            }

            String feed_category = "";
            try {
                // Reads only the first category. For an empty array getString(0) throws, the catch
                // prints it, and the title stays "".
                feed_category = blogFeed.getCategory().getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A count of exactly "0" (after trimming) leaves the comment label as it was. "1"
            // gives "1 comment", and anything else gives "N comments".
            if (!blogFeed.getPostCommentCount().trim().equals("0") && blogFeed.getPostCommentCount().trim() != null) {
                if (blogFeed.getPostCommentCount().equals("1")) {
                    aq.b(R.id.blog_comment_count).a(blogFeed.getPostCommentCount() + " comment");
                } else {
                    aq.b(R.id.blog_comment_count).a(blogFeed.getPostCommentCount() + " comments");
                }

            }

            aq.b(R.id.blog_category_title).a(feed_category);
            Log.d("Alex", "blogCategory:" + feed_category);
        }
    }

    /**
     * Writes the new comment count into blog_comment_count as "1 comment" or "N comments".
     * Style-check items and other feed items get the same text and the same id.
     */
    public static void updateCommentsCount(FeedItem feedItem, int latestCommentsCount, View view) {
        Log.d("Jordan", "latestCommentsCount" + latestCommentsCount);
        a_2 aq = new a_2(view);
        if (feedItem instanceof BollywoodStyleCheck) {
            if (latestCommentsCount == 1) {
                aq.b(R.id.blog_comment_count).a(latestCommentsCount + " comment");
            } else {
                aq.b(R.id.blog_comment_count).a(latestCommentsCount + " comments");
            }
        } else {
            if (latestCommentsCount == 1) {
                aq.b(R.id.blog_comment_count).a(latestCommentsCount + " comment");
            } else {
                aq.b(R.id.blog_comment_count).a(latestCommentsCount + " comments");
            }

        }


    }

    /**
     * Uses US grouping in threes, so 1234567 gives "1,234,567". Compare getFormattedCount, which
     * gives "12,34,567" for the same number.
     */
    public static String getFormattedNumber(int likeCount) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        return nf.format(likeCount);
    }

    /**
     * Returns the like share scaled to 0 to 5 and rounded up. 3 likes and 2 dislikes give 0.6 × 5
     * = 3. 1 like and 3 dislikes give 1.25, rounded up to 2. With both zero the division is NaN,
     * and the int cast yields 0.
     */
    public static int getHotNotProportion(int likeCount, int disLikeCount) {
        return (int) Math.ceil((double) likeCount / ((double) likeCount + (double) disLikeCount) * 5);
    }

    /**
     * Fills a style-check card: a grid or full image, space-joined categories as the tag, author,
     * title, time, and a comment count under the same "0", "1" and other rules as renderFeedBlog.
     */
    public static void renderBollywoodStyleCheck(View itemView, BollywoodStyleCheck bollywoodStyleCheck, boolean isGrid) {
        a_2 aq = new a_2(itemView);

        String img = bollywoodStyleCheck.getImage();
        img = img.replace("-product.", "-mini.");
        if (isGrid) {
            ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.bollywood_big_image).b(), img);
        } else {
            ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.bollywood_big_image).b(), bollywoodStyleCheck.getImage());
        }
        String bollywoodCategory = "";
        for (int i = 0; i < bollywoodStyleCheck.getCategory().length(); i++) {
            try {
                bollywoodCategory = bollywoodCategory + bollywoodStyleCheck.getCategory().getString(i) + " ";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        aq.b(R.id.bollywood_item_author_name).a(bollywoodStyleCheck.getPostedBy());
        aq.b(R.id.bollywood_title).a(bollywoodStyleCheck.getTitle());
        aq.b(R.id.bollywood_tag).a(bollywoodCategory);
        aq.b(R.id.bollywood_check_item_time).a(bollywoodStyleCheck.getPostedTime());

        if (!bollywoodStyleCheck.getPostCommentCount().trim().equals("0") && bollywoodStyleCheck.getPostCommentCount().trim() != null) {
            if (bollywoodStyleCheck.getPostCommentCount().equals("1")) {
                aq.b(R.id.bollywood_comment_count).a(bollywoodStyleCheck.getPostCommentCount() + " comment");
            } else {
                aq.b(R.id.bollywood_comment_count).a(bollywoodStyleCheck.getPostCommentCount() + " comments");
            }

        }
    }

    /**
     * Sends a vote on a style check. checkEvent "not_event" casts a dislike and "hot_event" casts
     * a like, and any other value sends nothing. A successful reply shows the server's message in
     * a custom toast.
     */
    public static void likeDislikeBollywood(final Context context, BollywoodStyleCheck bollywoodStyleCheck, String checkEvent, int percent) {
        if (bollywoodStyleCheck != null) {
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            // If the item already holds the opposite vote, a destroy request for it is sent first
            // with no callback, then the create request carries the new verb and the percent as
            // like_dislike_count.
            if (checkEvent.equals("not_event")) {
                if (bollywoodStyleCheck.isLiked()) {
                    String url = "bollywood_style/like_dislike_destroy.json?verb=like&object_id=" + bollywoodStyleCheck.getActivityObjectId();
                    HttpClientHelper.getInstance().request(2, url, headers, null, null);
                }

                String url = "bollywood_style/like_dislike_create.json?verb=dislike&object_id=" + bollywoodStyleCheck.getActivityObjectId() + "&like_dislike_count=" + percent;
                HttpClientHelper.getInstance().request(1, url, headers, null, new CallbackWrapperStack.CallbackWrapper() {
                    @Override
                    public void callback(String url, String data, c_2 status, Properties headers) {
                        try {
                            // The reply must be a JSON object whose "status" is "success". Any
                            // other status shows nothing, while a parse error or any other
                            // exception in this block shows the network-error toast.
                            JSONObject jsonObject = JSONObjectInstrumentation.init(data);
                            String dataStatus = jsonObject.optString("status");
                            if (dataStatus.equals("success")) {
                                String message = jsonObject.optString("like_dislike_message");
                                // Casts the context to Activity to get its inflater, so callers
                                // must pass an Activity. Otherwise the cast throws and lands in
                                // the catch below.
                                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                                View layout = inflater.inflate(R.layout.bollywood_style_check_toast, null);
                                // The dislike toast uses the "not" background and a short
                                // duration, and is built on the passed context.
                                layout.setBackground(context.getResources().getDrawable(R.drawable.custom_not_toast_shape));
                                TextView text = (TextView) layout.findViewById(R.id.toast_hot_not_text);
                                text.setText(message);
                                Toast toast = new Toast(context);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.setView(layout);
                                toast.show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(context, "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(String url, String contentsAsString, c_2 status) {

                    }
                });
            } else if (checkEvent.equals("hot_event")) {
                // Mirror of the dislike path: an existing dislike is destroyed before the like is
                // created.
                if (bollywoodStyleCheck.isDisLiked()) {
                    String url = "bollywood_style/like_dislike_destroy.json?verb=dislike&object_id=" + bollywoodStyleCheck.getActivityObjectId();
                    HttpClientHelper.getInstance().request(2, url, headers, null, null);
                }
                String url = "bollywood_style/like_dislike_create.json?verb=like&object_id=" + bollywoodStyleCheck.getActivityObjectId() + "&like_dislike_count=" + percent;
                HttpClientHelper.getInstance().request(1, url, headers, null, new CallbackWrapperStack.CallbackWrapper() {
                    @Override
                    public void callback(String url, String data, c_2 status, Properties headers) {
                        try {
                            JSONObject jsonObject = JSONObjectInstrumentation.init(data);
                            String dataStatus = jsonObject.optString("status");
                            if (dataStatus.equals("success")) {
                                String message = jsonObject.optString("like_dislike_message");
                                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                                View layout = inflater.inflate(R.layout.bollywood_style_check_toast, null);
                                TextView text = (TextView) layout.findViewById(R.id.toast_hot_not_text);
                                text.setText(message);
                                // The like toast is built on the application context, with the
                                // "hot" background and a long duration.
                                Context mContext = context.getApplicationContext();
                                Toast mToast = new Toast(mContext);
                                layout.setBackground(context.getResources().getDrawable(R.drawable.custom_hot_toast_shape));
                                mToast.setDuration(Toast.LENGTH_LONG);
                                mToast.setView(layout);
                                mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                mToast.show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(context, "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(String url, String contentsAsString, c_2 status) {

                    }
                });

            }
        }
    }

    /**
     * Shortcut with an empty title and the default "OK" button.
     */
    public static void showAlertDialog(String text, Context context) {
        showAlertDialog("", text, context);
    }

    /**
     * Plain modal message with an "OK" button that is the only way to close it, since cancel is
     * turned off.
     */
    public static void showAlertDialog(String title, String text, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Adds a dialog fragment through a support transaction. SocialShareCreditsFragment first gets
     * a position of (0, 0) and full width.
     */
    public static void showDialogFragment(final SelbedexDialogFragment selbedexDialogFragment, j activity, String tag) {

        if(selbedexDialogFragment instanceof SocialShareCreditsFragment){

            int windowHeight = DisplayUtils.windowHeight;
            int[] location = new int[2];
            location[0] = 0 ; //x cordinates
            location[1] = 0 ; //y cordinates
            selbedexDialogFragment.setLocation(location);
            selbedexDialogFragment.setFullWidth(true);
        }
        // The transaction receives the fade pair, a null name, and the fragment with its tag in
        // that order, and d() is called last. The tag is what later lookups by tag use.
        s fragmentTransaction = activity.getSupportFragmentManager().a();
        fragmentTransaction.a(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.a((String) null);
        fragmentTransaction.a(selbedexDialogFragment, tag);
        fragmentTransaction.d();

    }

    /**
     * Delegates to the four-argument overload with no animation data.
     */
    public static void showFragment(j activity, Fragment newFragment, String tag) {
        if (newFragment instanceof PostCommentFragment) {
        }
        showFragment(activity, newFragment, tag, null);
    }

    /**
     * Places the fragment into R.id.frame_container under the given tag and passes the same tag to
     * the following call. Nothing happens when the activity is null.
     */
    public static void showFragment(j activity, Fragment newFragment, String tag, Map animationData) {
        if (activity != null) {
            s fragmentTransaction = activity.getSupportFragmentManager().a();
            fragmentTransaction.a(R.id.frame_container, newFragment, tag);
            fragmentTransaction.a(tag);
            fragmentTransaction.d();
        }
    }

    /**
     * Like showFragment, but it uses fade animations by default, and the caller may override them
     * through animationData.
     */
    public static void showFragmentFade(j activity, Fragment newFragment, String tag, Map animationData) {
        if (activity != null) {
            s fragmentTransaction = activity.getSupportFragmentManager().a();
            int inAnimation = R.anim.fade_in;
            int outAnimation = R.anim.fade_out;
            // Overrides are read from the keys "in_animation" and "out_animation". Each value goes
            // through toString and Integer.parseInt, so either an Integer or a numeric String
            // works, and anything else throws NumberFormatException.
            if (animationData != null) {
                if (animationData.containsKey("in_animation")) {
                    inAnimation = Integer.parseInt(animationData.get("in_animation").toString());
                }
                if (animationData.containsKey("out_animation")) {
                    outAnimation = Integer.parseInt(animationData.get("out_animation").toString());
                }
            }
            fragmentTransaction.a(inAnimation, outAnimation);
            // From API 13 the four-argument form also passes the same pair for both entering and
            // leaving, after the two-argument call above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                fragmentTransaction.a(inAnimation, outAnimation, inAnimation, outAnimation);
            }
            fragmentTransaction.a(R.id.frame_container, newFragment, tag);
            fragmentTransaction.a(tag);
            fragmentTransaction.d();
        }

    }

    /**
     * Same as showFragmentFade, but it defaults to slide-in and slide-out from the right and
     * targets the container id the caller supplies instead of frame_container.
     */
    public static void showFragment(j activity, Fragment newFragment, String tag, Map animationData, int targetResourceId) {
        if (activity != null) {
            s fragmentTransaction = activity.getSupportFragmentManager().a();
            int inAnimation = R.anim.slide_in_right;
            int outAnimation = R.anim.slide_out_right;
            if (animationData != null) {
                if (animationData.containsKey("in_animation")) {
                    inAnimation = Integer.parseInt(animationData.get("in_animation").toString());
                }
                if (animationData.containsKey("out_animation")) {
                    outAnimation = Integer.parseInt(animationData.get("out_animation").toString());
                }
            }
            fragmentTransaction.a(inAnimation, outAnimation);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                fragmentTransaction.a(inAnimation, outAnimation, inAnimation, outAnimation);
            }
            fragmentTransaction.a(targetResourceId, newFragment, tag);
            fragmentTransaction.a(tag);
            fragmentTransaction.d();
        }
    }

    /**
     * Calls c() on the fragment manager after the transaction has been obtained and before the new
     * fragment is added to frame_container under the tag.
     */
    public static void showFragmentWithClose(j activity, Fragment newFragment, String tag) {
        if (activity != null) {
            s fragmentTransaction = activity.getSupportFragmentManager().a();

            activity.getSupportFragmentManager().c();

            fragmentTransaction.a(R.id.frame_container, newFragment, tag);
            fragmentTransaction.a(tag);
            fragmentTransaction.d();
        }
    }

    /**
     * Shows an in-app notification only when currentFragment is the fragment at the top of the
     * back stack, so a notification meant for one screen is not laid over another. currentFragment
     * must be non-null, since equals is called on it.
     */
    public static void showInAppNotification(JSONObject inAppNotif, Fragment currentFragment, j activity) {


        // App config variable for in app notification peek height
        int peekHeight = Integer.parseInt(AppConfig.getInstance().get("in_app_notif_peek_height", "200"));

        // Get last added fragment
        Fragment lastFragment = DisplayUtils.getLastAddedFragment(activity);

        //If the frgament in front is the one we requested for, show the notification
        if (currentFragment.equals(lastFragment)) {
            Fragment inAppFragment = new InAppNotificationFragment();
            ((InAppNotificationFragment) inAppFragment).setInAppNotif(inAppNotif);
            ((InAppNotificationFragment) inAppFragment).setPeekHeight(DisplayUtil.dpToPixel(peekHeight, activity));
            s fragmentTransaction = activity.getSupportFragmentManager().a();
            s replace = fragmentTransaction.a(R.id.frame_container,inAppFragment,"InApp Notification");
            fragmentTransaction.a("InApp Notification");
            fragmentTransaction.d();
        } else {
            Log.d("DisplayUtils - In app notification not shown", "Fragment not on top");
        }

    }

    /**
     * Only logs the fragments whose menu is visible, skipping null slots in the list; nothing is
     * returned.
     */
    public static void getVisibleFragment(j activity) {

        List<Fragment> frags = activity.getSupportFragmentManager().f();

        for (Fragment frag : frags) {
            if (frag != null) {
                if (frag.isMenuVisible()) {
                    Log.d("DisplayUtils - Visible Fragment", frag.toString());
                }
            }

        }
    }

    /**
     * Finds the fragment for the newest back-stack entry by calling h() on entry count minus one
     * and looking up the fragment with that string as its tag. It returns null when the activity
     * or manager is null, the stack is empty, that string is null, or no fragment has that tag.
     */
    public static Fragment getLastAddedFragment(j activity) {

        String lastFragTag = null;
        Fragment lastFrag = null;

        int backStackEntries = 0;
        if ((activity != null) && (activity.getSupportFragmentManager() != null)) {
            backStackEntries = activity.getSupportFragmentManager().e();
        }

        if (backStackEntries > 0) {

            lastFragTag = activity.getSupportFragmentManager().b(activity.getSupportFragmentManager().e() - 1).h();

            if (lastFragTag != null) {

                lastFrag = activity.getSupportFragmentManager().a(lastFragTag);

                if (lastFrag != null) {
                    Log.d("DisplayUtils - Visible Fragment", lastFrag.toString());
                } else {
                    Log.d("DisplayUtils - Fragment not found", lastFragTag);
                }
            }

        }

        return lastFrag;
    }

    /**
     * inputId must name an EditText in the activity. Its window token is what the input method
     * manager needs to close the keyboard, and a missing id makes the lookup null.
     */
    public static void hideSoftKeyboard(Activity activity, int inputId) {
        final EditText commentsTextField = (EditText) activity.findViewById(inputId);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentsTextField.getWindowToken(), 0);
    }

    /**
     * Scales by the physical horizontal dpi over 160 rather than logical density. At xdpi 320 the
     * factor is 2, so 8 dp gives 16 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * getPixelScaleFactor(context));
    }

    /**
     * Divides by the same factor and rounds: at xdpi 320, 15 px is 7.5 and rounds to 8 dp.
     */
    public static int pxToDp(Context context, int px) {
        return Math.round(px / getPixelScaleFactor(context));
    }

    /**
     * Because it uses xdpi, the result can differ from dpToPixel on the same device, which uses
     * the display's logical density.
     */
    private static float getPixelScaleFactor(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Toggles the wishlist state of a product-list item: it posts a three-step animation on
     * likeView, sends the like or unlike request, shows a toast, and updates the count text and
     * the model at once without waiting for the server.
     */
    public static void argoToggleLike(final Context context,
                                          final ProductList.Product product2,
                                          final View likeView, final TextView likeCountView) {

        Properties headers;
        headers = new Properties();
        headers.setProperty("Content-Type", "application/json");
        final Interpolator sInterpolator = new AccelerateDecelerateInterpolator();

        // The already-liked path unlikes: outline heart at 200 ms, and the request carries the
        // activity object id both in the path and as object_id.
        if (product2.isLiked()) {
            // Each Handler is created on the calling thread's Looper, so this method must run on a
            // thread that has one, normally the main thread. The steps run at 0, 200 and 300 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    t.l(likeView).c(1.2f).d().a(300).a(sInterpolator).c();
                    t.l(likeView).d(1.2f).d().a(300).a(sInterpolator).c();
                }
            }, 0);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((ImageView) likeView).setImageDrawable(b_2.a(context, R.drawable.ic_heart_outline));
                }
            }, 200);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    t.l(likeView).c(1.0f).d().a(300).a(sInterpolator).c();
                    t.l(likeView).d(1.0f).d().a(300).a(sInterpolator).c();
                }
            }, 300);
            String url = "user_activities/" + product2.getActivity_object_id() + "?verb=like&object_id=" + product2.getActivity_object_id();
            HttpClientHelper.getInstance().request(2, url, headers, null, null);
            Toast.makeText(context, "Item removed from Wish List", Toast.LENGTH_SHORT).show();
            // Commas are stripped before parsing, so a stored "1,23,456" becomes 123456. After the
            // decrement the view shows "1,23,455" and the model stores the plain "123455".
            int likeCount = Integer.parseInt(product2.getLike_count().replaceAll(",", ""));
            likeCount = likeCount - 1;
            likeCountView.setText(getFormattedCount(likeCount));
            product2.setLike_count(likeCount + "");
            product2.setLiked(false);
        } else {

            Map category = new HashMap();
            category.put("Product ID", product2.getProduct_id() + "");
            category.put("Source", CommonAnalyticsUtil.getInstance().getFeedSource());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    t.l(likeView).c(1.2f).d().a(300).a(sInterpolator).c();
                    t.l(likeView).d(1.2f).d().a(300).a(sInterpolator).c();
                }
            }, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ImageView) likeView).setImageDrawable(b_2.a(context, R.drawable.ic_heart_filled));
                    ((ImageView) likeView)
                            .getDrawable()
                            .setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
                }
            }, 200);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    t.l(likeView).c(1.0f).d().a(300).a(sInterpolator).c();
                    t.l(likeView).d(1.0f).d().a(300).a(sInterpolator).c();
                }
            }, 300);
            // The like path posts to the collection URL with only object_id. The red-filtered
            // filled heart is swapped in at 200 ms.
            String url = "user_activities?verb=like&object_id=" + product2.getActivity_object_id();
            HttpClientHelper.getInstance().request(1, url, headers, null, null);
            Toast.makeText(context, "Item added to Wish List", Toast.LENGTH_SHORT).show();
            int likeCount = Integer.parseInt(product2.getLike_count().replaceAll(",", ""));
            likeCount = likeCount + 1;
            likeCountView.setText(getFormattedCount(likeCount));
            product2.setLike_count(likeCount + "");
            product2.setLiked(true);
        }


    }

    /**
     * Sends a like or unlike only for BlogFeed and Product items. Other feed types are set to null
     * and nothing happens. For products it also shows a wishlist toast and updates the card's like
     * button.
     */
    public static void likeDislike(final Context context, FeedItem feedItem, View view) {

        Properties headers;

        if (feedItem instanceof BlogFeed || feedItem instanceof Product) {
        } else {
            feedItem = null;
        }

        if (feedItem != null) {
            headers = new Properties();
            headers.setProperty("Content-Type", "application/json");

            // The request is chosen from the liked flag as it is before adjustLikeButton flips it
            // below, so this check must stay ahead of that call.
            if (feedItem.isLiked()) {
                String url = "user_activities/" + feedItem.getActivityObjectId() + "?verb=like&object_id=" + feedItem.getActivityObjectId();
                HttpClientHelper.getInstance().request(2, url, headers, null, null);
                if (feedItem instanceof Product)
                    Toast.makeText(context, "Item removed from Wish List", Toast.LENGTH_SHORT).show();
            } else {
                String url = "user_activities?verb=like&object_id=" + feedItem.getActivityObjectId();
                HttpClientHelper.getInstance().request(1, url, headers, null, null);
                // Only adding a product logs the "Product Love listed" analytics event, with the
                // slug as its single property.
                if (feedItem instanceof Product) {
                    Toast.makeText(context, "Item added to Wish List", Toast.LENGTH_SHORT).show();
                    Map<String, String> properties = new HashMap<String, String>();
                    properties.put("product_slug", feedItem.getSlug());
                    CommonAnalyticsUtil.getInstance().trackEvent("Product Love listed", properties);
                }
            }
            if (feedItem instanceof Product) {
                Product tempProd = (Product) feedItem;
                adjustLikeButton(tempProd, view);
            }
        }
    }

    /**
     * Updates a card's heart and count after a like toggle. It flips the model's liked flag, moves
     * the count by one, plays two scale steps on like_image, and writes the formatted count into
     * like_count_text.
     */
    public static void adjustLikeButton(final Product product,final View v) {
        final OvershootInterpolator sInterpolator = new OvershootInterpolator(1);
        final a_2 aq = new a_2((View) v);
        Log.d("Alex", " adjustLikeButton Product id" + product.getProductId());
        int likeCount = 0;
        // A missing, blank or non-numeric count starts from 0, so unliking such an item stores
        // "-1".
        try {
            if (product.getLikeCount() != null && !product.getLikeCount().trim().isEmpty()) {
                likeCount = Integer.parseInt(product.getLikeCount());
            }
        } catch (NumberFormatException e) {

        }


        Log.d("Alex", "adjustLikeButton before likeCount" + product.getLikeCount());
        if (product.isLiked()) {
            likeCount = likeCount - 1;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    t.l(v.findViewById(R.id.like_image)).c(1.2f).d().a(200).a(sInterpolator).c();
                    t.l(v.findViewById(R.id.like_image)).d(1.2f).d().a(200).a(sInterpolator).c();
                }
            }, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    t.l(v.findViewById(R.id.like_image)).c(1.0f).d().a(200).a(sInterpolator).c();
                    t.l(v.findViewById(R.id.like_image)).d(1.0f).d().a(200).a(sInterpolator).c();
                }
            }, 200);
            // On unlike, the outline heart is swapped in at 300 ms, after both scale steps have
            // been posted. On like, the filled red heart is set at once, before the animation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aq.b(R.id.like_image).d(R.drawable.ic_heart_outline);

                }
            }, 300);

            product.setLikeCount(likeCount + "");
            product.setLiked(false);
        } else {
            aq.b(R.id.like_image).d(R.drawable.ic_heart_filled);
            ((ImageView) v.findViewById(R.id.like_image))
                    .getDrawable()
                    .setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    t.l(v.findViewById(R.id.like_image)).c(1.2f).d().a(200).a(sInterpolator).c();
                    t.l(v.findViewById(R.id.like_image)).d(1.2f).d().a(200).a(sInterpolator).c();
                }
            }, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    t.l(v.findViewById(R.id.like_image)).c(1.0f).d().a(200).a(sInterpolator).c();
                    t.l(v.findViewById(R.id.like_image)).d(1.0f).d().a(200).a(sInterpolator).c();
                }
            }, 200);
            // The pre-increment stores the new value, so "41" becomes "42". The wishlist analytics
            // event is sent only when liking, with the product's Facebook id.
            product.setLikeCount(++likeCount + "");
            product.setLiked(true);
            CommonAnalyticsUtil.getInstance().addToWishlist(product.getFacebookProductId() + "");
        }
        ((TextView) v.findViewById(R.id.like_count_text))
                .setText(getFormattedCount(Integer.parseInt(product.getLikeCount())));
    }

    /**
     * Reads the activity's default display height. Any exception, such as a null activity, yields
     * 0 instead of propagating.
     */
    public static int getWindowHeight(Activity activity){
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics(); activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics); return displaymetrics.heightPixels
            ;} catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Width counterpart without the catch, so a null activity throws here.
     */
    public static int getWindowWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Returns the utm_campaign value from an '&'-joined parameter string.
     * "utm_source=push&utm_campaign=summer" gives "summer". A string with no '&', even
     * "utm_campaign=summer" alone, gives "".
     */
    public static String getCampaignName(String appRunNotifDate) {
        // params are separated by '&'; returns the value of utm_campaign

        if (appRunNotifDate.contains("&")) {
            String[] params = appRunNotifDate.split("&");
            for (int i = 0; i < params.length; i++) {
                if (params[i].length() > 0) {
                    int separatorIndex = params[i].indexOf("=");
                    // Only the key before the first '=' is compared, so "utm_campaign=a=b" yields
                    // "a=b". The first matching parameter wins.
                    if (separatorIndex >= 0 && separatorIndex < params[i].length() && params[i].substring(0, separatorIndex).equals("utm_campaign")) {
                        return params[i].substring(separatorIndex + 1);
                    }
                }
            }
        }

        return "";
    }


    /**
     * Uppercases the first letter of each space-separated word and lowercases the rest. Empty
     * words from repeated spaces are dropped, so "  acme  SPORTS " becomes "Acme Sports".
     */
    public static String toTitleCase(String str) {

        String[] words = str.split(" ");

        StringBuffer ret = new StringBuffer();


        for (int i = 0; i < words.length; i++) {

            if (words[i].length() > 0) {

                ret.append(Character.toUpperCase(words[i].charAt(0)));

                ret.append(words[i].substring(1).toLowerCase()).append(" ");

            }


        }

        return ret.toString().trim();
    }

    /**
     * Applies the star rating to a card that has product_quality_rating1 and returns the same
     * view, or returns null when the id is missing. A rating of zero or less goes to d() instead
     * of stars.
     */
    public static View setRating(Product finalProduct,View productView){
        View view = productView;
        if(productView.findViewById(R.id.product_quality_rating1) != null) {
            if (finalProduct.getQualityRating() > 0){
                    setProductStarValue(productView, finalProduct.getQualityRating());

            }
            else {
                a_2 aq1 = new a_2(productView);
                if (aq1 != null) {
                    if (aq1.b(R.id.product_quality_rating1) != null) {
                        aq1.b(R.id.product_quality_rating1).d();
                    }

                }
            }

         } else {
            view = null;
        }
        return view;
    }

    /**
     * Animates a view open from 1 pixel to its measured height, then leaves it at WRAP_CONTENT so
     * later content changes can resize it.
     */
    public static void expand(final View v) {
        v.measure(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Starting at 1 pixel before making the view VISIBLE keeps the first frame from showing it
        // at full height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT instead of the fixed target. Earlier
                // frames scale linearly, so halfway through a 300-pixel target the view is 150
                // pixels tall.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // The duration is the height in dp as milliseconds, about 1 dp per ms: 300 px at density 2
        // gives 150 ms.
        v.startAnimation(a);
    }

    /**
     * Animates a view from its last measured height down and sets it GONE at the end. It relies on
     * the view having been measured already, and the duration follows the same 1 dp per ms rule as
     * expand.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the view becomes GONE instead of getting height 0, so the
                // final height written is from the frame before.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
}
