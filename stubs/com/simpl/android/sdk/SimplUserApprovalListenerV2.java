// Stand-in for Simpl's SimplUserApprovalListenerV2 (com.simpl.android.sdk).
package com.simpl.android.sdk;

public interface SimplUserApprovalListenerV2 {
    void onSuccess(boolean isApproved, String message, boolean isMerchantEnabled);

    void onError(Throwable error);
}
