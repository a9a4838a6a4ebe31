/*
 * Renders a dialog from a JSON object: its "title" goes to a heading and each entry of its
 * "content" array becomes a radio option, with thin dividers between options and the first option
 * checked. The constructor that takes arguments supplies the JSON, the order number and the
 * response callback. Clicks on options and on the submit button both go to onClick, which records
 * the chosen option's value. On submit it sends that value with the order number in an HTTP
 * request, logs an analytics event and closes the dialog through the activity's back press.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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

import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModiFragment extends SelbedexDialogFragment implements View.OnClickListener{

	 JSONObject jsonObject;
	 CallbackWrapperStack.CallbackWrapper callbackWrapper;
	 String orderNumber;
	 /**
	  * Holds the "value" of the checked option; it stays null until an option button has been
	  * built or clicked.
	  */
	 String selected = null;
	public ModiFragment() {
		// Required empty public constructor
	}

	@SuppressLint("ValidFragment")
	public ModiFragment(JSONObject params, String orderNo, CallbackWrapperStack.CallbackWrapper wrapper) {

		this.jsonObject = params;
		this.orderNumber = orderNo;
		this.callbackWrapper = wrapper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_modi, container, false);
		view.findViewById(R.id.delivery_submit).setOnClickListener(this);

		// With no JSON, such as after the empty constructor, the view has no title or options, so
		// submit only shows the "Please select an option" toast.
		if (jsonObject == null)
			return view;

		try {

			((TextView) view.findViewById(R.id.modi_title)).setText(Html.fromHtml(jsonObject.getString("title")));
			JSONArray contVals = jsonObject.optJSONArray("content");
			RadioGroup group = (RadioGroup)  view.findViewById(R.id.options);
			int textMargin = DisplayUtils.dpToPixel(8, getContext());
			int leftPadding = DisplayUtils.dpToPixel(16, getContext());

			if(contVals!=null && contVals.length()>0) {


				// Counts every child added to the group, so buttons and dividers alternate: three
				// options give a button, a divider, a button, a divider and a button, which is
				// five children at indices 0 to 4.
				int childCount = 0;
				for(int i=0;i<contVals.length();i++) {
					JSONObject contVal = contVals.getJSONObject(i);
					RadioButton btn = (RadioButton) inflater.inflate(R.layout.radio_layout, null);

					btn.setText(contVal.getString("label"));
					btn.setTag(contVal.getString("value"));
					btn.setOnClickListener(this);
					btn.setPadding(leftPadding, 0, 0, leftPadding);
					// Only the first option starts checked, so "selected" has a value even if the
					// user submits without tapping an option.
					if(i==0) {
						btn.setChecked(true);
						selected = (String) btn.getTag();
					}

					// Gives the buttons distinct ids in sequence (i = 0 gives 799, i = 1 gives
					// 800), which the RadioGroup uses to keep a single button checked.
					btn.setId(800 - 1 + i);
					group.addView(btn, childCount++);



					// Divider between options
					if (i < (contVals.length()-1)) {

						LinearLayout linearLayout = new LinearLayout(getContext());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixel(1, getContext()));
						layoutParams.setMargins(0,textMargin,0, textMargin);
						linearLayout.setLayoutParams(layoutParams);
						linearLayout.setBackgroundColor(android.support.v4.a.b_2.c(getContext(),R.color.lightgrey));

						group.addView(linearLayout, childCount++);
					}


				}

			}

		} catch (JSONException e) {
			// A missing "title", "label" or "value" throws here; buttons added before the failure
			// stay in the returned view.
			Log.e("JSONERROR", ""+e);
			e.printStackTrace();
		}


		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}



	@Override
	public void onClick(View v) {

		// Option buttons carry their value as the tag, so tapping one replaces the selection
		// before the submit check below.
		if(v instanceof RadioButton)
			selected = (String) v.getTag();


		if(v.getId() == R.id.delivery_submit) {

			if(selected!=null) {

				// The value and order number are joined into the query string as given; for
				// example "yes" and "123" give "...?user_accepted_value=yes&order_number=123". The
				// supplied callback wrapper receives the response.
				String url = "/shopping_cart/set_due_time.json?user_accepted_value="+selected+"&order_number="+orderNumber;
				HttpClientHelper.getInstance().request(1, url, null, null ,callbackWrapper);

				HashMap<String, String> eventMap = new HashMap<String,String>();
				eventMap.put("COD", selected);
				CommonAnalyticsUtil.getInstance().trackEvent("DEMONETIZATION", eventMap);

				// Closes the dialog only while the fragment is attached and has a view.
				if (getActivity() != null && getView() != null)
					getActivity().onBackPressed();
			}else {

				if (getActivity() != null && getView() != null)
					Toast.makeText(getActivity(), "Please select an option", Toast.LENGTH_SHORT).show();
			}
		}
	}


}
