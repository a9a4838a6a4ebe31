/*
 * Shows a grid of products given as JSON objects and pages in more from the server as the user
 * scrolls. getView rebinds one shared AQuery to each row, wires click handling to the
 * ProfileFragment, and when the row three from the end is bound it rewrites the url's page
 * parameter and sends a request whose callback is that fragment. setNoMoreItems stops further page
 * requests, and setItemsCount seeds the count that decrementLovelistCount lowers and shows in the
 * fragment's label.
 */
package com.selbedex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.fragment.ProfileFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class LovelistAdapter extends ArrayAdapter<JSONObject> {

    Context context;
    int layoutResource;
    String url = "";
    /**
     * Next page to request: the first trigger asks for page=2, and each trigger after that adds
     * one.
     */
    int pageNumber = 2;
    boolean noMoreItems = false;
    int pageSize = 27;
    AQuery query;
    ProfileFragment profileFragment;
    int imageHeight;
    int itemsCount;

    public LovelistAdapter(Context context, int layoutResource, List<JSONObject> arrayList, GridView holderview, int imageHeight, ProfileFragment profileFragment, String url) {
        super(context, layoutResource, arrayList);
        this.layoutResource = layoutResource;
        this.context = context;
        // Built on the grid and recycled onto each row in turn, so after getView returns it points
        // at the last row bound.
        this.query = new AQuery(holderview);
        this.imageHeight = imageHeight;
        this.profileFragment = profileFragment;
        this.url = url;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            JSONObject productObject = getItem(position);
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                row = inflater.inflate(R.layout.partial_love_list_item, parent, false);
                query = query.recycle(row);
                query.id(R.id.love_list_item_image).clicked(profileFragment);
                query.id(R.id.lovelist_remove_button).visible();
                // Decided only when a row is inflated, so a recycled row keeps the wiring that
                // matched the fragment's user state when it was created.
                if(profileFragment.getUser() == null) {
                    query.id(R.id.love_list_item_image).longClicked(profileFragment);
                    query.id(R.id.love_list_remove_item).clicked(profileFragment);
                } else {
                    query.id(R.id.love_list_remove_item).gone();
                }
            } else {
                query = query.recycle(row);
            }

            // Check whether more data needs to be loaded or not and load if required.
            if (getCount() - position == 3 && !noMoreItems) {
                // Everything from the first "page=" onward is dropped and a separator added as
                // needed: "/lovelist?sort=new&page=2" becomes "/lovelist?sort=new&" and gets
                // "page=3" appended, while "/lovelist" becomes "/lovelist?" before "page=2".
                url = url.split("page=")[0];
                url += (url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?");
                url += "page=" + pageNumber;
                pageNumber++;

                Properties headers = new Properties();
                headers.setProperty("Content-Type", "application/json");
                // The fragment is passed as the callback that receives the response.
                HttpClientHelper.getInstance().request(0, url, headers, null, profileFragment);
            }
            String image = productObject.optString("image");
            // For images shorter than 400, every "_product" in the URL is swapped for "_small" to
            // fetch the smaller variant.
            if (imageHeight < 400 && image != null) {
                image = image.replaceAll("_product", "_small");
            }
            Bitmap preset = query.getCachedImage(R.drawable.transparent);
            // While AQuery reports that the grid is scrolling fast, the cached transparent
            // placeholder is shown at full height and the real image is loaded later.
            boolean delayLoading = query.shouldDelay(position, row, parent, image);
            if (delayLoading) {
                query.id(R.id.love_list_item_image).image(preset).height(imageHeight, false);
            } else {
                ImageUtil.loadImage(query.id(R.id.love_list_item_image), image);
                query.id(R.id.love_list_item_image).height(imageHeight, false);
            }
            // The image view carries the slug and the position under separate keys, and the remove
            // control carries the position as its plain tag, so the handlers wired above can tell
            // which product was touched.
            query.id(R.id.love_list_item_image).tag(R.id.love_list_item_image, productObject.optString("slug"));
            query.id(R.id.love_list_item_image).tag(R.id.love_list_remove_item, position);
            query.id(R.id.love_list_remove_item).tag(position);
            // getString throws when "slug" is missing; the catch below logs it and the partly
            // bound row is still returned.
            row.setTag(productObject.getString("slug"));
        } catch (JSONException e) {
            GoogleAPIUtil.getInstance().logCaughtException(e);
            e.printStackTrace();
        }

        return row;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setItemsCount(int count) {
        itemsCount = count;
    }

    public void setNoMoreItems() {
        this.noMoreItems = true;
    }

    /**
     * Counts above 200 show as "200+": decrementing from 201 gives 200 and the label reads "(200
     * products)".
     */
    public void decrementLovelistCount() {
        itemsCount--;
        if(profileFragment != null) {
            View view = profileFragment.getView().findViewById(R.id.love_list_count1);
            if(view != null) {
                ((TextView) view).setText("(" + (itemsCount > 200 ? "200+" : itemsCount + "") + " products)");
            }
        }
    }
}
