package com.selbedex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The drawee view of the app's lists and cards. Images are put into it by ImageUtil (Picasso) as
 * into any ImageView.
 */
public class ImageViewFresco extends SimpleDraweeView {

    public ImageViewFresco(Context context) {
        super(context);
    }

    public ImageViewFresco(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewFresco(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
