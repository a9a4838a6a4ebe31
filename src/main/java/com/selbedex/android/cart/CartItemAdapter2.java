/*
 * Binds each cart line item, held as a JSONObject, to a recycled row of the cart list, and feeds
 * running totals back into the owning CartViewFg. getView fills a ViewHolder once per inflated
 * row. It then sets the title, prices, discount label, size and quantity limits, tailoring
 * checkbox, delivery and payment messages, image and remove control, registering the fragment as
 * click and check listener and storing the JSON each control needs in its tag. The fragment's
 * counters and availability flags are shared state: the constructor zeroes three of them and rows
 * add to them as they are bound. Every method first asks the crash reporter for a runtime patch
 * and hands the call to it when one exists.
 */
package com.selbedex.android.cart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.Constants;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.TypefaceHelper;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Array adapter whose rows are cart items; the fragment passed in acts as listener for row
 * controls and collects totals computed while rows are bound.
 */
@EvdezoInclude
class CartItemAdapter2 extends ArrayAdapter<JSONObject> {

    /**
     * Layout id handed to the superclass; getView inflates R.layout.cart_item_new directly
     * instead.
     */
    int resourceId;
    Context context;
    /**
     * Same array the superclass serves through getItem.
     */
    JSONObject items[] = null;
    /**
     * Owning fragment, used both as listener for row controls and as the holder of cart-wide
     * totals and flags that getView updates.
     */
    CartViewFg cartView = null;

