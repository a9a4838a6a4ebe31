/*
 * Describes one order (amount, currency, timestamp, description, merchant reference, lists of
 * items and addresses, and extra string pairs) and turns it into the JSONObject that
 * DortarixLaterParams nests under "orderDetails". getOrderDetailsJSON calls Item.getItemJSON and
 * Address.getAddressJSON for each list element and gathers the results into arrays. Amount is
 * always written; the other fields are written only when non-null.
 */
package in.dortarix.juspaylater;

import in.dortarix.godel.util.DortarixLogger;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetails implements Serializable {
    private double amount;

    /**
     * Defaults to "Rs", so "currency" is sent even when never set; setting it to null omits the
     * key.
     */
    private String currency = "Rs"; // currency's default value would be "Rs"

    private List<Address> addresses;

    private List<Item> items;

    private Date consumptionTime;

    private Map<String, String> udfParameters = null;

    private String description;

    private String merchantTxnRef;

    private final String logTag = OrderDetails.class.getName();


    @SuppressWarnings("unused")
    public double getAmount() {
        return amount;
    }

    @SuppressWarnings("unused")
    public void setAmount(double amount) {
        this.amount = amount;
    }

    @SuppressWarnings("unused")
    public List<Address> getAddresses() {
        return addresses;
    }

    @SuppressWarnings("unused")
    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    @SuppressWarnings("unused")
    public List<Item> getItems() {
        return items;
    }

    @SuppressWarnings("unused")
    public void setItems(List<Item> items) {
        this.items = items;
    }

    @SuppressWarnings("unused")
    public Date getConsumptionTime() {
        return consumptionTime;
    }

    @SuppressWarnings("unused")
    public void setConsumptionTime(Date consumptionTime) {
        this.consumptionTime = consumptionTime;
    }

    @SuppressWarnings("unused")
    public Map<String, String> getUdfParameters() {
        return udfParameters;
    }

    @SuppressWarnings("unused")
    public void setUdfParameters(Map<String, String> udfParameters) {
        this.udfParameters = udfParameters;
    }

    @SuppressWarnings("unused")
    public String getCurrency() {
        return currency;
    }

    @SuppressWarnings("unused")
    public void setCurrency(String currency) {
        this.currency = currency;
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
    public String getMerchantTxnRef() {
        return merchantTxnRef;
    }

    @SuppressWarnings("unused")
    public void setMerchantTxnRef(String merchantTxnRef) {
        this.merchantTxnRef = merchantTxnRef;
    }

    public JSONObject getOrderDetailsJSON() {
        JSONObject orderDetailsJSON = null;
        try {
            orderDetailsJSON = new JSONObject();
            // A primitive, so an unset amount is sent as 0.0; a NaN or infinite amount makes
            // org.json throw, and the whole method then returns null.
            orderDetailsJSON.put("amount", amount);
            if (consumptionTime != null)
                orderDetailsJSON.put("consumptionTime", getConsumptionTime().toString());
            if (getDescription() != null)
                orderDetailsJSON.put("description", getDescription());
            if (getMerchantTxnRef() != null)
                orderDetailsJSON.put("merchantTxnRef", getMerchantTxnRef());
            if (currency != null)
                orderDetailsJSON.put("currency", getCurrency());

            if (getItems() != null) {
                JSONArray itemsJSON = new JSONArray();
                // Elements whose builder failed are skipped, so three items where one has a NaN
                // price give an array of two; a null element in the list throws here and nulls the
                // whole result.
                for (Item item : items) {
                    JSONObject itemJSON = item.getItemJSON();
                    if (itemJSON != null)
                        itemsJSON.put(itemJSON);
                }
                // An empty list still yields an empty "items" array, whereas a null list omits the
                // key.
                orderDetailsJSON.put("items", itemsJSON);
            }

            if (getAddresses() != null) {
                JSONArray addressesJSON = new JSONArray();
                for (Address address : addresses) {
                    JSONObject addressJSON = address.getAddressJSON();
                    if (addressJSON != null)
                        addressesJSON.put(addressJSON);
                }
                orderDetailsJSON.put("addresses", addressesJSON);
            }

            if (getUdfParameters() != null) {
                getUdfParameters();
                JSONObject udfParams = new JSONObject();
                // Null keys and null values are skipped per entry, as in Item and
                // DortarixLaterParams.
                for (Map.Entry<String, String> kvPair : getUdfParameters().entrySet()) {
                    if (kvPair.getKey() != null && kvPair.getValue() != null)
                        udfParams.put(kvPair.getKey(), kvPair.getValue());
                }
                orderDetailsJSON.put("udfParams", udfParams);
            }
        } catch (Exception e) {
            DortarixLogger.logException(logTag, "Exception while constructing order Details json ", e);
            // Logged and nulled so DortarixLaterParams leaves out "orderDetails" entirely instead
            // of sending a partial object.
            orderDetailsJSON = null;
        }
        return orderDetailsJSON;
    }

}
