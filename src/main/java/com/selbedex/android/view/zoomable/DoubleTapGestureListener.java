package com.selbedex.android.view.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap on a ZoomableDraweeView: zooms in to 2x around the tapped point, or back out to 1x
 * when already zoomed.
 */
public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final ZoomableDraweeView draweeView;

    public DoubleTapGestureListener(ZoomableDraweeView zoomableDraweeView) {
        draweeView = zoomableDraweeView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        draweeView.zoomTo(draweeView.getScaleFactor() > 1f ? 1f : 2f, e.getX(), e.getY());
        return true;
    }
}
