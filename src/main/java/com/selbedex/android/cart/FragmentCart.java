package com.selbedex.android.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.progress.ProgressLayout;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.SharedPref;

import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import okhttp3.Request;

/**
 * The shopping cart: fetches the cart from the server (adding the variant it was opened with),
 * lists its items with their size, quantity and price, and lets the user change or remove an item,
 * apply a coupon, give a pincode and go on to review the order.
 */
public class FragmentCart extends SelbedexFragment implements View.OnClickListener,
        CartItemAdapter.CartItemAdapterCallbacks, ShoppingCartInterface, HttpCon.HttpConCallback<ShoppingCart> {

    private String variant;
    private CartCallback cartCallback;
    private ShoppingCart shoppingCart;

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setCartCallback(CartCallback cartCallback) {
        this.cartCallback = cartCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        ((RecyclerView) view.findViewById(R.id.cart_recycler)).setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.cart_coupon_apply).setOnClickListener(this);
        view.findViewById(R.id.cart_place_order).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fetchCart();
    }

    /**
     * Asks the server for the cart; the first time, the variant the cart was opened with is added
     * to it.
     */
    public void fetchCart() {
        String url = variant != null && !variant.trim().isEmpty()
                ? URLs.SHOPPING_CART + "/" + variant + "/add_to_cart.json" : URLs.SHOPPING_CART + ".json";
        variant = null;
        request(Uri.parse(url).buildUpon());
    }

    private void request(Uri.Builder builder) {
        request(builder, false);
    }

    private void request(Uri.Builder builder, boolean post) {
        String pincode = SharedPref.getInstance().getPrefString("pincode");
        if (pincode != null && !pincode.isEmpty()) {
            builder.appendQueryParameter("zip", pincode);
        }
        if (getView() != null) {
            ((ProgressLayout) getView().findViewById(R.id.progressSpinner)).setRefreshing(true);
        }
        if (post) {
            HttpCon.getInstance().post(builder.build(), null, this, ShoppingCart.class);
        } else {
            HttpCon.getInstance().get(builder.build(), this, ShoppingCart.class);
        }
    }

    @Override
    public void success(int code, ShoppingCart cart, Request request) {
        if (cart != null) {
            update(cart);
        }
    }

    @Override
    public void error(int code) {
        failed();
    }

    @Override
    public void failed() {
        if (getView() != null) {
            ((ProgressLayout) getView().findViewById(R.id.progressSpinner)).setRefreshing(false);
            Toast.makeText(getActivity(), "Could not load your cart. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the cart the server sent back.
     */
    @Override
    public void update(ShoppingCart cart) {
        shoppingCart = cart;
        if (cart.getOrder_number() != null) {
            SharedPref.getInstance().setPref("order", cart.getOrder_number());
        }
        View view = getView();
        if (view == null) {
            return;
        }
        ((ProgressLayout) view.findViewById(R.id.progressSpinner)).setRefreshing(false);
        boolean empty = cart.getCart_items() == null || cart.getCart_items().isEmpty();
        view.findViewById(R.id.cart_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.cart_place_order).setVisibility(empty ? View.GONE : View.VISIBLE);
        CartItemAdapter adapter = new CartItemAdapter(getActivity(), cart);
        adapter.setCallbacks(this);
        ((RecyclerView) view.findViewById(R.id.cart_recycler)).setAdapter(adapter);
        ((TextView) view.findViewById(R.id.cart_total)).setText("Rs " + cart.getGrand_total_amount());
        // As the older carts do: the server's coupon message once a coupon is refused or applied.
        boolean couponResult = cart.getCoupon_result() != null && !cart.getCoupon_result().isEmpty();
        TextView couponMessage = (TextView) view.findViewById(R.id.cart_coupon_message);
        couponMessage.setText(couponResult ? Html.fromHtml(cart.getCoupon_message()) : null);
        couponMessage.setVisibility(couponResult ? View.VISIBLE : View.GONE);
        onDataLoaded();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cart_coupon_apply) {
            String couponCode = ((EditText) getView().findViewById(R.id.cart_coupon_code)).getText().toString().trim();
            if (couponCode.isEmpty()) {
                Toast.makeText(getActivity(), "Please enter coupon code.", Toast.LENGTH_SHORT).show();
                return;
            }
            request(Uri.parse(URLs.SHOPPING_CART + "/" + SharedPref.getInstance().getPrefString("order")
                    + "/apply_coupon_code.json").buildUpon().appendQueryParameter("coupon_code", couponCode), true);
        } else if (v.getId() == R.id.cart_place_order && shoppingCart != null) {
            FragmentReviewOrder reviewOrder = new FragmentReviewOrder();
            reviewOrder.updateArguments(shoppingCart, "cod".equals(SharedPref.getInstance().getPrefString("payment")));
            reviewOrder.setCartCallback(cartCallback);
            reviewOrder.setCallback(new FragmentReviewOrder.ReviewOrderCallback() {
                @Override
                public void updateShoppingCart(ShoppingCart cart) {
                    update(cart);
                }
            });
            DisplayUtils.showFragment(getActivity(), reviewOrder, "review_order");
        }
    }

    @Override
    public void removeItem(int index) {
        ShoppingCart.CartItem cartItem = shoppingCart.getCart_items().get(index);
        request(Uri.parse(URLs.SHOPPING_CART + "/" + cartItem.getLine_item_id() + "/remove_line_item.json").buildUpon()
                .appendQueryParameter("order", SharedPref.getInstance().getPrefString("order")), true);
    }

    @Override
    public void editItem(int index) {
        FragmentDialogSizeSelection sizeSelection = new FragmentDialogSizeSelection();
        sizeSelection.setArgs(shoppingCart.getCart_items().get(index));
        sizeSelection.setCallback(this);
        sizeSelection.show(getChildFragmentManager(), "cart_size_selection");
    }

    @Override
    public void viewProduct(int index) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showProductDetailsPage(shoppingCart.getCart_items().get(index).getProduct_id(), false);
        }
    }

    /**
     * Asks for the delivery pincode; the cart is fetched again with it, so each item shows its
     * delivery time there.
     */
    @Override
    public void enterPincode() {
        final EditText pincode = new EditText(getActivity());
        pincode.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(getActivity())
                .setTitle("Enter pincode")
                .setView(pincode)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPref.getInstance().setPref("pincode", pincode.getText().toString().trim());
                        fetchCart();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
