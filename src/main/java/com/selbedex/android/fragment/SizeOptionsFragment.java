package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.SizeQuantityEditActivity;
import com.selbedex.android.model.SizeOption;

/**
 * Size tab of the cart item editor: one button per size, the current one highlighted and sizes out
 * of stock disabled. A tap changes the item to that size.
 */
public class SizeOptionsFragment extends SelbedexFragment implements View.OnClickListener {

    private SizeOption[] sizeOptions = new SizeOption[0];
    private int selectedSizeId;

    public SizeOptionsFragment() {
    }

    @SuppressLint("ValidFragment")
    public SizeOptionsFragment(SizeOption[] sizeOptions, int selectedSizeId) {
        this.sizeOptions = sizeOptions;
        this.selectedSizeId = selectedSizeId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreated gets its sizes back from its saved state.
        if (savedInstanceState != null) {
            sizeOptions = (SizeOption[]) savedInstanceState.getSerializable("sizeOptions");
            selectedSizeId = savedInstanceState.getInt("selectedSizeId");
        }
        View view = inflater.inflate(R.layout.fragment_size_options, container, false);
        ViewGroup sizes = (ViewGroup) view.findViewById(R.id.size_options);
        for (SizeOption sizeOption : sizeOptions) {
            TextView sizeButton = (TextView) inflater.inflate(R.layout.item_option_button, sizes, false);
            sizeButton.setText(sizeOption.getName());
            sizeButton.setTag(sizeOption.getId());
            sizeButton.setSelected(sizeOption.getId() == selectedSizeId);
            sizeButton.setEnabled(sizeOption.getCount_on_hand() > 0 || sizeOption.getId() == selectedSizeId);
            sizeButton.setOnClickListener(this);
            sizes.addView(sizeButton);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("sizeOptions", sizeOptions);
        outState.putInt("selectedSizeId", selectedSizeId);
    }

    @Override
    public void onClick(View v) {
        int sizeId = (Integer) v.getTag();
        if (sizeId != selectedSizeId && getActivity() instanceof SizeQuantityEditActivity) {
            ((SizeQuantityEditActivity) getActivity()).onSizeSelected(sizeId);
        }
    }
}
