/*
 * Full-screen dialog for viewing and editing the user's name and gender, with a change-password
 * section that can be toggled. Each onStart requests the profile; callback fills the fields,
 * registers click handling and shows the server's success or error message. Clicks are handled on
 * a Handler 200 ms later. Submit validates with FormValidator and sends the name and gender as
 * JSON, naming this fragment as the receiver, so the same callback refills the form from the
 * reply.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.FormValidator;
import com.evlanix.android.view.AnimatedEditText;

import java.util.Arrays;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment") public  class EditProfileFragment extends SelbedexDialogFragment
    implements View.OnClickListener, CallbackWrapperStack.CallbackWrapper {

  /**
   * Passes no product and no click listener to the superclass, and fills the whole screen.
   */
  public EditProfileFragment() {
    super((ProductDetailsFragment)null, R.layout.edit_profile, null);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so returning to the dialog refetches and overwrites unsaved edits.
    HttpClientHelper.getInstance().request(0, "actor_profiles/userslug/edit.json", null, null, this);
  }

  /**
   * Empty because the data arrives through callback instead.
   */
  @Override
  public void renderData() {
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    AnimatedEditText emailView = (AnimatedEditText)getView().findViewById(R.id.my_profile_email);
    emailView.setTitleText("Email Address");

    AnimatedEditText nameView = (AnimatedEditText)getView().findViewById(R.id.my_profile_name);
    nameView.setTitleText("Name");
  }

  public void callback(String url, String json, com.androidquery.b.c_2 status, Properties headers) {
    // Drops a reply that arrives after the dialog's view or activity is gone.
    if (getView() == null || getActivity() == null) {
      return;
    }
    try {
      JSONObject response = new JSONObject(json);
      com.androidquery.a_2 $ = new com.androidquery.a_2(getView());
      AnimatedEditText emailView = (AnimatedEditText)getView().findViewById(R.id.my_profile_email);
      emailView.setText(response.getString("email"));
      emailView.enableEditText(false);
      AnimatedEditText nameView = (AnimatedEditText)getView().findViewById(R.id.my_profile_name);
      nameView.setText(response.getString("name"));
      
      // Uses the position of the server's gender string in user_title_ids; a value not in the
      // array gives -1. If gender equals the array's second entry, the index is 1.
      $.b(R.id.my_profile_gender).h(
                                    Arrays.asList(getResources().getStringArray(
                                                                                R.array.user_title_ids)).indexOf(
                                                                                                                 response.getString("gender")));
      $.b(R.id.my_profile_submit).a(this);
      $.b(R.id.change_password).a(this);
      // getString throws on a missing key, which ends in the catch below. Success takes priority
      // over error, and with both empty the message view is handled separately.
      if (response.getString("success").length() > 0) {
        $.b(R.id.my_profile_message).a(response.getString("success"))
          .c(Color.parseColor("#323b61")).f();
      } else if (response.getString("error").length() > 0) {
        $.b(R.id.my_profile_message).a(response.getString("error"))
          .c(Color.parseColor("#323b61")).f();
      } else {
        $.b(R.id.my_profile_message).d();
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure, such as malformed JSON or a missing key, shows the same network error toast.
      Toast.makeText(getActivity().getApplicationContext(),
                     "Network error: Please try again later.", Toast.LENGTH_LONG).show();
    }
  }

  public void onError(String url, String json, com.androidquery.b.c_2 status) {

  }

  @Override
  public void onClick(final View view) {
    final EditProfileFragment ref = this;
    // The runnable runs on this thread's looper after 200 ms, using the final view and ref
    // captured here.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        switch (view.getId()) {
        case R.id.change_password:
          View changePasswordContainer = view.getRootView().findViewById(R.id.change_password_container);
          AnimatedEditText currPassView = (AnimatedEditText)changePasswordContainer.findViewById(R.id.pass_current);
          currPassView.setTitleText("Current Password");
          
          AnimatedEditText newPassView = (AnimatedEditText)changePasswordContainer.findViewById(R.id.pass_new);
          newPassView.setTitleText("New Password");
          
          AnimatedEditText confirmPassView = (AnimatedEditText)changePasswordContainer.findViewById(R.id.pass_retype);
          confirmPassView.setTitleText("Confirm New Password");

          // The tag toggles between "0" and "1" and must start as one of them, otherwise neither
          // branch runs. The field titles are set again on every click.
          if (view.getTag().equals("0")) {
            changePasswordContainer.setVisibility(View.VISIBLE);
            view.setTag("1");
          }
          else if (view.getTag().equals("1")) {
            changePasswordContainer.setVisibility(View.GONE);
            view.setTag("0");
          }
          break;
        case R.id.my_profile_submit:
          View profile = view.getRootView().findViewById(R.id.my_profile);
          com.androidquery.a_2 $ = new com.androidquery.a_2(profile);
          // Nothing is sent unless FormValidator accepts the form.
          if (FormValidator.validateForm(profile)){
          String url = "profiles/userslug.json";
          try {
            $.b(R.id.my_profile_message).a("Submitting...").c(Color.BLACK)
            .f();
            // Body shape: {"user":{"name":...},"profile":{"gender":...}}; gender is left out when
            // the index read from my_profile_gender is negative.
            JSONObject params = new JSONObject();
            JSONObject user = new JSONObject();
            JSONObject profile_params = new JSONObject();
            params.put("user", user);
            params.put("profile", profile_params);
            user.put("name",((AnimatedEditText)$.b(R.id.my_profile_name).b()).getText());
            int genderIndex = $.b(R.id.my_profile_gender).n();
            if (genderIndex >= 0) {
              profile_params.put("gender", getResources().getStringArray(R.array.user_title_ids)[genderIndex]);
            }
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(3, url, headers,
                                                   params.toString(), ref);
          } catch (JSONException e) {
            Toast.makeText(getActivity().getApplicationContext(),
                           "Network error: Please try again later.", Toast.LENGTH_LONG)
                           .show();
          }
          }
          break;
        default:
          break;
        }

      }
    }, 200);
  }
}
