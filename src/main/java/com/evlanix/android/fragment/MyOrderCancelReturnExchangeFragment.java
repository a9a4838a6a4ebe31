/*
 * Builds a screen where the user picks line items of one order to cancel, return or exchange, and
 * then submits that request. setOrderCancelReturnExchangeData walks the order JSON through
 * vendor_orders, vendor_packages and vendor_order_line_items. It inflates one row per eligible
 * item, preselects rows that match the passed link, and keeps a running total plus a map from line
 * item id to a "1"/"0" selection flag. Row listeners and the submit listener share that map with
 * setup, along with selectedSellerId and seller_count, which keep the selection to one seller. On
 * submit the code checks the selection, issue and mode. It then opens a bank-detail or
 * confirmation fragment for a cancel, or posts JSON to the return or exchange endpoint.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.orders.OrderCancelRefundCallback;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode string decides what the screen shows. "Cancel" lists every cancellable item. "Return"
 * and "Exchange" list only the line item whose id was passed in. Any other mode sets no button
 * tag, so submit does nothing.
 */
@SuppressLint("ValidFragment")
public class MyOrderCancelReturnExchangeFragment extends SelbedexFragment {
	
	/**
	 * Maps a line item id to "1" when selected and "0" when deselected. Entries are overwritten,
	 * never removed, and are emptied only at the start of setup. Submit treats the items whose
	 * value is "1" as the selection.
	 */
	final HashMap<String,String> cancelReturnExchangeProductFlagValue = new HashMap<String,String> ();
	/**
	 * Maps a seller_id to that vendor order's return_refund_options as name-to-value pairs. Submit
	 * only checks whether the selected seller is a key here.
	 */
	final HashMap<String, HashMap> refundOptionModeDetails = new HashMap<String, HashMap>();
	/**
	 * Maps every line item id to its quantity string. Submit shows the one-quantity dialog when a
	 * selected item's value is exactly "1".
	 */
	final HashMap<String,String> lineItemsDetails = new HashMap<String,String>();
	/**
	 * Static. Submit sets it to the id of the vendor order that holds the last selected line item
	 * it finds.
	 */
	private static String vendorOrderId;
	/**
	 * The order JSON. If it is null, which is the case after the no-argument constructor,
	 * onViewCreated goes back instead of running setup.
	 */
	private JSONObject jsonObj;
	/**
	 * Compared with each product's permalink and with the order number. A permalink match
	 * preselects that product, and an order-number match preselects all cancellable items of the
	 * first seller.
	 */
	private String orderCancelReturnExchangeLink="";
	/**
	 * Compared as the exact strings "Cancel", "Return" and "Exchange" throughout setup and submit.
	 */
	private String orderCancelReturnExchange="";
	/**
	 * Static. Holds the cancel_refund_options of the last vendor order that had them, or null.
	 * Setup resets it first so the previous order's options are not carried over.
	 */
	private static JSONObject cancelOption;
	/**
	 * Set while a submit is in progress so that repeated taps are ignored. It is reset on hand-off
	 * to another fragment and on a network error.
	 */
	private boolean processingClick;
	private LayoutInflater inflater;
	/**
	 * 0 means no seller is fixed yet. The first selection stores its seller in selectedSellerId
	 * and sets this to 1. A row tap resets it to 0 once no item is selected.
	 */
	private int seller_count=0;
	private String selectedSellerId=null;
	/**
	 * Static. Holds the return_refund_options of the last vendor order read during setup, or null.
	 */
	private static JSONObject refundOption=null;
	/**
	 * Maps a size label to a size id string. The four-argument constructor leaves this empty map,
	 * so the size spinner holds only the placeholder.
	 */
	private HashMap<String,String> sizeReasons = new HashMap<String,String>();
	private OrderCancelRefundCallback callback = null;
	/**
	 * Maps an issue label to a reason id string. Because the field is static, each constructor
	 * call replaces it for every instance.
	 */
	static HashMap<String,String> reasonsData;
	/**
	 * The order total in whole rupees. Each selected item's price is subtracted and each
	 * deselected item's price is added back. For example, a total of 1500 with a preselected 500
	 * item shows "Rs. 1000".
	 */
	private static int orderFinalTotal;
	/**
	 * In Return or Exchange mode only the line item with this id gets a row. Exchange also uses it
	 * as the key in its payload.
	 */
	int vendorOrderLineItemId;
    public MyOrderCancelReturnExchangeFragment() {
    	
    }
    
    /**
     * Used when sizes are needed, as in Exchange. returnSizeReason replaces the default empty size
     * map.
     */
    @SuppressLint("ValidFragment")
	public MyOrderCancelReturnExchangeFragment(	JSONObject jsonObj, String orderCancelReturnExchangeLink, 
			String orderCancelReturnExchange,HashMap returnReasonsData,HashMap returnSizeReason,int vendor_order_lineItem_id) {
		super();
		this.jsonObj = jsonObj;
		this.orderCancelReturnExchangeLink = orderCancelReturnExchangeLink;
		this.orderCancelReturnExchange = orderCancelReturnExchange;
		this.reasonsData =returnReasonsData;
		this.sizeReasons = returnSizeReason;
		this.vendorOrderLineItemId=vendor_order_lineItem_id;
	}
    
