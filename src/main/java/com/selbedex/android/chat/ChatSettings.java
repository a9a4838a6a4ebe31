/*
 * Lets the user pick a chat language from radio buttons and stores the choice in shared
 * preferences under chat_language. When built, the dialog checks the button whose tag matches the
 * stored value. Save writes the checked button's tag back and closes, while the close icon
 * dismisses without saving.
 */
package com.selbedex.android.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbedex.android.R;

import especial.core.util.SharedPref;

public class ChatSettings extends DialogFragment {
    private RadioGroup radioGroup;
    private TextView saveLanguage;

    /**
     * Dismisses without touching the stored language.
     */
    private  View.OnClickListener closeDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_chat_settings, null);

        ImageView closeDialog = (ImageView) view.findViewById(R.id.close_dialog);
        closeDialog.setOnClickListener(this.closeDialog);

        radioGroup = (RadioGroup) view.findViewById(R.id.languages);
        saveLanguage = (TextView) view.findViewById(R.id.btn_save_language);

        // pre-select the stored language; radio buttons are tagged with the language key
        String language = SharedPref.getInstance().getPrefString("chat_language");
        if(language != null) {
            // Lookup is by tag, so the stored string must equal a button's tag exactly to be
            // found.
            RadioButton radioButton = (RadioButton) view.findViewWithTag(language);
            radioButton.setChecked(true);
        }

        saveLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View welcomeView) {
                // Stores the tag, not the visible label, of the checked button; this is the same
                // key that is matched by tag when the dialog opens.
                SharedPref.getInstance().setPref("chat_language", ((RadioButton)view.findViewById(radioGroup.getCheckedRadioButtonId())).getTag().toString());
                getDialog().dismiss();
            }

        });

        // The layout is the whole dialog body and no builder buttons are set, so saving and
        // closing happen only through the views wired above.
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dim the content behind the dialog
        if (getDialog() != null)
            getDialog().getWindow().setFlags(2, 2);
    }
}
