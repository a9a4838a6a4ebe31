/*
 * A BaseAdapter that renders NavDrawerItem rows with an icon, a title and an optional counter.
 * getView styles each row in one of two ways. Icon rows are the first row and items with an icon
 * resource that are not categories; category rows are indented, with main categories shown larger
 * and bold. setImageIcon decodes icon resources and sets a lowMemory flag after an
 * OutOfMemoryError, after which it clears icons instead of decoding them. The item list is kept by
 * reference, not copied.
 */
package com.selbedex.android.slidingmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {
     
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Once set, the flag is never cleared for the life of the adapter.
     */
    private boolean lowMemory;
    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }
 
    @Override
    public int getCount() {
        return navDrawerItems.size();
    }
 
    @Override
    public Object getItem(int position) {       
        return navDrawerItems.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // Item IDs are simply the row positions.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so each branch below resets visibility, padding, text size and
        // typeface, keeping the previous row's style from leaking into this one.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the root layout params in the XML are not applied.
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }
 
        ImageViewFresco imgIcon = (ImageViewFresco) convertView.findViewById(R.id.icon);
        ImageView imgCategoryIcon = (ImageView) convertView.findViewById(R.id.category_icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

        // The 5 dp padding is converted to pixels; category rows indent by four times that, 20 dp.
        int padding = DisplayUtils.dpToPixel(5, this.context);

        String url ="";

        url = navDrawerItems.get(position).getImgUrl();

        // For example, a non-category item with an icon takes this branch, and so does position 0
        // even as a category with no icon, while a category with an icon takes the else branch.
        if((navDrawerItems.get(position).getIcon()>0 && navDrawerItems.get(position).getIsCategory()==false)||(position==0) ) {

            // Only position 0 can reach this branch without an icon resource, and then its image
            // URL is loaded instead.
            if(navDrawerItems.get(position).getIcon()>0) {
                setImageIcon( imgIcon, navDrawerItems.get(position).getIcon());
            }
            else{
                ImageUtil.loadImage(imgIcon, url);
            }

            txtTitle.setPadding( padding, padding, padding, padding);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

            imgIcon.setVisibility(View.VISIBLE);
            imgCategoryIcon.setVisibility(View.GONE);

            txtTitle.setTypeface(Typeface.DEFAULT);
        }
        else {
            imgIcon.setVisibility(View.GONE);

            // In category rows the icon goes to the separate category_icon view, and the main icon
            // view is hidden.
            if(navDrawerItems.get(position).getIcon()>0){
                setImageIcon( imgCategoryIcon, navDrawerItems.get(position).getIcon());
                imgCategoryIcon.setVisibility(View.VISIBLE);
            }
            else {
                imgCategoryIcon.setVisibility(View.GONE);
            }

            if (navDrawerItems.get(position).getIsMainCategory()) {
                txtTitle.setPadding(4 * padding, padding, padding, padding);
                txtTitle.setText(Html.fromHtml("<strong>" + txtTitle.getText().toString() + "</strong>"));
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                txtTitle.setPadding(4* padding, padding, padding, padding);
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                txtTitle.setTypeface(Typeface.DEFAULT);
            }
        }

        // The title is set after the styling branches, so every row shows the item's own title.
        txtTitle.setText(navDrawerItems.get(position).getTitle());
        
        // displaying count
        // check whether it set visible or not
        if(navDrawerItems.get(position).getCounterVisibility()){
        	// Shows the item's count string, which defaults to "0".
        	txtCount.setText(navDrawerItems.get(position).getCount());
        	txtCount.setVisibility(View.VISIBLE);
        }else{
        	// hide the counter view
        	txtCount.setVisibility(View.GONE);
        }
        
 
        return convertView;
    }

    /**
     * Decodes the drawable resource to a bitmap in normal mode; after a memory failure it clears
     * the view's current bitmap instead.
     */
    private void setImageIcon( ImageView imgIcon , int icon){
        if(!lowMemory) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.outHeight = 100;
                opts.outWidth = 100;
                Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(imgIcon.getResources(), icon, opts);
                if (bitmap != null)
                    imgIcon.setImageBitmap(bitmap);
            }
            catch (OutOfMemoryError ome)
            {
                // This call then leaves the view's image unchanged, and every later call takes the
                // recycling branch.
                lowMemory = true;
            }
        }
        else {
            try {

                // Recycles the bitmap the view is showing, if not already recycled, and clears the
                // image, so recycled rows show no icon.
                Drawable drawable = imgIcon.getDrawable();
                if (drawable != null && (drawable instanceof BitmapDrawable)) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                    imgIcon.setImageBitmap(null);
                }
            }
            catch (Exception ome)
            {
                ome.printStackTrace();
            }

        }
    }
}
