/*
 * Shows the user's orders as a list that switches between an active list and a wider list, fetched
 * from "orders/myorders.json?list=" plus the chosen type. onViewCreated adds the header row and
 * requests the active list, and callback receives the response. From that response, callback fills
 * three static maps (reason label to id) and then either installs MyOrdersAdapter with one JSON
 * object per order or shows the empty header. Either way it calls initMyOrder, which styles and
 * wires the two tab buttons whose clicks repeat the request. The adapter walks customer order,
 * vendor orders, packages, line items and products, building one product row per line item with
 * its status text, progress points and cancel, return or exchange actions. The static orderType is
 * read by both initMyOrder and the adapter, so it has to hold the type of the list whose response
 * is being shown.
 */
package com.evlanix.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersFragment extends SelbedexFragment implements CallbackWrapperStack.CallbackWrapper {
	/**
	 * Set by callback just before initMyOrder runs, and decides whether the tab buttons are taken
	 * from the standalone no-item header or from the header inside the list.
	 */
	private boolean noOrderItem;
	/**
	 * Kept from onCreateView and reused by onViewCreated, the adapter rows and the return policy
	 * dialog, so onCreateView has to run before any of them.
	 */
	private LayoutInflater inflater;
	/**
	 * Receives one of the three static reason maps right before a cancel, return or exchange
	 * screen opens, and that same map object is handed to the screen.
	 */
	private HashMap<String, String> reasonsData = new HashMap<String, String>();
	/**
	 * Static, so every instance of this fragment shares these maps. callback fills them with the
	 * display label as key and the reason id as value, and a repeated label overwrites its earlier
	 * id.
	 */
	private static HashMap<String, String>  cancelReasonsData = new HashMap<String, String>();
	private static HashMap<String, String>  returnReasonsData = new HashMap<String, String>();
	private static HashMap<String, String>  exchangeReasonsData = new HashMap<String, String>();
	/**
	 * Map from order number to a marker, written only while rows of the "completed" list are
	 * built.
	 */
	private HashMap<String, String> returnOrderData = new HashMap<String, String>();
	private HashMap<String, String> exchangeOrderData = new HashMap<String, String>();
	/**
	 * Map from variant name to variant id, collected from every line item's available_variants
	 * across all rows built so far and passed to the exchange screens; a repeated name keeps the
	 * latest id.
	 */
	private HashMap<String, String> sizeReasons = new HashMap<String, String>();
	/**
	 * Reset to zero at the start of each row build and incremented once per product found in that
	 * order.
	 */
	private int productCount;
	/**
	 * Points at the most recently inflated product row, so code after the line-item loop, such as
	 * the vendor adjustments, works on the last row built.
	 */
	private com.androidquery.a_2 aqNew;
	/**
	 * Static list type: "active" on first load, otherwise the tag of the tab button last clicked;
	 * rows compare it with "active" and "completed".
	 */
	static String orderType=null;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myorder_list, container, false);	
		this.inflater = inflater;
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header is inflated without a parent and added before callback sets an adapter,
		// because older ListView versions reject headers added after setAdapter.
		View v = inflater.inflate(R.layout.myorder_header_list, null);
		ListView listView = (ListView)getView().findViewById(R.id.myorder_list);
		listView.addHeaderView(v); 
		
		// The fragment passes itself as the callback, so the response reaches callback and a
		// failure reaches onError.
		showProgress("Loading orders");
		orderType = "active";
		HttpClientHelper.getInstance().request(0,
				"orders/myorders.json?list="+orderType, null, null, this);
	}
	
	private void initMyOrder() {
		Button allOrderButton, activeOrderButton;
		// With no orders the list is hidden, so the buttons come from the separate no-item header;
		// otherwise listView.findViewById also searches the header view added in onViewCreated and
		// finds them there.
		if(noOrderItem)	{
			LinearLayout noItemHeader = (LinearLayout)getView().findViewById(R.id.myorder_header_no_item);
			noItemHeader.setVisibility(View.VISIBLE);
			TextView noItemText = (TextView)noItemHeader.findViewById(R.id.my_orders_no_items);
			// The empty message depends on the current list type, for example "active" gives the
			// text about active orders.
			if(orderType.equals("active"))
				noItemText.setText("You don't have any active orders");
			else
				noItemText.setText("You don't have any orders");
			allOrderButton = (Button)noItemHeader.findViewById(R.id.all_order);
			activeOrderButton = (Button)noItemHeader.findViewById(R.id.active_order);
		} else {
			getView().findViewById(R.id.myorder_header).setVisibility(View.VISIBLE);
			ListView listView = (ListView)getView().findViewById(R.id.myorder_list);
			allOrderButton = (Button)listView.findViewById(R.id.all_order);
			activeOrderButton = (Button)listView.findViewById(R.id.active_order);
		}
		// The button for the current list gets the tab drawable and the other button gets a fixed
		// flat color, so the selected tab stands out.
		if(orderType.equals("active")) {
			activeOrderButton.setBackgroundResource(R.drawable.tabs_button_bg);
			allOrderButton.setBackgroundColor(Color.parseColor("#51576f"));
		} else {
			activeOrderButton.setBackgroundColor(Color.parseColor("#51576f"));
			allOrderButton.setBackgroundResource(R.drawable.tabs_button_bg);
		}	
		
		// One listener serves both buttons: each button's tag becomes orderType and the list name
		// in the request URL, so a button tagged "active" requests
		// "orders/myorders.json?list=active".
		View.OnClickListener orderButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderType = v.getTag().toString();
				showProgress("Loading orders");
				HttpClientHelper.getInstance().request(0,
						"orders/myorders.json?list="+orderType, null, null, MyOrdersFragment.this);	
				// Reports the chosen tab as an analytics event on the "My Order Page" screen.
				Map<String,String> eventDetail = new HashMap<String,String>();
				eventDetail.put("order type ",""+v.getTag());
				CommonAnalyticsUtil.getInstance().trackEvent("My Order Page", eventDetail);
			}
		};
		// Runs after every response, and each setOnClickListener call replaces the listener from
		// the earlier run rather than adding another.
		allOrderButton.setOnClickListener(orderButtonClickListener);
		activeOrderButton.setOnClickListener(orderButtonClickListener);

	}

	/**
	 * Adapter whose items are whole order objects from "allmyorders"; each item becomes one row
	 * holding all products of that order.
	 */
	class MyOrdersAdapter extends ArrayAdapter<JSONObject> {
		int layoutResourceId;
		JSONObject data[] = null;
		Context mContext;

		public MyOrdersAdapter(Context context, int layoutResourceId,JSONObject[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.mContext = context;
			this.data = data;
		}
		
		
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView, because
			// product and adjustment rows are appended with addView and a reused view would still
			// hold the previous order's rows.
			final JSONObject jsonOrderItem=getItem(position);
			final JSONObject customerOrder;
			View myOrderProductView = inflater.inflate(R.layout.fragment_myorder_product_list, parent, false);
			productCount = 0;
			// These flags make sure each order number is written at most once into returnOrderData
			// and exchangeOrderData per row build.
			int returnFlag=0,exchangeFlag = 0;
			final com.androidquery.a_2 aq_myOrderProduct  = new com.androidquery.a_2(myOrderProductView);
			try {
				customerOrder = jsonOrderItem.getJSONObject("customer_order");
				final JSONObject ranDetails=customerOrder;
				final String orderNo=customerOrder.optString("number");
				String orderTotal=customerOrder.optString("total");
				boolean vendorConfirmation = false;
				String orderDate=customerOrder.optString("completed_at");
				// completed_at is parsed with a day-only pattern, and parse stops after the day so
				// any time part is ignored; the date is then shown with the full month name. A
				// parse failure jumps to the catch below.
				SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd");
				boolean flagAutoConfirmation = customerOrder.optBoolean("auto_confirmation_available?");
				
				SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy");
				Date date=s.parse(orderDate);
				aq_myOrderProduct.b(R.id.order_date_text).a(""+sdf.format(date));
				aq_myOrderProduct.b(R.id.product_order_total_price).a("Rs. "+orderTotal);
				aq_myOrderProduct.b(R.id.order_no).a(orderNo);
				
				// Seller ids already shown in this order, so the vendor name is written only for
				// the first product of each seller.
				ArrayList<String> areadySeenAttribute= new ArrayList<String>();
				JSONArray vendorOrdersArray = customerOrder.getJSONArray("vendor_orders");
				
				for(int iVendorOrderNumber=0;iVendorOrderNumber<vendorOrdersArray.length();iVendorOrderNumber++) {
					final JSONObject vendorOrderDetails = vendorOrdersArray.getJSONObject(iVendorOrderNumber);
					JSONArray vendorPkgs = vendorOrderDetails.getJSONArray("vendor_packages");
					for(int iPackageNo=0;iPackageNo<vendorPkgs.length();iPackageNo++) {
						JSONObject packageDetails = vendorPkgs.getJSONObject(iPackageNo);
						// If any package of the order has state "20", the confirmation message is
						// shown further down unless auto confirmation is available.
						if(packageDetails.optString("state").equals("20"))
							vendorConfirmation = true;
						// a missing package state is treated as 100
						String packageState = packageDetails.optString("state");
						// optString gives the text "null" for a JSON null, so both that and an
						// empty value count as missing and become 100. A non-numeric state makes
						// parseInt throw, ending this row's build in the catch.
						if(packageState.equals("null") || packageState.isEmpty())
							packageState = "100";
				    	int superState = Integer.parseInt(packageState);
				    	JSONArray vendor_package_tracking_details = packageDetails.optJSONArray("vendor_package_tracking_details");
						String formatted_date = null;
						String daysSince = null;
						// Takes the first tracking entry with state "400" and keeps its
						// expected-date text and its changed_at value; break stops at that first
						// match.
						for(int j = 0; j< vendor_package_tracking_details.length(); j++)
				         {
				         	JSONObject state_info = vendor_package_tracking_details.optJSONObject(j);
				         if (state_info.optString("state").equals("400"))
				         {
				         	formatted_date = state_info.optString("formated_change_expected_at");
				         	daysSince = state_info.optString("changed_at").trim();
				         	break;
				         }
				         }
						JSONArray vendorOrders = packageDetails.getJSONArray("vendor_order_line_items");
						// Product rows of every package and vendor order go into this one
						// container of the order row.
						LinearLayout product_order_details_info = (LinearLayout)aq_myOrderProduct.b(R.id.product_order_info_details).b();
						for(int j=0;j<vendorOrders.length();j++) {
							View rowView=inflater.inflate(R.layout.product_list_item, product_order_details_info, false);
							product_order_details_info.addView(rowView);
							aqNew  = new com.androidquery.a_2(rowView);
							                                  
							JSONObject json=vendorOrders.getJSONObject(j);
							// These values are final so the click listener built below can read
							// them when the user later taps.
							final int vendorOrderLineItemId = json.optInt("id");
							final JSONObject states = json.optJSONObject("get_progress_state");
							JSONArray variants;
							final String state = states.optString("progress_position") ;
							String returnable_interval = states.optString("returnable_interval");
							String statusCode = states.optString("code");
							JSONArray stages = states.optJSONArray("stages");
							variants = states.optJSONArray("available_variants");
							if(variants != null){
								for(int l=0;l<variants.length();l++)
									{
										JSONObject sizeReasonsDetails=variants.getJSONObject(l);
										sizeReasons.put(sizeReasonsDetails.optString("name"), sizeReasonsDetails.optString("id"));
								}
							}
							boolean cancelAvailability = states.optBoolean("cancellation_availability");
							boolean returnAvailability = states.optBoolean("return_availability");
							boolean exchangeAvailability = states.optBoolean("exchange_availability");	
							
							// Return and exchange markers are only recorded while the "completed"
							// list is shown.
							if(returnFlag == 0 && orderType.equals("completed") && returnAvailability) {
								returnOrderData.put(orderNo, "returnPossible");
								returnFlag = 1;
							}
							if(exchangeFlag == 0 && orderType.equals("completed")&& exchangeAvailability) {
								exchangeOrderData.put(orderNo, "exchangePossible");
								exchangeFlag = 1;
							}
							
							// Cancel takes priority over return on the same button, and the tag
							// records which action it shows so the click handler can branch on it;
							// exchange has its own button.
							if(cancelAvailability) {
								aqNew.b(R.id.product_vendor_order_cancel_return_exchange).f();
								aqNew.b(R.id.product_order_cancel).a("Cancel");
								aqNew.b(R.id.product_vendor_order_cancel_return_exchange).b().setTag("Cancel");
							}
							else if (returnAvailability) {
								aqNew.b(R.id.product_vendor_order_cancel_return_exchange).f();
								aqNew.b(R.id.product_order_cancel).a("Return");
								aqNew.b(R.id.product_vendor_order_cancel_return_exchange).b().setTag("Return");
							}
							if(exchangeAvailability) {
								aqNew.b(R.id.product_vendor_order_exchange).f();
								aqNew.b(R.id.product_vendor_order_exchange).b().setTag("Exchange");
							}  
							JSONArray attributes = json.getJSONArray("get_product_recommendation_data");
							aqNew.b(R.id.vendor_name_details).d();
							// One pass per product entry of the line item; every pass writes into
							// the same row, so fields set by a later product replace those of an
							// earlier one.
							for(int k=0;k<attributes.length();k++) {
								JSONObject attributeDetails = attributes.getJSONObject(k);
								final JSONObject items = attributeDetails.getJSONObject("product");
								final JSONObject productInfo=items;
								productCount++;
								if(!areadySeenAttribute.contains(items.optString("seller_id"))){
									aqNew.b(R.id.vendor_name_details).f();
									areadySeenAttribute.add(items.optString("seller_id"));
									aqNew.b(R.id.vendor_name).a(items.optString("seller_name"));
								}
								// The click handler reads the permalink back from the tapped
								// view's tag and opens the product details page, which requires
								// the hosting activity to be a HomeActivity.
								ImageUtil.loadImage((ImageViewFresco) aqNew.b(R.id.product_order_image).b(), items.optString("small_image_url"));
								aqNew.b(R.id.product_order_image).a((Object) items.optString("permalink"));                 
								aqNew.b(R.id.product_order_image).a(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										String productPermalink = view.getTag().toString(); 
										((HomeActivity)getActivity()).showProductDetailsPage(productPermalink, false, true, "");
									}
								});                
								//Title
								                  
								String title= items.optString("name");
								
								// Long titles are cut to 40 characters plus "...", so a
								// 50-character name is shown as 43 characters.
								if(title.length() > 40)	title = title.substring(0, 40)+"..."; 
								aqNew.b(R.id.product_order_title).a(title).a((Object) items.optString("permalink"));
								aqNew.b(R.id.product_order_title).a(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										String productPermalink = view.getTag().toString();
										((HomeActivity)getActivity()).showProductDetailsPage(productPermalink, false, true, "");
									}
								});
								                                  
			                    //Quantity size and price
								aqNew.b(R.id.product_size).a(" "+json.optString("size_str"));                                                  
								aqNew.b(R.id.product_quantity).a("  * "+json.optString("quantity"));                                                                    
							    aqNew.b(R.id.product_price).a(" (Rs. "+json.optString("price")+"/item ) ");
							    
							    //Total price
							    if(json.has("total_product_price"))
							    aqNew.b(R.id.product_order_subtotal_price).a("Rs. "+json.optString("total_product_price"));                              
							    // Both dates come from the package's "400" tracking entry, so
							    // every line item in one package shares them.
							    String delivery_date = daysSince;
							    String delivery_date_formatted = formatted_date;
							    //Return information
								if((delivery_date == null || delivery_date.equals("null") || delivery_date.isEmpty() ) && (delivery_date_formatted!=null && !delivery_date_formatted.equals("null") && !delivery_date_formatted.isEmpty())){
									aqNew.b(R.id.product_order_return).a("Delivery date "+delivery_date_formatted);                                          
								}else if(superState==400){  // status is delivered
									if(returnAvailability){
										if(returnable_interval.isEmpty() || returnable_interval.equals("null") ||returnable_interval == null || delivery_date == null){
											aqNew.b(R.id.product_order_return).a(" "+statusCode.replace('_', ' ')+" ");                                          
										}else{
											  // An interval of "1" becomes "Returnable for 1 day",
											  // and any other value, for example "7", becomes
											  // "Returnable for 7 days".
											  if(returnable_interval.equals("1"))
											      returnable_interval += " day";
											  else
										          returnable_interval += " days";
											  aqNew.b(R.id.product_order_return).a(" Returnable for "+returnable_interval);
										}
									}else{
										aqNew.b(R.id.product_order_return).a(" NO RETURN ");
									    aqNew.b(R.id.product_order_return_policy).f(R.color.red_background);
									}
								}else{
									aqNew.b(R.id.product_order_return).a(" "+statusCode.replace('_', ' ')+" ");
								}

							    // Package states 150 and 155 skip the progress bar and show only
							    // the status code text (the else branch below).
							    if(superState!=150 && superState!=155){
									//Progress Information
					                if(state!=null){
					                	// The status code is shown in lower case with spaces, so a
					                	// code "READY_TO_SHIP" is displayed as "ready to ship".
					                	String statusStringCode = statusCode.replace('_', ' ').toLowerCase();
					                	String statusStringCode_formatted = statusStringCode.substring(0,1).toUpperCase().concat(statusStringCode.substring(1,statusStringCode.length()));
					                	// Stage labels come from positions 0 to 3 of stages;
					                	// optString yields an empty string for a missing position.
					                	aqNew.b(R.id.product_order_approved).a(""+stages.optString(0)); 
					                	aqNew.b(R.id.product_order_processing).a(""+stages.optString(1));
					                	aqNew.b(R.id.product_order_shipping).a(""+stages.optString(2));
					                	aqNew.b(R.id.product_order_delivery).a(""+stages.optString(3));                                          
					                	if(statusStringCode!=null){
					                		aqNew.b(R.id.product_status_code_container).b().setVisibility(View.VISIBLE);
					                		aqNew.b(R.id.product_status_code).a( statusStringCode);
					                	}
					                	else{
					                		aqNew.b(R.id.product_status_code_container).b().setVisibility(View.GONE);
					                	}
					                                      
									   // progress_position marks points up to its stage: "10"
									   // marks approved only, "30" marks approved, processing and
									   // shipping. Any other value hides the tracking views and
									   // shows the raw status code instead.
									   if(state.equals("10"))
					                	aqNew.b(R.id.product_order_approved_point).f(R.drawable.circle_bg_green);   
								   else if(state.equals("20")){
									 aqNew.b(R.id.product_order_approved_point).f(R.drawable.circle_bg_green);
									 aqNew.b(R.id.product_order_processing_point).f(R.drawable.circle_bg_green);
								   }
								   else if(state.equals("30")){
									 aqNew.b(R.id.product_order_approved_point).f(R.drawable.circle_bg_green);
									 aqNew.b(R.id.product_order_processing_point).f(R.drawable.circle_bg_green);
									 aqNew.b(R.id.product_order_shipping_point).f(R.drawable.circle_bg_green);
									}
								   else if(state.equals("40")){
									   aqNew.b(R.id.product_order_approved_point).f(R.drawable.circle_bg_green);
									   aqNew.b(R.id.product_order_processing_point).f(R.drawable.circle_bg_green);
									   aqNew.b(R.id.product_order_shipping_point).f(R.drawable.circle_bg_green);
									   aqNew.b(R.id.product_order_delivery_point).f(R.drawable.circle_bg_green);
								   } 
								   else if(!state.equals("10") && !state.equals("20") && !state.equals("30") && !state.equals("40"))  {
									    aqNew.b(R.id.product_order_tracking_layout).b().setVisibility(View.GONE);                    
						                aqNew.b(R.id.product_order_tracking_point).b().setVisibility(View.GONE);
						                aqNew.b(R.id.product_order_return).a(" "+statusCode+" ");
										aqNew.b(R.id.product_order_return_policy).f(R.color.green_background);                                           
					                   }
					                }
								}else {
									aqNew.b(R.id.product_order_return).b().setVisibility(View.VISIBLE);               
									aqNew.b(R.id.product_order_tracking_layout).b().setVisibility(View.GONE);                    
									aqNew.b(R.id.product_order_tracking_point).b().setVisibility(View.GONE);
									aqNew.b(R.id.product_order_return).a(statusCode.replace('_', ' '));
								}
							
								// One listener handles every clickable part of the product row and
								// of the order header, branching on the id of the tapped view.
								View.OnClickListener cancelClickListener = new View.OnClickListener() {
							    	@Override
							    	public void onClick(View button) {
							    		String selbedexOrderNumber = vendorOrderDetails.optString("selbedex_order_number");
							    		JSONObject trackingJson = new JSONObject();
							    		switch (button.getId()) {

										// Shows a dialog with the vendor return policy text and an
										// OK button that dismisses it.
										case R.id.product_order_return:
											AlertDialog.Builder builder;

											builder = new AlertDialog.Builder(button.getContext());
											View v = inflater.inflate(R.layout.cancel_condition, null);
											TextView tv = (TextView) v.findViewById(R.id.cancel_condition_text_view);
											tv.setText("Every vendor has different return policy");
											builder.setView(v);
											builder.setTitle("Vendor Return Policy");
											
											final AlertDialog alertButton = builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													dialog.cancel();
												}
											}).create();
											
											alertButton.setOnShowListener(new DialogInterface.OnShowListener() {
												
												@Override
												public void onShow(DialogInterface dialog) {
													alertButton.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#111000"));
													alertButton.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);			
												}
											});
											builder.show();
											break;
										case R.id.product_vendor_order_cancel_return_exchange:
											 // The button's tag picks the action. Cancel always
											 // opens MyOrderCancelReturnExchangeFragment. Return
											 // opens RanPopupFragment with a fade when
											 // verify_return_availability is true, and the same
											 // cancel/return/exchange fragment otherwise.
											 boolean flagverifyReturnAvailability = states.optBoolean("verify_return_availability");
											 String buttontype=button.getTag().toString();  
					                         SelbedexFragment myorderCancel;
					                         if(buttontype.equals("Cancel")){
								      	     reasonsData = cancelReasonsData;
								      	     myorderCancel = new MyOrderCancelReturnExchangeFragment(ranDetails,productInfo.optString("permalink"),"Cancel",reasonsData,vendorOrderLineItemId);
								      	     DisplayUtils.showFragment(getActivity(), myorderCancel,"myOrderCancel");
					   		    	     } else if (buttontype.equals("Return")) {
					                         SelbedexFragment fragment= null;
					                         reasonsData = returnReasonsData;	
					                         if(flagverifyReturnAvailability) {
					                        	 fragment= new RanPopupFragment(selbedexOrderNumber,ranDetails,productInfo.optString("permalink"),"Return",reasonsData,vendorOrderLineItemId);
					                        	 DisplayUtils.showFragmentFade(getActivity(),fragment, "ranPopup",null);
					                         } else {
					                        	 myorderCancel = new MyOrderCancelReturnExchangeFragment(ranDetails,productInfo.optString("permalink"),"Return",reasonsData,vendorOrderLineItemId);
					                        	 DisplayUtils.showFragment(getActivity(), myorderCancel,"myOrderCancel");
					                         }
					   		    	     }
								      	// The analytics payload carries the order number and
								      	// product fields; a JSONException is printed and the event
								      	// is sent anyway.
								      	try {
											trackingJson.put("event_action", "OrderCancelSuccess");
											trackingJson.put("order_number", selbedexOrderNumber);
											trackingJson.put("seller_id", productInfo.opt("seller_id"));
											trackingJson.put("name", productInfo.optString("name"));
											trackingJson.put("product_id", productInfo.opt("product_id"));
										}
										catch (JSONException e) {
											e.printStackTrace();
										}
										CommonAnalyticsUtil.getInstance().sendVtapEvent("MyOrdersPage", trackingJson);

										break;
							    	     
										case R.id.product_vendor_order_exchange:
											 SelbedexFragment fragment2= null;
											 SelbedexFragment fragment3= null;
											 // Exchange follows the same
											 // verify_return_availability choice as return, but
											 // also passes sizeReasons so the chosen screen can
											 // offer variant sizes.
											 reasonsData = exchangeReasonsData;
											 boolean ExchangeReturnAvailability = states.optBoolean("verify_return_availability");
											 if(ExchangeReturnAvailability){
												 fragment2= new RanPopupFragment(selbedexOrderNumber,ranDetails,productInfo.optString("permalink"),"Exchange",reasonsData,sizeReasons,vendorOrderLineItemId);
												 
												 DisplayUtils.showFragmentFade(getActivity(), fragment2, "ranPopup",null);
											 } else {
												 fragment3= new MyOrderCancelReturnExchangeFragment(ranDetails,productInfo.optString("permalink"),"Exchange",reasonsData,sizeReasons,vendorOrderLineItemId);
												 DisplayUtils.showFragment(getActivity(), fragment3, "myOrderCancel");
							    	         }
													
					                    	 try {
												trackingJson.put("event_action", "OrderCancelSuccess");
												trackingJson.put("order_number", selbedexOrderNumber);
												trackingJson.put("seller_id", productInfo.opt("seller_id"));
												trackingJson.put("name", productInfo.optString("name"));
												trackingJson.put("product_id", productInfo.opt("product_id"));
											}
											catch (JSONException e) {
												e.printStackTrace();
											}
											CommonAnalyticsUtil.getInstance().sendVtapEvent("MyOrdersPage", trackingJson);
					                     
											break;

										default: 
											break;
										}
									}
								};

								// The order-level views get this listener again for each product,
								// and each call replaces the last one, so taps on them act on the
								// last product built in the order.
								LinearLayout order_no=(LinearLayout)aq_myOrderProduct.b(R.id.myorder_order_no_details).b();
								LinearLayout cancelReturnExchangeLayout = (LinearLayout)aqNew.b(R.id.product_vendor_order_cancel_return_exchange).b();
								LinearLayout productOrderDetails = (LinearLayout)aq_myOrderProduct.b(R.id.product_order_details).b();
								LinearLayout exchangeLayout = (LinearLayout)aqNew.b(R.id.product_vendor_order_exchange).b();
								Button cancelOrderButton = (Button)aq_myOrderProduct.b(R.id.cancel_order_button).b();
								TextView orderNoText = (TextView)aq_myOrderProduct.b(R.id.order_no).b();
								cancelReturnExchangeLayout.setOnClickListener(cancelClickListener);
								cancelOrderButton.setOnClickListener(cancelClickListener);
								order_no.setOnClickListener(cancelClickListener);
								productOrderDetails.setOnClickListener(cancelClickListener);
								orderNoText.setOnClickListener(cancelClickListener);
								exchangeLayout.setOnClickListener(cancelClickListener);
							}
						}
						// Adjustments are read only on a vendor order's last package, so each
						// vendor order's list appears once, placed in the product row held by
						// aqNew.
						JSONArray vendorAdjustments = iPackageNo == vendorPkgs.length()-1 ? vendorOrderDetails.getJSONArray("vendor_adjustments") : new JSONArray();
						LinearLayout vendorAdjustmentDetails = (LinearLayout)aqNew.b(R.id.product_vendor_adjustment_details).b();
						if(vendorAdjustments.length()>0) vendorAdjustmentDetails.setVisibility(View.VISIBLE);
						for(int a=0;a<vendorAdjustments.length();a++) {
							View vendorAdjustmentDetailItem=inflater.inflate(R.layout.product_vendor_adjustment, vendorAdjustmentDetails, false);     
							vendorAdjustmentDetails.addView(vendorAdjustmentDetailItem);                     
							com.androidquery.a_2 vendorAdjustmentAQueryItem  = new com.androidquery.a_2(vendorAdjustmentDetailItem);     
							JSONObject vendorAdjustment=vendorAdjustments.getJSONObject(a);                      
							vendorAdjustmentAQueryItem.b(R.id.product_order_adjustment).a(vendorAdjustment.optString("label"));                     
							vendorAdjustmentAQueryItem.b(R.id.product_order_adjustment_charge).a("Rs. "+vendorAdjustment.optString("amount"));                     
						}
					}
					// The message text comes from AppConfig under "order_confirmation_message",
					// falling back to the built-in sentence when the key is absent.
					if(vendorConfirmation && !flagAutoConfirmation){
						aq_myOrderProduct.b(R.id.order_confirmation_messages).a(AppConfig.getInstance().get("order_confirmation_message", "Our Executive will contact you shortly to confirm your this order.\n"));
						aq_myOrderProduct.b(R.id.order_confirmation_messages).f();
					}
					// For the active list the product container is made visible explicitly; other
					// list types leave its visibility as the layout defines it.
					if(orderType.equals("active")) {
						LinearLayout product_order_details_info = (LinearLayout)aq_myOrderProduct.b(R.id.product_order_info_details).b();
						product_order_details_info.setVisibility(View.VISIBLE);
					}
				}

			} catch (Exception e) {
				// Any failure while building the row is printed, and the row is returned with
				// whatever was filled before the failure.
				e.printStackTrace();
			}
			return myOrderProductView;
		}
	}

	@Override
	public void callback(String url, String object, com.androidquery.b.c_2 status,
			Properties headers) {
		// When the config flag (default "true") is on, a confirmation dialog that cannot be
		// cancelled is shown with the raw response text before the response is parsed.
		hideProgress();
		try {
			String enableOTP = AppConfig.getInstance().get("enable_otp_confirm_dialog_in_my_order_page", "true");
			if(enableOTP.equalsIgnoreCase("true"))
			{
				CheckoutConfirmationFragment checkoutConfirmationFragment = new CheckoutConfirmationFragment("",object,"myorders");
				DisplayUtils.showDialogFragment(checkoutConfirmationFragment ,getActivity(),"confirm_checkout");
				checkoutConfirmationFragment .setCancelable(false);
			}
			
			//Json parsing for Data
			JSONObject dataObject = JSONObjectInstrumentation.init(object);
			// optJSONArray returns null for a missing key, and the length() call on it then throws
			// into the catch, which shows the network error toast.
			final JSONArray myOrder =dataObject.optJSONArray("allmyorders");
			//Json parsing for Cancel Reasons   
            JSONArray cancelReasonsArray = dataObject.optJSONArray("cancel_reasons");
            //Json parsing for Return Reasons
            JSONArray returnReasonsArray = dataObject.optJSONArray("return_reasons");
            //Json parsing for Exchange Reasons
            JSONArray exchangeReasonsArray = dataObject.optJSONArray("exchange_reasons");
           
            // The reason maps are only refreshed when the response contains at least one order.
            if (myOrder.length()>0) {
				noOrderItem = false;
				initMyOrder();
				               
				// A label is built from code: "WRONG_SIZE" becomes "wrong size" and then "Wrong
				// size". An empty code makes substring throw, and a missing id makes getString
				// throw, both ending in the toast.
				for (int aCancelNumber = 0; aCancelNumber <cancelReasonsArray.length(); aCancelNumber++) {
					JSONObject cancelReasonDetails=cancelReasonsArray.getJSONObject(aCancelNumber);               
					String cancellationReasonLabel = cancelReasonDetails.optString("code").replace('_', ' ').toLowerCase();
					String cancellationReasonLabelUpperCase = (cancellationReasonLabel.substring(0,1).toUpperCase()).concat(cancellationReasonLabel.substring(1,cancellationReasonLabel.length()));
					String cancellationReasonId=cancelReasonDetails.getString("id");               
					cancelReasonsData.put(cancellationReasonLabelUpperCase,cancellationReasonId);
				             
				}
				for (int aReturnNumber = 0; aReturnNumber < returnReasonsArray.length(); aReturnNumber++) {
					JSONObject returnReasonsDetails=returnReasonsArray.getJSONObject(aReturnNumber);               
					String returnReasonLabel = returnReasonsDetails.optString("code").replace('_', ' ').toLowerCase();
					String returnReasonLabelUpperCase = (returnReasonLabel.substring(0,1).toUpperCase()).concat(returnReasonLabel.substring(1,returnReasonLabel.length()));
					String returnReasonid=returnReasonsDetails.getString("id");               
					returnReasonsData.put(returnReasonLabelUpperCase,returnReasonid);
				             
				}
				for (int aExchangeNumber = 0; aExchangeNumber < exchangeReasonsArray.length(); aExchangeNumber++) {
					JSONObject exchangeReasonsDetails=exchangeReasonsArray.getJSONObject(aExchangeNumber);              
					String exchangeReasonLabel = exchangeReasonsDetails.optString("code").replace('_', ' ').toLowerCase();
					String exchangeReasonLabelUpperCase = (exchangeReasonLabel.substring(0,1).toUpperCase()).concat(exchangeReasonLabel.substring(1,exchangeReasonLabel.length()));
					String exchangeReasonid=exchangeReasonsDetails.getString("id");               
					exchangeReasonsData.put(exchangeReasonLabelUpperCase,exchangeReasonid);
				             
				}
		        
		        //Display Orders in list from Json                  
				JSONObject[] orders = new JSONObject[myOrder.length()];                   
		        // The orders are copied into an array because the adapter is built from
		        // JSONObject[].
		        for (int iOrderNumber = 0; iOrderNumber < myOrder.length(); iOrderNumber++) {                                                             	
		            JSONObject order = myOrder.getJSONObject(iOrderNumber);
		            orders[iOrderNumber] = order;   
		        }                       
		        		        
		        LinearLayout v = (LinearLayout)getView().findViewById(R.id.myorder_header_no_item);
		        v.setVisibility(View.GONE);
		        ListView listView = (ListView)getView().findViewById(R.id.myorder_list);
		        // Rows still inflate through the fragment's inflater, so this context only backs
		        // the ArrayAdapter itself.
		        Context c = getActivity().getApplicationContext();
		        listView.setAdapter(new MyOrdersAdapter(c, R.id.myorders_product_item, orders));
		        listView.setVisibility(View.VISIBLE);
			}
			else {  
				// The list is hidden before initMyOrder, which then shows the no-item header with
				// its own tab buttons.
				noOrderItem = true;
				ListView listView = (ListView)getView().findViewById(R.id.myorder_list);
				listView.setVisibility(View.GONE);
				initMyOrder();
			}                     
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A failed request only shows a toast; the loading progress stays up and the list is not
	 * touched.
	 */
	@Override
	public void onError(String url, String object, com.androidquery.b.c_2 status) {
		Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
	}
}
