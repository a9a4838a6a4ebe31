/*
 * Reacts to the three buttons of the rate dialog that Mobihelp.showAppRateDialog builds: "Rate"
 * opens the app rating, "Feedback" opens the feedback screen, and "Not now" records the decline in
 * PreferenceStore.
 */
package com.ralrolor.mobihelp;

import android.content.Context;
import android.content.DialogInterface;

import com.ralrolor.mobihelp.util.PreferenceStore;
import com.ralrolor.mobihelp.util.SdkUtils;

final class RateDialogListener implements DialogInterface.OnClickListener {

  final Context context;

  /**
   * Instantiates a new rate dialog listener.
   * @param context the context
   */
  RateDialogListener(Context context) {
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) { // Rate listener
      SdkUtils.openAppRating(context.getApplicationContext());
    } else if (which == DialogInterface.BUTTON_NEUTRAL) { // Feedback
      // The application context is not an Activity, so showFeedback adds FLAG_ACTIVITY_NEW_TASK
      // before starting the feedback screen.
      Mobihelp.showFeedback(context.getApplicationContext());
    } else if (which == DialogInterface.BUTTON_NEGATIVE) { // "Not now"
      PreferenceStore userPrefs = new PreferenceStore(context);
      userPrefs.declineAppRating();
    }

  }

}
