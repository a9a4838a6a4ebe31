// Stand-in for the payment SDK's safe-browser parameters (in.dortarix.juspaysafe).
package in.dortarix.juspaysafe;

import java.util.Map;

public class BrowserParams {
    private String clientId;
    private String merchantId;
    private String transactionId;
    private String customerId;
    private String customerEmail;
    private String customerPhoneNumber;
    private String displayNote;
    private String remarks;
    private String url;
    private String postData;
    private Map<String, String> customParameters;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        this.customerPhoneNumber = customerPhoneNumber;
    }

    public void setDisplayNote(String displayNote) {
        this.displayNote = displayNote;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void setCustomParameters(Map<String, String> customParameters) {
        this.customParameters = customParameters;
    }
}
