package com.selbedex.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J6: the product page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductPageTest {

    @Test
    public void productPageShowsTheProduct() {
        AppDriver app = new AppDriver();
        Activity next = app.startSignedIn();
        assertTrue(String.valueOf(next), next instanceof HomeActivity);
        HomeActivity home = (HomeActivity) next;
        app.settle(1500);
        home.showProductDetailsPage("indigo-cotton-kurta", false);
        app.settle(3000);
        app.snap("pdp");
        for (Fragment f : home.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
    }
}
