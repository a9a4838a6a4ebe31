/*
 * Modal message box built from the message_box layout, with a title, an HTML message and one
 * button whose click listener the caller supplies. onCreateView applies the constructor values.
 * setData can refill the views later, but it needs rootView, so it must not be called before
 * onCreateView.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.DisplayUtils;

@SuppressLint("ValidFragment")
public class MessageBoxFragment extends SelbedexDialogFragment {

  private String message;
  private String title;
  private String buttonLabel;
  private View.OnClickListener listener;
  /**
   * Set in onCreateView and used by setData to find the views.
   */
  private View rootView;

  public MessageBoxFragment(){
    super((ProductDetailsFragment) null, R.layout.message_box ,null);
  }

  public MessageBoxFragment(String title,  String message, String buttonLabel, View.OnClickListener listener) {
    super((ProductDetailsFragment) null, R.layout.message_box ,null);
    this.message = message;
    this.title = title;
    this.buttonLabel = buttonLabel;
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // A null title, as the no-argument constructor leaves it, skips filling, so the views stay
    // blank until setData is called.
    if(title != null) {
      setData(title, message, buttonLabel, listener);
    }

    // Taps outside the dialog no longer close it, so the button listener is the intended way out.
    getDialog().setCanceledOnTouchOutside(false);

    return rootView;
  }

  public void setData(String title, String message, String buttonLabel, View.OnClickListener listener) {
    TextView messageView  = (TextView) rootView.findViewById(R.id.message );
    DisplayUtils.setHtmlWithLinks(messageView, message);

    TextView titleView  = (TextView) rootView.findViewById(R.id.title );
    titleView.setText(title);

    Button button = (Button) rootView.findViewById(R.id.submit);
    button.setText(buttonLabel);
    // A null listener leaves the button doing nothing when clicked.
    button.setOnClickListener(listener);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The box saves none of its own fields, so after recreation they are null, the title check
    // fails and the views stay blank.
    super.onSaveInstanceState(outState);
  }

  public String getMessage() {
    return message;
  }

  /**
   * Changes only the field; the shown text changes only through setData.
   */
  public void setMessage(String message) {
    this.message = message;
  }
}
