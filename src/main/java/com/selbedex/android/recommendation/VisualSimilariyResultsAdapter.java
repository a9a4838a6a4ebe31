/*
 * Shows up to MAX_LENGTH thumbnail cells, each loading the miniThumbUrl of the RecommendationBean
 * at the same index in recoList, with cells past the end of the list left blank. Callers fill
 * recoList and set aq directly through the public fields before the view binds.
 */
package com.selbedex.android.recommendation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.model.RecommendationBean;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.ImageViewFresco;

import java.util.ArrayList;

public class VisualSimilariyResultsAdapter extends BaseAdapter {
	public ArrayList<RecommendationBean> recoList = new ArrayList<RecommendationBean>();
	public AQuery aq; 
	
	
	public VisualSimilariyResultsAdapter() {

	}
	
	public int MAX_LENGTH = 10;

	@Override
	public int getCount() {
		// The row count ignores recoList; with 3 beans and the default 10, positions 3 to 9 are
		// drawn empty.
		return MAX_LENGTH;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.recommendation_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}
		// The holder always comes from the view's tag, so a recycled view keeps the ImageView
		// found when it was first inflated.
		holder = (Holder)convertView.getTag();
		
		
		if(position < recoList.size()){
			// aq must be set before any position within recoList binds, and the image view must be
			// an ImageViewFresco or the cast throws.
			Object obj = aq.id(holder.iv).getView();
			ImageUtil.loadImage((ImageViewFresco) obj, recoList.get(position).miniThumbUrl);
		} else {
			// Clearing the drawable stops a recycled view from showing a thumbnail left over from
			// an earlier position.
			holder.iv.setImageDrawable(null);
		}

		return convertView;
	}

	class Holder {
		ImageView iv;
	}
	
}
