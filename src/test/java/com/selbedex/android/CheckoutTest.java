package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbedex.android.cart.CartViewFg;
import com.selbedex.android.cart.DailogFragmentOTP;
import com.selbedex.android.cart.FragmentAddAddress;
import com.selbedex.android.cart.FragmentAddressList;
import com.selbedex.android.cart.FragmentCart;
import com.selbedex.android.cart.FragmentPayment;
import com.selbedex.android.cart.FragmentReviewOrder;
import com.selbedex.android.cart.FragmentTransactionResult;
import com.selbedex.android.fragment.ReviewOrderFragment;
import com.selbedex.android.payment.PaymentActivity;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.server.ShopServer;

import in.dortarix.godel.ui.DortarixBrowserFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout from the default cart: address, review, payment, OTP, result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutTest {

    @Test
    public void addAndChooseAnAddressPayCashOnDeliveryAndConfirmWithTheOtp() throws Exception {
        ShopServer shop = ShopServer.start();
        shop.clearCart(AppDriver.SEEDED_EMAIL);
        shop.setPreference("show_cod_in_payment_from_new_cart", "true");
        AppDriver app = new AppDriver();
        HomeActivity home = review(app);
        FragmentReviewOrder review = (FragmentReviewOrder) CartTest.top(home);
        assertEquals("560001", text(review.getView(), R.id.address_pincode));
        assertEquals("Rs 848", text(review.getView(), R.id.cart_view_summary_cart_value_value));

        // A new address in Mumbai.
        int before = shop.inspect(AppDriver.SEEDED_EMAIL).getJSONArray("addresses").length();
        review.getView().findViewById(R.id.add_new_address).performClick();
        app.settle(500);
        FragmentAddAddress form = (FragmentAddAddress) CartTest.top(home);
        fill(form, R.id.cart_form_first_name, "Asha");
        fill(form, R.id.cart_form_last_name, "Rao");
        fill(form, R.id.cart_form_phone, "9876500000");
        fill(form, R.id.cart_form_address, "12 Marine Drive, Nariman Point");
        fill(form, R.id.cart_form_pincode, "400001");
        app.settle(1000);
        assertEquals("Mumbai", text(form.getView(), R.id.cart_form_city));
        app.snap("add-address");
        form.getView().findViewById(R.id.cart_form_submit).performClick();
        app.settle(1500);
        JSONArray addresses = shop.inspect(AppDriver.SEEDED_EMAIL).getJSONArray("addresses");
        assertEquals(before + 1, addresses.length());
        assertTrue(CartTest.top(home) instanceof FragmentReviewOrder);

        // Choose it from the list.
        review.getView().findViewById(R.id.choose_new_address).performClick();
        app.settle(500);
        FragmentAddressList list = (FragmentAddressList) CartTest.top(home);
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.recycler);
        assertEquals(before + 1, rows.getAdapter().getItemCount());
        rows.getLayoutManager().scrollToPosition(before);
        app.settle(300);
        rows.getLayoutManager().findViewByPosition(before).performClick();
        app.settle(500);
        assertTrue(CartTest.top(home) instanceof FragmentReviewOrder);
        assertEquals("400001", text(review.getView(), R.id.address_pincode));
        app.snap("review-order");

        // Cash on delivery.
        String number = CartTest.cartHeld(shop).getString("order_number");
        FragmentPayment payment = payment(app, home, review);
        payment.getView().findViewById(R.id.cod_container).performClick();
        app.settle(1000);
        payment.getView().findViewById(R.id.btn_placeorder).performClick();
        app.settle(2500);
        JSONObject order = order(shop, number);
        assertEquals("400001", order.getJSONObject("ship_address").getString("zipcode"));
        assertEquals("20", lineState(order));
        assertTrue(String.valueOf(CartTest.top(home)), topOf(home, FragmentTransactionResult.class) != null);
        DialogFragment otp = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("_OTP_");
        assertNotNull(otp);
        app.snap("otp");

        // A wrong OTP is refused; the one sent to the address's phone places the order.
        View dialog = otp.getView();
        ((EditText) dialog.findViewById(R.id.usersOTP)).setText("000000");
        dialog.findViewById(R.id.confirm_otp_submit).performClick();
        app.settle(1500);
        assertEquals("Enter OTP for Order " + number, text(dialog, R.id.checkout_confirm_heading));
        assertEquals("20", lineState(order(shop, number)));
        ((EditText) dialog.findViewById(R.id.usersOTP)).setText(shop.latestOtp(number));
        dialog.findViewById(R.id.confirm_otp_submit).performClick();
        app.settle(1500);
        assertEquals("Thank you for confirming.", text(dialog, R.id.checkout_confirm_heading));
        assertEquals("Order " + number + " has been placed.", text(dialog, R.id.checkout_confirm_heading1));
        assertEquals("100", lineState(order(shop, number)));
        assertEquals("Order placed", text(topOf(home, FragmentTransactionResult.class).getView(), R.id.tv_order_status_heading));
        app.snap("order-placed");

        // As the system rebuilds it after a rotation, through the no-arg constructor, the dialog
        // has no order and closes instead of staying empty on top.
        DailogFragmentOTP rebuilt = new DailogFragmentOTP();
        rebuilt.setCancelable(false);
        rebuilt.show(home.getSupportFragmentManager(), "_OTP_rebuilt");
        app.settle(300);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("_OTP_rebuilt"));
        // Rebuilt by the system from its saved state, the result still shows the order.
        FragmentTransactionResult rebuiltResult = new FragmentTransactionResult();
        rebuiltResult.setInitialSavedState(home.getSupportFragmentManager().saveFragmentInstanceState(topOf(home, FragmentTransactionResult.class)));
        DisplayUtils.showFragment(home, rebuiltResult, "rebuilt_result");
        app.settle(500);
        assertEquals(number, text(rebuiltResult.getView(), R.id.tv_order_number));
        shop.setPreference("show_cod_in_payment_from_new_cart", "false");
    }

    @Test
    public void netBankingReachesThePaymentStandInAndTheUnpaidOrderCanBePlacedByCashOnDelivery() throws Exception {
        ShopServer shop = ShopServer.start();
        shop.clearCart(AppDriver.SEEDED_EMAIL);
        AppDriver app = new AppDriver();
        HomeActivity home = review(app);
        String number = CartTest.cartHeld(shop).getString("order_number");
        FragmentPayment payment = payment(app, home, (FragmentReviewOrder) CartTest.top(home));
        payment.getView().findViewById(R.id.nb_container).performClick();
        app.settle(1000);
        RecyclerView banks = (RecyclerView) payment.getView().findViewById(R.id.recyclerNB);
        banks.getLayoutManager().findViewByPosition(0).performClick();
        payment.getView().findViewById(R.id.btn_placeorder).performClick();
        app.settle(2500);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(failed);
        assertEquals("ORDER FAILED", shadowTitle(failed));
        app.snap("payment-failed");
        assertEquals("10", lineState(order(shop, number)));

        // Taking the offer of cash on delivery places the same order, which waits for its OTP.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle(1500);
        payment.getView().findViewById(R.id.btn_placeorder).performClick();
        app.settle(2500);
        assertEquals("20", lineState(order(shop, number)));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("_OTP_"));
    }

    @Test
    public void theOlderCartGoesOnThroughItsReviewToNetBankingAndNothingIsPaid() throws Exception {
        ShopServer shop = ShopServer.start();
        shop.clearCart(AppDriver.SEEDED_EMAIL);
        shop.setPreference("which_shopping_cart", "2");
        try {
            AppDriver app = new AppDriver();
            assertTrue(app.startSignedIn() instanceof HomeActivity);
            HomeActivity home = app.open(HomeActivity.class, new Intent());
            app.settle(1000);
            home.showCart("1011");
            app.settle(2000);
            home.showCart("1021");
            app.settle(2500);
            CartViewFg cart = (CartViewFg) CartTest.top(home);
            // both lines are shown
            ListView lines = (ListView) cart.getView().findViewById(R.id.cart_view_cart_items);
            lines.setSelection(1);
            app.settle(500);
            app.snap("older-cart");
            assertNotNull(lines.getChildAt(0).findViewById(R.id.cart_item_product_title));
            cart.getView().findViewById(R.id.cart_view_summary_and_controls_place_order).performClick();
            app.settle(1500);
            ReviewOrderFragment review = (ReviewOrderFragment) CartTest.top(home);
            review.getView().findViewById(R.id.cart_view_summary_and_controls_place_order).performClick();
            PaymentActivity pay = (PaymentActivity) app.follow(3000);
            String number = CartTest.cartHeld(shop).getString("order_number");

            pay.findViewById(R.id.cart_view_summary_and_controls_place_order).performClick();
            assertEquals("Please select a Payment Method", ShadowToast.getTextOfLatestToast());
            pay.findViewById(R.id.net_banking_container).performClick();
            pay.findViewById(R.id.cart_view_summary_and_controls_place_order).performClick();
            app.settle(2500);
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
            Activity browser = app.follow(3000);
            assertTrue(String.valueOf(browser), browser instanceof DortarixBrowserActivity);
            String postData = browser.getIntent().getStringExtra("postData");
            assertTrue(postData, postData.contains("order_id=" + number) && postData.contains("payment_method=NB_AXIS"));

            // Leaving the payment browser: the payment screen asks how it went and says it failed.
            ((DortarixBrowserFragment) ((DortarixBrowserActivity) browser).getSupportFragmentManager().findFragmentByTag("dortarix_browser")).exitPayment();
            app.current = pay;
            shadowOf(pay).receiveResult(browser.getIntent(), shadowOf(browser).getResultCode(),
                    shadowOf(browser).getResultIntent());
            app.settle(2500);
            assertEquals("Payment failed. Please try again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals("10", lineState(order(shop, number)));
        } finally {
            shop.setPreference("which_shopping_cart", "3");
        }
    }

    /**
     * Signs in, adds size S of the first kurta and goes from the cart to the review screen. The
     * home screen is the one a normal launch reaches (SplashScreen starts it with a plain intent
     * after its timer): a home opened for a shop link leaves the app when its last screen is
     * popped, which the order result's pops do.
     */
    private static HomeActivity review(AppDriver app) {
        assertTrue(app.startSignedIn() instanceof HomeActivity);
        HomeActivity home = app.open(HomeActivity.class, new Intent());
        app.settle(1000);
        home.showCart("1011");
        app.settle(2000);
        FragmentCart cart = (FragmentCart) CartTest.top(home);
        cart.getView().findViewById(R.id.cart_place_order).performClick();
        app.settle(1000);
        assertTrue(String.valueOf(CartTest.top(home)), CartTest.top(home) instanceof FragmentReviewOrder);
        return home;
    }

    private static FragmentPayment payment(AppDriver app, HomeActivity home, FragmentReviewOrder review) {
        review.getView().findViewById(R.id.btn_placeorder).performClick();
        app.settle(1000);
        assertTrue(String.valueOf(CartTest.top(home)), CartTest.top(home) instanceof FragmentPayment);
        return (FragmentPayment) CartTest.top(home);
    }

    private static Fragment topOf(HomeActivity home, Class<?> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f;
        return null;
    }

    private static String shadowTitle(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static JSONObject order(ShopServer shop, String number) throws Exception {
        JSONArray orders = shop.inspect(AppDriver.SEEDED_EMAIL).getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++)
            if (number.equals(orders.getJSONObject(i).getString("number"))) return orders.getJSONObject(i);
        throw new AssertionError("no order " + number + " in " + orders);
    }

    private static String lineState(JSONObject order) throws Exception {
        return order.getJSONArray("vendor_orders").getJSONObject(0).getJSONArray("vendor_packages")
                .getJSONObject(0).getString("state");
    }

    private static void fill(Fragment form, int id, String value) {
        ((EditText) form.getView().findViewById(id)).setText(value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
