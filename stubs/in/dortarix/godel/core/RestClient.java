// Stand-in for the payment SDK's RestClient (in.dortarix.godel.core). Billing stand-in: the payment
// gateway cannot be reached from here, so every call fails and no payment is ever confirmed.
package in.dortarix.godel.core;

import java.io.IOException;
import java.util.Map;

public class RestClient {
    public byte[] postData(String url, Map<String, String> params) throws IOException {
        throw new IOException("The payment gateway stand-in cannot reach " + url);
    }
}
