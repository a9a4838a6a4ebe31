/*
 * Routes clicks in a FeedView's product info and size guide panels back to that FeedView, closing
 * the panel through its onBackPressed. onClick matches the two close-button ids and calls
 * closeProductInfo, which reaches the feed view through getFeedView, so a patch on that getter
 * also changes the target. Other ids are only logged. Each method defers to a crash-reporter patch
 * when one exists.
 */
package com.selbedex.android.listener;

import android.util.Log;
import android.view.View;

import com.selbedex.android.R;
import com.selbedex.android.fragment.FeedView;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class SelbedexClickListener  implements View.OnClickListener {

    /**
     * Set once by the constructor; every close path calls onBackPressed on it, so a null FeedView
     * fails on the first close.
     */
    FeedView feedView = null;

    public SelbedexClickListener(FeedView f) {
        feedView = f;
    }

    public FeedView getFeedView() {
        // A hot patch, when present, replaces the method body
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexClickListener.class, "getFeedView", null);
        if (patch != null) {
            return (FeedView) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint());
        }
        return feedView;
    }

    @Override
    public void onClick(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexClickListener.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v})
                    .toPatchJoinPoint());
            return;
        }
        Log.d(null, "Clicked : "+v.getId());
        // Only product_info_close and size_guide_close act, and they share one case since each
        // just closes the open panel.
        switch(v.getId()) {
            case R.id.product_info_close:
            case R.id.size_guide_close:
                closeProductInfo(v);
                break;
        }
    }

    public void thumbnailClicked(View view) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexClickListener.class, "thumbnailClicked", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view})
                    .toPatchJoinPoint());
            return;
        }
        // The view's tag must be an integer string, else parseInt throws NumberFormatException
        // before the back press runs.
        int i = Integer.parseInt(view.getTag().toString());
        this.feedView.onBackPressed();
    }

    public void closeProductInfo(View view) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexClickListener.class, "closeProductInfo", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view})
                    .toPatchJoinPoint());
            return;
        }
        getFeedView().onBackPressed();
    }
}
