/*
 * Contact screen that fills phone, email and office address from AppConfig, with built-in
 * defaults, and turns taps into a dialer intent or an email chooser. While the view exists, a
 * call-state listener watches for a call that went off-hook and then idle, and relaunches the
 * app's launch activity. The listener is registered in onViewCreated and unregistered in
 * onDestroyView, which clears the field.
 */
package com.evlanix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.R;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;

public class ContactUsFragment extends SelbedexFragment implements View.OnClickListener {

  LayoutInflater inflater;
  private PhoneCallListener phoneListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_contactus, container, false);
    this.inflater = inflater;
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Log.d("onnview", "");
    super.onViewCreated(view, savedInstanceState);
    com.androidquery.a_2 query = new com.androidquery.a_2(getView());
    ImageUtil.loadImage((ImageViewFresco)query.b(R.id.call_icon).b(), R.drawable.call_icon);
    ImageUtil.loadImage((ImageViewFresco)query.b(R.id.chat_icon).b(), R.drawable.mail_icon);
    query.b(R.id.contact_call).a(this);
    query.b(R.id.contact_conversation).a(this);
    // If any config lookup throws, the stack trace is printed and the remaining fields stay unset;
    // listener registration below still runs.
    try {
      query.b(R.id.contact_no).a(AppConfig.getInstance().get("support_phone_number_app","000-00000000"));
      query.b(R.id.support_email).a(AppConfig.getInstance().get("support_email_app","care@shop.example"));
      // The address is parsed as HTML, so its <br> tags become line breaks.
      query.b(R.id.office_address).a(Html.fromHtml(AppConfig.getInstance().get("office_address","Example Store Pvt Ltd,<br><br>1 Example Street,<br><br>Example Town- 000000")));
    } catch (Exception k) {
      k.printStackTrace();
    }
    phoneListener = new PhoneCallListener();
    TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
  }

  @Override
  public void onDestroyView() {
    // Unregisters only when a listener exists and the fragment is still attached; LISTEN_NONE
    // stops all callbacks to it.
    if (phoneListener != null && getActivity() != null) {
      TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
      telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
      phoneListener = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.contact_call:
      // ACTION_DIAL opens the dialer with the trimmed number filled in; the user still places the
      // call.
      Intent i = new Intent(android.content.Intent.ACTION_DIAL,
          Uri.parse("tel:"+AppConfig.getInstance().get("support_phone_number_app","000-00000000").trim()));
      startActivity(i);
      break;
    case R.id.contact_conversation:
      Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);                       
      // The message/rfc822 type limits the chooser to email-capable apps.
      emailIntent.setType("message/rfc822"); 
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { AppConfig.getInstance().get("support_email_app","care@shop.example") });
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
      getContext().startActivity(Intent.createChooser(emailIntent, "Send mail via..."));
      break;
    }
  }

  // Brings the app back to the front once a call started from here has ended
  private class PhoneCallListener extends PhoneStateListener {

    /**
     * Set on OFFHOOK and checked on IDLE, so a ringing call that is never answered (RINGING then
     * IDLE) triggers no relaunch.
     */
    private boolean isPhoneCalling = false;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
        isPhoneCalling = true;
      }
      if (state == TelephonyManager.CALL_STATE_IDLE) {
        if (isPhoneCalling) {
          try {
            // FLAG_ACTIVITY_CLEAR_TOP brings back the existing launch activity. Any exception,
            // such as a detached fragment, is printed, and the flag is reset either way.
            Intent intent = getActivity().getBaseContext().getPackageManager()
              .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          isPhoneCalling = false;
        }
      }
    }
  }

}
