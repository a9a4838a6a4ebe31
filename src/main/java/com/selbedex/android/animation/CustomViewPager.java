package com.selbedex.android.animation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes take the duration set with setAnimationDuration, whatever the
 * distance: a scroll that has started keeps the duration it started with.
 */
public class CustomViewPager extends ViewPager {

    private int animationDuration = 500;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    private class FixedDurationScroller extends Scroller {

        FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, animationDuration);
        }
    }
}
