/*
 * Shows an edit-profile dialog that loads the user's profile when it starts and posts changes
 * back. onStart sends a request with type code 0 and this fragment as the callback. onSucess fills
 * the email and name fields and the gender spinner, wires the submit button, and shows any success
 * or error text from the reply. Tapping submit validates the form, records an analytics event, and
 * sends name and gender as JSON with type code 3, again with this fragment as the callback. Every
 * method first asks EvdezoCrashReporter for a patch and runs it instead of its body when one
 * exists.
 */
package com.selbedex.android.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.FormValidator;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class EditProfileFragment extends SelbedexDialogFragment implements View.OnClickListener, CallbackWrapperStack.CallbackWrapper {

    public EditProfileFragment() {
        // Only the edit_profile layout is handed to the base dialog; its other two arguments are
        // null.
        super(null, R.layout.edit_profile, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onStart() {
        Patch patch = EvdezoCrashReporter.getPatch(EditProfileFragment.class, "onStart", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // super.onStart must run first because the framework checks that overrides of this
        // callback call it; the request then follows, so every start fetches the profile again.
        super.onStart();
        // The request has no headers and no body; the reply comes back through this fragment's
        // callback methods.
        HttpClientHelper.getInstance().request(0, "actor_profiles/userslug/edit.json", null, null, this);
    }

    @Override
    public void renderData() {
        Patch patch = EvdezoCrashReporter.getPatch(EditProfileFragment.class, "renderData", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
    }

    @Override
    public void onError(Request request, String error, String errorMessage, final int statusCode) {
        Patch patch = EvdezoCrashReporter.getPatch(EditProfileFragment.class, "onError", Request.class, String.class, String.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, error, errorMessage, new Integer(statusCode)}).toPatchJoinPoint());
            return;
        }
    }

    @Override
    public void onFailed(Request request, int statusCode) {
        Patch patch = EvdezoCrashReporter.getPatch(EditProfileFragment.class, "onFailed", Request.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(statusCode)}).toPatchJoinPoint());
            return;
        }
    }

    @Override
    public void onSucess(Request request, String response, final int statusCode,Properties params) {
        Patch patch = EvdezoCrashReporter.getPatch(EditProfileFragment.class, "onSucess", Request.class, String.class, int.class,Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, response, new Integer(statusCode),params}).toPatchJoinPoint());
            return;
        }
        // getView is null once the view is destroyed. Together with the finishing check below,
        // this skips updates that would touch views no longer shown.
        View layout = getView();
        if ( layout != null && getActivity() != null && getActivity().isFinishing() != true) {
            try {
                // getString throws JSONException when a key is missing. That exception is caught
                // below and shown as the network-error toast.
                JSONObject json = new JSONObject(response);
                AQuery aq = new AQuery(layout);
                aq.id(R.id.my_profile_email).text(json.getString("email"));
                aq.id(R.id.my_profile_name).text(json.getString("name"));
                // The stored gender id is turned back into a spinner position through the same
                // user_title_ids array used on submit. If the id is at index 2 in that array, the
                // spinner gets position 2; an id not in the array gives -1.
                aq.id(R.id.my_profile_gender).setSelection(Arrays.asList(getResources().getStringArray(R.array.user_title_ids)).indexOf(json.getString("gender")));
                // The submit listener is attached only after a successful load, so the form cannot
                // be sent before it has been filled.
                aq.id(R.id.my_profile_submit).clicked(this);
                // The response must contain a "success" key. If its text is non-empty it shows in
                // green; otherwise a non-empty "error" shows in red; otherwise the message is
                // hidden.
                if(json.getString("success").length()>0){
                    aq.id(R.id.my_profile_message).text(json.getString("success")).textColor(Color.GREEN).visible();
                } else if (json.getString("error").length()>0) {
                    aq.id(R.id.my_profile_message).text(json.getString("error")).textColor(Color.RED).visible();
                } else {
                    aq.id(R.id.my_profile_message).gone();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure while parsing or filling the form ends here, including a missing
                // key; getActivity is non-null because the guard above checked it.
                Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(EditProfileFragment.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
            return;
        }
        switch (v.getId()) {
            case R.id.my_profile_submit:
                // The form is found from the clicked view's root, so validation and the reads
                // below cover the whole my_profile layout.
                View layout = v.getRootView().findViewById(R.id.my_profile);
                AQuery aq = new AQuery(layout);
                // When validation fails, nothing is tracked or sent.
                if (FormValidator.validateForm(layout)) {
                    try {
                        HashMap<String, String> props = new HashMap<>();
                        props.put("Profile Update Button Clicked", "true");
                        CommonAnalyticsUtil.getInstance().trackEvent("Profile Update Button Clicked", props);
                        // The message is set to "Submitting..." before the request so the user
                        // sees the pending state.
                        aq.id(R.id.my_profile_message).text("Submitting...").textColor(Color.BLACK).visible();
                        JSONObject params = new JSONObject();
                        JSONObject user = new JSONObject();
                        JSONObject profile = new JSONObject();
                        // JSONObject keeps references to the nested objects, so values put into
                        // user and profile later still appear in params.toString(), giving
                        // {"user":{"name":...},"profile":{"gender":...}}.
                        params.put("user", user);
                        params.put("profile", profile);
                        user.put("name", aq.id(R.id.my_profile_name).getText());
                        int genderIndex = aq.id(R.id.my_profile_gender).getSelectedItemPosition();
                        // getSelectedItemPosition returns -1 when nothing is selected; gender is
                        // then left out of the body instead of causing an out-of-range array read.
                        if (genderIndex >= 0) {
                            profile.put("gender", getResources().getStringArray(R.array.user_title_ids)[genderIndex]);
                        }
                        Properties requestProperties = new Properties();
                        // The body is a JSON string, so its content type is declared in the
                        // request properties.
                        requestProperties.setProperty("Content-Type", "application/json");
                        // Type code 3 carries the serialized params as the body.
                        HttpClientHelper.getInstance().request(3, "profiles/userslug.json", requestProperties, params.toString(), this);
                    }catch (JSONException j){
                        Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
}
