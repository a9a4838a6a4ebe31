/*
 * Supplies static helpers that Android screens call to convert between pixels and
 * density-independent units, format counts and countdowns, show dialogs and fragments, fill
 * product, promotion, blog and style-check cards through AQuery lookups, and toggle likes with
 * requests to the server. The card renderers inflate a price-details partial into
 * product_price_details and only then address the ids inside it, so that inflate must stay ahead
 * of the lookups. Fragment helpers name each back-stack entry after the fragment's tag, which
 * getLastAddedFragment reads back and showInAppNotification relies on. Shared static state is
 * small: animationEnabled gates transaction animations, windowWidth steers brand sizing, and
 * COUPON_HEIGHT is written by two renderers. renderBasicProductDetailsNewPdp,
 * renderBasicProductDetails_grid, setProductStarValue and toTitleCase run their bodies without the
 * patch lookup.
 */
package com.selbedex.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.R;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.fragment.InAppNotificationFragment;
import com.selbedex.android.fragment.SocialShareCreditsFragment;
import com.selbedex.android.fragment.SelbedexDialogFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.BlogFeed;
import com.selbedex.android.model.BollywoodStyleCheck;
import com.selbedex.android.model.FeedItem;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.Promotion;
import com.selbedex.android.navigation.NavigationDrawerActivity;
import com.selbedex.android.view.ImageViewFresco;

import especial.core.model.ProductList;
import especial.core.okhttp.HttpCon;
import especial.core.util.BuildUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for unit conversion, dialogs, card rendering, fragment transactions and like
 * toggling. Every method first asks EvdezoCrashReporter for a patch registered under its name and
 * parameter types. If one is found, it runs in place of the body with the arguments boxed in
 * declared order, so each Class[] must match the real signature.
 */
@EvdezoInclude
public class DisplayUtils {

    /**
     * Read by showDialogFragment, both four-argument showFragment overloads and
     * showFragmentWithClose; while it is false their transactions get no custom enter or exit
     * animations and the params map's animation keys are ignored.
     */
    private static boolean animationEnabled = false;
    /**
     * Compared against 480 in renderBasicProductDetails: above 480 the tinder list may show the
     * quality rating, and long brand names get larger length thresholds and text sizes.
     * getWindowWidth returns a width without writing it here.
     */
    public static int windowWidth;
    /**
     * Read into a local in showDialogFragment; getWindowHeight returns a height without storing it
     * here.
     */
    public static int windowHeight;
    /**
     * Set to 100 whenever renderBasicProductDetails or renderNewEspecialProductForTinder renders a
     * coupon block, and set to 0 only on the PDP no-coupon path of renderBasicProductDetails.
     */
    public static int COUPON_HEIGHT = 0;

