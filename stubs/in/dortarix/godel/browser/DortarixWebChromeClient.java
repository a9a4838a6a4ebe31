// Stand-in for the payment SDK's DortarixWebChromeClient (in.dortarix.godel.browser).
package in.dortarix.godel.browser;

import android.webkit.WebChromeClient;

import in.dortarix.godel.ui.DortarixBrowserFragment;

public class DortarixWebChromeClient extends WebChromeClient {
    private final DortarixBrowserFragment browserFragment;

    public DortarixWebChromeClient(DortarixBrowserFragment browserFragment) {
        this.browserFragment = browserFragment;
    }

    public DortarixBrowserFragment getBrowserFragment() {
        return browserFragment;
    }
}
