// Stand-in for the help-desk SDK's unread count task (com.ralrolor.mobihelp): counts the unread
// notes kept in the SDK's database and hands the count to the callback on the main thread.
package com.ralrolor.mobihelp;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrolor.mobihelp.storage.TicketDao;

class UnreadCountTask implements Runnable {
    private final Context context;
    private final UnreadUpdatesCallback callback;

    UnreadCountTask(Context context, UnreadUpdatesCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        MobihelpCallbackStatus status = MobihelpCallbackStatus.STATUS_SUCCESS;
        int count;
        if (context != null) {
            TicketDao ticketDao = null;
            try {
                ticketDao = new TicketDao(context);
                Cursor cursor = ticketDao.queryUnreadCount();
                count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                cursor.close();
                Mobihelp.userPrefs.setUnreadCount(count);
            } catch (RuntimeException e) {
                Log.e("MOBIHELP", "Could not count unread notes", e);
                status = MobihelpCallbackStatus.STATUS_FAILURE;
                count = Mobihelp.getUnreadCount(context);
            } finally {
                if (ticketDao != null) {
                    ticketDao.close();
                }
            }
        } else {
            count = Mobihelp.getUnreadCount(null);
        }
        final MobihelpCallbackStatus resultStatus = status;
        final int unreadCount = count;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultStatus, unreadCount);
            }
        });
    }
}
