package com.selbedex.android;

import android.content.Intent;
import android.os.Bundle;

import com.selbedex.android.fragment.CustomDortarixBrowserFragment;

import in.dortarix.godel.analytics.GodelTracker;

/**
 * The payment browser: the payment SDK's browser (with the app's web view client) opened with the
 * payment's extras (url, postData, merchant, order...). The outcome goes back to the payment
 * screen that started it: the gateway's response URL, or the payment status.
 */
public class DortarixBrowserActivity extends SelbedexActivity {

    private CustomDortarixBrowserFragment browserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            browserFragment = new CustomDortarixBrowserFragment();
            browserFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, browserFragment, "dortarix_browser").commit();
        } else {
            browserFragment = (CustomDortarixBrowserFragment) getSupportFragmentManager().findFragmentByTag("dortarix_browser");
        }
    }

    /**
     * The gateway came back to the shop's response URL: the payment screen checks the order.
     */
    public void handleCardPaymentResponse(String url) {
        setResult(RESULT_OK, new Intent().putExtra("url", url));
        finish();
    }

    public void paymentResponseReceived(GodelTracker.PaymentStatus paymentStatus) {
        setResult(RESULT_OK, new Intent().putExtra("status", paymentStatus.name()));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (browserFragment != null) {
            browserFragment.dortarixBackPressedHandler(true);
        } else {
            super.onBackPressed();
        }
    }
}