    /**
     * Leaves sizeReasons as its empty default, so the size list is just the "Select Size"
     * placeholder.
     */
    @SuppressLint("ValidFragment")
	public MyOrderCancelReturnExchangeFragment(JSONObject jsonObj, String orderCancelReturnExchangeLink, 
			String orderCancelReturnExchange,HashMap returnReasonsData,int vendor_order_lineItem_id) {
		super();
		this.jsonObj = jsonObj;
		this.orderCancelReturnExchangeLink = orderCancelReturnExchangeLink;
		this.orderCancelReturnExchange = orderCancelReturnExchange;
		this.reasonsData =returnReasonsData;
		this.vendorOrderLineItemId=vendor_order_lineItem_id;
	}
    
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	       
	        // The inflater is kept because setup and every dialog inflate rows and layouts with it
	        // later.
	        View rootView = inflater.inflate(
	                R.layout.fragment_myorder_product_return_list, container, false);
	        this.inflater=inflater;
	        return rootView;
	       
	} 
	 
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) { 
		super.onViewCreated(view, savedInstanceState);
			 // Setup needs getView(), so it runs here, after the view exists, rather than in
			 // onCreateView.
			 if(null!=this.jsonObj){
				 setOrderCancelReturnExchangeData();
			 } else {
				 getActivity().onBackPressed();
			 }
	}
	
	 @Override
		public void onStart() {
		 super.onStart();
		}
	 
	/**
	 * All setup, including the submit listener, happens in one pass over the order JSON. Running
	 * it again clears the selection flags and the seller choice.
	 */
	@SuppressLint("SimpleDateFormat") public void setOrderCancelReturnExchangeData(){
		int quantity=0;
		String vendor_order_id="";
		// Any exception in this block ends setup at that point, such as a missing key or a
		// non-numeric total or price. The submit listener is attached last, so
		// in that case the button does nothing.
		try{
			
			View view = getView();
			AQuery aq=new AQuery(view);
			String orderNumber=jsonObj.optString("number");
			String orderStatus=jsonObj.optString("payment_method_id");
			orderFinalTotal = Integer.parseInt(jsonObj.optString("total"));
			
			// orderType is a static field of MyOrdersFragment. Only "active" orders show the
			// running total.
			if(MyOrdersFragment.orderType.equals("active")){
				aq.id(R.id.product_order_total_price).text("Rs. "+orderFinalTotal);
			} else {
				aq.id(R.id.product_order_total_price).gone();
			}
			
			refundOption=null;
			cancelOption=null;
			
			String placedDateString = jsonObj.optString("completed_at");
			// parse(String) reads only the leading year-month-day text of completed_at and ignores
			// what follows. The output spells out the month name using the default locale.
			SimpleDateFormat indianInputFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat indianOutputFormat = new SimpleDateFormat("MMMM d, yyyy");
			Date placedDate = indianInputFormat.parse(placedDateString);				
			aq.id(R.id.order_date_text).text(""+indianOutputFormat.format(placedDate));

			aq.id(R.id.order_no).text(orderNumber);
			// The selection state is reset here, before any row is built, so preselection starts
			// with no seller fixed.
			seller_count=0;
			selectedSellerId=null;
			cancelReturnExchangeProductFlagValue.clear();
			
			// Maps a cancel option label to a payment mode id. It collects entries from all vendor
			// orders, and submit reads it to turn the checked radio label into an id.
			HashMap<String, String> events = new HashMap<String, String>();
			// Seller ids that already have a header row, so each seller's name appears only above
			// its first row.
			ArrayList list = new ArrayList();
			RadioGroup paymentMode = (RadioGroup) aq.id(R.id.return_exchange_payment_mode).getView();
			String[] sizeItems = null;
			// Slot 0 holds the placeholder and the reason labels follow in HashMap order. For
			// example, 3 reasons give 4 entries, and position 0 counts as "no issue chosen".
			String[] items = new String[reasonsData.size()+1];
			int i = 0;
			if(sizeReasons != null){
				sizeItems = new String[sizeReasons.size()+1];
				sizeItems[0] = "Select Size";
				for(String reason:sizeReasons.keySet()){
					i++;
					sizeItems[i] = reason;
				}
			}
			items[0]="Select Issue";
			int j=0;
			Iterator<String> reasonKeys = reasonsData.keySet().iterator();
			while( reasonKeys.hasNext() ) {
				String key = reasonKeys.next();
				j++;
				items[j] = key;
           	}
			JSONArray createdVendorOrders = jsonObj.getJSONArray("vendor_orders");
			for(int i1 = 0 ; i1 < createdVendorOrders.length(); i1++){ 
				JSONObject vendor_order = createdVendorOrders.getJSONObject(i1);
				String vendor_order_sellerId=vendor_order.optString("seller_id");
				JSONArray vendor_packages=vendor_order.getJSONArray("vendor_packages"); 
				
				// get_refund_data must be present on every vendor order. A missing one throws here
				// and ends setup.
				refundOption=vendor_order.optJSONObject("get_refund_data").optJSONObject("return_refund_options");
				
				if(refundOption!=null){
					HashMap modeDetails = new HashMap();
					Iterator<String> modeKeys = refundOption.keys();
					while( modeKeys.hasNext() ) {
						 String modeKey = modeKeys.next();
						 String value = refundOption.getString(modeKey);  
						 modeDetails.put(modeKey, value);
             	    }
					
					refundOptionModeDetails.put(vendor_order.optString("seller_id"), modeDetails);
				}
				
				cancelOption=vendor_order.optJSONObject("get_refund_data").optJSONObject("cancel_refund_options");
				
				// The first two option keys, in JSONObject iteration order, become the labels of
				// the first two radio buttons in the payment group. Later keys exist only in
				// events.
				if (cancelOption!=null){
					
					Iterator<String> orders = cancelOption.keys();
					int k=0;
					while( orders.hasNext() ) {
						 String key = orders.next();
						 String value = cancelOption.getString(key);  
						 events.put(key, value);
						if(k<=1){
						   RadioButton rb = (RadioButton) paymentMode.getChildAt(k);
						   rb.setText(key);
						}
						k++ ;
             	    }
				}
	    		for(int j1=0 ; j1<vendor_packages.length() ; j1++ ){
					JSONObject vendor_package = vendor_packages.getJSONObject(j1);
					JSONArray vendor_order_line_items = vendor_package.getJSONArray("vendor_order_line_items");
					String vendorStateData ;
					// A missing or literal "null" state becomes "100" before parsing. A
					// non-numeric state throws and ends setup.
					if(!vendor_package.optString("state").equals("null") && ! vendor_package.optString("state").isEmpty() ){
						vendorStateData=vendor_package.optString("state");
					}else{
						vendorStateData="100";
					}
					Log.d("Vendor Package State", vendorStateData);
					Integer vendorPackageState = Integer.parseInt(vendorStateData);
					
					// Every row, whatever its vendor order or package, is appended to this one
					// container.
					LinearLayout inflatedLayout = (LinearLayout) aq.id(R.id.product_order_info_details).getView();
					
					
					for(int i2 = 0; i2<vendor_order_line_items.length(); i2++){   //Hierarchy of vendor packages and vendor order line items
					 JSONObject vendorOrderLineItemsDetails = vendor_order_line_items.getJSONObject(i2);
					 JSONObject cancelReturnExchangeObject = vendorOrderLineItemsDetails.optJSONObject("get_progress_state");
					 boolean returnAvailability=cancelReturnExchangeObject.optBoolean("return_availability");
					 boolean cancelAvailability=cancelReturnExchangeObject.optBoolean("cancellation_availability");
					 boolean exchangeAvailability=cancelReturnExchangeObject.optBoolean("exchange_availability");
					 // Quantities are recorded for every line item, even ones that get no row, so
					 // the submit check can look up any selected id.
					 lineItemsDetails.put(vendorOrderLineItemsDetails.optString("id"), vendorOrderLineItemsDetails.optString("quantity"));
						
					 // In Cancel mode each cancellable item gets a tappable row, whatever its
					 // seller.
					 if(cancelAvailability && orderCancelReturnExchange.equals("Cancel")){
						
						View orderInfoLayout =  inflater.inflate(R.layout.return_product_list_item, null, false); 
						inflatedLayout.addView(orderInfoLayout);
						AQuery productInfo = new AQuery(orderInfoLayout);
						// Declared final so that the row listener can capture the id.
						final String vendor_order_line_item_id = vendorOrderLineItemsDetails.optString("id");
						
						JSONArray recommendation_data = vendorOrderLineItemsDetails.getJSONArray("get_product_recommendation_data");
						
						// The seller header starts hidden and is shown only for the first row of
						// each seller.
						productInfo.id(R.id.vendor_name_details).gone();							
						// Each recommendation entry writes into the same row, so with several
						// entries the row shows the last product.
						for (int k=0; k<recommendation_data.length(); k++){
							
							JSONObject recommendation_object = recommendation_data.getJSONObject(k);
							final JSONObject product = recommendation_object.getJSONObject("product");
							
							productInfo.id(R.id.product_vendor_order_cancel_return_exchange).visible();
							if(!list.contains(product.optString("seller_id"))){
				        		productInfo.id(R.id.vendor_name_details).visible();
				        		list.add(product.optString("seller_id"));
				        		productInfo.id(R.id.vendor_name).text(product.optString("seller_name"));
				        	} 
							
							ImageUtil.loadImage((ImageViewFresco) productInfo.id(R.id.product_order_image).getView(), product.optString("small_image_url"));
							productInfo.id(R.id.product_order_image).tag(product.optString("permalink"));
							// Opens the product page for the permalink stored in the image tag.
							// This assumes the host activity is HomeActivity.
							productInfo.id(R.id.product_order_image).clicked(new View.OnClickListener() {
								  public void onClick(View v) {
									  ((HomeActivity)getActivity()).showProductDetailsPage(v.getTag().toString(), false, true, "");
							  }
							});
																		
							String brandName = product.optString("brand_str");
							brandName = brandName.replace('_', ' ');
							brandName = brandName.toLowerCase();
							// Underscores become spaces and only the first letter is
							// capitalised, so "FOO_BAR" shows as "Foo bar". An empty brand_str
							// stays empty.
							brandName = brandName.isEmpty() ? brandName : brandName.substring(0, 1).toUpperCase() + brandName.substring(1, brandName.length());
							productInfo.id(R.id.product_brand_name).text(brandName);
									
							String productName = product.optString("name");
							// Names longer than 40 characters are cut. A 45-character name shows
							// its first 40 characters followed by "...".
							productName = productName.length() > 40 ? productName.substring(0, 40) + "..." : productName;
							productInfo.id(R.id.product_order_title).text(productName);							
						
							productInfo.id(R.id.product_size).text(" " + vendorOrderLineItemsDetails.optString("size_str"));
							productInfo.id(R.id.product_order_subtotal_price).text("Rs. " + vendorOrderLineItemsDetails.optString("price"));
			
							// Preselection: the first matching product fixes the seller. Rows from
							// that seller are checked, tagged "1" and flagged, and their price
							// leaves the total.
							if(product.optString("permalink").equals(orderCancelReturnExchangeLink)){
								if(seller_count==0){
								   selectedSellerId=product.optString("seller_id");
								   seller_count++;
								}
								
								if(selectedSellerId.equals(product.optString("seller_id"))){
									productInfo.id(R.id.product_order_cancel_image).image(R.drawable.checkmark);
									productInfo.id(R.id.vendor_product_order_details).getView().setTag("1");
									cancelReturnExchangeProductFlagValue.put(vendor_order_line_item_id, "1");
									String pricePerItem = vendorOrderLineItemsDetails.optString("price");
									int pricePerItemIntFormat=Integer.parseInt(pricePerItem);
									orderFinalTotal-=pricePerItemIntFormat;
									aq.id(R.id.product_order_total_price).text("Rs. "+orderFinalTotal);
								}
							}	
							else if(orderNumber.equals(orderCancelReturnExchangeLink) && cancelAvailability && orderCancelReturnExchange.equals("Cancel")){ 
								if(seller_count==0){
								   selectedSellerId=product.optString("seller_id");
								   seller_count++;
								}
								if(selectedSellerId.equals(product.optString("seller_id"))){
									productInfo.id(R.id.product_order_cancel_image).image(R.drawable.checkmark);
									productInfo.id(R.id.vendor_product_order_details).getView().setTag("1");
									cancelReturnExchangeProductFlagValue.put(vendor_order_line_item_id, "1");
									String pricePerItem = vendorOrderLineItemsDetails.optString("price");
									int pricePerItemIntFormat=Integer.parseInt(pricePerItem);
									orderFinalTotal-=pricePerItemIntFormat;
									aq.id(R.id.product_order_total_price).text("Rs. "+orderFinalTotal);
								 }
							}
							
							
							// Tapping a selected row deselects it and adds its price back. Tapping
							// an unselected row selects it only if it belongs to the fixed seller,
							// and otherwise shows the one-seller dialog.
							View.OnClickListener listener=new View.OnClickListener() {
							    public void onClick(View v) {
							    // The tag being read is on the row container that this listener is
							    // attached to. Selection code keeps it at "1" or "0".
							    if(v.getTag().equals("1")){
							    	productInfo.id(R.id.product_order_cancel_image).image(R.drawable.grey_circle_check);
					           	 	productInfo.id(R.id.vendor_product_order_details).getView().setTag("0");
					           	 	cancelReturnExchangeProductFlagValue.put(vendor_order_line_item_id, "0");
					           	 	int pricePerItemIntFormat=Integer.parseInt(vendorOrderLineItemsDetails.optString("price"));
					           	 	orderFinalTotal+=pricePerItemIntFormat;
					           	 	aq.id(R.id.product_order_total_price).text("Rs. "+orderFinalTotal);
					           	 
							     } else if(cancelAvailability && orderCancelReturnExchange.equals("Cancel")){
							    	 
							    	// When no item is left selected, the seller lock is released
							    	// so that a row from any seller can start a new selection.
							    	int count=0;
							    	for(String productKey:cancelReturnExchangeProductFlagValue.keySet()){
										if(cancelReturnExchangeProductFlagValue.get(productKey).equals("1")) count++;
									}
								    if(count==0) seller_count=0;
								    
								    if(seller_count==0){
				           	    		selectedSellerId=product.optString("seller_id");
				           	    		seller_count++;
				           	    	}
									
									if(selectedSellerId.equals(product.optString("seller_id"))){
							    	
								    	productInfo.id(R.id.product_order_cancel_image).image(R.drawable.checkmark);
								    	productInfo.id(R.id.vendor_product_order_details).getView().setTag("1");
								    	cancelReturnExchangeProductFlagValue.put(vendor_order_line_item_id, "1");
								    	String pricePerItem = vendorOrderLineItemsDetails.optString("price");
								    	int pricePerItemIntFormat=Integer.parseInt(pricePerItem);
								    	orderFinalTotal-=pricePerItemIntFormat;
								    	aq.id(R.id.product_order_total_price).text("Rs. "+orderFinalTotal);
							    	} else {
							    		// The dialog only explains the rule. The tapped row stays
							    		// unselected and the total is unchanged.
							    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
								    	View conditionLayout =  inflater.inflate(R.layout.cancel_condition, null);						    	
								    	AQuery condition = new AQuery(conditionLayout);
								    	condition.id(R.id.cancel_condition_text_view).text("Please select 1 item at a time. We process cancelation for each seller separately.");
								    	alertDialogBuilder.setView(conditionLayout);
								    	alertDialogBuilder.setTitle("Product selection for cancellation");
								    	alertDialogBuilder.setPositiveButton("OK",
									      new DialogInterface.OnClickListener() {
										     public void onClick(DialogInterface dialog, int id) {
										    	dialog.cancel();
										     }
								    	}).create();
								    	alertDialogBuilder.show();
							    	}
							    }
							  }
						};
						// The listener goes on the whole row, so tapping anywhere in it toggles
						// the selection.
						LinearLayout vendorProductOrderDetails = (LinearLayout) productInfo.id(R.id.vendor_product_order_details).getView();
						vendorProductOrderDetails.setOnClickListener(listener);
					}
						
					}
					 else if( (returnAvailability && orderCancelReturnExchange.equals("Return") || exchangeAvailability && orderCancelReturnExchange.equals("Exchange")) &&  vendorOrderLineItemsDetails.optInt("id")==vendorOrderLineItemId){
						 View orderInfoLayout =  inflater.inflate(R.layout.return_product_list_item, null, false); 
							inflatedLayout.addView(orderInfoLayout);
							AQuery productInfo = new AQuery(orderInfoLayout);
							final String vendor_order_line_item_id = vendorOrderLineItemsDetails.optString("id");
							JSONArray recommendation_data = vendorOrderLineItemsDetails.getJSONArray("get_product_recommendation_data");
							productInfo.id(R.id.vendor_name_details).gone();	
							vendor_order_id=vendor_order.optString("id");
							quantity=vendorOrderLineItemsDetails.optInt("quantity");
							
							for (int k=0; k<recommendation_data.length(); k++){
								
								JSONObject recommendation_object = recommendation_data.getJSONObject(k);
								final JSONObject product = recommendation_object.getJSONObject("product");
								
								productInfo.id(R.id.product_vendor_order_cancel_return_exchange).visible();
								if(!list.contains(product.optString("seller_id"))){
					        		productInfo.id(R.id.vendor_name_details).visible();
					        		list.add(product.optString("seller_id"));
					        		productInfo.id(R.id.vendor_name).text(product.optString("seller_name"));
					        	} 
								
								ImageUtil.loadImage((ImageViewFresco) productInfo.id(R.id.product_order_image).getView(), product.optString("small_image_url"));
								productInfo.id(R.id.product_order_image).tag(product.optString("permalink"));
								productInfo.id(R.id.product_order_image).clicked(new View.OnClickListener() {
									  public void onClick(View v) {
										  ((HomeActivity)getActivity()).showProductDetailsPage(v.getTag().toString(), false, true, "");
								  }
								});
																			
								String brandName = product.optString("brand_str");
								brandName = brandName.replace('_', ' ');
								brandName = brandName.toLowerCase();
								brandName = brandName.isEmpty() ? brandName : brandName.substring(0, 1).toUpperCase() + brandName.substring(1, brandName.length());
								productInfo.id(R.id.product_brand_name).text(brandName);
										
								String productName = product.optString("name");
								productName = productName.length() > 40 ? productName.substring(0, 40) + "..." : productName;
								productInfo.id(R.id.product_order_title).text(productName);							
							
								productInfo.id(R.id.product_size).text(" " + vendorOrderLineItemsDetails.optString("size_str"));
								productInfo.id(R.id.product_order_subtotal_price).text("Rs. " + vendorOrderLineItemsDetails.optString("price"));
				
								if(product.optString("permalink").equals(orderCancelReturnExchangeLink)){
									if(seller_count==0){
									   selectedSellerId=product.optString("seller_id");
									   seller_count++;
									}
									
									if(selectedSellerId.equals(product.optString("seller_id"))){
										 // The check image is hidden and no row listener is
										 // attached, so this single item stays selected.
										 productInfo.id(R.id.product_order_cancel_image).gone();
										 productInfo.id(R.id.vendor_product_order_details).getView().setTag("1");
										 cancelReturnExchangeProductFlagValue.put(vendor_order_line_item_id, "1");
										 String pricePerItem = vendorOrderLineItemsDetails.optString("price");
										 int pricePerItemIntFormat=Integer.parseInt(pricePerItem);
										 orderFinalTotal-=pricePerItemIntFormat;
										 aq.id(R.id.product_order_total_price).text("Rs. "+orderFinalTotal);
									}
								}	
								
							}	
							 
					 }
					 
					}
	    		}
			}
			
			// The tag picks the submit branch. Return mode overwrites it with "Next" further down.
			Button cancelOrder = (Button) aq.id(R.id.cancel_return_exchange_order).getView();
			if(orderCancelReturnExchange.equals("Cancel")){
					cancelOrder.setTag("Cancel");
			} else if(orderCancelReturnExchange.equals("Exchange")){
				cancelOrder.setTag("Exchange");
			}
			
			
			// In Cancel mode the payment choice is shown only when some vendor order offered
			// cancel refund options.
			if(cancelOption != null && orderCancelReturnExchange.equals("Cancel")){
				aq.id(R.id.order_cancel_payment_method).visible();
			
			} 
			
			// Return mode reuses the payment group but hides the payment and credits radios. It
			// keeps the "return" radio invisible and checked, so the validation's checked-radio
			// test passes and refundMode becomes "Return".
			if(orderCancelReturnExchange.equals("Return")){
				
				aq.id(R.id.order_cancel_payment_method).visible();
				aq.id(R.id.payment_mode_text).gone();
				aq.id(R.id.myorder_selbedex_credits).gone();
				aq.id(R.id.myorder_payment).gone();
				aq.id(R.id.myorder_return).invisible();
				aq.id(R.id.myorder_return).checked(true);
				aq.id(R.id.myorder_exchange).gone();
				aq.id(R.id.cancel_return_exchange_order).text("Return");
				cancelOrder.setTag("Next");
				
			
			} else if(orderCancelReturnExchange.equals("Exchange")){
				
				aq.id(R.id.order_cancel_payment_method).visible();
				aq.id(R.id.payment_mode_text).gone();
				aq.id(R.id.myorder_selbedex_credits).gone();
				aq.id(R.id.myorder_payment).gone();
				aq.id(R.id.myorder_return).invisible();
				aq.id(R.id.myorder_return).checked(true);
				aq.id(R.id.myorder_exchange).gone();
				aq.id(R.id.cancel_return_exchange_order).text("Exchange");

			}
			
			// Position 0 of this spinner is the "Select Issue" placeholder, which isValid rejects.
			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, items );
			listAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_layout);
			final Spinner sp = (Spinner)aq.id(R.id.select_issue).getView();
			final Spinner selectSize = (Spinner)aq.id(R.id.select_size).getView();
			// The size spinner gets an adapter only when size labels were built, and the size row
			// is shown only in Exchange mode.
			if(sizeItems != null){
				ArrayAdapter<String> sizeListAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,sizeItems);
				selectSize.setAdapter(sizeListAdapter);
			}
			sp.setAdapter(listAdapter);
			if(orderCancelReturnExchange.equals("Exchange")){
				aq.id(R.id.size_issue_container).visible();
			}
			
			// Quantity and vendor order id are copied into finals so that the exchange branch of
			// the listener can use them.
			processingClick=false;
			final int vendorOrderLineItemQuantity = quantity;
			final String vendorOrderIdForExchange = vendor_order_id;
		
			cancelOrder.setOnClickListener(new Button.OnClickListener(){
	            
				   // Requires at least one flag set to "1" and a selection in the payment or
				   // return group. The group test is skipped when there are no cancel options
				   // outside Return. It also requires an issue other than the placeholder, and a
				   // size when in Exchange mode. Each failure shows a toast and returns false.
				   private boolean isValid(){

					    int count=0;
					    for(String productKey:cancelReturnExchangeProductFlagValue.keySet()){
							if(cancelReturnExchangeProductFlagValue.get(productKey).equals("1")) {
								count++;
								Log.d("Uni"+productKey, cancelReturnExchangeProductFlagValue.get(productKey));
							}
							
						} 
						Log.d("UniCount", ""+count);
						if(count <= 0){
							Toast.makeText(getActivity().getApplicationContext(), "Please select the product ", Toast.LENGTH_LONG).show();
							return false;
				    	} else if((cancelOption == null && !orderCancelReturnExchange.equals("Return"))
				    			|| ((RadioGroup) aq.id(R.id.return_exchange_payment_mode).getView()).getCheckedRadioButtonId() != -1){
				    		
				    		if(sp.getSelectedItemPosition() == 0){
				    			if(orderCancelReturnExchange.equals("Return")){
				    				Toast.makeText(getActivity().getApplicationContext(), "Please select the return/exchange issue", Toast.LENGTH_LONG).show();

				    			} else {
				    				Toast.makeText(getActivity().getApplicationContext(), "Please select the cancellation issue", Toast.LENGTH_LONG).show();
				    			}
				    			return false;
				    		} else if(selectSize.getSelectedItemPosition() == 0 && orderCancelReturnExchange.equals("Exchange")){
					    		Toast.makeText(getActivity().getApplicationContext(), "Please select the size to be exchanged", Toast.LENGTH_LONG).show();
					    		return false;
					    	}
				    		return true;

				    	} else if(orderCancelReturnExchange.equals("Return")){
				    		Toast.makeText(getActivity().getApplicationContext(), "Please select the return mode", Toast.LENGTH_LONG).show();
				    	} else {
				    		Toast.makeText(getActivity().getApplicationContext(), "Please select the payment mode", Toast.LENGTH_LONG).show();
				    	}
						return false;
				   }
					
					@Override
					public void onClick(View v) {
					
						// The guard is set only after validation passes, so a rejected tap leaves
						// the button usable.
						if(processingClick || !isValid()){
							 return;
						}
						
						processingClick=true;
						TextView comment;													
						// The comment text comes from the "et" view nested inside the
						// comment_issue layout.
						comment = (TextView) aq.id(R.id.comment_issue).getView().findViewById(R.id.et);
						String text = comment.getText().toString().trim();
						String orderIssue = (String) sp.getSelectedItem();
						
						// Holds one entry, the chosen issue label mapped to the trimmed comment.
						// The return payload reads both back from this map.
						final HashMap<String, String> reasonsHashMap = new HashMap<String, String> ();
						reasonsHashMap.put(orderIssue, text);
						String paymentModeId=null;
						boolean alertBoxFlag =false;
						String refundMode=null;
						
						try {
							// Finds the vendor order of each selected item and flags any selected
							// item whose recorded quantity is "1". The break leaves only the
							// innermost key loop.
							JSONArray createdVendorOrders = jsonObj.getJSONArray("vendor_orders");
							for(int i1 = 0 ; i1 < createdVendorOrders.length(); i1++){ 
								JSONObject vendor_order = createdVendorOrders.getJSONObject(i1);
								
								JSONArray vendor_packages=vendor_order.getJSONArray("vendor_packages"); 
					    		for(int j1=0 ; j1<vendor_packages.length() ; j1++ ){
									JSONObject vendor_package = vendor_packages.getJSONObject(j1);
									JSONArray vendor_order_line_items = vendor_package.getJSONArray("vendor_order_line_items");
									for(int i2 = 0; i2<vendor_order_line_items.length(); i2++){
										
										JSONObject vendorOrderLineItemsDetails = vendor_order_line_items.getJSONObject(i2);
										final String vendor_order_line_item_id = vendorOrderLineItemsDetails.optString("id");
										for(String productKey:cancelReturnExchangeProductFlagValue.keySet()){
											if(productKey.equals(vendor_order_line_item_id) && cancelReturnExchangeProductFlagValue.get(productKey).equals("1")){
												vendorOrderId=vendor_order.optString("id");
												if(lineItemsDetails.containsKey(vendor_order_line_item_id) && lineItemsDetails.get(vendor_order_line_item_id).equals("1")){
													alertBoxFlag = true;
													break;
												}
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					

						// The dialog is informational only. The request still goes ahead below.
						if(alertBoxFlag){
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
							View conditionLayout =  inflater.inflate(R.layout.cancel_condition, null);						    	
							AQuery condition = new AQuery(conditionLayout);
							condition.id(R.id.cancel_condition_text_view).text("At a time only one quantity of item will be processed.");
							alertDialogBuilder.setView(conditionLayout);
							alertDialogBuilder.setTitle("Item quantity cancel/return conditions");
							alertDialogBuilder.setPositiveButton("OK",
							  new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int id) {
							    	dialog.cancel();
							    }
							}).create();
							alertDialogBuilder.show();
							
						}
							
						Properties header = new Properties();
				        header.setProperty("Content-Type", "application/json");
							
				        
						// The comparison is by reference. It matches because the tags were set
						// from these same string literals, which Java interns.
						if(v.getTag() == "Cancel" && !orderCancelReturnExchange.equals("Return")){
							
							// The payment mode id is the events value whose key equals the checked
							// radio's label. With nothing matched it stays null.
							if(cancelOption != null){
								RadioGroup paymentModeGroup =(RadioGroup) aq.id(R.id.return_exchange_payment_mode).getView(); 
								aq.id(R.id.myorder_selbedex_credits).visible();
								aq.id(R.id.myorder_payment).visible();
								RadioButton selbedexCredits = (RadioButton) aq.id(R.id.myorder_selbedex_credits).getView();
								RadioButton payment = (RadioButton) aq.id(R.id.myorder_payment).getView();
								if(events != null){
									if(selbedexCredits.isChecked()){
										for(String key:events.keySet()){
											if(key.equals(selbedexCredits.getText())){
												paymentModeId=(String) events.get(key);
											}
										}
									} else if(payment.isChecked()){
										for(String key:events.keySet()){
											if(key.equals(payment.getText())){
												paymentModeId=(String) events.get(key);
											}
										}
									}
									
								}
								
							}
							// With no cancel options or no matched label, "0" is sent as the
							// payment mode.
							if(paymentModeId==null){
								paymentModeId="0";
							}
							 
							// Mode "2" goes to the bank-detail fragment, and any other mode goes
							// to the confirmation dialog. The guard is cleared first so the button
							// works again after going back.
							if(paymentModeId.equals("2")){
								processingClick=false;
								MyOrderCancelBankDetailFragment bankDetails = new MyOrderCancelBankDetailFragment(jsonObj, cancelReturnExchangeProductFlagValue , reasonsHashMap, paymentModeId, "Cancel");
                            	DisplayUtils.showFragment(getActivity(), bankDetails, "myOrderCancelBankDetail");
							} else {
								processingClick=false;
							CancelOrderConfirmationDialogFragment confirmCancel = new CancelOrderConfirmationDialogFragment(jsonObj,cancelReturnExchangeProductFlagValue, reasonsHashMap, paymentModeId, null);
							// After a confirmed cancel, the outer callback is told first, and then
							// this screen goes back, but only if it is still attached.
							confirmCancel.setCallback(new OrderCancelRefundCallback() {
								
								@Override
								public void canceled() {
									if (callback != null) {
										callback.canceled();
									}
									if (MyOrderCancelReturnExchangeFragment.this.getActivity() != null) {
										MyOrderCancelReturnExchangeFragment.this.getActivity().onBackPressed();
									}
								}
							});
							DisplayUtils.showDialogFragment(confirmCancel, getActivity(), "myOrderCancelConfirmation");
							}
							
						} else if(v.getTag() == "Next" && orderCancelReturnExchange.equals("Return")){
							
							
							RadioGroup refundModeGroup =(RadioGroup) aq.id(R.id.return_exchange_payment_mode).getView(); 
							RadioButton cashBack = (RadioButton) aq.id(R.id.myorder_return).getView();
							RadioButton directRefund = (RadioButton) aq.id(R.id.myorder_exchange).getView();
												
							// Return mode presets the "return" radio, so refundMode is normally
							// "Return". The button text follows the chosen mode.
							if(cashBack.isChecked()){
								refundMode="Return";
								aq.id(R.id.cancel_return_exchange_order).text("Return");
								
							}else if (directRefund.isChecked()) {
								refundMode="Exchange";
								aq.id(R.id.cancel_return_exchange_order).text("Exchange");
								
							} 
							
							if(sp.getSelectedItemPosition() == 0){
				    			Toast.makeText(getActivity().getApplicationContext(), "Please select the cancellation issue", Toast.LENGTH_LONG).show();
				    		}
							
							// If the selected seller offered return refund options, the flow
							// continues in MyOrderReturnExchangeFragment. Otherwise the return
							// request is posted directly from here.
							boolean singleSellerFlag=false;
							for(String sellerKey:refundOptionModeDetails.keySet()){
								
								if(sellerKey.equals(selectedSellerId)){
									singleSellerFlag=true;
									break;
								}	
							}
							
							if(singleSellerFlag){
								MyOrderReturnExchangeFragment myOrderReturnFragment = new MyOrderReturnExchangeFragment(jsonObj, cancelReturnExchangeProductFlagValue, reasonsHashMap, refundMode, selectedSellerId);
								DisplayUtils.showFragment(getActivity(), myOrderReturnFragment, "myOrderReturnExchange");
							
							} else {
								
								Iterator<String> it = null;
								String reasonKeyValue= null;
								String stateDescription =null;
								int reasonKey = 0;
								JSONArray lineItems=null;
						try {
							      
									// Collects the ids of all selected line items as integers, and
									// sets vendorOrderId from their vendor order.
									JSONArray createdVendorOrder = jsonObj.getJSONArray("vendor_orders");
									lineItems = new JSONArray();
									for(int i1 = 0 ; i1 < createdVendorOrder.length(); i1++){ 
										JSONObject vendor_order = createdVendorOrder.getJSONObject(i1);
										
										JSONArray vendor_packages=vendor_order.getJSONArray("vendor_packages"); 
							    		for(int j1=0 ; j1<vendor_packages.length() ; j1++ ){
											JSONObject vendor_package = vendor_packages.getJSONObject(j1);
											JSONArray vendor_order_line_items = vendor_package.getJSONArray("vendor_order_line_items");
											for(int i2 = 0; i2<vendor_order_line_items.length(); i2++){
												
												JSONObject vendorOrderLineItemsDetails = vendor_order_line_items.getJSONObject(i2);
												final String vendor_order_line_item_id = vendorOrderLineItemsDetails.optString("id");
												for(String productKey:cancelReturnExchangeProductFlagValue.keySet()){
													if(productKey.equals(vendor_order_line_item_id) && cancelReturnExchangeProductFlagValue.get(productKey).equals("1")){
														vendorOrderId=vendor_order.optString("id");
														lineItems.put(Integer.parseInt(vendor_order_line_item_id));
													}
												}
											}
										}
									}
									
									// The map has one entry, so this loop just reads back the
									// issue label and the comment.
									it = reasonsHashMap.keySet().iterator();
								    while( it.hasNext() ) {
								   	Object key = it.next();
						    		reasonKeyValue=(String) key;
						    		stateDescription =(String) reasonsHashMap.get(key);
						    		
						    	}
								
						    	
						    	// Turns the issue label into its reason id. If the label is not
						    	// found, reasonKey stays 0.
						    	for(String key:reasonsData.keySet()){
						    		if(reasonKeyValue.equals(key)){
						    			String reasonId =reasonsData.get(key);
						    			reasonKey= Integer.parseInt(reasonId);
						    			break;
						    		}
						    	}
						    	
						    	// This local object shadows the order JSON field. It sends
						    	// order_no, reason, state_description, line_items,
						    	// vendor_order_id, and refund_through "0" unless the mode is
						    	// Exchange. For example, one selected item 42 gives line_items
						    	// [42].
						    	JSONObject jsonObj = new JSONObject();
						    	jsonObj.put("order_no", orderNumber);
						    	if(!refundMode.equals("Exchange")){
						    		jsonObj.put("refund_through", "0");
						    	}
						    	jsonObj.put("reason", reasonKey);
					    		jsonObj.put("state_description", stateDescription);
				    			jsonObj.put("line_items", lineItems);
				    			jsonObj.put("vendor_order_id", vendorOrderId);
				    			Log.d("Final data", ""+jsonObj);
				    		
				    			HttpClientHelper.getInstance().request(1, "orders/return_order.json" ,
							    		 header, 
							    		 jsonObj.toString(),
							             new CallbackWrapperStack.CallbackWrapper(){
							         		@Override 
							         		public void callback(String url, String jsonRes, AjaxStatus status, Properties respHeaders) {
								         		
								         		try{
								         			// A status of "success" picks the success message,
								         			// and any other status picks the failure one. Either
								         			// way the orders list replaces this screen.
								         			String message = JSONObjectInstrumentation.init(jsonRes).getString("status");
													String statusMsg = "";
													if(message.equals("success")){
														statusMsg = "Return successfully initiated";
													} else {
														statusMsg = "Return not able to initiate";
													}
						
								         			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
													View conditionLayout =  inflater.inflate(R.layout.cancel_condition, null);						    	
													AQuery condition = new AQuery(conditionLayout);
													condition.id(R.id.cancel_condition_text_view).text(statusMsg);
													alertDialogBuilder.setView(conditionLayout);
													alertDialogBuilder.setTitle("Order return status");
													alertDialogBuilder.setPositiveButton("OK",
	 									      					new DialogInterface.OnClickListener() {
	 										     					public void onClick(DialogInterface dialog, int id) {
	 										    						dialog.cancel();
	 						
											     						}
	 								    					}).create();
													alertDialogBuilder.show();
													
													MyOrdersFragment myOrderFragment = new MyOrdersFragment();
									            	DisplayUtils.showFragment(getActivity(), myOrderFragment, "myOrder");
								         		}
								         		 catch(Exception e){
								         			Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
								         		 }
								         		
								         	}
							 
										@Override
										public void onError(String url, String jsonRes, AjaxStatus status) {
											// Clearing the guard here lets the user retry after a
											// failed request.
											processingClick=false;
											Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
										
										}
									}
				    			);
						    	// The analytics event repeats the payload without the reason, with
						    	// line_items sent as JSON text.
						    	Map<String, String> builder = new HashMap<String, String>();
							    builder.put("order_no", orderNumber);
							    if(!refundMode.equals("Exchange")){
							    	builder.put("refund_through", "0");
					    		}
							    builder.put("state_description", stateDescription);
							    builder.put("line_items", lineItems+"");
							    builder.put("vendor_order_id", vendorOrderId);
							    CommonAnalyticsUtil.getInstance().trackEvent("My Order Return", builder);
							    
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
							}
						
						} else if(v.getTag() == "Exchange" && orderCancelReturnExchange.equals("Exchange")){
							try {
								
								// Both labels are turned back into ids through the reason maps. If
								// one is missing, parseInt throws and the empty catch below drops
								// the submit silently.
								String exchangeSize =(String) selectSize.getItemAtPosition(selectSize.getSelectedItemPosition());
								String exchangeIssue =(String) sp.getItemAtPosition(sp.getSelectedItemPosition());
								int reasonId = Integer.parseInt(sizeReasons.get(exchangeSize));
								int reasonKey= Integer.parseInt(reasonsData.get(exchangeIssue));
								
								// Both objects are keyed by the line item id. For example, item 42
								// with quantity 1 and size id 7 gives line_items {"42":"1"} and
								// variants {"42":"7"}.
								JSONObject jsonObj1 = new JSONObject();
								jsonObj1.put(Integer.toString(vendorOrderLineItemId), ""+vendorOrderLineItemQuantity);
								JSONObject jsonObj2 = new JSONObject();
								jsonObj2.put(Integer.toString(vendorOrderLineItemId), ""+reasonId);
								JSONObject json = new JSONObject();
								json.put("vendor_order_id", ""+vendorOrderIdForExchange);
								json.put("reason", ""+reasonKey);
								json.put("line_items", jsonObj1);
								json.put("variants", jsonObj2);
								json.put("state_description", text);
								
								HttpClientHelper.getInstance().request(1, "orders/exchange_order.json" ,
								    		 header, 
								    		 json.toString(),
								             new CallbackWrapperStack.CallbackWrapper(){
								         		@Override 
								         		public void callback(String url, String jsonRes, AjaxStatus status, Properties respHeaders) {
									         		
									         		try{
									         			// The same success/failure message rule as for
									         			// returns. Afterwards the orders list replaces this
									         			// screen.
									         			String message = JSONObjectInstrumentation.init(jsonRes).getString("status");
														String statusMsg = "";
														if(message.equals("success")){
															statusMsg = "Exchange successfully initiated";
														} else {
															statusMsg = "Exchange not able to initiate";
														}
			
									         			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
														View conditionLayout =  inflater.inflate(R.layout.cancel_condition, null);						    	
														AQuery condition = new AQuery(conditionLayout);
														condition.id(R.id.cancel_condition_text_view).text(statusMsg);
														alertDialogBuilder.setView(conditionLayout);
														alertDialogBuilder.setTitle("Order Exchange status");
														alertDialogBuilder.setPositiveButton("OK",
		 									      					new DialogInterface.OnClickListener() {
		 										     					public void onClick(DialogInterface dialog, int id) {
		 										    						dialog.cancel();
		 						
												     						}
		 								    					}).create();
														alertDialogBuilder.show();
														
														MyOrdersFragment myOrderFragment = new MyOrdersFragment();
										            	DisplayUtils.showFragment(getActivity(), myOrderFragment, "myOrder");
									         		}
									         		 catch(Exception e){
									         			Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
									         		 }
									         		
									         	}
								 
											@Override
											public void onError(String url, String jsonRes, AjaxStatus status) {
												// As in the return branch, clearing the guard after
												// an error allows another try.
												processingClick=false;
												Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
											
											}
										}
								 );	
								
								} catch (Exception e){
									
								}
							
						
						}

					}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Set this before a cancel is confirmed. The confirmation callback forwards canceled() to it
	 * when it is not null.
	 */
	public void setCallback(OrderCancelRefundCallback callback) {
		this.callback = callback;
	}

}
