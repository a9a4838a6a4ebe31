/*
 * Binds one filter's values into a RecyclerView, choosing among three row layouts: a color swatch
 * when the filter is named "Color" (in any case), an image row when any value carries an image,
 * and otherwise a plain text row. The constructor and updateData both store an image flag on the
 * filter model, and getItemViewType reads that flag instead of scanning the values for each row.
 * Tapping a row flips the selected state on the value model itself, reports the change through the
 * click callback and redraws the whole list. No more than maxCount values are shown.
 */
package com.selbedex.android.feed;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selbedex.android.R;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.TypefaceHelper;

import especial.core.model.ProductList;
import especial.core.util.StringUtils;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.Arrays;

@EvdezoInclude
public class FilterItemsAdapter extends RecyclerView.Adapter<FilterItemsAdapter.FilterItemViewHolder> {
	private Activity activity;
	private ProductList.FilterNew filterNew;
	private final int viewTypeWithImage = 0;
	private final int viewTypeColor = 1;
	private final int viewTypeText = 2;
	/**
	 * The only constructor replaces this default; getItemCount caps the row count at it, so a
	 * filter with 45 values and a cap of 30 shows only its first 30 rows.
	 */
	private int maxItemCount=30;
	private FilterItemClickCallBack itemClickCallBack;
	private FilterSearchCallBack searchCallBack;

	FilterItemsAdapter(Activity activity, ProductList.FilterNew filterNew, int maxCount) {
		this.activity = activity;
		this.filterNew = filterNew;
		this.maxItemCount = maxCount;
		// This has to run before the first bind, because getItemViewType depends on the flag it
		// stores on the model.
		computeImagePresence(this.filterNew);
	}

