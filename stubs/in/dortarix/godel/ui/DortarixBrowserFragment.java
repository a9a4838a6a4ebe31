// Stand-in for the payment SDK's browser fragment (in.dortarix.godel.ui). Billing stand-in: it does
// not open the payment gateway. It shows that no payment can be made here, and leaving it ends the
// payment as cancelled; nothing is ever paid.
package in.dortarix.godel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.browser.DortarixWebChromeClient;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.core.PaymentDetails;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.juspaylater.DortarixLater;
import in.dortarix.juspaylater.DortarixLaterParams;

public class DortarixBrowserFragment extends Fragment {
    private static final String LOG_TAG = DortarixBrowserFragment.class.getName();
    static final String NOT_PAID_MESSAGE = "The payment gateway is not available here. No payment has been made.";

    private DortarixWebView webView;
    private DortarixLater dortarixLater;
    private PaymentDetails paymentDetails;

    /** The real SDK warms up its connection to the gateway here; the stand-in opens none. */
    public static void openDortarixConnection(Context context) {
        DortarixLogger.logMessage(LOG_TAG, "No connection to the payment gateway is opened by the stand-in");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        paymentDetails = new PaymentDetails(arguments);
        DortarixLaterParams paylaterParams = arguments == null ? null : (DortarixLaterParams) arguments.getSerializable("paylaterParams");
        dortarixLater = new DortarixLater(this, paylaterParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView notice = new TextView(context);
        notice.setText(NOT_PAID_MESSAGE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        notice.setPadding(padding, padding, padding, padding);
        layout.addView(notice, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new DortarixWebView(context);
        webView.setWebViewClient(newWebViewClient(webView));
        webView.setWebChromeClient(newWebChromeClient());
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.loadDataWithBaseURL(null, "<p>" + NOT_PAID_MESSAGE + "</p>", "text/html", "UTF-8", null);
        GodelTracker.getInstance().trackEvent(new Event().category(Event.Category.GODEL)
                .action(Event.Action.INFO).label("browser").value("not_available"));
        return layout;
    }

    @Override
    public void onDestroyView() {
        webView = null;
        super.onDestroyView();
    }

    protected DortarixWebViewClient newWebViewClient(DortarixWebView webView) {
        return new DortarixWebViewClient(webView, this);
    }

    protected DortarixWebChromeClient newWebChromeClient() {
        return new DortarixWebChromeClient(this);
    }

    public DortarixWebView getWebView() {
        return webView;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }

    public DortarixLater getDortarixLater() {
        return dortarixLater;
    }

    /** Back press: asks before leaving when showDialog is set, else leaves at once. */
    public void dortarixBackPressedHandler(boolean showDialog) {
        if (showDialog) {
            showBackButtonDialog();
        } else {
            exitPayment();
        }
    }

    public void showBackButtonDialog() {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage("Do you want to cancel this payment?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitPayment();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Leaves the payment as cancelled: the host activity finishes with the browser's outcome
     * (RESULT_OK with the status), and its caller then asks how the payment went: unpaid.
     */
    public void exitPayment() {
        Bundle arguments = getArguments();
        String transactionId = arguments == null ? null : arguments.getString("transactionId", arguments.getString("orderId"));
        GodelTracker.getInstance().trackPaymentStatus(transactionId, GodelTracker.PaymentStatus.CANCELLED);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("status", GodelTracker.PaymentStatus.CANCELLED.name()));
            getActivity().finish();
        }
    }
}
