package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selbedex.android.util.AppConfig;
import com.selbedex.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J1: the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest {

    @Test
    public void launchLoadsSettingsAndTheTamperCheckClosesAnUnsignedApp() {
        AppDriver app = new AppDriver();
        Activity splash = app.launch();
        app.settle(1500);
        app.snap("splash");
        assertEquals("The application is corrupted! Cannot open.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNotNull(AppConfig.getInstance().get("root_domain"));
    }

    @Test
    public void behindTheCheckANewUserReachesSignIn() {
        AppDriver app = new AppDriver();
        Activity splash = app.createOnly(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8642/women")));
        new Init(splash.getApplicationContext(), (SplashScreen) splash);
        Activity next = app.follow(5000);
        assertNotNull(next);
        assertTrue(next.getClass().getSimpleName(), next instanceof LoginActivity);
        app.snap("sign-in");
    }
}
