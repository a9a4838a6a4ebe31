/*
 * Shows a dialog that turns the JSON given at construction into a title and a list of radio
 * options, then sends the chosen option's value with the order number to the server on submit.
 * onCreateView builds one RadioButton per entry of the content array, checks the first, and stores
 * its value in selectedValue. onClick updates that field when an option is tapped and reads it
 * when the submit view is clicked. Submitting hands the caller's callback to HttpClientHelper,
 * logs an analytics event, and closes the dialog through the activity's back press. Every
 * overridden method first looks up a runtime patch, which replaces its body when present.
 */
package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each lifecycle and click method asks EvdezoCrashReporter for a patch first. When one exists it
 * runs instead of the whole body, including the super call.
 */
@EvdezoInclude
@SuppressLint("ValidFragment")
public class ModiFragment extends SelbedexDialogFragment implements View.OnClickListener {

    /**
     * Supplies the title and options: title is a string, and content is an array of objects that
     * each have a label and a value. It is null when the empty constructor is used.
     */
    JSONObject dialogData;
    CallbackWrapperStack.CallbackWrapper callback;
    /**
     * Sent as order_number in the submit request.
     */
    String orderNumber;
    /**
     * Value tag of the chosen option. It stays null when there are no options, so submit shows a
     * toast instead of sending.
     */
    String selectedValue = null;

