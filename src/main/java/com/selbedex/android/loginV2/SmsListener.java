package com.selbedex.android.loginV2;

/**
 * Receives the text of an SMS that SmsReceiver picked up.
 */
public interface SmsListener {
    void messageReceived(String messageText);
}
