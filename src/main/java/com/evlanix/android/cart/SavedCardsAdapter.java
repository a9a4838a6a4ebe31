/*
 * Shows saved payment cards as rows with issuer, number, a brand icon and a radio button, and
 * keeps a single card marked selected. Every row reads and writes the same list passed to the
 * constructor. A tap first reports the card's token and brand to the optional callback, then
 * clears every card's selected flag, sets the tapped one and redraws all rows so the radio buttons
 * match the new selection.
 */
package com.evlanix.android.cart;

import android.content.Context;
import android.support.v4.a.b_2;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evlanix.android.R;

import especial.core.model.SavedCards;

import java.util.List;

public class SavedCardsAdapter extends RecyclerView.a_2<SavedCardsAdapter.CustomViewHolder> {
    /**
     * Held by reference, so the selected flags set on tap change the caller's own card objects.
     */
    private List<SavedCards.SavedCard> savedcards;
    private Context context = null;
    private SavedCardCallback callback = null;

    /**
     * The context is used only to load brand icons during binding; a null data list shows zero
     * rows.
     */
    public SavedCardsAdapter(Context context1, List<SavedCards.SavedCard> data) {
        savedcards = data;
        context = context1;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_paymentoption_savedcard, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.tvCardName.setText(savedcards.get(position).getCard_issuer());
        holder.tvCardNumber.setText(savedcards.get(position).getCard_number());

        // Brand matching is exact and case-sensitive, and a null brand makes the string switch
        // throw a NullPointerException.
        switch(savedcards.get(position).getCard_brand()) {
            case "VISA":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(b_2.a(context, R.drawable.dortarix_vbv), null, null, null);
                break;
            case "MASTERCARD":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(b_2.a(context, R.drawable.dortarix_mastercard), null, null, null);
                break;
            case "MAESTRO":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(b_2.a(context, R.drawable.dortarix_maestro), null, null, null);
                break;
            case "RUPAY":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(b_2.a(context, R.drawable.dortarix_mastercard), null, null, null);
                break;
            case "AMEX":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(b_2.a(context, R.drawable.dortarix_amex), null, null, null);
                break;
            case "DINERS":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(b_2.a(context, R.drawable.dortarix_diners_club), null, null, null);
                break;
            case "DISCOVER":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(b_2.a(context, R.drawable.dortarix_discover), null, null, null);
                break;
            default:
                // Unknown brands clear the icon so a recycled row does not keep the previous
                // card's icon.
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }
        holder.radioButton.setChecked(savedcards.get(position).isSelected());
        // Copied into a final local so the listener can use it; it is the position at bind time,
        // not looked up again on click.
        final int pos = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback sees the tapped card before its selected flag is changed.
                if (callback != null)
                    callback.selectedCard(savedcards.get(pos).getCard_token(), savedcards.get(pos).getCard_brand());

                // Clearing every flag before setting one keeps at most one card selected.
                for (SavedCards.SavedCard card : savedcards)
                    card.setSelected(false);

                savedcards.get(pos).setSelected(true);
                // A full refresh is needed because the previously checked row, possibly far from
                // this one, must also be unchecked.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != savedcards ? savedcards.size() : 0);
    }

    public static class CustomViewHolder extends RecyclerView.v {
        TextView tvCardNumber, tvCardName;
        RadioButton radioButton;
        public CustomViewHolder(View view) {
            super(view);
            this.tvCardName = (TextView) view.findViewById(R.id.tvCardName);
            this.tvCardNumber = (TextView) view.findViewById(R.id.tvCardNumber);
            this.radioButton = (RadioButton) view.findViewById(R.id.rbOption);

        }
    }

    /**
     * A null callback is allowed and simply turns off tap reporting; selection still updates.
     */
    public void setCallback(SavedCardCallback callback){
        this.callback = callback;
    }

    public interface SavedCardCallback {
        void selectedCard(String token, String brand);
    }
}
