// Stand-in for React Native's ReactInstanceManager (com.facebook.react). The JavaScript engine is
// native code that cannot run here, so no React context is ever created: back presses go straight
// to the activity's default handler, as the real manager does while it has no context.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public class ReactInstanceManager {
    private final List<ReactPackage> packages;
    private final String jsMainModulePath;
    private final String jsBundleFile;
    private LifecycleState lifecycleState;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(List<ReactPackage> packages, String jsMainModulePath, String jsBundleFile,
                         LifecycleState initialLifecycleState) {
        this.packages = packages;
        this.jsMainModulePath = jsMainModulePath;
        this.jsBundleFile = jsBundleFile;
        this.lifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public String getJSMainModulePath() {
        return jsMainModulePath;
    }

    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /** Nothing to start: the engine cannot run here. */
    public void createReactContextInBackground() {
    }

    public boolean hasStartedCreatingInitialContext() {
        return false;
    }

    /** Always null: no React context is ever created by this stand-in. */
    public ReactContext getCurrentReactContext() {
        return null;
    }

    public void attachRootView(ReactRootView rootView) {
    }

    public void detachRootView(ReactRootView rootView) {
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        backBtnHandler = defaultBackButtonImpl;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause() {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostPause(Activity activity) {
        if (activity == currentActivity) {
            onHostPause();
        }
    }

    public void onHostDestroy() {
        currentActivity = null;
        backBtnHandler = null;
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** With no JavaScript to ask, the press goes to the default handler. */
    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
    }

    public void destroy() {
        onHostDestroy();
    }
}
