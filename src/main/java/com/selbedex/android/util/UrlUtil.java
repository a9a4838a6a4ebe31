/*
 * Routes a url string to an in-app screen, and turns links inside HTML text into taps that open
 * the feed view. openUrl first strips a known host prefix with formatUrl. It then tests the result
 * against a fixed order of checks, made of plain substring tests and the config-driven pattern
 * lists read by the is* predicates, and the first match picks the screen. Anything unmatched, and
 * any url the HttpClientHelper check rejects, goes to the web view. The two setHtmlWithLinks
 * overloads parse HTML, use makeLinkClickable to swap each URLSpan for a ClickableSpan, and put
 * the result on a TextView.
 */
package com.selbedex.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.fragment.EditorialFinalFragment;
import com.selbedex.android.fragment.EditorialFragment;
import com.selbedex.android.fragment.MyCreditsFragment;
import com.selbedex.android.fragment.MyOrdersFragment;
import com.selbedex.android.fragment.RatingFragment;
import com.selbedex.android.fragment.SocialShareCreditsFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.User;
import com.selbedex.android.sale.BigSaleFragment;
import com.selbedex.android.sale.SalePageFragment;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Map;

/**
 * Every method here first asks EvdezoCrashReporter for a patch keyed on this class, the method
 * name and its parameter types. When one is returned, the patch runs and the method body is
 * skipped.
 */
@EvdezoInclude
public class UrlUtil {

    public static final String SCREEN_NAME = "Side_Drawer";

    /**
     * Opens the screen matching the url passed to it
     */

