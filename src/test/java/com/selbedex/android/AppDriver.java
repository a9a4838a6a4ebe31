package com.selbedex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selbedex.android.http.SessionManager;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.server.ShopServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app as Android would under Robolectric: starts the activities the app asks for, lets its
 * main looper and its network threads run, and draws each screen it shows into target/screens.
 */
public final class AppDriver {
    public static final File SCREENS = new File("target/screens");
    private static int shots;
    public static final String SEEDED_EMAIL = "asha@shop.example";
    public static final String SEEDED_PASSWORD = "secret123";
    public Activity current;

    public AppDriver() {
        SCREENS.mkdirs();
        try {
            ShadowLog.stream = new PrintStream(new FileOutputStream("target/app.log", true), true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ShopServer.start();
        // Every installed app is signed; here with a test certificate, which is not the release one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("3082test".getBytes())};
    }

    /** Starts the launcher activity as the launcher does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return open(SplashScreen.class, intent);
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        settle(300);
        return type.cast(current);
    }

    /**
     * Creates an activity without starting it: a try that begins behind what its onStart checks.
     */
    public <T extends Activity> T createOnly(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        current = Robolectric.buildActivity(type, intent).create().get();
        return type.cast(current);
    }

    /**
     * The app's start as far as the tamper check lets it go, and on behind it: SplashScreen is
     * created for a link into the shop (so it waits for no timer), its settings come from the
     * server through Init as its onStart asks, and it goes where it decides (sign-in or home).
     */
    public Activity startBehindCheck() {
        Activity splash = createOnly(SplashScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8642/")));
        new Init(splash.getApplicationContext(), (SplashScreen) splash);
        return follow(5000);
    }

    /** Signs the shop's seeded user in through the app's SessionManager, then starts the app. */
    public Activity startSignedIn() {
        new Init(RuntimeEnvironment.getApplication(), null);
        settle(500);
        SessionManager.getInstance().login(SEEDED_EMAIL, SEEDED_PASSWORD, "", new CallbackWrapperStack.CallbackWrapper() {
        });
        settle(1000);
        return startBehindCheck();
    }

    /** Lets the main looper and the app's background threads run for the given time. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the app starts another activity (or the time runs out), then starts it.
     * Returns the new activity, or null when none was started.
     */
    public Activity follow(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type =
                            (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    return open(type, next);
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
            sleep(20);
        }
        return null;
    }

    /** Draws the current screen into target/screens/NN-name.png. */
    public File snap(String name) {
        View root = current.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
