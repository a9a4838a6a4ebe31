package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's orders: cancelling one, and returning a delivered one with its RAN and bank details. */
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
        assertNotNull(order, withText(root, R.id.order_no, order));

        shown(root, R.id.product_vendor_order_cancel_return_exchange).performClick();
        app.settle(1500);
        ((Spinner) shown(root, R.id.select_issue)).setSelection(1);
        ((RadioButton) shown(root, R.id.myorder_selbedex_credits)).setChecked(true);
        shown(root, R.id.cancel_return_exchange_order).performClick();
        app.settle(1500);
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("myOrderCancelConfirmation");
        assertEquals("1 item", ((TextView) confirm.getView().findViewById(R.id.cancel_item_count)).getText().toString());
        confirm.getView().findViewById(R.id.cancel_yes).performClick();
        app.settle(2000);
        assertEquals("Item Successfully cancelled", dialogText(R.id.cancel_condition_text_view));
        assertEquals("You don't have any active orders", ((TextView) shown(root, R.id.my_orders_no_items)).getText().toString());
        assertEquals("150", lineState(order));
    }

    @Test
    public void returnADeliveredOrderWithItsRanAndBankDetails() throws Exception {
        AppDriver app = new AppDriver();
        String order = placeCodOrder("1021");
        String ran = ShopServer.start().deliver(order);
        HomeActivity home = (HomeActivity) app.startSignedIn();
        app.settle(1500);
        AccountTest.menu(home, R.id.my_orders);
        app.settle(2500);
        View root = home.getWindow().getDecorView();
        shown(root, R.id.all_order).performClick();
        app.settle(2500);
        assertNotNull(order, withText(root, R.id.order_no, order));
        // The active tab has no orders: the delivered one is no longer listed there.
        shown(root, R.id.active_order).performClick();
        app.settle(1500);
        View listed = withText(root, R.id.order_no, order);
        assertTrue(listed == null || !listed.isShown());
        shown(root, R.id.all_order).performClick();
        app.settle(2500);
        View ret = shown(root, R.id.product_vendor_order_cancel_return_exchange);
        assertEquals("Return", ((TextView) ret.findViewById(R.id.product_order_cancel)).getText().toString());
        ret.performClick();
        app.settle(500);

        // A wrong return authorisation number is refused and asked for again; the right one opens the form.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) Shadows.shadowOf(ask).getView()).setText("XXXXX");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle(1500);
        assertEquals("Return Code Verification Failed. Error: The return authorisation number does not match this order",
                ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != ask);
        ((TextView) Shadows.shadowOf(again).getView()).setText(ran);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle(1500);
        assertEquals("Return Code Verified", ShadowToast.getTextOfLatestToast());

        View form = home.getSupportFragmentManager().findFragmentByTag("myOrderCancel").getView();
        ((Spinner) form.findViewById(R.id.select_issue)).setSelection(1);
        form.findViewById(R.id.cancel_return_exchange_order).performClick();
        app.settle(1500);
        View refund = home.getSupportFragmentManager().findFragmentByTag("myOrderReturnExchange").getView();
        ((RadioButton) refund.findViewById(R.id.payment_rollback_or_bank_details)).setChecked(true);
        refund.findViewById(R.id.return_exchange_payment_mode_submit).performClick();
        app.settle(1500);

        View bank = home.getSupportFragmentManager().findFragmentByTag("myOrderCancelBankDetail").getView();
        TextView ifsc = (TextView) bank.findViewById(R.id.bank_ifsc_code);
        ifsc.requestFocus();
        ifsc.setText("HDFC0000001");
        bank.findViewById(R.id.account_no).requestFocus();
        app.settle(1500);
        assertEquals("HDFC Bank", ((TextView) bank.findViewById(R.id.bank_name)).getText().toString());
        ((TextView) bank.findViewById(R.id.account_no)).setText("123456789012");
        ((TextView) bank.findViewById(R.id.renter_account_no)).setText("123456789012");
        ((TextView) bank.findViewById(R.id.account_holder_name)).setText("Asha Rao");
        bank.findViewById(R.id.return_exchange_bank_submit).performClick();
        app.settle(2000);
        app.snap("return-initiated");
        assertEquals("Return successfully initiated", dialogText(R.id.cancel_condition_text_view));
        assertEquals("155", lineState(order));
        assertTrue(ShopServer.start().inspect(AppDriver.SEEDED_EMAIL).getJSONArray("orders").toString().contains("\"bank_account_no\":\"123456789012\""));
    }

    /** The state the server holds for the one line of the user's order. */
    static String lineState(String number) throws Exception {
        org.json.JSONArray orders = ShopServer.start().inspect(AppDriver.SEEDED_EMAIL).getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++)
            if (orders.getJSONObject(i).getString("number").equals(number))
                return orders.getJSONObject(i).getJSONArray("vendor_orders").getJSONObject(0).getJSONArray("vendor_packages").getJSONObject(0).getString("state");
        return null;
    }

    /** The text of the showing dialog that has this view. */
    static String dialogText(int id) {
        String text = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.getWindow() == null ? null : d.getWindow().getDecorView().findViewById(id);
            if (d.isShowing() && v instanceof TextView) text = ((TextView) v).getText().toString();
        }
        return text;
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
