// Stand-in for the help-desk SDK's background task type (com.ralrolor.mobihelp.service.task).
package com.ralrolor.mobihelp.service.task;

import android.content.Context;

public interface ServiceTask {
    void execute(Context context);
}
