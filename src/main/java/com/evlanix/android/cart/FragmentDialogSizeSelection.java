/*
 * Shows an edit dialog for one cart item, where the user picks a new quantity or a new size from a
 * grid of buttons and saves it to the cart service. onCreateDialog inflates the layout and calls
 * init. init builds two option arrays, and a spinner swaps between them through loadSizes. Each
 * grid click records the chosen id in a JSON tag on the Save button, under the key held in
 * currentEdit. Save reads that tag and sends a size request, a quantity request, or a size request
 * followed by a quantity request. Both requests share httpConCallback, which passes the new cart
 * to the registered callback and closes the dialog.
 */
package com.evlanix.android.cart;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.i;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import e.ab;

import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setArgs must be called before the dialog is created, because init reads cartItem straight away.
 * setCallback must be called before a response arrives, or the dialog stays open after a
 * successful save.
 */
public class FragmentDialogSizeSelection extends i {
    private View view;
    private View progress;

    /**
     * The item being edited. It supplies the options, the old variant and the analytics
     * properties.
     */
    private ShoppingCart.CartItem cartItem;
    private GridLayout gridLayout;
    private TextView selectedSize, tvSelectSize;
    private Spinner spinner;
    /**
     * Either "quantity" or "size". It is the JSON key under which the next grid click is stored on
     * the Save button's tag.
     */
    private String currentEdit;
    private Button done;
    /**
     * Starts as the item's variant and is replaced by the id of any size the user clicks. A
     * quantity request sent after a size change therefore targets the new variant.
     */
    private String currentVariant;
    private View rlcontainer;
    /**
     * Quantity waiting to be sent once the size request succeeds. A value of 0 means nothing is
     * waiting.
     */
    private int pendingQuantity;

    public void setArgs(ShoppingCart.CartItem cartItem) {
        this.cartItem = cartItem;
    }

