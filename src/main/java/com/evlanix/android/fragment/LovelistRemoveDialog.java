/*
 * Slide-up confirmation dialog for removing an item from the lovelist. A click on its remove
 * button sends the removal request, drops the item from the list adapter, lowers the adapter's
 * count, logs the event and closes the dialog.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import com.evlanix.android.R;
import com.evlanix.android.adapter.LovelistAdapter;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;

import java.util.Properties;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LovelistRemoveDialog extends SelbedexDialogFragment implements View.OnClickListener {

  ArrayAdapter<JSONObject> adapter;
  View imageTobeShared;
  String message;
  JSONObject item;

  /**
   * Leaves item and adapter null, so a remove click would fail; use the four-argument constructor
   * instead.
   */
  public LovelistRemoveDialog() {

  }

  public LovelistRemoveDialog(JSONObject item, View imageTobeShared, String message,
      ArrayAdapter<JSONObject> adapter) {
    super((ProductDetailsFragment) null, R.layout.partial_lovelist_delete, null);
    this.item = item;
    this.imageTobeShared = imageTobeShared;
    this.message = message;
    this.adapter = adapter;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Slides in from the bottom every time the dialog starts, including on return from the
   * background.
   */
  @Override public void onStart() {
    super.onStart();
    Animation animation =
        AnimationUtils.loadAnimation(getView().getContext(), R.anim.abc_slide_in_bottom);
    getView().startAnimation(animation);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {

      case R.id.lovelist_remove_button:
        // Both the path and object_id use activity_object_id, so "77" gives
        // "user_activities/77?verb=like&object_id=77".
        String url =
            "user_activities/" + item.optString("activity_object_id") + "?verb=like&object_id="
                + item.optString("activity_object_id");
        Properties props = new Properties();
        props.setProperty("Content-Type", "application/json");
        HttpClientHelper.getInstance().request(2, url, props, null, null);
        // The list updates at once, without waiting for the server's answer.
        adapter.remove(item);
        adapter.notifyDataSetChanged();
        ((LovelistAdapter) adapter).decrementLovelistCount();
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Lovelist deleted", url.toString());
        dismiss();
        break;

    }
  }
}
