// Stand-in for the payment SDK's pay-later flow (in.dortarix.juspaylater). Billing stand-in: no
// one is eligible to pay later, and its dialog is never shown.
package in.dortarix.juspaylater;

import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.util.DortarixLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DortarixLater {
    private static final String LOG_TAG = DortarixLater.class.getName();
    private final DortarixBrowserFragment browserFragment;
    private final DortarixLaterParams params;

    public DortarixLater(DortarixBrowserFragment browserFragment, DortarixLaterParams params) {
        this.browserFragment = browserFragment;
        this.params = params;
    }

    public DortarixLaterParams getParams() {
        return params;
    }

    public boolean isEligibleForJPL() {
        return false;
    }

    public boolean isShowingJPLDialog() {
        return false;
    }

    public void hideDialog() {
    }

    public void loadPaylaterFlow() {
        DortarixLogger.logMessage(LOG_TAG, "Pay later is not available");
    }

    public void handleTimeout(String timeout) {
        DortarixLogger.logMessage(LOG_TAG, "Pay later timeout " + timeout + " ignored: pay later is not available");
    }

    /** Answers that the user is not eligible. */
    public String getJPLResponse(String allLinks) {
        try {
            return new JSONObject().put("eligible", false).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
