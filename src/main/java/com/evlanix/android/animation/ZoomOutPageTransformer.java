/*
 * Animates ViewPager pages during a swipe. A page more than one page-width from the centre is made
 * fully transparent. A page within that range is scaled and faded by at most five percent and
 * shifted sideways by a margin derived from its width and height.
 */
package com.evlanix.android.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.g_2 {
    private static final float MIN_SCALE = 0.95f;
    private static final float MIN_ALPHA = 0.95f;
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(0f);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Maps the scale range 0.95 to 1 linearly onto the same alpha range, so at position
            // 0.02 both the scale and the alpha are 0.98.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) /
                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else { // (1,+Infinity]
            view.setAlpha(0f);
        }
    }
}
