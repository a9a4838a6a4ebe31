/*
 * A ListView whose drawing first asks the crash reporter for a runtime patch registered for
 * dispatchDraw. If a patch exists, the patch runs in place of the normal drawing. Otherwise the
 * stock dispatchDraw runs, and an IndexOutOfBoundsException it throws goes to GoogleAPIUtil's
 * logCaughtException instead of propagating.
 */
package com.selbedex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

import com.selbedex.android.monit.GoogleAPIUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class SelbedexListView extends ListView {



    public SelbedexListView(Context context) {
        super(context);
    }

    public SelbedexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelbedexListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lookup runs on every draw pass and is keyed by this class, the method name and the
        // Canvas parameter type. When it returns a patch, super.dispatchDraw is never called, so
        // children are drawn only if the patch draws them.
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexListView.class, "dispatchDraw", Canvas.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{canvas, })
                    .toPatchJoinPoint());
        } else {
            // Only IndexOutOfBoundsException is caught, and when it is caught the rest of that
            // draw pass is skipped; any other exception from drawing still propagates.
            try {
                super.dispatchDraw(canvas);
            } catch (IndexOutOfBoundsException e) {
                // Report the exception instead of crashing while drawing
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }
        }
    }
}
