// Stand-in for the help-desk SDK's MobihelpCallbackStatus (com.ralrolor.mobihelp).
package com.ralrolor.mobihelp;

public enum MobihelpCallbackStatus {
    STATUS_SUCCESS,
    STATUS_FAILURE
}
