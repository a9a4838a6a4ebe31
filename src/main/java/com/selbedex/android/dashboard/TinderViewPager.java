/*
 * View pager whose swipe paging can be switched on and off at runtime through setPagingEnabled.
 * Both touch handlers read the shared pagingEnabled flag: while it is true they defer to
 * ViewPager, and while it is false they report the event as neither intercepted nor handled. Each
 * method first asks EvdezoCrashReporter for a patch and, if one exists, runs it instead of its own
 * body.
 */
package com.selbedex.android.dashboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class TinderViewPager extends ViewPager {

    /**
     * Starts true, so a new pager swipes like a plain ViewPager until told otherwise.
     */
    private boolean pagingEnabled = true;

    public TinderViewPager(Context context) {
        super(context);
    }

    public TinderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Patch patch = EvdezoCrashReporter.getPatch(TinderViewPager.class, "onTouchEvent", MotionEvent.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{event}).toPatchJoinPoint()));
        }
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }

        // Not consuming the event stops drags from moving pages; setCurrentItem calls are not
        // affected by this flag.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Patch patch = EvdezoCrashReporter.getPatch(TinderViewPager.class, "onInterceptTouchEvent", MotionEvent.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{event}).toPatchJoinPoint()));
        }
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        // Refusing to intercept leaves touch streams with the child views instead of the pager
        // taking them over for a drag.
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        Patch patch = EvdezoCrashReporter.getPatch(TinderViewPager.class, "setPagingEnabled", boolean.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Boolean(enabled)})
                    .toPatchJoinPoint());
            return;
        }
        this.pagingEnabled = enabled;
    }
}
