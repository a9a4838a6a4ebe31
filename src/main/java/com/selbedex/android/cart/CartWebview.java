package com.selbedex.android.cart;

import android.annotation.SuppressLint;

import com.selbedex.android.fragment.SelbedexWebViewFragment;

/**
 * The mobile web site's shopping cart shown inside the app (the cart chosen by
 * which_shopping_cart 4), with the app's session cookies like every in-app web page.
 */
public class CartWebview extends SelbedexWebViewFragment {

    public CartWebview() {
    }

    @SuppressLint("ValidFragment")
    public CartWebview(String url) {
        super(url, null);
    }
}
