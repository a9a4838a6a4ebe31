/*
 * Drives the bottom bar of a payment browser fragment: card brand and bank logos, a status line
 * whose text depends on the payment state, and a full-screen help dialog behind a help button. The
 * fragment in a supplies the host activity, payment details and dialog manager. a(View, boolean)
 * must run first, since it binds the help button c that later calls use. Status texts are stored
 * with a(String, String) and read back by a(EventType) when a(View, EventType) fills the label.
 * When help is on, the show and cancel listeners of the lazily built dialog d hide the button
 * while it is shown and restore it afterwards.
 */
package in.dortarix.godel.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.core.EventType;
import in.dortarix.godel.ui.dialog.DortarixSafeDialogManager;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.SessionInfo;

/**
 * Footer of a DortarixBrowserFragment. It shows the card brand and bank images and per-state status
 * text, and owns the help dialog and its button.
 */
public class DortarixSecureFooter {
    // log tag
    private final String b = DortarixSecureFooter.class.getName();
    // help dialog
    private Dialog d;
    // help button
    private ImageButton c;
    // status texts per state
    private String e = "Waiting...";
    /**
     * g, f, h, j and i hold the texts for REACHED_OTP_STATE, REACHED_SEND_SMS_STATE, RECEIVED_OTP,
     * REACHED_ACS_STATE and REACHED_MANUAL_OTP_STATE. Unlike e they start null, so those states
     * show no label until a text is stored.
     */
    private String g;
    private String f;
    private String h;
    private String j;
    private String i;
    DortarixBrowserFragment a;

    public DortarixSecureFooter(DortarixBrowserFragment fragment) {
        this.a = fragment;
    }

