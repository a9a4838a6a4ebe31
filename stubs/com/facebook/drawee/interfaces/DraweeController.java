// Stand-in for Fresco's DraweeController (com.facebook.drawee.interfaces).
package com.facebook.drawee.interfaces;

import android.graphics.drawable.Animatable;
import android.view.MotionEvent;

public interface DraweeController {
    DraweeHierarchy getHierarchy();

    void setHierarchy(DraweeHierarchy hierarchy);

    void onAttach();

    void onDetach();

    boolean onTouchEvent(MotionEvent event);

    Animatable getAnimatable();
}
