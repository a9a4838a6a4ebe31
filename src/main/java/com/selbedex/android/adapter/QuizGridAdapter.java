/*
 * Shows quiz answer options as grid cells, each built from a HashMap in the supplied list. A map's
 * "image" entry plus the app config's "version" form the image url. Its "profile_property_id"
 * picks a cross or tick marker, and its "selected" entry decides whether that marker shows.
 * setLoadDynamicImage chooses between two ImageUtil loaders, and setImageRatio only affects the
 * non-dynamic one, so both should be set before the grid renders. Each call inflates a fresh cell
 * and tags it with its map.
 */
package com.selbedex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.ImageViewFresco;

import java.util.ArrayList;
import java.util.HashMap;

public class QuizGridAdapter extends BaseAdapter{
	HashMap profilePropVal = null;
	ArrayList profilePropValues = null;
	HashMap<Integer,String> isClicked = new HashMap<Integer,String>();
	/**
	 * Used until setImageRatio is called, and only when loadDynamicImage is false.
	 */
	float imageRatio = (float)2.63;
	boolean loadDynamicImage = false;
	Context context = null;
	
	public QuizGridAdapter(Context context, ArrayList profilePropValues, HashMap<Integer,String> isClicked) {
		        this.profilePropValues = profilePropValues; 
		        this.context = context;
		        this.isClicked = isClicked;
		    }
		 
		    private class Holder {
		        ImageView image;
		    }
    
    public boolean isLoadDynamicImage() {
			return loadDynamicImage;
	}

	public void setLoadDynamicImage(boolean loadDynamicImage) {
			this.loadDynamicImage = loadDynamicImage;
	}

	public void setImageRatio(float imageRatio) {
			this.imageRatio = imageRatio;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
	    View createdView = null;
	    
		HashMap profilePropVal = (HashMap) profilePropValues.get(position);
	    
		// Example: image "q/a.png" with version "5" gives "q/a.png?version=5"; a missing "image"
		// entry is concatenated as "null".
		String image_url = profilePropVal.get("image") + "?" + "version=" + AppConfig.getInstance().get("version");
		
        if(createdView == null) {
                createdView = ((Activity)context).getLayoutInflater().inflate(R.layout.partial_quiz_grid_row, null, true);
				// The tick loaded here is replaced below by whichever marker drawable the property
				// id selects.
				ImageUtil.loadImage((ImageViewFresco)createdView.findViewById(R.id.quiz_selected), R.drawable.quiz_selected_tick);
        }
		
		AQuery aq = new AQuery(createdView);
        
        if(isLoadDynamicImage()){
        	ImageUtil.loadQuizImage((ImageViewFresco)aq.id(R.id.item_image).getView(), image_url);
        } else{
        	ImageUtil.loadImage((ImageViewFresco)aq.id(R.id.item_image).getView(), image_url, imageRatio);
        }
        
        // Unboxing throws NullPointerException when the map has no "profile_property_id"; id 10
        // gets the cross, every other id the tick.
        if((Integer)profilePropVal.get("profile_property_id") == 10){
        	aq.id(R.id.quiz_selected).image(R.drawable.cross_quiz);
        }else{
        	aq.id(R.id.quiz_selected).image(R.drawable.quiz_selected_tick);
        }
	    // Parsed from toString, so Boolean true or the string "true" in any case shows the marker;
	    // INVISIBLE keeps the marker's space in the layout.
	    boolean selected = Boolean.valueOf(profilePropVal.get("selected").toString());
	    aq.id(R.id.quiz_selected).visibility(selected ? View.VISIBLE : View.INVISIBLE);
	    // The tag is the same map object that getItem returns for this position.
	    createdView.setTag(profilePropVal);
 
    	return createdView;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public Object getItem(int position) {
       return profilePropValues.get(position);
    }
 
    @Override
    public int getCount() {
        return profilePropValues.size();
    }

	}
