package com.selbedex.android.model;

import com.inmobi.ads.InMobiNative;

import especial.core.model.ProductList;

/**
 * A feed slot that holds a native ad instead of a product.
 */
public class ProductAds extends ProductList.Product {
    private InMobiNative inMobiNative;

    public ProductAds(InMobiNative inMobiNative) {
        this.inMobiNative = inMobiNative;
    }

    public InMobiNative getInMobiNative() {
        return inMobiNative;
    }
}
