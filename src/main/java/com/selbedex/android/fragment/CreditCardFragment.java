package com.selbedex.android.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selbedex.android.OnlinePaymentActivity;
import com.selbedex.android.R;
import com.selbedex.android.payment.PaymentActivity;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;

/**
 * Card form of the payment screen: number, name, expiry, CVV and whether to save the card. Pay
 * (or Done on the CVV) hands a valid card to the payment activity, which sends it to the payment
 * gateway. The form's listeners are the nested classes ExpiryFocusListener, CvvFocusListener and
 * CvvDoneListener.
 */
public class CreditCardFragment extends SelbedexFragment implements View.OnClickListener {

    protected int getLayout() {
        return R.layout.fragment_credit_card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        // The lower fields scroll the form up when they take focus, so the keyboard does not
        // cover them.
        view.findViewById(R.id.card_expiry_month).setOnFocusChangeListener(new ExpiryFocusListener(this, view));
        view.findViewById(R.id.card_cvv).setOnFocusChangeListener(new CvvFocusListener(this, view));
        ((EditText) view.findViewById(R.id.card_cvv)).setOnEditorActionListener(new CvvDoneListener(this));
        view.findViewById(R.id.card_pay).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        placeOrder();
    }

    private String text(int id) {
        return ((EditText) getView().findViewById(id)).getText().toString().trim();
    }

    private boolean check(boolean valid, int id, String message) {
        if (!valid) {
            ((EditText) getView().findViewById(id)).setError(message);
        }
        return valid;
    }

    /**
     * Checks the card and, when it is complete, starts the card payment in the host activity.
     */
    public void placeOrder() {
        String number = text(R.id.card_number).replace(" ", "");
        String month = text(R.id.card_expiry_month);
        String year = text(R.id.card_expiry_year);
        String cvv = text(R.id.card_cvv);
        boolean valid = check(number.matches("\\d{12,19}"), R.id.card_number, "Please enter a valid card number")
                & check(!text(R.id.card_name).isEmpty(), R.id.card_name, "Please enter the name on the card")
                & check(month.matches("0?[1-9]|1[0-2]"), R.id.card_expiry_month, "Invalid month")
                & check(year.matches("\\d{2}|\\d{4}"), R.id.card_expiry_year, "Invalid year")
                & check(cvv.matches("\\d{3,4}"), R.id.card_cvv, "Invalid CVV");
        if (!valid) {
            return;
        }
        HashMap<String, String> card = new HashMap<>();
        card.put("number", number);
        card.put("name", text(R.id.card_name));
        card.put("expiry_month", month);
        card.put("expiry_year", year.length() == 2 ? "20" + year : year);
        card.put("cvv_code", cvv);
        card.put("save_card", String.valueOf(((CheckBox) getView().findViewById(R.id.card_save)).isChecked()));
        if (getActivity() instanceof PaymentActivity) {
            ((PaymentActivity) getActivity()).startCardPayment(card);
        } else if (getActivity() instanceof OnlinePaymentActivity) {
            ((OnlinePaymentActivity) getActivity()).startCardPayment(card);
        }
    }

    /**
     * Focus listener that holds the fragment and the view searched for sv. A patch, when present,
     * replaces the whole body.
     */
    @EvdezoInclude
    static class ExpiryFocusListener implements View.OnFocusChangeListener {

        final CreditCardFragment fragment;
        final View anchorView;

        ExpiryFocusListener(CreditCardFragment fragment, View anchorView)
        {
            this.fragment = fragment;
            this.anchorView = anchorView;
        }

        @Override
        public void onFocusChange(View v, boolean hasfocus) {
            Patch patch = EvdezoCrashReporter.getPatch(ExpiryFocusListener.class, "onFocusChange", View.class, boolean.class);
            if (patch != null) {
                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v, new Boolean(hasfocus)}).toPatchJoinPoint());
                return;
            }
            // Only gaining focus scrolls; losing it does nothing. The target is always x 0, y 1000,
            // whichever field fired.
            if (hasfocus) {
                this.anchorView.findViewById(R.id.sv).scrollTo(0, 1000);
            }
        }
    }

    /**
     * Same focus listener as ExpiryFocusListener, attached to another field. A patch, when present, replaces
     * the body.
     */
    @EvdezoInclude
    static class CvvFocusListener implements View.OnFocusChangeListener {

        final CreditCardFragment fragment;
        final View anchorView;

        CvvFocusListener(CreditCardFragment fragment, View anchorView)
        {
            this.fragment = fragment;
            this.anchorView = anchorView;
        }

        @Override
        public void onFocusChange(View v, boolean hasfocus) {
            Patch patch = EvdezoCrashReporter.getPatch(CvvFocusListener.class, "onFocusChange", View.class, boolean.class);
            if (patch != null) {
                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v, new Boolean(hasfocus)}).toPatchJoinPoint());
                return;
            }
            // Only gaining focus scrolls, always to x 0, y 1000. Losing focus leaves the scroll
            // position alone.
            if (hasfocus) {
                this.anchorView.findViewById(R.id.sv).scrollTo(0, 1000);
            }
        }
    }

    /**
     * Editor listener that lets the keyboard's Done key place the order. A patch result is unboxed to
     * boolean.
     */
    @EvdezoInclude
    static class CvvDoneListener implements TextView.OnEditorActionListener {

        final CreditCardFragment fragment;

        CvvDoneListener(CreditCardFragment fragment)
        {
            super();
            this.fragment = fragment;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Patch patch = EvdezoCrashReporter.getPatch(CvvDoneListener.class, "onEditorAction", TextView.class, int.class, KeyEvent.class);
            if (patch != null) return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v, new Integer(actionId), event}).toPatchJoinPoint()));

            // Only the Done action places the order; other IME actions do nothing here.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                this.fragment.placeOrder();
            }
            // Returning false leaves the event unconsumed, so the default editor handling still runs,
            // even after placeOrder.
            return false;
        }
    }
}
