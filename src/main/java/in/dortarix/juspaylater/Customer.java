/*
 * Holds customer contact fields as optional strings and serializes them for DortarixLaterParams,
 * which places the result under "customerInfo". Keys are written only for non-null fields, so an
 * unset field is absent rather than sent as a JSON null.
 */
package in.dortarix.juspaylater;

import in.dortarix.godel.util.DortarixLogger;

import java.io.Serializable;

import org.json.JSONObject;

public class Customer implements Serializable{
    private String email;

    private String id;

    private String mobileNumber;

    private String firstName;

    private String lastName;

    private final String logTag = Customer.class.getName();

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Returns a new object on every call; on any exception it logs and returns null, and the
     * caller then omits "customerInfo" entirely.
     */
    public JSONObject getCustomerJSON() {
        JSONObject customerInfo = null;
        try {
            customerInfo = new JSONObject();
            // String.valueOf on a String that is already non-null returns the same text, so the
            // email is written exactly as set.
            if(getEmail() != null)
                customerInfo.put("email",String.valueOf(getEmail()));
            if(getId() != null)
                customerInfo.put("id", getId());
            if(getFirstName() != null)
                customerInfo.put("firstName", getFirstName());
            if(getLastName() != null)
                customerInfo.put("lastName",getLastName());
            if(getMobileNumber() != null)
                customerInfo.put("mobileNumber",getMobileNumber());
        } catch (Exception e) {
           DortarixLogger.logException(logTag, "Error while getting customerInfo ",e);
           customerInfo = null;
        }
        return customerInfo;
    }
}
