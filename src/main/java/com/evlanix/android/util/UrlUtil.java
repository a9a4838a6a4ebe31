/*
 * Routes a URL either to a matching in-app screen of HomeActivity or out to another app or a
 * browser, and makes HTML links in a TextView open through the in-app feed. openUrl first
 * normalises the URL: formatUrl strips known site prefixes, short-link hosts are rewritten to the
 * shop host, and the app's own scheme is removed. It then runs the result through a long ordered
 * chain of substring tests, where the first match wins. The helper predicates and getRelativeUrl
 * read their patterns from AppConfig on each call. launchBrowser opens non-app URLs and absorbs
 * any failure, recording a monitor counter instead.
 */
package com.evlanix.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.customtabs.c_2;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.MrPrimoActivity;
import com.evlanix.android.VviralActivity;
import com.evlanix.android.fragment.EditorialFinalFragment;
import com.evlanix.android.fragment.EspecialCreditsFragment;
import com.evlanix.android.fragment.SocialShareCreditsFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.User;
import com.evlanix.android.orders.FragmentMyOrder;

import especial.core.performancemonitor.Monitor;

import java.util.Map;

public class UrlUtil {
    public static final String SCREEN_NAME = "Side_Drawer";
    /**
     * Overload for callers without notification data.
     */
    public static void openUrl(String url, HomeActivity context) {
        Log.e("URL_UTIL", "OPEN URL 1");
        openUrl(url, context, null);
    }

