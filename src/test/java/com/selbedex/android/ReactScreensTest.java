package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The React Native screen opens on the engine's stand-in with the user's details as its props. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReactScreensTest {

    @Test
    public void vviralOpensItsModuleAndBackLeavesIt() {
        AppDriver app = new AppDriver();
        app.startSignedIn();
        VviralActivity vviral = app.open(VviralActivity.class, new Intent().putExtra("key", "v1"));
        ReactRootView root = (ReactRootView) ((ViewGroup) vviral.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("VviralRoutes", root.getJSModuleName());
        assertEquals(AppDriver.SEEDED_EMAIL, root.getAppProperties().getString("userEmail"));
        assertTrue(HelpChatTest.find(root, "VviralRoutes") != null);
        app.snap("vviral");

        vviral.onBackPressed(); // no script takes the back press, so the screen closes
        assertTrue(vviral.isFinishing());
    }
}
