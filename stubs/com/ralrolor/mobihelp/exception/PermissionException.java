// Stand-in for the help-desk SDK's PermissionException (com.ralrolor.mobihelp.exception).
package com.ralrolor.mobihelp.exception;

public class PermissionException extends Exception {
    public PermissionException(String message) {
        super(message);
    }
}
