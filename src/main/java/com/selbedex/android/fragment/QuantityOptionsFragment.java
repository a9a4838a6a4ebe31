package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.SizeQuantityEditActivity;

/**
 * Quantity tab of the cart item editor: the quantities from 1 to the most allowed (quantityMode),
 * the current one highlighted. A tap changes the item to that quantity.
 */
public class QuantityOptionsFragment extends SelbedexFragment implements View.OnClickListener {

    private int quantityMode = 1;
    private int quantity = 1;

    public QuantityOptionsFragment() {
    }

    @SuppressLint("ValidFragment")
    public QuantityOptionsFragment(int quantityMode, int quantity) {
        this.quantityMode = quantityMode;
        this.quantity = quantity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreated gets its quantities back from its saved state.
        if (savedInstanceState != null) {
            quantityMode = savedInstanceState.getInt("quantityMode");
            quantity = savedInstanceState.getInt("quantity");
        }
        View view = inflater.inflate(R.layout.fragment_quantity_options, container, false);
        ViewGroup quantities = (ViewGroup) view.findViewById(R.id.quantity_options);
        for (int i = 1; i <= quantityMode; i++) {
            TextView quantityButton = (TextView) inflater.inflate(R.layout.item_option_button, quantities, false);
            quantityButton.setText(String.valueOf(i));
            quantityButton.setTag(i);
            quantityButton.setSelected(i == quantity);
            quantityButton.setOnClickListener(this);
            quantities.addView(quantityButton);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("quantityMode", quantityMode);
        outState.putInt("quantity", quantity);
    }

    @Override
    public void onClick(View v) {
        int chosen = (Integer) v.getTag();
        if (chosen != quantity && getActivity() instanceof SizeQuantityEditActivity) {
            ((SizeQuantityEditActivity) getActivity()).onQuantitySelected(chosen);
        }
    }
}
