// Stand-in for Simpl's user approval request (com.simpl.android.sdk). Billing stand-in: it asks no
// one and answers that the user is not approved.
package com.simpl.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class SimplUserApprovalRequest {
    private final SimplUser user;
    private final Map<String, String> params = new HashMap<String, String>();

    SimplUserApprovalRequest(SimplUser user) {
        this.user = user;
    }

    public SimplUserApprovalRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public SimplUser getUser() {
        return user;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void execute(SimplUserApprovalListenerV2 listener) {
        listener.onSuccess(false, "Simpl is not available: the user is not approved", false);
    }
}
