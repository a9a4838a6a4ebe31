/*
 * Scroller that stretches or shrinks the duration of each five-argument startScroll by a stored
 * factor before handing the scroll to Scroller. setScrollDurationFactor stores the factor and
 * startScroll reads it, so a new factor affects only scrolls started afterwards. Both methods
 * first ask the crash reporter for a patch. If one exists, the call goes to the patch instead.
 */
package com.selbedex.android.animation;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class CustomDurationScroller extends Scroller {

    /**
     * Multiplier for requested durations; the starting value of 1 leaves them unchanged until a
     * factor is set.
     */
    private double durationFactor = 1;

    public CustomDurationScroller(Context context) {
        super(context);
    }

    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double durationFactor) {

        // When a patch exists, the factor is boxed into the patch's argument array and the field
        // is not written.
        Patch patch = EvdezoCrashReporter.getPatch(CustomDurationScroller.class, "setScrollDurationFactor", double.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Double(durationFactor)}).toPatchJoinPoint());
            return;
        }

        this.durationFactor = durationFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {

        Patch patch = EvdezoCrashReporter.getPatch(CustomDurationScroller.class, "startScroll", int.class, int.class, int.class, int.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(startX), new Integer(startY), new Integer(dx), new Integer(dy), new Integer(duration)}).toPatchJoinPoint());
            return;
        }
        // The product is truncated back to int: 250 ms with factor 2.5 gives 625, and 333 ms with
        // 0.5 gives 166.5, cut to 166.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }
}
