/*
 * Lists saved cards with issuer, card number, a brand icon left of the number and a radio button
 * showing which card is selected. The adapter keeps the caller's list itself rather than a copy,
 * so the caller and the adapter share both the list and the cards' selected flags. Tapping a row
 * passes that card's token and brand to the callback, then marks only that card selected and
 * refreshes every row, which is how the previously checked radio button gets cleared. A null list
 * shows no rows.
 */
package com.selbedex.android.cart;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selbedex.android.R;

import especial.core.model.SavedCards;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.List;

@EvdezoInclude
public class SavedCardsAdapter extends RecyclerView.Adapter<SavedCardsAdapter.CustomViewHolder> {

    public static class CustomViewHolder extends RecyclerView.ViewHolder{
        TextView issuerName;
        TextView cardNumber;
        RadioButton selectRadio;

        public CustomViewHolder(View view) {
            super(view);
            issuerName = (TextView) view.findViewById(R.id.tvCardName);
            cardNumber = (TextView) view.findViewById(R.id.tvCardNumber);
            selectRadio = (RadioButton) view.findViewById(R.id.rbOption);

        }
    }

    /**
     * Held by reference and may be null; getItemCount treats null as empty, but onBindViewHolder
     * is only reached when the count is above zero.
     */
    private List<SavedCards.SavedCard> cards;
    private Context context = null;

    public SavedCardsAdapter(Context context, List<SavedCards.SavedCard> cards) {
        this.cards = cards;
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_paymentoption_savedcard, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);

        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        holder.issuerName.setText(cards.get(position).getCard_issuer());
        holder.cardNumber.setText(cards.get(position).getCard_number());

        // A null brand throws here, because switching on a String calls its methods. Brands not
        // listed show no left drawable.
        switch (cards.get(position).getCard_brand()) {
            case "VISA":
                // Each case sets only the left drawable and passes null for top, right and bottom.
                holder.cardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_vbv) , null,null,null);
                break;
            case "MASTERCARD":
                holder.cardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_mastercard) , null,null,null);
                break;
            case "MAESTRO":
                holder.cardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_maestro) , null,null,null);
                break;
            case "RUPAY":
                holder.cardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_mastercard) , null,null,null);
                break;
            case "AMEX":
                holder.cardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_amex) , null,null,null);
                break;
            case "DINERS":
                holder.cardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_diners_club) , null,null,null);
                break;
            case "DISCOVER":
                holder.cardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_discover) , null,null,null);
                break;
            default:
                // Clearing here matters because a recycled holder may still carry the icon of a
                // card bound earlier.
                holder.cardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }


        // Set from the model on every bind, so the radio never shows the checked state left by a
        // recycled row.
        holder.selectRadio.setChecked(cards.get(position).isSelected());

        // A new listener replaces the old one on each bind and captures the position it was bound
        // at, which it then uses to index the list on click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null) {
                    // Token and brand are read before any flags change, so the callback sees the
                    // tapped card unchanged.
                    callback.selectedCard(cards.get(position).getCard_token(), cards.get(position).getCard_brand());
                }

                // Clearing every card before setting the tapped one leaves exactly one card
                // selected after a click, even if several were flagged before.
                for(SavedCards.SavedCard c : cards) {
                    c.setSelected(false);
                }
                cards.get(position).setSelected(true);

                // Rebinding all rows is needed because the previously checked radio button may be
                // in any row.
                notifyDataSetChanged();

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView never calls onBindViewHolder on it.
        return cards!=null?cards.size():0;
    }


    public interface SavedCardCallback {
        void selectedCard(String cardToken, String cardBrand);
    }

    /**
     * Stays null until setCallback is called; clicks then only change the selection.
     */
    private SavedCardCallback callback = null;

    public void setCallback(SavedCardCallback callback){
        this.callback = callback;
    }

}
