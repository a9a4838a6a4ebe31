/*
 * Watches page loads in a Dortarix payment WebView and reports payment outcomes to the screen that
 * created it. Each instance holds one of two hosts, depending on which constructor was used, and
 * every callback tries paymentActivity first and falls back to onlinePaymentActivity. PayU retry
 * and checkout URLs are mapped to a GodelTracker status, whose string form goes to
 * paymentResponseReceived. Dortarix result pages trigger handleCardPaymentResponse instead.
 */
package com.selbedex.android.payment;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;

import com.selbedex.android.OnlinePaymentActivity;
import com.selbedex.android.util.AppConfig;

import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class CustomDortaRixWebViewClient extends DortarixWebViewClient{
    OnlinePaymentActivity onlinePaymentActivity;
    private static final String payuFailRetryUrl = AppConfig.getInstance().get("payu_fail_retry_rul", "payu.in/_payment_options?retry=1");
    PaymentActivity paymentActivity;
    /**
     * Leaves onlinePaymentActivity null, so every callback reports to paymentActivity.
     */
    public CustomDortaRixWebViewClient(DortarixWebView webView,DortarixBrowserFragment fragment, PaymentActivity paymentActivity) {
        super(webView,fragment);
        this.paymentActivity=paymentActivity;
    }
    /**
     * Leaves paymentActivity null, so callbacks fall through to onlinePaymentActivity.
     */
    public CustomDortaRixWebViewClient(DortarixWebView webView, DortarixBrowserFragment fragment,OnlinePaymentActivity paymentActivity ) {
        super(webView,fragment);
        this.onlinePaymentActivity=paymentActivity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("Test-DortaRix","CustomDortaRixWebView-onPageStarted: "+url);
        super.onPageStarted(view, url, favicon);
        // Both checks run after super. A URL that matches both causes a status report and also a
        // card-response call.
        if(isPayuResponseUrl(url)) {
                notifyPaymentStatus(url);
        }
        if (isPaymentResponse(view, url)) {
            if (paymentActivity !=null) {
                paymentActivity.handleCardPaymentResponse();
            }else
                onlinePaymentActivity.handleCardPaymentResponse();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Log.d("CustomDortaRixWebViewClient.onLoadResource",url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("CustomDortaRixWebViewClient.onPageFinished",url);

        // Matches any URL containing "payucheckout", including the succeed and failed variants.
        // The status is reported before super.onPageFinished runs.
        if(isPayuCheckoutUrl(url)) {
            notifyPaymentStatus(url);
        }
        super.onPageFinished(view,url);
    }



    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("Test-DortaRix","CustomDortaRixWebView-shouldOverrideUrlLoading: "+url);

        // Returning true tells the WebView not to load the result URL, because the host activity
        // now handles the response.
        if (isPaymentResponse(view, url)) {
            if (paymentActivity !=null)
                 paymentActivity.handleCardPaymentResponse();
            else
                onlinePaymentActivity.handleCardPaymentResponse();
            return true;
        }
        return false;
    }

    private void notifyPaymentStatus(String url) {
        // FAILURE is the default when no branch matches. Only the first matching branch applies,
        // so "…payucheckout_succeed…" gives SUCCESS, "…payucheckout_failed…" gives CANCELLED, and
        // a bare "…payucheckout…" stays FAILURE.
        GodelTracker.PaymentStatus paymentStatus = GodelTracker.PaymentStatus.FAILURE;
        if(url.contains("payucheckout_succeed")){
            paymentStatus  = GodelTracker.PaymentStatus.SUCCESS;
        }
        else if(url.contains("payucheckout_failed")){
            paymentStatus = GodelTracker.PaymentStatus.CANCELLED;
        }
        else if(url.contains("payucheckout_failed")){
            paymentStatus = GodelTracker.PaymentStatus.FAILURE;
        }
        else if(url.contains(payuFailRetryUrl)){
            paymentStatus = GodelTracker.PaymentStatus.FAILURE;
        }
        // The host receives the enum constant's string form, such as "SUCCESS", not the enum
        // itself.
        if (paymentActivity !=null)
            paymentActivity.paymentResponseReceived(paymentStatus.toString());
        else
            onlinePaymentActivity.paymentResponseReceived(paymentStatus.toString());

    }

    private boolean isPaymentResponse(WebView view, String url) {
        Log.d("test", "Url is "+url +" contains "+url.contains("dortarix_result"));
        // Matches either the response page title or a "dortarix_result" URL. Both cases require a
        // non-null view.
        return (view != null && view.getTitle() != null && view.getTitle().equals("Dortarix Payment Response")) || (view != null && url != null && url.contains("dortarix_result"));
    }

    /**
     * Null-safe. It is true only for URLs that contain the configured retry fragment.
     */
    private boolean isPayuResponseUrl(String url){
        if(url != null && url.contains(payuFailRetryUrl) ){
            Log.d("isPayuResponseUrl - true", url);
            return true;
        }
        else{
            return false;
        }
    }
    /**
     * Null-safe substring test on "payucheckout". It logs under the same tag as isPayuResponseUrl.
     */
    private boolean isPayuCheckoutUrl(String url){
        if(url != null && url.contains("payucheckout") ){
            Log.d("isPayuResponseUrl - true", url);
            return true;
        }
        else{
            return false;
        }
    }

}
