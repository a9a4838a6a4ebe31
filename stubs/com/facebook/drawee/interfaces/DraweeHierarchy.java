// Stand-in for Fresco's DraweeHierarchy (com.facebook.drawee.interfaces).
package com.facebook.drawee.interfaces;

import android.graphics.drawable.Drawable;

public interface DraweeHierarchy {
    Drawable getTopLevelDrawable();
}
