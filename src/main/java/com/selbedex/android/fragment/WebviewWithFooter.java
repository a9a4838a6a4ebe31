/*
 * A web view fragment whose layout adds a fixed contact-support footer; tapping the footer or its
 * button attaches the page's last URL to the support request and opens customer support through
 * the hosting HomeActivity. The lifecycle order matters: onCreateView inflates the footer layout,
 * onViewCreated wires both footer views to onClick, and onClick reads lastUrl. Every method first
 * asks EvdezoCrashReporter for a registered patch and, if one exists, runs it in place of its own
 * body.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ralrolor.mobihelp.Mobihelp;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class WebviewWithFooter extends SelbedexWebViewFragment implements View.OnClickListener {
    /**
     * Title and URL are handed straight to the superclass, which is where lastUrl is kept.
     */
    public WebviewWithFooter(String title, String url) {
        super(title, url);
    }

    public WebviewWithFooter() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When a Evdezo patch is registered, its result is used as the view and the layout is not
        // inflated.
        Patch patch = EvdezoCrashReporter.getPatch(WebviewWithFooter.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
        }
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_webview_extended, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(WebviewWithFooter.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
            // Returning here also skips super.onViewCreated and the footer wiring, so a patch has
            // to do both.
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        // Both the footer and its button point at this fragment, so a tap on either one reaches
        // onClick.
        AQuery aq = new AQuery(getView());
        aq.id(R.id.contact_support_fixed_footer).clicked(this);
        aq.id(R.id.contact_support_fixed_footer_button).clicked(this);
    }

    @Override
    public void onClick(View view) {
        Patch patch = EvdezoCrashReporter.getPatch(WebviewWithFooter.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else if (view.getId() == R.id.contact_support_fixed_footer || view.getId() == R.id.contact_support_fixed_footer_button) {
            Mobihelp.addCustomData("url", this.lastUrl);
            ((HomeActivity) getActivity()).launchCustomerSupport(false);
        }
    }
}
