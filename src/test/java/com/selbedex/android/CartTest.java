package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selbedex.android.cart.FragmentCart;
import com.selbedex.server.ShopServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J8: the cart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartTest {

    @Test
    public void addWithASizeAndViewTheCart() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.startSignedIn();
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
        app.settle(1500);
        ((HomeActivity) home).showCart("1011", true);
        app.settle(2000);
        app.snap("cart");
        JSONObject held = ShopServer.start().inspect(AppDriver.SEEDED_EMAIL);
        System.out.println("HELD " + held.toString(1));
        Fragment top = null;
        for (Fragment f : ((HomeActivity) home).getSupportFragmentManager().getFragments()) { System.out.println("FRAG " + f); top = f; }
        assertTrue(String.valueOf(top), top instanceof FragmentCart);
        RecyclerView list = (RecyclerView) top.getView().findViewById(R.id.cart_recycler);
        System.out.println("COUNT " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
    }
}
