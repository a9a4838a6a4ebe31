/*
 * Fills a delivery address form from saved preferences, and fills city and state from a server
 * lookup keyed by a six-digit pincode. onStart prefills the fields from the stored ship_address
 * object, then from email and pincode, and only then attaches a TextWatcher to the pincode field,
 * so the prefill itself never fires a lookup from the watcher. loadCityStateByPinCode sends the
 * request. The single PinCodeCallback, created in the constructor and shared by every lookup,
 * writes the reply into the city and state fields. Each method first asks getPatch for a
 * replacement and, when one is returned, runs only that instead of its own body.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.PinCodeAddress;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.JsonParserUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.StringUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class CheckoutFormFragment extends SelbedexFragment {
	public CheckoutFormFragment() {
		// One callback object serves every lookup for the life of this fragment, so replies to
		// overlapping requests all write the same two fields and the last reply to arrive wins.
		pinCodeCallback = new PinCodeCallback();
	}

	PinCodeCallback pinCodeCallback;

	/**
	 * Kept in a field so the next onStart can remove the watcher it added before adding a new one;
	 * it is null until the first onStart reaches the end of its body.
	 */
	TextWatcher pincodeWatcher;

	public static final String SCREEN_NAME = "Delivery Address Page";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View cardView = null;
		// Every method here has this shape: a non-null patch takes the whole call and its return
		// value is passed back, and the normal body runs only when getPatch returns null.
		Patch patch = EvdezoCrashReporter.getPatch(CheckoutFormFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
		if(patch!=null){
			return (View) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, parent, savedInstanceState}).toPatchJoinPoint());
		}else{
			Log.d(null, "CheckoutFormFragment.onCreateView called");

			// attachToRoot is false so the container attaches the view itself; getView() in
			// onStart depends on this view being returned.
			cardView = inflater.inflate(R.layout.checkout_form, parent, false);

			return cardView;
		}
	}

	@Override
	public void onStart() {
		Patch patch = EvdezoCrashReporter.getPatch(CheckoutFormFragment.class, "onStart", null);
		if(patch!=null){
			patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
		}else{
			super.onStart();
			AQuery aq = new AQuery(getView());
			// The view is kept across stop and start, so the watcher added by the last start is
			// removed before the prefill below.
			((EditText) getView().findViewById(R.id.cart_form_pincode)).removeTextChangedListener(pincodeWatcher);

			// ship_address holds JSON text whose fields sit under an "address" key; without that
			// key nothing is prefilled from it and no error is raised.
			if (SharedPref.getInstance().getPref("ship_address") != null) {
				try {
					JSONObject address = JSONObjectInstrumentation.init(SharedPref.getInstance().getPref("ship_address").toString());

					if(address.has("address")) {
						address = address.getJSONObject("address");
						String str = address.optString("firstname");
						// Like the other reads, optString gives "" when "lastname" is missing, so
						// the fields after this one are still filled.
						String last_name = address.optString("lastname");
						// On Android, optString returns the text "null" for a JSON null value, so
						// that string is filtered out; an empty string still passes and sets the
						// field to empty text.
						if (str != null && !str.equals("null")) {
							aq.id(R.id.cart_form_first_name).text(str);
						}

						// Only the last name also skips empty text, so whatever the last name
						// field already holds is kept when the stored value is blank.
						if (last_name != null && !last_name.equals("null") && !StringUtils.isEmpty(last_name)) {
							aq.id(R.id.cart_form_last_name).text(last_name);
						}

						str = address.optString("phone");
						if (str != null && !str.equals("null")) {
							aq.id(R.id.cart_form_phone).text(str);
						}
						str = address.optString("address1");
						if (str != null && !str.equals("null")) {
							aq.id(R.id.cart_form_address).text(str);
						}
						// This zipcode is overwritten below when a separate pincode preference
						// exists, because that step runs later.
						str = address.optString("zipcode");
						if (str != null && !str.equals("null")) {
							aq.id(R.id.cart_form_pincode).text(str);
						}
						str = address.optString("city");
						if (str != null && !str.equals("null")) {
							aq.id(R.id.cart_form_city).text(str);
						}
						str = address.optString("state_id");
					}
				} catch (JSONException e2) {
					// Malformed ship_address text, or an "address" value that is not an object,
					// only prints the trace and leaves these fields untouched; the email and
					// pincode steps below still run.
					e2.printStackTrace();
				}
			}

			if (SharedPref.getInstance().getPref("email") != null) {
				aq.id(R.id.cart_form_email).text(SharedPref.getInstance().getPref("email").toString());
			}
			if (SharedPref.getInstance().getPref("pincode") != null) {
				aq.id(R.id.cart_form_pincode).text(SharedPref.getInstance().getPref("pincode").toString());
				// The stored pincode is looked up directly because the watcher is attached only
				// after this point and would not see this text change.
				loadCityStateByPinCode(SharedPref.getInstance().getPref("pincode").toString());
			}


			EditText pincodeView = (EditText) getView().findViewById(R.id.cart_form_pincode);
			pincodeWatcher = new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onTextChanged", CharSequence.class, int.class, int.class, int.class);
					if(patch!=null){
						patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{s, new Integer(start), new Integer(before), new Integer(count)}).toPatchJoinPoint());
					}else{
						Log.d("TAG", "On Text Changed");

					}
				}


				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					Patch patch = EvdezoCrashReporter.getPatch(getClass(), "beforeTextChanged", CharSequence.class, int.class, int.class, int.class);
					if(patch!=null){
						patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{s, new Integer(start), new Integer(count), new Integer(after)}).toPatchJoinPoint());
					}else{
						Log.d("TAG", "Before Text Changed");

					}

				}


				public void afterTextChanged(Editable s) {
					Patch patch = EvdezoCrashReporter.getPatch(getClass(), "afterTextChanged", Editable.class);
					if(patch!=null){
						patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{s}).toPatchJoinPoint());
					}else{
						Log.d("TAG", "After Text Changed :" + s.toString());
						// Only an exact length of six triggers a lookup: typing 56003 does
						// nothing, the sixth digit in 560034 sends one request, and pasting seven
						// digits sends none. Deleting back down to six characters sends another
						// request.
						if (s.length() == 6) {
							loadCityStateByPinCode(s.toString());
						}
					}


				}
			};
			pincodeView.addTextChangedListener(pincodeWatcher);
		}
	}

	@Override
	public void onResume() {

		Patch patch = EvdezoCrashReporter.getPatch(CheckoutFormFragment.class, "onResume", null);
		if(patch!=null){
			patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
		}else{
			super.onResume();

			CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
		}
	}

	@Override
	public String getScreenName() {
		Patch patch = EvdezoCrashReporter.getPatch(CheckoutFormFragment.class, "getScreenName", null);
		if(patch!=null){
			return (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
		}else {
			return SCREEN_NAME;
		}
	}


	private void loadCityStateByPinCode(String s) {

		Patch patch = EvdezoCrashReporter.getPatch(CheckoutFormFragment.class, "a", String.class);
		if(patch!=null){
			patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{s}).toPatchJoinPoint());
		}else{
			JSONObject tmp_req = new JSONObject();
			// The pincode is appended to the relative query path exactly as passed: either the
			// stored preference or field text of exactly six characters.
			String url = "shopping_cart/check_city_state?pincode=" + s;

			Log.d("TAG", "getAddressFromPinCode URL:" + url);

			// The reply goes to the shared pinCodeCallback; this method returns before it arrives
			// and sets no field itself.
			HttpClientHelper.getInstance().request(0,
					url,
					null,
					null,
					pinCodeCallback);
		}


	}

	@EvdezoInclude
	class PinCodeCallback implements CallbackWrapperStack.CallbackWrapper {

		@Override
		public void onSucess(Request request, String response, int statusCode,
							 Properties properties) {

			Patch patch = EvdezoCrashReporter.getPatch(PinCodeCallback.class, "onSucess", Request.class, String.class, int.class, Properties.class);
			if(patch!=null){
				patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, response, new Integer(statusCode), properties}).toPatchJoinPoint());
			}else{

				View view = getView();
				// A reply can arrive after the view is destroyed or while the activity is closing,
				// so both are checked before any field is touched.
				if (view == null) {
					return;
				} else if (getActivity() == null || getActivity().isFinishing()) {
					return;
				} else if (response != null) {
					try {

						// Any exception from here on, including a JSONException for a reply that
						// is not JSON, is caught below; the fields keep whatever they held at the
						// point of the throw.
						JSONObject jObject = JSONObjectInstrumentation.init(response);
						PinCodeAddress address = JsonParserUtil.parsePinCodeAddress(jObject);
						Log.d("TAG", "City :" + address.getCity() + "::" + address.getState());
						AQuery aq = new AQuery(view);
						aq.id(R.id.cart_form_city).text(address.getCity());
						aq.id(R.id.cart_form_state).text(address.getState());

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onError(Request request, String errorResponse,
							String errorMessage, int statusCode) {

			Patch patch = EvdezoCrashReporter.getPatch(PinCodeCallback.class, "onError", Request.class, String.class, String.class, int.class);
			if(patch!=null){
				patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, errorResponse, errorMessage, new Integer(statusCode)}).toPatchJoinPoint());
			}


		}

		@Override
		public void onFailed(Request request, int statusCode) {

			Patch patch = EvdezoCrashReporter.getPatch(PinCodeCallback.class, "onFailed", Request.class, int.class);
			if(patch!=null){
				patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(statusCode)}).toPatchJoinPoint());
			}


		}

	}

}
