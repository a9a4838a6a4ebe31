package com.selbedex.android.model;

import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.DeviceInfoUtil;
import com.selbedex.android.util.SharedPref;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * A shopper as other screens refer to one: by slug (used in lovelist URLs) and display name.
 */
public class User implements Serializable {
    private String slug;
    private String name;

    public User(String slug, String name) {
        this.slug = slug;
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the push registration id and sends it to the server with this device's details, as
     * {"mobile_app_user": {...device info..., "notification_reg_id": id}}.
     */
    public static void updateRegistrationId(String regId) {
        SharedPref.getInstance().setPref(SharedPref.NOTIFICATION_REG_ID, regId);
        HashMap<String, String> deviceInfo = DeviceInfoUtil.getDeviceInfo(null);
        deviceInfo.put("notification_reg_id", regId);
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("mobile_app_user", new JSONObject(deviceInfo));
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");
        HttpClientHelper.getInstance().request(1, "mobile_app_users.json", headers, new JSONObject(body).toString(), null);
    }
}
