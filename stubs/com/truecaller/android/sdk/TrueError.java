// Stand-in for the Truecaller SDK's TrueError.
package com.truecaller.android.sdk;

public class TrueError {

    public static final int ERROR_TYPE_INTERNAL = 0;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
