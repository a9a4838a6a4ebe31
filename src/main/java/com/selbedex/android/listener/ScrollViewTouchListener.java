/*
 * Turns touch events into left or right swipes or a click and forwards them to an optional
 * callback. A down event records the start point and time. An up or cancel event compares it with
 * the end point. A horizontal move over 16 dp is a swipe whose direction comes from the sign,
 * otherwise a short, nearly still press counts as a click. Unclassified events return false so the
 * view can handle them.
 */
package com.selbedex.android.listener;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ScrollViewTouchListener implements View.OnTouchListener {
    /**
     * Click tolerance in dp, compared against distance(), which converts pixels back to dp.
     */
    private static final int TOUCH_DIS = 20;
    /**
     * A press lasting 1000 ms or longer is never treated as a click.
     */
    private static final int MAX_CLICK_DURATION = 1000;
    private Activity activity = null;
    private Resources r = null;

    private float downX, downY, upX, upY;
    private long pressStartTime;

    /**
     * Minimum horizontal travel in dp for a swipe, converted to pixels by dptopx.
     */
    private static final int SWIPE_DIS = 16;
    private ScrollLayoutCallback callback = null;

    public interface ScrollLayoutCallback {
        public void onRightToLeftSwipe();

        public void onLeftToRightSwipe();

        public void onclick();
    }

    public ScrollViewTouchListener(Activity context) {
        this.activity = context;
        this.r = this.activity.getResources();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isHandled = true;

        switch (event.getAction()) {

            // Down is always consumed, so the later events of the gesture keep coming to this
            // listener.
            case MotionEvent.ACTION_DOWN: {
                pressStartTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
            }
            break;
            // Cancel is classified exactly like up, using the cancel event's coordinates.
            case MotionEvent.ACTION_CANCEL: {
                upX = event.getX();
                upY = event.getY();
                float deltaX = downX - upX;

                // At density 2.0 the threshold is 32 px, so moving from x=300 to x=250 gives
                // deltaX 50, a right-to-left swipe.
                if (Math.abs(deltaX) > dptopx(SWIPE_DIS)) {
                    if (deltaX > 0) {
                        onRightToLeftSwipe();
                        // Breaking here skips isHandled = false, so a recognised gesture reports
                        // the event as handled.
                        break;
                    } else if (deltaX < 0) {
                        onLeftToRightSwipe();
                        break;
                    }
                } else if (((System.currentTimeMillis() - pressStartTime) < MAX_CLICK_DURATION) && distance(downX, downY, upX, upY) < TOUCH_DIS) {
                    onClick();
                    break;
                }

                isHandled = false;
            }
            break;
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();
                float deltaX = downX - upX;

                if (Math.abs(deltaX) > dptopx(SWIPE_DIS)) {
                    if (deltaX > 0) {
                        onRightToLeftSwipe();
                        break;
                    } else if (deltaX < 0) {
                        onLeftToRightSwipe();
                        break;
                    }
                } else if (((System.currentTimeMillis() - pressStartTime) < MAX_CLICK_DURATION) && distance(downX, downY, upX, upY) < TOUCH_DIS) {
                    onClick();
                    break;
                }
                isHandled = false;
            }
            break;
            default: {
                isHandled = false;
            }
            break;
        }

        return isHandled;
    }

    /**
     * Straight-line distance in pixels divided by display density, which gives dp.
     */
    private float distance(float dx, float dy, float mx, float my) {
        float x = dx - mx;
        float y = dy - my;

        return (float) Math.sqrt(x * x + y * y) / r.getDisplayMetrics().density;
    }

    /**
     * With no callback set, recognised gestures still report the event as handled but trigger
     * nothing.
     */
    public void onRightToLeftSwipe() {
        if (callback != null) callback.onRightToLeftSwipe();
    }

    public void onLeftToRightSwipe() {
        if (callback != null) callback.onLeftToRightSwipe();
    }

    public void onClick() {
        if (callback != null) callback.onclick();
    }

    public float dptopx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public void setCallback(ScrollLayoutCallback callback) {
        this.callback = callback;
    }


}
