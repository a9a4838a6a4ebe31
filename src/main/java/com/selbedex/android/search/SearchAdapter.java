/*
 * Renders the terms of an AdvancedSearchSuggestion as RecyclerView rows, choosing among a label
 * layout and two term layouts, and reports taps on term rows through SearchItemCallBack. maxCount
 * only switches modes: below its default of 100 the adapter uses the recent-row layout, sends
 * suggestion type 0 and animates new rows, but it never caps the item count. setData swaps the
 * model and refreshes the list; a null model or null results gives zero rows.
 */
package com.selbedex.android.search;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.selbedex.android.R;

import especial.core.model.AdvancedSearchSuggestion;
import especial.core.model.Term;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TERM = 0;
    private static final int TERM2 = 2;
    private static final int LABEL = 1;

    private AdvancedSearchSuggestion suggestionNew;
    /**
     * Highest position animated so far; rows at or below it bind without animation, so scrolling
     * back does not replay the slide.
     */
    private int lastPosition = -1;
    private Context context;

    private SearchItemCallBack callBack;
    /**
     * The default of 100 marks suggestion mode; any smaller value selects recent mode.
     */
    private int maxCount = 100;

    public interface SearchItemCallBack {
        public void searchTerm(String term, int suggestionType, String source);
    }

    public SearchAdapter(Context context) {
        this.context = context;

    }

    public SearchAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }


    @Override
    public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchHolder holder;
        switch (viewType) {
            case TERM:
                View view1 = LayoutInflater.from(context).inflate(R.layout.search_item_term, parent, false);
                holder = new SearchHolder(view1, "#ffffff");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time so the term matches the row's current
                        // place, and the >= 0 test rejects -1 while a layout is pending. Type 1
                        // here marks a server suggestion.
                        if (holder.getAdapterPosition() <= getItemCount() && holder.getAdapterPosition() >= 0 && callBack != null) {
                            callBack.searchTerm(suggestionNew.getResults().getTerms().get(holder.getAdapterPosition()).getLabel(),1, "from recent/trending searches list");
                        }

                    }
                });
                break;
            case LABEL:
                View view2 = LayoutInflater.from(context).inflate(R.layout.search_item_label, parent, false);
                // Label rows get no click listener, so tapping a heading does nothing.
                holder = new SearchHolder(view2);
                break;
            case TERM2:
                View view3 = LayoutInflater.from(context).inflate(R.layout.search_item_term_recent, parent, false);
                holder = new SearchHolder(view3, "#ffffff");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.getAdapterPosition() <= getItemCount() && holder.getAdapterPosition() >= 0 && callBack != null) {
                            // Type 0 tells the fragment not to save this term again as a recent
                            // search.
                            callBack.searchTerm(suggestionNew.getResults().getTerms().get(holder.getAdapterPosition()).getLabel(), 0, "from recent/trending searches list");
                        }
                    }
                });
                break;
            default:
                View view = LayoutInflater.from(context).inflate(R.layout.search_item_term, parent, false);
                // getItemViewType returns only the three codes above, so this branch is not
                // reached.
                holder = new SearchHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(SearchHolder holder, int position) {
        // The position is always valid here because getItemCount counts this same term list.
        holder.textView.setText(suggestionNew.getResults().getTerms().get(position).getLabel());
        setAnimation(holder.itemView, position);
    }


    @Override
    public int getItemViewType(int position) {
        // Label terms always use LABEL. Other terms use TERM2 when maxCount is below 100 (as in
        // the recent adapter built with 5), and TERM otherwise.
        return (suggestionNew.getResults().getTerms().get(position).isLabel()) ? LABEL : (maxCount < 100 ? TERM2 : TERM);
    }

    @Override
    public int getItemCount() {
        // Returns zero until setData supplies a model whose results are set.
        return (suggestionNew != null && suggestionNew.getResults() != null) ? suggestionNew.getResults().getTerms().size() : 0;
    }

    public void setData(AdvancedSearchSuggestion suggestionNew) {
        this.suggestionNew = suggestionNew;
        notifyDataSetChanged();
    }

    public AdvancedSearchSuggestion getData() {
        return suggestionNew;
    }

    public void setCallBack(SearchItemCallBack callBack) {
        this.callBack = callBack;
    }

    public class SearchHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public SearchHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }

        public SearchHolder(View itemView, String color) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            // color must be in a form Color.parseColor accepts, such as "#ffffff"; otherwise it
            // throws IllegalArgumentException.
            itemView.setBackgroundColor(Color.parseColor(color));

        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition && maxCount < 100) {
            // For example, in recent mode binding positions 0, 1 and 2 animates each one, but
            // binding 1 again after 2 does not.
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
            lastPosition = position;
        }
    }


}
