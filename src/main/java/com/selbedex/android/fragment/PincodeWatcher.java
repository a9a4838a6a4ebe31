/*
 * Shows a short toast warning whenever the trimmed text of the watched field is longer than six
 * characters. The other two callbacks do nothing, and the owning Productinfo only supplies the
 * context for the toast.
 */
package com.selbedex.android.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
class PincodeWatcher implements TextWatcher {
    final  Productinfo outer;

    PincodeWatcher(Productinfo outer) {
        this.outer = outer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check runs after every edit, so each character past six shows another toast.
        // Trailing spaces are ignored: "5600012" warns, but "560001 " trims to six characters and
        // passes.
        if(s.toString().trim().length() > 6){
            Toast.makeText(outer.getContext(), "Pincode is invalid", Toast.LENGTH_SHORT).show();
        }
    }
}
