/*
 * Receives the cart and checkout of a successful order, along with the isCod flag.
 */
package com.selbedex.android.cart;

import especial.core.model.Checkout;
import especial.core.model.ShoppingCart;

public interface CartCallback {
    public void orderSuccess(ShoppingCart shoppingCart, Checkout checkout, boolean isCod);
}
