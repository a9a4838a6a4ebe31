/*
 * Lets the user pick how the refund for items chosen for return or exchange is paid, then submits
 * the return. The constructor takes the order JSON, a map of line item ids to flags, an issue map,
 * a transfer mode and a seller id. When the view is ready, setOrderReturnExchnageConfirmationData
 * reads that seller's vendor orders, labels up to two radio buttons from the refund options,
 * collects the flagged line item ids and attaches a submit listener. On submit, a refund code of
 * "2" opens the bank detail fragment. Any other code posts to orders/return_order.json, shows the
 * result in a dialog, opens the order list and records an analytics event.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyOrderReturnExchangeFragment extends SelbedexFragment {
	/**
	 * Maps line item id strings to flags; an item is sent for return only when its value is
	 * exactly "1".
	 */
	private HashMap<String, String> returnExchangeProduct;
	/**
	 * Static, so one value is shared by every instance. It ends up as the id of the last matching
	 * vendor order holding a flagged item and is sent as vendor_order_id.
	 */
	static String vendorOrderId;
	private JSONObject jsonObj;
	private String transferMode;
	/**
	 * Refund code sent as refund_through; it keeps its earlier value when no checked button's
	 * label is an option key.
	 */
	private String paymentMode = "0";
	private boolean processingClick;
	private LayoutInflater inflater;
	/**
	 * Only the last entry reached by iteration is used: its key is matched against reason labels
	 * and its value is sent as state_description.
	 */
	private HashMap<String, String> returnExchangeIssue;
	/**
	 * Compared with each vendor order's seller_id by calling equals on it, so it must be non-null
	 * before the view is filled.
	 */
	private String selectedSellerId = null;

	/**
	 * Leaves jsonObj null, so onViewCreated navigates back instead of building the screen.
	 */
	public MyOrderReturnExchangeFragment() {
	}

	public MyOrderReturnExchangeFragment(JSONObject jsonObj,
			HashMap returnExchangeProduct,
			HashMap returnExchangeIssue,
			String transferMode, String vendorId) {
		super();
		this.jsonObj = jsonObj;
		this.returnExchangeProduct = returnExchangeProduct;
		this.returnExchangeIssue = returnExchangeIssue;
		this.transferMode = transferMode;
		this.selectedSellerId = vendorId;

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.fragment_myorder_payment_mode, container, false);
		// Kept so the result dialog can inflate its layout after the request returns.
		this.inflater = inflater;
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(jsonObj != null) {
			setOrderReturnExchnageConfirmationData();
		} else {
			getActivity().onBackPressed();
		}
	}

	public void setOrderReturnExchnageConfirmationData() {
		final View view = getView();
		try {
			final a_2 aq = new a_2(view);
			final String orderNumber = jsonObj.optString("number");

			// A missing vendor_orders array throws JSONException, which is caught at the end and
			// leaves the screen unfilled.
			final JSONArray vendorOrders = jsonObj.getJSONArray("vendor_orders");
			// Refund option label to refund code; on submit, the checked button's text is looked
			// up here.
			final HashMap<String, String> option = new HashMap<String, String>();
			int sellerProdCount = 0;
			// Ids of flagged line items, parsed to ints, sent as line_items.
			JSONArray senderVendorOrder = new JSONArray();
			final RadioGroup radioGroupButton = (RadioGroup) aq.b(R.id.payment_mode)
					.b();
			// Stays null until a matching vendor order has refund options; once set it remains
			// non-null for the rest of the loop.
			Iterator keys = null;

			for (int i = 0; i < vendorOrders.length(); i++) {
				JSONObject singleVendorOrder = vendorOrders.getJSONObject(i);

				String sellerId = singleVendorOrder.optString("seller_id");
				if(this.selectedSellerId.equals(sellerId)) {

					JSONObject returnMethods = singleVendorOrder.optJSONObject("get_refund_data");
					JSONObject refundOptions = returnMethods != null ? returnMethods.optJSONObject("return_refund_options") : null;

					if (refundOptions != null) {
						// Example: options {"Credits":"1","Bank":"2"} fill option with both pairs
						// and label children 0 and 1 in the iterator's order, which JSONObject
						// does not fix.
						keys = refundOptions.keys();
						int journey = 0;
						while (keys.hasNext()) {
							String key = (String) keys.next();
							option.put(key, refundOptions.getString(key));
							// Only the first two refund options get a radio button
							if (journey <= 1) {
								((RadioButton) (radioGroupButton.getChildAt(journey)))
										.setText(key);
								radioGroupButton.getChildAt(journey).setVisibility(
										View.VISIBLE);
							}
							journey++;
						}
					}
					JSONArray vendorPackages = singleVendorOrder.getJSONArray("vendor_packages");
					for (int j = 0; j < vendorPackages.length(); j++) {
						JSONObject singlePackage = vendorPackages.getJSONObject(j);
						JSONArray vendorOrderLineItems = singlePackage
								.getJSONArray("vendor_order_line_items");
						for (int k = 0; k < vendorOrderLineItems.length(); k++) {
							JSONObject singleOrderLineItem = vendorOrderLineItems
									.getJSONObject(k);
							String item_id = singleOrderLineItem.optString("id");

							// Every product key is compared with each line item id. Example:
							// {"101":"1","102":"0"} with items 101 and 102 gives line_items [101]
							// and a count of 1.
							for (String key : returnExchangeProduct.keySet()) {
								Log.d("CancelKay", key);
								Log.d("CancelPacket", item_id);
								if (key.equals(item_id)) {
									if (returnExchangeProduct.get(key).equals("1")) {
										vendorOrderId = singleVendorOrder.optString("id");
										senderVendorOrder.put(Integer.parseInt(item_id));
										sellerProdCount++;
									}
								}
							}
						}
					}
				}

				// Runs inside the vendor order loop, so after options are found it runs once for
				// that order and each later one, each time setting a new listener on the same
				// button with the same shared option map and id array.
				if (keys != null) {
					aq.b(R.id.myorder_bank_details).d();
					aq.b(R.id.payment_return_mode).f();
					processingClick = false;
					View.OnClickListener submitChangesListener = new View.OnClickListener() {
						private boolean isValid() {
							boolean isValid = true;
							// RadioGroup returns -1 when no button is checked.
							if (radioGroupButton.getCheckedRadioButtonId() == -1) {
								Toast.makeText(
										getActivity().getApplicationContext(),
										"Please select the payment mode ",
										Toast.LENGTH_LONG).show();
								isValid = false;
							}
							return isValid;
						}

						@Override
						public void onClick(View v) {
							// processingClick blocks a second submission. It is cleared when this
							// setup runs again and when the request fails.
							if (!processingClick) {
								if (isValid()) {
									processingClick = true;

									RadioButton selbedex_credit_button = (RadioButton) ((a_2) aq
											.b(R.id.selbedex_credits)).b();
									RadioButton bankDetailButton =
											(RadioButton) ((a_2) aq.b(R.id.payment_rollback_or_bank_details)).b();
									// The checked button's label is looked up in option to get its
									// code. Example: the label "Bank" maps to "2", which opens the
									// bank detail screen.
									if (selbedex_credit_button.isChecked()) {
										for (String entry : option.keySet()) {
											if (entry.equals(selbedex_credit_button.getText())) {
												paymentMode = (String) option.get(entry);
											}
										}
									} else if (bankDetailButton.isChecked()) {
										for (String entry : option.keySet()) {
											if (entry.equals(bankDetailButton.getText())) {
												paymentMode = (String) option.get(entry);
											}
										}
									}
									// Code "2" hands the maps and the mode to the bank detail
									// fragment instead of posting from here.
									if (paymentMode.equals("2")) {
										MyOrderCancelBankDetailFragment bankFragment = new MyOrderCancelBankDetailFragment(
												jsonObj, returnExchangeProduct,
												returnExchangeIssue, paymentMode,
												transferMode);
										DisplayUtils.showFragment(getActivity(), bankFragment,
												"myOrderCancelBankDetail");
									} else {
										try {
											// Walks to the last entry. An empty map leaves
											// key_stateDescription null, and the equals call below
											// would then throw NullPointerException.
											Iterator keyIterator = returnExchangeIssue
													.keySet().iterator();
											String key_stateDescription = null, value_stateDescription = null;
											while (keyIterator.hasNext()) {
												key_stateDescription = (String) keyIterator
														.next();
												value_stateDescription = returnExchangeIssue
														.get(key_stateDescription);
											}

											// reasonsData maps a reason label to a numeric id held
											// as a string; the first match wins, and no match
											// leaves the reason at 0.
											Iterator keyIterator1 = MyOrderCancelReturnExchangeFragment.reasonsData
													.keySet().iterator();
											String key_reason = null;
											int value_reason = 0;
											while (keyIterator1.hasNext()) {
												key_reason = (String) keyIterator1
														.next();

												if (key_stateDescription
														.equals(key_reason)) {
													value_reason = Integer
															.parseInt(MyOrderCancelReturnExchangeFragment.reasonsData
																	.get(key_reason));
													break;
												}
											}

											// Example payload: {"order_no":...,
											// "refund_through":"1", "reason":3,
											// "vendor_order_id":..., "state_description":...,
											// "line_items":[101]}.
											JSONObject returnExchangeData = new JSONObject();
											returnExchangeData.put("order_no",
													orderNumber);
											returnExchangeData.put(
													"refund_through", paymentMode);
											returnExchangeData.put("reason",
													value_reason);
											returnExchangeData.put(
													"vendor_order_id",
													vendorOrderId);
											returnExchangeData.put(
													"state_description",
													value_stateDescription);
											returnExchangeData.put(
													"line_items",
													senderVendorOrder);
											Log.d("Final data", ""+ returnExchangeData);

											Properties headers = new Properties();
											headers.setProperty("Content-Type",
													"application/json");
											HttpClientHelper
													.getInstance()
													.request(1,
															"orders/return_order.json",
															headers,
															returnExchangeData
																	.toString(),
															new CallbackWrapperStack.CallbackWrapper() {
																@Override
																public void callback(
																		String arg0,
																		String arg1,
																		c_2 arg2,
																		Properties arg3) {
																	try {
																		JSONObject statusObject = new JSONObject(
																				arg1);
																		Log.d("StatusData",
																				""+ statusObject.getString("status"));
																		String fmsg = "Return not able to initiate";
																		// Only an exact lowercase "success" counts as
																		// initiated; any other status shows the failure
																		// text, and unparsable JSON falls to the network
																		// error toast.
																		if (statusObject
																				.getString(
																						"status")
																				.equals("success")) {
																			fmsg = "Return successfully initiated";
																		}

																		Context context = v.getContext();
																		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
																		View view = inflater.inflate(R.layout.cancel_condition, null);
																	    a_2 al = new a_2(view);
																		((a_2)al.b(R.id.cancel_condition_text_view)).a((CharSequence) fmsg);
																		alertDialog.setView(view);
																		alertDialog.setTitle("Order return status");
																		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog,int id) {
																			dialog.cancel();
																			}
																		});

																		alertDialog.create();
																		alertDialog.show();

																		// Replaces this screen with the order list right
																		// after the dialog is shown; processingClick stays
																		// set because a new screen takes over.
																		MyOrdersFragment orders = new MyOrdersFragment();
																		DisplayUtils.showFragment(getActivity(), orders,
																				"myOrder");
																	} catch (Exception e) {
																		Toast.makeText(v.getContext(),
																		"Network error: Please try again later.",
																		Toast.LENGTH_LONG)
																		.show();
																	}
																}

																@Override
																public void onError(
																		String arg0,
																		String arg1,
																		c_2 arg2) {
																	// Clearing the flag lets the user submit again after
																	// a failed request.
																	processingClick = false;
																	Toast.makeText(v.getContext(),
																	"Network error: Please try again later.",
																	Toast.LENGTH_LONG)
																	.show();
																}
															});
											// Mirrors the payload for analytics, except
											// refund_through is left out when transferMode is
											// "Exchange"; transferMode must be non-null here, and
											// line_items is stored as JSON text.
											Map<String, String> marketing_attr = new HashMap<String, String>();

											marketing_attr.put("order_no",
													orderNumber);
											if (!transferMode.equals("Exchange")) {
												marketing_attr.put("refund_through",
														paymentMode);
											}
											marketing_attr.put("state_description",
													value_stateDescription);
											marketing_attr.put("line_items", ""
													+ senderVendorOrder);
											marketing_attr.put("vendor_order_id",
													vendorOrderId);

											CommonAnalyticsUtil.getInstance()
													.trackEvent(
															"My Order Return",
															marketing_attr);

										} catch (JSONException e) {
											e.printStackTrace();
										}        
									}
								}
							}
						}
					};
					Button payButton = (Button) aq.b(
							R.id.return_exchange_payment_mode_submit).b();
					payButton.setOnClickListener(submitChangesListener);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
