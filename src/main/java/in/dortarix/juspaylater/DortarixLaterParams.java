/*
 * Top-level parameter bundle of merchant id, logo URL, an OrderDetails, a Customer and free-form
 * string pairs, assembled into one JSONObject by getDortarixLaterParamsJSON. That method calls
 * each nested object's own JSON builder, so the output is a tree whose order and item data come
 * from OrderDetails and Item, and whose customer data comes from Customer. Unset parts are left
 * out instead of being written as null.
 */
package in.dortarix.juspaylater;

import in.dortarix.godel.util.DortarixLogger;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class DortarixLaterParams implements Serializable {


    private String merchantId;

    private String logoUrl;

    private OrderDetails orderDetails;

    private Customer customer;

    /**
     * Starts null; while null, no "udfParams" key is emitted, but a map that is set and empty
     * still yields "udfParams": {}.
     */
    private Map<String, String> udfParameters = null;

    private final String logTag = DortarixLaterParams.class.getName();

    public Map<String, String> getUdfParameters() {
        return udfParameters;
    }

    public void setUdfParameters(Map<String, String> udfParameters) {
        this.udfParameters = udfParameters;
    }


    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }



    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }


    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
    }

    public JSONObject getDortarixLaterParamsJSON() {
        JSONObject dortarixLaterParamsJSON = null;
        try {
            dortarixLaterParamsJSON = new JSONObject();
            if (getMerchantId() != null)
                dortarixLaterParamsJSON.put("merchantId", getMerchantId());
            if (getLogoUrl() != null)
                dortarixLaterParamsJSON.put("merchantLogoUrl", getLogoUrl());
            if (getOrderDetails() != null) {
                JSONObject orderDetails = getOrderDetails().getOrderDetailsJSON();
                // A nested builder returns null after logging its own failure; that section is
                // dropped here, so one bad child does not void the whole bundle.
                if(orderDetails != null)
                    dortarixLaterParamsJSON.put("orderDetails", orderDetails);
            }
            if (getCustomer() != null) {
                JSONObject customerInfo = getCustomer().getCustomerJSON();
                if(customerInfo != null)
                    dortarixLaterParamsJSON.put("customerInfo", customerInfo);
            }
            if (getUdfParameters() != null) {
                getUdfParameters();
                JSONObject udfParams = new JSONObject();
                for (Map.Entry<String, String> kvPair : getUdfParameters().entrySet()) {
                    // Pairs with a null key or a null value are skipped one by one; the rest are
                    // copied as strings.
                    if (kvPair.getKey() != null && kvPair.getValue() != null)
                        udfParams.put(kvPair.getKey(), kvPair.getValue());
                }
                dortarixLaterParamsJSON.put("udfParams", udfParams);
            }
        } catch (Exception e) {
            DortarixLogger.logException(logTag, "Exception while constructing juspaylater params json ", e);
            dortarixLaterParamsJSON = null;
        }
        return dortarixLaterParamsJSON;
    }
}
