package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import org.robolectric.shadows.ShadowAlertDialog;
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
import org.robolectric.Shadows;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.annotation.GraphicsMode;

/** J10: the user's orders, cancelling one, and a return with its RAN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

    @Test
    public void cancelAnOrderFromMyOrders() throws Exception {
        AppDriver app = new AppDriver();
        String order = placeCodOrder("1011");
        HomeActivity home = (HomeActivity) app.startSignedIn();
        app.settle(1500);
        AccountTest.menu(home, R.id.my_orders);
        app.settle(2500);
        app.snap("orders");
        View root = home.getWindow().getDecorView();
        System.out.println("ORDERS " + AccountTest.texts(home));
        assertTrue(order, withText(root, R.id.order_no, order) != null);

        View cancel = shown(root, R.id.product_vendor_order_cancel_return_exchange);
        cancel.performClick();
        app.settle(1500);
        System.out.println("CANCELFORM " + AccountTest.texts(home.getSupportFragmentManager().findFragmentByTag("myOrderCancel").getView()));
        ((Spinner) shown(root, R.id.select_issue)).setSelection(1);
        ((RadioButton) shown(root, R.id.myorder_selbedex_credits)).setChecked(true);
        shown(root, R.id.cancel_return_exchange_order).performClick();
        app.settle(1500);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("myOrderCancelConfirmation");
        System.out.println("CONFIRM " + AccountTest.texts(confirm.getView()));
        confirm.getView().findViewById(R.id.cancel_yes).performClick();
        app.settle(2000);
        Dialog status = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("STATUS " + Shadows.shadowOf((android.app.AlertDialog) status).getTitle() + " " + status.isShowing() + " " + AccountTest.texts(Shadows.shadowOf((android.app.AlertDialog) status).getView()));
        System.out.println("RELOADED " + AccountTest.texts(home.getSupportFragmentManager().findFragmentByTag("myOrder").getView()));
        JSONObject held = ShopServer.start().inspect(AppDriver.SEEDED_EMAIL).getJSONArray("orders").getJSONObject(0);
        System.out.println("HELD " + held);
    }

    /** The first shown view with this id under root. */
    static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    static View withText(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        return null;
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
