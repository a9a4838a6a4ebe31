/*
 * Exposes methods to JavaScript in a WebView through the JavascriptInterface annotation, linking
 * page scripts to the hosting browser fragment, its DortarixLater, the analytics tracker and a
 * key-value store. These methods are called on a WebView background thread, so those that touch
 * the dialog or fragment post their work with runOnUiThread and return at once. The query methods
 * instead answer synchronously on the calling thread.
 */
package in.dortarix.juspaylater;

import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.KeyValueStore;

import java.util.Date;

public class JPLInterface {
    private static final String logTag = JPLInterface.class.getName();

    private DortarixBrowserFragment browserFragment;

    private DortarixLater dortarixLater;

    private KeyValueStore sharedPrefs;

    /**
     * browserFragment must be non-null here, since its host activity is read at once to create the
     * key-value store.
     */
    public JPLInterface(DortarixBrowserFragment browserFragment, DortarixLater dortarixLater) {
        this.browserFragment = browserFragment;
        this.dortarixLater = dortarixLater;
        this.sharedPrefs = new KeyValueStore(browserFragment.getHostActivity());
    }

    @android.webkit.JavascriptInterface
    public void hideDialog() {
        browserFragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the DortarixLater passed to the constructor, whereas the other methods
                // fetch it from browserFragment at call time; a null one is reported to the
                // tracker as an error rather than throwing.
                if(dortarixLater != null)
                    dortarixLater.hideDialog();
                else
                    GodelTracker.getInstance().trackError("Couldn't hide jplDialog as dortarixLater was null in JPLInterface");
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void showCancelTransactionDialog() {
        // Log the event
        Event cancelEvent = new Event()
                .label("jpl_dialog_cancel")
                .value("show")
                .action(Event.Action.INFO)
                .category(Event.Category.UI);
        GodelTracker.getInstance().trackEvent(cancelEvent);

        // The event is tracked on the calling thread before the dialog is posted, so it is
        // recorded even though the dialog appears later on the UI thread.
        browserFragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(browserFragment != null)
                    browserFragment.showBackButtonDialog();
                else
                    GodelTracker.getInstance().trackError("Couldn't show backbutton dialog as browserFragment was null in JPLInterface");
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void cancelPayment() {
        // Both hideDialog's work and exitPayment are posted to the UI thread in that order, so the
        // dialog is dismissed before the payment exits.
        hideDialog();

        // Log the event
        Event onJPLEvent = new Event()
                .label("jpl")
                .value("jpl_cancel_payment")
                .action(Event.Action.INFO)
                .category(Event.Category.UI);
        GodelTracker.getInstance().trackEvent(onJPLEvent);

        browserFragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DortarixLogger.logMessage(logTag, "Backbutton - Showing Dialog from AcsInterface");
                browserFragment.exitPayment();
            }
        });
    }

    @android.webkit.JavascriptInterface
    public String getJPLResponse(String allLinks) {
        // Runs synchronously on the bridge thread so the string can be handed back to the page;
        // null is returned when the fragment or its DortarixLater is missing.
        if (browserFragment != null && browserFragment.getDortarixLater() != null)
            return browserFragment.getDortarixLater().getJPLResponse(allLinks);
        else
            return null;
    }

    @android.webkit.JavascriptInterface
    public void loadPaylaterFlow() {
        // If any of these objects is missing, the request is dropped: nothing is posted and
        // nothing is tracked.
        if(browserFragment != null && browserFragment.getHostActivity() !=null && browserFragment.getDortarixLater()!=null) {
            browserFragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    browserFragment.getDortarixLater().loadPaylaterFlow();
                }
            });
        }
    }

    @android.webkit.JavascriptInterface
    public void getTimeout(final String timeout) {
        if(browserFragment != null && browserFragment.getHostActivity() !=null && browserFragment.getDortarixLater()!=null) {
            browserFragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    browserFragment.getDortarixLater().handleTimeout(timeout);
                }
            });
        }
    }

    @android.webkit.JavascriptInterface
    public boolean isEligibleForJPL() {
        // Reports false rather than failing when the fragment or DortarixLater is missing, so page
        // code treats an unavailable bridge as not eligible.
        if (browserFragment != null && browserFragment.getDortarixLater() != null)
            return browserFragment.getDortarixLater().isEligibleForJPL();
        else
            return false;
    }

    @android.webkit.JavascriptInterface
    public boolean isShowingJPLDialog() {
        if(browserFragment != null && browserFragment.getDortarixLater()!= null)
            return browserFragment.getDortarixLater().isShowingJPLDialog();
        else
            return false;
    }

    @android.webkit.JavascriptInterface
    public void trackJsInfo(String action, String label){
        Event infoEvent = new Event()
                .category(Event.Category.GODEL)
                .action(Event.Action.INFO)
                .label(action)
                .value(label);
        GodelTracker.getInstance().trackEvent(infoEvent);
    }

    @android.webkit.JavascriptInterface
    public void trackJsError(String error){
        DortarixLogger.e(logTag, error);
        GodelTracker.getInstance().trackErrorWithTime(new Date(), error);
    }

    /**
     * Unlike trackJsInfo, which fixes the action to INFO and uses its two arguments as label and
     * value, this sets a free-form action name chosen by the page.
     */
    @android.webkit.JavascriptInterface
    public void trackEvent(String action, String label, String value) {
        Event event = new Event()
                .category(Event.Category.GODEL)
                .actionName(action)
                .label(label)
                .value(value);
        GodelTracker.getInstance().trackEvent(event);
    }

    @android.webkit.JavascriptInterface
    public void addDataToSharedPrefs(String key, String value) {
        if (sharedPrefs != null) {
            sharedPrefs.write(key, value);
        }
    }

    @android.webkit.JavascriptInterface
    public String getDataFromSharedPrefs(String key) {
        if (sharedPrefs != null) {
            // Passes "" as the fallback for a missing key; null is returned only when no store
            // exists.
            return sharedPrefs.read(key, "");
        }
        return null;
    }

    @android.webkit.JavascriptInterface
    public void clearLogStore() {
        GodelTracker.getInstance().clearLogStore();
    }
}