    public ModiFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the given references as they are, for onCreateView and onClick to use.
     */
    public ModiFragment(JSONObject dialogdata, String orderNum, CallbackWrapperStack.CallbackWrapper cb){
        this.dialogData = dialogdata;
        this.orderNumber = orderNum;
        this.callback =cb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lookup is keyed by class, method name and parameter types. A non-null patch receives
        // this fragment and the original arguments.
        Patch evdezoPatch = EvdezoCrashReporter.getPatch(ModiFragment.class, "onCreate", Bundle.class);
        if (evdezoPatch != null) {
            evdezoPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(evdezoPatch.getClassForPatch()).setMethod(evdezoPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedInstanceState}).toPatchJoinPoint());
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Patch evdezoPatch = EvdezoCrashReporter.getPatch(
                ModiFragment.class,
                "onCreateView",
                LayoutInflater.class, ViewGroup.class, Bundle.class);
        // When a patch runs, whatever it returns is cast and used as the view.
        View v;
        if (evdezoPatch != null) {
            v = (View) evdezoPatch.apply(
                    new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(evdezoPatch.getClassForPatch())
                            .setMethod(evdezoPatch.getMethodForPatch())
                            .setTarget(this)
                            .setArguments(
                                    new Object[]{inflater, container, savedInstanceState})
                            .toPatchJoinPoint());
        } else {
            // Inflate the layout for this fragment
            v = inflater.inflate(R.layout.fragment_modi, container, false);
            // The listener is set before the null check, so the submit button still responds
            // without data; in that case it shows the toast.
            v.findViewById(R.id.delivery_submit).setOnClickListener(this);
            // A dialog recreated through the empty constructor has no data to show.
            if (dialogData == null)
                return v;
            // A missing title, or a content entry without a label or value, throws here. Options
            // added so far stay in place and the rest are skipped.
            try {

                ((TextView) v.findViewById(R.id.modi_title)).setText(Html.fromHtml(dialogData.getString("title")));
                // optJSONArray returns null when content is absent or not an array, which leaves
                // the group empty.
                JSONArray optionsarray = dialogData.optJSONArray("content");
                RadioGroup radiogroup = (RadioGroup) v.findViewById(R.id.options);
                // padding_dip is 8 dp and is used as the separator margins; padding8_dip is 16 dp
                // and is used as the option padding.
                int padding_dip = DisplayUtils.dpToPixel(8, getContext());
                int padding8_dip = DisplayUtils.dpToPixel(16, getContext());
                if (optionsarray != null && optionsarray.length() > 0) {
                    // Separators share the group with options, so children are placed by a running
                    // index. For three options the order is option, separator, option, separator,
                    // option, at indexes 0 to 4.
                    int childIndex = 0;
                    for (int i = 0; i < optionsarray.length(); i++) {
                        JSONObject item = optionsarray.getJSONObject(i);
                        RadioButton option = (RadioButton) inflater.inflate(R.layout.radio_layout, null);
                        option.setText(item.getString("label"));
                        option.setTag(item.getString("value"));
                        option.setOnClickListener(this);
                        option.setPadding(padding8_dip, 0, 0, padding8_dip);
                        if (i == 0) {
                            // The first option starts checked so submit works without a tap.
                            // selectedValue is set directly because no click happens here.
                            option.setChecked(true);
                            selectedValue = (String) option.getTag();
                        }
                        // Ids run 799, 800, 801 for options 0, 1, 2, so each option has its own id
                        // within the RadioGroup.
                        option.setId(799 + i);
                        radiogroup.addView(option, childIndex++);
                        // Only options before the last one get a separator after them.
                        if (i < optionsarray.length() - 1) {
                            LinearLayout separator = new LinearLayout(getContext());
                            LinearLayout.LayoutParams separatorparams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    DisplayUtils.dpToPixel(1, getContext()));
                            separatorparams.setMargins(0, padding_dip, 0,
                                    padding_dip);
                            separator.setLayoutParams(separatorparams);
                            separator.setBackgroundColor(ContextCompat.getColor(getContext(),
                                    R.color.lightgrey));
                            radiogroup.addView(separator, childIndex++);
                        }
                    }
                }

            } catch (JSONException e) {
                // The error is only logged, and the partly built view is still returned.
                Log.e("JSONERROR", "" + e);
                e.printStackTrace();
            }
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        Patch evdezoPatch = EvdezoCrashReporter.getPatch(ModiFragment.class, "onAttach", Context.class);
        if (evdezoPatch != null) {
            evdezoPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(evdezoPatch.getClassForPatch()).setMethod(evdezoPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{context}).toPatchJoinPoint());
        } else {
            super.onAttach(context);
        }

    }

    @Override
    public void onDetach() {
        Patch evdezoPatch = EvdezoCrashReporter.getPatch(ModiFragment.class, "onDetach", null);
        if (evdezoPatch != null) {
            evdezoPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(evdezoPatch.getClassForPatch()).setMethod(evdezoPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        } else {
            super.onDetach();
        }
    }

    @Override
    public void onClick(View v) {
        Patch evdezoPatch = EvdezoCrashReporter.getPatch(ModiFragment.class, "onClick", View.class);
        if (evdezoPatch != null) {
            evdezoPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(evdezoPatch.getClassForPatch()).setMethod(evdezoPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
        } else {
            // Option taps only record the value; the group itself keeps track of which button is
            // checked.
            if (v instanceof RadioButton) {
                selectedValue = (String) v.getTag();
            }
            // Only the submit view sends the request; option taps end after recording the value.
            if (v.getId() == R.id.delivery_submit) {
                if (selectedValue != null) {
                    // The query carries the chosen value and the order number.
                    String url = "/shopping_cart/set_due_time.json?user_accepted_value=" + selectedValue + "&order_number=" + this.orderNumber;
                    // The callback passed at construction receives the result of this request.
                    HttpClientHelper.getInstance().request(1, url, null, null, callback);
                    HashMap<String, String> analyticsdata = new HashMap<>();
                    analyticsdata.put("COD", selectedValue);
                    // The event records the selected value under the key COD.
                    CommonAnalyticsUtil.getInstance().trackEvent("DEMONETIZATION", analyticsdata);
                    // Both checks keep a detached fragment, or one without a view, from acting.
                    // The dialog closes through the back press only after the request call.
                    if(getActivity()!=null && getView()!=null)
                        getActivity().onBackPressed();
                } else {
                    // With no selection, submit leaves the dialog open and only shows this
                    // message.
                    if(getActivity()!=null && getView()!=null)
                        Toast.makeText(getActivity(), "Please select an option", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
