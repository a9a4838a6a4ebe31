package com.selbedex.android.chat;

import com.selbedex.android.model.Product;

/**
 * Lets a product page opened from the chat hand its product back and ask for it to be bought.
 */
public interface ItemBuyCallback {
    void setDetails(Product product);

    void buy();
}
