package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.tutorial.Tutorial;
import com.selbedex.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * A phone of 360 x 740 dp, walked by touch from the first screen: each control the walk uses must
 * have a size, lie on the screen (scrolled to, as a finger would) and be the view a touch there reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    private AppDriver app;

    @Test
    public void aNewUserReachesSignInSignUpAndTheShopsScreensByTouch() throws Exception {
        app = new AppDriver();
        ShopServer.start().clearCart(AppDriver.SEEDED_EMAIL);
        Activity login = app.startBehindCheck();
        for (int id : new int[] {R.id.email_edittext, R.id.password_edittext, R.id.login_complete_but, R.id.forgot_pwd_but, R.id.fb_login_button})
            reach(login.findViewById(id));
        assertTrue(String.valueOf(tap(login.findViewById(R.id.signupButton))), app.current instanceof SignupActivity);
        reach(app.current.findViewById(R.id.signupStartBut));

        Activity home = app.startSignedIn();
        frames(1000);
        app.snap("walk-home");
        // The home's first visit shows its tutorial, which a touch closes.
        Activity tutorial = app.follow(1000);
        assertTrue(String.valueOf(tutorial), tutorial instanceof Tutorial);
        tap(tutorial.findViewById(R.id.tutorial_container));
        assertTrue(tutorial.isFinishing());
        app.current = home;
        for (int id : new int[] {R.id.ButtonPass, R.id.ButtonLike, R.id.action_cart_btn, R.id.action_profile_btn})
            reach(home.findViewById(id));

        // The side menu, a category, its feed and a product's page.
        ViewGroup toolbar = (ViewGroup) home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) tap(toolbar.getChildAt(i));
        tap(HomeTest.find(home.findViewById(R.id.recyclerview), "Women"));
        tap(HomeTest.find(home.findViewById(R.id.recyclerview), "Kurtas"));
        app.settle(2500);
        frames(500);
        app.snap("walk-feed");
        View feed = CartTest.top((HomeActivity) home).getView();
        assertTrue(feed.findViewById(R.id.feedView).getHeight() > 0);
        tap(HomeTest.find(feed.findViewById(R.id.feedView), "Indigo Cotton Kurta"));
        app.settle(2500);
        Activity pdpTutorial = app.follow(500);
        if (pdpTutorial != null) tap(pdpTutorial.findViewById(R.id.tutorial_container));
        app.current = home;
        View page = CartTest.top((HomeActivity) home).getView();
        app.snap("walk-product-page");
        assertEquals("799", ((TextView) page.findViewById(R.id.price)).getText().toString());
        // A size and Add to cart: the cart shows the line with its size and quantity controls.
        tap(HomeTest.find(page.findViewById(R.id.select_size), "M"));
        tap(page.findViewById(R.id.ButtonAddToCart));
        app.settle(2000);
        frames(300);
        app.snap("walk-cart");
        View cart = CartTest.top((HomeActivity) home).getView();
        View line = ((ViewGroup) cart.findViewById(R.id.cart_recycler)).getChildAt(0);
        assertEquals("M", ((TextView) line.findViewById(R.id.cart_item_size_text)).getText().toString());
        for (int id : new int[] {R.id.cart_item_size_control, R.id.cart_item_quantity_control, R.id.cart_coupon_apply, R.id.cart_place_order})
            reach(cart.findViewById(id));

        tap(home.findViewById(R.id.action_profile_btn));
        View orders = HomeTest.find(home.findViewById(R.id.navigation), "My orders");
        assertNotNull(orders);
        reach(orders);
    }

    /** Checks that the view is shown with a size, on the screen and first under a finger there. */
    private void reach(View v) {
        assertTrue(String.valueOf(v), v != null && v.isShown());
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        frames(300);
        String name = v instanceof TextView ? "\"" + ((TextView) v).getText() + "\"" : String.valueOf(v);
        assertTrue(name + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        View root = v.getRootView();
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        View top = topmost(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        assertTrue(name + " is covered by " + top, top == v || within(top, v) || within(v, top));
    }

    /** Touches the middle of the view as a finger does, then lets the app answer. */
    private Activity tap(View v) {
        reach(v);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(600);
        Activity next = app.follow(1000);
        frames(300);
        return next;
    }

    /** Runs the main looper frame by frame, drawing the screen as a device does, so animations end. */
    private void frames(int millis) {
        View root = app.current.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** The last drawn shown view at the point that draws something or takes touches. */
    private static View topmost(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        if (!v.isShown() || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View hit = topmost(((ViewGroup) v).getChildAt(i), x, y);
                if (hit != null) return hit;
            }
        return v.getBackground() != null || v.isClickable() || v instanceof TextView || v instanceof ImageView ? v : null;
    }

    private static boolean within(View inner, View outer) {
        for (Object p = inner.getParent(); p instanceof View; p = ((View) p).getParent()) if (p == outer) return true;
        return false;
    }
}
