/*
 * Shows a stylist-chat invitation popup and reports its outcome to the server. onCreate reads the
 * stylist id, names and timeout from the launching intent. onStart reports invite_success and arms
 * a timer. A click reports accept_invite or cancel_invite, or the timer's expiry reports
 * cancel_invite, and then the screen closes. onClick cancels the shared timer, so an answered
 * invite is not also reported as cancelled when the delay runs out.
 */
package com.evlanix.android;

import android.os.Bundle;
import android.view.View;

import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;

import java.util.Timer;
import java.util.TimerTask;

public class StylistChatActivity extends SelbedexActivity implements View.OnClickListener{

  private String stylistId;
  private String welcomeMessage;
  private Timer timer = new Timer();
  /**
   * Milliseconds before an unanswered invite is cancelled; 25000 when the intent carries no DELAY
   * extra.
   */
  private long DELAY;
  private String stylistName = "Stylist";
  private String userName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps a tap outside the popup from dismissing it, so the popup closes only through a click
    // or the timer.
    setFinishOnTouchOutside(false);
    setContentView(R.layout.activity_stylist_chat);
    stylistId = getIntent().getStringExtra("stylistId");
    welcomeMessage = getIntent().getStringExtra("welcomeMessage");
    DELAY = getIntent().getLongExtra("DELAY", 25000);
    if(!getIntent().getStringExtra("stylistName").isEmpty()){
      stylistName = getIntent().getStringExtra("stylistName");
    }
    if(!getIntent().getStringExtra("userName").isEmpty()){
      userName = getIntent().getStringExtra("userName");
    }
  }

  @Override public void onStart() {
    // A timer from an earlier onStart is cancelled and replaced, because a cancelled
    // java.util.Timer cannot be scheduled again.
    timer.cancel();
    timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        HttpClientHelper.getInstance().postRequest("/admin/stylist_chat/cancel_invite?stylistId="+stylistId,null,null);
        StylistChatActivity.this.finish();
      }
    }, DELAY);
    com.androidquery.a_2 aq = new com.androidquery.a_2(getWindow().getDecorView().getRootView());
    super.onStart();
    // The image named by the launching intent's imageUrl extra is handed to ImageUtil.loadImage;
    // the cast requires that view to be an ImageViewFresco.
    ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.Stylist_chat_popup_image).b(), getIntent().getStringExtra("imageUrl"));
    (findViewById(R.id.Stylist_chat_popup_image)).setOnClickListener(this);
    (findViewById(R.id.Home)).setOnClickListener(this);
    HttpClientHelper.getInstance().postRequest("/admin/stylist_chat/invite_success?stylistId="+stylistId,null,null);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.Stylist_chat_popup_image:
        HttpClientHelper.getInstance().postRequest("/admin/stylist_chat/accept_invite?stylistId="+stylistId,null,null);
        timer.cancel();
        finish();
        break;
      // Any other view using this listener, here the Home view, declines the invite.
      default:
        HttpClientHelper.getInstance().postRequest("/admin/stylist_chat/cancel_invite?stylistId="+stylistId,null,null);
        timer.cancel();
        finish();
        break;
    }
  }
}
