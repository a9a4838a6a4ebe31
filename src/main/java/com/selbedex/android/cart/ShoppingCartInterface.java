/*
 * Declares a single method through which a ShoppingCart is passed to implementers.
 */
package com.selbedex.android.cart;

import especial.core.model.ShoppingCart;

public interface ShoppingCartInterface {
    void update(ShoppingCart shoppingCart);
}
