/*
 * Shows a form for adding a new shipping address to the order given through setArgs, and saves it
 * to the server. Email and pincode are filled in from shared preferences. When the pincode reaches
 * six characters, the city and state are looked up and filled in. On submit the form is validated
 * and sent as JSON to the order's add_new_address endpoint. The ShoppingCart that comes back is
 * given to the callback, and the screen goes back. When the view is destroyed and the cart it
 * holds has no shipped addresses, the callback is asked to finish the review.
 */
package com.evlanix.android.cart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.fragment.SelbedexFragment;
import com.evlanix.android.model.PinCodeAddress;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.FormValidator;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SharedPref;

import e.ab;

import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddAddress extends SelbedexFragment {

	/**
	 * The root view inflated in onCreateView; init and submit find their child views through it.
	 */
	private View view;
	private EditText tvfirstname;
	private EditText tvlastname;
	private EditText tvphone;
	private EditText tvaltphone;
	private EditText tvaddress;
	private EditText tvcity;
	private EditText tvemail;
	private EditText tvstate;
	private EditText tvpincode;
	private EditText tvlandmark;
	private TextView tv_address_len;
	private View progress;
	private Button btnsubmit;
	/**
	 * order_no forms the save URL; shoppingCart is replaced by the server's reply and checked in
	 * onDestroyView.
	 */
	private String order_no = null;
	private String amount = null;
	private ShoppingCart shoppingCart = null;
	private AddAddressCallback callback = null;

	/**
	 * Must be called before submit so that order_no is set for the URL.
	 */
	public void setArgs(String order_no, String amount, ShoppingCart shoppingCart) {
		this.order_no = order_no;
		this.amount = amount;
		this.shoppingCart = shoppingCart;
	}

	public void setCallback(AddAddressCallback callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.checkout_form_new, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	/**
	 * Runs from onViewCreated, so every field below is bound before any listener or request can
	 * use it.
	 */
	private void init() {
		progress = view.findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		tv_address_len = (TextView) view.findViewById(R.id.tv_address_len);
		tv_address_len.setVisibility(View.VISIBLE);
		tvphone = (EditText) view.findViewById(R.id.cart_form_phone);
		tvemail = (EditText) view.findViewById(R.id.cart_form_email);
		tvpincode = (EditText) view.findViewById(R.id.cart_form_pincode);
		tvcity = (EditText) view.findViewById(R.id.cart_form_city);
		tvstate = (EditText) view.findViewById(R.id.cart_form_state);
		tvfirstname = (EditText) view.findViewById(R.id.cart_form_first_name);
		tvlastname = (EditText) view.findViewById(R.id.cart_form_last_name);
		tvaddress = (EditText) view.findViewById(R.id.cart_form_address);
		tvlandmark = (EditText) view.findViewById(R.id.cart_form_landmark);
		tvaltphone = (EditText) view.findViewById(R.id.cart_form_alt_phone);
		btnsubmit = (Button) view.findViewById(R.id.cart_form_submit);
		if (SharedPref.getInstance().getPref("email") != null) {
			tvemail.setText(SharedPref.getInstance().getPref("email").toString());
		}
		if (SharedPref.getInstance().getPref("pincode") != null) {
			tvpincode.setText(SharedPref.getInstance().getPref("pincode").toString());
			// The stored pincode is set before the pincode watcher is added, so that setText does
			// not trigger a lookup; the lookup is posted to the main loop instead.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					getAddressFromPinCode(SharedPref.getInstance().getPref("pincode").toString());
				}
			});
		}

		tvpincode.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void afterTextChanged(Editable s) {
				// A leading "0" is cleared, so a pincode cannot start with zero; the resulting
				// empty text re-enters this method with length 0 and does nothing.
				if (s.length() == 1 && s.toString().equals("0")) tvpincode.setText("");
				// Each edit that lands on exactly six characters triggers a new lookup, for
				// example deleting and retyping the last digit.
				if (s.length() == 6) {
					getAddressFromPinCode(s.toString());
				}
			}
		});

		tvaddress.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The counter turns red below 20 characters and green from 20 upward, so 19 is red
				// and 20 is green; it updates only after the first edit.
				if (s.length() < 20) {
					tv_address_len.setTextColor(ContextCompat.getColor(getContext(), R.color.red_background));

				} else {
					tv_address_len.setTextColor(ContextCompat.getColor(getContext(), R.color.green_background));
				}

				tv_address_len.setText("* Length: " + s.length() + " (min. 20" + "characters)");
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// SHOW_IMPLICIT asks for the keyboard for the phone field without forcing it.
		@SuppressLint("WrongConstant") InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(tvphone, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Validation covers the whole cart_form container; on failure only a toast is shown and
	 * nothing is sent.
	 */
	private void submit() {
		if(FormValidator.validateForm(view.findViewById(R.id.cart_form))){
			JSONObject jsonObject = new JSONObject();
			JSONObject shipAddress = new JSONObject();
			JSONObject user = new JSONObject();
			try {
				user.put("email", tvemail.getText().toString());
				String firstname = tvfirstname.getText().toString();
				String lastname = tvlastname.getText().toString();
				shipAddress.put("firstname", firstname);
				shipAddress.put("lastname", lastname);
				String phone = tvphone.getText().toString();
				// Only the last ten characters are kept, so "+911234567890" becomes "1234567890";
				// shorter input is sent as typed.
				phone = (phone.length() > 10) ? phone.substring(phone.length() - 10) : phone;
				shipAddress.put("phone", phone);
				shipAddress.put("address1", tvaddress.getText().toString());
				shipAddress.put("zipcode", tvpincode.getText().toString());
				shipAddress.put("city", tvcity.getText().toString());
				shipAddress.put("state", tvstate.getText().toString());
				// The country is always sent as India, whatever the other fields contain.
				shipAddress.put("country", "India");
				// Whitespace-only landmark and alternative phone become "N/A" and "" respectively;
				// other input is sent untrimmed.
				if (tvlandmark.getText().toString().trim().length() <= 0) shipAddress.put("landmark", "N/A");
				else shipAddress.put("landmark", tvlandmark.getText().toString());
				if (tvaltphone.getText().toString().trim().length() <= 0) shipAddress.put("alternative_phone", "");
				else shipAddress.put("alternative_phone", tvaltphone.getText().toString());
				jsonObject.put("ship_address", shipAddress);
				jsonObject.put("user", user);
				// The spinner appears here, and the button is disabled right after the request is
				// issued; error and failed undo both.
				progress.setVisibility(View.VISIBLE);
				String url = URLs.SHOPPING_CART + "/" + order_no + "/add_new_address" + URLs.JSON_HAND;
				HttpCon.getInstance().post(Uri.parse(url), jsonObject, new HttpCon.HttpConCallback<ShoppingCart>() {
					@Override
					public void success(int responseCode, ShoppingCart shoppingCart, ab response) {
						// The reply is stored so that onDestroyView checks the updated cart rather
						// than the one passed to setArgs.
						FragmentAddAddress.this.shoppingCart = shoppingCart;
						Map<String, String> values = new ArrayMap<String,String>();
						values.put("Action", "Save address clicked");
						values.put("isSuccess", "true");
						CommonAnalyticsUtil.getInstance().trackEvent("CART_ADDRESS_EVENTS",values);
						// The callback runs before onBackPressed, which removes this fragment and
						// so reaches onDestroyView with the new cart.
						if(getActivity()!=null) {
							if (callback !=null) {
								callback.updateShoppingCart(shoppingCart);
							}
							if(getActivity()!=null){
								getActivity().onBackPressed();
							}
						}
					}

					// error and failed do the same thing: log a failed save, clear the spinner,
					// re-enable the button and show a toast.
					@Override
					public void error(int responseCode) {
						Map<String, String> values = new ArrayMap<String,String>();
						values.put("Action", "Save address clicked");
						values.put("isSuccess", "false");
						CommonAnalyticsUtil.getInstance().trackEvent("CART_ADDRESS_EVENTS",values);
						if(getActivity()!=null) {
							progress.setVisibility(View.GONE);
							btnsubmit.setClickable(true);
							Toast.makeText(getContext(), "Address submission failed, Please try again", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void failed() {
						Map<String, String> values = new ArrayMap<String,String>();
						values.put("Action", "Save address clicked");
						values.put("isSuccess","false");
						CommonAnalyticsUtil.getInstance().trackEvent("CART_ADDRESS_EVENTS",values);
						if(getActivity()!=null) {
							progress.setVisibility(View.GONE);
							btnsubmit.setClickable(true);
							Toast.makeText(getContext(), "Address submission failed, Please try again", Toast.LENGTH_LONG).show();
						}
					}
				},ShoppingCart.class);
				btnsubmit.setClickable(false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			Toast.makeText(FragmentAddAddress.this.getContext(), "Unable to add the address. Please Try later.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends a GET to check_city_state with the pincode as a query parameter and fills city and
	 * state from the parsed reply.
	 */
	private void getAddressFromPinCode(String code) {
		Uri.Builder b = Uri.parse(URLs.SHOPPING_CART + "/check_city_state").buildUpon();
		b.appendQueryParameter("pincode", code);
		HttpCon.getInstance().get(b.build(), new HttpCon.HttpConCallback<String>() {

			@Override
			public void success(int responseCode, String json, ab response) {
				View view = getView();
				if (view !=null && getActivity()!=null && !getActivity().isFinishing()) {
					// A null body or a parse exception leaves city and state as they were; error
					// and failed are ignored in the same way.
					if (json == null) {}
					else {
						try {
							PinCodeAddress address = JsonParserUtil.parsePinCodeAddressAsModel(new JSONObject(json));
							tvcity.setText(address.getCity());
							tvstate.setText(address.getState());
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				}
			}

			@Override
			public void error(int responseCode) {
			}

			@Override
			public void failed() {
			}
		},String.class);
	}

	/**
	 * updateShoppingCart is called after a successful save; finishReviewOrder is called from
	 * onDestroyView.
	 */
	public interface AddAddressCallback {
		void updateShoppingCart(ShoppingCart shoppingCart);
		void finishReviewOrder();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This is skipped when no cart is held, so the review is finished only when a cart is
		// known and has zero shipped addresses.
		if(shoppingCart!=null && callback!=null && shoppingCart.getShipped_addresses().size()==0){
			callback.finishReviewOrder();
		}
	}
}
