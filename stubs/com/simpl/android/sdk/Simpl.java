// Stand-in for Simpl's entry point (com.simpl.android.sdk.Simpl), a pay-later service. Billing
// stand-in: it approves no user and takes no payment.
package com.simpl.android.sdk;

public class Simpl {
    private static Simpl instance;
    private boolean sandboxMode;

    private Simpl() {
    }

    public static synchronized Simpl getInstance() {
        if (instance == null) {
            instance = new Simpl();
        }
        return instance;
    }

    public void runInSandboxMode() {
        sandboxMode = true;
    }

    public boolean isInSandboxMode() {
        return sandboxMode;
    }

    public SimplUserApprovalRequest isUserApproved(SimplUser user) {
        return new SimplUserApprovalRequest(user);
    }
}
