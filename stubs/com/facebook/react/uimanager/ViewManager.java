// Stand-in for React Native's ViewManager (com.facebook.react.uimanager).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {
    public abstract String getName();
}
