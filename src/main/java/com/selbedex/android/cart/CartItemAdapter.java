/*
 * Binds each item of a shopping cart to a row in a RecyclerView list, filling title, seller, size,
 * quantity, a struck-through original total with a saving percentage, price, image and a delivery
 * message. onCreateViewHolder inflates the row layout, and CustomViewHolder looks up its child
 * views once. onBindViewHolder then fills those views for the item at the given position, reading
 * from the cart held in the cart field. Taps on remove, edit, title, image and the delivery line
 * are passed by row index to the CartItemAdapterCallbacks given to setCallbacks. updateArgs swaps
 * in a new cart.
 */
package com.selbedex.android.cart;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.ImageUtil;

import especial.core.model.ShoppingCart;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.CustomViewHolder> {
    /**
     * Source of every row. It may be null, which getItemCount reports as an empty list.
     */
    private ShoppingCart cart = null;
    private Context context = null;
    private int count = 0;
    /**
     * Receiver for row taps. It is null until setCallbacks is called, and every listener checks
     * it, so taps before then do nothing.
     */
    private CartItemAdapterCallbacks callbacks = null;

    public CartItemAdapter(Context context, ShoppingCart cart) {
        this.context = context;
        this.cart = cart;
    }

    @Override
    public void onBindViewHolder(final CartItemAdapter.CustomViewHolder holder, final int position) {
        // Rows map one-to-one to cart items in list order, so the adapter position indexes the
        // item list directly.
        ShoppingCart.CartItem cartItem = cart.getCart_items().get(position);
        holder.d.setText(cartItem.getTitle().toUpperCase());
        holder.e.setText(cartItem.getSeller());
        holder.g.setText(cartItem.getSize());
        holder.i.setText(cartItem.getQuantity() + "");
        // Shows the original amount multiplied by quantity. For example, an original amount of
        // 1000 with quantity 2 shows "Rs 2000".
        holder.j.setText("Rs " + totalPrice(cartItem.getOriginal_amo(), cartItem.getQuantity()));
        String discountPercentStr = discountPercent(cartItem.getPrice(), cartItem.getOriginal_amo(), cartItem.getQuantity());
        // discountPercent always returns String.valueOf of an int, so parsing it cannot fail. A
        // saving above zero shows text such as "(Save 20%)" and strikes through the original
        // total. In the other branch, j is made INVISIBLE, which keeps its space, while k is GONE,
        // which collapses it.
        if (!discountPercentStr.trim().isEmpty() && Integer.parseInt(discountPercentStr.trim()) > 0) {
            holder.k.setText("(Save " + discountPercentStr + "%)");
            holder.k.setVisibility(View.VISIBLE);
            holder.j.setVisibility(View.VISIBLE);
            holder.j.setPaintFlags(holder.j.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.k.setVisibility(View.GONE);
            // Holders are reused across rows, so the strike-through flag must be cleared
            // explicitly. Otherwise a recycled row that once showed a discount would keep it.
            holder.j.setPaintFlags(holder.j.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.j.setVisibility(View.INVISIBLE);
        }
        holder.l.setText("Rs " + cartItem.getPrice());
        bindDeliveryMessage(holder, cartItem);
        ImageUtil.loadImage(holder.a, cartItem.getImage());
        // The listeners are replaced on every bind, so a reused holder reports the position it was
        // last bound to.
        holder.r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.removeItem(position);
                }
            }
        });
        // Only the exact config value "true" hides the edit control. A missing key falls back to
        // "false", which keeps the control visible.
        if (AppConfig.getInstance().get("disable_item_edit_from_new_cart", "false").equals("true")){
            holder.v.setVisibility(View.GONE);
        }
        else{
            holder.v.setVisibility(View.VISIBLE);
        }
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.editItem(position);
                }
            }
        });
        holder.d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.viewProduct(position);
                }
            }
        });
        holder.a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.viewProduct(position);
                }
            }
        });
        // The delivery line acts as a button only while its text, set by bindDeliveryMessage,
        // contains "Enter pincode". Taps on any other message are ignored.
        holder.o.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.o.getText().toString().contains("Enter pincode") && callbacks != null){
                    callbacks.enterPincode();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null cart yields zero rows instead of a lookup on a missing list.
        return cart!=null?cart.getCart_items().size():0;
    }

    @Override
    public CartItemAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cartitem_recycler, parent, false);
        CartItemAdapter.CustomViewHolder viewHolder = new CartItemAdapter.CustomViewHolder(itemView);
        return viewHolder;
    }

    /**
     * There is a single view type, so every row uses the list_cartitem_recycler layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Holds a row's child views, looked up by id once when the row is inflated. The adapter reads
     * its package-visible fields directly while binding.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView a,b,c;
        TextView d,e,f,g,h,i,j,k,l,m,n,o,p,q;
        LinearLayout s,t,u,v;
        ImageButton r;

        public CustomViewHolder(View itemView) {
            super(itemView);
            a = (ImageView) itemView.findViewById(R.id.cart_item_image);
            d = (TextView) itemView.findViewById(R.id.cart_item_product_title);
            e = (TextView) itemView.findViewById(R.id.cart_item_product_seller);
            f = (TextView) itemView.findViewById(R.id.cart_item_size_view);
            g = (TextView) itemView.findViewById(R.id.cart_item_size_text);
            h = (TextView) itemView.findViewById(R.id.cart_item_quantity_view);
            i = (TextView) itemView.findViewById(R.id.cart_item_qty_text);
            j = (TextView) itemView.findViewById(R.id.cart_item_price_value);
            k = (TextView) itemView.findViewById(R.id.discount);
            l = (TextView) itemView.findViewById(R.id.cart_item_total_price);
            m = (TextView) itemView.findViewById(R.id.cart_item_return_text);
            r = (ImageButton) itemView.findViewById(R.id.cart_item_remove);
            n = (TextView) itemView.findViewById(R.id.cart_item_delivery_fail_info);
            o = (TextView) itemView.findViewById(R.id.cart_item_delivery_info);
            p = (TextView) itemView.findViewById(R.id.cart_item_message_1);
            q = (TextView) itemView.findViewById(R.id.cart_item_message_2);
            s = (LinearLayout) itemView.findViewById(R.id.cart_item_remove_layout);
            b = (ImageView) itemView.findViewById(R.id.cart_item_qty_dropdown);
            c = (ImageView) itemView.findViewById(R.id.cart_item_size_dropdown);
            t = (LinearLayout) itemView.findViewById(R.id.cart_item_size_control);
            u = (LinearLayout) itemView.findViewById(R.id.cart_item_quantity_control);
            v = (LinearLayout) itemView.findViewById(R.id.edit_size_quantity);
        }
    }

    /**
     * Replaces only the reference. Rows redraw after the caller issues a RecyclerView notify call.
     */
    public void updateArgs(ShoppingCart cart) {
        this.cart = cart;
    }

    /**
     * Does nothing when the item has no delivery time message. A minimum-purchase message is shown
     * as HTML on its own. Otherwise COD and prepaid availability decide what appears. With both,
     * the COD message shows and n is hidden. With COD only, the COD message shows and the prepaid
     * message goes in n. With prepaid only, the prepaid message shows and the COD message goes in
     * n. With neither, the general delivery message shows.
     */
    private void bindDeliveryMessage(CartItemAdapter.CustomViewHolder holder, ShoppingCart.CartItem cartItem) {
        ShoppingCart.DeliveryTimeMessage deliveryTimeMessage = cartItem.getDelivery_time_message();
        if (deliveryTimeMessage != null) {
            if (deliveryTimeMessage.is_min_purchase()) {
                holder.o.setText(Html.fromHtml(deliveryTimeMessage.getMessage()));
            } else {
                Log.d("Delivery", "cartItem: " + cartItem.toString());
                boolean codAvailability = cartItem.isCod_availability();
                boolean prepaidAvailability = cartItem.isPrepaid_availability();
                Log.d("Delivery", "codAvailability: " + true + " prepaidAvailability: " + true);
                String prepaidMessage = cartItem.getPrepaid_message();
                if (prepaidMessage != null) {
                    // This exact prepaid text is treated as prepaid being unavailable. The item
                    // then falls to the COD-only branch or to the general message.
                    if (prepaidMessage.equals("Dispatched in - working days.")) {
                        prepaidAvailability = false;
                    }
                }
                if (codAvailability && prepaidAvailability) {
                    Log.d("Delivery", "codAvailability && prepaidAvailability");
                    holder.o.setText(Html.fromHtml(cartItem.getCod_message()));
                    holder.n.setVisibility(View.GONE);
                } else if (codAvailability) {
                    Log.d("Delivery", "codAvailability");
                    holder.o.setText(Html.fromHtml(cartItem.getCod_message()));
                    holder.n.setVisibility(View.VISIBLE);
                    holder.n.setText(cartItem.getPrepaid_message());
                } else if (prepaidAvailability) {
                    Log.d("Delivery", "prepaidAvailability");
                    holder.o.setText(Html.fromHtml(cartItem.getPrepaid_message()));
                    holder.n.setVisibility(View.VISIBLE);
                    holder.n.setText(cartItem.getCod_message());
                } else {
                    holder.o.setText(Html.fromHtml(deliveryTimeMessage.getMessage()));
                }
            }
        }
    }

    private String totalPrice(int price, int qty) {
        // The product is computed in int arithmetic, and the result is returned as plain digits
        // with no separators.
        return String.valueOf(price * qty);
    }

    // Discount of price against the original amount, as a rounded whole percentage.
    private String discountPercent(int price, int original_amo, int qty) {
        int percent = 0;
        // With quantity 1, the whole amounts are compared. For example, price 800 against original
        // 1000 gives 200/1000 = 0.2, which rounds to 20. Equal amounts leave the result at 0.
        if (qty == 1) {
            double percent_decimal = 0.0;
            if (price != original_amo) {
                percent_decimal = ((double) (original_amo - price)) / original_amo;
            }
            percent = (int) Math.round(percent_decimal * 100);
        } else {
            // For any other quantity, both amounts are first reduced to unit prices by integer
            // division, which drops remainders. For example, price 1500 and original 2000 with
            // quantity 2 give 750 and 1000, so the saving is 250/1000, or 25.
            int unitPrice = price/qty;
            int originalUnitPrice = original_amo/qty;
            if (unitPrice != originalUnitPrice){
                double percent_decimal = ((double) (originalUnitPrice - unitPrice)) / originalUnitPrice;
                percent = (int) Math.round(percent_decimal * 100);
            }
        }
        return String.valueOf(percent);
    }

    /**
     * Set this before the user taps a row; until then every click listener skips its call.
     */
    public void setCallbacks(CartItemAdapterCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Each index is the adapter position of the tapped row. enterPincode takes no index because it
     * fires only from the delivery line text.
     */
    public interface CartItemAdapterCallbacks {
        void removeItem(int index);
        void editItem(int index);
        void viewProduct(int index);
        void enterPincode();
    }

}
