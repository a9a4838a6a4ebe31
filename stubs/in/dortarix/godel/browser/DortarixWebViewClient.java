// Stand-in for the payment SDK's DortarixWebViewClient (in.dortarix.godel.browser).
package in.dortarix.godel.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;
import in.dortarix.godel.util.DortarixLogger;

public class DortarixWebViewClient extends WebViewClient {
    private static final String LOG_TAG = DortarixWebViewClient.class.getName();
    private final DortarixWebView webView;
    private final DortarixBrowserFragment browserFragment;

    public DortarixWebViewClient(DortarixWebView webView, DortarixBrowserFragment browserFragment) {
        this.webView = webView;
        this.browserFragment = browserFragment;
    }

    public DortarixWebView getWebView() {
        return webView;
    }

    public DortarixBrowserFragment getBrowserFragment() {
        return browserFragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DortarixLogger.logMessage(LOG_TAG, "Page started: " + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        DortarixLogger.logMessage(LOG_TAG, "Page finished: " + url);
        super.onPageFinished(view, url);
    }
}
