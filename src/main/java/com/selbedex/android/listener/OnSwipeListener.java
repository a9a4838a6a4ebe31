/*
 * Turns touch events on a view into four direction callbacks. onTouch passes each event to a
 * GestureDetector, which the constructor builds around the inner SwipeGestureListener. On a fling,
 * onFling takes the start and end points, picks the axis with the larger movement, and calls
 * onSwipeRight, onSwipeLeft, onSwipeBottom or onSwipeTop on the outer instance when both distance
 * and speed pass fixed thresholds. Two flags, written by the setters and read by the inner
 * listener, switch each axis on or off. Every method first asks EvdezoCrashReporter for a Patch
 * under its own name and parameter types, and when one is returned, the result of its apply call
 * replaces the method body.
 */
package com.selbedex.android.listener;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class OnSwipeListener implements View.OnTouchListener {

    /**
     * Non-static inner class, so onFling can read the outer swipe flags and call the outer swipe
     * methods directly.
     */
    @EvdezoInclude
    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Compared with the point difference between the two events, in the same pixel units as
         * MotionEvent coordinates.
         */
        private static final int SWIPE_THRESHOLD = 100;
        /**
         * Compared with the fling velocity reported by GestureDetector, in pixels per second.
         */
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The patch is looked up by declaring class, method name and parameter types, with
            // Float.TYPE standing for the primitive float parameters.
            Patch methodPatch = EvdezoCrashReporter.getPatch(SwipeGestureListener.class, "onFling", MotionEvent.class, MotionEvent.class, Float.TYPE, Float.TYPE);
            if (methodPatch != null) {
                // The float arguments are boxed to fit the Object array, and
                // Conversions.booleanValue unwraps the patch's result as the fling result.
                return Conversions.booleanValue(methodPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(methodPatch.getClassForPatch()).setMethod(methodPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{e1, e2, new Float(velocityX), new Float(velocityY)}).toPatchJoinPoint()));
            }
            boolean result = false;
            Log.d((String) null, "onFling");
            try {
                // Screen Y grows downward, so a positive diffY means the finger moved down.
                // Example: from (10, 200) to (250, 230) gives diffX 240 and diffY 30, so the
                // horizontal branch runs, and with velocityX 800 onSwipeRight is called.
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // When the absolute X and Y distances are equal, the vertical branch is taken.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // A disabled axis still reports the fling as handled but calls no callback,
                    // and the other axis is not tried.
                    if(!horizontalSwipeEnabled) {
                        return true;
                    }
                    // Both checks are strict, so a move of exactly 100 is not a swipe and result
                    // stays false.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            result = OnSwipeListener.this.onSwipeRight();
                        } else {
                            result = OnSwipeListener.this.onSwipeLeft();
                        }
                    }
                } else {
                    if(!verticalSwipeEnabled) {
                        return true;
                    }
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            result = OnSwipeListener.this.onSwipeBottom();
                        } else {
                            result = OnSwipeListener.this.onSwipeTop();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Created once in the constructor; its listener is the only place that reads the two flags
     * below.
     */
    private final GestureDetector gestureDetector;
    /**
     * Both axes start enabled.
     */
    private boolean verticalSwipeEnabled = true;
    private boolean horizontalSwipeEnabled = true;

    public OnSwipeListener(Context context) {
        this.gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    /**
     * Every event is forwarded to the detector, and its return value decides whether this touch is
     * consumed. A down event on a view that takes no clicks itself is always consumed, so the rest
     * of the gesture is delivered here.
     */
    public boolean onTouch(View v, MotionEvent event) {
        Patch methodPatch = EvdezoCrashReporter.getPatch(OnSwipeListener.class, "onTouch", View.class, MotionEvent.class);
        if (methodPatch != null) {
            return Conversions.booleanValue(methodPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(methodPatch.getClassForPatch()).setMethod(methodPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v, event}).toPatchJoinPoint()));
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        return handled || (event.getActionMasked() == MotionEvent.ACTION_DOWN && !v.isClickable() && !v.isLongClickable());
    }

    /**
     * Returns false by default. The value becomes onFling's result and, through the detector, can
     * decide whether onTouch consumes the event.
     */
    public boolean onSwipeRight() {
        Patch methodPatch = EvdezoCrashReporter.getPatch(OnSwipeListener.class, "onSwipeRight", (Class[]) null);
        if (methodPatch != null) {
            return Conversions.booleanValue(methodPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(methodPatch.getClassForPatch()).setMethod(methodPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
        }
        return false;
    }

    public boolean onSwipeLeft() {
        Patch methodPatch = EvdezoCrashReporter.getPatch(OnSwipeListener.class, "onSwipeLeft", (Class[]) null);
        if (methodPatch != null) {
            return Conversions.booleanValue(methodPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(methodPatch.getClassForPatch()).setMethod(methodPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
        }
        return false;
    }

    public boolean onSwipeTop() {
        Patch methodPatch = EvdezoCrashReporter.getPatch(OnSwipeListener.class, "onSwipeTop", (Class[]) null);
        if (methodPatch != null) {
            return Conversions.booleanValue(methodPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(methodPatch.getClassForPatch()).setMethod(methodPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
        }
        return false;
    }

    public boolean onSwipeBottom() {
        Patch methodPatch = EvdezoCrashReporter.getPatch(OnSwipeListener.class, "onSwipeBottom", (Class[]) null);
        if (methodPatch != null) {
            return Conversions.booleanValue(methodPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(methodPatch.getClassForPatch()).setMethod(methodPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
        }
        return false;
    }

    /**
     * Reports the flag that onFling checks before calling onSwipeBottom or onSwipeTop.
     */
    public boolean isEnableVerticalSwipe() {
        Patch methodPatch = EvdezoCrashReporter.getPatch(OnSwipeListener.class, "isEnableVerticalSwipe", (Class[]) null);
        if (methodPatch != null) {
            return Conversions.booleanValue(methodPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(methodPatch.getClassForPatch()).setMethod(methodPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
        }
        return verticalSwipeEnabled;
    }

    /**
     * When a patch is found, only the patch runs and the flag is left unchanged.
     */
    public void setEnableVerticalSwipe(boolean enableVerticalSwipe) {
        Patch methodPatch = EvdezoCrashReporter.getPatch(OnSwipeListener.class, "setEnableVerticalSwipe", Boolean.TYPE);
        if (methodPatch != null) {
            // The primitive argument is boxed to fit the Object array passed to the patch.
            methodPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(methodPatch.getClassForPatch()).setMethod(methodPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Boolean(enableVerticalSwipe)}).toPatchJoinPoint());
        } else {
            this.verticalSwipeEnabled = enableVerticalSwipe;
        }
    }

    /**
     * Reports the flag that onFling checks before calling onSwipeRight or onSwipeLeft.
     */
    public boolean isEnableHorizontalSwipe() {
        Patch methodPatch = EvdezoCrashReporter.getPatch(OnSwipeListener.class, "isEnableHorizontalSwipe", (Class[]) null);
        if (methodPatch != null) {
            return Conversions.booleanValue(methodPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(methodPatch.getClassForPatch()).setMethod(methodPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
        }
        return horizontalSwipeEnabled;
    }

    /**
     * As with the vertical setter, a found patch runs instead of the field write.
     */
    public void setEnableHorizontalSwipe(boolean enableHorizontalSwipe) {
        Patch methodPatch = EvdezoCrashReporter.getPatch(OnSwipeListener.class, "setEnableHorizontalSwipe", Boolean.TYPE);
        if (methodPatch != null) {
            methodPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(methodPatch.getClassForPatch()).setMethod(methodPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Boolean(enableHorizontalSwipe)}).toPatchJoinPoint());
        } else {
            this.horizontalSwipeEnabled = enableHorizontalSwipe;
        }
    }
}
