/*
 * Shows the saved shipping addresses as a list in which one row carries a selected tick, and
 * reports the row the user picks back to the review order screen. The three-argument constructor
 * supplies the address array, the ReviewOrderFragment to notify and the selected index.
 * onViewCreated then runs produceTable, which wraps the array in an AddressAdapter and routes row
 * and plus clicks to onClick. Picking a row ticks it, greys the other visible rows, calls
 * updatePrimaryAddress with the row's position and goes back; the plus opens an
 * AddressFormFragment given the same review fragment. A non-null getPatch result replaces each
 * method's body.
 */
package com.selbedex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.TypefaceHelper;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing the saved shipping addresses to choose from
 * 
 */
@EvdezoInclude
public class ChooseAddressFragment extends SelbedexFragment implements ListView.OnClickListener
{
	/**
	 * This is set only by the three-argument constructor. produceTable reads its length, so
	 * onViewCreated calls it only when this is set.
	 */
	private JSONArray addresses;



	/**
	 * Stored from onCreateView; the adapter does not use it and inflates rows from the parent's
	 * context instead.
	 */
	private LayoutInflater inflater ;
	/**
	 * Zero-based adapter index of the row drawn with the selected tick. Only the constructor sets
	 * it, and a click does not change it because the screen is left right after.
	 */
	private int selectedPosition ;
	/**
	 * Told which address was picked and passed on to the add-address form; it is null after the
	 * no-arg constructor.
	 */
	ReviewOrderFragment reviewOrderFragment;

	public ChooseAddressFragment()
	{
		super();
	}

