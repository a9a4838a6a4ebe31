/*
 * Adapts a list of JSON product entries into grid cells for a profile fragment's love list. It
 * inflates a cell layout only when no recycled view is given, and binds the image, the slug and
 * the position on every call. While rows are bound, it also rewrites the stored url to the next
 * "page=" value once binding reaches three rows from the end. That happens at most once per list
 * size, and stops after setNoMoreItems is called. A separate item count, set by setItemsCount and
 * lowered by decrementLovelistCount, is written into the fragment's count label.
 */
package com.evlanix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.a_2;
import com.evlanix.android.R;
import com.evlanix.android.fragment.ProfileFragment;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;

import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class LovelistAdapter extends ArrayAdapter<JSONObject> {

	int layoutResourceId;
	a_2 gridAQ;
    Context mContext;
    String url = "";
    /**
     * Next page number to put in the url; starts at 2, so the first advance asks for page 2, then
     * 3, and so on.
     */
    int lastLoaded = 2;
    boolean noMoreItems = false;
    /**
     * List size at which the url was last advanced; -1 means it never was.
     */
    int lastAdvancedCount = -1;
    int noOfImagesPerRequest = 27;
    /**
     * Cells below 400 switch to the smaller image variant in getView.
     */
    int photoHeight;
    int itemsCount;
    ProfileFragment parentFragment;
    
	public LovelistAdapter(Context context, int resource, List<JSONObject> users,GridView grid, int photoHeight, ProfileFragment parentFragment, String url) {
        super(context, resource, users);
        layoutResourceId = resource;
        mContext = context;
        gridAQ = new a_2(grid);
        this.photoHeight = photoHeight;
        this.parentFragment = parentFragment;
        this.url = url;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    	View rowView = convertView;
    	JSONObject item;
    	a_2 aq = null;
    	try{
    	item = getItem(position);
    	if (rowView != null) {
          aq = gridAQ.b(rowView); 
        }else{
       
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.partial_love_list_item, parent, false);
            aq = gridAQ.b(rowView);
            aq.b(R.id.love_list_item_image).a(parentFragment);
            aq.b(R.id.lovelist_remove_button).f();
            
            // This runs only at inflation, so a recycled cell keeps the branch chosen when it was
            // created, even if the fragment's user changes later.
            if(parentFragment.getUser() == null){
                aq.b(R.id.love_list_remove_item).a(parentFragment);
            }else{
                aq.b(R.id.love_list_remove_item).d();
            }
        }     
          
   
    		// Near the end of the list: point the url at the next page
    		if(getCount() - position == 3 && !noMoreItems && getCount() != lastAdvancedCount){
    		      // Storing the size limits advancing to once per size: with 30 items, binding
    		      // position 27 advances; binding 27 again does nothing until the list grows.
    		      lastAdvancedCount = getCount();
	              
	              // Keeps everything before the first "page=": "a?x=1&page=2" becomes "a?x=1&",
	              // which ends in "&", so "page=3" is added directly; "a" with no "?" becomes
	              // "a?page=N".
	              String baseUrl = url.split("page=")[0];
	              baseUrl += (baseUrl.contains("?") ? (baseUrl.endsWith("?") || baseUrl.endsWith("&") ? "" : "&") : "?")  + "page=" + lastLoaded;
	              url = baseUrl;
	              lastLoaded += 1;
	              final Properties params = new Properties();
	
					  params.setProperty("Content-Type","application/json");
			      }    		 
    	    	String imageUrl = item.optString("image");
    	    	// Every "_product" in the url becomes "_small", e.g. "p_product.jpg" becomes
    	    	// "p_small.jpg".
    	    	if(photoHeight < 400 && imageUrl!=null){
					imageUrl = imageUrl.replaceAll("_product", "_small");
				}
    	    	
				Bitmap preset = aq.i(R.drawable.transparent);
				if(aq.a(position, rowView, parent, imageUrl)){
					aq.b(R.id.love_list_item_image).a(preset).a(photoHeight, false);
				}else{
					ImageUtil.loadImage((ImageViewFresco)aq.b(R.id.love_list_item_image).b(),  imageUrl);
					aq.b(R.id.love_list_item_image).a(photoHeight, false);
				}
				aq.b(R.id.love_list_item_image).a(R.id.love_list_item_image,item.optString("slug"));
				aq.b(R.id.love_list_item_image).a(R.id.love_list_remove_item, Integer.valueOf(position));
				aq.b(R.id.love_list_remove_item).a(Integer.valueOf(position));
	        
	        // getString throws JSONException when "slug" is missing, unlike the optString calls
	        // above; the catch logs it and still returns the partly bound row.
	        rowView.setTag(item.getString("slug"));
    	}catch(JSONException e){
    		GoogleAPIUtil.getInstance().logCaughtException(e);
    		e.printStackTrace();
    	}
        
        return rowView;
    }

	
    public void setUrl(String url) {
		this.url = url;
	}

	public void setItemsCount(int count){
    	itemsCount = count;
    }

    public void setNoMoreItems(){
        noMoreItems = true;
    }

    /**
     * Example: a count of 201 drops to 200 and shows "(200 products)", since only counts above 200
     * read "200+".
     */
    public void decrementLovelistCount(){
        itemsCount--;
        if(parentFragment != null){
        	View hView = parentFragment.getView().findViewById(R.id.love_list_count1);
        	if(hView != null)
        		((TextView)hView).setText("(" + (itemsCount >200? "200+":itemsCount + "")+ " products)");        	
        }
    }
}
