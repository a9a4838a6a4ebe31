/*
 * Shows a prepaid mobile recharge form and sends it to the server. The proceed button's click
 * handler reads the number and amount fields into a JSON body, shows a progress dialog kept in
 * progressDialog, and sends the request through HttpClientHelper. The success callback dismisses
 * that dialog and acts on the JSON reply, while both failure callbacks go through rechargeFailed,
 * which also dismisses it. Each override and callback first asks the crash reporter for a patch
 * and, when one is returned, applies it instead of its own body.
 */
package com.selbedex.android.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class RechargeMobileFragment extends SelbedexFragment {
    private static String TAG = RechargeMobileFragment.class.getSimpleName();
    /**
     * Set when a request starts and read by the success callback and by rechargeFailed, so
     * whichever ends the request can dismiss it; a second click before the reply replaces the
     * reference with the new dialog.
     */
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The patch is looked up by class, method name and parameter types; when none is returned,
        // the else branch runs the method's own body, the same pattern used by every override and
        // callback here.
        Patch patch = EvdezoCrashReporter.getPatch(RechargeMobileFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null) {
            // The patch's return value is cast to View and becomes the fragment's view, so it must
            // yield a View.
            view = (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
        } else {
            Log.d(null, "onCreateView called");
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.fragment_recharge_mobile, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(RechargeMobileFragment.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
        } else {
            super.onViewCreated(view, savedInstanceState);
            // Built on the fragment's view so the ids below resolve inside this layout; final
            // because the click listener reads both input fields through it.
            final AQuery aQuery = new AQuery(view);
            aQuery.id(R.id.proceedRecharge).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getClass() here is the anonymous listener class, not the fragment, and the
                    // listener is also the patch target.
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (patch != null) {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        Log.d(TAG, "Proceed clicked");
                        DisplayUtils.hideSoftKeyboard(getActivity(), R.id.rc_amount);
                        Properties headers = new Properties();
                        headers.setProperty("Content-Type", "application/json");
                        // Properties is a Map, so new JSONObject(params) turns each property into
                        // a string member; number 9876543210 and amount 50 give
                        // {"rc_mobile_number":"9876543210","rc_amount":"50"}, in no fixed member
                        // order.
                        Properties params = new Properties();
                        params.setProperty("rc_mobile_number", "" + aQuery.id(R.id.rc_mobile_number).getText());
                        params.setProperty("rc_amount", "" + aQuery.id(R.id.rc_amount).getText());
                        // Indeterminate and cancelable, so the user can back out while the request
                        // is pending; the callbacks reach it only through the field.
                        progressDialog = ProgressDialog.show(getActivity(), "", "Submitting recharge request", true, true);
                        // The body is the JSON text of params, and the headers mark it as JSON.
                        HttpClientHelper.getInstance().request(1, "mobile_app_users/recharge_prepaid_mobile.json", headers, new JSONObject(params).toString(), new CallbackWrapperStack.CallbackWrapper() {
                            @Override
                            public void onFailed(Request request, int code) {
                                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", Request.class, int.class);
                                if (patch != null) {
                                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(code)}).toPatchJoinPoint());
                                } else {
                                    // Transport failure and server error both end in the same
                                    // toast through rechargeFailed.
                                    rechargeFailed();
                                }
                            }

                            @Override
                            public void onSucess(Request request, String response, int code, Properties headers) {
                                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSucess", Request.class, String.class, int.class, Properties.class);
                                if (patch != null) {
                                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, response, code, headers}).toPatchJoinPoint());
                                } else {
                                    // All handling, dismissing the dialog included, is skipped
                                    // when the fragment has lost its view or the activity is
                                    // finishing.
                                    View v = getView();
                                    if (getView() != null && getActivity() != null && !getActivity().isFinishing()) {
                                        try {
                                            ProgressDialog progressDialog = RechargeMobileFragment.this.progressDialog;
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            // A malformed reply throws JSONException, which is
                                            // caught below and shown as the generic error toast.
                                            JSONObject jsonObject = JSONObjectInstrumentation.init(response);
                                            if (jsonObject != null) {
                                                // getString throws JSONException when status_msg or
                                                // status is missing, which also ends in the generic
                                                // error toast.
                                                String statusMsg = "" + jsonObject.getString("status_msg");
                                                Log.d(TAG, "status_msg " + statusMsg);
                                                // Only the exact status success counts; any other
                                                // status shows the server's message and leaves the
                                                // form open for another try.
                                                if (jsonObject.getString("status").equals("success")) {
                                                    Toast.makeText(v.getContext(), statusMsg, Toast.LENGTH_LONG).show();
                                                    HashMap<String, Object> creditData = (HashMap<String, Object>) AppConfig.getInstance().getObject("credit_data");
                                                    // new_approved_credit arrives as a string, for
                                                    // example "150", and is stored as the int 150 under
                                                    // approved_credits in the shared credit_data map, so
                                                    // later readers of that map see the new value.
                                                    creditData.put("approved_credits", Integer.parseInt(jsonObject.getString("new_approved_credit")));
                                                    // Leaves the recharge screen through the activity's
                                                    // back handling once the recharge succeeded.
                                                    getActivity().onBackPressed();
                                                } else {
                                                    Toast.makeText(v.getContext(), statusMsg, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(v.getContext(), "Recharge error. Please try after some time.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Request request, String code, String errorMessage, int errorCode) {
                                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", Request.class, String.class, String.class, int.class);
                                if (patch != null) {
                                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, code, errorMessage, new Integer(errorCode)}).toPatchJoinPoint());
                                } else {
                                    rechargeFailed();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Used by onFailed and onError; when the activity is gone or finishing it does nothing, so the
     * dialog and toast are touched only on a live activity.
     */
    private void rechargeFailed() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(getActivity(), "Recharge error. Please try after some time.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        Patch patch = EvdezoCrashReporter.getPatch(RechargeMobileFragment.class, "onStart", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
        } else {
            super.onStart();
        }
    }
}
