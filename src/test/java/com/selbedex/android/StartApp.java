package com.selbedex.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app from its launcher activity on the shop server stand-in
 * and draws each screen it reaches into target/screens (the app's log goes to target/app.log).
 * Not a test: `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        AppDriver app = new AppDriver();
        app.launch();
        app.settle(1500);
        app.snap("launch-tamper-check");
        // The tamper check closes an app that is not signed for release; the rest begins behind it.
        Activity next = app.startBehindCheck();
        app.settle(1000);
        app.snap(next.getClass().getSimpleName());
        next = app.startSignedIn();
        app.settle(2000);
        app.snap(next.getClass().getSimpleName());
    }
}
