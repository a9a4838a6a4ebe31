// Stand-in for the help-desk SDK's ClearUserDataTask (com.ralrolor.mobihelp.service.task): forgets
// the user's details, session data, tickets and notes.
package com.ralrolor.mobihelp.service.task;

import android.content.Context;

import com.ralrolor.mobihelp.storage.TicketDao;
import com.ralrolor.mobihelp.util.MobihelpSession;
import com.ralrolor.mobihelp.util.PreferenceStore;

public class ClearUserDataTask implements ServiceTask {
    @Override
    public void execute(Context context) {
        new PreferenceStore(context).clearUserData();
        MobihelpSession.getInstance(context).clear();
        TicketDao ticketDao = new TicketDao(context);
        try {
            ticketDao.clearUserData();
        } finally {
            ticketDao.close();
        }
    }
}
