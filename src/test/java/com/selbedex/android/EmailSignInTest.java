package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selbedex.android.gcm.MyFirebaseInstanceIDService;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.loginV2.LoginActivityV2;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.SharedPref;
import com.selbedex.server.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** E-mail sign-in, sign-up, password reset; the social sign-in stand-ins sign no one in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailSignInTest {

    @After
    public void emailSignInAgain() throws Exception {
        ShopServer.start().setPreference("enable_mobile_login_app", "false");
    }

    @Test
    public void signsInWithEmailAndPassword() {
        AppDriver app = new AppDriver();
        Activity login = app.startBehindCheck();
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        signIn(app, login, AppDriver.SEEDED_EMAIL, AppDriver.SEEDED_PASSWORD);
        app.snap("email-sign-in");
        assertEquals(HomeActivity.class.getName(), PhoneSignInTest.nextScreen(app, 5000));
        assertTrue(login.isFinishing());
        assertTrue(SessionManager.getInstance().alreadyLoggedin());
    }

    @Test
    public void aBadEmailOrPasswordIsRefused() {
        AppDriver app = new AppDriver();
        Activity login = app.startBehindCheck();
        signIn(app, login, "asha@shop", AppDriver.SEEDED_PASSWORD);
        assertEquals("Please provide a valid email address", ShadowToast.getTextOfLatestToast());
        signIn(app, login, AppDriver.SEEDED_EMAIL, "");
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
        signIn(app, login, AppDriver.SEEDED_EMAIL, "wrong-password");
        assertNull(PhoneSignInTest.nextScreen(app, 3000));
        assertEquals("username and password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getInstance().alreadyLoggedin());
        // With the server out of reach, the sign-in's wait closes.
        String server = AppConfig.getInstance().get("root_domain");
        AppConfig.getInstance().set("root_domain", "127.0.0.1:9");
        try {
            signIn(app, login, AppDriver.SEEDED_EMAIL, AppDriver.SEEDED_PASSWORD);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppConfig.getInstance().set("root_domain", server);
        }
    }

    @Test
    public void signsUpAndAsksForAPasswordReset() throws Exception {
        AppDriver app = new AppDriver();
        ShopServer shop = ShopServer.start();
        Activity login = app.startBehindCheck();
        login.findViewById(R.id.signupButton).performClick();
        Activity signup = app.follow(3000);
        assertTrue(String.valueOf(signup), signup instanceof SignupActivity);
        ((EditText) signup.findViewById(R.id.signup_name)).setText("Meera Rao");
        ((EditText) signup.findViewById(R.id.signup_email)).setText("meera@shop.example");
        ((EditText) signup.findViewById(R.id.signup_pwd)).setText("meera123");
        app.snap("sign-up");
        signup.findViewById(R.id.signupStartBut).performClick();
        assertEquals(HomeActivity.class.getName(), PhoneSignInTest.nextScreen(app, 5000));
        assertEquals("Meera Rao", shop.inspect("meera@shop.example").getJSONObject("user").getString("name"));
        assertTrue(SessionManager.getInstance().alreadyLoggedin());
        // The server knows the new account: the push token the app files is filed as hers, not a guest's.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        app.settle(1500);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), shop.inspect("meera@shop.example").optString("push_token"));

        login.findViewById(R.id.forgot_pwd_but).performClick();
        Activity forgot = app.follow(3000);
        assertTrue(String.valueOf(forgot), forgot instanceof ForgotPwdActivity);
        ((EditText) forgot.findViewById(R.id.email_edittext)).setText(AppDriver.SEEDED_EMAIL);
        forgot.findViewById(R.id.reset_pwd_but).performClick();
        app.settle(1500);
        assertNotNull(shop.latestOtp(AppDriver.SEEDED_EMAIL));
    }

    @Test
    public void facebookGoogleAndTruecallerSignNoOneIn() throws Exception {
        AppDriver app = new AppDriver();
        Activity login = app.startBehindCheck();
        login.findViewById(R.id.fb_login_button).performClick();
        app.settle(500);
        assertTrue(login.findViewById(R.id.fb_login_button).isEnabled());

        ShopServer.start().setPreference("enable_mobile_login_app", "true");
        Activity loginV2 = app.startBehindCheck();
        assertTrue(String.valueOf(loginV2), loginV2 instanceof LoginActivityV2);
        loginV2.findViewById(R.id.login_truecaller).performClick();
        app.settle(500);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        loginV2.findViewById(R.id.login_email).performClick();
        app.settle(300);
        loginV2.findViewById(R.id.login_facebook).performClick();
        app.settle(500);
        loginV2.findViewById(R.id.login_google).performClick();
        app.settle(300);
        // Nothing on this host answers Google's sign-in screen: it comes back without an account.
        Intent google = shadowOf(loginV2).getNextStartedActivityForResult().intent;
        shadowOf(loginV2).receiveResult(google, Activity.RESULT_CANCELED, null);
        app.settle(500);
        assertEquals("Sign-In Failed.Please try again in some time.", ShadowToast.getTextOfLatestToast());
        assertNull(PhoneSignInTest.nextScreen(app, 1000));
        assertFalse(SessionManager.getInstance().alreadyLoggedin());
    }

    @Test
    public void aPasswordResetLinkWhosePageCannotBeReachedLeavesTheSignInScreen() throws Exception {
        AppDriver app = new AppDriver();
        ShopServer.start().setPreference("enable_mobile_login_app", "true");
        assertTrue(app.startBehindCheck() instanceof LoginActivityV2);
        // A reset link kept from a start before sign-in; nothing answers on its port.
        SharedPref.getInstance().setPref("pending_intent", "true");
        SharedPref.getInstance().setPref("pending_intent_url", "http://127.0.0.1:9/users/password/edit?reset_password_token=t");
        LoginActivityV2 login = app.open(LoginActivityV2.class, new Intent());
        app.settle(1500);
        assertNotNull(login.getSupportFragmentManager().findFragmentById(R.id.login_container));
        assertNotNull(login.findViewById(R.id.login_send_otp));
    }

    private static void signIn(AppDriver app, Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(R.id.login_complete_but).performClick();
        app.settle(1500);
    }
}
