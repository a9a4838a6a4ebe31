package com.selbedex.android.react;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.selbedex.android.BuildConfig;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The application's one React Native host, shared by the React screens. A JavaScript bundle
 * downloaded into the app's files folder is used in place of the one packed in the assets.
 */
public class DynamicReactNativeHost extends ReactNativeHost {

    private static final String BUNDLE_NAME = "index.android.bundle";
    private static DynamicReactNativeHost instance;

    private DynamicReactNativeHost(Application application) {
        super(application);
    }

    public static synchronized DynamicReactNativeHost getInstance(Application application) {
        if (instance == null) {
            instance = new DynamicReactNativeHost(application);
        }
        return instance;
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(new MainReactPackage());
    }

    @Override
    protected String getJSBundleFile() {
        File downloaded = new File(getApplication().getFilesDir(), BUNDLE_NAME);
        return downloaded.exists() ? downloaded.getAbsolutePath() : null;
    }
}
