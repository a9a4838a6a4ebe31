/*
 * Shows chat answer options in a RecyclerView, either as image-and-text cards or as a text grid,
 * depending on the type string given to the constructor. The caller supplies the option list, can
 * later swap it through update, and registers an ItemClick callback to learn which position was
 * tapped. Binding fills views only for the card type. There it sizes each card, highlights
 * selected options, shows or hides the image and title by whether they are present, and on a long
 * press copies the option text plus a slug-based link to the clipboard.
 */
package com.selbedex.android.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbedex.android.R;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.ImageViewFresco;

import com.selbedex.android.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatHorizontalListAdapter extends RecyclerView.Adapter<ChatHorizontalListAdapter.TimeSlotsViewHolder>{

    private Activity activity = null;
    private String type = "";
    private List<ChatQuestions.Options> list = new ArrayList<>();
    /**
     * Base spacing of 4 dp, converted to pixels once in the constructor; the margins below use
     * this value and its double.
     */
    private int dp = 0;
    private ChatHorizontalListAdapter.ItemClick callback;
    private boolean multi_select = false;
    private boolean selectable = true;

    public ChatHorizontalListAdapter(Activity activity, List<ChatQuestions.Options> list, String type, boolean multi_select, boolean selectable){
        this.activity = activity;
        this.list = list;
        this.dp = DisplayUtils.dpToPixel(4, activity);
        this.type = type;
        this.multi_select = multi_select;
        this.selectable = selectable;
    }

    /**
     * Only the reference is swapped and no notify call is made here, so a redraw depends on the
     * caller.
     */
    public void update(List<ChatQuestions.Options> list) {
        this.list = list;
    }

    public void setCallback(ItemClick callback) {
        this.callback = callback;
    }

    @Override
    public ChatHorizontalListAdapter.TimeSlotsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh=null;

        View v = null;
        // View type 1 inflates the card layout and 2 the grid layout; getItemViewType only ever
        // returns these two values.
        if(viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_image_text_carousel, parent, false);
        } else if(viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_text_grid, parent, false);
        }
        vh = new ChatHorizontalListAdapter.TimeSlotsViewHolder(v);
        return (ChatHorizontalListAdapter.TimeSlotsViewHolder) vh;
    }

    @Override
    public void onBindViewHolder(ChatHorizontalListAdapter.TimeSlotsViewHolder holder, final int position) {

        if(getItemViewType(position) == 1){
            // Each card is a fixed 118 dp wide and wraps its height.
            LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(DisplayUtils.dpToPixel(118, activity), LinearLayout.LayoutParams.WRAP_CONTENT);

            // first and last items get a wider outer margin
            if(position == 0){
                // With dp as 4 dp in pixels, the first card gets 8 dp on the left and bottom and 4
                // dp elsewhere, the last card gets 8 dp on the right, and the others get 4 dp
                // sides with an 8 dp bottom. A one-item list matches only this first branch, so
                // its right margin stays 4 dp.
                params.setMargins(dp+dp, dp, dp, dp + dp);
            } else if(position == list.size()-1){
                params.setMargins(dp, dp, dp + dp, dp + dp);
            } else{
                params.setMargins(dp, dp, dp, dp + dp);
            }

            holder.itemView.setLayoutParams(params);

            // Both branches set a background, so a recycled view never keeps the highlight of a
            // previously bound selected option.
            if(list.get(position).isSelected()){
                holder.itemView.setBackground(ContextCompat.getDrawable(activity, R.drawable.chat_quiz_selected_option));
            } else {
                holder.itemView.setBackground(ContextCompat.getDrawable(activity, R.color.white));
            }

            String img_url = list.get(position).getImg();

            // Null and empty URLs both hide the image, so a card can show text alone.
            if (img_url != null && img_url.length() > 0) {
                ImageUtil.loadImage(holder.img, img_url);
                holder.img.setVisibility(View.VISIBLE);
            } else {
                holder.img.setVisibility(View.GONE);
            }

            String text = list.get(position).getText();

            if (text != null && text.length() > 0) {
                holder.img_title.setText(text);
                holder.img_title.setVisibility(View.VISIBLE);
            } else {
                holder.img_title.setVisibility(View.GONE);
            }

            // The description view is hidden for every card.
            holder.img_desc.setVisibility(View.GONE);

            // The listener captures the bound position; with no callback set, taps do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null)
                        callback.onClick(position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String text = list.get(position).getText();
                    String slug = list.get(position).getSlug();
                    // Null text becomes an empty string so the concatenation never yields the word
                    // null. With text Tea and slug green-tea, the clipboard gets Tea, a blank
                    // line, then the recommendations link ending in green-tea; with no slug it
                    // gets the text alone.
                    String shareText = text == null || text.isEmpty() ? "" : text;
                    if (slug != null && !slug.isEmpty())
                        shareText = shareText + "\n\n" + "https://www.shop.example/recommendations/" + slug;
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("shop", shareText);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire.
                    return true;
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than exactly GRID, compared case-sensitively, falls back to the card type
        // 1.
        return type.equals("GRID") ? 2 : 1;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class TimeSlotsViewHolder extends RecyclerView.ViewHolder{
        ImageViewFresco img;
        TextView img_title;
        TextView img_desc;

        /**
         * Each child view is looked up once per holder, so binding reuses these references instead
         * of searching the layout again.
         */
        TimeSlotsViewHolder(View itemView) {
            super(itemView);
            img = (ImageViewFresco) itemView.findViewById(R.id.img);
            img_title = (TextView) itemView.findViewById(R.id.img_title);
            img_desc = (TextView) itemView.findViewById(R.id.img_desc);
        }
    }

    public interface ItemClick {
        void onClick(int position);
    }
}
