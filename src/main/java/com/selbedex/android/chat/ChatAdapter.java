/*
 * Renders a chat conversation held in a Chats object. Each input becomes a left bubble, a right
 * bubble or a product carousel depending on its align value, and one extra blank row is added
 * after the last input. Bubbles show text and time, plus an error icon, the app icon or no icon,
 * or a spinner while the message is retrying. A long press copies the text, with a recommendations
 * link when there is a slug, and a tap either retries a failed message or reports the slug.
 * Carousel rows build a horizontal ChatHorizontalListAdapter whose item taps also go to the shared
 * ItemClickCallback.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbedex.android.R;
import com.selbedex.android.view.CrashLessLinearLayoutManager;

import com.selbedex.android.util.DisplayUtils;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.TimeSlotsViewHolder> {


    private Activity activity = null;
    /**
     * Replaced by the constructor argument; the adapter reads this object live, so callers must
     * call notify methods after changing its inputs.
     */
    private Chats chats = new Chats();

    public ChatAdapter(Activity activity, Chats chats) {
        this.activity = activity;
        this.chats = chats;
    }

    private ItemClickCallback callback = null;

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public ChatAdapter.TimeSlotsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatAdapter.TimeSlotsViewHolder holder = null;
        // Types 0, 1 and 2 come from getItemViewType; anything else, meaning the trailing row or
        // an unknown align, gets a plain view at least 72 dp tall.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_chat_left, parent, false);
            holder = new ChatAdapter.TimeSlotsViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_chat_right, parent, false);
            holder = new ChatAdapter.TimeSlotsViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_chat_products, parent, false);
            holder = new ChatAdapter.TimeSlotsViewHolder(view);
        } else {
            View view = (View) new View(parent.getContext());
            view.setMinimumHeight(DisplayUtils.convertToPx(72, parent.getContext()));
            holder = new ChatAdapter.TimeSlotsViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ChatAdapter.TimeSlotsViewHolder holder, final int position) {
        // Type -1 rows are left unbound, so the spacer stays blank.
        if (getItemViewType(position) == 0 || getItemViewType(position) == 1) {
            String time = chats.getInputs().get(position).getTime();
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvText.setText(chats.getInputs().get(position).getText());
            holder.tvTime.setText(time.toString());

            // Set explicitly so a recycled row always shows, whatever state it had before.
            holder.itemView.setVisibility(View.VISIBLE);

            // The error icon takes precedence; otherwise only left bubbles get the app icon and
            // right bubbles get none.
            if (chats.getInputs().get(position).isError())
                holder.img.setImageDrawable(ContextCompat.getDrawable(activity, android.R.drawable.stat_notify_error));
            else if (getItemViewType(position) == 0)
                holder.img.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.app_icon_vnk));
            else
                holder.img.setImageDrawable(null);

            // While retrying, the spinner takes the icon's place; both are reset each bind, which
            // matters because views are recycled.
            if (chats.getInputs().get(position).isRetry()) {
                holder.img.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            } else {
                holder.img.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            }

            // Both listeners capture position at bind time and read the input at that index when
            // fired.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // For text "Hi" and slug "abc" the clipboard gets "Hi", a blank line, then the
                    // recommendations URL ending in "/abc"; with no slug only the text is copied.
                    String selbedex_ref = chats.getInputs().get(position).getText();
                    String slug = chats.getInputs().get(position).getSlug();
                    if(slug != null && !slug.isEmpty())
                        selbedex_ref += "\n\nhttps://www.shop.example/recommendations/"+slug;

                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("shop", selbedex_ref);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A failed message is switched to retrying and redrawn so the spinner shows,
                    // then handed to callback.retry; without a callback a failed message falls
                    // through to slug handling.
                    if (chats.getInputs().get(position).isError() && callback != null) {
                        chats.getInputs().get(position).setError(false);
                        chats.getInputs().get(position).setRetry(true);
                        notifyDataSetChanged();
                        callback.retry(chats.getInputs().get(position));
                    }else {
                        String slug = chats.getInputs().get(position).getSlug();
                        if(slug != null && !slug.isEmpty()) {
                            if (callback != null)
                                callback.itemClick(slug);
                        }
                    }
                }
            });

        } else if (getItemViewType(position) == 2) {

            // The carousel is set up only when options are non-empty. A null or empty options
            // list hides the carousel instead.
            if ((chats.getInputs().get(position).getOptions() != null
                    && chats.getInputs().get(position).getOptions().size() != 0)
                    && chats.getInputs().get(position).getAlign().equals("CAROUSEL")) {

                // A new layout manager and a new adapter are created on every bind of a carousel
                // row.
                holder.recycler_products.setVisibility(View.VISIBLE);
                CrashLessLinearLayoutManager llm = new CrashLessLinearLayoutManager(activity, CrashLessLinearLayoutManager.HORIZONTAL, false);
                holder.recycler_products.setLayoutManager(llm);
                // No item animator and no nested scrolling, so the inner list does not animate or
                // take part in the outer list's scrolling.
                holder.recycler_products.setItemAnimator(null);
                holder.recycler_products.setNestedScrollingEnabled(false);
                holder.recycler_products.setHasFixedSize(false);
                ChatHorizontalListAdapter adapter = new ChatHorizontalListAdapter(activity,
                        chats.getInputs().get(position).getOptions(),
                        chats.getInputs().get(position).getAlign(),
                        chats.getInputs().get(position).isMulti_select(),
                        true);

                adapter.setCallback(new ChatHorizontalListAdapter.ItemClick() {
                    @Override
                    public void onClick(int position1) {
                        // position1 indexes the carousel's options, while position still refers to
                        // the outer chat row.
                        String slug = chats.getInputs().get(position).getOptions().get(position1).getSlug();
                        if (slug != null && !slug.isEmpty()){
                            if (callback != null)
                                callback.itemClick(slug);
                        }
                    }
                });
                holder.recycler_products.setAdapter(adapter);
            } else {
                // Hiding the list here also stops a recycled holder from showing an earlier
                // carousel.
                holder.recycler_products.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the blank trailing row that has no input behind it.
        return chats.getInputs().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 inputs the count is 4; position 3 fails this test and returns -1, giving the
        // spacer. An input with an unrecognised align also returns -1.
        if (position < chats.getInputs().size()) {
            if (chats.getInputs().get(position).getAlign().equals("LEFT"))
                return 0;
            if (chats.getInputs().get(position).getAlign().equals("RIGHT"))
                return 1;

            if (chats.getInputs().get(position).getAlign().equals("CAROUSEL"))
                return 2;
        }
        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only calls the superclass and adds no behaviour.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * One holder class serves every view type; findViewById gives null for any id the inflated
     * view lacks, including every field of the plain spacer view.
     */
    public static class TimeSlotsViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;
        ImageView img;
        TextView tvText, tvTime, load;
        RecyclerView recycler_products;
        RecyclerView recycler_grid;

        TimeSlotsViewHolder(View view) {
            super(view);
            this.img = (ImageView) view.findViewById(R.id.img);
            this.progress = (ProgressBar) view.findViewById(R.id.progress);
            this.tvText = (TextView) view.findViewById(R.id.tvText);
            this.tvTime = (TextView) view.findViewById(R.id.tvTime);
            this.load = (TextView) view.findViewById(R.id.load);
            this.recycler_products = (RecyclerView) view.findViewById(R.id.recyclerHoriz);
            this.recycler_grid = (RecyclerView) view.findViewById(R.id.recyclerGrid);
        }
    }
}
