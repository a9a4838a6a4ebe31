/*
 * One order line item with id, category, price, unit, quantity, sku, description and extra string
 * pairs, serialized by getItemJSON for OrderDetails, which puts each result into its "items"
 * array. Price and quantity are primitives and so are always written, defaulting to 0.0 when never
 * set; the string fields and the map appear only when non-null.
 */
package in.dortarix.juspaylater;

import in.dortarix.godel.util.DortarixLogger;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class Item implements Serializable {
    private String id;

    private String category;

    private double price;

    /**
     * Null by default, so "unit" is omitted unless a value is set.
     */
    private String unit = null;

    private double quantity;

    private String sku;

    private String description = null;

    private Map<String, String> udfParameters = null;

    private final String logTag = Item.class.getName();


    @SuppressWarnings("unused")
    public String getId() {
        return id;
    }

    @SuppressWarnings("unused")
    public void setId(String id) {
        this.id = id;
    }

    @SuppressWarnings("unused")
    public String getCategory() {
        return category;
    }

    @SuppressWarnings("unused")
    public void setCategory(String category) {
        this.category = category;
    }

    @SuppressWarnings("unused")
    public double getPrice() {
        return price;
    }

    @SuppressWarnings("unused")
    public void setPrice(double price) {
        this.price = price;
    }

    @SuppressWarnings("unused")
    public String getUnit() {
        return unit;
    }

    @SuppressWarnings("unused")
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @SuppressWarnings("unused")
    public double getQuantity() {
        return quantity;
    }

    @SuppressWarnings("unused")
    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @SuppressWarnings("unused")
    public String getSku() {
        return sku;
    }

    @SuppressWarnings("unused")
    public void setSku(String sku) {
        this.sku = sku;
    }

    @SuppressWarnings("unused")
    public String getDescription() {
        return description;
    }

    @SuppressWarnings("unused")
    public void setDescription(String description) {
        this.description = description;
    }

    @SuppressWarnings("unused")
    public Map<String, String> getUdfParameters() {
        return udfParameters;
    }

    @SuppressWarnings("unused")
    public void setUdfParameters(Map<String, String> udfParameters) {
        this.udfParameters = udfParameters;
    }

    /**
     * Creates a new object per call. Any exception, for example org.json rejecting a non-finite
     * double such as a price of NaN, is logged and turns the result into null, which makes
     * OrderDetails skip this item while keeping the others.
     */
    public JSONObject getItemJSON() {
        JSONObject itemJSON = null;
        try {
            itemJSON = new JSONObject();
            // Written unconditionally, so an item with no price set is sent with price 0.0 rather
            // than without the key.
            itemJSON.put("price", price);
            itemJSON.put("quantity", quantity);
            if (getId() != null)
                itemJSON.put("id", getId());
            if (getUnit() != null)
                itemJSON.put("unit", unit);
            if (getCategory() != null)
                itemJSON.put("category", getCategory());
            if (getSku() != null)
                itemJSON.put("sku", getSku());
            if (getDescription() != null)
                itemJSON.put("description", getDescription());
            // When the map is set, entries with a null key or value are dropped, so a map of
            // {"a":"1","b":null} yields "udfParams": {"a":"1"}; an empty map still yields an empty
            // object.
            if (getUdfParameters() != null) {
                getUdfParameters();
                JSONObject udfParams = new JSONObject();
                for (Map.Entry<String, String> kvPair : getUdfParameters().entrySet()) {
                    if (kvPair.getKey() != null && kvPair.getValue() != null)
                        udfParams.put(kvPair.getKey(), kvPair.getValue());
                }
                itemJSON.put("udfParams", udfParams);
            }
        } catch (Exception e) {
            DortarixLogger.logException(logTag, "Error while constructing item json", e);
            itemJSON = null;
        }
        return itemJSON;
    }

}
