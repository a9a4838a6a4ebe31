// Stand-in for the payment SDK's safe-browser callback (in.dortarix.juspaysafe).
package in.dortarix.juspaysafe;

import android.webkit.WebView;

import org.json.JSONObject;

public abstract class BrowserCallback {
    /** An end URL was reached. */
    public abstract void endUrlReached(String url);

    /** An end URL was reached, with the payment's data. */
    public void endUrlReached(WebView webView, JSONObject data) {
    }

    /** The payment was left unfinished. */
    public abstract void ontransactionAborted();

    /** The payment was left unfinished, with the payment's data. */
    public void onTransactionAborted(JSONObject data) {
        ontransactionAborted();
    }
}
