/*
 * Opens the PaymentRetry React component inside a fragment, taking the retry URL and an optional
 * retry flag as fragment arguments. Before the React application starts, it adds the email stored
 * in shared preferences and the retry flag, defaulting to false, to the arguments passed as the
 * component's initial properties.
 */
package com.selbedex.android.cart;

import android.os.Bundle;

import com.selbedex.android.react.ReactFragment;
import com.selbedex.android.util.SharedPref;

public class ReactPaymentRetryFragment extends ReactFragment{

    private static final String URL = "url";
    private static final String EMAIL = "email";
    private static final String RETRY = "retry";
    public static ReactPaymentRetryFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);

        ReactPaymentRetryFragment fragment = new ReactPaymentRetryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument form, but it also stores the retry flag.
     */
    public static ReactPaymentRetryFragment newInstance(String url, boolean retry) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putBoolean(RETRY, retry);

        ReactPaymentRetryFragment fragment = new ReactPaymentRetryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getMainComponentName() {
        return "PaymentRetry";
    }

    /**
     * The email is read from shared preferences when the app starts, not when the fragment is
     * created. A missing retry argument is written as false.
     */
    @Override
    protected void startReactApplication() {
        Bundle bundle = getArguments();
        bundle.putString(EMAIL, SharedPref.getInstance().getPrefString(EMAIL));
        bundle.putBoolean(RETRY, getArguments().getBoolean(RETRY));
        mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), getArguments());
    }
}
