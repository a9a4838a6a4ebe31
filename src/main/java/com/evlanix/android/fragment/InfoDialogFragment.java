/*
 * Dialog built from the dialog_info layout that shows a message as HTML with clickable links; the
 * message comes from the constructor or setMessage and is rendered once in onCreateView.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.util.UrlUtil;

@SuppressLint("ValidFragment")
public class InfoDialogFragment extends SelbedexDialogFragment {

  private String message;

  /**
   * Leaves message null, so set it with setMessage before the view is created.
   */
  public InfoDialogFragment(){
    super((ProductDetailsFragment) null, R.layout.dialog_info ,null);
  }
  public InfoDialogFragment(String message) {
    super((ProductDetailsFragment) null, R.layout.dialog_info ,null);
    this.message = message;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    TextView messageView  = (TextView) view.findViewById(R.id.message );

    // The host must be a HomeActivity, or the cast fails.
    UrlUtil.setHtmlWithLinks(messageView, message, (HomeActivity) getActivity());

    return view;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Once the view exists, a new message does not appear until the view is created again.
   */
  public void setMessage(String message) {
    this.message = message;
  }
}
