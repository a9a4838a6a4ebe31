/*
 * Fragment hosting the React component registered as "MyQueries", started on its root view with no
 * launch options.
 */
package com.selbedex.android.sst;

import com.selbedex.android.react.ReactFragment;

public class MyQueriesFragment extends ReactFragment {

    @Override
    public String getMainComponentName() {
        return "MyQueries";
    }

    @Override
    public void startReactApplication() {
        mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), null);
    }
}
