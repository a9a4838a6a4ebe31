/*
 * Watches page loads in a Dortarix browser fragment and forwards PayU statuses and Dortarix card
 * results to the hosting activity, which is looked up through the fragment on every call. When the
 * fragment has no activity, each forward is skipped. Page starts check retry and checkout URLs
 * separately, then result URLs, and always log analytics. Page finishes give checkout URLs
 * precedence over result URLs.
 */
package com.selbedex.android.payment;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;

import com.selbedex.android.DortarixBrowserActivity;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;

import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

/**
 * Sends payment results and analytics to the DortarixBrowserActivity that hosts the fragment.
 */
@EvdezoInclude
public class CustomDortaRixWebViewClientNew extends DortarixWebViewClient {
    DortarixBrowserFragment browserFragment;
    /**
     * Same config key and default as the older client, read once when the class loads and used as
     * a substring.
     */
    private static final String payuFailRetryUrl = AppConfig.getInstance().get("payu_fail_retry_rul", "payu.in/_payment_options?retry=1");

    public CustomDortaRixWebViewClientNew(DortarixWebView webView, DortarixBrowserFragment browserFragment) {
        super(webView, browserFragment);
        this.browserFragment = browserFragment;
    }



    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("Test-DortaRix", "CustomDortaRixWebViewNew-onPageStarted: " + url);
        super.onPageStarted(view, url, favicon);
        // The two checks are independent, so a URL containing both the retry fragment and
        // "payucheckout" is reported twice.
        if (isPayuResponseUrl(url)) {
            notifyPaymentStatus(url);
        }
        if (isPayuCheckoutUrl(url)) {
            notifyPaymentStatus(url);
        }
        if (isPaymentResponse(view, url)) {
            if (getBrowserActivity() != null)
                getBrowserActivity().handleCardPaymentResponse(url);
        }
        // Runs on every page start, whether or not a payment URL matched, with the full URL as the
        // event label.
        GoogleAPIUtil.getInstance().trackEvent("Online Payment", "onPageStarted", url);
        CommonAnalyticsUtil.getInstance().trackScreen("OnlinePayment-onPageStarted");
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Log.d("CustomDortaRixWebViewClient.onLoadResource", url);
    }




    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("CustomDortaRixWebViewClient.onPageFinished", url);
        super.onPageFinished(view, url);

        // Because of the else, a checkout URL never also triggers handleCardPaymentResponse on
        // page finish.
        if (isPayuCheckoutUrl(url)) {
            notifyPaymentStatus(url);
        }else
        if (isPaymentResponse(view, url)) {
            if (getBrowserActivity() != null)
                getBrowserActivity().handleCardPaymentResponse(url);
        }
    }

    private void notifyPaymentStatus(String url) {
        // Starts at FAILURE, and the first matching substring decides the result. Succeed maps to
        // SUCCESS, failed maps to CANCELLED, and the retry fragment or no match stays FAILURE.
        GodelTracker.PaymentStatus paymentStatus = GodelTracker.PaymentStatus.FAILURE;

        if (url.contains("payucheckout_succeed")) {
            paymentStatus = GodelTracker.PaymentStatus.SUCCESS;
        } else if (url.contains("payucheckout_failed")) {
            paymentStatus = GodelTracker.PaymentStatus.CANCELLED;
        } else if (url.contains("payucheckout_failed")) {
            paymentStatus = GodelTracker.PaymentStatus.FAILURE;
        } else if (url.contains(payuFailRetryUrl)) {
            paymentStatus = GodelTracker.PaymentStatus.FAILURE;
        }

        // Passes the enum value itself rather than its string name.
        if (getBrowserActivity() != null)
            getBrowserActivity().paymentResponseReceived(paymentStatus);

    }

    private boolean isPaymentResponse(WebView view, String url) {
        boolean result = false;

        Log.d("test", "Url is " + url + " contains " + url.contains("dortarix_result"));
        // The "dortarix_result" case needs a non-null view. The shop callback path matches on the
        // URL alone.
        if ((view != null && url != null && url.contains("dortarix_result")) || url.contains("shop.example/shopping_cart/dortarix_callback")) {
            result = true;
        }

        return result;

    }

    private boolean isPayuResponseUrl(String url) {
        if (url != null && url.contains(payuFailRetryUrl)) {
            Log.d("isPayuResponseUrl - true", url);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("Test-DortaRix", "CustomDortaRixWebViewNew-shouldOverrideUrlLoading: " + url);

        // Returns true even when no activity is attached, so the WebView still skips loading the
        // result URL.
        if (isPaymentResponse(view, url)) {
            if (getBrowserActivity() != null)
                getBrowserActivity().handleCardPaymentResponse(url);
            return true;
        }
        return false;
    }

    private boolean isPayuCheckoutUrl(String url) {
        if (url != null && url.contains("payucheckout")) {
            Log.d("isPayuResponseUrl - true", url);
            return true;
        } else {
            return false;
        }
    }

    private DortarixBrowserActivity getBrowserActivity() {
        // Assumes the fragment is hosted by a DortarixBrowserActivity. Returns null while the
        // fragment is not attached.
        return (DortarixBrowserActivity) browserFragment.getActivity();
    }
}
