/*
 * An ImageView that first measures as usual and then sets its height equal to its measured width,
 * so the height spec has no effect on the final size.
 */
package com.selbedex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class SquareImageView extends ImageView
{
    public SquareImageView(Context context)
    {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, a measured width of 200 gives a 200 x 200 view whatever height was offered.
        setMeasuredDimension(width, width);
    }
}
