/*
 * Builds the launch props for the React component so that it always receives an isError flag, plus
 * user_data only when stored details were found.
 */
package com.selbedex.android.sst;

import android.os.Bundle;

import com.selbedex.android.react.ReactFragment;
import com.selbedex.android.util.SharedPref;

/**
 * Hosts the React Native "FirstAid" component and passes it the stored user details at launch.
 */
public class HelpFragment extends ReactFragment {

    @Override
    public String getMainComponentName() {
        return "FirstAid";
    }

    @Override
    public void startReactApplication() {
        Bundle bundle = new Bundle();
        try {
            String userData = SharedPref.getInstance().getPrefString("UserDetails");
            // A null or empty string counts as missing, the same as a read failure.
            if (userData != null && !userData.isEmpty()) {
                bundle.putString("user_data", userData);
                bundle.putBoolean("isError", false);
            } else {
                bundle.putBoolean("isError", true);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            bundle.putBoolean("isError", true);
        }
        // The bundle is passed even on error, so the component can read isError and show an error
        // state instead of details.
        mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), bundle);
    }
}
