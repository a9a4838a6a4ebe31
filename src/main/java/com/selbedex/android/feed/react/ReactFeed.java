/*
 * Starts the React component DiscoveryListView with launch properties: the feed URL from the
 * fragment arguments and whether the user is a primo subscriber.
 */
package com.selbedex.android.feed.react;

import android.os.Bundle;

import com.selbedex.android.react.ReactFragment;
import com.selbedex.android.util.SharedPref;

public class ReactFeed extends ReactFragment {

    private static final String URL = "url";
    private static final String PRIMO_USER = "isPrimoUser";

    @Override
    public String getMainComponentName() {
        return "DiscoveryListView";
    }

    public static ReactFeed newInstance(String apiURL) {
        Bundle args = new Bundle();
        args.putString(URL, apiURL);
        ReactFeed fragment = new ReactFeed();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void startReactApplication() {
        Bundle bundle = new Bundle();
        if (this.getArguments() != null) {
            // Copied only when arguments exist; the literal "url" matches the URL key that
            // newInstance writes.
            bundle.putString("url", this.getArguments().getString("url"));
        }
        // True only when the stored primo_subscription value is 2.
        bundle.putBoolean(PRIMO_USER, SharedPref.getInstance().getPrefInt("primo_subscription") == 2);
        mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), bundle);
    }
}
