/*
 * Logs the body and sender of each part of an incoming SMS, decoded from the raw PDUs stored under
 * the "pdus" extra. A patch registered for onReceive replaces this handling.
 */
package com.selbedex.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class SMSReceiver extends BroadcastReceiver {
    public static final String SMS_BUNDLE = "pdus";

    @Override
    public void onReceive(Context context, Intent intent) {
        Patch patch = EvdezoCrashReporter
                .getPatch(SMSReceiver.class, "onReceive", Context.class, Intent.class);
        if (null != patch) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(SMSReceiver.this).setArguments(new Object[]{context, intent})
                    .toPatchJoinPoint());
            return;
        }
        Bundle bundle = intent.getExtras();
        // An intent without extras logs nothing.
        if (bundle != null) {Log.d("intentextra is ", bundle.toString());
            // The extra holds one byte-array PDU per message part, so a long text arrives as
            // several parts, each decoded and logged separately.
            Object[] pdus = (Object[]) bundle.get(SMS_BUNDLE);
            String msg_from = "";
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String message = sms.getMessageBody().toString();
                String number = sms.getOriginatingAddress();
                // Two lines are appended per part. For example, two parts from one sender give
                // 'SMS From: number', body one, 'SMS From: number', body two.
                msg_from += "SMS From: " + number + "\n";
                msg_from += message + "\n";
                Log.d("SMS Receiver", " message received is " + message + " from " + number);
            }
        }
    }
}
