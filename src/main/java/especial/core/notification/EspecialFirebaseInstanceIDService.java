/*
 * Reacts to Firebase instance-ID token refreshes by posting the new token, together with device
 * info, to the server's notification-ID endpoint. onTokenRefresh compares the token with the one
 * saved under NOTIFICATION_REG_ID and calls sendRegistrationToServer only when it differs. The
 * server reply then decides whether the token is saved locally. Because the token is saved only
 * for non-guest replies, a guest's token is posted again on every later refresh.
 */
package especial.core.notification;

import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.okhttp.HttpCon;
import com.selbedex.android.util.DeviceInfoUtil;
import especial.core.util.Logger;
import especial.core.util.SharedPref;
import especial.core.util.URLs;

import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class EspecialFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // getToken can return null when no token has been issued yet; the null check below then
        // skips sending.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.d("FCM Registration Refreshed token: " + refreshedToken);

        // Only send the token when it differs from the stored one
        if (refreshedToken != null && (SharedPref.getInstance().getPref("NOTIFICATION_REG_ID") == null
                || !SharedPref.getInstance().getPref("NOTIFICATION_REG_ID").equals(refreshedToken))) {
            sendRegistrationToServer(refreshedToken);
            Logger.i("FCM Registration :sending reg token to server");
        }
    }

    /**
     * Builds the body {"mobile_app_user": {device info..., "notification_reg_id": regId}} and
     * posts it. The returned true is constant and says nothing about the outcome, which arrives
     * later in the callback.
     */
    public static boolean sendRegistrationToServer(final String regId) {
        HashMap params = new HashMap();
        HashMap mobile_app_user = DeviceInfoUtil.getDeviceInfo(null);
        mobile_app_user.put("notification_reg_id", regId);
        params.put("mobile_app_user", new JSONObject(mobile_app_user));

        HttpCon.getInstance().post(Uri.parse(URLs.STORE_NOTIF_ID), new JSONObject(params), new HttpCon.HttpConCallback() {
            @Override
            public void success(int responseCode, Object response, Request request) {
                try {
                    JSONObject json = JSONObjectInstrumentation.init(response.toString());
                    // getBoolean throws JSONException if is_guest is missing or not a boolean; the
                    // catch below only logs it, so nothing is saved.
                    boolean is_guest = json.getBoolean("is_guest");
                    if (!is_guest) {
                        // These keys are read back by NotifUtil.isDeviceHasValidGCMRegistrationId,
                        // which treats the id as valid only if it was stored within 48 hours and
                        // APP_UPDATED is not true.
                        SharedPref.getInstance().setPref("NOTIFICATION_REG_ID", regId);
                        SharedPref.getInstance().setPref("APP_UPDATED", false);
                        SharedPref.getInstance().setPref("REGISTRATION_ID_LAST_STORED_TIME", System.currentTimeMillis());
                        SharedPref.getInstance().setPref("REGISTERED_APP_VERSION", 1);
                        Logger.i("FCM Registration :Registration to server is succesfully done for is users");

                    } else {
                        Logger.i("FCM Registration :Registration to server is succesfully done for is guest");
                    }
                    Logger.i("result for fcm registration");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.i("FCM Registration :Json exception");
                }
            }

            // Error statuses and failed requests are ignored, so nothing is saved and a later
            // onTokenRefresh sends the same token again.
            @Override
            public void error(int sc) {

            }

            @Override
            public void failed() {

            }
        },null);

        return true;
    }
}