	@Override
	public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == viewTypeWithImage) {
			return new FilterItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.filter_item_view_with_image, parent, false));
		} else if (viewType == viewTypeColor) {
			return new FilterItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.filter_item_view_color, parent, false));
		} else
			return new FilterItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.filter_item_view, parent, false));
	}

	@Override
	public void onBindViewHolder(final FilterItemViewHolder holder, int position) {
		final ProductList.FilterEachItem filterItem = filterNew.getFilterValues().get(position);
		holder.labelView.setText(filterItem.getLabel());
		TypefaceHelper.getInstance().setTypeface(holder.labelView, "mon-reg.otf");
		holder.checkBox.setChecked(filterItem.isSelected());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The callback runs before the model flag is flipped, so a listener that reads the
				// model during the call still sees the old state.
				if (filterItem.isSelected()) {
					if (itemClickCallBack != null) {
						itemClickCallBack.filterItemUnSelected(filterNew.getFilterName(), filterItem.getId());
					}
					filterItem.setSelected(false);
					holder.checkBox.setChecked(false);
				} else {
					if (itemClickCallBack != null) {
						itemClickCallBack.filterItemSelected(filterNew.getFilterName(), filterItem.getId());
					}
					filterItem.setSelected(true);
					holder.checkBox.setChecked(true);
				}
				// This redraws every row, not only the tapped one.
				notifyDataSetChanged();
			}
		});
		// The text type needs nothing beyond the label and checkbox, so it has no case here.
		switch (getItemViewType(position)) {
			case viewTypeWithImage:
				Picasso.with(activity).load(filterItem.getImage()).into(holder.imageView);
				break;
			case viewTypeColor:
				holder.labelView.setTextColor(Color.WHITE);
				// Hex strings that fail the length check, and strings that Color.parseColor
				// rejects, both fall back to the bordered drawable with black text; a label of
				// "white" in any case gets that drawable without a fill.
				if (isValidHexString(filterItem.getHexstring())) {
					if (filterItem.getLabel().equalsIgnoreCase("white")) {
						holder.imageView.setBackgroundResource(R.drawable.round_trans_blac_border);
					} else {
						try {
							holder.imageView.setBackgroundColor(Color.parseColor(filterItem.getHexstring()));
						} catch (IllegalArgumentException e) {
							holder.imageView.setBackgroundResource(R.drawable.round_trans_blac_border);
							holder.labelView.setTextColor(Color.BLACK);
						}
					}
				} else {
					holder.imageView.setBackgroundResource(R.drawable.round_trans_blac_border);
					holder.labelView.setTextColor(Color.BLACK);
				}
				// Labels listed in the "light_colors_filters" config value get black text. That
				// value is comma-separated and defaults to White,Yellow,Beige,Gold,Pink,Silver.
				// The match is exact and case-sensitive, unlike the "white" check above.
				if(filterItem.getLabel() != null && Arrays.asList(AppConfig.getInstance().get("light_colors_filters", "White,Yellow,Beige,Gold,Pink,Silver").split(",")).contains(filterItem.getLabel())){
					holder.labelView.setTextColor(Color.BLACK);
				}
				break;
		}

		// This fires once for each row bound, not once per search.
		if(searchCallBack!=null) {
			searchCallBack.searched();
		}
	}

	@Override
	public int getItemCount() {
		int count = 0;
		if (filterNew != null) {
			count =filterNew.getFilterValues().size();
			if(count>maxItemCount){
				count=maxItemCount;
			}
		}
		return count;
	}


	@Override
	public int getItemViewType(int position) {
		// The result depends only on the filter and not on the position, so every row in one
		// adapter gets the same type; the "Color" name takes priority over the image flag.
		return filterNew.getFilterName().equalsIgnoreCase("Color") ? viewTypeColor : filterNew.isImagePresent() ? viewTypeWithImage : viewTypeText;
	}

	static class FilterItemViewHolder extends RecyclerView.ViewHolder {
		CheckBox checkBox;
		ImageView imageView;
		TextView labelView;
		View containerView;
        EditText searchEditText;

		public FilterItemViewHolder(View itemView) {
			super(itemView);
			labelView = (TextView) itemView.findViewById(R.id.filter_item_text);
			checkBox = (CheckBox) itemView.findViewById(R.id.filter_item_check);
			imageView = (ImageView) itemView.findViewById(R.id.filter_item_image);
			containerView =  itemView.findViewById(R.id.ll_my_profile);
            searchEditText = (EditText)itemView.findViewById(R.id.textToSearch);
		}
	}

	public void setCallBack(FilterItemClickCallBack callBack) {
		this.itemClickCallBack = callBack;
	}

	public void setSearchCallBack(FilterSearchCallBack callBack){
		this.searchCallBack=callBack;
	}

	public interface FilterItemClickCallBack {
		void filterItemSelected(String filterName, String filterId);

		void filterItemUnSelected(String filterName, String filterId);
	}

	public interface FilterSearchCallBack{
		void searched();
	}

	/**
	 * The flag becomes true as soon as one value has a non-null image; an empty value list leaves
	 * it false.
	 */
	private void computeImagePresence(ProductList.FilterNew filterNew){
		boolean flag =false;
		for(int i=0;i<filterNew.getFilterValues().size();i++) {
			if(filterNew.getFilterValues().get(i).getImage()!=null){
				flag = true;
				break;
			}
		}
		filterNew.setImagePresent(flag);
	}

	//update filter values
	public void updateData(ProductList.FilterNew filterNew){
		this.filterNew = filterNew;
		// Only the image flag is recomputed here; this method does not call notifyDataSetChanged
		// itself.
		computeImagePresence(this.filterNew);
	}

	public boolean isValidHexString(String hexString) {
		// Only emptiness and a length of 4 to 9 characters are checked. For example, "#FFF" passes
		// this check, but Color.parseColor throws for it, so the bind falls back to the bordered
		// drawable.
		return !StringUtils.isEmpty(hexString)&& hexString.length() <= 9 && hexString.length() >= 4;
	}

}
