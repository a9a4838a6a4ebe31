package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.selbedex.android.http.SessionManager;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.server.ShopServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The user's account: credits, profile, logout, referral, mobile recharge, notification settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @Test
    public void creditsProfileEditAndLogout() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        app.settle(1500);
        menu(home, R.id.my_credits);
        app.settle(2000);
        app.snap("credits");
        assertEquals("100", ((TextView) home.findViewById(R.id.approved_credits)).getText().toString());

        menu(home, R.id.my_love_list);
        app.settle(2000);
        home.findViewById(R.id.profile_user_name_edit).performClick();
        app.settle(1500);
        DialogFragment edit = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("edit_profile");
        View form = edit.getView();
        assertEquals(AppDriver.SEEDED_EMAIL, ((TextView) form.findViewById(R.id.my_profile_email)).getText().toString());
        assertEquals("Female", ((Spinner) form.findViewById(R.id.my_profile_gender)).getSelectedItem());  // the server holds 2
        ((TextView) form.findViewById(R.id.my_profile_name)).setText("Asha Menon");
        form.findViewById(R.id.my_profile_submit).performClick();
        app.settle(1500);
        app.snap("edit-profile");
        assertEquals("Your profile has been updated", ((TextView) form.findViewById(R.id.my_profile_message)).getText().toString());
        assertEquals("Asha Menon", ShopServer.start().inspect(AppDriver.SEEDED_EMAIL).getJSONObject("user").getString("name"));
        assertEquals("2", ShopServer.start().inspect(AppDriver.SEEDED_EMAIL).getJSONObject("user").getString("gender"));
        ((TextView) form.findViewById(R.id.my_profile_name)).setText("Asha Rao");  // put back for the other tests
        form.findViewById(R.id.my_profile_submit).performClick();
        app.settle(1000);

        menu(home, R.id.logout);
        app.settle(2000);
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        Activity next = app.follow(3000);
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
        // Signed in again: app state kept across tests (statics holding an earlier test's preferences) may still
        // carry this session, which the sign-out ended.
        SessionManager.getInstance().login(AppDriver.SEEDED_EMAIL, AppDriver.SEEDED_PASSWORD, "", new CallbackWrapperStack.CallbackWrapper() {
        });
        app.settle(1000);
    }

    @Test
    public void referralShowsAndRechargeIsRefusedAndNotificationSettingsAreSaved() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        app.settle(1500);
        menu(home, R.id.my_credits);
        app.settle(1500);
        home.findViewById(R.id.refernEarnInst).performClick();
        app.settle(1500);
        DialogFragment share = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Social_share_credit_dialog");
        assertTrue(texts(share.getView()), texts(share.getView()).contains(home.getString(R.string.social_share_coupons_mssg)));
        share.dismiss();
        app.settle(500);
        home.findViewById(R.id.rechargeMobile).performClick();
        app.settle(1000);
        View recharge = home.getSupportFragmentManager().findFragmentByTag("recharge_mobile").getView();
        ((TextView) recharge.findViewById(R.id.rc_mobile_number)).setText("9876543210");
        ((TextView) recharge.findViewById(R.id.rc_amount)).setText("50");
        recharge.findViewById(R.id.proceedRecharge).performClick();
        app.settle(1500);
        assertEquals("Mobile recharge is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(100, ShopServer.start().inspect(AppDriver.SEEDED_EMAIL).getInt("credits"));

        menu(home, R.id.my_notifications);
        app.settle(1500);
        home.findViewById(R.id.notifications_setting_link).performClick();
        app.settle(1500);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // a frame: the list lays out its rows
        View settings = home.getSupportFragmentManager().findFragmentByTag("notification_settings").getView();
        View offers = OrdersTest.withText(settings, R.id.textView1, "Offers and sales");
        View row = (View) offers.getParent();
        assertTrue(((Switch) row.findViewById(R.id.toggleButton)).isChecked());
        row.findViewById(R.id.toggleButtonLayout).performClick();
        assertFalse(((Switch) row.findViewById(R.id.toggleButton)).isChecked());
        // The settings are saved when the screen is left.
        home.onBackPressed();
        app.settle(1500);
        assertFalse(ShopServer.start().inspect(AppDriver.SEEDED_EMAIL).getJSONObject("settings").getBoolean("offers"));
    }

    /** Taps an item (or a footer line) of the side menu, which acts 500 ms after the tap (the main looper's clock is moved on). */
    static void menu(HomeActivity home, int id) {
        android.view.Menu items = ((NavigationView) home.findViewById(R.id.navigation)).getMenu();
        if (items.findItem(id) != null) items.performIdentifierAction(id, 0);
        else home.findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    static void collect(View v, StringBuilder out) {
        if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
