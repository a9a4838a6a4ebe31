/*
 * Shows a dialog with the looks of the selected product and lets the user open one product or buy
 * a whole look. renderData either requests the looks over HTTP, passing this fragment as callback
 * so that onSucess parses the result and calls displayLook, or builds the occasion buttons and
 * calls displayLook itself. displayLook highlights the matching button, fills the image and price
 * slots through showProductImage and showProductPrice, and tags each view. onClick sends item
 * views to HomeActivity.productDetailsClicked and the add-to-cart button to buyLookClicked, which
 * finds the look by look_item1's tag and opens a cart with that look's variants. The mainImageUrl
 * field is set only by the two-argument constructor and decides which look shows first, whether
 * the buttons appear and how the slots are filled.
 */
package com.selbedex.android.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.cart.CartViewFg;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.Look;
import com.selbedex.android.model.Product;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.JsonParserUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance is the dialog, the click listener for its item views and the HTTP callback for its
 * own looks request.
 */
@EvdezoInclude
public class CompleteTheLookFragment extends SelbedexDialogFragment implements View.OnClickListener,
		CallbackWrapperStack.CallbackWrapper {
	
	/**
	 * Null unless passed to the two-argument constructor. When it is set, lookindex picks the look
	 * whose main image equals it, the occasion buttons stay hidden, and look_item5 takes product 0
	 * instead of product 4.
	 */
	String mainImageUrl;

	/**
	 * Public no-argument constructor, which the platform uses when it re-creates a fragment;
	 * mainImageUrl stays null.
	 */
	public CompleteTheLookFragment() {
	}

	 @Override 
	    public void onStart() 
	    { 
	        // If the crash reporter holds a patch for this method, the call is handed to it with
	        // this fragment and the arguments, and the body is skipped. Every other method here
	        // except the constructors opens with the same check.
	        Patch patch = EvdezoCrashReporter.getPatch(CompleteTheLookFragment.class, "onStart", null);
	        if (patch != null) {
	            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
	                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
	            return;
	        }
	        // Runs after super.onStart, by which point the dialog and its window exist.
	        super.onStart(); 
	        //white dialog background
	        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE)); 
	    } 
	
	//the purple layout is used when enabled in the config and the first look has a main image
	public CompleteTheLookFragment(ProductDetailsFragment parent) {
		// The flag is read with Boolean.valueOf, so only "true" in any case turns it on; the
		// default is "false". Because && short-circuits, the first look is read only when the flag
		// is on and the looks are loaded, and then the product must have at least one look.
		super(parent, Boolean.valueOf(AppConfig.getInstance().get("show_purple_complete_look" , "false")).booleanValue() && parent.product.getLooks() != null && parent.product.getLooks()[0].getMainImageUrl().isEmpty() !=true?R.layout.purple_complete_the_look:R.layout.complete_the_look, parent.getClickListener());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	//opens the look matching the given main image url
	public CompleteTheLookFragment(ProductDetailsFragment parent , String mainImageUrl) {
		// Uses the purple layout whatever the config flag or the look's main image.
		super(parent, R.layout.purple_complete_the_look, parent.getClickListener());
	    this.mainImageUrl = mainImageUrl;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	 /**
	  * Buys the look currently shown. It reads look_item1's tag, which displayLook sets to the
	  * look's main image url, and picks the look with that url.
	  */
	 public void buyLookClicked(View view){
		 	Patch patch = EvdezoCrashReporter.getPatch(CompleteTheLookFragment.class, "buyLookClicked", View.class);
		 	if (patch != null) {
		 		patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
		 				.setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view})
		 				.toPatchJoinPoint());
		 		return;
		 	}
		 
		 	getSelectedProduct().getLooks();
	        // The clicked button's grandparent must hold look_item1, and its tag is turned into
	        // text with toString, so a missing tag throws here.
	        String url = ((View)view.getParent().getParent()).findViewById(R.id.look_item1).getTag().toString();
	        // With no match cLook stays 0; with several matches the last one wins. E.g. main
	        // images x, y, x and tag x give 2.
	        int cLook = 0;
	        for(int i=0; i< getSelectedProduct().getLooks().length; i++) {
	            if (!getSelectedProduct().getLooks()[i].getMainImageUrl().isEmpty() && getSelectedProduct().getLooks()[i].getMainImageUrl().equals(url)) {
	                Log.d("main image url", url);
	                Log.d("is it queal", getSelectedProduct().getLooks()[i].getMainImageUrl());
	                cLook= i;
	            }
	        }
		    try {
		        // The look's variants are JSON text. A parse failure lands in the catch, which
		        // closes the dialog without opening a cart.
		        JSONArray variants = JSONArrayInstrumentation.init(getSelectedProduct().getLooks()[cLook].getVariants());
		        getSelectedProduct().getLooks()[cLook].getLookPrice();
		        dismiss();
		        // The cart that takes a list adds each of the look's variants.
		        DisplayUtils.showFragment(getActivity(), new CartViewFg(variants), "new_cart_view");
		        dismiss();
		        
		    } catch (JSONException e) {
		        e.printStackTrace();
		        dismiss();
		        dismiss();
		        
		    }   
	    }

	@Override
	public void onSucess(Request request, String result, int reason, Properties errorProperties ) {
		Patch patch = EvdezoCrashReporter.getPatch(CompleteTheLookFragment.class, "onSucess", Request.class,
				String.class, int.class, Properties.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch()).setTarget(this)
					.setArguments(new Object[]{request, result, new Integer(reason), errorProperties}).toPatchJoinPoint());
			return;
		}
		if(getView() == null || getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		String productImage = getSelectedProduct().getImage();
		// parseProductFull fills the selected product from the response, and displayLook then
		// reads its looks.
		JsonParserUtil.parseProductFull(getSelectedProduct(), result);
		
		// Unlike renderData, this path leaves the occasion buttons as laid out. lookindex gives 0
		// when mainImageUrl is null, since no url equals null.
		displayLook(lookindex(getSelectedProduct()));
		
		getSelectedProduct().setImage(productImage); // the product keeps its own image, not the look url or null
	}
	
    @Override
    public void onError(Request request , String code, String reason, int statusCode ) {
        Patch patch = EvdezoCrashReporter.getPatch(CompleteTheLookFragment.class, "onError", Request.class,
                String.class, String.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, code, reason, new Integer(statusCode)}).toPatchJoinPoint());
        }
    }
    
    @Override
    public void onFailed(Request request , int reason ) {
        Patch patch = EvdezoCrashReporter.getPatch(CompleteTheLookFragment.class, "onFailed", Request.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, new Integer(reason)}).toPatchJoinPoint());
        }
    }
	
	/**
	 * Returns the index of the last look whose main image url is non-empty and equals
	 * mainImageUrl, or 0 when none does. E.g. main images '', x, x with mainImageUrl x give 2; a
	 * null mainImageUrl always gives 0.
	 */
	public int lookindex(Product product){
	    Patch patch = EvdezoCrashReporter.getPatch(CompleteTheLookFragment.class, "lookindex", Product.class);
	    if (patch != null) {
	        // Conversions.intValue turns the object the patch returns into the int result.
	        return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
	                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
	                .setArguments(new Object[]{product}).toPatchJoinPoint()));
	    }
	    int cLook= 0;
        for(int i=0; i< product.getLooks().length; i++) {
            if (!product.getLooks()[i].getMainImageUrl().isEmpty() && product.getLooks()[i].getMainImageUrl().equals(mainImageUrl)) {
                cLook= i;
            }
        }
        return cLook;
	}
    
    @Override
	public void renderData() {
    	Patch patch = EvdezoCrashReporter.getPatch(CompleteTheLookFragment.class, "renderData", null);
    	if (patch != null) {
    		patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
    				.setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
    		return;
    	}
    	
		// Null looks means they are not loaded yet. Passing this as the callback means onSucess,
		// onError or onFailed follows.
		if (getSelectedProduct().getLooks() == null) {
			// E.g. slug red-dress gives recommendations/red-dress.json?looks=true.
			String url = "recommendations/" + getSelectedProduct().getSlug() + ".json?looks=true";
			HttpClientHelper.getInstance().request(0, url, null, null, this);
			return;
		}
		final int dataSize = getSelectedProduct().getLooks().length;

        int cLook = 0;
        //Selecting the look that matches the given main image url
        if(mainImageUrl != null){
            cLook= lookindex(getSelectedProduct());
        }
        
        // idx keeps the indexes of looks with a usable occasion; null, the text "null" and the
        // empty string are skipped. E.g. occasions Party, null, Work give [0, 2].
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < dataSize; i++) {
            String occasion = getSelectedProduct().getLooks()[i].getOccasion();
            if (occasion != null && !occasion.equals("null") && !occasion.equals("")) {
                idx.add(i);
            }
            System.out.println(idx);
        }
        ViewGroup layout = (ViewGroup) getView().findViewById(R.id.lookbuttons);
        int count = layout.getChildCount();
        int size = idx.size();
        
        if(size>1 && mainImageUrl == null){
        	getView().findViewById(R.id.lookbuttons).setVisibility(View.VISIBLE); //the look buttons are shown only when no main image url is given
        }

        // i counts every child, not only buttons, and button i shows the occasion of look idx[i].
        // With fewer than two occasions every button is hidden; otherwise buttons past the size of
        // idx are hidden. E.g. idx [0, 2] with three button children shows Party and Work and
        // hides the third button.
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Button) {
                Button button = (Button) child;
                if (size > 1 && i < size) {
                    button.setText(getSelectedProduct().getLooks()[idx.get(i)].getOccasion());
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        }
        displayLook(cLook);
    }

	/**
	 * Shows look sub of the selected product. Every button in lookbuttons must carry a tag that
	 * parses as an integer, and the button whose tag equals sub is highlighted.
	 */
	public void displayLook(int sub) {
		Patch patch = EvdezoCrashReporter.getPatch(CompleteTheLookFragment.class, "displayLook", int.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(sub)})
					.toPatchJoinPoint());
			return;
		}
		
		int cSelected = sub;
		
		final ViewGroup looks = (ViewGroup) getView().findViewById(R.id.looks);
		// The loading view is hidden before the looks are checked, so it goes away even when the
		// product has no looks.
		new AQuery(looks).id(R.id.feed_view_initial_loading).visibility(View.GONE);
		ViewGroup layout = (ViewGroup) getView().findViewById(R.id.lookbuttons);
    	int count = layout.getChildCount();
    	int i = 0;
    	//setting all the look buttons to the normal state except the current selected one
    	for(i = 0;i<count;i++){
    		View child = layout.getChildAt(i);
    		if(child instanceof Button){
    			Button button = (Button)child;
    			if(Integer.parseInt(button.getTag().toString()) == sub){
    				button.setBackgroundResource(R.drawable.tab_bar_background_selected);
    			}
    			else{
    				button.setBackgroundColor(Color.parseColor("#ffffff"));
    				button.setTextColor(Color.BLACK);
    			}
    		}
    	}								
		// With no looks, only the button states change.
		if (getSelectedProduct().getLooks() != null && getSelectedProduct().getLooks().length > 0) {
			final Look look = getSelectedProduct().getLooks()[cSelected];
			
			final ViewGroup lookView = (ViewGroup)getView().findViewById(R.id.look);
			final AQuery aqLook = new AQuery(lookView);
			final ViewGroup ver1 = (ViewGroup)(lookView).findViewById(R.id.ver1);
			AQuery aqver1 = new AQuery(ver1);
			final ViewGroup ver2 = (ViewGroup)(lookView).findViewById(R.id.ver2);
			AQuery aqver2 = new AQuery(ver2);
			// Slots map to product indexes: look_item2 gets 1, look_item4 gets 2 and look_item3
			// gets 3. look_item5 gets 4, or 0 when mainImageUrl is set. Each showProductImage and
			// showProductPrice call does nothing when the index is past the look's products. With
			// mainImageUrl set and 3 products: item5=p0, item2=p1, item4=p2, and item3 stays as
			// laid out.
			showProductImage(aqver1, 1, R.id.look_item2, look);
			showProductPrice((TextView)getView().findViewById(R.id.textview2), 1, R.id.textview2, look);
			final TextView textview3 = (TextView)getView().findViewById(R.id.textview3);
			final TextView textview4 = (TextView)getView().findViewById(R.id.textview4); 
			final TextView textview5 = (TextView)getView().findViewById(R.id.textview5);
			showProductPrice(textview3, 3, R.id.textview3, look);
			showProductPrice(textview4, 2, R.id.textview4, look);
		  
			int item5Index =0;
			if(mainImageUrl == null){						// the main image item is bound only when no main image url is given
				item5Index =4;
				showProductImage(aqLook, 0, R.id.look_item1, look);
			}
			showProductImage(aqver2, item5Index, R.id.look_item5, look);
			showProductPrice(textview5, item5Index, R.id.textview5, look);
			showProductImage(aqver1, 3, R.id.look_item3, look);
			showProductImage(aqver2, 2, R.id.look_item4, look);
			
			if (look.getProducts().length > 0) {	
				// Both branches reload look_item1 and retag it, replacing what showProductImage set
				// for product 0. The add-to-cart button and the look price are wired only when the
				// look has its own main image.
				if(!getSelectedProduct().getLooks()[cSelected].getMainImageUrl().isEmpty()){
				//A look with its own main image shows it in the main image view
					ImageUtil.loadImage(aqLook.id(R.id.look_item1), getSelectedProduct().getLooks()[cSelected].getMainImageUrl());
					aqLook.id(R.id.look_item1).visible();
					aqLook.id(R.id.BUTTON_ADD_LOOK_TO_CART).clicked(this);
					((Button)getView().findViewById(R.id.look_price)).setText("Rs "+String.valueOf(getSelectedProduct().getLooks()[cSelected].getLookPrice()));
					// buyLookClicked finds the look to buy by this tag.
					aqLook.id(R.id.look_item1).tag(look.getMainImageUrl());	
				} 
				else{
				//Otherwise the first product's image is shown in the main image view
					ImageUtil.loadImage(aqLook.id(R.id.look_item1), look.getProducts()[0].getImage());
					// On this path look_item1 carries a product slug like the other item views,
					// and onClick treats it the same way.
					aqLook.id(R.id.look_item1).tag(look.getProducts()[0].getSlug());
				}
				
			}
		}
	}

	/**
	 * Binds product index of the look to view id inside aq's view: it shows the view's container,
	 * loads the image, tags the view with the product's slug and routes taps to onClick. An index
	 * at or past the product count leaves the view as it was.
	 */
	private void showProductImage(AQuery aq, int index, int id, Look look) {
		Patch patch = EvdezoCrashReporter.getPatch(CompleteTheLookFragment.class, "showProductImage", AQuery.class, int.class,
				int.class, Look.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch()).setTarget(this)
					.setArguments(new Object[]{aq, new Integer(index), new Integer(id), look}).toPatchJoinPoint());
			return;
		}
		if (index < look.getProducts().length) {
			//making the container of the particular image view visible
			if(id == R.id.look_item2){
				aq.id(R.id.look_item2_container).visible();
			}
			else if(id == R.id.look_item3){
				aq.id(R.id.look_item3_container).visible();
			}
			else if(id == R.id.look_item4){
				aq.id(R.id.look_item4_container).visible();
			}
			else if(id == R.id.look_item5){
				aq.id(R.id.look_item5_container).visible();
			}

            //loading the image with imageurl and tagging with the respective product slug
			aq.id(id).image(look.getProducts()[index].getImage(), false, true, 0, 0, null, AQuery.FADE_IN, 0);
			aq.id(id).visible();
			// The slug travels with the view that onClick passes to
			// HomeActivity.productDetailsClicked.
			aq.id(id).tag(look.getProducts()[index].getSlug());

			aq.id(id).clicked(this);
			
		}
	}
	
	/**
	 * Makes textView visible and sets it to the price of product index, or does nothing when the
	 * look has no such product. The price is shown as given, without the Rs prefix that the look
	 * price gets.
	 */
	private void showProductPrice(TextView textView , int index , int id , Look look)
	{
		Patch patch = EvdezoCrashReporter.getPatch(CompleteTheLookFragment.class, "showProductPrice", TextView.class, int.class,
				int.class, Look.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch()).setTarget(this)
					.setArguments(new Object[]{textView, new Integer(index), new Integer(id), look}).toPatchJoinPoint());
			return;
		}
		if (index < look.getProducts().length) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(look.getProducts()[index].getPrice());
			textView.setText(look.getProducts()[index].getPrice());
		}
	}
	
	@Override
	public void onClick(View v) {
		Patch patch = EvdezoCrashReporter.getPatch(CompleteTheLookFragment.class, "onClick", View.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v})
					.toPatchJoinPoint());
			return;
		}
		switch (v.getId()) {
		case R.id.look_item1:
		case R.id.look_item2:
		case R.id.look_item3:
		case R.id.look_item4:
		case R.id.look_item5:
			dismiss();
			((HomeActivity)getActivity()).productDetailsClicked(v);
			break;
		case R.id.BUTTON_ADD_LOOK_TO_CART:
			buyLookClicked(v);
			break;
		default:
			break;
		}
		
	}
}
