/*
 * Draws a divider drawable between the rows of a RecyclerView and reserves room for it.
 * getItemOffsets pushes each item but the first down by the divider's intrinsic height. onDraw
 * paints the divider into that gap under each visible child except the last. Each method runs a
 * registered Patch instead of its body when one exists.
 */
package com.selbedex.android.feed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class FeedItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public FeedItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outOffsets, View view, RecyclerView parent, RecyclerView.State state) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedItemDecoration.class, "getItemOffsets", Rect.class, View.class, RecyclerView.class, RecyclerView.State.class);
        if(patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[] {outOffsets, view, parent, state}).toPatchJoinPoint());
        } else {
            // The base call zeroes the offsets first, so only the top value set below can be
            // non-zero.
            super.getItemOffsets(outOffsets, view, parent, state);
            // Adapter position 0 gets no gap, so no divider sits above the first item.
            if (parent.getChildAdapterPosition(view) != 0) {
                outOffsets.top = divider.getIntrinsicHeight();
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedItemDecoration.class, "onDraw", Canvas.class, RecyclerView.class, RecyclerView.State.class);
        if(patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[] {c, parent, state}).toPatchJoinPoint());
        } else {
            int dividerLeft = parent.getPaddingLeft();
            int dividerRight = parent.getWidth() - parent.getPaddingRight();
            int dividerTop;
            int dividerBottom;
            int childCount = parent.getChildCount();
            // Stops one short of childCount: with three visible children, dividers go below
            // children 0 and 1 only.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts at the child's bottom edge plus its bottom margin and spans
                // the padded width, filling the gap getItemOffsets reserved above the next item.
                dividerTop = child.getBottom() + params.bottomMargin;
                dividerBottom = dividerTop + divider.getIntrinsicHeight();
                divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                divider.draw(c);
            }
        }
    }
}
