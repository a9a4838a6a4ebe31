/*
 * Binds each item of a ShoppingCart into a cart row with its text, prices, discount, delivery
 * message and image. The struck-through original price and the savings percentage are computed
 * from the item's price, original amount and quantity. The delivery line is chosen from the item's
 * COD and prepaid flags and messages. Taps on row controls are forwarded by position to an
 * optional CartItemAdapterCallbacks listener, and updateArgs swaps in a new cart.
 */
package com.evlanix.android.cart;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;

import especial.core.model.ShoppingCart;

public class CartItemAdapter extends RecyclerView.a_2<CartItemAdapter.CustomViewHolder> {
    /**
     * Only getItemCount checks for null; onBindViewHolder reads it directly, so binding assumes a
     * cart is set.
     */
    private ShoppingCart shoppingCart= null;
    private Context context= null;
    private int dp=0;
    /**
     * Null until setCallbacks is called. Each click handler checks it when the click happens, so
     * clicks before registration are ignored.
     */
    private CartItemAdapterCallbacks callbacks= null;

    public CartItemAdapter(Context context, ShoppingCart shoppingCart){
        this.context= context;
        this.shoppingCart= shoppingCart;
    }

    /**
     * Only swaps the reference; rows already on screen keep their old content until they are bound
     * again.
     */
    public void updateArgs(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }


    public static class CustomViewHolder extends RecyclerView.v {

        ImageViewFresco cartItemImage;
        TextView cart_item_product_title, cart_item_product_seller, cart_item_size_view, cart_item_size_text, cart_item_quantity_view, cart_item_qty_text, cart_item_price_value, discount,
                cart_item_total_price, cart_item_return_text, cart_item_delivery_fail_info, cart_item_delivery_info, cart_item_message_1, cart_item_message_2;
        ImageButton cart_item_remove;
        LinearLayout cart_item_remove_layout, cart_item_size_control, cart_item_quantity_control, cart_item_edit_size_quantity;
        ImageViewFresco cart_item_qty_dropdown, cart_item_size_dropdown;

        public CustomViewHolder(View view) {
            super(view);
            cartItemImage = (ImageViewFresco) view.findViewById(R.id.cart_item_image);
            cart_item_product_title = (TextView) view.findViewById(R.id.cart_item_product_title);
            cart_item_product_seller = (TextView) view.findViewById(R.id.cart_item_product_seller);
            cart_item_size_view = (TextView) view.findViewById(R.id.cart_item_size_view);
            cart_item_size_text = (TextView) view.findViewById(R.id.cart_item_size_text);
            cart_item_quantity_view = (TextView) view.findViewById(R.id.cart_item_quantity_view);
            cart_item_qty_text = (TextView) view.findViewById(R.id.cart_item_qty_text);
            cart_item_price_value = (TextView) view.findViewById(R.id.cart_item_price_value);
            discount = (TextView) view.findViewById(R.id.discount);
            cart_item_total_price = (TextView) view.findViewById(R.id.cart_item_total_price);

            cart_item_return_text = (TextView) view.findViewById(R.id.cart_item_return_text);
            cart_item_remove = (ImageButton) view.findViewById(R.id.cart_item_remove);

            cart_item_delivery_fail_info = (TextView) view.findViewById(R.id.cart_item_delivery_fail_info);
            cart_item_delivery_info = (TextView) view.findViewById(R.id.cart_item_delivery_info);
            cart_item_message_1 = (TextView) view.findViewById(R.id.cart_item_message_1);
            cart_item_message_2 = (TextView) view.findViewById(R.id.cart_item_message_2);
            cart_item_remove_layout = (LinearLayout) view.findViewById(R.id.cart_item_remove_layout);
            cart_item_qty_dropdown = (ImageViewFresco) view.findViewById(R.id.cart_item_qty_dropdown);
            cart_item_size_dropdown = (ImageViewFresco) view.findViewById(R.id.cart_item_size_dropdown);
            cart_item_size_control = (LinearLayout) view.findViewById(R.id.cart_item_size_control);
            cart_item_quantity_control = (LinearLayout) view.findViewById(R.id.cart_item_quantity_control);
            cart_item_edit_size_quantity = (LinearLayout) view.findViewById(R.id.edit_size_quantity);
        }
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cartitem_recycler, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        // The position indexes the cart's item list as it stands when the row is bound.
        final ShoppingCart.CartItem cartItem = shoppingCart.getCart_items().get(position);

