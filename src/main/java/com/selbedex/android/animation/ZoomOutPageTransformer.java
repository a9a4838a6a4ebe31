/*
 * Page transformer for a ViewPager that shrinks and fades pages slightly as they move off centre
 * and hides pages lying more than one page away. position is the page's offset from the current
 * page: 0 is centred, and -1 or 1 is one full page to the left or right.
 */
package com.selbedex.android.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    /**
     * Floor for scale: 1 - |position| drops below 0.95 once |position| passes 0.05, so a page
     * beyond that offset stays at 0.95.
     */
    private static final float MIN_SCALE = 0.95f;
    /**
     * Equal to MIN_SCALE, so the alpha formula reduces to alpha = scale, which lies between 0.95
     * and 1.
     */
    private static final float MIN_ALPHA = 0.95f;

    @Override
    public void transformPage(View view, float position) {

        Patch patch = EvdezoCrashReporter.getPatch(ZoomOutPageTransformer.class, "transformPage", View.class, float.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, new Float(position)}).toPatchJoinPoint());
            return;
        }
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(0);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // These are the pixels lost on each side by scaling. A 1000 x 1600 page at 0.95 loses
            // 25 px across and 40 px down, so its translation is 25 - 20 = 5 px.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Left pages shift right and right pages shift left by the same amount, both toward
            // the centre.
            if (position < 0)
                view.setTranslationX(horzMargin - vertMargin / 2);
            else
                view.setTranslationX(-horzMargin + vertMargin / 2);
            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Fade the page relative to its size.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }

}
