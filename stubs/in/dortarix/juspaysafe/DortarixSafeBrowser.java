// Stand-in for the payment SDK's safe browser (in.dortarix.juspaysafe). Billing stand-in: the
// payment gateway cannot be opened here, so every payment started ends as aborted, unpaid.
package in.dortarix.juspaysafe;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.util.DortarixLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DortarixSafeBrowser {
    private static final String LOG_TAG = DortarixSafeBrowser.class.getName();
    private static String[] endUrls = new String[0];

    private DortarixSafeBrowser() {
    }

    public static void setEndUrls(String[] urls) {
        endUrls = urls == null ? new String[0] : urls.clone();
    }

    public static String[] getEndUrls() {
        return endUrls.clone();
    }

    public static void start(Activity activity, final BrowserParams params, final BrowserCallback callback) {
        DortarixLogger.logMessage(LOG_TAG, "Payment gateway not available: " + params.getUrl() + " is not opened");
        GodelTracker.getInstance().trackPaymentStatus(params.getTransactionId(), GodelTracker.PaymentStatus.FAILURE);
        final JSONObject data = new JSONObject();
        try {
            data.put("transaction_id", params.getTransactionId());
            data.put("inferred_payment_status", GodelTracker.PaymentStatus.FAILURE.name());
            data.put("reason", "The payment gateway is not available here");
        } catch (JSONException e) {
            DortarixLogger.logException(LOG_TAG, "Could not build the abort data", e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionAborted(data);
            }
        });
    }
}
