package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbedex.android.cart.FragmentCart;
import com.selbedex.android.cart.FragmentDialogSizeSelection;
import com.selbedex.android.fragment.ChooseAddressFragment;
import com.selbedex.android.pdp.SizeSelectionFragmentNew;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.server.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The cart (the default one, FragmentCart). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartTest {

    @Test
    public void addWithASizeChangeSizeAndQuantityApplyACouponAndRemove() throws Exception {
        ShopServer shop = ShopServer.start();
        shop.clearCart(AppDriver.SEEDED_EMAIL);
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        app.settle(1000);
        // The size selection hands the chosen size to the cart like this.
        home.showCart("1011");
        app.settle(2000);
        FragmentCart cart = (FragmentCart) top(home);
        View row = row(cart);
        assertEquals("INDIGO COTTON KURTA", text(row, R.id.cart_item_product_title));
        assertEquals("S", text(row, R.id.cart_item_size_text));
        assertEquals("1", text(row, R.id.cart_item_qty_text));
        assertEquals("Rs 848", text(cart.getView(), R.id.cart_total));
        assertEquals("1011", line(shop).getString("variant"));
        app.snap("cart");

        // Size M instead of S.
        Dialog dialog = edit(app, cart);
        ((Spinner) dialog.findViewById(R.id.size_quantity_spinner)).setSelection(1);
        app.settle(300);
        save(app, dialog, "M");
        row = row(cart);
        assertEquals("M", text(row, R.id.cart_item_size_text));
        assertEquals("1012", line(shop).getString("variant"));

        // Two of them: no shipping above Rs 999.
        save(app, edit(app, cart), "2");
        assertEquals("2", text(row(cart), R.id.cart_item_qty_text));
        assertEquals(2, line(shop).getInt("quantity"));
        assertEquals("Rs 1598", text(cart.getView(), R.id.cart_total));

        // An unknown coupon leaves the total; WELCOME10 takes 10% off.
        EditText coupon = (EditText) cart.getView().findViewById(R.id.cart_coupon_code);
        coupon.setText("NOPE");
        cart.getView().findViewById(R.id.cart_coupon_apply).performClick();
        app.settle(1500);
        assertEquals("Rs 1598", text(cart.getView(), R.id.cart_total));
        assertEquals("error", cartHeld(shop).getString("coupon_result"));
        assertEquals("Coupon NOPE is not valid", text(cart.getView(), R.id.cart_coupon_message));
        coupon.setText("WELCOME10");
        cart.getView().findViewById(R.id.cart_coupon_apply).performClick();
        app.settle(1500);
        int grand = cartHeld(shop).getInt("grand_total_amount");
        assertTrue(String.valueOf(grand), grand < 1598);
        assertEquals("Rs " + grand, text(cart.getView(), R.id.cart_total));
        app.snap("cart-coupon");

        // Remove the line: the cart is empty on screen and on the server.
        row(cart).findViewById(R.id.cart_item_remove).performClick();
        app.settle(1500);
        assertEquals(0, cartHeld(shop).getJSONArray("cart_items").length());
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.cart_empty).getVisibility());
        assertEquals(View.GONE, cart.getView().findViewById(R.id.cart_place_order).getVisibility());
    }

    @Test
    public void withWhichShoppingCart2TheOlderCartViewShowsTheCartToo() throws Exception {
        ShopServer shop = ShopServer.start();
        shop.clearCart(AppDriver.SEEDED_EMAIL);
        shop.setPreference("which_shopping_cart", "2");
        try {
            AppDriver app = new AppDriver();
            HomeActivity home = (HomeActivity) app.startSignedIn();
            app.settle(1000);
            home.showCart("1011");
            app.settle(2500);
            app.snap("cart-view-fg");
            Fragment top = top(home);
            assertTrue(String.valueOf(top), top instanceof com.selbedex.android.cart.CartViewFg);
            android.widget.ListView items = (android.widget.ListView) top.getView().findViewById(R.id.cart_view_cart_items);
            View first = items.getAdapter().getView(0, null, items);
            assertTrue(text(first, R.id.cart_item_product_title).equalsIgnoreCase("Indigo Cotton Kurta"));
            assertEquals("Rs. 848", text(top.getView(), R.id.cart_view_summary_cart_value_value));
            assertEquals("1011", line(shop).getString("variant"));
            // The footer's place-order button goes on to the review, as the summary's does.
            top.getView().findViewById(R.id.cart_view_footer_place_order_single_page).performClick();
            app.settle(1500);
            assertTrue(String.valueOf(top(home)), top(home) instanceof com.selbedex.android.fragment.ReviewOrderFragment);

            // As the system rebuilds them through the no-arg constructor, the address list shows
            // none, and the line's edit sheet closes.
            DisplayUtils.showFragment(home, new ChooseAddressFragment(), "rebuilt_addresses");
            app.settle(500);
            assertNull(((ListView) top(home).getView().findViewById(R.id.address_list)).getAdapter());
            new SizeSelectionFragmentNew().show(home.getSupportFragmentManager(), "rebuilt_sheet");
            app.settle(300);
            assertNull(home.getSupportFragmentManager().findFragmentByTag("rebuilt_sheet"));
        } finally {
            shop.setPreference("which_shopping_cart", "3");
        }
    }

    static Fragment top(HomeActivity home) {
        Fragment top = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f != null) top = f;
        return top;
    }

    private static View row(FragmentCart cart) {
        RecyclerView list = (RecyclerView) cart.getView().findViewById(R.id.cart_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertNotNull(row);
        return row;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static JSONObject cartHeld(ShopServer shop) throws Exception {
        return shop.inspect(AppDriver.SEEDED_EMAIL).getJSONObject("cart");
    }

    private static JSONObject line(ShopServer shop) throws Exception {
        JSONArray items = cartHeld(shop).getJSONArray("cart_items");
        assertEquals(1, items.length());
        return items.getJSONObject(0);
    }

    /** Taps the row's edit control and returns the size and quantity dialog. */
    private static Dialog edit(AppDriver app, FragmentCart cart) {
        row(cart).findViewById(R.id.edit_size_quantity).performClick();
        app.settle(500);
        FragmentDialogSizeSelection sizes = (FragmentDialogSizeSelection)
                cart.getChildFragmentManager().findFragmentByTag("cart_size_selection");
        assertNotNull(sizes);
        assertTrue(sizes.getDialog().isShowing());
        return sizes.getDialog();
    }

    /** Picks the option with the given label and saves. */
    private static void save(AppDriver app, Dialog dialog, String label) {
        ViewGroup grid = (ViewGroup) dialog.findViewById(R.id.gl_select_size);
        Button pick = null;
        for (int i = 0; i < grid.getChildCount(); i++)
            if (label.equals(((Button) grid.getChildAt(i)).getText().toString())) pick = (Button) grid.getChildAt(i);
        assertNotNull(label, pick);
        pick.performClick();
        dialog.findViewById(R.id.done).performClick();
        app.settle(2000);
        assertFalse(dialog.isShowing());
    }
}
