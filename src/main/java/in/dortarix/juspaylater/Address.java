/*
 * Holds one address as optional string fields and turns them into a JSONObject for OrderDetails,
 * which collects one such object per address into its "addresses" array. Only non-null fields
 * become keys, so an address with just a city set yields an object holding only "city".
 */
package in.dortarix.juspaylater;

import in.dortarix.godel.util.DortarixLogger;

import java.io.Serializable;

import org.json.JSONObject;

public class Address implements Serializable {
    private String type;

    private String street;

    private String city;

    private String state;

    private String pincode;

    private final String logTag = Address.class.getName();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    /**
     * Builds a fresh object on each call, so setting fields later does not change an object
     * returned earlier. Any exception is logged and null is returned rather than a partial object,
     * and OrderDetails then leaves this address out of its array.
     */
    public JSONObject getAddressJSON() {
        JSONObject addressJSON = null;
        try {
            addressJSON = new JSONObject();
            if(getType() != null)
                addressJSON.put("type",getType());
            if(getPincode() !=null)
                addressJSON.put("pincode",pincode);
            if(getState() != null)
                addressJSON.put("state",getState());
            if(getCity() != null)
                addressJSON.put("city",getCity());
            if(getStreet() != null )
                addressJSON.put("street",getStreet());
        } catch (Exception e) {
            DortarixLogger.logException(logTag, "Error while constructing item json", e);
            addressJSON = null;
        }
        return addressJSON;
    }
}