        /* Product Title */
        holder.cart_item_product_title.setText(cartItem.getTitle().toUpperCase());

        /* Seller Name */
        holder.cart_item_product_seller.setText(cartItem.getSeller());

        /* Size Text*/
        holder.cart_item_size_text.setText(cartItem.getSize());

        /* Quantity Data*/
        holder.cart_item_qty_text.setText("" + cartItem.getQuantity());
        // Original amount times quantity, e.g. 1000 and 2 give "Rs 2000"; it is shown, struck
        // through, only when a discount exists.
        String price = getMultipliedMRP(cartItem.getOriginal_amo(), cartItem.getQuantity());
        holder.cart_item_price_value.setText("Rs "+ price);

        /* Discount */
        String discount = getItemDiscount(cartItem.getPrice(),cartItem.getOriginal_amo(),cartItem.getQuantity());
        // A zero or negative discount hides the percentage and makes the original price INVISIBLE,
        // which keeps its space in the layout, unlike GONE. For price 900, original amount 1000
        // and quantity 1 the discount is "10", shown as "(Save 10%)" beside the struck-through
        // original.
        if (discount.trim().isEmpty() || Integer.parseInt(discount.trim()) <= 0) {
            holder.discount.setVisibility(View.GONE);
            holder.cart_item_price_value.setVisibility(View.INVISIBLE);
        } else {
            holder.discount.setVisibility(View.VISIBLE);
            holder.cart_item_price_value.setVisibility(View.VISIBLE);
            holder.discount.setText("(Save " + discount + "%)");
            //Strike Off Price
            holder.cart_item_price_value.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);        }

        /* Total Price */
        holder.cart_item_total_price.setText("Rs "+cartItem.getPrice());

        // Delivery Time MSG
        checkDeliveryMSG(holder, cartItem);

        ImageUtil.loadImage(holder.cartItemImage, cartItem.getImage());


