// Stand-in for the payment SDK's dialog manager (in.dortarix.godel.ui.dialog): the dialog behind
// the secure-payment info button of the browser footer.
package in.dortarix.godel.ui.dialog;

import android.app.AlertDialog;

import in.dortarix.godel.ui.DortarixBrowserFragment;

public class DortarixSafeDialogManager {
    private final DortarixBrowserFragment browserFragment;

    private DortarixSafeDialogManager(DortarixBrowserFragment browserFragment) {
        this.browserFragment = browserFragment;
    }

    public static DortarixSafeDialogManager getInstance(DortarixBrowserFragment browserFragment) {
        return new DortarixSafeDialogManager(browserFragment);
    }

    public void showSecureInfoDialog() {
        if (browserFragment.getHostActivity() == null) {
            return;
        }
        new AlertDialog.Builder(browserFragment.getHostActivity())
                .setMessage("This payment browser is a stand-in: no payment can be made in it.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
