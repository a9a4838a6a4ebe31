/*
 * Swipe callbacks for the feed that only log the gesture and return false, so neither swipe counts
 * as handled. A crash-reporter patch, when present, supplies the boolean result instead.
 */
package com.selbedex.android.listener;

import android.util.Log;

import com.selbedex.android.fragment.FeedView;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class FeedViewSwipeListener extends OnSwipeListener {

    FeedView feedView;

    public FeedViewSwipeListener(FeedView feedView) {
        // getActivity must be non-null here, so the listener has to be built while the fragment is
        // attached.
        super(feedView.getActivity().getApplicationContext());
        this.feedView = feedView;
    }

    @Override
    public boolean onSwipeLeft() {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewSwipeListener.class, "onSwipeLeft", null);
        if (patch != null) {
            // Conversions.booleanValue turns the patch's object result into the primitive this
            // method returns.
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint()));
        }
        Log.d(null, "onSwipeLeft");
        return false;
    }

    @Override
    public boolean onSwipeRight() {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewSwipeListener.class, "onSwipeRight", null);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint()));
        }
        Log.d(null, "onSwipeRight");
        return false;
    }
}
