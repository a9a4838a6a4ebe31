package com.selbedex.android;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selbedex.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J89ScratchTest {
    @Test
    public void older() throws Exception {
        ShopServer shop = ShopServer.start();
        shop.clearCart(AppDriver.SEEDED_EMAIL);
        CartTest.sameStore();
        shop.setPreference("which_shopping_cart", "2");
        try {
            AppDriver app = new AppDriver();
            app.startSignedIn();
            HomeActivity home = app.open(HomeActivity.class, new android.content.Intent());
            app.settle(1000);
            home.showCart("1011");
            app.settle(2500);
            Fragment top = CartTest.top(home);
            View b = top.getView().findViewById(R.id.cart_view_summary_and_controls_place_order);
            System.out.println("DBG b " + b + " rb=" + ((android.widget.RadioGroup) top.getView().findViewById(R.id.radio_group)).getCheckedRadioButtonId());
            if (b == null) b = top.getView().findViewById(R.id.cart_view_footer_place_order_single_page);
            b.performClick();
            app.settle(1500);
            top = CartTest.top(home);
            System.out.println("DBG top2 " + top);
            app.snap("older-review");
            top.getView().findViewById(R.id.cart_view_summary_and_controls_place_order).performClick();
            Activity next = app.follow(3000);
            System.out.println("DBG next " + next);
            app.settle(1500);
            app.snap("older-payment");
        } finally {
            shop.setPreference("which_shopping_cart", "3");
        }
    }
}
