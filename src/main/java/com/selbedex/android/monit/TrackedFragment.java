/*
 * Gives app screens a shared base that reports screen views and, for content pages, registers them
 * with the App Indexing API. The unpatched onViewCreated obtains a GoogleApiClient from
 * GoogleAPIUtil. onResume reports a screen view named by getScreenName. A subclass calls
 * onDataLoaded once its content is ready, which connects that client and starts a view action
 * built from getSeoTitle and getRelativeUrl, but only when appIndexingEnabled returns true. onStop
 * ends that action and disconnects before the fragment stops, so onViewCreated must run before
 * onDataLoaded for indexing to happen. googleApiClient and viewAction are the state these steps
 * share.
 */
package com.selbedex.android.monit;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.SelbedexAnalyticsUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Fragment with built in Analytics and App Indexing.
 */
@EvdezoInclude
@Instrumented
public abstract class TrackedFragment extends Fragment implements TraceFieldInterface {

    // The trace New Relic's build step hands in through TraceFieldInterface.
    public Trace _nr_trace;

    /**
     * Stores the trace in the public field; no other code in this class reads it.
     */
    @Override
    public void _nr_setTrace(Trace trace) {
        this._nr_trace = trace;
    }


    /**
     * Set only by the unpatched onViewCreated and stays null until then; both startAppIndexing and
     * stopAppIndexing skip their work while it is null.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Assigned only by startAppIndexing after connecting, and read by stopAppIndexing, which ends
     * the action only when it is non-null.
     */
    private Action viewAction;


    /**
     * Every method first asks EvdezoCrashReporter for a patch. If one is found, the patch runs
     * instead of the body below, including the super call.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The lookup is keyed by class, method name and parameter types, so a patch must be
        // registered with exactly View and Bundle to replace this method.
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            // The patch receives this fragment and both arguments; its return value is ignored
            // because the method is void.
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
        } else {
            super.onViewCreated(view, savedInstanceState);
            // Runs after the super call and replaces any earlier client each time a view is
            // created, such as when the view is recreated.
            this.googleApiClient = GoogleAPIUtil.getInstance().getNewAppIndexApiClient();
        }
    }

    @Override
    public void onStart() {
        // Runs before the patch lookup, so the start is reported whether or not a patch replaces
        // the rest of the method.
        ApplicationStateMonitor.getInstance().activityStarted();
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "onStart", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        } else {
            super.onStart();
        }
    }

    @Override
    public void onDetach() {
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "onDetach", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        } else {
            super.onDetach();
        }
    }

    @Override
    public void onResume() {
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "onResume", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        } else {
            super.onResume();
            // Both reports happen after the super call on every resume, so returning to the screen
            // counts as another view.
            GoogleAPIUtil.getInstance().trackFragmentView(this);
            // Without a patch or override, the name is the runtime class's simple name, so a
            // subclass named ProductFragment reports "ProductFragment".
            SelbedexAnalyticsUtil.getInstance().trackScreenView(getScreenName());
        }
    }


    /**
     * Hook for subclasses to call once their content is ready; if it runs before onViewCreated,
     * the client is still null and indexing is skipped.
     */
    protected void onDataLoaded() {
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "onDataLoaded", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        } else {
            // Registers the loaded content with the App Indexing API
            startAppIndexing();
        }
    }

    /**
     * Subclasses may override this; a patch's result is cast to String, so a patch must return a
     * String or null.
     */
    public String getScreenName() {
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "getScreenName", null);
        return patch != null
                ? (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                .setArguments(new Object[0]).toPatchJoinPoint()) : this.getClass().getSimpleName();
    }


    private void startAppIndexing() {
        // The patch is looked up under the name "a", so patches for this method must use that
        // name.
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "a", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            // Returning here skips the indexing body entirely when a patch handled the call.
            return;
        }
        try {
            // Does nothing if onViewCreated did not create a client or indexing is off.
            if (googleApiClient != null && appIndexingEnabled()) {
                // The client is connected before the action is built and started, and it is
                // connected again on every call to onDataLoaded.
                googleApiClient.connect();
                String seoTitle = getSeoTitle();
                // The relative URL is appended after the fixed app-URI prefix, and the same value
                // is passed through HttpClientHelper.getFullUrl to build the web URL, so both URIs
                // name the same page.
                Uri webUri = Uri.parse("android-app://com.selbedex.android/selbedex/selbedex.com/" + getRelativeUrl());
                // The third argument is the full web URL from HttpClientHelper and the fourth is
                // the android-app URI built above.
                viewAction = Action.newAction(
                        Action.TYPE_VIEW,
                        seoTitle,
                        Uri.parse(HttpClientHelper.getFullUrl(getRelativeUrl())),
                        webUri
                );
                // The started action stays in viewAction so that stopAppIndexing can end the same
                // action.
                AppIndex.AppIndexApi.start(googleApiClient, viewAction);
            }

        } catch (Exception e) {
            // Any exception, including one thrown by a subclass getter, is printed and logged
            // instead of being rethrown, so indexing failures do not break data loading.
            e.printStackTrace();
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }

    }


    @Override
    public void onStop() {
        // Like activityStarted in onStart, this runs before the patch lookup and so is reported
        // even when a patch replaces the method.
        ApplicationStateMonitor.getInstance().activityStopped();
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "onStop", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        } else {
            // Indexing is ended and the client disconnected before super.onStop, while the
            // fragment is still in its started state.
            stopAppIndexing();
            super.onStop();
        }
    }

    private void stopAppIndexing() {
        // The patch for this method is registered under the name "b".
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "b", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        try {
            if (googleApiClient != null) {
                // viewAction is null when indexing never started, for example when
                // appIndexingEnabled returned false; end is then skipped, but the client is still
                // disconnected.
                if (viewAction != null)
                    // Call the App Indexing API end method.
                    AppIndex.AppIndexApi.end(googleApiClient, viewAction);
                googleApiClient.disconnect();
            }
        } catch (Exception e) {
            // Failures while ending or disconnecting are printed and logged, so onStop still
            // reaches super.onStop.
            e.printStackTrace();
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }

    }

    /**
     * Returns false unless a patch or subclass override says otherwise, so indexing is off by
     * default; a patch result is converted with Conversions.booleanValue.
     */
    protected boolean appIndexingEnabled() {
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "appIndexingEnabled", null);
        return patch != null
                ? Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                .setArguments(new Object[0]).toPatchJoinPoint())) : false;
    }

    /**
     * Defaults to an empty title; subclasses that enable indexing override this to supply the page
     * title.
     */
    protected String getSeoTitle() {
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "getSeoTitle", null);
        return patch != null
                ? (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                .setArguments(new Object[0]).toPatchJoinPoint()) : "";
    }

    /**
     * Defaults to an empty path; startAppIndexing calls this twice, so an override should return
     * the same value on both calls.
     */
    protected String getRelativeUrl() {
        Patch patch = EvdezoCrashReporter.getPatch(TrackedFragment.class, "getRelativeUrl", null);
        return patch != null
                ? (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                .setArguments(new Object[0]).toPatchJoinPoint()) : "";
    }

}
