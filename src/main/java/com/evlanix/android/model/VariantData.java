/*
 * Holds one variant parsed from a JSON object: its key, id, selection flag, current and original
 * price, and an optional price breakdown keyed by name. The JSON constructor and parseJsonData
 * fill every field in one pass. The no-argument constructor leaves them at defaults until
 * parseJsonData is called.
 */
package com.evlanix.android.model;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariantData {

    /**
     * Null unless the JSON has a non-empty price_breakup object; it is built as a LinkedHashMap,
     * so iteration follows insertion order.
     */
    private HashMap<String, Integer> priceBreakUp;
    private boolean selected;
    private String variantKey;
    private String variantId;
    private int originalPrice;
    private int price;

    public VariantData(JSONObject dataObject, String variantKey) {
        // The selected flag returned here is discarded; read it later through isSelected.
        parseJsonData(dataObject, variantKey);
    }

    public VariantData() {}

    public boolean parseJsonData(JSONObject dataObject, String variantKey) {
        try {
            this.variantKey = variantKey;
            // A missing value becomes the text null, and parseBoolean gives true only for text
            // equal to true ignoring case.
            this.selected = Boolean.parseBoolean(dataObject.opt("selected") + "");
            this.variantId = dataObject.optString("variant_id");
            // Both prices must be integer text. A missing or non-numeric value throws
            // NumberFormatException, which the JSONException catch does not stop.
            this.price = Integer.parseInt(dataObject.optString("price"));
            this.originalPrice = Integer.parseInt(dataObject.opt("original_price") + "");

            JSONObject priceBreakUpObject = dataObject.optJSONObject("price_breakup");
            if (priceBreakUpObject != null) {
                JSONArray rewardNamesArray = priceBreakUpObject.names();
                if (rewardNamesArray != null && rewardNamesArray.length() > 0) {
                    priceBreakUp = new LinkedHashMap<String, Integer>();
                    for (int i=0; i < rewardNamesArray.length(); i++) {
                        // Each breakdown value is turned to text and read by Integer.valueOf, so a
                        // value of 50 under a key discount is stored as discount mapped to 50.
                        priceBreakUp.put(rewardNamesArray.get(i) + "",
                                Integer.valueOf(priceBreakUpObject.opt(rewardNamesArray.get(i) + "") + ""));
                    }
                }
            }
            // Returns the selection flag on success, and false when a JSONException stops parsing.
            return selected;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getVariantKey() {
        return variantKey;
    }

    public String getVariantId() {
        return variantId;
    }

    public int getPrice() {
        return price;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public HashMap<String, Integer> getPriceBreakUp() {
        return priceBreakUp;
    }

}
