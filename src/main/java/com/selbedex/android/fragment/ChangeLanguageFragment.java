/*
 * A dialog for choosing the app language from a radio group whose buttons carry the locale code as
 * their tag and the language name as their hint. On opening, it checks the button tagged with the
 * stored current_locale. Saving stores both values in SharedPref, posts the name to
 * user/language_update.json, sets the Amplitude app-language user property, schedules the dialog
 * to close and relaunches the app.
 */
package com.selbedex.android.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.selbedex.android.R;

import especial.core.okhttp.HttpCon;
import especial.core.util.SharedPref;
import especial.core.util.URLs;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLanguageFragment extends DialogFragment {
    Properties prop = new Properties();
    private RadioGroup radioGroup;
    private TextView saveLanguage;
    private static final String TAG = "ChangeLanguageFragment";
    private String language_iso = null;
    private String language_name = null;

    public void setArgs(String language_iso, String language_name) {
        this.language_iso = language_iso;
        this.language_name = language_name;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater dialogInflater = getActivity().getLayoutInflater();
        View dialogView = dialogInflater.inflate(R.layout.fragment_change_language, null);

        // Null when no locale has been saved yet. In that case no button is pre-checked.
        String currentLocale = SharedPref.getInstance().getPrefString("current_locale");
        ImageView closeButton = (ImageView) dialogView.findViewById(R.id.close_dialog);
        closeButton.setOnClickListener(closeDialog);
        radioGroup = (RadioGroup) dialogView.findViewById(R.id.language);
        saveLanguage = (TextView) dialogView.findViewById(R.id.btn_save_language);
        if (currentLocale != null) {
            // Finds the radio button whose tag equals the stored locale code, the same value saved
            // as current_locale below.
            RadioButton selectedButton = (RadioButton) dialogView.findViewWithTag(currentLocale);
            selectedButton.setChecked(true);
        }

        saveLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing checked the id is -1 and findViewById returns null, so the tap is ignored.
                RadioButton rd = (RadioButton) dialogView.findViewById(radioGroup.getCheckedRadioButtonId());
                if (rd == null) {
                    return;
                }

                // The tag supplies the locale code and the hint supplies the language name. They
                // are stored under separate keys, and current_locale is what the next opening of
                // this dialog reads.
                String languageCode = rd.getTag().toString();
                String hint = rd.getHint().toString();
                SharedPref.getInstance().setPref("Language_selected",hint);
                SharedPref.getInstance().setPref("current_locale", languageCode);
                try{
                    JSONObject data = new JSONObject();
                    data.put("lang",hint);
                    Uri uri = Uri.parse(URLs.HOST + "user/language_update.json");
                    // Posts {"lang": name} to the server, and the return value is not used here.
                    HttpCon.getInstance().post(uri,data,null, String.class);
                }catch (JSONException ex){
                    Log.e(TAG,"onClick: ",ex);
                }

                // Records the chosen language name as a user property on the Amplitude instance.
                Identify myEvent = new Identify();
                myEvent.set("app-language",hint);
                Amplitude.getInstance().identify(myEvent);
                // The dismissal runs 300 ms later and checks that the dialog still exists and is
                // showing, because restartApp finishes the activity right away.
                final android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(getDialog() != null && getDialog().isShowing())
                            getDialog().dismiss();
                    }
                }, 300);
                restartApp();

            }
        });


        dialogBuilder.setView(dialogView);

        return dialogBuilder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
     // The dim flag is applied only when a dialog exists, that is, when this fragment is shown as
     // a dialog.
     if (getDialog() != null) {
        getDialog().getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      }
    }

    private void restartApp(){
        // Builds the app's own launch intent and adds CLEAR_TOP, then finishes the current
        // activity, so the app restarts from its entry screen.
        Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
        getActivity().finish();
    }



    /**
     * The close icon dismisses the dialog without saving anything or restarting.
     */
    private View.OnClickListener closeDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };


}
