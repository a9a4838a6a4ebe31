package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selbedex.android.util.AppConfig;
import com.selbedex.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The app's start. */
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
    public void withoutTheServerTheNoConnectionDialogShows() {
        AppDriver app = new AppDriver();
        ShopServer.stop();
        try {
            SplashScreen splash = (SplashScreen) app.launch();
            app.settle(1500);
            assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("no internet"));
        } finally {
            ShopServer.start();
        }
    }

    @Test
    public void behindTheCheckANewUserReachesSignIn() {
        AppDriver app = new AppDriver();
        Activity next = app.startBehindCheck();
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
        app.snap("sign-in");
    }

    @Test
    public void behindTheCheckASignedInUserReachesHome() {
        AppDriver app = new AppDriver();
        Activity next = app.startSignedIn();
        assertTrue(String.valueOf(next), next instanceof HomeActivity);
        app.settle(1500);
        app.snap("home");
    }
}