    /**
     * Divides the pixel count by the density bucket scale densityDpi / 160 and rounds to the
     * nearest integer: 300 px on a 480 dpi screen gives 300 / 3.0 = 100 dp, and 7 px on a 240 dpi
     * screen gives 7 / 1.5 = 4.67, rounded to 5.
     */
    public static int convertToDp(int pixel, Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "convertToDp", new Class[]{Integer.TYPE, Context.class});
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{new Integer(pixel), context}).toPatchJoinPoint()));
        }
        return Math.round(((float) pixel) / (((float) context.getResources().getDisplayMetrics().densityDpi) / 160.0f));
    }

    /**
     * Multiplies by densityDpi / 160 and rounds, the inverse of convertToDp: 100 dp at 480 dpi is
     * 3.0 * 100 = 300 px, and 5 dp at 240 dpi is 7.5, which Math.round takes up to 8.
     */
    public static int convertToPx(int dp, Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "convertToPx", new Class[]{Integer.TYPE, Context.class});
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{new Integer(dp), context}).toPatchJoinPoint()));
        }
        return Math.round(((float) context.getResources().getDisplayMetrics().densityDpi) / 160.0f * ((float) dp));
    }

    /**
     * Uses the float DisplayMetrics.density rather than densityDpi, so fractional densities such
     * as 2.625 are kept: 10 dp gives 26.25 + 0.5 = 26.75, truncated by the cast to 26.
     */
    public static final int dpToPixel(int dp, Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "dpToPixel", new Class[]{Integer.TYPE, Context.class});
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{new Integer(dp), context}).toPatchJoinPoint()));
        }
        // Adding 0.5 before the int cast rounds halves upward for positive results only, because
        // the cast truncates toward zero: -10 dp at density 2 gives -20 + 0.5 = -19.5, which
        // becomes -19.
        return (int) ((((float) dp) * context.getResources().getDisplayMetrics().density) + 0.5);
    }

    /**
     * Builds a dialog that cannot be dismissed by back press or an outside tap; the only way out
     * is the positive button with the given label, whose listener just dismisses. The context has
     * to be one that can host a window, typically an Activity.
     */
    public static void showAlertDialog(String title, String message, String button, Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "showAlertDialog", new Class[]{String.class, String.class, String.class, Context.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{title, message, button, context}).toPatchJoinPoint());
            return;
        }
        new android.app.AlertDialog.Builder(context);
        AlertDialog.Builder alertDialog;
        // The Builder constructor that takes a theme exists only from API 11, so older devices
        // fall back to the default dialog theme.
        if (Build.VERSION.SDK_INT < 11) {
            alertDialog = new AlertDialog.Builder(context);
        } else {
            alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }
        alertDialog.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Inside anonymous classes the patch key is getClass(), the anonymous class
                // itself, so a patch for this click must be registered against that class rather
                // than against DisplayUtils.
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", new Class[]{DialogInterface.class, Integer.TYPE});
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{dialog, new Integer(id)}).toPatchJoinPoint());
                    return;
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * Parses the HTML into spans, copies them into a mutable SpannableStringBuilder and logs how
     * many URLSpan links were found; the text is set only after the view has been told to route
     * touches to its spans.
     */
    public static void setHtmlWithLinks(TextView text, String html) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "setHtmlWithLinks", new Class[]{TextView.class, String.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{text, html}).toPatchJoinPoint());
            return;
        }
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] spans = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        Log.d("Link Count", "" + spans.length);
        for (URLSpan span : spans) {
            // spans keep their default URLSpan behaviour
        }
        // Without LinkMovementMethod the link spans would render but taps would never reach them;
        // setLinksClickable alone does not dispatch clicks to spans.
        text.setLinksClickable(true);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(strBuilder);
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range and with the same flags, so a tap
     * sends the URL to HttpClientHelper.addJsonToUrl instead of the default URL handling. The span
     * must already be attached to strBuilder: for a detached span getSpanStart and getSpanEnd
     * return -1 and setSpan then throws.
     */
    public static void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "makeLinkClickable", new Class[]{SpannableStringBuilder.class, URLSpan.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{strBuilder, span}).toPatchJoinPoint());
            return;
        }
        Log.d("Making Link Clickable", span.getURL());
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        // Reusing the original flags keeps the new span's edge behaviour, such as whether text
        // inserted at its boundaries joins it, the same as the URLSpan it replaces.
        int flags = strBuilder.getSpanFlags(span);
        strBuilder.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", new Class[]{View.class});
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
                    return;
                }
                // The return value of addJsonToUrl is dropped, so the tap's only effect is
                // whatever that helper does itself.
                HttpClientHelper.addJsonToUrl(span.getURL());
            }
        }, start, end, flags);
        // The URLSpan is removed after its replacement is in place; if it stayed, a tap would also
        // trigger its own URL handling alongside the new click.
        strBuilder.removeSpan(span);
    }

    /**
     * Groups digits the Indian way: the last three digits, then pairs of two, separated by commas.
     * For 1234567 the method takes "567", then 1234 % 100 = 34 and 12 % 100 = 12, building
     * "12,34,567"; 1000 gives "1,000". Values from 0 to 999 come back unchanged.
     */
    public static String getFormattedCount(int count) {
        String fdn;
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "getFormattedCount", new Class[]{Integer.TYPE});
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{new Integer(count)}).toPatchJoinPoint());
        }
        String dn = String.valueOf(count);
        if (dn.length() > 3) {
            fdn = dn.substring(dn.length() - 3, dn.length());
            // Integer division drops the three digits already copied into fdn, leaving only the
            // higher part to split into pairs.
            count /= 1000;
            if (count > 0) {
                while (count > 0) {
                    // Each pass peels the two lowest remaining digits off count; the loop ends
                    // once no higher digits remain.
                    String firstNum = String.valueOf(count % 100);
                    count /= 100;
                    // Inner groups are padded to two digits so that 100500 prints "1,00,500" and
                    // not "1,0,500". The leftmost group, reached when count becomes 0, keeps its
                    // natural width.
                    if (firstNum.length() <= 1 && count != 0) {
                        firstNum = "0" + firstNum;
                    }
                    fdn = firstNum + "," + fdn;
                }
            }
        } else {
            fdn = String.valueOf(count);
        }
        return fdn;
    }

    /**
     * Lower-cases the whole string, then upper-cases the first letter at the start and after every
     * whitespace character, full stop or apostrophe; "o'NEIL jr.smith" becomes "O'Neil Jr.Smith".
     * A null argument returns null.
     */
    public static String capitalizeText(String text) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "capitalizeText", new Class[]{String.class});
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{text}).toPatchJoinPoint());
        } else if (text == null) {
            return null;
        } else {
            char[] array = text.toLowerCase().toCharArray();
            boolean found = false;
            for (int i = 0; i < array.length; i++) {
                // A digit or other symbol neither consumes nor resets the flag, so "3rd" becomes
                // "3Rd": '3' is passed over and 'r' is the first letter seen.
                if (!found && Character.isLetter(array[i])) {
                    array[i] = Character.toUpperCase(array[i]);
                    found = true;
                } else if (Character.isWhitespace(array[i]) || array[i] == '.' || array[i] == '\'') {
                    // Apostrophe and full stop reset the flag just as whitespace does, which is
                    // why the letter after the apostrophe in "o'neil" is capitalised.
                    found = false;
                }
            }
            return String.valueOf(array);
        }
    }

    /**
     * Animates a view open from almost zero height to its measured natural height and leaves its
     * height at WRAP_CONTENT afterwards. The duration grows with that height.
     */
    public static void expand(final View v) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "expand", new Class[]{View.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{v}).toPatchJoinPoint());
            return;
        }
        // Measures with the raw values -1 and -2 and takes the resulting measured height as the
        // animation target.
        v.measure(-1, -2);
        final int targtetHeight = v.getMeasuredHeight();
        // The height is set to 1 before the view becomes visible so the first frame draws it
        // almost collapsed instead of at full size.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "applyTransformation", new Class[]{Float.TYPE, Transformation.class});
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Float(interpolatedTime), t}).toPatchJoinPoint());
                    return;
                }
                // Height grows linearly with the interpolated time, e.g. a 400 px target at t =
                // 0.5 gives 200 px; on the last frame it switches to WRAP_CONTENT so later content
                // changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1.0f ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (((float) targtetHeight) * interpolatedTime);
                v.requestLayout();
            }

            // Returning true tells the framework that this animation changes the view's bounds,
            // which a height-driven animation like this one needs.
            public boolean willChangeBounds() {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "willChangeBounds", (Class[]) null);
                return patch != null ? Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint())) : true;
            }
        };
        // Dividing the pixel height by density turns it into dp and uses that as milliseconds, one
        // millisecond per dp: 600 px at density 2 runs for 300 ms.
        animation.setDuration((long) ((int) (((float) targtetHeight) / v.getContext().getResources().getDisplayMetrics().density)));
        v.startAnimation(animation);
    }

    /**
     * Shrinks a view from its current measured height to nothing, then sets it GONE. It reads
     * getMeasuredHeight, so the view must already have been measured; an unmeasured view has a
     * measured height of 0 and the animation lasts 0 ms.
     */
    public static void collapse(final View v) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "collapse", new Class[]{View.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{v}).toPatchJoinPoint());
            return;
        }
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "applyTransformation", new Class[]{Float.TYPE, Transformation.class});
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Float(interpolatedTime), t}).toPatchJoinPoint());
                } else if (interpolatedTime == 1.0f) {
                    // On the final frame the view is hidden rather than resized to 0; its layout
                    // height keeps the last value, which expand overwrites with 1 before showing
                    // it again.
                    v.setVisibility(View.GONE);
                } else {
                    // Height falls linearly: 300 px at t = 0.4 becomes 300 - 120 = 180 px.
                    v.getLayoutParams().height = initialHeight - ((int) (((float) initialHeight) * interpolatedTime));
                    v.requestLayout();
                }
            }

            public boolean willChangeBounds() {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "willChangeBounds", (Class[]) null);
                return patch != null ? Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint())) : true;
            }
        };
        // Same one-millisecond-per-dp rule as expand, based on the starting height.
        animation.setDuration((long) ((int) (((float) initialHeight) / v.getContext().getResources().getDisplayMetrics().density)));
        v.startAnimation(animation);
    }

    /**
     * Fills a product card or the detail page header in this order: like count, inflate the
     * price-details partial, coupon or plain pricing, title, brand or offer message, price,
     * discount, fonts, and last the optional quality rating. listName "tinder" and the shared
     * windowWidth decide whether the rating fits; enableMultiSeller is a string flag compared with
     * "true".
     */
    public static void renderBasicProductDetails(final View v, Product product, LayoutInflater inflater, String listName, boolean isForPdp, String enableMultiSeller) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "renderBasicProductDetails", new Class[]{View.class, Product.class, LayoutInflater.class, String.class, Boolean.TYPE, String.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{v, product, inflater, listName, new Boolean(isForPdp), enableMultiSeller}).toPatchJoinPoint());
            return;
        }
        Log.d("PDP", "ispdp :" + isForPdp + " enableMultiSeller:" + enableMultiSeller);
        AQuery aQ = new AQuery(v);
        boolean isCouponDiscount = false;
        JSONObject couponOffer = product.getCouponOffer();
        // The like count is shown through getFormattedCount only when present and numeric; a blank
        // value is skipped and a non-numeric one is swallowed, leaving the view's previous text.
        if (!(product == null || product.getLikeCount() == null || product.getLikeCount().trim().isEmpty())) {
            try {
                aQ.id(R.id.like_count_text).text(getFormattedCount(Integer.parseInt(product.getLikeCount())));
            } catch (NumberFormatException e) {
            }
        }
        // The partial is inflated into this layout and attached to it, so ids such as price,
        // discount and coupon_details resolve through aQ only after one of the inflate calls below
        // has run.
        LinearLayout priceDetailsLayout = (LinearLayout) aQ.id(R.id.product_price_details).getView();
        // optBoolean yields false when the "available" key is missing, so a coupon object without
        // it is treated as no coupon at all.
        if (couponOffer == null || !couponOffer.optBoolean("available")) {
            if (!isForPdp) {
                inflater.inflate(R.layout.partial_product_basic_details_new, priceDetailsLayout);
            } else {
                Log.d("TAG", "pdp Block enableMultiSeller ::" + enableMultiSeller);
                // Resetting to 0 here clears the 100 left by any earlier coupon render.
                COUPON_HEIGHT = 0;
                inflater.inflate(R.layout.partial_product_basic_details_new, priceDetailsLayout);
                // On the PDP path enableMultiSeller is dereferenced, so it must not be null; the
                // multi-seller row shows only when it equals "true" ignoring case and merged
                // product details exist.
                if (!enableMultiSeller.equalsIgnoreCase("true") || product.getMergedProductDetails() == null) {
                    aQ.id(R.id.multi_seller_view).visibility(View.GONE);
                } else {
                    aQ.id(R.id.multi_seller_view).visibility(View.VISIBLE);
                    // The label carries the number of merged products, e.g. three merged sellers
                    // give "Multiple Sellers (3)".
                    aQ.id(R.id.tv_multiple_seller).text("Multiple Sellers (" + product.getMergedProductDetails().size() + ")");
                    aQ.id(R.id.tv_multiple_seller).clicked(new View.OnClickListener() {
                        public void onClick(View view) {
                            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", new Class[]{View.class});
                            if (patch != null) {
                                patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
                                return;
                            }
                            ((ViewPager) v.findViewById(R.id.details_viewpager)).setCurrentItem(1, true);
                            // The click moves the details pager to its second page and then
                            // scrolls the scrollable area; scrollTo right after smoothScrollTo
                            // places it at the target offset at once.
                            NestedScrollView nestedView = (NestedScrollView) v.findViewById(R.id.scrollable_area);
                            // No coupon block is shown on this path, so the scroll target is 600.
                            nestedView.smoothScrollTo(0, 600);
                            nestedView.scrollTo(0, 600);
                        }
                    });
                }
                // A rating above zero is printed as a plain double, so 4.5 shows as "4.5" and 4 as
                // "4.0"; zero or below hides both the star icon and its text.
                double qualityRating = product.getQualityRating();
                if (qualityRating > 0.0d) {
                    aQ.id(R.id.tv_star_rating).text(String.valueOf(qualityRating));
                    aQ.id(R.id.image_star).visibility(View.VISIBLE);
                } else {
                    aQ.id(R.id.image_star).visibility(View.GONE);
                    aQ.id(R.id.tv_star_rating).visibility(View.GONE);
                }
            }
        } else {
            // optString returns an empty string for missing keys, so absent coupon fields render
            // as blank text instead of failing.
            String finalPrice = couponOffer.optString("final_price");
            String finalDiscountOffer = couponOffer.optString("final_discount_offer");
            String finalCouponExpiry = couponOffer.optString("final_expires_at");
            String expireText = couponOffer.optString("expire_text").trim().isEmpty() ? "" : couponOffer.optString("expire_text").trim();
            inflater.inflate(R.layout.partial_product_basic_details_new, priceDetailsLayout);
            // Both price fields get the coupon's final price; original_price is overwritten
            // further down with the product's original price when its discount is above zero, and
            // hidden otherwise.
            aQ.id(R.id.price).text(finalPrice);
            aQ.id(R.id.original_price).text(finalPrice);
            if (isForPdp) {
                double qualityRating = product.getQualityRating();
                if (qualityRating > 0.0d) {
                    aQ.id(R.id.tv_star_rating).text(String.valueOf(qualityRating));
                    aQ.id(R.id.image_star).visibility(View.VISIBLE);
                } else {
                    aQ.id(R.id.image_star).visibility(View.GONE);
                    aQ.id(R.id.tv_star_rating).visibility(View.GONE);
                }
            }
            aQ.id(R.id.discount).text(finalDiscountOffer);
            // The expiry line joins the label and the value with one space, e.g. "Expires in" and
            // "2 days" give "Expires in 2 days".
            aQ.id(R.id.coupon_found).text(expireText + " " + finalCouponExpiry);
            // This flag stops the later "(Save N%)" text from overwriting the coupon's own
            // discount text.
            isCouponDiscount = true;
            COUPON_HEIGHT = 100;
            aQ.id(R.id.coupon_details).visible();
            aQ.id(R.id.offer_text).visible();
            aQ.id(R.id.title_container_pdp).gone();
            // With a detailed message the coupon block becomes clickable and shows it; without
            // one, the block made visible a few lines earlier is hidden again.
            if (!couponOffer.optString("detailed_message").isEmpty()) {
                aQ.id(R.id.coupon_details).clickable(true);
                aQ.id(R.id.detailed_message).text(couponOffer.optString("detailed_message"));
            } else {
                aQ.id(R.id.coupon_details).gone();
            }
        }
        if (product.getTitle() != null) {
            aQ.id(R.id.title).text(StringUtils.capitalize(product.getTitle()));
        }
        // brandText stays empty when an offer message takes the brand slot, and an empty brandText
        // rules out the quality-rating block at the end.
        String brandText = "";
        if (product.getOfferMessage() == null || product.getOfferMessage().equals("")) {
            if (!(product.getBrand() == null)) {
                brandText = product.getBrand().trim();
                aQ.id(R.id.brand).text(StringUtils.capitalize(brandText));
            }
        } else {
            String brandText2 = product.getOfferMessage();
            aQ.id(R.id.brand).text(brandText2);
            // The "context_key" setting defaults to "true", so with no configured value the offer
            // message is tinted with material_tab_color.
            if (AppConfig.getInstance().get("context_key", "true").equals("true")) {
                aQ.id(R.id.brand).textColor(v.getContext().getResources().getColor(R.color.material_tab_color));
            }
        }
        // Only the no-coupon case takes the price from the product; the coupon branch already
        // wrote the final price.
        if (couponOffer == null || !couponOffer.optBoolean("available")) {
            aQ.id(R.id.price).text(product.getPrice());
        }
        // With discount 30 and no coupon the card shows the original price struck through and
        // "(Save 30%)"; with a coupon only the struck original price is added.
        if (product.getDiscount() > 0) {
            aQ.id(R.id.original_price).text(product.getOriginalPrice());
            aQ.id(R.id.original_price).visible();
            if (!isCouponDiscount) {
                aQ.id(R.id.discount).text("(Save " + product.getDiscount() + "%)");
                aQ.id(R.id.discount).visible();
            }
            TextView originalPriceText = aQ.id(R.id.original_price).getTextView();
            // OR-ing the strike-through bit keeps whatever paint flags the view already had, such
            // as anti-aliasing.
            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            aQ.id(R.id.original_price).gone();
            aQ.id(R.id.discount).gone();
        }
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.brand), "mon-reg-bold.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.title), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.original_price), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.price), "mon-reg-bold.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.discount), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.offer_text), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.coupon_found), "mon-reg.otf");
        // The rating needs the config flag set to "true", a non-empty brand shorter than 20
        // characters and a positive rating; on the tinder list, compared ignoring case, it also
        // needs windowWidth above 480. A null listName counts as not tinder.
        if (AppConfig.getInstance().get("product_quality_rating_enable", "false").equals("true") && !brandText.equals("") && product.getQualityRating() > 0.0d && ((!"tinder".equalsIgnoreCase(listName) || DisplayUtils.windowWidth > 480) && brandText.length() < 20)) {
            showQualityRating(v, product.getQualityRating());
            // Long brands are shrunk to sit beside the stars: on a screen wider than 480 px a
            // 16-character brand exceeds 14 and drops to 13 sp, while on a narrower one anything
            // over 12 characters drops to 12 sp.
            int brandLayoutThreshold = 12;
            if (DisplayUtils.windowWidth > 480) {
                brandLayoutThreshold = 14;
            }
            if (brandText.length() > brandLayoutThreshold) {
                int i = 12;
                if (DisplayUtils.windowWidth > 480) {
                    i = 13;
                }
                aQ.id(R.id.brand).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
            }
        }
    }

    /**
     * Tinder-card variant of renderBasicProductDetails for the ProductList.Product model. It
     * inflates the partial only when not on the PDP or when a coupon is available, has no
     * multi-seller row and no quality-rating block, only ever sets COUPON_HEIGHT to 100, and uses
     * the regular font for the brand.
     */
    public static void renderNewEspecialProductForTinder(final View v, ProductList.Product product, LayoutInflater inflater, String listName, boolean isForPdp, String enableMultiSeller) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "renderNewEspecialProductForTinder", new Class[]{View.class, ProductList.Product.class, LayoutInflater.class, String.class, Boolean.TYPE, String.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{v, product, inflater, listName, new Boolean(isForPdp), enableMultiSeller}).toPatchJoinPoint());
            return;
        }
        Log.d("PDP", "ispdp :" + isForPdp + " enableMultiSeller:" + enableMultiSeller);
        AQuery aQ = new AQuery(v);
        boolean isCouponDiscount = false;
        ProductList.CouponOffer couponOffer = product.getCoupon_offer();
        if (!(product == null || product.getLike_count() == null || product.getLike_count().trim().isEmpty())) {
            try {
                aQ.id(R.id.like_count_text).text(getFormattedCount(Integer.parseInt(product.getLike_count())));
            } catch (NumberFormatException e) {
            }
        }
        LinearLayout priceDetailsLayout = (LinearLayout) aQ.id(R.id.product_price_details).getView();
        // ProductList.CouponOffer exposes availability through isAvailable, taking the place of
        // the optBoolean("available") lookup in the JSON-based renderer.
        if (couponOffer == null || !couponOffer.isAvailable()) {
            // With isForPdp true and no coupon nothing is inflated, so the price and discount
            // lookups below find only views already inside v.
            if (!isForPdp) {
                inflater.inflate(R.layout.partial_product_basic_details_new, priceDetailsLayout);
            }
        } else {
            String finalPrice = couponOffer.getFinal_price();
            String finalDiscountOffer = couponOffer.getFinal_discount_offer();
            String finalCouponExpiry = couponOffer.getFinal_expires_at();
            // getExpire_text is trimmed directly, so an available coupon must carry a non-null
            // expire text.
            String expireText = couponOffer.getExpire_text().trim().isEmpty() ? "" : couponOffer.getExpire_text().trim();
            inflater.inflate(R.layout.partial_product_basic_details_new, priceDetailsLayout);
            aQ.id(R.id.price).text(finalPrice);
            aQ.id(R.id.discount).text(finalDiscountOffer);
            aQ.id(R.id.coupon_found).text(expireText + " " + finalCouponExpiry);
            isCouponDiscount = true;
            if (isForPdp) {
                double qualityRating = product.getProduct_quality_rating();
                if (qualityRating > 0.0d) {
                    aQ.id(R.id.tv_star_rating).text(String.valueOf(qualityRating));
                    aQ.id(R.id.image_star).visibility(View.VISIBLE);
                } else {
                    aQ.id(R.id.image_star).visibility(View.GONE);
                    aQ.id(R.id.tv_star_rating).visibility(View.GONE);
                }
            }
            COUPON_HEIGHT = 100;
            aQ.id(R.id.coupon_details).visible();
            aQ.id(R.id.offer_text).visible();
            aQ.id(R.id.title_container_pdp).gone();
            // Only a null message hides the block here; an empty message still makes
            // coupon_details clickable and shows empty text.
            if (couponOffer.getDetailed_message() != null) {
                aQ.id(R.id.coupon_details).clickable(true);
                aQ.id(R.id.detailed_message).text(couponOffer.getDetailed_message());
            } else {
                aQ.id(R.id.coupon_details).gone();
            }
        }
        if (product.getTitle() != null) {
            aQ.id(R.id.title).text(StringUtils.capitalize(product.getTitle()));
        }
        if (product.getOffer_message() == null || product.getOffer_message().equals("")) {
            if (!(product.getBrand() == null)) {
                aQ.id(R.id.brand).text(StringUtils.capitalize(product.getBrand().trim()));
            }
        } else {
            aQ.id(R.id.brand).text(product.getOffer_message());
            if (AppConfig.getInstance().get("context_key", "true").equals("true")) {
                aQ.id(R.id.brand).textColor(v.getContext().getResources().getColor(R.color.material_tab_color));
            }
        }
        if (couponOffer == null || !couponOffer.isAvailable()) {
            aQ.id(R.id.price).text(product.getPrice());
        }
        if (product.getDiscount() > 0) {
            aQ.id(R.id.original_price).text(product.getOriginal_price());
            aQ.id(R.id.original_price).visible();
            if (!isCouponDiscount) {
                aQ.id(R.id.discount).text("(Save " + product.getDiscount() + "%)");
                aQ.id(R.id.discount).visible();
            }
            TextView originalPriceText = aQ.id(R.id.original_price).getTextView();
            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            aQ.id(R.id.original_price).gone();
            aQ.id(R.id.discount).gone();
        }
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.brand), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.title), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.original_price), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.price), "mon-reg-bold.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.discount), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.offer_text), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.coupon_found), "mon-reg.otf");
    }

    /**
     * Grid-cell variant: it always inflates partial_product_grid_basic_details, derives one price
     * string and one discount string from either the coupon or the product, and then renders both
     * once. Discounts appear as "-N%" rather than "(Save N%)".
     */
    public static void renderGridBasicProductDetails(final View v, Product product, LayoutInflater inflater, String listName, boolean isForPdp, String enableMultiSeller) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "renderGridBasicProductDetails", new Class[]{View.class, Product.class, LayoutInflater.class, String.class, Boolean.TYPE, String.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{v, product, inflater, listName, new Boolean(isForPdp), enableMultiSeller}).toPatchJoinPoint());
            return;
        }
        AQuery aQ = new AQuery(v);
        JSONObject couponOffer = product.getCouponOffer();
        if (!(product == null || product.getLikeCount() == null || product.getLikeCount().trim().isEmpty())) {
            try {
                aQ.id(R.id.like_count_text).text(getFormattedCount(Integer.parseInt(product.getLikeCount())));
            } catch (NumberFormatException e) {
            }
        }
        inflater.inflate(R.layout.partial_product_grid_basic_details, (LinearLayout) aQ.id(R.id.product_price_details).getView());
        String originalPrice = product.getOriginalPrice();
        String discount;
        String priceText;
        if (couponOffer != null && couponOffer.optBoolean("available")) {
            priceText = couponOffer.optString("final_price");
            // The coupon's discount text is reduced to its number: "(Save 25%)" becomes " 25", and
            // the trim further down turns it into "-25%".
            discount = couponOffer.optString("final_discount_offer").replace("(Save", "").replace("%)", "");
            String finalCouponExpiry = couponOffer.optString("final_expires_at");
            String expireText = couponOffer.optString("expire_text").trim().isEmpty() ? "" : couponOffer.optString("expire_text").trim();
            aQ.id(R.id.coupon_details).visible();
            aQ.id(R.id.offer_text).visible();
            aQ.id(R.id.coupon_found).text(expireText + " " + finalCouponExpiry);
            aQ.id(R.id.coupon_found).visible();
            if (!couponOffer.optString("detailed_message").isEmpty()) {
                aQ.id(R.id.coupon_details).clickable(true);
                aQ.id(R.id.detailed_message).text(couponOffer.optString("detailed_message"));
            } else {
                aQ.id(R.id.coupon_details).gone();
            }
        } else {
            priceText = product.getPrice();
            // A product discount of 0 or less yields null, which hides both the original price and
            // the discount.
            discount = product.getDiscount() > 0 ? "" + product.getDiscount() : null;
        }
        if (product.getTitle() != null) {
            aQ.id(R.id.title).text(product.getTitle());
        }
        // The offer message is written first and then overwritten by the brand whenever the brand
        // is non-null; the tint from "context_key" stays even after the brand text replaces the
        // message.
        if (product.getOfferMessage() != null && !product.getOfferMessage().equals("")) {
            aQ.id(R.id.brand).text(product.getOfferMessage());
            if (AppConfig.getInstance().get("context_key", "true").equals("true")) {
                aQ.id(R.id.brand).textColor(v.getContext().getResources().getColor(R.color.material_tab_color));
            }
        }
        if (product.getBrand() != null) {
            aQ.id(R.id.brand).text(product.getBrand());
        }
        aQ.id(R.id.price).text(priceText);
        // An empty discount, as a coupon without final_discount_offer produces, is treated like no
        // discount.
        if (discount == null || discount.isEmpty()) {
            aQ.id(R.id.original_price).gone();
            aQ.id(R.id.discount).gone();
        } else {
            aQ.id(R.id.original_price).text(originalPrice);
            aQ.id(R.id.original_price).visible();
            aQ.id(R.id.discount).text("-" + discount.trim() + "%");
            aQ.id(R.id.discount).visible();
            TextView originalPriceText = aQ.id(R.id.original_price).getTextView();
            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.brand), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.title), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.original_price), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.price), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.discount), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.offer_text), "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface((TextView) v.findViewById(R.id.coupon_found), "mon-reg.otf");
    }

    /**
     * Draws a five-star bar: full stars for the integer part, one partial star for the fraction,
     * and empty stars for the rest. Star views are found by name at run time, "rating_star_1" to
     * "rating_star_5". A rating of 3.5 gives three full stars, a half star in slot 4 and an empty
     * slot 5.
     */
    private static void showQualityRating(View v, double rating) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "showQualityRating", new Class[]{View.class, Double.TYPE});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{v, new Double(rating)}).toPatchJoinPoint());
            return;
        }
        AQuery aQ = new AQuery(v);
        aQ.id(R.id.product_quality_rating).visible();
        int flooredNumber = (int) rating;
        double decimals = rating - ((double) flooredNumber);
        int i = 1;
        while (i <= flooredNumber) {
            // "%01d" prints the index with at least one digit and no padding, so slot 1 is
            // "rating_star_1".
            String starButton = "rating_star_" + String.format("%01d", new Object[]{Integer.valueOf(i)});
            // getIdentifier returns 0 when the package defines no id with that name, so the layout
            // must provide every rating_star_N the rating reaches.
            int rID = v.getContext().getApplicationContext().getResources().getIdentifier(starButton, "id", v.getContext().getApplicationContext().getPackageName());
            ImageUtil.loadImage(aQ.id(rID), R.drawable.product_rating_start_100);
            aQ.id(rID).visible();
            i++;
        }
        // j ends as the last slot already drawn: the integer part, or one more once a partial star
        // is added.
        int j = flooredNumber;
        if (decimals > 0.0d) {
            j = flooredNumber + 1;
            String starButton2 = "rating_star_" + String.format("%01d", new Object[]{Integer.valueOf(j)});
            int rID2 = v.getContext().getApplicationContext().getResources().getIdentifier(starButton2, "id", v.getContext().getApplicationContext().getPackageName());
            int draw = R.drawable.product_rating_start_50;
            // Exact equality works for these fractions because 0.25 and 0.75 are exact in binary,
            // so 3.25 - 3 is exactly 0.25. Any other fraction, such as 0.3 or 0.6, shows the
            // half-star image.
            if (decimals == 0.25d) {
                draw = R.drawable.product_rating_start_25;
            } else if (decimals == 0.75d) {
                draw = R.drawable.product_rating_start_75;
            }
            ImageUtil.loadImage(aQ.id(rID2), draw);
            aQ.id(rID2).visible();
        }
        // remaining stars up to five are shown empty
        if (j < 5) {
            j++;
            // For 3.5, j is 4 after the partial star and the increment above, so only slot 5 gets
            // the empty image; for 5.0 the enclosing check is false and nothing is added.
            while (j <= 5) {
                String starPrefix = "rating_star_" + String.format("%01d", new Object[]{Integer.valueOf(j)});
                int starButtonEmpty = v.getContext().getApplicationContext().getResources().getIdentifier(starPrefix, "id", v.getContext().getApplicationContext().getPackageName());
                ImageUtil.loadImage(aQ.id(starButtonEmpty), R.drawable.empty_star);
                aQ.id(starButtonEmpty).visible();
                j++;
            }
        }
    }

    /**
     * Fills a coupon card only when the promotion has a URL; otherwise the view is left untouched.
     * Image, title, description and condition are set first, then the promotion type picks how the
     * discount area looks.
     */
    public static void renderPromotion(View v, Promotion promotion) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "renderPromotion", new Class[]{View.class, Promotion.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{v, promotion}).toPatchJoinPoint());
            return;
        }
        AQuery aQ = new AQuery(v);
        if (promotion.getURL() != null) {
            ImageUtil.loadImage(aQ.id(R.id.coupon_image), promotion.getImage());
            aQ.id(R.id.coupon_text).text(promotion.getDescription());
            aQ.id(R.id.coupon_title).text(promotion.getTitle());
            String condition = promotion.getCondition();
            if (condition == null || condition.isEmpty()) {
                // INVISIBLE keeps the asterisk's space so the row does not shift, while GONE
                // removes the condition line completely.
                aQ.id(R.id.asterisk).visibility(View.INVISIBLE);
                aQ.id(R.id.condition).visibility(View.GONE);
            } else {
                aQ.id(R.id.asterisk).text("*");
                aQ.id(R.id.condition).text(condition);
            }

            // Type 1 shows the discount and expiry; type 2 shows the promotion text at 20 sp with
            // the expiry and hides the off, flat, asterisk and percent labels; type 3 does the
            // same but also hides the expiry. Any other type leaves these views as the layout
            // defines them.
            switch (promotion.getPromotionType()) {
                case 1:
                    aQ.id(R.id.discount).text(promotion.getDiscount());
                    aQ.id(R.id.expiry_time).text(promotion.getExpiresIn());
                    break;
                case 2:
                    aQ.id(R.id.discount).text(promotion.getPromotionText());
                    aQ.id(R.id.discount).textSize(20.0f);
                    aQ.id(R.id.expiry_time).text(promotion.getExpiresIn());
                    aQ.id(R.id.off).visibility(View.INVISIBLE);
                    aQ.id(R.id.flat).visibility(View.INVISIBLE);
                    aQ.id(R.id.asterisk).visibility(View.INVISIBLE);
                    aQ.id(R.id.percent).visibility(View.GONE);
                    break;
                case 3:
                    aQ.id(R.id.discount).text(promotion.getPromotionText());
                    aQ.id(R.id.discount).textSize(20.0f);
                    aQ.id(R.id.flat).visibility(View.INVISIBLE);
                    aQ.id(R.id.off).visibility(View.INVISIBLE);
                    aQ.id(R.id.percent).visibility(View.GONE);
                    aQ.id(R.id.expiry_time).visibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Same layout logic as renderPromotion for the ProductList.Promotion model, with the coupon
     * text taking the place of the promotion text.
     */
    public static void renderEspecialPromotion(View v, ProductList.Promotion promotion) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "renderEspecialPromotion", new Class[]{View.class, ProductList.Promotion.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{v, promotion}).toPatchJoinPoint());
            return;
        }
        AQuery aQ = new AQuery(v);
        if (promotion.getUrl() != null) {
            ImageUtil.loadImage(aQ.id(R.id.coupon_image), promotion.getImage());
            aQ.id(R.id.coupon_text).text(promotion.getDescription());
            aQ.id(R.id.coupon_title).text(promotion.getTitle());
            String condition = promotion.getCondition();
            if (condition == null || condition.isEmpty()) {
                aQ.id(R.id.asterisk).visibility(View.INVISIBLE);
                aQ.id(R.id.condition).visibility(View.GONE);
            } else {
                aQ.id(R.id.asterisk).text("*");
                aQ.id(R.id.condition).text(condition);
            }
            // The type arrives as a string and is parsed here, so a null or non-numeric type
            // throws NumberFormatException before any branch runs.
            switch (Integer.parseInt(promotion.getPromotion_type())) {
                case 1:
                    aQ.id(R.id.discount).text(promotion.getDiscount());
                    aQ.id(R.id.expiry_time).text(promotion.getExpires_in());
                    break;
                case 2:
                    aQ.id(R.id.discount).text(promotion.getCoupon_text());
                    aQ.id(R.id.discount).textSize(20.0f);
                    aQ.id(R.id.expiry_time).text(promotion.getExpires_in());
                    aQ.id(R.id.off).visibility(View.INVISIBLE);
                    aQ.id(R.id.flat).visibility(View.INVISIBLE);
                    aQ.id(R.id.asterisk).visibility(View.INVISIBLE);
                    aQ.id(R.id.percent).visibility(View.GONE);
                    break;
                case 3:
                    aQ.id(R.id.discount).text(promotion.getCoupon_text());
                    aQ.id(R.id.discount).textSize(20.0f);
                    aQ.id(R.id.flat).visibility(View.INVISIBLE);
                    aQ.id(R.id.off).visibility(View.INVISIBLE);
                    aQ.id(R.id.percent).visibility(View.GONE);
                    aQ.id(R.id.expiry_time).visibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Shows a flash sale tile with a live countdown to the promotion's expiry. The running timer
     * is kept in the view's tag under flash_timer, and each render first cancels the timer stored
     * by the previous render; without that, a recycled view would have two timers writing to the
     * same text.
     */
    public static void renderFlashPromotion(View v, Promotion promotion) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "renderFlashPromotion", new Class[]{View.class, Promotion.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{v, promotion}).toPatchJoinPoint());
            return;
        }
        AQuery aQ = new AQuery(v);
        Object previousCounter = v.getTag(R.id.flash_timer);
        if (previousCounter instanceof CounterClass) {
            ((CounterClass) previousCounter).cancel();
        }
        // The cancel above runs even when the promotion has no URL, so a recycled view showing
        // such a promotion stops counting.
        if (promotion.getURL() != null) {
            ImageUtil.loadImage(aQ.id(R.id.flash_image), promotion.getImage());
            aQ.id(R.id.flash_title).text(promotion.getTitle());
            try {
                // Expiry is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time zone, and
                // the remaining milliseconds are expiry minus now, ticking every 1000 ms. A time
                // already past gives a non-positive duration, for which CountDownTimer finishes at
                // once without ticking. An unparseable string only prints the stack trace and
                // starts no timer.
                CounterClass counter = new CounterClass(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(promotion.getExpiresIn()).getTime() - System.currentTimeMillis(), 1000, aQ);
                v.setTag(R.id.flash_timer, counter);
                counter.start();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fills a blog card only when it has a link: author, time, image, category tags, title, like
     * count and comment count. enableImegePreset picks between the preset loader, which also gets
     * a smaller "-mini." image path, and the plain big-image loader.
     */
    public static void renderFeedBlog(View v, BlogFeed blogFeed, boolean enableImegePreset) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "renderFeedBlog", new Class[]{View.class, BlogFeed.class, Boolean.TYPE});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{v, blogFeed, new Boolean(enableImegePreset)}).toPatchJoinPoint());
            return;
        }
        AQuery aQ = new AQuery(v);
        if (blogFeed.getLink() != null) {
            aQ.id(R.id.blog_post_author_name).text(blogFeed.getPostedBy());
            aQ.id(R.id.blog_post_time).text(blogFeed.getPostTime());
            String imagePath = blogFeed.getImage();
            // Every "-product." in the path becomes "-mini.", e.g. "look-product.jpg" becomes
            // "look-mini.jpg"; a path without it passes through unchanged. getImage must be
            // non-null here.
            String minimizedImagePath = blogFeed.getImage().replace("-product.", "-mini.");
            if (enableImegePreset) {
                ImageUtil.loadImageWithPreset(aQ.id(R.id.blog_big_image), imagePath, minimizedImagePath, Float.MAX_VALUE);
            } else {
                ImageUtil.loadBigImage(aQ.id(R.id.blog_big_image).getImageView(), blogFeed.getImage());
            }
            String tag = "";
            // Categories are joined with a trailing space each, so ["style", "men"] becomes "style
            // men "; a category that fails to read is skipped after its stack trace is printed.
            for (int i = 0; i < blogFeed.getCategory().length(); i++) {
                try {
                    tag = tag + blogFeed.getCategory().getString(i) + " ";
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            aQ.id(R.id.blog_category_text).text(tag);
            aQ.id(R.id.blog_title).text(blogFeed.getTitle());
            if (!(blogFeed.getLikeCount() == null || blogFeed.getLikeCount().trim().isEmpty())) {
                // The like count is parsed without a catch, so a non-numeric value throws out of
                // this method; 1 gives "1 Like", 2 or more gives "N Likes", and 0 hides the label.
                if (Integer.parseInt(blogFeed.getLikeCount()) > 0) {
                    aQ.id(R.id.blog_like_count).getView().setVisibility(View.VISIBLE);
                    if (Integer.parseInt(blogFeed.getLikeCount()) == 1) {
                        aQ.id(R.id.blog_like_count).text(blogFeed.getLikeCount() + " Like");
                    } else {
                        aQ.id(R.id.blog_like_count).text(blogFeed.getLikeCount() + " Likes");
                    }
                } else {
                    aQ.id(R.id.blog_like_count).getView().setVisibility(View.GONE);
                }
            }
            String blogCategory = "";
            try {
                // An empty category array makes getString(0) throw JSONException, which is caught,
                // leaving the category title empty.
                blogCategory = blogFeed.getCategory().getString(0);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (!(blogFeed.getPostCommentCount().trim() == null || blogFeed.getPostCommentCount().trim().equals("0"))) {
                // A comment count of "0" leaves the view's current text in place; "1" gives "1
                // comment" and any other value "N comments".
                if (blogFeed.getPostCommentCount().equals("1")) {
                    aQ.id(R.id.blog_comment_count).text(blogFeed.getPostCommentCount() + " comment");
                } else {
                    aQ.id(R.id.blog_comment_count).text(blogFeed.getPostCommentCount() + " comments");
                }
            }
            aQ.id(R.id.blog_category_title).text(blogCategory);
            Log.d("Jordan", "blogCategory:" + blogCategory);
        }
    }

    /**
     * Writes the refreshed comment count into blog_comment_count; both branches format the same
     * way, so 1 reads "1 comment" while 0 or any other value reads "N comments".
     */
    public static void updateCommentsCount(FeedItem feedItem, int latestCommentsCount, View v) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "updateCommentsCount", new Class[]{FeedItem.class, Integer.TYPE, View.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{feedItem, new Integer(latestCommentsCount), v}).toPatchJoinPoint());
            return;
        }
        Log.d("Morgan", "latestCommentsCount" + latestCommentsCount);
        AQuery aQ = new AQuery(v);
        if (feedItem instanceof BollywoodStyleCheck) {
            if (latestCommentsCount == 1) {
                aQ.id(R.id.blog_comment_count).text(latestCommentsCount + " comment");
            } else {
                aQ.id(R.id.blog_comment_count).text(latestCommentsCount + " comments");
            }
        } else if (latestCommentsCount == 1) {
            aQ.id(R.id.blog_comment_count).text(latestCommentsCount + " comment");
        } else {
            aQ.id(R.id.blog_comment_count).text(latestCommentsCount + " comments");
        }
    }

    /**
     * Formats with US grouping in thousands, so 1234567 gives "1,234,567", where getFormattedCount
     * would give "12,34,567".
     */
    public static String getFormattedNumber(int number) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "getFormattedNumber", new Class[]{Integer.TYPE});
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{new Integer(number)}).toPatchJoinPoint());
        }
        return NumberFormat.getNumberInstance(Locale.US).format((long) number);
    }

    /**
     * Maps the share of likes onto a 0 to 5 scale, rounding up: 3 likes and 2 dislikes give 0.6 *
     * 5 = 3; 1 like and 2 dislikes give 1.67, rounded up to 2. With both at zero the ratio is NaN,
     * and casting NaN to int yields 0.
     */
    public static int getHotNotProportion(int likeCount, int dislikeCount) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "getHotNotProportion", new Class[]{Integer.TYPE, Integer.TYPE});
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{new Integer(likeCount), new Integer(dislikeCount)}).toPatchJoinPoint()));
        }
        return (int) Math.ceil((((double) likeCount) / (((double) likeCount) + ((double) dislikeCount))) * 5.0d);
    }

    /**
     * Fills a style-check card: image by the same preset or big-image rule as renderFeedBlog, tags
     * joined with trailing spaces, author, title, time and comment count. There is no link guard,
     * so getImage and getCategory must be non-null.
     */
    public static void renderBollywoodStyleCheck(View v, BollywoodStyleCheck bollywoodStyleCheck, boolean enableImegePreset) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "renderBollywoodStyleCheck", new Class[]{View.class, BollywoodStyleCheck.class, Boolean.TYPE});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{v, bollywoodStyleCheck, new Boolean(enableImegePreset)}).toPatchJoinPoint());
            return;
        }
        AQuery aQ = new AQuery(v);
        String imagePath = bollywoodStyleCheck.getImage();
        String minimizedImagePath = bollywoodStyleCheck.getImage().replace("-product.", "-mini.");
        if (enableImegePreset) {
            ImageUtil.loadImageWithPreset(aQ.id(R.id.bollywood_big_image), imagePath, minimizedImagePath, Float.MAX_VALUE);
        } else {
            ImageUtil.loadBigImage(aQ.id(R.id.bollywood_big_image).getImageView(), bollywoodStyleCheck.getImage());
        }
        String tag = "";
        for (int i = 0; i < bollywoodStyleCheck.getCategory().length(); i++) {
            try {
                tag = tag + bollywoodStyleCheck.getCategory().getString(i) + " ";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        aQ.id(R.id.bollywood_item_author_name).text(bollywoodStyleCheck.getPostedBy());
        aQ.id(R.id.bollywood_title).text(bollywoodStyleCheck.getTitle());
        aQ.id(R.id.bollywood_tag).text(tag);
        aQ.id(R.id.bollywood_check_item_time).text(bollywoodStyleCheck.getPostedTime());
        // A comment count of "0" leaves the previous text; "1" gives "1 comment" and anything else
        // "N comments".
        if (!(bollywoodStyleCheck.getPostCommentCount().trim() == null || bollywoodStyleCheck.getPostCommentCount().trim().equals("0"))) {
            if (bollywoodStyleCheck.getPostCommentCount().equals("1")) {
                aQ.id(R.id.bollywood_comment_count).text(bollywoodStyleCheck.getPostCommentCount() + " comment");
            } else {
                aQ.id(R.id.bollywood_comment_count).text(bollywoodStyleCheck.getPostCommentCount() + " comments");
            }
        }
    }

    /**
     * Delegates to the three-argument overload with an empty title, giving a dialog with an "OK"
     * button.
     */
    public static void showAlertDialog(String message, Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "showAlertDialog", new Class[]{String.class, Context.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{message, context}).toPatchJoinPoint());
        } else {
            showAlertDialog("", message, context);
        }
    }

    /**
     * Same non-cancelable, dismiss-only dialog as the four-argument overload, but with a fixed
     * "OK" label and the default builder theme on every API level.
     */
    public static void showAlertDialog(String title, String message, Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "showAlertDialog", new Class[]{String.class, String.class, Context.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{title, message, context}).toPatchJoinPoint());
            return;
        }
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        alertDialog.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", new Class[]{DialogInterface.class, Integer.TYPE});
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{dialog, new Integer(id)}).toPatchJoinPoint());
                    return;
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows a dialog fragment through a back-stack transaction. Share-credit dialogs are first
     * pinned to location (0, 0) at full width. The back-stack entry has a null name, so while this
     * dialog is on top getLastAddedFragment returns null and showInAppNotification shows nothing.
     */
    public static void showDialogFragment(SelbedexDialogFragment dialog, FragmentActivity activity, String tag) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "showDialogFragment", new Class[]{SelbedexDialogFragment.class, FragmentActivity.class, String.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{dialog, activity, tag}).toPatchJoinPoint());
            return;
        }
        if (dialog instanceof SocialShareCreditsFragment) {
            int[] socialPopupLocation = new int[2];
            int startPoint = windowHeight;
            socialPopupLocation[0] = 0;
            socialPopupLocation[1] = 0;
            dialog.setLocation(socialPopupLocation);
            dialog.setFullWidth(true);
        }
        // On a drawer activity with animation allowed the toolbar gets a 2 dp elevation, e.g. 6 px
        // at density 3 through dpToPixel.
        if ((activity instanceof NavigationDrawerActivity) && BuildUtil.allowAnimation()) {
            ((NavigationDrawerActivity) activity).getToolbar().setElevation((float) dpToPixel(2, activity));
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (animationEnabled) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        // addToBackStack has to come before show, because show commits the transaction it is
        // given.
        transaction.addToBackStack(null);
        dialog.show(transaction, tag);
    }

    /**
     * Passes null params, so the default slide-in-right and slide-out-right animations apply when
     * animations are on.
     */
    public static void showFragment(FragmentActivity activity, Fragment fragment, String fragmentTag) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "showFragment", new Class[]{FragmentActivity.class, Fragment.class, String.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{activity, fragment, fragmentTag}).toPatchJoinPoint());
        } else {
            showFragment(activity, fragment, fragmentTag, null);
        }
    }

    /**
     * Adds the fragment over frame_container without removing the current one, and records the
     * back-stack entry under fragmentTag as well as tagging the fragment with it;
     * getLastAddedFragment depends on those two names matching. commitAllowingStateLoss lets the
     * commit happen after the activity saved its state, at the cost that the transaction can be
     * lost when that state is restored.
     */
    public static void showFragment(FragmentActivity activity, Fragment fragment, String fragmentTag, Map params) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "showFragment", new Class[]{FragmentActivity.class, Fragment.class, String.class, Map.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{activity, fragment, fragmentTag, params}).toPatchJoinPoint());
        } else if (activity != null) {
            // A null activity makes the call a no-op; otherwise the drawer toolbar gets the same 2
            // dp elevation as in showDialogFragment.
            if ((activity instanceof NavigationDrawerActivity) && BuildUtil.allowAnimation()) {
                ((NavigationDrawerActivity) activity).getToolbar().setElevation((float) dpToPixel(2, activity));
            }
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            if (animationEnabled) {
                int in = R.anim.slide_in_right;
                int out = R.anim.slide_out_right;
                // Animation overrides are read through toString and parseInt, so they may be
                // Integer resource ids, as showInAppNotification passes, or numeric strings;
                // anything else throws NumberFormatException.
                if (params != null) {
                    if (params.containsKey("in_animation")) {
                        in = Integer.parseInt(params.get("in_animation").toString());
                    }
                    if (params.containsKey("out_animation")) {
                        out = Integer.parseInt(params.get("out_animation").toString());
                    }
                }
                ft.setCustomAnimations(in, out);
                if (Build.VERSION.SDK_INT >= 13) {
                    // From API 13 the four-argument form also sets the pop animations, so pressing
                    // back plays the same slides; earlier versions keep only the enter and exit
                    // pair.
                    ft.setCustomAnimations(in, out, in, out);
                }
            }
            ft.add(R.id.frame_container, fragment, fragmentTag);
            ft.addToBackStack(fragmentTag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same logic for a caller typed as AppCompatActivity; since AppCompatActivity extends
     * FragmentActivity, Java picks this more specific overload for such callers, and it has its
     * own patch key.
     */
    public static void showFragment(AppCompatActivity activity, Fragment fragment, String fragmentTag, Map params) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "showFragment", new Class[]{AppCompatActivity.class, Fragment.class, String.class, Map.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{activity, fragment, fragmentTag, params}).toPatchJoinPoint());
        } else if (activity != null) {
            if ((activity instanceof NavigationDrawerActivity) && BuildUtil.allowAnimation()) {
                ((NavigationDrawerActivity) activity).getToolbar().setElevation((float) dpToPixel(2, activity));
            }
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            if (animationEnabled) {
                int in = R.anim.slide_in_right;
                int out = R.anim.slide_out_right;
                if (params != null) {
                    if (params.containsKey("in_animation")) {
                        in = Integer.parseInt(params.get("in_animation").toString());
                    }
                    if (params.containsKey("out_animation")) {
                        out = Integer.parseInt(params.get("out_animation").toString());
                    }
                }
                ft.setCustomAnimations(in, out);
                if (Build.VERSION.SDK_INT >= 13) {
                    ft.setCustomAnimations(in, out, in, out);
                }
            }
            ft.add(R.id.frame_container, fragment, fragmentTag);
            ft.addToBackStack(fragmentTag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Replaces the top back-stack entry: the current top is popped, then the new fragment is added
     * and named on the back stack as in showFragment. popBackStack is queued on the fragment
     * manager before this transaction is committed, so the pop runs first.
     */
    public static void showFragmentWithClose(FragmentActivity activity, Fragment fragment, String fragmentTag) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "showFragmentWithClose", new Class[]{FragmentActivity.class, Fragment.class, String.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{activity, fragment, fragmentTag}).toPatchJoinPoint());
        } else if (activity != null) {
            if ((activity instanceof NavigationDrawerActivity) && BuildUtil.allowAnimation()) {
                ((NavigationDrawerActivity) activity).getToolbar().setElevation((float) dpToPixel(2, activity));
            }
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            if (animationEnabled) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                if (Build.VERSION.SDK_INT >= 13) {
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
                }
            }
            activity.getSupportFragmentManager().popBackStack();
            ft.add(R.id.frame_container, fragment, fragmentTag);
            ft.addToBackStack(fragmentTag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Shows an in-app notification only when the calling fragment is the one named at the top of
     * the back stack; otherwise it only logs. The notification fragment slides in and out from the
     * bottom through the params map's animation overrides and is tagged "in_app_notification".
     * caller must be non-null.
     */
    public static void showInAppNotification(JSONObject data, Fragment caller, FragmentActivity activity) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "showInAppNotification", new Class[]{JSONObject.class, Fragment.class, FragmentActivity.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{data, caller, activity}).toPatchJoinPoint());
        } else if (caller.equals(getLastAddedFragment(activity))) {
            InAppNotificationFragment inAppNotificationFragment = new InAppNotificationFragment();
            inAppNotificationFragment.setNotificationData(data);
            Map fragmentParams = new HashMap();
            fragmentParams.put("in_animation", Integer.valueOf(R.anim.slide_in_bottom_slow));
            fragmentParams.put("out_animation", Integer.valueOf(R.anim.slide_out_bottom_slow));
            showFragment(activity, inAppNotificationFragment, "in_app_notification", fragmentParams);
        } else {
            Log.d("TAG", "DisplayUtils - In app notification not shownFragment not on top");
        }
    }

    /**
     * Only logs: each fragment whose menu is visible is written to the log, and nothing is
     * returned. The null check guards the null slots that getFragments can contain for removed
     * fragments.
     */
    public static void getVisibleFragment(FragmentActivity activity) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "getVisibleFragment", new Class[]{FragmentActivity.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{activity}).toPatchJoinPoint());
            return;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isMenuVisible()) {
                Log.d("TAG", "DisplayUtils - Visible Fragment" + fragment.toString());
            }
        }
    }

    /**
     * Finds the fragment named by the top back-stack entry by using that name as a fragment tag,
     * which works for entries added by showFragment or showFragmentWithClose since they use one
     * string for both. It returns null for a null activity, an empty back stack, an unnamed entry
     * or a name with no matching fragment.
     */
    public static Fragment getLastAddedFragment(FragmentActivity activity) {
        Fragment fragment = null;
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "getLastAddedFragment", new Class[]{FragmentActivity.class});
        if (patch != null) {
            return (Fragment) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{activity}).toPatchJoinPoint());
        }
        int entryCount = 0;
        if (!(activity == null || activity.getSupportFragmentManager() == null)) {
            entryCount = activity.getSupportFragmentManager().getBackStackEntryCount();
        }
        if (entryCount > 0) {
            String className = activity.getSupportFragmentManager().getBackStackEntryAt(entryCount - 1).getName();
            if (className != null) {
                fragment = activity.getSupportFragmentManager().findFragmentByTag(className);
                if (fragment != null) {
                    Log.d("TAG", "DisplayUtils - Visible Fragment" + fragment.toString());
                } else {
                    Log.d("TAG", "DisplayUtils - Fragment not found" + className);
                }
            }
        }
        return fragment;
    }

    /**
     * Countdown timer that writes the time left into the flash_timer view under its AQuery root on
     * every tick. The caller must start it and cancel it when the view is reused;
     * renderFlashPromotion does both through the view's tag.
     */
    @EvdezoInclude
    public static class CounterClass extends CountDownTimer {
        AQuery query;

        public CounterClass(long millisInFuture, long countDownInterval, AQuery aQuery) {
            super(millisInFuture, countDownInterval);
            this.query = aQuery;
        }

        @TargetApi(9)
        @SuppressLint({"NewApi"})
        public void onTick(long millisUntilFinished) {
            Patch patch = EvdezoCrashReporter.getPatch(CounterClass.class, "onTick", new Class[]{Long.TYPE});
            if (patch != null) {
                patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Long(millisUntilFinished)}).toPatchJoinPoint());
                return;
            }
            String hms;
            // With a day or more left it prints days and hh:mm:ss: 90,061,000 ms is 1 day, 1 h, 1
            // min and 1 s, giving "01 day 01:01:01"; each smaller unit subtracts the whole larger
            // units already shown.
            if (TimeUnit.MILLISECONDS.toDays(millisUntilFinished) >= 1) {
                hms = String.format("%02d " + (TimeUnit.MILLISECONDS.toDays(millisUntilFinished) == 1 ? "day" : "days") + " %02d:%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)), Long.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))});
            } else if (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) >= 1) {
                // Under a day: 2 h 5 min 9 s gives "02 hours 05:09", the minutes and seconds left
                // after the hours.
                hms = String.format("%02d " + (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) == 1 ? "hour" : "hours") + " %02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))});
            } else if (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) >= 1) {
                // Under an hour: 75 s gives "01 min 15".
                hms = String.format("%02d " + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) == 1 ? "min" : "mins") + " %02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))});
            } else {
                // Under a minute only seconds are shown: 9 s gives "09 secs" and 1 s gives "01
                // sec".
                hms = String.format("%02d " + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) == 1 ? "sec" : "secs"), new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))});
            }
            this.query.id(R.id.flash_timer).text(hms);
        }

        /**
         * Outside a patch nothing happens at the end, so the text from the last tick stays on
         * screen.
         */
        public void onFinish() {
            Patch patch = EvdezoCrashReporter.getPatch(CounterClass.class, "onFinish", (Class[]) null);
            if (patch != null) {
                patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            }
        }
    }

    /**
     * Hides the keyboard using the window token of the EditText with the given id; "input_method"
     * is the value of Context.INPUT_METHOD_SERVICE. The view must exist in the activity's layout,
     * or findViewById yields null and the call throws.
     */
    public static void hideSoftKeyboard(Activity activity, int editTextId) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "hideSoftKeyboard", new Class[]{Activity.class, Integer.TYPE});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{activity, new Integer(editTextId)}).toPatchJoinPoint());
            return;
        }
        ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(((EditText) activity.findViewById(editTextId)).getWindowToken(), 0);
    }

    /**
     * Scales by the screen's physical horizontal dpi (xdpi / 160) instead of the density bucket,
     * so results can differ from dpToPixel; with xdpi 320, 10 dp gives 20 px.
     */
    public static int dpToPx(Context context, float dp) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "dpToPx", new Class[]{Context.class, Float.TYPE});
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{context, new Float(dp)}).toPatchJoinPoint()));
        }
        return Math.round(getXdpiScale(context) * dp);
    }

    /**
     * Inverse of dpToPx on the same xdpi scale: 20 px with xdpi 320 gives 10 dp.
     */
    public static int pxToDp(Context context, int px) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "pxToDp", new Class[]{Context.class, Integer.TYPE});
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{context, new Integer(px)}).toPatchJoinPoint()));
        }
        return Math.round(((float) px) / getXdpiScale(context));
    }

    /**
     * xdpi is the measured pixels per inch across the screen, so dividing by 160 gives the actual
     * pixel size of one dp on that device.
     */
    private static float getXdpiScale(Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "getXdpiScale", new Class[]{Context.class});
        return patch != null ? Conversions.floatValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{context}).toPatchJoinPoint())) : context.getResources().getDisplayMetrics().xdpi / 160.0f;
    }


    /**
     * Toggles a product's like optimistically: it plays a short pop animation, swaps the heart
     * icon, sends the request without waiting for a reply, shows a toast, and moves the like count
     * by one on both the TextView and the product. The Handlers bind to the calling thread's
     * Looper, so this must be called from the main thread.
     */
    public static void argoToggleLike(final Context context, final ProductList.Product product, final View likeButton, final TextView likeCount) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "argoToggleLike", new Class[]{Context.class, ProductList.Product.class, View.class, TextView.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{context, product, likeButton, likeCount}).toPatchJoinPoint());
            return;
        }
        DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
        final Interpolator sOscillator = new AccelerateDecelerateInterpolator();
        if (product.isLiked()) {
            // Timeline: at 0 ms the button scales to 1.2 over 300 ms, at 200 ms the icon changes
            // near the peak, and at 300 ms it scales back to 1.0 as the grow ends.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "run", (Class[]) null);
                    if (patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        return;
                    }
                    // scaleX and scaleY run as separate animations with the same duration and
                    // interpolator so they move in step.
                    ViewCompat.animate(likeButton).scaleX(1.2f).withLayer().setDuration(300).setInterpolator(sOscillator).start();
                    ViewCompat.animate(likeButton).scaleY(1.2f).withLayer().setDuration(300).setInterpolator(sOscillator).start();
                }
            }, 0);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "run", (Class[]) null);
                    if (patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        return;
                    }
                    ((ImageView) likeButton).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_border_black_24dp));
                }
            }, 200);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "run", (Class[]) null);
                    if (patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        return;
                    }
                    ViewCompat.animate(likeButton).scaleX(1.0f).withLayer().setDuration(300).setInterpolator(sOscillator).start();
                    ViewCompat.animate(likeButton).scaleY(1.0f).withLayer().setDuration(300).setInterpolator(sOscillator).start();
                }
            }, 300);
            // The unlike request is a DELETE on the user activity with the object id both in the
            // path and in the query; all callbacks are null, so failures are not reported back.
            HttpCon.getInstance().delete(Uri.parse("user_activities/" + product.getActivity_object_id() + "?verb=like&object_id=" + product.getActivity_object_id()), null, null, null);
            Toast.makeText(context, "Item removed from Love List", Toast.LENGTH_SHORT).show();
            // The like count must be numeric: "10" becomes 9. A non-numeric count throws after the
            // request and toast, leaving the liked flag unchanged.
            int lkc = (Integer.parseInt(product.getLike_count()) - 1);
            likeCount.setText("" + lkc);
            product.setLike_count("" + lkc);
            product.setLiked(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "run", (Class[]) null);
                    if (patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        return;
                    }
                    ViewCompat.animate(likeButton).scaleX(1.2f).withLayer().setDuration(300).setInterpolator(sOscillator).start();
                    ViewCompat.animate(likeButton).scaleY(1.2f).withLayer().setDuration(300).setInterpolator(sOscillator).start();
                }
            }, 0);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "run", (Class[]) null);
                    if (patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        return;
                    }
                    ((ImageView) likeButton).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_black_24dp));
                }
            }, 200);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "run", (Class[]) null);
                    if (patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        return;
                    }
                    ViewCompat.animate(likeButton).scaleX(1.0f).withLayer().setDuration(300).setInterpolator(sOscillator).start();
                    ViewCompat.animate(likeButton).scaleY(1.0f).withLayer().setDuration(300).setInterpolator(sOscillator).start();
                }
            }, 300);
            // The like request is a POST with the object id in the query and no callbacks.
            HttpCon.getInstance().post(Uri.parse("user_activities?verb=like&object_id=" + product.getActivity_object_id()), null, null, null);
            Toast.makeText(context, "Item added to Love List", Toast.LENGTH_SHORT).show();
            // "10" becomes 11; the same numeric rule applies as on the unlike path.
            int lkc = 1 + Integer.parseInt(product.getLike_count());
            likeCount.setText("" + lkc);
            product.setLike_count("" + lkc);
            product.setLiked(true);
        }
    }

    /**
     * Sends a like or unlike for a blog feed or a product, chosen by the item's current liked
     * flag: request type 2 on the liked path, 1 otherwise, both with a JSON content-type header
     * and no callback. Only products get a toast and a local flip of their like state through
     * adjustLikeButton; a blog feed's liked flag is left as it was.
     */
    public static void likeDislike(Context context, FeedItem product, View likeButton) {
        String url;
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "likeDislike", new Class[]{Context.class, FeedItem.class, View.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{context, product, likeButton}).toPatchJoinPoint());
            return;
        }
        // only blog feeds and products can be liked
        if (!(product instanceof BlogFeed) && !(product instanceof Product)) {
            product = null;
        }
        if (product != null) {
            Properties requestProperties = new Properties();
            requestProperties.setProperty("Content-Type", "application/json");
            // isLiked is read before adjustLikeButton flips it, so the request chosen here and the
            // later icon swap agree on the same prior state.
            if (product.isLiked()) {
                url = "user_activities/" + product.getActivityObjectId() + "?verb=like&object_id=" + product.getActivityObjectId();
                HttpClientHelper.getInstance().request(2, url, requestProperties, null, null);
                if (product instanceof Product) {
                    Toast.makeText(context, "Item removed from Love List", Toast.LENGTH_SHORT).show();
                }
            } else {
                url = "user_activities?verb=like&object_id=" + product.getActivityObjectId();
                HttpClientHelper.getInstance().request(1, url, requestProperties, null, null);
                if (product instanceof Product) {
                    Toast.makeText(context, "Item added to Love List", Toast.LENGTH_SHORT).show();
                }
            }
            if (product instanceof Product) {
                adjustLikeButton((Product) product, likeButton);
            }
        }
    }

    /**
     * Sends a hot or not vote for a style check. "not_event" first removes an existing like and
     * then creates a dislike; "hot_event" first removes an existing dislike and then creates a
     * like; any other type does nothing. action is passed as like_dislike_count, and a reply with
     * status "success" shows a custom toast carrying the server's message.
     */
    public static void likeDislikeBollywood(final Context context, BollywoodStyleCheck bollywoodStyleCheck, String dislikeType, int action) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "likeDislikeBollywood", new Class[]{Context.class, BollywoodStyleCheck.class, String.class, Integer.TYPE});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{context, bollywoodStyleCheck, dislikeType, new Integer(action)}).toPatchJoinPoint());
        } else if (bollywoodStyleCheck != null) {
            String url;
            Properties requestProperties = new Properties();
            requestProperties.setProperty("Content-Type", "application/json");
            // dislikeType is dereferenced, so it must be non-null whenever bollywoodStyleCheck is
            // non-null.
            if (dislikeType.equals("not_event")) {
                if (bollywoodStyleCheck.isLiked()) {
                    url = "bollywood_style/like_dislike_destroy.json?verb=like&object_id=" + bollywoodStyleCheck.getActivityObjectId();
                    HttpClientHelper.getInstance().request(2, url, requestProperties, null, null);
                }
                // The removal above and this create are sent one after the other without waiting
                // for the first to finish.
                url = "bollywood_style/like_dislike_create.json?verb=dislike&object_id=" + bollywoodStyleCheck.getActivityObjectId() + "&like_dislike_count=" + action;
                HttpClientHelper.getInstance().request(1, url, requestProperties, null, new CallbackWrapperStack.CallbackWrapper() {
                    @Override
                    public void onSucess(Request request, String serverResponse, int httpStatusCode, Properties headers) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSucess", new Class[]{Request.class, String.class, Integer.TYPE, Properties.class});
                        if (patch != null) {
                            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, serverResponse, new Integer(httpStatusCode), headers}).toPatchJoinPoint());
                            return;
                        }
                        try {
                            // A reply that is not JSON, or a context that is not an Activity,
                            // which fails the cast below, lands in the catch and shows the network
                            // error toast; a JSON reply with another status shows nothing.
                            JSONObject json = JSONObjectInstrumentation.init(serverResponse);
                            if (json.optString("status").equals("success")) {
                                View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.bollywood_style_check_toast, null);
                                layout.setBackground(context.getResources().getDrawable(R.drawable.custom_not_toast_shape));
                                ((TextView) layout.findViewById(R.id.toast_hot_not_text)).setText(json.optString("like_dislike_message"));
                                Toast toast = new Toast(context);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.setView(layout);
                                toast.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }

                    // The error and failure callbacks do nothing outside a patch, so HTTP errors
                    // stay silent to the user.
                    public void onError(Request request, String errorMessage, String responseBody, int httpStatusCode) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", new Class[]{Request.class, String.class, String.class, Integer.TYPE});
                        if (patch != null) {
                            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, errorMessage, responseBody, new Integer(httpStatusCode)}).toPatchJoinPoint());
                        }
                    }

                    public void onFailed(Request request, int httpStatusCode) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", new Class[]{Request.class, Integer.TYPE});
                        if (patch != null) {
                            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(httpStatusCode)}).toPatchJoinPoint());
                        }
                    }
                });
            } else if (dislikeType.equals("hot_event")) {
                if (bollywoodStyleCheck.isDisLiked()) {
                    url = "bollywood_style/like_dislike_destroy.json?verb=dislike&object_id=" + bollywoodStyleCheck.getActivityObjectId();
                    HttpClientHelper.getInstance().request(2, url, requestProperties, null, null);
                }
                url = "bollywood_style/like_dislike_create.json?verb=like&object_id=" + bollywoodStyleCheck.getActivityObjectId() + "&like_dislike_count=" + action;
                HttpClientHelper.getInstance().request(1, url, requestProperties, null, new CallbackWrapperStack.CallbackWrapper() {
                    @Override
                    public void onSucess(Request request, String serverResponse, int httpStatusCode, Properties headers) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSucess", new Class[]{Request.class, String.class, Integer.TYPE, Properties.class});
                        if (patch != null) {
                            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, serverResponse, new Integer(httpStatusCode), headers}).toPatchJoinPoint());
                            return;
                        }
                        try {
                            JSONObject json = JSONObjectInstrumentation.init(serverResponse);
                            if (json.optString("status").equals("success")) {
                                View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.bollywood_style_check_toast, null);
                                ((TextView) layout.findViewById(R.id.toast_hot_not_text)).setText(json.optString("like_dislike_message"));
                                // The hot toast is built on the application context and lasts
                                // LENGTH_LONG, while the not toast uses the given context and
                                // LENGTH_SHORT; both layouts come from the activity's inflater.
                                Toast toast = new Toast(context.getApplicationContext());
                                layout.setBackground(context.getResources().getDrawable(R.drawable.custom_hot_toast_shape));
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.setView(layout);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }

                    public void onError(Request request, String errorMessage, String responseBody, int httpStatusCode) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", new Class[]{Request.class, String.class, String.class, Integer.TYPE});
                        if (patch != null) {
                            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, errorMessage, responseBody, new Integer(httpStatusCode)}).toPatchJoinPoint());
                        }
                    }

                    public void onFailed(Request request, int httpStatusCode) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", new Class[]{Request.class, Integer.TYPE});
                        if (patch != null) {
                            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(httpStatusCode)}).toPatchJoinPoint());
                        }
                    }
                });
            }
        }
    }

    /**
     * Flips a product's liked flag locally, shows the matching icon in like_image and moves the
     * like count by one. A null, blank or non-numeric count counts as 0, so liking such a product
     * stores "1". likeDislike calls this after choosing its request from the same flag.
     */
    public static void adjustLikeButton(Product product, View likeButton) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "adjustLikeButton", new Class[]{Product.class, View.class});
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{product, likeButton}).toPatchJoinPoint());
            return;
        }
        AQuery aq = new AQuery(likeButton);
        Log.d("Jordan", " adjustLikeButton Product id" + product.getProductId());
        int lkc = 0;
        if (!(product.getLikeCount() == null || product.getLikeCount().trim().isEmpty())) {
            try {
                lkc = Integer.parseInt(product.getLikeCount());
            } catch (NumberFormatException e) {
            }
        }
        Log.d("Jordan", "adjustLikeButton before likeCount" + product.getLikeCount());
        // Liked becomes not liked with the count lowered, e.g. "10" to "9"; otherwise the count
        // rises, "10" to "11".
        if (product.isLiked()) {
            aq.id(R.id.like_image).image(R.drawable.not_like_icon);
            product.setLikeCount("" + (lkc - 1));
            product.setLiked(false);
        } else {
            aq.id(R.id.like_image).image(R.drawable.like_icon);
            product.setLikeCount("" + (lkc + 1));
            product.setLiked(true);
        }
        Log.d("Jordan", "adjustLikeButton after likeCount" + product.getLikeCount());
    }

    /**
     * Returns the default display's height in pixels at call time; windowHeight is not written
     * here.
     */
    public static int getWindowHeight(Activity activity) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "getWindowHeight", new Class[]{Activity.class});
        return patch != null ? Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{activity}).toPatchJoinPoint())) : activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Returns the default display's width in pixels at call time; windowWidth is not written here.
     */
    public static int getWindowWidth(Activity activity) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "getWindowWidth", new Class[]{Activity.class});
        return patch != null ? Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{activity}).toPatchJoinPoint())) : activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Extracts the utm_campaign value from a query string: "utm_source=app&utm_campaign=sale"
     * gives "sale". The first match wins and no decoding is done. Without any "&" the string is
     * not searched, so a query holding only "utm_campaign=sale" gives an empty result.
     */
    public static String getCampaignName(String query) {
        Patch patch = EvdezoCrashReporter.getPatch(DisplayUtils.class, "getCampaignName", new Class[]{String.class});
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(DisplayUtils.class).setArguments(new Object[]{query}).toPatchJoinPoint());
        }
        String campaignName = "";
        if (query.contains("&")) {
            String[] pairs = query.split("&");
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                // Empty pieces from "&&" are skipped, and a piece without "=" has idx -1 and is
                // ignored.
                if (pair.length() > 0) {
                    int idx = pair.indexOf("=");
                    if (idx >= 0 && idx < pairs[i].length() && pairs[i].substring(0, idx).equals("utm_campaign")) {
                        campaignName = pairs[i].substring(idx + 1);
                        break;
                    }
                }
            }
        }
        return campaignName;
    }

    /**
     * Fills the new product detail page without a patch lookup. Its partial is inflated only when
     * addCouponDetails is true; when false, the partial's views must already be inside
     * productView. It covers coupon pricing, a coupon tag, a shortened title, brand, like icon,
     * discount and the info rows, and wires the brand row to open the brand's feed through the
     * given activity.
     */
    public static void renderBasicProductDetailsNewPdp(View productView, final Product finalproduct, LayoutInflater layoutInflater, final String source, final HomeActivity activity, boolean addCouponDetails) {
        AQuery aq = new AQuery(productView);
        JSONObject couponData = finalproduct.getCouponOffer();

        if (addCouponDetails) {
            layoutInflater.inflate(R.layout.partial_product_details_new_pdp, (LinearLayout) aq.id(R.id.product_price_details).getView());
        }

        Typeface font = FontChanger.getTypeface("TitilliumWeb-Bold.ttf", activity.getApplicationContext());
        // Coupon case: the final price replaces the product price and the expiry label and value
        // share lineleft1; without a coupon the product's own price is shown.
        if (couponData != null && couponData.optBoolean("available")) {

            aq.id(R.id.coupon_details).visible();
            String finalPrice = couponData.optString("final_price");
            String finalDiscountOffer = couponData.optString("final_discount_offer");
            String couponExpiresIn = couponData.optString("final_expires_at");
            String expireText = couponData.optString("expire_text").trim().isEmpty() ? "" : couponData.optString("expire_text").trim();

            aq.id(R.id.price).text(finalPrice);
            aq.id(R.id.lineleft1).text(expireText + " " + couponExpiresIn);

            if (!couponData.optString("detailed_message").isEmpty()) {
                aq.id(R.id.coupon_details).visible();
                aq.id(R.id.coupon_details).clickable(true);
                aq.id(R.id.detailed_message).text(couponData.optString("detailed_message"));
            } else {
                aq.id(R.id.coupon_details).gone();
            }

        } else {
            aq.id(R.id.price).text(finalproduct.getPrice());

        }

        // A non-empty coupon_tag is shown in product_offers even when the coupon is not available.
        if (couponData != null && !couponData.optString("coupon_tag").isEmpty()) {
            aq.id(R.id.product_offers).text(couponData.optString("coupon_tag")).visible();
        }

        String adjustedTitle = "";
        if (finalproduct.getTitle() != null) {
            // Titles longer than 31 characters are cut at the first space at index 32 or later and
            // get "...": a 40-character title with spaces at 30 and 35 shows its first 35
            // characters plus "...". A long title with no later space is kept whole.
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
        aq.id(R.id.product_name).text(adjustedTitle);
        // The raw brand is set here and replaced a few lines below by its title-cased form when it
        // is non-null.
        aq.id(R.id.brand).text(finalproduct.getBrand());
        aq.id(R.id.brand).typeface(font);

        if (finalproduct.isLiked()) {
            // A liked product gets the filled heart tinted opaque red with SRC_ATOP, which
            // recolours only the drawable's visible pixels.
            aq.id(R.id.like_image).image(R.drawable.ic_heart_filled);
            ((ImageView) productView.findViewById(R.id.like_image))
                    .getDrawable()
                    .setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
        } else {
            aq.id(R.id.like_image).image(R.drawable.ic_heart_outline);
        }

        if (finalproduct.getBrand() != null) {
            String brandText = toTitleCase(finalproduct.getBrand().trim());
            aq.id(R.id.brand).text(brandText);
        }

        aq.id(R.id.price).typeface(font);
        aq.id(R.id.select_size_label).typeface(font);
        aq.id(R.id.prod_desc_label).typeface(font);

        if (finalproduct.getDiscount() > 0) {
            aq.id(R.id.original_price).visible();
            aq.id(R.id.discount).text("(Save " + finalproduct.getDiscount() + "%)");
            aq.id(R.id.discount).visible();
            // With a discount the original price is drawn struck through by a helper given an
            // offset of 5, the length of "MRP: ".
            especial.core.util.StringUtils.setCustomStrikeThoughTextView(aq.id(R.id.original_price).getTextView(), finalproduct.getOriginalPrice(), ("MRP: ".length()));

        } else {
            aq.id(R.id.original_price).gone();
            aq.id(R.id.discount).gone();
        }

        if (finalproduct.getReturnExchangePolicy() != null) {
            aq.id(R.id.product_info_vendor_policy).text(finalproduct.getReturnExchangePolicy());
            aq.id(R.id.product_info_vendor_policy_label).visible();
            aq.id(R.id.product_info_vendor_policy).visible();
        }

        if (finalproduct.getBrand() != null) {
            aq.id(R.id.product_info_brand).text(finalproduct.getBrand());
            aq.id(R.id.product_info_brand_label).visible();
            aq.id(R.id.product_info_brand).visible();
        }
        Log.d("NEWPDP", "product code " + finalproduct.getCode());
        if (finalproduct.getCode() + "" != null) {

            aq.id(R.id.product_code).text(Html.fromHtml("" + finalproduct.getCode()));
            aq.id(R.id.product_code_label).visible();
            aq.id(R.id.product_code).visible();
        }
        String sellerStr = finalproduct.getSellerDisplayStr();
        // The seller string must be at least nine characters long; every occurrence of its first
        // nine characters is removed before the rest is rendered as HTML.
        if (sellerStr != null) {
            String substr = sellerStr.substring(0, 9);
            aq.id(R.id.product_sold_by).text(Html.fromHtml(finalproduct.getSellerDisplayStr().replace(substr, "")));
            aq.id(R.id.product_sold_by_label).visible();
            aq.id(R.id.product_sold_by).visible();
        }

        if (finalproduct.getCategory() != null) {
            aq.id(R.id.product_info_category).text(finalproduct.getCategory());
            aq.id(R.id.product_info_category_label).visible();
            aq.id(R.id.product_info_category).visible();
        }

        if (finalproduct.getDescription() != null) {
            aq.id(R.id.product_info_description).text(finalproduct.getDescription());
        }

        // The brand row opens a feed URL built from config, defaulting to "online-store": a brand
        // slug "brand-x" gives "/online-store/brand-x.json". getBrandSlug is read at click time,
        // not when the listener is set.
        aq.id(R.id.product_info_brand).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "/" + AppConfig.getInstance().get("brand_slug_format_for_app", "online-store") + "/" + finalproduct.getBrandSlug() + ".json";
                activity.openFeedView(url);
            }
        });
    }

    /**
     * Fills a grid cell for a product without a patch lookup. A coupon puts the final price,
     * struck original price, discount text and expiry into the coupon block and hides the plain
     * price container; without a coupon it is the reverse. The cell then gets highlight, title,
     * shortened brand, price, like icon, stamp, discount and stars.
     */
    public static void renderBasicProductDetails_grid(View productView, final Product finalproduct, LayoutInflater layoutInflater, final String source) {

        AQuery aq = new AQuery(productView);
        boolean isCouponOfferApplied = false;
        JSONObject couponData = finalproduct.getCouponOffer();
        // The like count follows the same present-and-numeric rule as renderBasicProductDetails.
        if (finalproduct != null && finalproduct.getLikeCount() != null && !finalproduct.getLikeCount().trim().isEmpty()) {
            try {
                aq.id(R.id.like_count_text).text(getFormattedCount(Integer.parseInt(finalproduct.getLikeCount())));
            } catch (NumberFormatException e) {

            }
        }
        if (couponData != null && couponData.optBoolean("available")) {

            aq.id(R.id.coupon_details).visible();
            aq.id(R.id.green_line).visible();
            String finalPrice = couponData.optString("final_price");
            String finalDiscountOffer = couponData.optString("final_discount_offer");
            String couponExpiresIn = couponData.optString("final_expires_at");
            String expireText = couponData.optString("expire_text").trim().isEmpty() ? "" : couponData.optString("expire_text").trim();

            aq.id(R.id.lineleft1).text(finalPrice);
            TextView tv = (TextView) aq.id(R.id.lineleftmiddle).getTextView();
            if (tv != null) {
                tv.setText(finalproduct.getOriginalPrice());
                tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (finalDiscountOffer.contains("("))

                aq.id(R.id.lineleft2).text(finalDiscountOffer);
            else
                aq.id(R.id.lineleft2).text(finalDiscountOffer);
            aq.id(R.id.lineright1).text(expireText);
            aq.id(R.id.lineright2).text(couponExpiresIn);
            if (finalproduct.getDiscount() > 0) {
            }
            // price_container is hidden in the coupon case because the coupon block carries the
            // prices.
            aq.id(R.id.price_container).gone();
            aq.id(R.id.coupon_details).visible();
            if (!couponData.optString("detailed_message").isEmpty()) {
                aq.id(R.id.coupon_details).clickable(true);
                aq.id(R.id.detailed_message).text(couponData.optString("detailed_message"));
            } else {
                aq.id(R.id.coupon_details).gone();

            }
            isCouponOfferApplied = true;

        } else {
            aq.id(R.id.coupon_details).gone();
            aq.id(R.id.price_container).visible();


        }
        // getHighlight must be non-null; only the exact string "true" shows the highlight label.
        if (finalproduct.getHighlight().equals("true")) {
            aq.id(R.id.highlight_text).visible();
        } else {
            aq.id(R.id.highlight_text).gone();
        }
        aq.id(R.id.title).text(finalproduct.getTitle());


        if (finalproduct.getBrand() != null) {
            String brandText = toTitleCase(finalproduct.getBrand().trim());
            // Brands longer than 14 characters are cut to 13 plus "...": a 15-character brand
            // shows 13 characters and "...", while a 14-character one stays whole.
            if (brandText.length() > 13+1) {
                brandText = brandText.substring(0, 13) + "...";
            }
            aq.id(R.id.brand).text(brandText);
        }

        // All whitespace is removed from the price, so "Rs. 499" shows as "Rs.499".
        String priceText = finalproduct.getPrice().replaceAll("\\s+","");
        aq.id(R.id.price).text(priceText);
        if (aq.id(R.id.price).getView() != null) {
            ((TextView) aq.id(R.id.price).getView()).setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (finalproduct.isLiked()) {
            aq.id(R.id.like_image).image(R.drawable.ic_heart_filled);
            ((ImageView) productView.findViewById(R.id.like_image))
                    .getDrawable()
                    .setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
        } else {
            aq.id(R.id.like_image).image(R.drawable.ic_heart_outline);
        }
        // The stamp label is shown only for a non-empty stamp and is otherwise left as the layout
        // has it.
        if (!StringUtils.isEmpty(finalproduct.getStamp())) {
            aq.id(R.id.product_stamp_feed).visible().text(finalproduct.getStamp());
        }

        if (finalproduct.getDiscount() > 0) {
            aq.id(R.id.original_price).text(finalproduct.getOriginalPrice());
            aq.id(R.id.original_price).visible();
            // On the coupon path the original price is still revealed and struck through here, but
            // the " -N%" text is written only without a coupon.
            if (!isCouponOfferApplied) {
                aq.id(R.id.discount).text(" -" + finalproduct.getDiscount() + "%");
                aq.id(R.id.discount).visible();
            }
            if (aq.id(R.id.original_price) != null) {
                TextView tv = (TextView) aq.id(R.id.original_price).getTextView();
                if (tv != null)
                    tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            aq.id(R.id.original_price).gone();
            aq.id(R.id.discount).gone();
        }
        // A positive rating draws the stars; zero or below hides both rating containers.
        if (finalproduct.getQualityRating() > 0)
            setProductStarValue(productView, finalproduct.getQualityRating());
        else {
            AQuery aq1 = new AQuery(productView);
            if (aq1 != null) {
                if (aq1.id(R.id.product_quality_rating) != null) {
                    aq1.id(R.id.product_quality_rating).gone();
                }
                if (aq1.id(R.id.product_quality_rating1) != null) {
                    aq1.id(R.id.product_quality_rating1).gone();
                }

            }
        }

    }

    /**
     * Same star logic as showQualityRating, but it reveals both rating containers and loads images
     * through ImageViewFresco, so every rating_star_N view must be of that type or the cast fails.
     */
    private static void setProductStarValue(View productView, double rating_value) {


        AQuery aq1 = new AQuery(productView);

        aq1.id(R.id.product_quality_rating).visible();
        aq1.id(R.id.product_quality_rating1).visible();

        int n_complete = (int) rating_value;
        double partial = rating_value - n_complete;

        for (int i = 1; i <= n_complete; i++) {
            String nthStar = "rating_star_" + String.format("%01d", i);
            int resource_id = productView.getContext().getApplicationContext().getResources().getIdentifier(nthStar, "id", productView.getContext().getApplicationContext().getPackageName());
            ImageUtil.loadImage((ImageViewFresco) aq1.id(resource_id).getView(), R.drawable.product_rating_start_100);
            aq1.id(resource_id).visible();
        }
        // Fractions 0.25 and 0.75 get their own images and any other fraction the half star; 4.75
        // gives four full stars and a three-quarter star in slot 5.
        if (partial > 0) {
            // the partial star takes the next slot
            n_complete++;
            String nthStar = "rating_star_" + String.format("%01d", n_complete);
            int resource_id = productView.getContext().getApplicationContext().getResources().getIdentifier(nthStar, "id", productView.getContext().getApplicationContext().getPackageName());
            int image_id = R.drawable.product_rating_start_50;
            if (partial == 0.25)
                image_id = R.drawable.product_rating_start_25;
            else if (partial == 0.75)
                image_id = R.drawable.product_rating_start_75;

            ImageUtil.loadImage((ImageViewFresco) aq1.id(resource_id).getView(), image_id);
            aq1.id(resource_id).visible();
        }
        // Remaining slots up to five get empty stars; for 2.0, slots 3 to 5 are empty.
        if (n_complete < 5) {
            for (int i = n_complete + 1; i <= 5; i++) {
                String nthStar = "rating_star_" + String.format("%01d", i);
                int resource_id = productView.getContext().getApplicationContext().getResources().getIdentifier(nthStar, "id", productView.getContext().getApplicationContext().getPackageName());
                ImageUtil.loadImage((ImageViewFresco) aq1.id(resource_id).getView(), R.drawable.empty_star);
                aq1.id(resource_id).visible();
            }
        }
    }

    /**
     * Title-cases words split on single spaces: each non-empty word gets an upper-case first
     * character and a lower-cased rest, joined by one space. Runs of spaces collapse, so "hELLO
     * wORLD" becomes "Hello World". A null argument throws.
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

        // trim drops the space appended after the last word.
        return ret.toString().trim();
    }
}