    private ShoppingCartInterface cartInterface=null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        android.support.v7.app.c_2.a_2 builder = new android.support.v7.app.c_2.a_2(getActivity());
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_size_selection, null);
        gridLayout = (GridLayout) view.findViewById(R.id.gl_select_size);
        done = (Button) view.findViewById(R.id.done);
        spinner = (Spinner) view.findViewById(R.id.size_quantity_spinner);
        selectedSize = (TextView) view.findViewById(R.id.size_quantity);
        tvSelectSize=(TextView)view.findViewById(R.id.tv_select_size);
        progress=view.findViewById(R.id.size_quantity_progress);
        rlcontainer=view.findViewById(R.id.rlco);
        // init runs after the findViewById calls, because it uses done, spinner, gridLayout and
        // the other views directly.
        init(view);

        builder.b(view);

        return builder.b();
    }

    public void init(final View view1) {
        done.setText("SAVE");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag stays null until a grid button is clicked, and Save is disabled until
                // then. A click with no selection therefore does nothing.
                if (view.getTag() != null) {
                    try {
                        // The tag holds a JSONObject, so toString followed by a re-parse gives
                        // back the same keys. Each key holds a numeric string.
                        JSONObject jsonObject=JSONObjectInstrumentation.init(view.getTag().toString());
                        if(jsonObject.length()!=0){

                            showProgress();

                            // optInt also reads the numeric strings stored by the grid buttons and
                            // gives 0 for a missing key, so 0 means nothing was chosen. When both
                            // keys are set, the quantity request is sent after the size request succeeds.
                            if (jsonObject.optInt("size")!=0) {
                                pendingQuantity = jsonObject.optInt("quantity");
                                onSizeOptionClicked(jsonObject.optInt("size"));
                            } else if (jsonObject.optInt("quantity")!=0) {
                                onQuantityOptionClicked(jsonObject.optInt("quantity"));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // Save stays grey and disabled until the first grid click enables it.
        done.setEnabled(false);
        done.setBackgroundColor(Color.GRAY);
        view1.findViewById(R.id.tv_size_guide).setVisibility(View.GONE);

        // This count sets the size of the quantity array, so it must not be negative. A value of 0
        // gives an empty array, and loadSizes then draws nothing.
        int quantity = cartItem.getMax_item_quantity();
        List<String> spinnerQtypeList = new ArrayList<>();
        // The order of these entries matches the spinner positions handled in onItemSelected: 0 is
        // quantity and 1 is size.
        spinnerQtypeList.add("Quantity");
        spinnerQtypeList.add("Size");
        List<ShoppingCart.VariantOptions> sizeQuantityOptionList=cartItem.getVariant_options();
        SizeOption sizesAvailable[]=null;
        if(sizeQuantityOptionList!=null && sizeQuantityOptionList.size()>0) {
            sizesAvailable = new SizeOption[sizeQuantityOptionList.size()];
            for (int i = 0; i < sizesAvailable.length; i++) {
                ShoppingCart.VariantOptions variantOptions = sizeQuantityOptionList.get(i);
                // Variant ids must be numeric strings, or parseInt throws while the dialog is
                // being built. The count on hand is kept so that sold-out sizes are disabled
                // later.
                sizesAvailable[i] = new SizeOption(Integer.parseInt(variantOptions.getId()),
                        variantOptions.getName(), variantOptions.getCount_on_hand());
            }
        }

        SizeOption quantityAvailable[] = new SizeOption[quantity];
        for (int i = 0; i < quantityAvailable.length; i++) {
            int counter = i + 1;
            // Quantity options run from 1 to the maximum, and each id equals its label. Each one
            // is given the maximum as its count on hand, so none is disabled unless the maximum is
            // 0. For example, a maximum of 3 gives buttons "1", "2" and "3".
            quantityAvailable[i] = new SizeOption(counter, "" + counter, quantity);
        }
        final SizeOption quantityAvailableFinal[]=quantityAvailable;
        final SizeOption  sizesAvailableFinal[]=sizesAvailable;
        loadSizes(quantityAvailableFinal);

        view1.findViewById(R.id.spinner_container).setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, spinnerQtypeList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                switch (position) {
                    case 0:
                        currentEdit = "quantity";
                        loadSizes(quantityAvailableFinal);
                    break;

                    case 1:
                        // When the item has no size options, the key stays "quantity" and
                        // loadSizes(null) changes nothing. The grid keeps showing the quantity
                        // buttons.
                        currentEdit = sizesAvailableFinal != null ? "size" : "quantity";
                        loadSizes(sizesAvailableFinal);
                    break;

                    default:
                    break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The spinner and grid both start on quantity, so the first clicks are stored under
        // "quantity".
        currentEdit = "quantity";
        currentVariant = cartItem.getVariant();
    }

    /**
     * Rebuilds the grid from the given options. A null or empty array leaves the current grid as
     * it is. Choices already stored on Save's tag survive a rebuild, so a size and a quantity can
     * both be picked before saving.
     */
    private void loadSizes(SizeOption [] arr){
        if(arr!=null && arr.length>0) {
            SizeOption[] sizesAvailable=arr;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;

            // Old buttons are removed so that child indexes match the new array; the click handler
            // depends on this.
            if (gridLayout.getChildCount() > 0)
                gridLayout.removeAllViews();    //Removes all views available

            int totalItems = sizesAvailable.length;
            int padding = DisplayUtils.dpToPixel(6, getActivity());
            int margin = DisplayUtils.dpToPixel(4, getActivity());
            int viewSize = DisplayUtils.dpToPixel(36, getActivity());
            int availableSpace = screenWidth - (DisplayUtils.dpToPixel(32, getActivity()));

            // The column count is the usable width divided by the width of one button plus its
            // padding, minus one column. For example, with an available width of 984, a button of
            // 108 and padding of 18, 984 / 126 = 7, so 6 columns are used.
            int colCount = (availableSpace / (viewSize + padding));
            colCount -= 1;
            // This is ceiling division. Continuing the example, 10 items across 6 columns give 1
            // row with a remainder of 4, so 2 rows.
            int rowCount = totalItems / colCount; //Calculate no of rows
            if (totalItems % colCount != 0) ++rowCount;

            gridLayout.setColumnCount(colCount);
            gridLayout.setRowCount(rowCount);
            tvSelectSize.setText("EDIT SIZE / QUANTITY");
            tvSelectSize.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvSelectSize.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tvSelectSize.setLayoutParams(layoutParams);

            gridLayout.setVisibility(View.VISIBLE);

            // A one-element array lets every button listener in this grid read and update the
            // index of the selected button.
            final int selectedVariant[] = new int[1];
            selectedVariant[0] = -1;

            int row = 0, col = 0;
            for (int i = 0; i < totalItems; i++) {
                // Items are placed left to right and wrap to the next row once col reaches the
                // column count.
                if (col == colCount) {
                    col = 0;
                    row++;
                }
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.height = viewSize;
                params.width = viewSize;
                params.rightMargin = padding;
                params.leftMargin = padding;
                params.topMargin = margin;
                params.bottomMargin = margin;
                Log.d("TAG", "TopBottom :" + margin + ":LeftRight:" + padding);
                params.columnSpec = GridLayout.spec(col);
                params.rowSpec = GridLayout.spec(row);
                String btnTitle = sizesAvailable[i].getName();

                Button button = new Button(getActivity());
                button.setBackgroundResource(R.drawable.size_button_selector);
                button.setText(btnTitle);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                button.setTextColor(getResources().getColor(R.color.black));
                // The id equals the child index. A later click can therefore find the previously
                // selected button with getChildAt(selectedVariant[0]).
                button.setId(i);
                button.setTag(sizesAvailable[i]);
                final SizeOption sizeOption = sizesAvailable[i];
                Log.d("TAG", "selectedVariant :: sizeOption::" + sizeOption.getId() + "::" + i);
                if (!"".equals(null) && "".equalsIgnoreCase(String.valueOf(sizeOption.getId()))) {
                    button.setSelected(true);
                    button.setPressed(true);
                    button.setTextColor(Color.WHITE);
                    selectedVariant[0] = i;
                }

                // Sizes with nothing on hand are shown but cannot be clicked.
                if ((sizesAvailable[i]).getCount_on_hand() == 0)
                    button.setEnabled(false);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SizeOption tempSizeQuantityObj = (SizeOption) view.getTag();
                        // Clicking the button that is already selected does nothing. Clicking
                        // another button selects it and clears the previous one.
                        if (!button.isSelected()) {
                               button.setSelected(true);
                               button.setPressed(true);
                               button.setTextColor(Color.WHITE);
                            if (selectedVariant[0] >= 0) {
                                Button tempBtn = (Button)gridLayout.getChildAt(selectedVariant[0]);
                                tempBtn.setSelected(false);
                                tempBtn.setTextColor(Color.BLACK);
                            }
                            selectedVariant[0] = view.getId();
                            // Earlier choices are read back from the tag so that a quantity and a
                            // size picked in turn end up in one JSON object. A repeat pick under
                            // the same key overwrites the earlier one.
                            Object selectedSizeQ = done.getTag();
                            JSONObject j = new JSONObject();
                            try {
                                if (selectedSizeQ != null) {
                                    j = JSONObjectInstrumentation.init(selectedSizeQ.toString());
                                }
                                j.put(currentEdit, String.valueOf(tempSizeQuantityObj.getId()));
                                done.setTag(j);
                                done.setEnabled(true);
                                done.setBackgroundResource(R.drawable.button_secondary_ripple);
                                // Only size picks change the variant used by later quantity
                                // requests.
                                if(currentEdit.equals("size")){
                                    currentVariant = String.valueOf(tempSizeQuantityObj.getId());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                button.setLayoutParams(params);
                gridLayout.addView(button);
                col++;
            }
        }
    }

    /**
     * Sends the size change for the variant with the given id, passing the current order and the
     * item's old variant when it has one. The response goes to httpConCallback, which may then
     * send the pending quantity.
     */
    public void onSizeOptionClicked(int variant){
        Uri.Builder builder = addBasicParams(URLs.SHOPPING_CART + "/" + variant + "/update_variant_cart" + URLs.JSON_HAND);
        builder.appendQueryParameter("order", SharedPref.getInstance().getPrefString("order"));
        if(cartItem.getVariant() != null)
            builder.appendQueryParameter("old_variant", cartItem.getVariant());
        HttpCon.getInstance().get(builder.build(), httpConCallback, ShoppingCart.class);

        HashMap<String, String> eventProperties=new HashMap<>();
        eventProperties.put("Action", "Item edited");
        eventProperties.put("Product ID", cartItem.getProduct_id());
        eventProperties.put("Category", cartItem.getCategory());

        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", eventProperties);
        eventProperties.clear();
    }

    /**
     * Sets the quantity for currentVariant. If currentVariant is null or empty, the item's own
     * variant is used instead. The response goes to the shared httpConCallback.
     */
    public void onQuantityOptionClicked(int quantity){
        Uri.Builder builder = addBasicParams(currentVariant != null && !currentVariant.equals("") ? URLs.SHOPPING_CART + "/" + currentVariant + "/add_to_cart" + URLs.JSON_HAND
                : URLs.SHOPPING_CART + "/" + cartItem.getVariant() + "/add_to_cart" + URLs.JSON_HAND);
        builder.appendQueryParameter("quantity", quantity + "");
        HttpCon.getInstance().get(builder.build(), httpConCallback, ShoppingCart.class);

        HashMap<String, String> eventProperties=new HashMap<>();
        eventProperties.put("Action", "Item edited");
        eventProperties.put("Product ID", cartItem.getProduct_id());
        eventProperties.put("Product Category", cartItem.getCategory());
        eventProperties.put("New Quantity",quantity+"");
        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", eventProperties);
        eventProperties.clear();
    }

    /**
     * Adds the parameters common to both requests. zip is added only when a non-empty pincode is
     * stored, and payment_method is always added.
     */
    private Uri.Builder addBasicParams(String url) {
        Uri cartItemUri = Uri.parse(url);
        Uri.Builder builder = cartItemUri.buildUpon();
        Object pincode = SharedPref.getInstance().getPref("pincode");
        if (pincode != null && !pincode.equals(""))
            builder.appendQueryParameter("zip", pincode.toString());
        // payment is read again after the default is written when nothing was stored, so this
        // request carries the stored value or the new default. With payment_persistant
        // at "true", the stored value is overwritten on every call.
        String payment = SharedPref.getInstance().getPrefString("payment");
        if (AppConfig.getInstance().get("payment_persistant", "true").equals("true") ||
                payment == null) {
            // The app config chooses between the two stored payment defaults, and treats a missing
            // key as "true".
            if (AppConfig.getInstance().get("prepaid_as_default", "true").equals("true")) {
                SharedPref.getInstance().setPref("payment", "payu_redirect");
            } else {
                SharedPref.getInstance().setPref("payment", "cod");
            }
        }
        if (payment == null)
            payment = SharedPref.getInstance().getPrefString("payment");
        builder.appendQueryParameter("payment_method", payment);
        return builder;
    }


    /**
     * Progress replaces the content for the duration of a request. INVISIBLE keeps the dialog's
     * size unchanged while the content is hidden.
     */
    private void showProgress(){
        progress.setVisibility(View.VISIBLE);
        rlcontainer.setVisibility(View.INVISIBLE);
        done.setVisibility(View.INVISIBLE);
    }

    private void hideProgress(){

        progress.setVisibility(View.GONE);
        rlcontainer.setVisibility(View.VISIBLE);
        done.setVisibility(View.VISIBLE);
    }

    /**
     * Handles both kinds of cart request. A successful size request with a pending quantity leads
     * to one more request; any other success ends the save.
     */
    private HttpCon.HttpConCallback<ShoppingCart> httpConCallback = new HttpCon.HttpConCallback<ShoppingCart>() {
        @Override
        public void success(int httpStatusCode, ShoppingCart body, ab response) {

            // Example: Save with size 12 and quantity 2 sends the size request first. Its success
            // sends quantity 2 for variant 12, and that second success closes the dialog.
            if (body != null && pendingQuantity != 0) {
                int nextQuantity = pendingQuantity;
                // The pending quantity is cleared before it is sent, so the second success does
                // not send it again.
                pendingQuantity = 0;
                onQuantityOptionClicked(nextQuantity);
                return;
            }
            // With a null body or no callback set, the dialog stays open with its content shown.
            hideProgress();
            if (body != null && cartInterface!=null) {

                cartInterface.update(body);
                dismiss();
            }
        }

        @Override
        public void error(int httpStatusCode) {
            // On error or failure, the pending quantity is dropped and the content comes back. The
            // tag and the enabled Save button are kept, so the user can press Save again.
            pendingQuantity = 0;
            hideProgress();
        }

        @Override
        public void failed() {
            pendingQuantity = 0;
            hideProgress();
        }
    };

    /**
     * The registered callback receives the updated cart just before the dialog is dismissed.
     */
    public void setCallback(ShoppingCartInterface callback){
        cartInterface= callback;
    }
}
