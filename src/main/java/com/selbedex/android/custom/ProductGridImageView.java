/*
 * Image view for product grid cells that lets ImageView measure first and then rewrites only the
 * height from the measured width. Narrow cells get a height one and a half times their width, and
 * wider ones keep 85 percent of the measured height. The stored context feeds the threshold call
 * DisplayUtils.dpToPixel(200, context).
 */
package com.selbedex.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class ProductGridImageView extends ImageView {
    Context context;

    public ProductGridImageView(Context context) {
        super(context);
        this.context = context;
    }

    public ProductGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ProductGridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Patch patch = EvdezoCrashReporter.getPatch(ProductGridImageView.class, "onMeasure", int.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)})
                    .toPatchJoinPoint());
            return;
        }
        // super must run first so that getMeasuredWidth and getMeasuredHeight hold values to
        // adjust.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Example: a measured width of 301 under the threshold gives 301/2 = 150 and a height of
        // 451; above it, a measured height of 500 becomes (int) 425.0 = 425. The width is never
        // changed.
        if (measuredWidth < DisplayUtils.dpToPixel(200, context)) {
            int i = (int) (measuredWidth / 2);
            measuredHeight = measuredWidth + i;
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            setMeasuredDimension(measuredWidth, (int) (measuredHeight*0.85));
        }
    }
}
