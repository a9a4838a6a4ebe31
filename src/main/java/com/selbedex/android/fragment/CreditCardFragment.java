package com.selbedex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selbedex.android.OnlinePaymentActivity;
import com.selbedex.android.R;
import com.selbedex.android.payment.PaymentActivity;

import java.util.HashMap;

/**
 * Card form of the payment screen: number, name, expiry, CVV and whether to save the card. Pay
 * (or Done on the CVV) hands a valid card to the payment activity, which sends it to the payment
 * gateway. The form's listeners are the top-level classes CreditCardFragment$1..$3, so this class
 * declares no anonymous classes.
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
        view.findViewById(R.id.card_expiry_month).setOnFocusChangeListener(new CreditCardFragment$1(this, view));
        view.findViewById(R.id.card_cvv).setOnFocusChangeListener(new CreditCardFragment$2(this, view));
        ((EditText) view.findViewById(R.id.card_cvv)).setOnEditorActionListener(new CreditCardFragment$3(this));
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
}
