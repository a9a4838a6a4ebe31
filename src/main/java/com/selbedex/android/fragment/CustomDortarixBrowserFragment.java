/*
 * Gives the Dortarix browser base class its web view client and chrome client through two factory
 * overrides. Each override first asks EvdezoCrashReporter for a patch and returns the patch's
 * result instead when one is found.
 */
package com.selbedex.android.fragment;

import com.selbedex.android.payment.CustomDortaRixWebViewClientNew;

import in.dortarix.godel.browser.DortarixWebChromeClient;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Dortarix browser fragment that installs the app's own web view client and keeps the stock chrome
 * client.
 */
@EvdezoInclude
public class CustomDortarixBrowserFragment extends DortarixBrowserFragment {
  @Override
  protected DortarixWebViewClient newWebViewClient(DortarixWebView webView) {
    // Parameter types must match the override exactly for the patch lookup to find it.
    Patch patch = EvdezoCrashReporter.getPatch(CustomDortarixBrowserFragment.class, "newWebViewClient", DortarixWebView.class);
    if (patch != null) return (DortarixWebViewClient) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{webView}).toPatchJoinPoint());
    // The app's client is built from the web view being set up and from this fragment.
    return new CustomDortaRixWebViewClientNew(webView, this);
  }

  @Override
  protected DortarixWebChromeClient newWebChromeClient() {
    // null stands for the empty parameter list of this no-argument override.
    Patch patch = EvdezoCrashReporter.getPatch(CustomDortarixBrowserFragment.class, "newWebChromeClient", null);
    if (patch != null) return (DortarixWebChromeClient) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
    return new DortarixWebChromeClient(this);
  }
}
