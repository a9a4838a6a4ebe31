package com.selbedex.android.sale;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that takes the width it is given and a height of width times mRatio (height over
 * width). Unless the height is fixed, a loaded image's own aspect ratio wins over mRatio.
 */
public class RatioImageView extends ImageView {

    private float mRatio;
    private boolean isHeightFixed;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    public void setIsheightFixed(boolean heightFixed) {
        isHeightFixed = heightFixed;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        float heightOverWidth = mRatio;
        Drawable drawable = getDrawable();
        if (!isHeightFixed && drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            heightOverWidth = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        }
        if (heightOverWidth > 0) {
            setMeasuredDimension(width, (int) (width * heightOverWidth));
        }
    }
}
