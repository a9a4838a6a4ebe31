package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.server.ShopServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J10: the user's orders, cancelling one, and a return with its RAN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

    @Test
    public void ordersListAndCancel() throws Exception {
        AppDriver app = new AppDriver();
        String order = placeCodOrder("1011");
        Activity home = app.startSignedIn();
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
        app.settle(1500);
        ((NavigationView) home.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.my_orders, 0);
        app.settle(2500);
        app.snap("orders");
        StringBuilder texts = new StringBuilder();
        collect(home.getWindow().getDecorView(), texts);
        for (Fragment f : ((HomeActivity) home).getSupportFragmentManager().getFragments()) texts.append("\nFRAG " + f);
        System.out.println("TEXTS " + order + " " + texts);
    }

    static void collect(View v, StringBuilder out) {
        if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Places a cash-on-delivery order for the seeded user through the shop's own paths and confirms its OTP. */
    static String placeCodOrder(String variant) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String base = "http://127.0.0.1:" + ShopServer.PORT + "/";
        MediaType json = MediaType.parse("application/json");
        Response in = http.newCall(new Request.Builder().url(base + "users/sign_in.json").post(RequestBody.create(json,
                "{\"user\":{\"email\":\"" + AppDriver.SEEDED_EMAIL + "\",\"password\":\"" + AppDriver.SEEDED_PASSWORD + "\"}}")).build()).execute();
        String cookie = in.header("Set-Cookie").split(";")[0];
        in.close();
        http.newCall(new Request.Builder().url(base + "shopping_cart/" + variant + "/add_to_cart.json?quantity=1").header("Cookie", cookie).build()).execute().close();
        Response out = http.newCall(new Request.Builder().url(base + "shopping_cart/x/checkout.json").header("Cookie", cookie)
                .post(RequestBody.create(json, "{\"payment_method\":\"cod\"}")).build()).execute();
        String number = new JSONObject(out.body().string()).getString("order_number");
        String otp = ShopServer.start().latestOtp(number);
        http.newCall(new Request.Builder().url(base + "orders/" + number + "/update_otp_order_status.json?state=100&otp=" + otp).header("Cookie", cookie)
                .post(RequestBody.create(json, "{}")).build()).execute().close();
        return number;
    }
}
