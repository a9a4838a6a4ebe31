/*
 * A ViewPager whose height follows its content. Unless a runtime patch replaces onMeasure, it
 * measures every attached child with the pager's width spec and no height limit. It then takes the
 * tallest child height, with a floor of 100 pixels, and has ViewPager measure itself with that
 * exact height. On this path the incoming height spec plays no part.
 */
package com.selbedex.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class ViewPagerWrapper extends ViewPager {


    public ViewPagerWrapper(Context context) {
        super(context);
    }

    public ViewPagerWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Patch patch = EvdezoCrashReporter.getPatch(ViewPagerWrapper.class, "onMeasure", int.class, int.class);
        // With a patch present, neither the children nor the pager are measured here, so the patch
        // decides the measured size.
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec), })
                    .toPatchJoinPoint());
        } else {
            // Height is the tallest child, at least 100px
            int largest = 100;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                // An UNSPECIFIED height lets each child report its natural height instead of being
                // limited to the pager's current bounds.
                v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = v.getMeasuredHeight();
                if (h > largest)
                    largest = h;
            }
            // Children of 80 and 240 px give 240, while children of only 60 px give the 100 px
            // floor. Only views currently attached as children are counted.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(largest, MeasureSpec.EXACTLY));
        }
    }

}
