/*
 * Shows either a remote page or a supplied HTML string in a WebView, and decides for each
 * navigation and each resource request whether the page, another app or the app's own HTTP client
 * handles it. onViewCreated restores the arguments, finds the WebView and installs the client.
 * onStart loads content only while no page has finished, and onPageFinished records the last
 * finished URL. Navigations go through shouldOverrideUrlLoading, which sends mail, phone and other
 * non-web schemes to system intents, sends blog-to-collections links to HomeActivity's feed view,
 * and loads everything else after resolveUrl. Requests for the shop host, other than static files
 * and a few page kinds, are fetched through HttpClientHelper. The loader thread blocks until the
 * callback methods fill the shared response field and clear the loading flag.
 */
package com.selbedex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.SharedPref;

import especial.core.okhttp.AddCookiesInterceptor;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fragment that shows a page in a WebView and fetches same-site requests through HttpClientHelper.
 * Every method first asks EvdezoCrashReporter for a patch. If one exists, the patch runs instead
 * and the method's own body is skipped.
 */
@EvdezoInclude
public class SelbedexWebViewFragment extends SelbedexFragment implements CallbackWrapperStack.CallbackWrapper {
    /**
     * HTML loaded with an empty base URL on the first start. It can come from the constructor or
     * be restored from the arguments bundle.
     */
    protected String initialHtml;
    /**
     * URL of the most recently finished page, set in onPageLoad and reset to null for each new
     * view. While it is non-null, onStart skips loading, and shouldOverrideUrlLoading checks it to
     * detect a move from the blog host to a collections page.
     */
    protected String lastUrl;
    /**
     * Set to true by the intercepting thread just before it issues a request, and cleared by
     * onSucess, onError or onFailed. The wait loop in shouldInterceptRequest polls it every 100
     * ms.
     */
    protected boolean loading;
    protected ProgressDialog progressBar;
    /**
     * Body of the most recent intercepted fetch, which shouldInterceptRequest returns to the
     * WebView. It is cleared before each request, so it stays null when the request errors, fails
     * or times out.
     */
    protected WebResourceResponse response;
    /**
     * Captured once at construction, so the time logged in onPageLoad is measured from fragment
     * creation, not from the start of each page load.
     */
    protected long startTime;
    protected String url;
    protected WebView webView;
    private final HomeActivity homeActivity = null;

