/*
 * Shows a love list of liked products, either the signed-in user's own list (when no User is held)
 * or another user's list, as a grid whose first row is a profile header. onViewCreated builds the
 * header, then asks HttpClientHelper for "wishlist.json" with this fragment as the callback;
 * onSucess either builds a LovelistAdapter and fills the header from the first response, or
 * appends a later page to that adapter. The user field chooses own-list or other-list behaviour
 * throughout, and extraMessage, taken from the first response, is reused by the share button and
 * the remove dialog. Scroll callbacks hide and restore the separate profile_header view, tracked
 * by headerVisible. Taps open products, remove items or open profile editing, and a picked image
 * (request code 100) is shown and uploaded as the avatar.
 */
package com.selbedex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.adapter.LovelistAdapter;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.User;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.stats.StatsManager;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.SocialShareUtil;
import com.selbedex.android.util.StringUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class ProfileFragment extends SelbedexFragment implements View.OnClickListener, View.OnLongClickListener, AbsListView.OnScrollListener, CallbackWrapperStack.CallbackWrapper{
	
	public static final String SCREEN_NAME = "Love List";
	/**
	 * Null means the signed-in user's own list; non-null means another user's list, looked up by
	 * slug.
	 */
	User user;
	View headerView;
	/**
	 * Stays null until the first successful response sets it.
	 */
	String extraMessage;
	GridView gridView;
	LayoutInflater inflater;
	ArrayAdapter<JSONObject> adapter;
	AQuery query;
	/**
	 * Tracks whether profile_header is currently shown, so the scroll handlers change visibility
	 * only on a transition.
	 */
	boolean headerVisible = true;
	boolean pendingRequest = false;
	
	/**
	 * Leaves user null, so the fragment shows the signed-in user's own list.
	 */
	public ProfileFragment(){
		super();
	}
	
	public ProfileFragment(User user){
		super();
		this.user = user;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.partial_profile_lovelist, container, false);
		// Kept for onViewCreated, which inflates the grid header with it.
		this.inflater = inflater;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = (GridView) getView().findViewById(R.id.love_list_grid);
		GridViewWithHeaderAndFooter gridView =  (GridViewWithHeaderAndFooter)getView().findViewById(R.id.love_list_grid); 
		gridView.setOnScrollListener(this);
		headerView = inflater.inflate(R.layout.fragment_profile, null);
		// The header is added as a grid header, so it scrolls with the items instead of staying
		// fixed.
		gridView.addHeaderView(headerView);
		
		query = new AQuery(getView());
		if(user == null){
			query.id(R.id.loading_text).text(R.string.loading_message_lovelist);
			query.id(R.id.love_list_whatsapp_button).clicked(this);
		}
		else{
			String message = null;
			// When slug and name match, the "#username#'s" placeholder is dropped; otherwise the
			// name is substituted. If the name is null and differs from the slug, message stays
			// null.
			if(user.getSlug().equals(user.getName()))
				message = this.getResources().getString(R.string.loading_message_lovelist_other).replaceAll("#username#'s", "");
			else if(user.getName() != null )
				message = this.getResources().getString(R.string.loading_message_lovelist_other).replace("#username#", user.getName());
			query.id(R.id.loading_text).text(message);
			query.id(R.id.love_list_whatsapp_button).gone();
		}
		query.id(R.id.feed_view_initial_loading).backgroundColor(Color.TRANSPARENT);
		
		
		
		
		headerView.findViewById(R.id.profile_user_name_edit).setOnClickListener(this);
		if(user == null){
			headerView.findViewById(R.id.love_list_whatsapp_button).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.love_list_count1).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.love_list_whatsapp_button).setOnClickListener(this);
			headerView.findViewById(R.id.profile_image).setOnClickListener(this);
			
			// Until a response supplies user_name, the header shows the part of the stored email
			// before "@", capitalized.
			String user_name = SharedPref.getInstance().getPrefString("email");
			if(user_name!=null)
				((TextView)headerView.findViewById(R.id.profile_user_name)).setText(StringUtils.capitalize(user_name.split("@")[0]));
			
			((TextView)headerView.findViewById(R.id.love_list_heading)).setText("My Love List");
		}
		else{
			((ViewManager)headerView.findViewById(R.id.love_list_whatsapp_button).getParent()).removeView(headerView.findViewById(R.id.love_list_whatsapp_button));
			((TextView)headerView.findViewById(R.id.profile_user_name)).setText(StringUtils.capitalize(user.getName()));
			// Prefers the display name for the heading, falling back to the slug when the name is
			// null or equals the slug.
			if(user.getName() != null && !user.getName().equals(user.getSlug()))
				((TextView)headerView.findViewById(R.id.love_list_heading)).setText(StringUtils.capitalize(user.getName() + "'s Love List"));
			else
				((TextView)headerView.findViewById(R.id.love_list_heading)).setText(StringUtils.capitalize(user.getSlug() + "'s Love List"));
			
			headerView.findViewById(R.id.profile_user_name_edit_button).setVisibility(View.GONE);
			headerView.findViewById(R.id.profile_user_name_edit).setOnClickListener(null);
		}
		// For another user with slug "abc" the request path becomes "wishlist.json?user=abc".
		String urlExtension = "wishlist.json";
		if(user != null)
			urlExtension = urlExtension+"?user="+user.getSlug();
		// Nothing is requested unless verifyLoggedIn() returns true, in which case the loading
		// view stays.
		if(verifyLoggedIn())
			HttpClientHelper.getInstance().request(0, urlExtension, null, null, this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
	}
	

	/**
	 * Errors are ignored, so the loading view stays and no adapter is built.
	 */
	@Override
	public void onError(Request error, String error1, String error2,
			int errorCode) {
	}

	@Override
	public void onFailed(Request error1, int errorCode) {
	}

	@Override
	public void onSucess(Request arg0, String rawData, int arg2, Properties arg3) {
		// A response can arrive after the view is destroyed or while the activity finishes;
		// touching views then would fail.
		if(getView() == null || getActivity() == null || getActivity().isFinishing())
			return;
		try {
			JSONObject rawObject = new JSONObject(rawData);
			JSONArray array = rawObject.getJSONArray("results");
			JSONObject[] itemsArray = new JSONObject[array.length()];
			ArrayList<JSONObject> objectArray = new ArrayList<JSONObject>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = itemsArray[i] = array.getJSONObject(i);
				objectArray.add(jsonObject);
			}
			
			// A URL without "page", or any response while no adapter exists yet, is treated as
			// the first load and builds a new adapter. Any other URL appends to the existing
			// adapter.
			if(adapter == null || !arg0.url().toString().contains("page")){
				// Integer division comes first: a 1080-pixel-wide display gives 1080/3 = 360, then
				// 360 * 1.1 = 396.
				int itemWidth = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth()/3 *1.1);
				final AQuery query = new AQuery(getView());
				query.id(R.id.feed_view_initial_loading).gone();
				((ViewManager)getView()).removeView(query.id(R.id.feed_view_initial_loading).getView());
				gridView = (GridView) getView().findViewById(R.id.love_list_grid);
				adapter = new LovelistAdapter(getView().getContext(), R.layout.partial_love_list_item, objectArray, gridView,itemWidth,this,arg0.url().toString()); 
				gridView.setAdapter(adapter);
			
				// The count is passed to the adapter as well as shown in the header.
				int itemsCount = rawObject.optInt("lovelist_count");
				// Counts of 200 or more display as "200+", so 250 gives "(200+ products)" and 37
				// gives "(37 products)". A missing count is read as 0.
				String displayText = "("+(itemsCount >= 200 ? "200+" : itemsCount)+" products)";
				((LovelistAdapter)adapter).setItemsCount(itemsCount);
				((TextView) headerView.findViewById(R.id.love_list_count1)).setText(displayText);

				// optString returns "" for a missing key, so the length check keeps the
				// email-derived name in that case.
				String user_name = rawObject.optString("user_name");
				if(user_name!= null && user_name.trim().length() >0  ){
					((TextView)headerView.findViewById(R.id.profile_user_name)).setText(user_name);
					if(user!=null)
						((TextView)headerView.findViewById(R.id.love_list_heading)).setText(StringUtils.capitalize(user_name+"'s Love List"));
				}
				query.id(R.id.profile_image).image(rawObject.optString("user_photo"));
				// Checks only the size of this response's results; with fewer than 9, no style
				// statement is shown.
				if(array.length() < 9){
					if(user == null)
					((TextView) headerView.findViewById(R.id.style_quotient)).setText("Please add atleast 10 items to your love list to see your style statement.");
					else
						((TextView) headerView.findViewById(R.id.style_quotient)).setText("Style statement not available.");
				}
				else{
					String styleStatement = rawObject.optString("style_statement");
					if(styleStatement == null || styleStatement.trim().length() == 0){
						int taste_index = rawObject.optInt("taste_index");
						// Maps 1–50 to 0, 51–100 to 1, and so on; taste_index 120 gives 119/50 =
						// 2. A missing value reads as 0 and gives -1/50 = 0, since Java truncates
						// toward zero.
						int tasteTypeID = (int) ((taste_index-1)/50);
						styleStatement = this.getResources().getStringArray(R.array.style_statements)[tasteTypeID];
					}
					((TextView) headerView.findViewById(R.id.style_quotient)).setText(styleStatement);
				}
				// Read here, on first load only; later pages do not change it.
				extraMessage = rawObject.optString("extra_message");
			}
			else{
				// A later page whose URL contains "page" lands here and is appended to the current
				// items.
				adapter.addAll(objectArray);
				adapter.notifyDataSetChanged();
			}
			// An empty results array, on first load or on a later page, marks the adapter as
			// having no more items.
			if(array.length() == 0)
				((LovelistAdapter)adapter).setNoMoreItems();
		} catch (JSONException e) {
			// Malformed JSON is only logged; the screen keeps whatever it showed before.
			e.printStackTrace();
		}

	}	
	/**
	 * Hides the header with an animation once the first visible position passes 0, and shows it
	 * again without animation at position 0.
	 */
	public void scrolled(){
		if(headerVisible && gridView.getFirstVisiblePosition() > 0)
			// Do Animation
			hideHeaderAnimated();
		if(!headerVisible && gridView.getFirstVisiblePosition() == 0){
			//show header immediately
			getView().findViewById(R.id.profile_header).setVisibility(View.VISIBLE);
			headerVisible = true;
		}
	}

	/**
	 * Slides profile_header up by 400 pixels over 300 ms; a Handler posted for the same 300 ms
	 * then clears the animation and sets GONE, so the view ends hidden rather than snapping back.
	 */
	private void hideHeaderAnimated() {
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -400);
		anim.setDuration(300);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getView().findViewById(R.id.profile_header).clearAnimation();
				getView().findViewById(R.id.profile_header).setVisibility(View.GONE);
				// headerVisible stays true while the slide runs and turns false only after the
				// delay.
				headerVisible = false;
			}
		}, 300);

		getView().findViewById(R.id.profile_header).startAnimation(anim);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d("firstVisibleItem", firstVisibleItem+ " "+ visibleItemCount+" "+totalItemCount+ " headerVisible::"+headerVisible);
		// Hides above 2 and shows below 2, so at exactly 2 nothing changes: scrolling from 3 to 2
		// keeps the header hidden until position 1.
		if(headerVisible && firstVisibleItem > 2){
			getView().findViewById(R.id.profile_header).setVisibility(View.GONE);
			headerVisible = false;
		}
		if(!headerVisible && firstVisibleItem < 2){
			//show header immediately
			getView().findViewById(R.id.profile_header).setVisibility(View.VISIBLE);
			headerVisible = true;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.love_list_whatsapp_button:
				String msg = extraMessage;
				HashMap<String, String> sparams = new HashMap<String, String>();
				// Sends an empty property map with the event.
				CommonAnalyticsUtil.getInstance().trackEvent("WhatsApp Share - Lovelist", sparams);
				// Shares the extra_message text from the first response, which is null if no
				// response has arrived.
				SocialShareUtil.shareTextOnly(msg, getActivity());
				GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - Lovelist", null);
				break;
			case R.id.love_list_item_image:
				// The product id is stored under the love_list_item_image tag key by whatever
				// binds the items.
				String objectId = v.getTag(R.id.love_list_item_image).toString();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Source", "Lovelist");
				CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", params);
				((HomeActivity) getActivity()).showProductDetailsPage(objectId, false);
				// The activity stat is recorded only when viewing another user's list.
				if (user != null)
					StatsManager.trackActivity("2", user.getSlug(),v.getTag(R.id.love_list_item_image).toString(),"Recommendation");
				break;
			case R.id.love_list_remove_item:	
				// Here the adapter position is read from the view's default tag.
				int position = Integer.parseInt(v.getTag().toString()  );
				JSONObject jsonObject = adapter.getItem(position);
				// For activity_object_id "42" this gives
				// "user_activities/42?verb=like&object_id=42".
				String url = "user_activities/"+jsonObject.optString("activity_object_id")+"?verb=like&object_id="+jsonObject.optString("activity_object_id");
				Properties property = new Properties();
				property.setProperty("Content-Type","application/json");
				// No callback is given, so the item is dropped locally at once without waiting on
				// the server's reply.
				HttpClientHelper.getInstance().request(2, url, property, null, null);
				adapter.remove(jsonObject);
				adapter.notifyDataSetChanged();
				break;
			case R.id.profile_user_name_edit:
				((HomeActivity)getActivity()).showEditProfileFragment();
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Only displays the image; unlike onActivityResult it writes and uploads nothing.
	 */
	public void setImage(Uri imageUri){
		try {
			Bitmap bitmap = ImageUtil.decodeUri(imageUri, getActivity());
			ImageView imageView = ((ImageView)getView().findViewById(R.id.profile_image));
			imageView.setImageBitmap(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.d("ProfileFragment", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
	    	// Request code 100 is the image pick; any other code is ignored.
	    	case 100:
	    		// Cancelled picks are ignored.
	    		if (resultCode == Activity.RESULT_OK) {
	    			
	    			Uri selectedImage = data.getData();
	    			String[] filePathColumn = { MediaStore.Images.Media.DATA };
	    			Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
	    			cursor.moveToFirst();
	    			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	    			// A column index of -1 leaves picturePath null; the path is only logged.
	    			String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
	    			cursor.close();
	    			Log.d("image picker", String.valueOf(picturePath));
	    			try {
	    				Bitmap bitmap = ImageUtil.decodeUri(selectedImage, getActivity());
	    				ImageView imageView = ((ImageView)getView().findViewById(R.id.profile_image));
	    				imageView.setImageBitmap(bitmap);
	    				File imageFile = new File(getActivity().getCacheDir(), "profile.png");
	    				FileOutputStream fos = null;
	    				try {
	    					imageFile.createNewFile();
	    					ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    					
	    				    // PNG is lossless, so Android ignores the quality value of 0.
	    				    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
	    				    byte[] bitmapdata = bos.toByteArray();
	    					// Opening a FileOutputStream truncates, so each pick replaces the
	    					// cached profile.png.
	    					fos = new FileOutputStream(imageFile);
	    					fos.write(bitmapdata);
	    					Properties property = new Properties();
	    					property.setProperty("Content-Type","application/json");
	    					
	    					Map<String, Object> nestedMap = new HashMap<String, Object>();
	    					
	    					Map<String, byte[]> imageMap1 = new HashMap<String, byte[]>();
	    					// Sent as avatar → { logo: PNG bytes } to "avatars", with no callback
	    					// for the result.
	    					imageMap1.put("logo", bitmapdata);
	    					
	    					nestedMap.put("avatar", imageMap1);
	    					
	    					HttpClientHelper.getInstance().request(1, "avatars", property, nestedMap, null);
	    				} catch (FileNotFoundException e) {
	    					e.printStackTrace();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				} finally{
	    					// Closes the stream whether writing succeeded or failed.
	    					if(fos != null)
	    						try {
	    							fos.close();
	    						} catch (IOException e) {
	    							e.printStackTrace();
	    						}
	    				}
	    			} catch (FileNotFoundException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    	break;
	    }
	  }
	
	@Override
	public String getScreenName() {
		// Distinguishes own list from another user's list for screen naming.
		return user == null ? "My Love List" : "Other's Love List";
	}

	@Override
	public boolean onLongClick(View view) {
		switch(view.getId()){
			case R.id.love_list_item_image:
				// Removal by long press is offered only on the user's own list.
				if(user == null){
					// Here the adapter position is read from the tag keyed by
					// love_list_remove_item.
					int position = Integer.parseInt(view.getTag(R.id.love_list_remove_item).toString()  );
					JSONObject jsonObject = adapter.getItem(position);
					LovelistRemoveDialog lovelistRemoveDialog = new LovelistRemoveDialog(jsonObject,view, extraMessage,adapter);									
					lovelistRemoveDialog.setFullWidth(true);
					int[] location = new int[2];
					view.getLocationInWindow(location); //Get on screen position of the View
					// Both coordinates are reset, so the dialog is given position (0, 0) whatever
					// getLocationInWindow returned.
					location[1] = 0;
					location[0] = 0;
					lovelistRemoveDialog.setLocation(location);
					DisplayUtils.showDialogFragment(lovelistRemoveDialog,getActivity(),"lovelist_delete");
					GoogleAPIUtil.getInstance().trackEvent("Details Page", "Lovelist delete", lovelistRemoveDialog.toString());
				}
				break;
 
		}
		// Returns true for every view, so the long press is always consumed, including on other
		// users' lists.
		return true;
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The header is inflated again in onViewCreated.
		headerView = null;
	}

}
