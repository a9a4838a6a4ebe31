/*
 * Grid layout manager for RecyclerView that keeps the stock GridLayoutManager layout but reports
 * no support for predictive item animations; its constructors only pass their arguments on to the
 * matching GridLayoutManager constructors.
 */
package com.selbedex.android.custom;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class CrashLessGridLayoutManager extends GridLayoutManager {

    public CrashLessGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CrashLessGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CrashLessGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Looks up a runtime patch registered for this no-argument method; when one exists, its
        // result, unboxed to a boolean, is returned instead of the body below.
        Patch patch = EvdezoCrashReporter.getPatch(CrashLessGridLayoutManager.class, "supportsPredictiveItemAnimations",
                null);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint()));
        }
        // Returning false tells RecyclerView not to run predictive (pre-layout) item animations
        // for this layout.
        return false;
    }
}
