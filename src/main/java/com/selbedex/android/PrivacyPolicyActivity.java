/*
 * Shows the web page named by the "url" intent extra in a WebView, with a toolbar title picked
 * from the URL text. onCreate normalizes the URL and loads it only when isSelbedexUrl accepts it.
 * setUpWebViewClient installs a client whose shouldInterceptRequest fetches server-root pages
 * through HttpClientHelper instead of letting the WebView load them. That fetch is asynchronous:
 * the interceptor sets loading, clears response and polls until onSucess, onError or onFailed
 * clears loading, then returns whatever response onSucess stored. The loading and response fields
 * therefore link the thread WebView calls shouldInterceptRequest on with these callbacks, and they
 * track one intercepted request at a time.
 */
package com.selbedex.android;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import okhttp3.Request;

@EvdezoInclude
public class PrivacyPolicyActivity extends AppCompatActivity implements CallbackWrapperStack.CallbackWrapper {
    protected WebView webView;
    protected String lastUrl;
    protected ProgressBar progressBar;
    protected String initialHtml;
    /**
     * Set while an intercepted request is outstanding. onSucess, onError and onFailed clear it,
     * which ends the polling loop in shouldInterceptRequest.
     */
    protected boolean loading;
    /**
     * Page body built by onSucess for the pending intercepted request. It is reset to null before
     * each request, so a failed or unanswered request returns null and the WebView loads the URL
     * itself.
     */
    protected WebResourceResponse response;
    /**
     * The "url" extra, later replaced by its normalized form. The WebViewClient methods have their
     * own url parameters that hide this field.
     */
    protected String url;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every method here first asks EvdezoCrashReporter for a patch. When one exists, it runs
        // in place of the body and the method returns without running the rest.
        Patch patch = EvdezoCrashReporter.getPatch(PrivacyPolicyActivity.class, "onCreate",Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{savedInstanceState})
                    .toPatchJoinPoint());
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The starting intent must carry extras. If "url" is missing, url stays null, which skips
        // both the title choice and the page load below.
        url = getIntent().getExtras().getString("url");

        if(url != null && toolbar != null) {
            // A URL containing both words gets the privacy title because that check runs first. A
            // URL with neither keeps the title from the layout.
            if(url.contains("privacy")) {
                toolbar.setTitle("Privacy Policy");
            } else if(url.contains("terms")) {
                toolbar.setTitle("Terms and Conditions");
            }
        }

        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        if(upArrow != null && toolbar != null) {
            toolbar.setNavigationIcon(upArrow);
        }
        if(toolbar != null) {
            // Tapping the navigation icon behaves like the system back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick",View.class);
                    if (patch != null) {
                        patch.apply(new PatchJoinPointBuilder()
                                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                                .setTarget(this)
                                .setArguments(new Object[]{v})
                                .toPatchJoinPoint());
                        return;
                    }

                    onBackPressed();
                }
            });
        }
        initialHtml = null;
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The client has to be installed before loadUrl below, so that the first page request
        // already passes through shouldInterceptRequest.
        setUpWebViewClient();
        // Writes cookies held in memory to storage before the page is requested.
        CookieSyncManager.getInstance().sync();

        if(initialHtml != null) {
            webView.loadDataWithBaseURL("", initialHtml, "text/html", "UTF-8", "");
        }

        // The client's onPageFinished and onReceivedError use this field, so it has to be set
        // before a page can finish or fail.
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        if(url != null) {
            // Example: a bare "privacy" becomes a root_domain URL with the configured scheme and
            // then gains mobile_app_request=true if it lies under the server root.
            url = normalizeUrl(url);
            final String androidId = (String) SharedPref.getInstance().getPref("android_id");
            // Only URLs accepted by isSelbedexUrl are loaded and the WebView made visible. Any other
            // URL leaves it as laid out.
            if(HttpClientHelper.isSelbedexUrl(url)) {
                webView.loadUrl(url);
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setUpWebViewClient() {
        Patch patch = EvdezoCrashReporter.getPatch(PrivacyPolicyActivity.class, "setUpWebViewClient", null);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[0])
                    .toPatchJoinPoint());
            return;
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onLoadResource",WebView.class,String.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this)
                            .setArguments(new Object[]{view,url})
                            .toPatchJoinPoint());
                    return;
                }

                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onPageStarted",WebView.class,String.class,Bitmap.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this)
                            .setArguments(new Object[]{view,url,favicon})
                            .toPatchJoinPoint());
                    return;
                }

                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(final WebView view, String url) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onPageFinished",WebView.class,String.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this)
                            .setArguments(new Object[]{view,url})
                            .toPatchJoinPoint());
                    return;
                }

                super.onPageFinished(view, url);
                // Hides the spinner after any page finishes, intercepted or not.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view_new, int errorCode, String description,String failingUrl) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onReceivedError",WebView.class,int.class,String.class,String.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this)
                            .setArguments(new Object[]{view_new,errorCode,description,failingUrl})
                            .toPatchJoinPoint());
                    return;
                }

                // A null description still gives a readable toast, "Error Network Error".
                if (description == null) {
                    description = "Network Error";
                }
                Toast.makeText(PrivacyPolicyActivity.this.getBaseContext(), "Error " + description, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "shouldInterceptRequest",WebView.class,String.class);
                if (patch != null) {
                    return (WebResourceResponse) patch.apply(new PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this)
                            .setArguments(new Object[]{view,url})
                            .toPatchJoinPoint());
                }

                // Counts only milliseconds spent sleeping in the loop below.
                int timeout = 0;
                // The URL is normalized again, so an intercepted page is requested with
                // mobile_app_request=true even if the WebView asked without it.
                String webPageUrl = normalizeUrl(url);
                WebResourceResponse resourceResponse = null;
                // Only server-root URLs that isLoadedByWebView rejects are fetched here. Scripts,
                // styles, images and the listed pages go through the WebView.
                if (webPageUrl.contains(HttpClientHelper.getServerRootUrl()) && !isLoadedByWebView(webPageUrl)) {
                    Log.d("shouldInterceptRequest", "Intercepting");
                    loading = true;
                    response = null;
                    // The result comes back through this activity's CallbackWrapper methods, which
                    // set response and clear loading.
                    HttpClientHelper.getInstance().request(0, webPageUrl, null ,null , PrivacyPolicyActivity.this);

                    // Block until the request callback clears the loading flag, for at most 30 seconds
                    while (loading && timeout < 30000) {
                        try {
                            Log.d("shouldInterceptRequest", "Waiting for response");
                            // 100 ms steps give at most 300 passes. An interrupt skips the
                            // increment, so interrupted passes do not count toward the limit.
                            Thread.sleep(100);
                            timeout = timeout + 100;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // If the limit runs out, or the answer came through onError or onFailed, this
                    // is null and the WebView loads the page itself.
                    resourceResponse = response;
                }
                return  resourceResponse;
            }
        });
    }

    /**
     * Makes a relative path absolute and marks server-root URLs as app requests. Both onCreate and
     * shouldInterceptRequest rely on it.
     */
    private String normalizeUrl(String url) {
        Patch patch = EvdezoCrashReporter.getPatch(PrivacyPolicyActivity.class, "normalizeUrl",String.class);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{url})
                    .toPatchJoinPoint());
        }

        // Any URL without the text "http" is treated as a path under root_domain, with
        // http_protocol_string as the scheme.
        if(!url.contains("http")) {
            String rootDomain = AppConfig.getInstance().get("root_domain");
            url = AppConfig.getInstance().get("http_protocol_string") + "://" + rootDomain + "/" + url;
        }
        // Example: a server-root URL ending "/page?id=3" becomes
        // "/page?id=3&mobile_app_request=true", and "/page" becomes
        // "/page?mobile_app_request=true". A URL that already has the flag is left as it is, so
        // normalizing twice adds it only once.
        if(url.contains(HttpClientHelper.getServerRootUrl()) && !url.contains("mobile_app_request")) {
            url += url.contains("?")?"&":"?";
            url += "mobile_app_request=true";
        }
        return url;
    }

    // True for static resources and pages that the WebView loads itself instead of intercepting
    private boolean isLoadedByWebView(String webPageUrl) {
        Patch patch = EvdezoCrashReporter.getPatch(PrivacyPolicyActivity.class, "isLoadedByWebView",String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{webPageUrl})
                    .toPatchJoinPoint()));
        }

        boolean internal = false;
        // Matching is by substring anywhere in the URL, so "/data.json" also counts because it
        // contains ".js".
        if(webPageUrl.contains(".js") || webPageUrl.contains(".css") || webPageUrl.contains(".png") || webPageUrl.contains(".jpg") || webPageUrl.contains(".jpeg")) {
            internal = true;
        } else if(HttpClientHelper.isSelbedexUrl(webPageUrl) && (webPageUrl.contains("contact") || webPageUrl.contains("policies")) || webPageUrl.contains("terms") || webPageUrl.contains("privacy") || webPageUrl.contains("payucheckout")) {
            internal = true;
        }
        return internal;
    }

    @Override
    public void onError(Request request, String errorMessage, String errorType, int errorCode) {

        Patch patch = EvdezoCrashReporter.getPatch(PrivacyPolicyActivity.class, "onError",Request.class,String.class,String.class,int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{request,errorMessage,errorType,errorCode})
                    .toPatchJoinPoint());
            return;
        }
        loading = false;
        ProgressBar progressBarWidget = (ProgressBar) findViewById(R.id.progressbar);
        progressBarWidget.setVisibility(View.GONE);
    }

    @Override
    public void onSucess(Request request, String response_type, int statusCode, Properties headerfields) {

        Patch patch = EvdezoCrashReporter.getPatch(PrivacyPolicyActivity.class, "onSucess",Request.class,String.class,int.class,Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{request,response_type,statusCode,headerfields})
                    .toPatchJoinPoint());
            return;
        }

        // When the activity is finishing, loading stays set, so shouldInterceptRequest waits the
        // full 30 seconds and then returns null.
        if(null == this || isFinishing())
            return;
        if(response_type != null) {
            response = new WebResourceResponse("text/html", "UTF-8",new ByteArrayInputStream(response_type.getBytes()));
        }
        // Cleared only after response is written, so the polling loop sees the body once it stops.
        loading = false;
        ProgressBar progressBarWidget = (ProgressBar) findViewById(R.id.progressbar);
        progressBarWidget.setVisibility(View.GONE);
    }

    @Override
    public void onFailed(Request request, int statusCode) {

        Patch patch = EvdezoCrashReporter.getPatch(PrivacyPolicyActivity.class, "onFailed",Request.class,int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{request,statusCode})
                    .toPatchJoinPoint());
            return;
        }
        loading = false;
        ProgressBar progressBarWidget = (ProgressBar) findViewById(R.id.progressbar);
        progressBarWidget.setVisibility(View.GONE);
    }
}
