// Stand-in for the Branch SDK's BranchError.
package io.branch.referral;

public class BranchError {

    public static final int ERR_BRANCH_NO_CONNECTIVITY_STATUS = -113;

    private final String message;
    private final int errorCode;

    public BranchError(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