    public SelbedexWebViewFragment() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Copies both values into the arguments bundle as well as the fields. A fragment the system
     * recreates through the no-argument constructor can then read them back in onViewCreated.
     */
    public SelbedexWebViewFragment(String url, String initialHtml) {
        this.startTime = System.currentTimeMillis();
        this.url = url;
        this.initialHtml = initialHtml;
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("initialHtml", initialHtml);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
        }
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        // The values are read from the arguments only when both fields are null, which is the case
        // after the no-argument constructor. Values set by the two-argument constructor are kept
        // as they are.
        if (this.url == null && this.initialHtml == null && getArguments() != null) {
            this.url = getArguments().getString("url");
            this.initialHtml = getArguments().getString("initialHtml");
        }
        // The WebView must be found first, because setUpWebViewClient installs the client on it.
        this.webView = (WebView) getView().findViewById(R.id.web_view);
        // A new view starts with no finished page, so the following onStart loads the content
        // again instead of returning early.
        this.lastUrl = null;
        // JavaScript is needed for the page's own scripts and for the javascript: URL injected in
        // onLoadResource.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setUpWebViewClient();
        CookieSyncManager.getInstance().sync();
        // The cookie jar kept here is an in-memory map keyed by the full HttpUrl. Cookies saved
        // for one URL are returned only for an equal URL, path and query included.
        new OkHttpClient.Builder().addInterceptor(new AddCookiesInterceptor(getContext())).cookieJar(new CookieJar() {
            private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                Patch patch2 = EvdezoCrashReporter.getPatch(getClass(), "saveFromResponse", HttpUrl.class, List.class);
                if (patch2 != null) {
                    patch2.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch2.getClassForPatch()).setMethod(patch2.getMethodForPatch()).setTarget(this).setArguments(new Object[]{url, cookies}).toPatchJoinPoint());
                } else {
                    // put replaces any list saved earlier for the same URL, so only the cookies
                    // from the latest response are kept.
                    this.cookieStore.put(url, cookies);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                Patch patch2 = EvdezoCrashReporter.getPatch(getClass(), "loadForRequest", HttpUrl.class);
                if (patch2 != null) {
                    return (List) patch2.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch2.getClassForPatch()).setMethod(patch2.getMethodForPatch()).setTarget(this).setArguments(new Object[]{url}).toPatchJoinPoint());
                }
                List<Cookie> cookies = this.cookieStore.get(url);
                // An empty list is returned instead of null when nothing is stored for the URL.
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        }).build();
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // The login check runs only for URLs containing the my-orders path, and only after the
        // WebView and its client are set up.
        if (this.url != null && this.url.contains("orders/myorders")) {
            verifyLoggedIn();
        }
    }

    @Override
    public void onStart() {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "onStart", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        super.onStart();
        // A page already shown in this WebView is kept when the fragment starts again.
        if (this.lastUrl != null) {
            return;
        }
        if (this.initialHtml != null) {
            // With both initialHtml and url set, this HTML is shown first, and the loadUrl below
            // then replaces it with the remote page.
            this.webView.loadDataWithBaseURL("", this.initialHtml, "text/html", "UTF-8", "");
        }
        // Any dialog left from an earlier start is dismissed before a new one is shown, so at most
        // one loading dialog is open.
        if (this.progressBar != null && this.progressBar.isShowing()) {
            this.progressBar.dismiss();
        }
        // Indeterminate and cancelable by the user. It is dismissed when a page finishes, an
        // intercepted response arrives or the fragment stops.
        this.progressBar = ProgressDialog.show(getActivity(), "", "Loading", true, true);
        if (this.url != null) {
            // The field is overwritten with the resolved form. Resolving it again later adds
            // nothing, because resolveUrl checks for the marker before appending it.
            this.url = resolveUrl(this.url);
            String aid = (String) SharedPref.getInstance().getPref("android_id");
            // This load passes each resource request through shouldInterceptRequest in the client
            // installed in onViewCreated.
            this.webView.loadUrl(this.url);
        }
    }

    @Override
    public void onStop() {
        // The dialog is dismissed before the fragment stops so that it is not left showing over
        // whatever screen comes next.
        if (this.progressBar != null && this.progressBar.isShowing()) {
            this.progressBar.dismiss();
        }
        super.onStop();
    }

    private String resolveUrl(String url) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "resolveUrl", String.class);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{url}).toPatchJoinPoint());
        }
        // The test is a plain substring match, so "https" counts as absolute. A relative path that
        // contains "http" anywhere is also left unchanged.
        if (!url.contains("http")) {
            String rootDomain = AppConfig.getInstance().get("root_domain");
            url = AppConfig.getInstance().get("http_protocol_string") + "://" + rootDomain + "/" + url;
        }
        // Checking for the marker first means that resolving an already resolved URL returns it
        // unchanged.
        if (url.contains(HttpClientHelper.getServerRootUrl()) && !url.contains("mobile_app_request")) {
            url = url + (url.contains("?") ? "&" : "?") + "mobile_app_request=true";
        }
        return url;
    }

    /**
     * The message/rfc822 type limits the chooser to mail apps. The CC is passed as a string
     * array.
     */
    private Intent newEmailIntent(Context context, String mailTo, String subject, String body, String cc) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "newEmailIntent", Context.class, String.class, String.class, String.class, String.class);
        if (patch != null) {
            return (Intent) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{context, mailTo, subject, body, cc}).toPatchJoinPoint());
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{mailTo});
        intent.putExtra("android.intent.extra.TEXT", body);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        // The CC string is split on commas without trimming, so "a@x, b@y" gives a second address
        // with a leading space. A null CC gives a null extra.
        intent.putExtra("android.intent.extra.CC", cc != null ? cc.split(",") : null);
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Returns true for URLs that the WebView should fetch itself, and shouldInterceptRequest then
     * returns null for them. Every test is a substring match anywhere in the URL, query string
     * included. A URL containing ".js" or ".png" counts as a static file, contact and policy pages
     * count only on Selbedex URLs, and "privacy" or "payucheckout" count on any host.
     */
    private boolean isLeftToWebView(String url) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "isLeftToWebView", String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{url}).toPatchJoinPoint()));
        }
        return url.contains(".js") || url.contains(".css") || url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg") || url.contains(".gif") || url.contains(".svg") || url.contains(".webp") || url.contains(".woff") || url.contains(".ttf") || url.contains(".otf") || url.contains(".eot") || (HttpClientHelper.isSelbedexUrl(url) && (url.contains("contact") || url.contains("policies"))) || url.contains("privacy") || url.contains("payucheckout");
    }

    private boolean isShopHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String root = HttpClientHelper.getServerRootUrl();
        String rootHost = root != null ? Uri.parse(root).getHost() : null;
        if (rootHost == null && root != null) {
            rootHost = Uri.parse("http://" + root).getHost();
        }
        return (rootHost != null && host.equalsIgnoreCase(rootHost)) || host.equalsIgnoreCase("m.shop.example");
    }

    @Override
    public String getScreenName() {
        // Without a patch the name is "WebView - " followed by the current url. After onStart this
        // is the resolved form, and it reads "WebView - null" when no URL was given.
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "getScreenName", null);
        return patch != null ? (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()) : "WebView - " + this.url;
    }

    @Override
    public void onSucess(Request request, String jsonStr, int tag, Properties headerData) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "onSucess", Request.class, String.class, Integer.TYPE, Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, jsonStr, new Integer(tag), headerData}).toPatchJoinPoint());
        } else if (getView() != null && getActivity() != null && !getActivity().isFinishing()) {
            Log.d("shouldInterceptRequest", "Response came");
            if (jsonStr != null) {
                // Whatever the server returned is labelled text/html in UTF-8. getBytes uses the
                // platform default charset, which on Android is UTF-8.
                this.response = new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(jsonStr.getBytes()));
            }
            // The response is assigned before the flag is cleared, so when the wait loop sees
            // loading as false the body is already in place.
            this.loading = false;
            if (this.progressBar != null && this.progressBar.isShowing()) {
                this.progressBar.dismiss();
            }
        }
    }

    @Override
    public void onError(Request request, String jsonStr, String errorMessage, int tag) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "onError", Request.class, String.class, String.class, Integer.TYPE);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, jsonStr, errorMessage, new Integer(tag)}).toPatchJoinPoint());
            return;
        }
        Log.d("SelbedexWebViewFragment", "onError() called with: request = [" + request + "], jsonStr = [" + jsonStr + "], errorMessage = [" + errorMessage + "], code = [" + tag + "]");
        // Only the flag is cleared. response stays null from the interceptor's reset, so the
        // WebView falls back to loading the URL itself.
        this.loading = false;
    }

    @Override
    public void onFailed(Request request, int tag) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "onFailed", Request.class, Integer.TYPE);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(tag)}).toPatchJoinPoint());
            return;
        }
        Log.d("SelbedexWebViewFragment", "onFailed() called with: request = [" + request + "], code = [" + tag + "]");
        // As in onError, clearing the flag without a response makes the interceptor return null.
        this.loading = false;
    }

    /**
     * Called from onPageFinished for each finished page. Recording lastUrl here stops later
     * onStart calls from reloading and feeds the collections check in shouldOverrideUrlLoading.
     */
    public void onPageLoad(WebView view, String currenturl) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "onPageLoad", WebView.class, String.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, currenturl}).toPatchJoinPoint());
            return;
        }
        Log.d("shop - onPageLoad", currenturl);
        if (this.progressBar != null && this.progressBar.isShowing()) {
            this.progressBar.dismiss();
        }
        Log.d("Time Taken", "" + (System.currentTimeMillis() - this.startTime));
        this.lastUrl = currenturl;
    }

    private void setUpWebViewClient() {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexWebViewFragment.class, "setUpWebViewClient", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        } else {
            this.webView.setWebViewClient(new WebViewClient() {
                // Runs for each resource the WebView loads, so the script below can be injected
                // many times on a single page.
                @Override
                public void onLoadResource(WebView view, String url) {
                    Patch patch2 = EvdezoCrashReporter.getPatch(getClass(), "onLoadResource", WebView.class, String.class);
                    if (patch2 != null) {
                        patch2.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch2.getClassForPatch()).setMethod(patch2.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, url}).toPatchJoinPoint());
                        return;
                    }
                    super.onLoadResource(view, url);
                    // For each resource from the blog host, a script hides the first element with
                    // class menu-search and the element with id colophon. If either element is
                    // missing, the script throws inside the page and changes nothing.
                    if (url.contains("fashion.shop.example")) {
                        view.loadUrl("javascript:(function(){document.getElementsByClassName('menu-search')[0].style.display ='none';document.getElementById('colophon').style.display ='none'; })()");
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean booleanValue;
                    Patch patch2 = EvdezoCrashReporter.getPatch(getClass(), "shouldOverrideUrlLoading", WebView.class, String.class);
                    if (patch2 != null) {
                        return Conversions.booleanValue(patch2.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch2.getClassForPatch()).setMethod(patch2.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, url}).toPatchJoinPoint()));
                    }
                    // The cast requires the hosting activity to be a HomeActivity, and the
                    // reference is used only in the collections branch.
                    HomeActivity activity = (HomeActivity) SelbedexWebViewFragment.this.getActivity();
                    Log.d("shop - onLoadStart", url);
                    // mailto links open an email chooser built from the parsed recipients,
                    // subject, body and CC. With no activity attached, the branch does nothing
                    // here and falls through to the generic load at the end.
                    if (url.startsWith("mailto:")) {
                        Activity context = SelbedexWebViewFragment.this.getActivity();
                        if (context != null) {
                            MailTo mt = MailTo.parse(url);
                            context.startActivity(SelbedexWebViewFragment.this.newEmailIntent(context, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc()));
                            // Reloading keeps the WebView on the current page. Returning true
                            // stops the WebView from trying to navigate to the mailto URL.
                            view.reload();
                            return true;
                        }
                    } else if (url.startsWith("tel:")) {
                        Intent callintent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                        SelbedexWebViewFragment.this.startActivity(callintent);
                        return true;
                    } else if (Uri.parse(url).getScheme() != null && !url.toLowerCase().startsWith("http")) {
                        try {
                            SelbedexWebViewFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    // From here on, the resolved URL is loaded explicitly and true is returned, so
                    // the WebView never loads the unresolved URL itself.
                    String resolvedUrl = SelbedexWebViewFragment.this.resolveUrl(url);
                    // The feed branch is taken only when the last finished page was on the blog
                    // host and the target is a shop collections page. For a target ending
                    // ".../collections/shoes?mobile_app_request=true", collectionName is "/shoes"
                    // and the feed path is "/collections/shoes.json". The host prefix is removed
                    // only in its http form.
                    if (SelbedexWebViewFragment.this.lastUrl == null || resolvedUrl == null || !SelbedexWebViewFragment.this.lastUrl.contains("fashion.shop.example") || !resolvedUrl.contains("www.shop.example/collections")) {
                        view.loadUrl(resolvedUrl);
                        booleanValue = true;
                    } else {
                        String collectionName = resolvedUrl.split("/collections")[1].replace("?mobile_app_request=true", "");
                        activity.openFeedView(resolvedUrl.replace("http://www.shop.example", "").replace("?mobile_app_request=true", ".json"));
                        GoogleAPIUtil.getInstance().trackEvent("BLOG_EVENTS", "Blog_Collections_Visit", collectionName);
                        CommonAnalyticsUtil.getInstance().trackScreen("BLOG_EVENTS-" + collectionName);
                        booleanValue = true;
                    }
                    return booleanValue;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Patch patch2 = EvdezoCrashReporter.getPatch(getClass(), "onPageFinished", WebView.class, String.class);
                    if (patch2 != null) {
                        patch2.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch2.getClassForPatch()).setMethod(patch2.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, url}).toPatchJoinPoint());
                        return;
                    }
                    // onPageLoad runs first so that lastUrl and the dialog are updated before the
                    // views are shown.
                    SelbedexWebViewFragment.this.onPageLoad(view, url);
                    SelbedexWebViewFragment.this.webView.setVisibility(View.VISIBLE);
                    // getView is null once the view has been destroyed, so the inline progress bar
                    // is touched only while the view exists.
                    if (SelbedexWebViewFragment.this.getView() != null) {
                        ProgressBar myProgressBar = (ProgressBar) SelbedexWebViewFragment.this.getView().findViewById(R.id.progressbar);
                        if (myProgressBar != null) {
                            myProgressBar.setVisibility(View.GONE);
                        }
                        if (SelbedexWebViewFragment.this.progressBar != null && SelbedexWebViewFragment.this.progressBar.isShowing()) {
                            SelbedexWebViewFragment.this.progressBar.dismiss();
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Patch patch2 = EvdezoCrashReporter.getPatch(getClass(), "onReceivedError", WebView.class, Integer.TYPE, String.class, String.class);
                    if (patch2 != null) {
                        patch2.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch2.getClassForPatch()).setMethod(patch2.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, new Integer(errorCode), description, failingUrl}).toPatchJoinPoint());
                        return;
                    }
                    // A null description falls back to a generic message, which is used for both
                    // the toast and the dialog.
                    String msg = description;
                    if (description == null) {
                        msg = "Network Error";
                    }
                    Toast.makeText(SelbedexWebViewFragment.this.getActivity(), "Error " + msg, Toast.LENGTH_SHORT).show();
                    AlertDialog alertDialog = new AlertDialog.Builder(SelbedexWebViewFragment.this.getActivity()).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(msg);
                    // Without a patch the listener does nothing more, and the dialog closes on the
                    // button press as AlertDialog buttons do by default.
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Patch patch3 = EvdezoCrashReporter.getPatch(getClass(), "onClick", DialogInterface.class, Integer.TYPE);
                            if (patch3 != null) {
                                patch3.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch3.getClassForPatch()).setMethod(patch3.getMethodForPatch()).setTarget(this).setArguments(new Object[]{dialog, new Integer(which)}).toPatchJoinPoint());
                            }
                        }
                    });
                    alertDialog.show();
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    Patch patch2 = EvdezoCrashReporter.getPatch(getClass(), "shouldInterceptRequest", WebView.class, String.class);
                    if (patch2 != null) {
                        return (WebResourceResponse) patch2.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch2.getClassForPatch()).setMethod(patch2.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, url}).toPatchJoinPoint());
                    }
                    // The resolved URL, with the app marker added, is the one checked and fetched.
                    // Hosts other than the shop and URLs matched by isLeftToWebView are returned
                    // to the WebView unchanged.
                    String resolvedUrl = SelbedexWebViewFragment.this.resolveUrl(url);
                    if (!SelbedexWebViewFragment.this.isShopHost(resolvedUrl) || SelbedexWebViewFragment.this.isLeftToWebView(resolvedUrl)) {
                        return null;
                    }
                    Log.d("shouldInterceptRequest", "Intercepting");
                    // The web view asks from several threads at once, and the response and flag are
                    // shared, so one request is fetched at a time.
                    synchronized (SelbedexWebViewFragment.this) {
                        // timeSpent counts only the sleeps, so the wait ends after at most 300
                        // sleeps of 100 ms. The call time of each loop pass comes on top of that.
                        long timeSpent = 0;
                        SelbedexWebViewFragment.this.loading = true;
                        // response is cleared so that a request that errors, fails or times out
                        // returns null instead of the previous page's body.
                        SelbedexWebViewFragment.this.response = null;
                        // Tag 0 is passed, and the fragment itself receives the result through
                        // onSucess, onError or onFailed.
                        HttpClientHelper.getInstance().request(0, resolvedUrl, null, null, SelbedexWebViewFragment.this);
                        // Block until the request callback clears the loading flag or 30 seconds pass
                        while (SelbedexWebViewFragment.this.loading && timeSpent < 30000) {
                            try {
                                Log.d("shouldInterceptRequest", "Waiting for response");
                                Thread.sleep(100L);
                                timeSpent += 100;
                            } catch (InterruptedException e) {
                                // An interrupt is only logged. The loop keeps waiting until the
                                // flag clears or the time limit is reached.
                                e.printStackTrace();
                            }
                        }
                        // Returns the fetched body, or null if the flag cleared without one or the
                        // 30 seconds ran out. With null, the WebView loads the URL on its own.
                        return SelbedexWebViewFragment.this.response;
                    }
                }
            });
        }
    }
}
