/*
 * Shows a dialog where the user enters or edits bank account details and hands them back as a JSON
 * object through BankDetailsCallback. getInstance stores any existing details as text in the
 * arguments, onCreate parses them into editJson, and onCreateDialog inflates the form, prefills it
 * from editJson and wires the Done button. Focus changes on the confirm-account and IFSC fields
 * check the input as the user leaves those fields. A valid IFSC triggers a server lookup that
 * fills in and locks the bank name and branch. The dialog does not dismiss itself; the callback
 * receives the result.
 */
package com.selbedex.android.orders;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.selbedex.android.R;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import okhttp3.Request;

import especial.core.okhttp.HttpCon;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBankDetails extends android.support.v4.app.DialogFragment implements
		View.OnFocusChangeListener {

	private View view;
	private EditText aetHolderName, aetBankName, aetAccNo, aetConfirmAccNo,
			aetBranch, aetIFSC;
	private CardView btnDone;
	/**
	 * Stays null until setCallback is called; with no callback, a valid form is still checked but
	 * its result goes nowhere.
	 */
	private BankDetailsCallback callback = null;
	/**
	 * Existing details to prefill, parsed from the arguments; null when there are none or they
	 * failed to parse.
	 */
	private JSONObject editJson;

	public interface BankDetailsCallback {
		void bankdetails(JSONObject json);
	}

	public static FragmentBankDetails getInstance(JSONObject json) {
		FragmentBankDetails fragment = new FragmentBankDetails();
		Bundle bundle = new Bundle();
		// String.valueOf turns a null json into the text "null", so the argument is always present
		// even when there is nothing to edit.
		bundle.putString("json", String.valueOf(json));
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			try {
				// A parse failure is only printed, which leaves editJson null so the form opens
				// empty.
				editJson = JSONObjectInstrumentation.init(getArguments().getString("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		android.support.v7.app.AlertDialog.Builder _builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_bankdetails, null);
		aetBankName = (EditText) view.findViewById(R.id.etbankname);
		aetAccNo = (EditText) view.findViewById(R.id.etaccountno);
		aetConfirmAccNo = (EditText) view.findViewById(R.id.etaccountno_confirm);
		aetBranch = (EditText) view.findViewById(R.id.etbankbranch);
		aetIFSC = (EditText) view.findViewById(R.id.etifsccode);
		aetConfirmAccNo.setOnFocusChangeListener(this);
		aetIFSC.setOnFocusChangeListener(this);
		aetHolderName = (EditText) view.findViewById(R.id.etholdername);
		if (editJson != null) {
			// getString throws on a missing key, so the first absent key stops the remaining
			// fields from being filled; the stored account number fills both the number field and
			// its confirmation field.
			try {
				aetBankName.setText(editJson.getString("bank_name"));
				aetHolderName.setText(editJson.getString("bank_holder_name"));
				aetAccNo.setText(editJson.getString("bank_account_no"));
				aetConfirmAccNo.setText(editJson.getString("bank_account_no"));
				aetBranch.setText(editJson.getString("bank_branch"));
				aetIFSC.setText(editJson.getString("bank_ifsc"));
			} catch (JSONException e) {
				Log.e("Bank_details", "error while parsing", e);
			}
		}

		if (editJson != null) {
			try {
				aetBankName.setText(editJson.getString("bank_name"));
				aetHolderName.setText(editJson.getString("bank_holder_name"));
				aetAccNo.setText(editJson.getString("bank_account_no"));
				aetConfirmAccNo.setText(editJson.getString("bank_account_no"));
				aetBranch.setText(editJson.getString("bank_branch"));
				aetIFSC.setText(editJson.getString("bank_ifsc"));
			} catch (JSONException e) {
				Log.e("Bank_details", "error while parsing", e);
			}
		}
		btnDone = (CardView) view.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String resAccName = aetBankName.getText().toString();
				String resName = aetHolderName.getText().toString();
				String resAccNo = aetAccNo.getText().toString();
				String resifsc = aetIFSC.getText().toString();
				String resBranch = aetBranch.getText().toString();
				// Checks run in a fixed order and only the first failure is flagged. For example,
				// an IFSC of "AB" is reported even if the bank name is also empty. The 3-character
				// minimum is checked before the exact IFSC length of 11 below.
				if (resifsc.length() < 3) {
					aetIFSC.setError("Enter a valid IFSC code");
				} else if (resAccName.length() < 3) {
					aetBankName.setError("Enter a valid bank name");
				} else if (resBranch.length() < 3) {
					aetBranch.setError("Enter a valid branch details");
				} else if (resAccNo.length() < 3) {
					aetAccNo.setError("Enter a valid account number");
				} else if (!resAccNo.equals(aetConfirmAccNo.getText()
						.toString())) {
					aetConfirmAccNo.setError("Account number isn't matching");
				} else if (resName.length() < 3) {
					aetHolderName.setError("Enter a valid account holder name");
				} else if (resifsc.trim().length() != 11) {
					aetIFSC.setError("Enter a valid IFSC code");
				} else if (resBranch.length() < 3) {
					aetBranch.setError("Enter a valid branch details");
				} else {
					// The values go to the callback under the same keys that the prefill reads, so
					// the result can be passed back to getInstance to edit it again.
					try {
						JSONObject json = new JSONObject();
						json.put("bank_name", resAccName);
						json.put("bank_account_no", resAccNo);
						json.put("bank_holder_name", resName);
						json.put("bank_ifsc", resifsc);
						json.put("bank_branch", resBranch);
						if (callback != null) {
							callback.bankdetails(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});
		_builder.setView(view);
		return _builder.create();
	}

	public void setCallback(BankDetailsCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Checks run only when a field loses focus, so a mismatch or a bad IFSC is flagged as the
		// user moves on rather than while typing.
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.etaccountno_confirm:// EditText id
				String strACNo = aetAccNo.getText().toString();
				String sTACNoConf = aetConfirmAccNo.getText().toString();
				if (!strACNo.equals(sTACNoConf))
					aetConfirmAccNo.setError("Account number isn't matching");
				break;
			case R.id.etifsccode:
				// An empty IFSC or one that is not 11 characters long is flagged locally; only an
				// 11-character code reaches the server lookup.
				final String ifsc = aetIFSC.getText().toString();
				if (ifsc.trim().isEmpty()) {
					aetIFSC.setError("Enter a valid IFSC code");
				} else if(ifsc.trim().length() != 11){
					aetIFSC
					.setError("IFSC code is invalid,Please enter a valid IFSC code");
				}else
					// Look up bank name and branch for the entered IFSC code
					HttpCon.getInstance().get(
							Uri.parse("orders/get_bank_name_branch.json?ifsc="
									+ Uri.encode(ifsc.trim())),
							new HttpCon.HttpConCallback<String>() {

								// Holds the parsed lookup response; optString below yields an
								// empty string for a missing key, so an absent bank name or branch
								// clears that field.
								JSONObject json;

								@Override
								public void success(int responseCode,
										String response, Request responsebody) {
									Log.d("TAG", "IFSC Response :" + response);
									try {
										json = JSONObjectInstrumentation.init(response);
										aetBankName.setText(json
												.optString("bank_name"));
										aetBranch.setText(json
												.optString("branch"));

										// After a successful lookup, both fields are disabled so
										// the user cannot edit the server-filled values; nothing
										// in this class enables them again.
										aetBankName.setEnabled(false);
										aetBranch.setEnabled(false);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// On a failed or error response nothing happens, and both fields
								// stay editable for manual entry.
								@Override
								public void failed() {
								}

								@Override
								public void error(int status) {

								}

							}, String.class);
				break;

			}
		}
	}

}
