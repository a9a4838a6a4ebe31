// Stand-in for the payment SDK's DortarixWebView (in.dortarix.godel.ui): the web view of the
// payment browser.
package in.dortarix.godel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DortarixWebView extends WebView {
    public DortarixWebView(Context context) {
        super(context);
    }

    public DortarixWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
