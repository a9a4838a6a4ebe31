/*
 * Base fragment that reports a screen view on each resume and, for subclasses that turn it on,
 * records an App Indexing view action. The client is created in onViewCreated. onDataLoaded
 * connects it and starts the action, and onStop ends the action and disconnects. Subclasses supply
 * the switch, the title and the relative URL by overriding the last three methods.
 */
package com.evlanix.android.monit;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.SelbedexAnalyticsUtil;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public abstract class TrackedFragment extends Fragment implements TraceFieldInterface {
    /**
     * Null when Play services were unavailable; it is replaced each time the view is created.
     */
    private GoogleApiClient mClient;
    /**
     * Set only by appIndexStart, and onStop ends it whenever it is set.
     */
    private Action viewAction;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mClient = GoogleAPIUtil.getInstance().getNewAppIndexApiClient();
    }
    
    @Override
    public void onStart() {
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Analytics view passes through the skip and sampling filter, while the Selbedex
        // screen view below is sent every time.
        GoogleAPIUtil.getInstance().trackFragmentView(this);
        SelbedexAnalyticsUtil.getInstance().trackScreenView(getScreenName());
    }
    
    /**
     * This hook for subclasses is the only path to appIndexStart.
     */
    protected void onDataLoaded() {
        appIndexStart();
    }
    
    public String getScreenName(){
        return getClass().getSimpleName();
    }
    
    private void appIndexStart() {
        try {
            // With the default appIndexingEnabled returning false, nothing is indexed unless a
            // subclass overrides it.
            if (mClient != null && appIndexingEnabled()) {
                mClient.e();
                String title = getSeoTitle();
                // Deep link is the suffix plus the relative URL, e.g. "products/1" gives
                // ".../selbedex.com/products/1".
                Uri uri = Uri.parse(GoogleAPIUtil.APP_INDEX_DEEP_LINK_SUFFIX + getRelativeUrl());
                // The action pairs the full web URL built from the relative URL with the deep link
                // built just above.
                viewAction = Action.a("http://schema.org/ViewAction", title,
                        Uri.parse(HttpClientHelper.getFullUrl(getRelativeUrl())),
                        uri);
                AppIndex.c.a(mClient, viewAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Indexing failures are reported as non-fatal and never reach the fragment's caller.
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }
    }

    @Override
    public void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        // The view action is ended here, before super.onStop runs.
        appIndexStop();
        super.onStop();
    }

    private void appIndexStop() {
        try {
            if(mClient != null) {
                if (viewAction != null){
                    AppIndex.c.b(mClient, viewAction);
                }
                mClient.g();
            }
        } catch (Exception e) {
            e.printStackTrace();
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }
    }

    protected boolean appIndexingEnabled() {
        return false;
    }
    protected String getSeoTitle(){
        return "";
    }
    protected String getRelativeUrl() {
        return "";
    }
}
