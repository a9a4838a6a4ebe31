/*
 * Shows saved delivery addresses in a RecyclerView, one inflated row per address. The marker of
 * the row whose index matches the position given at construction is tinted green. Row taps are
 * passed, as the bound position, to an optional listener registered through setCallback; with no
 * listener registered, taps do nothing.
 */
package com.evlanix.android.cart;

import android.content.Context;
import android.support.v4.a.b_2;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.R;

import especial.core.model.ShoppingCart;

import java.util.List;

public class AddressListAdapter extends RecyclerView.a_2<AddressListAdapter.CustomViewHolder> {
    private List<ShoppingCart.Address> addresses;
    /**
     * Index into addresses whose row gets the green marker. Only the constructor sets it, so a tap
     * alone does not move the highlight.
     */
    private int selected_address=0;
    private Context context= null;
    /**
     * Stays null until setCallback is called. Row clicks read it at click time, so a listener
     * registered after binding still receives them.
     */
    private AddressListCallback callback= null;


    public AddressListAdapter(Context context, List<ShoppingCart.Address> addresses, int position){
        this.addresses = addresses;
        this.selected_address= position;
        this.context= context;
    }

    @Override
    public AddressListAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_address, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position)  {
        ShoppingCart.Address item = addresses.get(position);
        customViewHolder.tvFirstName.setText(item.getFirstname());
        customViewHolder.tvLastName.setText(item.getLastname());
        customViewHolder.tvAddress1.setText(item.getAddress1());
        // The landmark line is collapsed with GONE when it is null or empty, so no blank gap
        // remains. Its text is still set afterwards, so a recycled row never shows another
        // address's landmark.
        if ((item.getAddress2()== null) || (item.getAddress2().length()==0)){
            customViewHolder.tvAddress2.setVisibility(View.GONE);
        } else {
            customViewHolder.tvAddress2.setVisibility(View.VISIBLE);
        }
        customViewHolder.tvAddress2.setText(item.getAddress2());
        customViewHolder.tvCity.setText(item.getCity());
        customViewHolder.tvState.setText(item.getState());
        customViewHolder.tvPincode.setText(item.getZipcode());
        // Parsed as HTML so the numeric character reference becomes one symbol placed before the
        // phone number.
        customViewHolder.tvPhone.setText(Html.fromHtml("&#9990; "+item.getPhone()));

        // Both branches set a colour because rows are recycled; without the else, a reused row
        // could keep the green highlight.
        if (position==selected_address){
            customViewHolder.selected_address.setTextColor(b_2.c(context, R.color.green_background));
        }else{
            customViewHolder.selected_address.setTextColor(b_2.c(context, R.color.grey));
        }

        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported position is the one captured when this row was bound, taken as an
                // index into the addresses list.
                if (callback!= null) callback.selectedAddress(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the list stored by the constructor, so a null list fails here.
        return addresses.size();
    }

    public static class CustomViewHolder extends RecyclerView.v {
        TextView tvFirstName;
        TextView tvLastName;
        TextView tvAddress1;
        TextView tvAddress2;
        TextView tvCity;
        TextView tvState;
        TextView tvPincode;
        TextView tvPhone;
        TextView selected_address;

        public CustomViewHolder(View view) {
            super(view);
            this.selected_address = (TextView) view.findViewById(R.id.address_selected);
            this.tvFirstName = (TextView) view.findViewById(R.id.first_name);
            this.tvLastName = (TextView) view.findViewById(R.id.last_name);
            this.tvAddress1 = (TextView) view.findViewById(R.id.address_line);
            this.tvAddress2 = (TextView) view.findViewById(R.id.landmark);
            this.tvCity = (TextView) view.findViewById(R.id.address_city);
            this.tvState = (TextView) view.findViewById(R.id.address_state);
            this.tvPincode = (TextView) view.findViewById(R.id.address_pincode);
            this.tvPhone = (TextView) view.findViewById(R.id.address_phone);

        }
    }

    public interface AddressListCallback {
        public void selectedAddress(int position);

    }

    public void setCallback(AddressListCallback callback) {
        this.callback = callback;
    }

}