        // The remove, edit and view-product listeners all pass the position captured at bind time
        // to the callbacks.
        holder.cart_item_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) callbacks.removeItem(position);
            }
        });

        // Edit controls hide only when the config lookup returns exactly "true"; any other value
        // leaves them visible. Both branches set visibility because rows are recycled.
        if(AppConfig.getInstance().get("disable_item_edit_from_new_cart", "false").equals("true")){
            holder.cart_item_edit_size_quantity.setVisibility(View.GONE);
        }
        else{
            holder.cart_item_edit_size_quantity.setVisibility(View.VISIBLE);
        }

        holder.cart_item_edit_size_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) callbacks.editItem(position);
            }
        });

        holder.cart_item_product_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) callbacks.viewProduct(position);
            }
        });

        holder.cartItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) callbacks.viewProduct(position);
            }
        });

        holder.cart_item_delivery_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the shown delivery text contains "Enter pincode", so the same
                // view asks for a pincode only while its current message prompts for one.
                if (holder.cart_item_delivery_info.getText().toString().contains("Enter pincode")){
                    if (callbacks!= null) callbacks.enterPincode();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null cart yields an empty list instead of a crash.
        return (shoppingCart != null) ? shoppingCart.getCart_items().size() : 0;
    }
    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type is returned.
        return 0;
    }

    /**
     * Positions passed are the bound indices into the cart's item list; enterPincode carries no
     * position.
     */
    public interface CartItemAdapterCallbacks {
        public void removeItem(int position);
        public void editItem(int position);
        public void viewProduct(int position);
        public void enterPincode();
    }

    /**
     * A null delivery message leaves both delivery views as they were last bound, and a
     * minimum-purchase message is shown as HTML on its own. Otherwise the COD and prepaid flags
     * choose the primary text. If both are available, it shows the COD message and hides the fail
     * line. If one is available, it shows that message with the other as the fail line. If neither
     * is, it falls back to the general message.
     */
    private void checkDeliveryMSG(CustomViewHolder holder, ShoppingCart.CartItem cartItem) {
        ShoppingCart.DeliveryTimeMessage delivery_time_message = cartItem.getDelivery_time_message();

        if (delivery_time_message != null) {
            if (delivery_time_message.is_min_purchase()) {
                holder.cart_item_delivery_info.setText(Html.fromHtml(delivery_time_message.getMessage()));
            } else {
                Log.d("Delivery", "cartItem: " + cartItem.toString());
                boolean codAvailability = cartItem.isCod_availability();
                boolean prepaidAvailability = cartItem.isPrepaid_availability();
                Log.d("Delivery", "codAvailability: " + true + " prepaidAvailability: " + true);

                String message = cartItem.getPrepaid_message();
                // A prepaid message exactly equal to this text counts as prepaid being
                // unavailable, even when the item's flag says otherwise.
                if(message!=null && message.equals("Dispatched in - working days.")){
                    prepaidAvailability = false;
                }
                if (codAvailability && prepaidAvailability) {
                    Log.d("Delivery", "codAvailability && prepaidAvailability");
                    holder.cart_item_delivery_fail_info.setVisibility(View.GONE);
                    holder.cart_item_delivery_info.setText(Html.fromHtml(cartItem.getCod_message()));
                } else if (codAvailability) {
                    Log.d("Delivery", "codAvailability");
                    holder.cart_item_delivery_info.setText(Html.fromHtml(cartItem.getCod_message())); // cod as primary
                    holder.cart_item_delivery_fail_info.setVisibility(View.VISIBLE);
                    holder.cart_item_delivery_fail_info.setText(cartItem.getPrepaid_message());
                } else if (prepaidAvailability) {
                    Log.d("Delivery", "prepaidAvailability");
                    holder.cart_item_delivery_info.setText(Html.fromHtml(cartItem.getPrepaid_message()));
                    holder.cart_item_delivery_fail_info.setVisibility(View.VISIBLE);
                    holder.cart_item_delivery_fail_info.setText(cartItem.getCod_message());
                } else {
                    // With neither mode available, the fail line's visibility is not changed here
                    // and keeps its last bound state.
                    holder.cart_item_delivery_info.setText(Html.fromHtml(delivery_time_message.getMessage()));
                }
            }
        }
    }

    /**
     * Returns a whole-number percentage as a string, with tOP taken from the item price and mRP
     * from the original amount. For one unit it is (mRP - tOP) / mRP rounded, e.g. 1000 and 900
     * give 10. For several units both amounts are first divided per unit with integer division,
     * e.g. 1799 and 2000 over 2 units give 899 and 1000, so 10.1 rounds to 10. Equal amounts give
     * 0.
     */
    private String getItemDiscount(int tOP, int mRP, int quantity) {
        int discount=0;
        if(quantity==1){
            double d = ((tOP != mRP)?(double)(mRP-tOP)/(double)mRP:0);
            discount = (int)Math.round(d*100);
        }else{
            int offerPriceOfSingleItem = (tOP/quantity);
            int mRPOfSingleItem = (mRP/quantity);
            discount = offerPriceOfSingleItem!=mRPOfSingleItem?(int)Math.round(((double)(mRPOfSingleItem-offerPriceOfSingleItem)/mRPOfSingleItem)*100):0;
        }
        return String.valueOf(discount);
    }

    private String getMultipliedMRP(int original_amo, int quantity) {
        // Multiplies in int arithmetic and formats the product as a plain decimal string.
        return String.valueOf(original_amo * quantity);
    }


    /**
     * Replaces any earlier listener; passing null stops clicks from being forwarded.
     */
    public void setCallbacks(CartItemAdapterCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
