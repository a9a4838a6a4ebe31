// Stand-in for the help-desk SDK's StatusMessage (com.ralrolor.mobihelp.util).
package com.ralrolor.mobihelp.util;

public enum StatusMessage {
    ACCOUNT_SUSPENDED("The help desk account of this app is suspended"),
    APP_DELETED("This app has been deleted from the help desk");

    private final String message;

    StatusMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
