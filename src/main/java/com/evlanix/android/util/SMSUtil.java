/*
 * Reads message bodies from the device SMS inbox and pulls a five-digit code out of them. getSMS
 * returns the bodies of matching messages oldest first, and getOTP walks that list from the newest
 * back to find a code for one order.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SMSUtil {

    /**
     * The sender is wrapped in % wildcards, so any address containing it matches; for example,
     * "BEDEX" matches "AD-SELBEDEX". Returns an empty list when the query gives a null cursor or
     * there is no body column.
     */
    public static List<String> getSMS(Context context, String sender) {
        Uri uri = Uri.parse("content://sms/inbox");
        String[] projection = new String[]{"address", "body", "date"};
        String where = "address like ?";
        String[] whereArgs = new String[]{"%" + sender + "%"};
        // Sorting by date ascending puts the newest message last, which getOTP relies on when it
        // scans backwards.
        Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, projection, where, whereArgs, "date ASC");
        List<String> messages = new ArrayList<>();
        if (cursor == null) {
            return messages;
        }
        int bodyIndex = cursor.getColumnIndex("body");
        if (bodyIndex >= 0 && cursor.moveToFirst()) {
            do {
                messages.add(cursor.getString(bodyIndex));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messages;
    }

    /**
     * Returns "" when no message holds a usable code. The sender text comes from the AppConfig key
     * sms_sender_name, with a fallback default.
     */
    public static String getOTP(Context context, String orderNumber) {
        List<String> messages = getSMS(context, AppConfig.getInstance().get("sms_sender_name", "SELBEDEX"));
        String text = "", otp = "";
        for (int i = messages.size() - 1; i >= 0; --i) {
            text = messages.get(i);
            if (text.contains(orderNumber) && text.contains("OTP")) {
                for (String word : text.split(" ")) {
                    // A word qualifies if it is all digits, optionally followed by one period.
                    // After the period is stripped it must be exactly five digits. For example,
                    // "48213." becomes "48213" and is accepted, "1234." becomes "1234" and is
                    // rejected, and "123456" is rejected.
                    if ((word.matches("[0-9]+") || word.matches("[0-9]+(\\.)")) && word.length() > 4) {
                        if (word.matches("[0-9]+(\\.)")) {
                            word = word.substring(0, word.length() - 1);
                        }
                        if (word.length() == 5) {
                            otp = word;
                            break;
                        }
                    }
                }
                // The first message that yields a code ends the search. Otherwise the scan moves
                // on to older messages.
                if (otp.length() > 0) {
                    return otp;
                }
            }
        }
        return otp;
    }
}