    public static void openUrl(String url, HomeActivity activity) {
        // The lookup key includes both parameter types, so a patch registered for the
        // three-argument overload is not picked up here.
        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "openUrl", String.class, HomeActivity.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{url, activity}).toPatchJoinPoint());
        } else {
            // Delegates with null options, so the feed view gets no options, and an nps url's
            // delayed rating popup shows nothing.
            openUrl(url, activity, null);
        }
    }

    /**
     * Dispatches on the first matching rule in the order written. Because the checks are substring
     * tests, order decides ties: a url containing both "recommendations/" and "/myorders" opens
     * product details. A null activity makes the whole call a no-op.
     */
    public static void openUrl(String url, final HomeActivity activity, final Map options) {
        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "openUrl", String.class, HomeActivity.class, Map.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{url, activity, options}).toPatchJoinPoint());
        } else {
            if (activity != null) {
                if (url != null && url.trim().length() > 0) {

                    String originalUrl = url;
                    // formatUrl removes at most one host prefix. For example, a url that starts
                    // with one of its https hosts followed by "recommendations/123" becomes
                    // "recommendations/123", so the checks below see only the path.
                    url = formatUrl(url);
                    // the relative url is taken from the unformatted url
                    String relativeUrl = getRelativeUrl(originalUrl);
                    // The HttpClientHelper check runs on the already formatted url, not the raw
                    // one.
                    if (HttpClientHelper.isSelbedexUrl(url)) {


                        if (url.contains("recommendations/")) {
                            // Worked example: "recommendations/abc?ref=x" splits into "" and
                            // "abc?ref=x", and cutting at the first "?" then gives the product id
                            // "abc".
                            String[] slug = url.split("recommendations/");
                            // A url that ends right after "recommendations/" splits into a single
                            // element, because String.split drops trailing empty strings, so it
                            // opens the web view instead.
                            if (slug.length > 1) {
                                String id = slug[1].split("\\?")[0];
                                activity.showProductDetailsPage(id, false);
                            } else {
                                activity.openWebView("Webview", url, "OpenUrl");
                            }
                        } else if (url.contains("shopping_cart")) {
                            // Any url containing "shopping_cart" anywhere opens the cart, with an
                            // empty string argument.
                            activity.showCart("");
                        } else if (isLovelistUrl(url)) {
                            // The slug is used for both User constructor arguments; "users/abc"
                            // gives the slug "abc".
                            String slug = getSlug(url);
                            User user = new User(slug, slug);
                            activity.showLovelist(user);
                        } else if (isFeedUrl(url)) {
                            // Feed patterns are tested before the account and sale checks below,
                            // so a sale url that also contains a feed entry such as "women" opens
                            // as a feed. The url gets addJsonToUrl, animate is true, and the
                            // caller's options pass through.
                            activity.openFeedView(HttpClientHelper.addJsonToUrl(url), true,options);
                        } else if (url.contains("-popup-nps")) {
                            // For an nps url that also contains "/myorders", the orders list is
                            // requested at once, before the delayed rating popup.
                            if(url.contains("/myorders")){
                                DisplayUtils.showFragment(activity, new MyOrdersFragment(), "myorders");
                            }
                            // The popup runs 500 ms later on a Handler tied to the calling
                            // thread's Looper, so the rating dialog is requested after the orders
                            // fragment above.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Inside the anonymous Runnable, getClass() is the anonymous
                                    // class, so its patch key differs from those of the outer
                                    // methods. The null argument passes no parameter types.
                                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "run", null);
                                    //RUN PATCH HERE IF NOT NULL
                                    if (patch != null) {
                                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
                                    } else {
                                        // With null options, the delayed task shows nothing.
                                        if (options != null) {
                                            Log.e("optionsssss", String.valueOf(options));
                                            String nps = (String) options.get("nps");
                                            // The popup passes this gate only when nps is "true",
                                            // isOldUser is present, and one of three config-gated
                                            // cases holds: a new buyer ("0" or "New Buyer"), a
                                            // repeat buyer ("1" or "Repeat Buyer"), or a first
                                            // return_refund order. Each config flag defaults to
                                            // "true" when unset. Values are compared with String
                                            // equals, so a non-String isOldUser never matches.
                                            if (nps != null && nps.equals("true") && options.get("isOldUser") != null &&
                                                    (((options.get("isOldUser").equals("0") || options.get("isOldUser").equals("New Buyer")) && AppConfig.getInstance().get("enable_order_feedback_rating_for_new_user", "true").equals("true"))
                                                            || ((options.get("isOldUser").equals("1") || options.get("isOldUser").equals("Repeat Buyer")) && AppConfig.getInstance().get("enable_order_feedback_rating_for_old_user", "true").equals("true"))
                                                            || ("return_refund".equals(options.get("com.selbedex.android.util.OrderType")) && AppConfig.getInstance().get("enable_order_feedback_rating_return", "true").equals("true") && String.valueOf(options.get("firstReturn")).equalsIgnoreCase("true")))
                                            ) {
                                                // One bundle carries the shared order and buyer
                                                // fields. Each cast to String throws
                                                // ClassCastException if the map holds a value of
                                                // another type under that key.
                                                Bundle bundle = new Bundle();

                                                bundle.putString("isOldUser", (String) options.get("isOldUser"));
                                                bundle.putString("customerPhoneNo", (String) options.get("customerPhoneNo"));
                                                bundle.putString("customerName", (String) options.get("customerName"));
                                                bundle.putString("sellerName", (String) options.get("sellerName"));
                                                bundle.putString("buyerCity", (String) options.get("buyerCity"));
                                                bundle.putString("productName", (String) options.get("productName"));
                                                bundle.putString("productCategory", (String) options.get("productCategory"));
                                                bundle.putString("productId", (String) options.get("productId"));
                                                bundle.putString("com.selbedex.android.util.Orderno", (String) options.get("com.selbedex.android.util.Orderno"));
                                                bundle.putString("com.selbedex.android.util.OrderType", (String) options.get("com.selbedex.android.util.OrderType"));

                                                // Passing the gate is not enough: a dialog appears
                                                // only for a "delivered" order or a first
                                                // return_refund, each behind its own flag. So a
                                                // new-buyer nps whose order type is something else
                                                // passes the gate but shows nothing.
                                                if ("delivered".equals(options.get("com.selbedex.android.util.OrderType")) && AppConfig.getInstance().get("enable_order_feedback_rating_delivered", "true").equals("true")) {
                                                    RatingFragment ratingFragment = new RatingFragment();
                                                    // The delivered case adds the delivery date and
                                                    // shipment provider to the shared bundle before
                                                    // attaching it.
                                                    bundle.putString("orderDeliveryDate", (String) options.get("orderDeliveryDate"));
                                                    bundle.putString("shipmentProviderName", (String) options.get("shipmentProviderName"));
                                                    ratingFragment.setArguments(bundle);
                                                    ratingFragment.show(activity.getSupportFragmentManager(), "rating");
                                                }
                                                // This block is separate from the delivered one, but
                                                // an order type cannot equal both strings, so at
                                                // most one rating dialog is shown per run. Both
                                                // blocks use the tag "rating".
                                                if ("return_refund".equals(options.get("com.selbedex.android.util.OrderType")) && AppConfig.getInstance().get("enable_order_feedback_rating_return", "true").equals("true") && String.valueOf(options.get("firstReturn")).equalsIgnoreCase("true")) {
                                                    RatingFragment ratingFragment = new RatingFragment();
                                                    bundle.putString("returnReason", (String) options.get("returnReason"));
                                                    bundle.putString("refundMode", (String) options.get("refundMode"));
                                                    bundle.putString("returnDate", (String) options.get("returnDate"));
                                                    bundle.putString("refundDate", (String) options.get("refundDate"));
                                                    bundle.putString("refundProcessPeriod", (String) options.get("refundProcessPeriod"));
                                                    bundle.putString("shipmentProviderName", (String) options.get("shipmentProviderName"));
                                                    bundle.putString("firstReturn", (String) options.get("firstReturn"));
                                                    ratingFragment.setArguments(bundle);
                                                    ratingFragment.show(activity.getSupportFragmentManager(), "rating");
                                                }

                                            }
                                        }
                                    }
                                }
                            },500);
                        } else if (url.contains("/myorders")) {

                            // Reached only when the url lacks "-popup-nps"; here "/myorders" opens
                            // the orders list without any popup.
                            DisplayUtils.showFragment(activity, new MyOrdersFragment(), "myorders");

                        } else if (url.contains("/mycredits")) {

                            // Credits and coupons use the same fragment class; the coupons version
                            // below differs only by the extra true argument and its tag.
                            DisplayUtils.showFragment(activity, new MyCreditsFragment(activity), "my_credits");

                        } else if (url.contains("/mycoupons")) {

                            DisplayUtils.showFragment(activity, new MyCreditsFragment(activity, true), "my_coupons");

                        } else if (url.contains("/socialshareCoupons")) {

                            // Shown as a dialog fragment rather than through showFragment.
                            DisplayUtils.showDialogFragment(new SocialShareCreditsFragment(activity, false, null), activity, "Social_share_credit_dialog");

                        } else if (isSalePageUrl(url)) {
                            // The sale-page check comes before the bogo check, so a url matching
                            // both config lists opens SalePageFragment.
                            SalePageFragment salePageFragment = new SalePageFragment();

                            Bundle args = new Bundle();
                            // The fragment receives the formatted url, with its host prefix
                            // removed, under the key "url".
                            args.putString("url", url);
                            salePageFragment.setArguments(args);
                            DisplayUtils.showFragment(activity, salePageFragment, "sale_page_fragment");
                        } else if (iSBogoSale(url)) {
                            // Same argument layout as the sale page, but a different fragment
                            // class shown under the tag "big-sale".
                            BigSaleFragment salePageFragment = new BigSaleFragment();

                            Bundle args = new Bundle();
                            args.putString("url", url);
                            salePageFragment.setArguments(args);
                            DisplayUtils.showFragment(activity, salePageFragment, "big-sale");
                        } else if (url.contains("editorial")) {
                            // A config flag picks between the two editorial fragments and defaults
                            // to EditorialFinalFragment when unset. Both receive the url after
                            // addJsonToUrl.
                            if (AppConfig.getInstance().get("new_editorial_for_app", "true").equals("true")) {
                                String mappedUrl = HttpClientHelper.addJsonToUrl(url);
                                DisplayUtils.showFragment(activity, new EditorialFinalFragment(mappedUrl), "editorial_final_fragment");
                            } else {
                                String mappedUrl = HttpClientHelper.addJsonToUrl(url);
                                DisplayUtils.showFragment(activity, new EditorialFragment(mappedUrl), "editorial_fragment");
                            }
                        } else {
                            // An app url that matched nothing opens the plain feed when it reduces
                            // to the server root. That is, the formatted url is blank, or the raw
                            // url has no single part after the root, or that part is exactly "/".
                            // Every other case opens the web view.
                            if (url.trim().equals("") || relativeUrl == null || relativeUrl.equals("/")) {
                                activity.openFeedView(null, false, options);
                            } else {
                                activity.openWebView("Webview", url, "OpenUrl");
                            }
                        }

                    } else {
                        // Urls that are not selbedex urls open in the in-app web view.
                        activity.openWebView("Webview", url, "OpenUrl");
                    }
                } else {
                    // A null or blank url opens the feed view with no url and animate false.
                    activity.openFeedView(null, false, options);
                }
            }
        }
    }

    /**
     * Returns true when the url contains any entry of its comma-separated config list, which
     * defaults to "home"; for example, "home?x=1" matches. An empty entry, such as one from a
     * doubled comma, matches every url.
     */
    public static Boolean isTinderUrl(String url) {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "isTinderUrl", String.class);
        if (patch != null) {
            return (Boolean) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{url}).toPatchJoinPoint());
        } else {

            boolean isTinderUrl = false;
            String tinderUrls = AppConfig.getInstance().get("tinder_view_url", "home");
            String[] tinderUrlList = tinderUrls.split(",");
            for (int i = 0; i < tinderUrlList.length; i++) {
                if (url.contains(tinderUrlList[i])) {
                    isTinderUrl = true;
                    break;
                }
            }
            return isTinderUrl;
        }
    }

    /**
     * Check if feedview url is lovelist
     */
    public static boolean isLovelistUrl(String url) {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "isLovelistUrl", String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{url}).toPatchJoinPoint()));
        } else {

            // This is a plain substring test, so "users/" or "wishlist/" anywhere in the url
            // counts, even inside a query string.
            return url.contains("users/") || url.contains("wishlist/");
        }
    }

    /**
     * Extract slug from the url
     */
    public static String getSlug(String url) {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "getSlug", String.class);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{url}).toPatchJoinPoint());
        } else {

            // "users/" wins when both markers appear. The slug is the text after the first marker,
            // up to any later repeat of it, query string included: "wishlist/abc?x=1" gives
            // "abc?x=1". A url ending in the marker gives "".
            String[] slug = url.contains("users/") ? url.split("users/") : url.split("wishlist/");
            return slug.length > 1 ? slug[1] : "";
        }
    }

    /**
     * Check if url is FeedView url or not
     */
    public static boolean isFeedUrl(String url) {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "isFeedUrl", String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{url}).toPatchJoinPoint()));
        } else {

            // The two lists are checked in turn, and a hit in either one makes the url a feed url.
            boolean isFeedUrl = false;

            // The default list is used only when the config key is unset. Short entries match
            // inside longer paths; for example, "women-bags/new" matches through "women".
            String feedUrls = AppConfig.getInstance().get("feed_url_patterns","latest,shopping,collections,online-store,search_terms,women-discounts-and-offers,new-arrivals,recently-viewed,women,wednesday-market,celebrity-style,-vnk,coupons-offers,bollywood_style,blog_post_content,women-lingerie,women-footwear,women-footwear,bags,women-bags,accessories,women-jewellery,women-cosmetics,women-clothing");
            // This reads the same key as isTinderUrl but with a different default. When the key is
            // unset, "coupons-offers" urls also count here, while isTinderUrl's default has only
            // "home".
            String tinderUrls = AppConfig.getInstance().get("tinder_view_url", "home,coupons-offers");

            String[] feedUrlList = feedUrls.split(",");
            String[] tinderUrlList = tinderUrls.split(",");


            for (int i = 0; i < feedUrlList.length; i++) {
                if (url.contains(feedUrlList[i])) {
                    isFeedUrl = true;
                    break;
                }
            }

            for (int i = 0; i < tinderUrlList.length; i++) {
                if (url.contains(tinderUrlList[i])) {
                    isFeedUrl = true;
                    break;
                }
            }

            return isFeedUrl;

        }
    }

    /**
     * Check if url is SalePage url
     */
    public static boolean isSalePageUrl(String url) {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "isSalePageUrl", String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{url}).toPatchJoinPoint()));
        } else {

            boolean isSalePage = false;

            // With the defaults, "/big-sale-offers" matches through "big-sale".
            String salePageUrls = AppConfig.getInstance().get("sale_page_patterns", "big-sale,bigsale");

            String[] salePageUrlList = salePageUrls.split(",");


            for (int i = 0; i < salePageUrlList.length; i++) {
                if (url.contains(salePageUrlList[i])) {
                    isSalePage = true;
                    break;
                }
            }
            return isSalePage;

        }
    }

    public static boolean iSBogoSale(String url) {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "iSBogoSale", String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{url}).toPatchJoinPoint()));
        } else {

            boolean isBogo = false;

            // The default has no comma, so split returns a one-element array and the loop makes a
            // single substring test.
            String bigSaleUrl = AppConfig.getInstance().get("bogosale", "double-role-sale");

            String[] bogoSaleList = bigSaleUrl.split(",");


            for (int i = 0; i < bogoSaleList.length; i++) {
                if (url.contains(bogoSaleList[i])) {
                    isBogo = true;
                    break;
                }
            }

            return isBogo;

        }
    }

    /*
    * Checks whether the url matches one of the four-feed categories.
    * */
    public static boolean isFourFeedCategory(String url) {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "isFourFeedCategory", String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{url}).toPatchJoinPoint()));
        } else {

            boolean isFourFeedCategory = false;
            // A null url returns false without reading the config.
            if (url != null) {
                // Substring matching lets short entries match inside longer words; for example,
                // "boot" matches a url containing "boots".
                String categoryList = AppConfig.getInstance().get("category_four_feed_view", "women-footwear,women-bags,women-accessories,women-jewellery,women-cosmetics,women-fashion,boot,bellies,loafer,wedges,peep-toes,sandals,stilettos,slipper,sneaker, watch,sunglass,hair-accessories,scarves,umbrella,earring,pendant,finger-ring,necklace,bangles,nosepins,maangtika,anklets,jewelry-sets,mangalsutra,saree-accessories,toe-rings");
                String[] categoryUrlList = categoryList.split(",");
                for (int i = 0; i < categoryUrlList.length; i++) {
                    if (url.contains(categoryUrlList[i])) {
                        isFourFeedCategory = true;
                        break;
                    }
                }
            }
            return isFourFeedCategory;
        }
    }

    /**
     * Strips the selbedex host prefix from the url
     */
    public static String formatUrl(String url) {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "formatUrl", String.class);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{url}).toPatchJoinPoint());
        } else {

            // Only the first prefix that matches, in this order, is handled, and replace removes
            // every occurrence of it. The custom-scheme prefix has no trailing slash, so its path
            // keeps a leading "/". The http and https prefixes include the slash, so their result
            // starts with the path itself.
            if (url.contains("selbedex://selbedex.com")) {
                url = url.replace("selbedex://selbedex.com", "");
            } else if (url.contains("http://m.selbedex.com/")) {
                url = url.replace("http://m.selbedex.com/", "");
            } else if (url.contains("http://www.selbedex.com/")) {
                url = url.replace("http://www.selbedex.com/", "");
            } else if (url.contains("https://www.selbedex.com/")) {
                url = url.replace("https://www.selbedex.com/", "");
            } else if (url.contains("https://api.selbedex.com/")) {
                url = url.replace("https://api.selbedex.com/", "");
            } else if (url.contains("https://m.selbedex.com/")) {
                url = url.replace("https://m.selbedex.com/", "");
            }

            // A url with none of these prefixes, such as an external link, comes back unchanged.
            return url;
        }
    }

    /**
     * Get relative url
     */
    public static String getRelativeUrl(String url) {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "getRelativeUrl", String.class);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{url}).toPatchJoinPoint());
        } else {

            String relativeUrl = null;

            if (url != null) {
                // Exactly two parts are required: root + "/shop" gives "/shop". A url without the
                // root, or with it twice in the middle, gives null.
                String[] slug = url.split(HttpClientHelper.getServerRootUrl());
                if (slug.length == 2) {
                    relativeUrl = slug[1];
                }
            }

            return relativeUrl;
        }
    }

    /**
     * All Internal links will be redirected to activity
     */
    public static void setHtmlWithLinks(TextView textView, String content, HomeActivity activity) {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "setHtmlWithLinks", TextView.class, String.class, HomeActivity.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{textView, content, activity}).toPatchJoinPoint());
        } else {

            // Html.fromHtml turns anchor tags into URLSpans. Copying the text into a
            // SpannableStringBuilder makes it mutable, so those spans can be swapped.
            CharSequence sequence = Html.fromHtml(content);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            Log.d("Link Count", "" + urls.length);
            // The spans are collected before the loop, so replacing them one by one does not
            // disturb the array being iterated.
            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span, activity);
            }
            textView.setLinksClickable(true);
            // LinkMovementMethod sends touches on the text to ClickableSpan.onClick. Without it
            // the links would render but not respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // The text is set only after every span has been replaced.
            textView.setText(strBuilder);
        }
    }

    // Replaces the url span with one that opens the link in the feed view
    private static void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final HomeActivity activity)

    {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "makeLinkClickable", SpannableStringBuilder.class, URLSpan.class, HomeActivity.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{strBuilder, span, activity}).toPatchJoinPoint());
        } else {

            Log.d("Making Link Clickable", span.getURL());
            // Start, end and flags are read while the original span is still attached, so the
            // replacement covers exactly the same range with the same flags.
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Keyed on the anonymous span class, with the clicked view as the only
                    // argument.
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    //RUN PATCH HERE IF NOT NULL
                    if (patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
                    } else {


                        String selbedexUrl = HttpClientHelper.addJsonToUrl(span.getURL());
                        // Unlike openUrl, every link in the text opens the feed view, whatever its
                        // target. The url gets addJsonToUrl first and animate is true.
                        activity.openFeedView(selbedexUrl, true);

                    }
                }
            };
            // The new span is attached before the old one is removed. Removing the URLSpan stops
            // its own click handling, which opens the link outside the app, from also firing.
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);

        }
    }

    /**
     * Same parsing as the HomeActivity overload, but it works with any Context, and link taps are
     * relayed by broadcast instead of a direct activity call.
     */
    public static void setHtmlWithLinks(TextView textView, String content, final Context context) {

        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "setHtmlWithLinks", TextView.class, String.class, Context.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{textView, content, context}).toPatchJoinPoint());
        } else {

            CharSequence sequence = Html.fromHtml(content);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            Log.d("Link Count", "" + urls.length);
            for (URLSpan span : urls) {
                // Overload resolution on the Context parameter selects the broadcast version of
                // makeLinkClickable.
                makeLinkClickable(strBuilder, span, context);
            }
            textView.setLinksClickable(true);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(strBuilder);
        }
    }

    // Replaces the url span with one that asks the home activity, by broadcast, to open the feed view
    private static void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final Context context)

    {


        Patch patch = EvdezoCrashReporter.getPatch(UrlUtil.class, "makeLinkClickable", SpannableStringBuilder.class, URLSpan.class, Context.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(UrlUtil.class).setArguments(new Object[]{strBuilder, span, context}).toPatchJoinPoint());
        } else {
            Log.d("Making Link Clickable", span.getURL());
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    //RUN PATCH HERE IF NOT NULL
                    if (patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
                    } else {


                        String selbedexUrl = HttpClientHelper.addJsonToUrl(span.getURL());

                        // The action string, the "case" value and the url and animate extras form
                        // the whole message. A tap has no visible effect unless something is
                        // registered for this action.
                        Intent intent = new Intent("com.homeactivity.internal_home_data_receiver");
                        intent.putExtra("case", "home_open_feed_view");
                        intent.putExtra("url", selbedexUrl);
                        intent.putExtra("animate", true);

                        // sendBroadcast returns immediately; the feed view opens only when a
                        // receiver handles the intent.
                        context.sendBroadcast(intent);
                    }
                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);

        }

    }

}