    /**
     * Nothing happens when context is null. A null or blank url opens the default feed.
     */
    public static void openUrl(String url, HomeActivity context, Map notificationData) {
        if (context != null){
            if (url != null && url.trim().length() > 0) {
                String customUrl;
                String originalUrl = url;
                url = formatUrl(url);
                // The relative path is taken from the unstripped URL, because formatUrl may
                // already have removed the root it looks for.
                customUrl = getRelativeUrl(originalUrl);
                // This is an else-if chain, so only the first matching short-link host is
                // rewritten.
                if (url.contains("f4vl.app.link")){
                    url =  url.replace("f4vl.app.link", "shop.example");
                }
                else if (url.contains("f4vl-alternate.app.link")){
                    url =  url.replace("f4vl-alternate.app.link", "shop.example");
                }
                else if (url.contains("7n61-alternate.app.link")){
                    url =  url.replace("7n61-alternate.app.link", "shop.example");
                }
                else if (url.contains("7n61.app.link")){
                    url =  url.replace("7n61.app.link", "shop.example");
                } else if (url.contains("r.short.example")) {
                    url = url.replace("r.short.example", "shop.example");
                }

                // URLs with the app's own scheme lose the scheme prefix and skip the market-scheme
                // handling below.
                if (url.contains("evlanix://")) {
                    url = url.replace("evlanix://", "");
                    // Drop the target_url part of app deep links
                    if (url.contains("target_url")) {
                        // Example: after the scheme is removed, "myorders?x=1&target_url=abc"
                        // splits to temp[0] = "myorders?x=1&". Its last char is '&', so url
                        // becomes "myorders?x=1". If the char before target_url is neither '&' nor
                        // '?', url is left unchanged.
                        String[] temp = url.split("target_url");
                        int lastCharIndex = temp.length > 0 ? temp[0].length() - 1 : -1;
                        if (lastCharIndex >= 0 && (temp[0].charAt(lastCharIndex) == '&' || temp[0].charAt(lastCharIndex) == '?')) {
                            url = temp[0].substring(0, lastCharIndex);
                        }
                    }
                } else {
                    // The market check parses the original URL. Any handling activity gets it
                    // directly. If none exists, a store web page is built from the "id" query
                    // parameter when one is present. Both paths return without any in-app routing.
                    Uri uri = Uri.parse(originalUrl);
                    String scheme = uri.getScheme();
                    if (scheme != null && scheme.equals("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException anfe) {
                            String id = uri.getQueryParameter("id");
                            if (id != null) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                            }
                            return;
                        }
                    }
                }
                // Only URLs recognised as the app's own are routed in-app. The tests are plain
                // substring checks taken in order, so an earlier branch shadows later ones; for
                // example, a "/myorders" URL that also contains "-popup-nps" takes the NPS branch.
                if (HttpClientHelper.isSelbedexUrl(url)) {
                    if (url.contains("recommendations/")) {
                        String[] tempStr = url.split("recommendations/");
                        if (tempStr.length > 1) {
                            // Example: "recommendations/abc123?ref=x" gives product id "abc123",
                            // with the query dropped.
                            String[] tempStr2 = tempStr[1].split("\\?");
                            context.showProductDetailsPage(tempStr2[0], false);
                        } else {
                            context.openWebView("Webview", url, "OpenUrl");
                        }
                    } else if (url.contains("shopping_cart")) {
                        context.showCart("");
                    } else if (url.contains("checkout")) {
                        context.showCart("");
                    } else if (isOwnLoveListUrl(url)) {
                        context.showLovelist();
                    } else if (isLovelistUrl(url)) {
                        String slug = getSlug(url);
                        User user = new User(slug, slug);
                        context.showLovelist(user);
                    } else if (isFeedUrl(url)) {
                        // The feed patterns come from config and, by default, include broad words
                        // such as "home", so many URLs stop here before reaching the later
                        // branches.
                        context.openFeedView(HttpClientHelper.addJsonToUrl(url), true, notificationData, false);
                    }
                    else if (url.contains("-popup-nps")) {
                        if(url.contains("/myorders")) {
                            DisplayUtils.showFragment(context, new FragmentMyOrder(false), "myorders");
                        }
                        // The notification data is copied into a final local for the Runnable. NPS
                        // opens 500 ms later, after any orders fragment has been shown. new
                        // Handler() binds to the calling thread's Looper, so this branch needs a
                        // thread that has one.
                        final Map tempData = notificationData;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                context.openNPS(tempData);
                            }
                        }, 500);
                    } else if (url.contains("/myorders")) {
                        DisplayUtils.showFragment(context, new FragmentMyOrder(false), "myorders");
                    } else if (url.contains("primo")) {
                        Intent intent = new Intent(context, MrPrimoActivity.class);
                        // The result comes back to HomeActivity's onActivityResult with this
                        // request code.
                        context.startActivityForResult(intent, 10420);
                    } else if (url.contains("/mycredits")) {
                        DisplayUtils.showFragment(context, new EspecialCreditsFragment(), "my_credits");
                    } else if (url.contains("/mycoupons")) {
                        DisplayUtils.showFragment(context, new EspecialCreditsFragment(), "my_coupons");
                    } else if (url.contains("/socialshareCoupons")) {
                        DisplayUtils.showDialogFragment(new SocialShareCreditsFragment(context, false, null), context,"Social_share_credit_dialog");
                    }
                    else if (url.contains("referandearn")) {
                        Intent intent = new Intent(context, VviralActivity.class);
                        context.startActivityForResult(intent, 10421);
                    }else if (url.trim().equals("") || customUrl == null
                            || (customUrl.equals("/"))) {
                        context.openFeedView(null, false, notificationData, false);
                    } else if (url.contains("feed_data")) {
                        context.showReactTabsFragment(url);
                    } else if (url.contains("sst") || url.contains("self_service_tool")) {
                        context.showSST();
                    } else if (url.contains("editorial")) {
                        // The editorial id is the last path segment of the original URL; nothing
                        // opens if it has no path.
                        Uri uri = Uri.parse(originalUrl);
                        String id = uri.getLastPathSegment();
                        if (id != null) {
                            DisplayUtils.showFragment(context, new EditorialFinalFragment(id), "editorial_final_fragment");
                        }
                    } else if (url.contains("revise_payment")) {
                        context.showPaymentRetryScreen(url);
                    } else if (url.contains("customer_bank_details") && AppConfig.getInstance().get("open_browser_for_bank_details","true").equals("true")) {
                        UrlUtil.launchBrowser(context, Uri.parse(originalUrl));
                    } else {
                        context.openWebView("Webview", url, "OpenUrl");
                    }
                } else {
                    // A non-app URL with no scheme can't go to a browser, so it opens in the
                    // in-app webview.
                    Uri externalUri = Uri.parse(url);
                    if (externalUri.getScheme() == null) {
                        context.openWebView("Webview", url, "OpenUrl");
                    } else {
                        UrlUtil.launchBrowser(context, externalUri);
                    }
                }
            } else {
                context.openFeedView(null, false, notificationData, false);
            }
        }
    }

    /**
     * True when any comma-separated config entry occurs as a substring of url; url must be
     * non-null.
     */
    public static Boolean isTinderUrl(String url) {
        String appConfigString = AppConfig.getInstance().get("tinder_view_url", "home");
        String[] substrings = appConfigString.split(",");
        for(String item : substrings)
        {
            if (url.contains(item)){
                return true;
            }
        }
        return false;
    }

    public static boolean isOwnLoveListUrl(String url) {
        // Example: "/wishlist" is the user's own list; "/wishlist/abc" or "/users/abc" is not.
        return url.contains("wishlist") && !isLovelistUrl(url);
    }

    public static boolean isLovelistUrl(String url) {
        return (url.contains("users/") || url.contains("wishlist/"));
    }

    /**
     * Returns everything after the first marker, query included. For example, "users/abc?x=1"
     * gives "abc?x=1", and a URL ending in "users/" gives "".
     */
    public static String getSlug(String url) {
        if (url.contains("users/")) {
            String[] tempStr = url.split("users/");
            return tempStr.length > 1 ? tempStr[1] : "";
        } else {
            String[] tempStr = url.split("wishlist/");
            return tempStr.length > 1 ? tempStr[1] : "";
        }
    }

    /**
     * Both the feed-pattern list and the tinder list are checked, and any substring match counts.
     * The tinder default here is longer than the one isTinderUrl uses.
     */
    public static boolean isFeedUrl(String url) {
        String appConfigStringForFeedPatterns = AppConfig.getInstance().get("feed_url_patterns", "latest,shopping,online-store,women-discounts-and-offers,new-arrivals,brands,sellers,recently-viewed");
        String appConfigStringForTinderView = AppConfig.getInstance().get("tinder_view_url", "home,coupons-offers");
        String[] substringsForFeedPatterns = appConfigStringForFeedPatterns.split(",");
        String[] substringsForTinderView = appConfigStringForTinderView.split(",");
        for(String item : substringsForFeedPatterns)
        {
            if(url.contains(item)) {
                return true;
            }
        }
        for(String item : substringsForTinderView) {
            if(url.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null url gives false. Empty entries are skipped because contains("") is true for every
     * string.
     */
    public static boolean isFourFeedCategory(String url) {
        if (url != null) {
            String appConfigString = AppConfig.getInstance().get("category_four_feed_view", "");
            String[] substrings = appConfigString.split(",");
            for(String item : substrings)
            {
                if (!item.isEmpty() && url.contains(item)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first matching prefix, which must match exactly, including the trailing
     * slash. Any other URL is returned unchanged.
     */
    public static String formatUrl(String url) {
        if (url.contains("http://m.store.example/")) {
            url = url.replace("http://m.store.example/", "");
        } else if (url.contains("http://www.store.example/")) {
            url = url.replace("http://www.store.example/", "");
        } else if (url.contains("http://admin.store-net.example/")) {
            url = url.replace("http://admin.store-net.example/", "");
        } else if (url.contains("http://api.store-net.example/")) {
            url = url.replace("http://api.store-net.example/", "");
        } else if (url.contains("http://api.store.example/")) {
            url = url.replace("http://api.store.example/", "");
        } else if (url.contains("https://m.store.example/")) {
            url = url.replace("https://m.store.example/", "");
        } else if (url.contains("https://api.store.example/")) {
            url = url.replace("https://api.store.example/", "");
        } else if (url.contains("https://be.store.example/")) {
            url = url.replace("https://be.store.example/", "");
        } else if (url.contains("https://be.store-net.example/")) {
            url = url.replace("https://be.store-net.example/", "");
        }

        return url;
    }

    /**
     * Returns the part of url after the first root it contains, or null when no root matches or
     * when the split does not give exactly two parts. A URL that is only the root with nothing
     * after it therefore also gives null. The root strings are passed to split, which treats them
     * as regular expressions.
     */
    public static String getRelativeUrl(String url) {
        String customUrl = null;
        String httpProtocolString = AppConfig.getInstance().get("http_protocol_string", "http");
        String httpsProtocolString = AppConfig.getInstance().get("https_protocol_string", "https");
        if (url != null) {
            if (url.contains(HttpClientHelper.getServerRootUrl())) {
                String[] tempStr = url.split(HttpClientHelper.getServerRootUrl());
                if (tempStr.length == 2) {
                    customUrl = tempStr[1];
                }
            } else if (url.contains(HttpClientHelper.getSecureServerRootUrl())) {
                String[] tempStr = url.split(HttpClientHelper.getSecureServerRootUrl());
                if (tempStr.length == 2) {
                    customUrl = tempStr[1];
                }
            } else if (url.contains(httpProtocolString + "://www.shop.example")) {
                String[] tempStr = url.split(httpProtocolString + "://www.shop.example");
                if (tempStr.length == 2) {
                    customUrl = tempStr[1];
                }
            } else if (url.contains(httpsProtocolString + "://www.shop.example")) {
                String[] tempStr = url.split(httpsProtocolString + "://www.shop.example");
                if (tempStr.length == 2) {
                    customUrl = tempStr[1];
                }
            }
        }
        return customUrl;
    }

    /**
     * Parses the HTML and swaps every link span for a clickable span that routes through
     * openFeedView. LinkMovementMethod is what lets taps reach those spans.
     */
    public static void setHtmlWithLinks(TextView view, String text, final HomeActivity activity) {
        Spanned s1 = Html.fromHtml(text);
        SpannableStringBuilder s = new SpannableStringBuilder(s1);
        URLSpan[] URLs = s.getSpans(0, s1.length(), URLSpan.class);
        Log.d("Link Count", "" + URLs.length);
        for (final URLSpan span : URLs) {
            makeLinkClickable(s, span, activity);
        }
        view.setLinksClickable(true);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(s);

    }

    /**
     * Start, end and flags are read before the original span is removed, so the new span covers
     * the same range. Removing the URLSpan leaves only the in-app click handler on that text.
     */
    private static void makeLinkClickable(SpannableStringBuilder s, final URLSpan span, final HomeActivity activity) {
        Log.d("Making Link Clickable", span.getURL());
        int start = s.getSpanStart(span);
        int end = s.getSpanEnd(span);
        int flags = s.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // Each tap reads the link URL again and passes it to addJsonToUrl, so the feed
                // receives the modified URL rather than the raw link.
                String url = HttpClientHelper.addJsonToUrl(span.getURL());
                activity.openFeedView(url, true);
            }
        };
        s.setSpan(clickable, start, end, flags);
        s.removeSpan(span);
    }

    /**
     * Does nothing when uri is null or has no host, or when context is null or finishing. Any
     * exception is caught, printed and counted through Monitor under this class name plus "1".
     */
    public static void launchBrowser(Activity context, Uri uri) {
        try {
            if (uri != null && uri.getHost() != null && context != null && !context.isFinishing()) {
                c_2 customTabsIntent = new c_2.a_2().a(true).a(true).a().b();
                customTabsIntent.a.setPackage("com.android.chrome");
                customTabsIntent.a(context, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Monitor.getInstance().statsdLog("error" + UrlUtil.class.getSimpleName() + "1");
        }

    }
}
