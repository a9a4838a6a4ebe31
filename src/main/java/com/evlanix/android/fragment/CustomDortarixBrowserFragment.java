package com.evlanix.android.fragment;

import com.evlanix.android.payment.CustomDortaRixWebViewClientNew;

import in.dortarix.godel.browser.DortarixWebChromeClient;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;

/**
 * Replaces the web view client with CustomDortaRixWebViewClientNew. The chrome client stays the
 * stock Dortarix one, bound to this fragment.
 */
public class CustomDortarixBrowserFragment extends DortarixBrowserFragment {

  @Override
  protected DortarixWebViewClient newWebViewClient(final DortarixWebView webView) {
    return((DortarixWebViewClient) new CustomDortaRixWebViewClientNew(webView, CustomDortarixBrowserFragment.this));
  }

  @Override
  protected DortarixWebChromeClient newWebChromeClient() {
    return new DortarixWebChromeClient(this);
  }

}
