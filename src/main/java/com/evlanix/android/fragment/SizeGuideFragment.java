/*
 * Shows a product's sizing guide in a dialog. Once the view exists it requests the sizing guide
 * JSON for the selected product's permalink and passes itself as the callback. When the response
 * arrives, callback parses it, loads the "picture" URL into the image view and builds the table in
 * code. The table gets one header row from the "headers" array, then one row per entry in "rows",
 * with each cell read by header index. Both callback and onError write only into the view, so
 * callback needs the view and activity present and onError needs the view.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.Product;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.FontChanger;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SizeGuideFragment extends SelbedexDialogFragment implements CallbackWrapperStack.CallbackWrapper {

	/**
	 * No-arg constructor required for the framework to re-create the fragment; it passes nothing
	 * to the parent class and sets no width.
	 */
	public SizeGuideFragment(){
		
	}
	
	/**
	 * Binds the dialog to the given details fragment, the size_guide layout and that fragment's
	 * click listener, then widens it to the full parent width.
	 */
	public SizeGuideFragment(ProductDetailsFragment productDetailsFragment) {
		super(productDetailsFragment,R.layout.size_guide,productDetailsFragment.getClickListener());
		setWidth(LayoutParams.MATCH_PARENT);
	}
	/**
	 * Same setup as the other constructor, for a NewProductDetailsFragment parent.
	 */
	public SizeGuideFragment(NewProductDetailsFragment productDetailsFragment) {
		super(productDetailsFragment,R.layout.size_guide,productDetailsFragment.getClickListener());
		setWidth(LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		Product product = getSelectedProduct();
		// The path is built from the permalink, e.g. permalink "blue-shirt" gives
		// "/products/blue-shirt/sizing_guide.json". The result comes back through callback or
		// onError on this object.
		HttpClientHelper.getInstance().request(0,"/products/"+ product.getPermalink()+ "/sizing_guide.json", null,null,this);		
	}
	@Override
	public void callback(String url, String jsonString, c_2 status, Properties responseHeaders) {
		Log.d(null, "jsonObject : " + jsonString);
		// A null body, or a response that lands after the view or activity is gone, leaves the
		// screen unchanged; building rows needs the view for the table and the activity for the
		// application context.
		if(jsonString != null && getView() != null && getActivity() != null){
			try {
				com.androidquery.a_2 aq = new a_2(getView());
				// A malformed body or a missing "picture", "rows" or "headers" key throws
				// JSONException, caught below, and work stops at that point.
				JSONObject jsonObject = new JSONObject(jsonString);
				aq.b(R.id.progressSpinner).d();
				aq.b(R.id.size_guide_image).a(jsonObject.getString("picture"), false, true, 0, 0, null, -1, Float.MAX_VALUE);

				TableLayout table = (TableLayout) getView().findViewById(R.id.size_guide_table);
				// Made visible before any row is added, so it shows even when "rows" is empty.
				table.setVisibility(View.VISIBLE);
				Context context = getActivity().getApplicationContext();
				JSONArray rows = jsonObject.getJSONArray("rows");
				JSONArray headers = jsonObject.getJSONArray("headers");
				TextView tv;
				int i,j;
			     Typeface typefaceRegular = FontChanger.getTypeface("Titillium.otf", context);
			     
			     // With no data rows, no header row is drawn either, and the visible table stays
			     // empty.
			     if (rows.length()>0) {
					TableRow tr = new TableRow(context);
					for (int k = 0; k < headers.length(); k++) {
						tv = new TextView(context);
						String str = headers.getString(k);
						if(str == null){
							str = "";
						}
						// first word on its own line, the remaining words joined below it
						String[] substr = str.split(" ");
						// Example: "Chest In Inches" becomes "Chest<br>In Inches". The trailing
						// words are joined with spaces.
						str = substr[0] + "<br>";
						if(substr.length > 1){
							for(int l = 1 ; l < substr.length; l++){
								// The space goes only before the second and later trailing words,
								// so no stray space follows the break; for
								// ["Chest","In","Inches"], l=1 adds "In" and l=2 adds " Inches".
								str += (l > 1 ? " " : "") + substr[l];
							}
						}
						// Html.fromHtml turns the inserted <br> into a real line break; any other
						// markup in a header is interpreted as well.
						tv.setText(Html.fromHtml(str));

						// Header cells use 10dp side and 4dp top/bottom padding, while body cells
						// below use 2dp and 5dp.
						int paddingSides = DisplayUtils.dpToPixel(10, context);
						int paddingTopBottom = DisplayUtils.dpToPixel(4, context);
						tv.setPadding(paddingSides, paddingTopBottom, paddingSides, paddingTopBottom);

						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						tv.setTypeface(typefaceRegular);
			            tv.setTextColor(Color.parseColor("#001000"));
			            tv.setTypeface(typefaceRegular);
			            tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.table_cell);
						tr.addView(tv);
					}
					table.addView(tr);
			     
					// Each row is a JSONArray read by header position, so the column count comes
					// from headers. A row shorter than headers throws JSONException, and values
					// past the header count are not shown.
					for (i = 0; i < rows.length(); i++) {
						JSONArray result = rows.getJSONArray(i);
						tr = new TableRow(context);
						for (j = 0; j < headers.length(); j++) {
							tv = new TextView(context);
							String str = result.getString(j);
							tv.setText(str);
			                tv.setTextColor(Color.parseColor("#001000"));
			                tv.setGravity(Gravity.CENTER);
			                tv.setTypeface(typefaceRegular);
			                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							tv.setBackgroundResource(R.drawable.table_cell);

							int paddingSides = DisplayUtils.dpToPixel(2, context);
							int paddingTopBottom = DisplayUtils.dpToPixel(5, context);
							tv.setPadding(paddingSides, paddingTopBottom, paddingSides, paddingTopBottom);
							tr.addView(tv);
						}
						table.addView(tr);
					}
				}

		     } catch (JSONException e) {
					e.printStackTrace();
			}
		}
		new a_2(getView());
	}

	@Override
	public void onError(String url, String jsonString, c_2 status) {
		// Only the view is touched, so an error that arrives after the view is gone does nothing.
		if (getView() != null) {
			new a_2(getView()).b(R.id.progressSpinner).d();
		}
	}

}
