/*
 * Lists the values of one product filter as checkable rows in a RecyclerView. It picks one of
 * three row layouts for the whole filter: colour swatches when the filter is named "Color", image
 * rows when a config flag allows images and some value has one, and plain rows otherwise. Tapping
 * a row flips the value's selected state, reports it through an optional callback and rebinds the
 * list. No more rows are shown than brand_count.
 */
package com.evlanix.android.feed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;

import especial.core.model.ProductList;
import especial.core.util.StringUtils;

import java.util.Arrays;
import java.util.List;

public class FilterItemsAdapter extends RecyclerView.a_2<FilterItemsAdapter.FilterItemHolder> {
    /**
     * These are the view-type ids returned by getItemViewType and matched in onCreateViewHolder
     * and in the bind switch.
     */
    private final int WITH_IMAGE = 0;
    private final int COLOR = 1;
    private final int WITHOUT_IMAGE = 2;
    private Activity context;
    private ProductList.FilterNew filtersData;
    private FilterItemClickCallBack callBack;
    private FilterSearchCallBack searchCallBack;
    /**
     * The constructor always overwrites this value of 30. It caps the row count in getItemCount.
     */
    private int brand_count = 30;

    FilterItemsAdapter(Activity context, ProductList.FilterNew filtersData,int brand_count) {
        this.context = context;
        this.filtersData = filtersData;
        this.brand_count=brand_count;
        imagePresent(this.filtersData);
    }

    @Override
    public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == WITH_IMAGE) {
            return new FilterItemHolder(LayoutInflater.from(context).inflate(R.layout.filter_item_view_with_image, parent, false));
        } else if (viewType == COLOR) {
            return new FilterItemHolder(LayoutInflater.from(context).inflate(R.layout.filter_item_view_color, parent, false));
        } else {
            return new FilterItemHolder(LayoutInflater.from(context).inflate(R.layout.filter_item_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final FilterItemsAdapter.FilterItemHolder holder, final int position) {
        final ProductList.FilterEachItem eachItem = filtersData.getFilterValues().get(position);
        holder.itemName.setText(eachItem.getLabel());
        // The typeface is loaded from assets again on every bind.
        holder.itemName.setTypeface(Typeface.createFromAsset(holder.itemName.getContext().getAssets(), "Titillium.otf"));
        holder.itemCheck.setChecked(eachItem.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the model changes. notifyDataSetChanged then rebinds
                // every row, so all checkboxes reflect the model.
                if (eachItem.isSelected()) {
                    if (callBack != null) {
                        callBack.filterItemUnSelected(filtersData.getFilterName(), eachItem.getId());
                    }
                    eachItem.setSelected(false);
                    holder.itemCheck.setChecked(false);
                } else {
                    if (callBack != null) {
                        callBack.filterItemSelected(filtersData.getFilterName(), eachItem.getId());
                    }
                    eachItem.setSelected(true);
                    holder.itemCheck.setChecked(true);
                }
                notifyDataSetChanged();
            }
        });
        // Plain rows need no extra binding here.
        switch (getItemViewType(position)) {
            case WITH_IMAGE:
                ImageUtil.loadImage(holder.itemImage, eachItem.getImage());
                break;
            case COLOR:
                // Text starts out white over the swatch. Each fallback below switches it to black
                // on a bordered transparent background.
                holder.itemName.setTextColor(Color.WHITE);
                if (isValidHexString(eachItem.getHexstring())) {
                    if (eachItem.getLabel().equalsIgnoreCase("white")) {
                        holder.itemImage.setBackgroundResource(R.drawable.round_trans_blac_border);
                    } else {
                        // A string can pass the length-only check and still fail to parse, for
                        // example "#GGG". A parse failure falls back to the bordered style.
                        try {
                            holder.itemImage.setBackgroundColor(Color.parseColor(eachItem.getHexstring()));
                        } catch (IllegalArgumentException e) {
                            holder.itemImage.setBackgroundResource(R.drawable.round_trans_blac_border);
                            holder.itemName.setTextColor(Color.BLACK);
                        }
                    }
                } else {
                    holder.itemImage.setBackgroundResource(R.drawable.round_trans_blac_border);
                    holder.itemName.setTextColor(Color.BLACK);
                }
                if (eachItem.getLabel() != null) {
                    // Light colours come from the app config, with a default of
                    // White,Yellow,Beige,Gold,Pink,Silver. The match is case-sensitive, so "white"
                    // does not match "White".
                    List<String> list = Arrays.asList(AppConfig.getInstance().get("light_colors_filters", "White,Yellow,Beige,Gold,Pink,Silver").split(","));
                    if (list.contains(eachItem.getLabel()))
                        holder.itemName.setTextColor(Color.BLACK);
                }
                break;
        }
        // The search callback fires on every row bind, not once per list refresh.
        if (searchCallBack!=null){
            searchCallBack.searched();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 45 values with brand_count 30 gives 30 rows, and 12 values gives 12. A null
        // filter gives 0.
        int count=0;
        if(filtersData!=null)
        {
            count=filtersData.getFilterValues().size();
            if(count>brand_count)
                count=brand_count;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type. A filter named "Color" in any case takes the colour layout even
        // when images are present.
        if(filtersData.getFilterName().equalsIgnoreCase("Color"))
            return COLOR;
        else
        return filtersData.isImagePresent() ? WITH_IMAGE : WITHOUT_IMAGE;
    }

    public void setCallBack(FilterItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void setSearchCallBack(FilterSearchCallBack searchCallBack) {
        this.searchCallBack = searchCallBack;
    }

    /**
     * Sets the image flag on the model itself, and getItemViewType reads it there. The flag is
     * true only if the config value is exactly "true" and at least one value has a non-null image.
     */
    private void imagePresent(ProductList.FilterNew fn) {
        boolean counter = false;
        if (AppConfig.getInstance().get("show_filter_images_app", "false").equals("true")) {
            for (int i = 0; i < fn.getFilterValues().size(); i++) {
                if (fn.getFilterValues().get(i).getImage() != null) {
                    counter = true;
                    break;
                }
            }
        }
        fn.setImagePresent(counter);
    }

    /**
     * Swaps the filter and recomputes its image flag. No change notification is sent here.
     */
    public void updateData(ProductList.FilterNew filtersData) {
        this.filtersData = filtersData;
        imagePresent(this.filtersData);
    }

    public interface FilterItemClickCallBack {
        void filterItemSelected(String filterName, String filterId);

        void filterItemUnSelected(String filterName, String filterId);
    }

    public boolean isValidHexString(String hexstring) {
        // Only the length is checked, 4 to 9 characters, which covers "#FFF" up to "#AARRGGBB".
        // The content is validated later, when the colour is parsed in the bind.
        return !StringUtils.isEmpty(hexstring) && hexstring.length() <= 9 && hexstring.length() >= 4;
    }

    public interface FilterSearchCallBack {
        void searched();
    }

    static class FilterItemHolder extends RecyclerView.v {
        TextView itemName;
        ImageViewFresco itemImage;
        CheckBox itemCheck;
        EditText searchEdit;

        View searchView;


        public FilterItemHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.filter_item_text);
            itemCheck = (CheckBox) itemView.findViewById(R.id.filter_item_check);
            itemImage = (ImageViewFresco) itemView.findViewById(R.id.filter_item_image);
            searchView=itemView.findViewById(R.id.ll_my_profile);
            searchEdit=(EditText) itemView.findViewById(R.id.textToSearch);
        }
    }
}
