package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.widget.EditText;
import android.widget.TextView;

import com.selbedex.android.http.SessionManager;
import com.selbedex.android.loginV2.LoginActivityV2;
import com.selbedex.android.util.AppConfig;
import com.selbedex.server.ShopServer;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Phone sign-in with an OTP read from the SMS. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSignInTest {
    private static final String PHONE = "9876543210";

    @After
    public void emailSignInAgain() throws Exception {
        ShopServer.start().setPreference("enable_mobile_login_app", "false");
    }

    @Test
    public void theOtpFromTheSmsSignsThePhoneIn() throws Exception {
        AppDriver app = new AppDriver();
        ShopServer shop = ShopServer.start();
        Activity login = toOtpStep(app, shop, PHONE);

        String otp = shop.latestOtp(PHONE);
        // the server's SMS comes from the sender named in the settings the app loaded
        receiveSms(AppConfig.getInstance().get("sms_sender_name"), otp + " is your OTP for Selbedex");
        app.settle(300);
        assertEquals(otp, ((EditText) login.findViewById(R.id.et_otp)).getText().toString());
        app.snap("phone-otp");

        login.findViewById(R.id.otp_verify).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(app, 5000));
        assertTrue(login.isFinishing());
        assertTrue(SessionManager.getInstance().alreadyLoggedin());
        assertEquals(AppDriver.SEEDED_EMAIL, shop.inspect(PHONE).getJSONObject("user").getString("email"));
    }

    @Test
    public void aBadNumberAndAWrongOtpAreRefused() throws Exception {
        AppDriver app = new AppDriver();
        ShopServer shop = ShopServer.start();
        shop.setPreference("enable_mobile_login_app", "true");
        Activity login = app.startBehindCheck();
        EditText mobile = (EditText) login.findViewById(R.id.login_mobile);
        mobile.setText("98765");
        login.findViewById(R.id.login_send_otp).performClick();
        app.settle(500);
        assertEquals("Please enter a valid 10 digit mobile number", String.valueOf(mobile.getError()));
        assertNull(login.findViewById(R.id.et_otp));

        login = toOtpStep(app, shop, PHONE);
        String otp = shop.latestOtp(PHONE);
        EditText field = (EditText) login.findViewById(R.id.et_otp);
        field.setText("123");
        login.findViewById(R.id.otp_verify).performClick();
        app.settle(500);
        assertEquals("Please enter the 6 digit OTP", String.valueOf(field.getError()));

        String wrong = otp.equals("111111") ? "222222" : "111111";
        field.setText(wrong);
        login.findViewById(R.id.otp_verify).performClick();
        assertNull(nextScreen(app, 3000));
        assertEquals("The OTP you entered is wrong or has expired", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getInstance().alreadyLoggedin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aNewNumberGetsAnAccountAndGivesItsEmail() throws Exception {
        AppDriver app = new AppDriver();
        ShopServer shop = ShopServer.start();
        Activity login = toOtpStep(app, shop, "9000000001");
        ((EditText) login.findViewById(R.id.et_otp)).setText(shop.latestOtp("9000000001"));
        login.findViewById(R.id.otp_verify).performClick();
        app.settle(1500);
        assertEquals("Just a few more steps.. Fill in your registered email address",
                ((TextView) login.findViewById(R.id.text_header)).getText().toString());
        assertFalse(SessionManager.getInstance().alreadyLoggedin());

        ((EditText) login.findViewById(R.id.email_merge_field)).setText("new.user@shop.example");
        login.findViewById(R.id.email_merge_submit).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(app, 5000));
        assertEquals("new.user@shop.example", shop.inspect("9000000001").getJSONObject("user").getString("email"));
    }

    /**
     * The screen the app asks for next (class name), or null when it asks for none in the time.
     * The screen itself is not started: the home screen is another job's.
     */
    static String nextScreen(AppDriver app, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            app.settle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** From the start to the OTP step for the seeded user's phone. */
    private static Activity toOtpStep(AppDriver app, ShopServer shop, String phone) throws Exception {
        Activity login = app.current instanceof LoginActivityV2 ? app.current : null;
        if (login == null) {
            shop.setPreference("enable_mobile_login_app", "true");
            login = app.startBehindCheck();
        }
        assertTrue(String.valueOf(login), login instanceof LoginActivityV2);
        ((EditText) login.findViewById(R.id.login_mobile)).setText(phone);
        login.findViewById(R.id.login_send_otp).performClick();
        app.settle(1500);
        assertEquals("OTP sent to " + phone, ((TextView) login.findViewById(R.id.otp_sent_to)).getText().toString());
        return login;
    }

    /**
     * What the phone does when an SMS comes in: the telephony service (which holds BROADCAST_SMS)
     * sends SMS_RECEIVED with the message's PDUs to receivers holding RECEIVE_SMS.
     */
    private static void receiveSms(String sender, String text) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BROADCAST_SMS, Manifest.permission.RECEIVE_SMS);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new byte[][] {deliverPdu(sender, text)})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent, Manifest.permission.RECEIVE_SMS);
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, text in the 7-bit default alphabet. */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric address
        pdu.write(pack(sender), 0, pack(sender).length);
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // default alphabet
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0x20, 0x00, 0x00, 0x00}, 0, 7); // time stamp
        pdu.write(text.length());
        pdu.write(pack(text), 0, pack(text).length);
        return pdu.toByteArray();
    }

    private static byte[] pack(String s) {
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i) & 0x7f, bit = i * 7;
            out[bit / 8] |= (byte) (c << (bit % 8));
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return out;
    }
}
