// Stand-in for the help-desk SDK's MobihelpConfig (com.ralrolor.mobihelp): the help desk's address
// and the app's credentials for it.
package com.ralrolor.mobihelp;

public class MobihelpConfig {
    private final String domain;
    private final String appId;
    private final String appSecret;

    public MobihelpConfig(String domain, String appId, String appSecret) {
        this.domain = domain;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getDomain() {
        return domain;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