    // Wires the info and help buttons and shows the card brand and bank images.
    public void a(View view, boolean help) {
        ImageButton infoButton = (ImageButton) view.findViewById(R.id.dortarix_secure_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DortarixSafeDialogManager.getInstance(DortarixSecureFooter.this.a).showSecureInfoDialog();
            }
        });
        c = (ImageButton) view.findViewById(R.id.dortarix_help);
        // With help off, the button is hidden and the dialog is not created here, so its show and
        // cancel listeners are not attached. a(String) can still make the button visible later,
        // and a click then creates the dialog through a().
        if (help) {
            d();
        } else {
            c.setVisibility(View.GONE);
        }
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DortarixSecureFooter.this.b();
            }
        });

        // Brand and bank logos are filled only here, when the view is bound.
        a(view);
        b(view);
    }

    private void d() {
        // a() must run before e(), because e() uses d directly and would fail on a null dialog.
        a();
        e();
    }

    // Lazily creates the help dialog.
    public Dialog a() {
        if (d == null) {
            d = new Dialog(a.getHostActivity(), R.style.FullScreenDialog);
        }
        return d;
    }

    // Picks the help layout for the given state and shows the help button.
    public void a(String state) {
        // Matching ignores case. Any state other than "acs" or "otp" keeps the previous layout but
        // still shows the button, and c must already be bound by a(View, boolean).
        if (state.equalsIgnoreCase("acs")) {
            a().setContentView(R.layout.help_acs_fullscreen);
        } else if (state.equalsIgnoreCase("otp")) {
            a().setContentView(R.layout.help_otp_fullscreen);
        }
        c.setVisibility(View.VISIBLE);
    }

    // Shows the help dialog.
    public void b() {
        try {
            // The click is tracked before the dialog is shown, so the event is sent even if
            // showing fails below.
            Event helpEvent = new Event().category(Event.Category.GODEL)
                    .action(Event.Action.CLICK).label("help_dialog")
                    .value("shown");
            GodelTracker.getInstance().trackEvent(helpEvent);

            DortarixLogger.logMessage(b, "Showing help dialog");

            a().setCanceledOnTouchOutside(true);
            a().getWindow().setWindowAnimations(R.style.HelpDialogAnimation);
            a().show();

            // The window attributes are copied after show(); the height is kept and only the width
            // is set to fill the screen.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(a().getWindow().getAttributes());
            int height = layoutParams.height; // WindowHeight
            a().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);

            View rootLayout = a().findViewById(R.id.help_fullscreen_rootlayout);
            // The root view exists only if a help layout was set by a(String). Tapping it cancels
            // the dialog through c(), as does a touch outside.
            if (rootLayout != null) {
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DortarixSecureFooter.this.c();
                    }
                });
            }
        } catch (Exception e) {
            DortarixLogger.logException(b, "Exceptions while showing help dialog", e);
        }
    }

    // Hides the help button while the dialog is shown and restores it on cancel.
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void e() {
        // A cancel from c(), a touch outside or the back key fires the cancel listener and brings
        // the button back.
        d.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                DortarixSecureFooter.this.c.setVisibility(View.GONE);
            }
        });

        d.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                DortarixSecureFooter.this.c.setVisibility(View.VISIBLE);
            }
        });

    }

    // Cancels the help dialog if it is showing.
    public void c() {
        // Nothing is logged or tracked when the dialog was never created or is already hidden.
        // cancel() runs the cancel listener from e(), which makes the help button visible again.
        if (d != null && d.isShowing()) {
            d.cancel();
            DortarixLogger.logMessage(b, "Dismissing help dialog");

            Event helpEvent = new Event().category(Event.Category.GODEL)
                    .action(Event.Action.CLICK).label("help_dialog")
                    .value("dismiss");
            GodelTracker.getInstance().trackEvent(helpEvent);
        }
    }

    // Shows the status text of the given state, or hides the label if there is none.
    public void a(View view, EventType stateName) {
        TextView textView = (TextView) view.findViewById(R.id.status);
        String labelText = a(stateName);
        // A null text from a state never set and the empty text of other states both hide the
        // label; INVISIBLE keeps its space in the layout.
        if (labelText != null && labelText.length() > 0) {
            textView.setText("  " + labelText);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    // Shows the card brand image.
    public void a(View view) {
        String cardBrand = String.valueOf(a.getPaymentDetails().getCardBrand());
        if (cardBrand != null) {
            ImageView brandImage = (ImageView) view.findViewById(R.id.card_brand);
            // b(cardBrand) is looked up twice. A result of 0 means the brand is not one of the
            // known names, and the image keeps the visibility it already had.
            if (b(cardBrand) != 0) {
                brandImage.setImageResource(b(cardBrand));
                brandImage.setVisibility(View.VISIBLE);
            } else {
                DortarixLogger.logMessage(b, "CardBrand image not found for " + cardBrand);
            }
        } else {
            DortarixLogger.logMessage(b, "CardBrand is null");
        }
    }

    // Drawable of the card brand, 0 if unknown.
    private int b(String cardBrand) {
        int sourceIcon = 0;
        // Names must match exactly and in upper case, so "visa" or "Visa" returns 0.
        if (cardBrand.equals("VISA")) {
            sourceIcon = R.drawable.dortarix_vbv;
        } else if (cardBrand.equals("MASTERCARD")) {
            sourceIcon = R.drawable.dortarix_mastercard;
        } else if (cardBrand.equals("MAESTRO")) {
            sourceIcon = R.drawable.dortarix_maestro;
        } else if (cardBrand.equals("DINERSCLUB")) {
            sourceIcon = R.drawable.dortarix_diners_club;
        } else if (cardBrand.equals("DISCOVER")) {
            sourceIcon = R.drawable.dortarix_discover;
        } else if (cardBrand.equals("JCB")) {
            sourceIcon = R.drawable.dortarix_jcb;
        } else if (cardBrand.equals("AMEX")) {
            sourceIcon = R.drawable.dortarix_amex;
        }
        return sourceIcon;
    }

    // Shows the bank image.
    public void b(View view) {
        // Only a non-null bank is checked. The drawable name comes from the session's "bankImage"
        // value, so "XYZ" looks up "dortarix_xyz".
        String bank = a.getPaymentDetails().getBank();
        String bankImage = SessionInfo.getInstance().get("bankImage");
        DortarixLogger.logMessage(b, "Bank Image - " + bankImage);
        int sourceIcon = 0;
        if (bank != null) {
            ImageView bankView = (ImageView) view.findViewById(R.id.bank);
            sourceIcon = c("dortarix_" + bankImage);
            if (sourceIcon != 0) {
                bankView.setImageResource(sourceIcon);
                bankView.setVisibility(View.VISIBLE);
            }
        } else {
            DortarixLogger.logMessage(b, "Bank is null");
        }
    }

    // Looks up a drawable by name, 0 if missing.
    private int c(String name) {
        Context context = a.getHostActivity();
        // getIdentifier returns 0 when no drawable of that name exists in the app package, which
        // callers treat as no image.
        int sourceIcon = context.getResources().getIdentifier(name.toLowerCase(), "drawable", context.getPackageName());
        DortarixLogger.logMessage(b, "Returning Image Source - " + sourceIcon);
        return sourceIcon;
    }

    // Stores the status text for the named state.
    public void a(String eventName, String message) {
        // valueOf needs the exact constant name and throws IllegalArgumentException otherwise. A
        // valid name of any state not listed below is accepted and its message dropped.
        EventType residuableState = EventType.valueOf(eventName);
        switch (residuableState) {
            case WAITING_FRAGMENT:
                e = message;
                break;
            case REACHED_ACS_STATE:
                j = message;
                break;
            case REACHED_SEND_SMS_STATE:
                f = message;
                break;
            case REACHED_OTP_STATE:
                g = message;
                break;
            case REACHED_MANUAL_OTP_STATE:
                i = message;
                break;
            case RECEIVED_OTP:
                h = message;
                break;
        }
    }

    // Status text for the given state, empty for other states.
    public String a(EventType stateName) {
        // States not listed return "", while a listed state whose text was never set returns null;
        // a(View, EventType) hides the label in both cases.
        String returnValue = "";
        switch (stateName) {
            case WAITING_FRAGMENT:
                returnValue = e;
                break;
            case REACHED_ACS_STATE:
                returnValue = j;
                break;
            case REACHED_SEND_SMS_STATE:
                returnValue = f;
                break;
            case REACHED_OTP_STATE:
                returnValue = g;
                break;
            case REACHED_MANUAL_OTP_STATE:
                returnValue = i;
                break;
            case RECEIVED_OTP:
                returnValue = h;
                break;
        }
        return returnValue;
    }
}
