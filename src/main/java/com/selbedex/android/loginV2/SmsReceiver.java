/*
 * Receives SMS broadcasts and passes the body of each message part to one static listener set
 * through bindListener. Each PDU in the pdus extra is decoded on its own, so a multipart SMS
 * reaches the listener as several calls. Any exception, such as a missing extras bundle, is
 * swallowed.
 */
package com.selbedex.android.loginV2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static and shared by all receiver instances. A later bindListener replaces the earlier
     * listener, and binding null stops delivery.
     */
    private static SmsListener mListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // Get the SMS message.
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs;
            // Retrieve the SMS message received.
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus != null) {
                // Fill the msgs array.
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    // Convert Object array.
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String message = msgs[i].getMessageBody();
                    if (mListener != null) {
                        mListener.messageReceived(message);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