	/**
	 * selected is compared with adapter positions; an index outside the array leaves every row
	 * with a grey tick.
	 */
	public	ChooseAddressFragment(JSONArray array, ReviewOrderFragment reviewOrderFragmentx, int selected)
	{
		super();
		addresses = array;
		reviewOrderFragment = reviewOrderFragmentx;
		selectedPosition = selected;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState) {
		View cardView = null;
		Patch patch = EvdezoCrashReporter.getPatch(ChooseAddressFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
		if(patch!=null){
			return (View) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, parent, savedInstanceState}).toPatchJoinPoint());
		}else{
			cardView = inflater.inflate(R.layout.choose_address, parent, false);
			this.inflater = inflater;

			return cardView;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		Patch patch = EvdezoCrashReporter.getPatch(ChooseAddressFragment.class, "onViewCreated", View.class, Bundle.class);
		if(patch!=null){
			patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
		}else if (addresses != null) {
			// Rebuilt by the system through the no-arg constructor, the screen has no addresses or
			// review to report to, and renders nothing, as the review itself does then.
			try {
				produceTable();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	public void produceTable() throws JSONException
	{

		Patch patch = EvdezoCrashReporter.getPatch(ChooseAddressFragment.class, "produceTable", null);
		if(patch!=null){
			patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
		}else{
			AQuery aq = new AQuery(getView());

			// The JSONArray is copied into a plain array for ArrayAdapter; optJSONObject gives
			// null for any entry that is not an object.
			JSONObject[] dataModel = new JSONObject[addresses.length()];
			for(int i=0;i<dataModel.length;i++) {
				dataModel[i] = addresses.optJSONObject(i);
			}

			ListView listView = (ListView) getView().findViewById(R.id.address_list);
			AddressAdapter adapter = new AddressAdapter(getView().getContext(), R.layout.address_row, dataModel);
			listView.setAdapter(adapter);

			ImageUtil.loadImage(aq.id(R.id.address_plus), R.drawable.add_icon);

			// Both clicks go to onClick, which tells them apart by view id.
			aq.id(R.id.shipping_address).clicked(this);
			aq.id(R.id.address_plus).clicked(this);


			// Greys the ticks of attached rows other than the selected one, using the same index
			// the adapter checks when binding each row.
			setOtherCheckDisabled(selectedPosition);
		}

	}

	/**
	 * ListView.OnClickListener is the View.OnClickListener member type inherited by ListView, so
	 * this is an ordinary view click handler.
	 */
	@Override
	public void onClick(View v)
	{


		Patch patch = EvdezoCrashReporter.getPatch(ChooseAddressFragment.class, "onClick", View.class);
		if(patch!=null){
			patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
		}else{
			switch (v.getId())
			{
				case R.id.shipping_address:
					AQuery aq = new AQuery(getView());


					Log.d("CreditsDialog", "update Click happened");


					// v is the row layout whose tag the adapter set to its position, so this finds
					// only the tick inside the clicked row.
					ImageUtil.loadImage((ImageView)(v.findViewById(R.id.review_order_enable_1)), R.drawable.quiz_selected_tick);



					// Example: with rows 0 to 3 visible and row 2 clicked, rows 0, 1 and 3 turn
					// grey and row 2 keeps the tick just loaded.
					setOtherCheckDisabled(Integer.parseInt(v.getTag().toString()));

					// The review fragment is updated before onBackPressed leaves this screen.
					reviewOrderFragment.updatePrimaryAddress(Integer.parseInt(v.getTag().toString()));
					getActivity().onBackPressed();
					break;

				case R.id.address_plus:
					Log.d("CreditsDialog", "Adding new Address called");

					// The form is handed the review fragment, not this screen.
					AddressFormFragment addressFieldsFragment = new AddressFormFragment(reviewOrderFragment);

					DisplayUtils.showFragment(getActivity(), addressFieldsFragment, "address_entry");
					break;


			}
		}

	}

	private void setOtherCheckDisabled(int selectedPosition)
	{

		Patch patch = EvdezoCrashReporter.getPatch(ChooseAddressFragment.class, "a", int.class);
		if(patch!=null){
			patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(selectedPosition)}).toPatchJoinPoint());
		}else{
			Log.d("CreditsDialog", "Inside setOtherCheckDisabled");


			ListView listView = (ListView) getView().findViewById(R.id.address_list);

			int totalChildCount =  listView.getChildCount();

			Log.d("CreditsDialog", "setOtherCheckDisabled-totalChildCount,selposition"+totalChildCount+selectedPosition);
			// ptr counts child views currently attached, starting from the first visible row, and
			// is offset by the first visible position before it is compared with an adapter position.
			for(int ptr =0;ptr < totalChildCount;ptr++)
			{
				if(listView.getFirstVisiblePosition() + ptr != selectedPosition)
				{
					Log.d("CreditsDialog", "ptr != selectedPosition:ptr" + ptr);
					// Example: first visible position 3 and four attached children cover positions
					// 3 to 6; with selectedPosition 5, ptr 2 is skipped and ptr 0, 1 and 3 are
					// greyed. Rows outside the view are not touched here; getView sets their tick
					// when they are drawn.
					ImageUtil.loadImage((ImageView)(listView.getChildAt(ptr).findViewById(R.id.review_order_enable_1)), R.drawable.grey_tick);

				}

			}
		}
	}

	@Override
	public void onDetach()
	{


		Patch patch = EvdezoCrashReporter.getPatch(ChooseAddressFragment.class, "onDetach", null);
		if(patch!=null){
			patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
		}else{
			super.onDetach();
		}

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedState) {

		Patch patch = EvdezoCrashReporter.getPatch(ChooseAddressFragment.class, "onActivityCreated", Bundle.class);
		if(patch!=null){
			patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedState}).toPatchJoinPoint());
		}else{
			super.onActivityCreated(savedState);
			((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Choose shipping address");
		}
	}

	@EvdezoInclude
	class AddressAdapter extends ArrayAdapter<JSONObject>  {

		/**
		 * context and myItems hold the same values passed to the ArrayAdapter constructor; getView
		 * reads rows through getItem.
		 */
		Context context; int layoutResId; JSONObject myItems[];

		public AddressAdapter(Context context, int layoutResourceId,
							  JSONObject[] data) {

			super(context, layoutResourceId, data);

			this.context = context;
			layoutResId = layoutResourceId;
			myItems = data;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Patch patch = EvdezoCrashReporter.getPatch(AddressAdapter.class, "getView", int.class, View.class, ViewGroup.class);
			if(patch!=null){
				return (View) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(position), convertView, parent}).toPatchJoinPoint());
			}else{
				JSONObject object = getItem(position);

				Log.d("Alex","getViewCalled + position"+position);
				LinearLayout layout = null;
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				// A new row is inflated on every call and convertView is not reused, so no state
				// from another position carries over; that is why views hidden with GONE never
				// need to be shown again.
				convertView = inflater.inflate(R.layout.address_row, parent, false);
				layout = (LinearLayout)convertView.findViewById(R.id.shipping_address);
				TypefaceHelper.getInstance().setTypeface(layout, "mon-reg.otf");

				AQuery aq = new AQuery(convertView);


				String field;


				// This position tag is what onClick parses back into an index.
				aq.id(R.id.shipping_address).tag(position);
				aq.id(R.id.shipping_address).clicked(ChooseAddressFragment.this);

				field = object.optString("firstname");
				// Name fields are hidden on the text "null" and on empty text, which optString
				// returns for a missing key.
				if(field != null && !field.equals("null") && field.length() > 0) {
					aq.id(R.id.first_name).text(field);
				}
				else {
					aq.id(R.id.first_name).getTextView().setVisibility(View.GONE);
				}

				field = object.optString("lastname");
				if(field != null && !field.equals("null") && field.length() > 0) {
					aq.id(R.id.last_name).text(field);
				}
				else {
					aq.id(R.id.last_name).getTextView().setVisibility(View.GONE);
				}


				field = object.optString("address1");
				// An empty address1 leaves the row's address line with the text from its layout.
				if(field != null && field.length() > 0) {
					aq.id(R.id.address_line).text(object.optString("address1"));
				}

				field = object.optString("landmark");
				Log.d("Address", "landmark" + field);
				// The landmark is also hidden when it contains N/A anywhere in its text.
				if(field != null && !field.equals("null") && field.length() > 0 && !field.contains("N/A")) {
					aq.id(R.id.landmark).text(field);
				}
				else {
					Log.d("Address","landmark null case");
					aq.id(R.id.landmark).getTextView().setVisibility(View.GONE);
				}


				field = object.optString("city");
				// optString falls back to an empty string and never to null, so city, state,
				// zipcode and phone are always written; an empty phone shows as "Ph: ".
				if(field != null) {
					aq.id(R.id.address_city).text(DisplayUtils.capitalizeText(field));
				}

				field = object.optString("state");
				if(field != null) {
					aq.id(R.id.address_state).text(DisplayUtils.capitalizeText(field));
				}

				field = object.optString("zipcode");
				if(field != null) {
					aq.id(R.id.address_pincode).text(field);
				}

				field = object.optString("phone");
				if(field != null) {
					aq.id(R.id.address_phone).text("Ph: " + field);
				}

				field = object.optString("alternative_phone");
				if(field != null) {
					// The JSON null text or an empty value hides the alternate phone.
					if(field.equals("null") || field.length() == 0) {
						aq.id(R.id.address_alternate_phone).gone();
					}
					else {
						aq.id(R.id.address_alternate_phone).text("Alt Ph: " + field);
					}
				}
				else {
					aq.id(R.id.address_alternate_phone).gone();
				}





				ImageView imgview;
				imgview =  (ImageView)aq.id(R.id.review_order_enable_1).getView();
				// Ticks here follow the selectedPosition field, not the index a click passes to
				// setOtherCheckDisabled.
				if(position != selectedPosition)
					ImageUtil.loadImage(imgview, R.drawable.grey_tick);
				else {
					ImageUtil.loadImage(imgview, R.drawable.quiz_selected_tick);
				}


			}

			return convertView;
		}


	}
}
