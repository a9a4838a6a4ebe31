// Stand-in for the help-desk SDK's UnreadUpdatesCallback (com.ralrolor.mobihelp).
package com.ralrolor.mobihelp;

public interface UnreadUpdatesCallback {
    /** Called on the main thread with the number of unread notes. */
    void onResult(MobihelpCallbackStatus status, Integer unreadCount);
}
