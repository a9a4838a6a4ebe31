/*
 * Opens a payment form in a web view and shows a cancelable progress dialog until a page loads.
 * onStart opens the dialog unless a page was already shown, and onPageLoad dismisses it after the
 * parent's handling.
 */
package com.selbedex.android.fragment;

import android.app.ProgressDialog;
import android.webkit.WebView;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class OnlinePaymentFragment extends SelbedexWebViewFragment {

    public static final String SCREEN_NAME = "Online Payment";

    public OnlinePaymentFragment() {
        super();
    }

    public OnlinePaymentFragment(String siteName, String address) {
        super(siteName, address);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page already shown is kept on a restart, so there is nothing to wait for.
        if (lastUrl != null) {
            return;
        }
        // Any dialog still showing is dismissed first, so two never stack.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
        progressBar = ProgressDialog.show(getActivity(), "", "Opening payment form ..", true, true);
    }

    @Override
    public void onPageLoad(WebView view, String url) {
        super.onPageLoad(view, url);
        // The dialog is dismissed on every page load, not only the first.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
        if (url != null) {
            if (url.contains("payucheckout_succeed")) {

            }
        }
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }
}
