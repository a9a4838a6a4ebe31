// Stand-in for the help-desk SDK's InitTask (com.ralrolor.mobihelp.service.task). The help desk
// cannot be reached from here, so the app is not registered with it; the config is kept.
package com.ralrolor.mobihelp.service.task;

import android.content.Context;

import com.ralrolor.mobihelp.MobihelpConfig;
import com.ralrolor.mobihelp.util.PreferenceStore;

public class InitTask implements ServiceTask {
    private final MobihelpConfig config;

    public InitTask(MobihelpConfig config) {
        this.config = config;
    }

    @Override
    public void execute(Context context) {
        new PreferenceStore(context).setConfig(config.getDomain(), config.getAppId());
    }
}
