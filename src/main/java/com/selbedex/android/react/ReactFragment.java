package com.selbedex.android.react;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.selbedex.android.fragment.SelbedexFragment;

/**
 * A screen drawn by a React Native component: the fragment's view is a ReactRootView that runs the
 * component named by getMainComponentName on the app's shared React instance.
 */
public abstract class ReactFragment extends SelbedexFragment implements DefaultHardwareBackBtnHandler {

    protected ReactRootView mReactRootView;
    protected ReactInstanceManager mReactInstanceManager;

    public abstract String getMainComponentName();

    /**
     * Starts the component with the fragment's arguments as its initial props.
     */
    protected void startReactApplication() {
        mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mReactRootView = new ReactRootView(getActivity());
        mReactInstanceManager = DynamicReactNativeHost.getInstance(getActivity().getApplication()).getReactInstanceManager();
        startReactApplication();
        return mReactRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mReactInstanceManager.onHostResume(getActivity(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mReactInstanceManager.onHostPause(getActivity());
    }

    @Override
    public void onDestroyView() {
        mReactRootView.unmountReactApplication();
        super.onDestroyView();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
