// Stand-in for the Amplitude SDK's Revenue: one revenue entry.
package com.amplitude.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Revenue {

    private String productId;
    private int quantity = 1;
    private Double price;
    private String revenueType;

    public Revenue setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public Revenue setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public Revenue setPrice(double price) {
        this.price = price;
        return this;
    }

    public Revenue setRevenueType(String revenueType) {
        this.revenueType = revenueType;
        return this;
    }

    JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("$productId", productId);
            object.put("$quantity", quantity);
            object.put("$price", price);
            object.put("$revenueType", revenueType);
        } catch (JSONException e) {
            // only finite prices are ever set
        }
        return object;
    }
}
