/*
 * Two-button confirmation dialog. The caller sets the header, the text, the two labels through
 * setResponse and optionally a Callback, then shows it. onViewCreated copies the texts and wires
 * both buttons; each button calls its Callback method and then dismisses. Because the values are
 * read only at view creation, setters called later do not update the dialog.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.R;

import java.util.ArrayList;

public class ConfirmationDialogFragment extends SelbedexDialogFragment {

  /**
   * All null until their setters run. response needs at least two entries: index 0 is the positive
   * label and index 1 the negative one.
   */
  private String header = null;
  private String text = null;
  private ArrayList<String> response = null;
  
  /**
   * Called before the dialog dismisses; with no callback set, both buttons only close the dialog.
   */
  public interface Callback{
    void negativeConfirm();
    void positiveConfirm();
  }
  private Callback callback = null;
  
  public void setHeader(String header) {
    this.header = header;
  }
  
  public void setText(String text) {
    this.text = text;
  }
  
  public void setResponse(ArrayList<String> responses) {
    this.response = responses;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflator, ViewGroup parent, Bundle savedInstanceState) {
    return inflator.inflate(R.layout.otp_dialog_fragment,parent, false);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Recreated by the system with no fields set, the dialog has no texts or callback, so onStart
    // closes it.
    if (response == null) {
      return;
    }
    init();
    allClicks();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (response == null) {
      dismiss();
    }
  }
  
  /**
   * Reads response entries 0 and 1, so a list with fewer than two entries throws here.
   */
  public void init() {
    if(getView() != null) {
      ((TextView)getView().findViewById(R.id.confirmation_header)).setText(header);
      ((TextView)getView().findViewById(R.id.confirmation_text)).setText(text);
      ((TextView)getView().findViewById(R.id.confirmation_positive)).setText(response.get(0));
      ((TextView)getView().findViewById(R.id.confirmation_negative)).setText(response.get(1));
    }
  }
  
  /**
   * Both listeners dismiss after the callback returns, so the callback runs while the dialog is
   * still showing.
   */
  public void allClicks() {
    if(getView() != null) {
      getView().findViewById(R.id.confirmation_positive).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if(callback != null) {
            callback.positiveConfirm();
          }
          ConfirmationDialogFragment.this.dismiss();
        }
      });
      getView().findViewById(R.id.confirmation_negative).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if(callback != null) {
            callback.negativeConfirm();
          }
          ConfirmationDialogFragment.this.dismiss();
        }
      });
    }
  }
  
  public void setCallback(Callback callback) {
    this.callback = callback;
  }
}