    public CartItemAdapter2(Context context, int resourceId, JSONObject[] items, CartViewFg cartView) {
        super(context, resourceId, items);
        this.resourceId = resourceId;
        this.context = context;
        this.items = items;
        this.cartView = cartView;
        // getView only adds to these counters, so they must start from zero whenever a new adapter
        // is built for a fresh cart.
        cartView.totalSave = 0;
        cartView.payErrorCount = 0;
        cartView.errorCount = 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Looks up a replacement for this exact signature; when one exists the whole body below is
        // skipped and the patch's view is returned, with the position boxed into the argument
        // array.
        Patch patch = EvdezoCrashReporter.getPatch(CartItemAdapter2.class, "getView", int.class, View.class, ViewGroup.class);
        if (patch != null) {
            return ((View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{new Integer(position), convertView, parent}).toPatchJoinPoint()));
        }else {
            // Binding position 0 restarts the savings sum, so a full pass over the list rebuilds
            // totalSave rather than stacking on a previous pass.
            if (position == 0) {
                this.cartView.totalSave = 0;
            }
            JSONObject cartItem = getItem(position);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder;
            // A new row is inflated only when there is nothing to recycle; its looked-up views are
            // cached in a ViewHolder stored as the row's tag, so recycled rows skip the
            // findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cart_item_new, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.cart_item_image);
                holder.title = (TextView) convertView.findViewById(R.id.cart_item_product_title);
                holder.seller = (TextView) convertView.findViewById(R.id.cart_item_product_seller);
                holder.sizeView = (TextView) convertView.findViewById(R.id.cart_item_size_view);
                holder.sizeText = (TextView) convertView.findViewById(R.id.cart_item_size_text);
                holder.quantityView = (TextView) convertView.findViewById(R.id.cart_item_quantity_view);
                holder.quantityText = (TextView) convertView.findViewById(R.id.cart_item_qty_text);
                holder.priceValue = (TextView) convertView.findViewById(R.id.cart_item_price_value);
                holder.discount = (TextView) convertView.findViewById(R.id.discount);
                holder.totalPrice = (TextView) convertView.findViewById(R.id.cart_item_total_price);
                holder.returnText = (TextView) convertView.findViewById(R.id.cart_item_return_text);
                holder.tailoringCheckBox = (CheckBox) convertView.findViewById(R.id.tailoring_check_box);
                holder.removeButton = (ImageButton) convertView.findViewById(R.id.cart_item_remove);
                holder.deliveryFailInfo = (TextView) convertView.findViewById(R.id.cart_item_delivery_fail_info);
                holder.deliveryInfo = (TextView) convertView.findViewById(R.id.cart_item_delivery_info);
                holder.message1 = (TextView) convertView.findViewById(R.id.cart_item_message_1);
                holder.message2 = (TextView) convertView.findViewById(R.id.cart_item_message_2);
                holder.removeLayout = (LinearLayout) convertView.findViewById(R.id.cart_item_remove_layout);
                holder.quantityDropdown = (ImageView) convertView.findViewById(R.id.cart_item_qty_dropdown);
                holder.sizeDropdown = (ImageView) convertView.findViewById(R.id.cart_item_size_dropdown);
                holder.sizeControl = (LinearLayout) convertView.findViewById(R.id.cart_item_size_control);
                holder.quantityControl = (LinearLayout) convertView.findViewById(R.id.cart_item_quantity_control);
                holder.editSizeQuantity = (LinearLayout) convertView.findViewById(R.id.edit_size_quantity);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title = (TextView) convertView.findViewById(R.id.cart_item_product_title);
            // Fonts are applied on every bind, including recycled rows.
            TypefaceHelper.getInstance().setTypeface(holder.title, "mon-reg-bold.otf");
            TypefaceHelper.getInstance().setTypeface(holder.seller, "mon-reg.otf");
            TypefaceHelper.getInstance().setTypeface(holder.sizeView, "mon-reg.otf");
            TypefaceHelper.getInstance().setTypeface(holder.sizeText, "mon-reg-bold.otf");
            TypefaceHelper.getInstance().setTypeface(holder.quantityView, "mon-reg.otf");
            TypefaceHelper.getInstance().setTypeface(holder.quantityText, "mon-reg-bold.otf");
            TypefaceHelper.getInstance().setTypeface(holder.priceValue, "mon-reg.otf");
            TypefaceHelper.getInstance().setTypeface(holder.discount, "mon-reg-bold.otf");
            TypefaceHelper.getInstance().setTypeface(holder.totalPrice, "mon-reg-bold.otf");
            TypefaceHelper.getInstance().setTypeface(holder.deliveryFailInfo, "mon-reg.otf");
            TypefaceHelper.getInstance().setTypeface(holder.deliveryInfo, "mon-reg.otf");
            TypefaceHelper.getInstance().setTypeface(holder.message1, "mon-reg.otf");
            TypefaceHelper.getInstance().setTypeface(holder.message2, "mon-reg.otf");
            TypefaceHelper.getInstance().setTypeface(holder.editSizeQuantity, "mon-reg.otf");
            // A JSONException anywhere below, such as a missing title or line_item_id, abandons
            // the rest of the binding and returns the row only partly filled.
            try {
                String title = cartItem.getString("title");
                holder.title.setTag(cartItem.optString("permalink"));
                // The permalink is kept in the tag so the fragment's click handler can tell which
                // product was tapped.
                holder.title.setOnClickListener(this.cartView);
                // Titles longer than 25 characters after trimming keep their first 24 characters
                // plus an ellipsis; a 30-character title becomes 27 characters.
                if (title != null && title.trim().length() > 25) {
                    title = title.substring(0, 24) + "...";
                }
                holder.title.setText(title);
                // Quantity must be a numeric string; Integer.parseInt throws NumberFormatException
                // otherwise, which the JSONException handler does not catch.
                int quantity = Integer.parseInt(cartItem.optString("quantity").trim());
                String mrpModPrice = cartItem.optString("mrp_price_line");
                String smp = new String();
                for (int i = 0; i < mrpModPrice.length(); i++) {
                    if (mrpModPrice.charAt(i) == 'x') {
                        mrpModPrice = mrpModPrice.substring(0, i);
                        break;
                    }
                }
                String original_amo = cartItem.optString("original_amo");
                int maxStockCount = 0, price = 0;
                // optString returns an empty string, not null, for a missing key. An empty value
                // leaves price at 0.
                if (!original_amo.trim().isEmpty())
                    price = Integer.parseInt(original_amo.trim());
                // For the variant matching the item's variant id, the stock on hand is taken, and
                // the base price is raised to the variant's original_price when that is positive
                // and larger. For example, original_amo "999" and a matching variant at 1199 give
                // price 1199.
                JSONArray variantOptions = cartItem.optJSONArray("variant_options");

                if (variantOptions != null) {
                    for (int j = 0; j < variantOptions.length(); j++) {
                        Log.d("Ravi", "cartItem-after: " + (!(cartItem instanceof JSONObject) ? cartItem.toString() : JSONObjectInstrumentation.toString((JSONObject) cartItem)));
                        JSONObject variantOption = (JSONObject) variantOptions.opt(j);
                        String cartVariant = cartItem.optString("variant");
                        String variantOptionId = variantOption.optString("id");
                        // Both ids are parsed as integers before comparing, so a non-numeric
                        // variant id throws NumberFormatException.
                        if (cartVariant != null && variantOptionId != null && Integer.parseInt(cartVariant) == Integer.parseInt(variantOptionId)) {
                            maxStockCount = variantOption.optInt("count_on_hand");
                            int optionPrice = variantOption.optInt("original_price");
                            if (optionPrice > 0) {
                                if (optionPrice > price)
                                    price = optionPrice;
                            }

                        }
                    }
                }
                // From here on price is the line's total list price. With price 1199 and quantity
                // 2 the label reads "Rs.2398" and price becomes 2398.
                String productPrice = "Rs." + price;
                if (quantity > 1) {
                    productPrice = "Rs." + multiplyPrice(price + "", quantity);
                    price = price * quantity;
                }

                // The item's own price field is shown as the final amount without further
                // arithmetic.
                String finalPrice = "   Rs. " + cartItem.optString("price").trim();

                String discountType1 = cartItem.optString("discount");
                boolean lineItemContain = false;
                String currentPincode = (String) SharedPref.getInstance().getPref("pincode");
                boolean startPinCode = false;
                // A missing config key defaults to "true", so tailoring lookups run unless the
                // feature is switched off explicitly.
                if (AppConfig.getInstance().get("enable_tailoring_services", "true").equals("true")) {
                    // Checks whether the saved pincode is in the fragment's serviceable list.
                    for (int i = 0; i < this.cartView.serviceAblePincodes.length(); i++) {
                        if (this.cartView.serviceAblePincodes.get(i).toString().equals(currentPincode)) {
                            startPinCode = true;
                            break;
                        }
                    }
                    //Check contain line_item
                    for (int i = 0; i < this.cartView.serviceAbleLineItems.length(); i++) {
                        if (this.cartView.serviceAbleLineItems.get(i).toString().equals(cartItem.getString("line_item_id"))) {
                            lineItemContain = true;
                            Log.d("Deepak", "lineItemContain " + lineItemContain);
                            break;
                        }
                    }
                }

                // Clearing the listener first stops the setChecked calls below from firing a
                // change event on the fragment for a recycled row.
                holder.tailoringCheckBox.setOnCheckedChangeListener(null);
                // The checkbox appears only for unstitched products, matched case-insensitively,
                // when a pincode is saved, that pincode is serviceable and tailoring is enabled;
                // otherwise it is unticked and removed from layout.
                if (currentPincode != null && this.cartView.serviceAblePincodes != null && startPinCode
                        && cartItem.optString("product_stamp").equalsIgnoreCase("unstitched")
                        && AppConfig.getInstance().get("enable_tailoring_services", "true").equals("true")) {
                    Log.d("Deepak", "startPincode enter" + currentPincode);
                    holder.tailoringCheckBox.setVisibility(View.VISIBLE);
                    holder.tailoringCheckBox.setChecked(lineItemContain);

                    // Payload with the order number, line item id and service type, attached as
                    // the tag so the change listener set next can identify the row through the
                    // view.
                    JSONObject checkBoxData = new JSONObject();
                    checkBoxData.put("order_id", this.cartView.currentOrderNo);
                    checkBoxData.put("line_item_id", cartItem.getString("line_item_id"));
                    checkBoxData.put("type", "stitch");
                    Log.d("Deepak", "checkBoxData" + checkBoxData);
                    holder.tailoringCheckBox.setTag(checkBoxData);
                    holder.tailoringCheckBox.setOnCheckedChangeListener(this.cartView);

                } else {
                    holder.tailoringCheckBox.setChecked(false);
                    holder.tailoringCheckBox.setVisibility(View.GONE);
                }

                holder.priceValue.setText(productPrice);
                holder.sizeText.setText(cartItem.optString("size"));
                holder.quantityText.setText("" + quantity);
                holder.priceValue.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // The item's price field must parse as an integer; it is the sale total compared
                // against the list total built above.
                int sp = Integer.parseInt(cartItem.optString("price"));
                String discount_label = calculateDiscountPercent(sp, price, quantity);

                // A zero or negative percentage hides the discount label and makes the
                // struck-through list price INVISIBLE, keeping its space in the layout, while a
                // positive one shows both, as in "(Save 20%)".
                if (discount_label.trim().isEmpty() || Integer.parseInt(discount_label.trim()) <= 0) {
                    holder.discount.setVisibility(View.GONE);
                    holder.priceValue.setVisibility(View.INVISIBLE);
                } else {
                    holder.discount.setVisibility(View.VISIBLE);
                    holder.priceValue.setVisibility(View.VISIBLE);
                    holder.discount.setText("(Save " + discount_label + "%)");
                    holder.priceValue.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // The selectable quantity defaults to 5, is replaced by max_item_quantity when
                // present, and is then lowered to the stock count when that is positive and
                // smaller; a limit of 10 with 3 in stock gives 3.
                int max_quantity = 5;
                if (!cartItem.optString("max_item_quantity").trim().isEmpty())
                    max_quantity = Integer.parseInt(cartItem.optString("max_item_quantity").trim());
                if (maxStockCount > 0 && maxStockCount < max_quantity)
                    max_quantity = maxStockCount;

                //edit size and quantity click listener
                holder.editSizeQuantity.setOnClickListener(this.cartView);
                // This inner handler keeps a failure while building the size payload from skipping
                // the seller, delivery, image and remove bindings that follow.
                try {
                    JSONObject size_data = new JSONObject();
                    size_data.put("variant", cartItem.optString("variant"));
                    size_data.put("variant_options", cartItem.optJSONArray("variant_options"));
                    size_data.put("size_selected", cartItem.optString("size"));
                    size_data.put("quantity_selected", quantity);
                    size_data.put("max_item_quantity", max_quantity);
                    size_data.put("seller", cartItem.optString("seller").trim());
                    size_data.put("product_id", cartItem.optString("product_id"));
                    size_data.put("category", cartItem.optString("category"));
                    // The same size and quantity payload sits on both controls, while the edit
                    // control carries the whole cart item.
                    holder.sizeControl.setTag(size_data);
                    holder.quantityControl.setTag(size_data);
                    holder.editSizeQuantity.setTag(cartItem);
                    holder.totalPrice.setText(finalPrice);

                    // Only the exact policy text "No Return" shows the return label; any other
                    // value hides it.
                    if (cartItem.optString("return_exchange_policy").equals("No Return")) {
                        holder.returnText.setVisibility(View.VISIBLE);
                        holder.returnText.setText("No Retrun");
                    } else
                        holder.returnText.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String seller = cartItem.optString("seller");
                // The seller string is rendered as HTML.
                holder.seller.setText(Html.fromHtml(seller));
                JSONObject deliveryTimeMessage = cartItem.optJSONObject("delivery_time_message");
                if (deliveryTimeMessage != null) {
                    // A minimum-purchase message is shown in the first message colour and counted
                    // in the fragment's errorCount, and payment availability is not evaluated for
                    // this item.
                    if (deliveryTimeMessage.optBoolean("is_min_purchase")) {
                        holder.deliveryInfo.setTextColor(Constants.MESSAGE_TYPE_COLOR[0]);
                        holder.deliveryInfo.setText(Html.fromHtml(deliveryTimeMessage.optString("message")));
                        cartView.errorCount++;
                    } else {
                        Log.d("Delivery", "cartItem: " + (!(cartItem instanceof JSONObject) ? cartItem.toString() : JSONObjectInstrumentation.toString((JSONObject) cartItem)));
                        // The per-item flags are overwritten by every row, while the order-wide
                        // flags are ANDed in, so a single item without COD turns COD off for the
                        // whole order.
                        cartView.codAvailability = cartItem.optBoolean("cod_availability");
                        cartView.prepaidAvailability = cartItem.optBoolean("prepaid_availability");

                        cartView.codOrderAvailablity &= cartView.codAvailability;
                        cartView.prepaidOrderAvailablity &= cartView.prepaidAvailability;
                        // payErrorCount is raised to 1 here at most once, when order-wide COD and
                        // this item's prepaid are both off.
                        if (!cartView.codOrderAvailablity && !cartView.prepaidAvailability && cartView.payErrorCount == 0)
                            cartView.payErrorCount++;
                        cartView.cartItemCount++;
                        Log.d("Delivery", "codAvailability: " + cartView.codOrderAvailablity + " prepaidAvailability: " + cartView.prepaidOrderAvailablity);
                        String prepaidMessage = cartItem.optString("prepaid_message");

                        // An item whose prepaid message equals this exact text is treated as not
                        // available for prepaid when choosing the messages below.
                        if (prepaidMessage != null && prepaidMessage.equals("Dispatched in - working days.")) {
                            cartView.prepaidAvailability = false;
                        }

                        // With both modes available the COD message is shown in black. With only
                        // one available, that mode's message is shown and the other mode's message
                        // appears as a warning line. With neither, the delivery time message is
                        // shown and payErrorCount is incremented.
                        if (cartView.codAvailability && cartView.prepaidAvailability) {
                            Log.d("Delivery", "codAvailability && prepaidAvailability");
                            holder.deliveryInfo.setTextColor(Color.BLACK);
                            holder.deliveryInfo.setText(Html.fromHtml(cartItem.optString("cod_message")));
                        } else if (cartView.codAvailability) {
                            Log.d("Delivery", "codAvailability");
                            holder.deliveryInfo.setText(Html.fromHtml(cartItem.optString("cod_message")));
                            holder.deliveryFailInfo.setVisibility(View.VISIBLE);
                            holder.deliveryFailInfo.setTextColor(Constants.MESSAGE_TYPE_COLOR[0]);
                            holder.deliveryFailInfo.setText(cartItem.optString("prepaid_message"));
                        } else if (cartView.prepaidAvailability) {
                            Log.d("Delivery", "prepaidAvailability");
                            holder.deliveryInfo.setText(Html.fromHtml(cartItem.optString("prepaid_message")));
                            holder.deliveryFailInfo.setVisibility(View.VISIBLE);
                            holder.deliveryFailInfo.setTextColor(Constants.MESSAGE_TYPE_COLOR[0]);
                            holder.deliveryFailInfo.setText(cartItem.optString("cod_message"));
                        } else {
                            cartView.payErrorCount++;
                            holder.deliveryInfo.setTextColor(Constants.MESSAGE_TYPE_COLOR[0]);
                            holder.deliveryInfo.setText(Html.fromHtml(deliveryTimeMessage.optString("message")));
                        }
                    }
                }
                ImageUtil.loadImage(holder.image, cartItem.optString("image"));
                holder.image.setTag(cartItem.optString("permalink"));
                holder.image.setOnClickListener(this.cartView);
                // Messages are placed into views tagged "cart_item_message_1",
                // "cart_item_message_2" and so on by position; an entry with no matching view is
                // skipped, and each message's type indexes Constants.MESSAGE_TYPE_COLOR.
                JSONArray messages = cartItem.optJSONArray("messages");
                if (messages != null) {
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.optJSONObject(i);
                        int type = message.optInt("type");
                        String messageH = message.optString("message");
                        String messageView = "cart_item_message_" + (i + 1);
                        TextView msg = (TextView) convertView.findViewWithTag(messageView);
                        if (msg != null) {
                            msg.setTextColor(Constants.MESSAGE_TYPE_COLOR[type]);
                            // The adapter's context must be a HomeActivity, or this cast throws
                            // ClassCastException.
                            UrlUtil.setHtmlWithLinks(msg, messageH, (HomeActivity) getContext());
                            msg.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Identifies the line to remove and rides on the remove control's tag for the
                // fragment's click handler.
                JSONObject removeItemData = new JSONObject();
                removeItemData.put("product_id", cartItem.optString("product_id"));
                removeItemData.put("category", cartItem.optString("category"));
                removeItemData.put("line_item_id", cartItem.optString("line_item_id"));
                holder.removeLayout.setTag(removeItemData);
                holder.removeLayout.setOnClickListener(this.cartView);
                // Adds the gap between list total and sale total; a list total of 2398 against a
                // price of "1800" adds 598.
                cartView.totalSave = (cartView.totalSave + (price - Integer.parseInt(cartItem.optString("price"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * @param salePrice        Price After discount
     * @param originalPrice    Price before discount
     * @param cartItemQuantity User Selected Quanity
     * @return discount_label
     */

    private String calculateDiscountPercent(int salePrice, int originalPrice, int cartItemQuantity) {
        // Patch lookup uses the registered name "a" with three int parameters; when found, its
        // String result replaces the calculation.
        Patch patch = EvdezoCrashReporter.getPatch(CartItemAdapter2.class, "a", int.class, int.class, int.class);
        if (patch != null) {
            return ((String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{new Integer(salePrice), new Integer(originalPrice), new Integer(cartItemQuantity)}).toPatchJoinPoint()));
        } else {
            int discount_percent = 0;

            // For a single unit the percentage is the rounded fraction saved: sale 800 against
            // list 1000 gives 0.2, so "20".
            if (cartItemQuantity == 1) {
                double temp_discount = 0.0;
                if (salePrice != originalPrice) {
                    temp_discount = ((double) (originalPrice - salePrice) / originalPrice);
                }
                discount_percent = (int) Math.round((temp_discount * 100.0));
            } else {
                // For several units both totals are reduced to per-unit prices by integer
                // division, dropping remainders: sale 1500 and list 2000 for 2 units give 750 and
                // 1000, so "25".
                int sPricePU = salePrice / cartItemQuantity;
                int oPricePU = originalPrice / cartItemQuantity;
                int temp_discount = 0;
                if (sPricePU != oPricePU) {
                    temp_discount = (oPricePU - sPricePU);
                }
                discount_percent = (int) Math.round(((double) (temp_discount) / oPricePU) * 100.0);
            }
            return String.valueOf(discount_percent);
        }
    }

    /**
     * Parses the price string and returns the product as a string, so "1199" with quantity 2 gives
     * "2398"; a non-numeric price throws NumberFormatException.
     */
    private String multiplyPrice(String price, int quantity) {
        Patch patch = EvdezoCrashReporter.getPatch(CartItemAdapter2.class, "a", String.class, int.class);
        return patch != null ? ((String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                .setArguments(new Object[]{price, new Integer(quantity)}).toPatchJoinPoint())) : "" + (Integer.parseInt(price) * quantity);
    }


    /**
     * Per-row cache of child views, stored as the row view's tag and read back when a row is
     * recycled.
     */
    static class ViewHolder {
        ImageView image, quantityDropdown, sizeDropdown;
        TextView title, seller, sizeView, sizeText, quantityView, quantityText, priceValue, discount, totalPrice, returnText, deliveryFailInfo, deliveryInfo, message1, message2;
        LinearLayout removeLayout, sizeControl, quantityControl, editSizeQuantity;
        CheckBox tailoringCheckBox;
        ImageButton removeButton;
    }

}
