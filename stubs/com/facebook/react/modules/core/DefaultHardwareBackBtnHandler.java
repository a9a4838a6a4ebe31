// Stand-in for React Native's DefaultHardwareBackBtnHandler (com.facebook.react.modules.core).
package com.facebook.react.modules.core;

/** Takes back presses that JavaScript did not handle. */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
