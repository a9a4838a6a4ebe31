// Stand-in for React Native's LifecycleState (com.facebook.react.common).
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
