/*
 * Shows a full-screen dialog in which a shopper picks a size before buying a product or, in edit
 * mode, changes the size or quantity of an existing cart line. In buy mode the product comes from
 * the fragment arguments. A size button writes its id into the product, and the done button logs
 * analytics, pops the back stack and opens the cart. In edit mode the cart-line JSON and a render
 * listener arrive through the constructor. A spinner switches the grid between quantity and size
 * buttons, and each pick is merged into JSON kept as the done button's tag. SAVE then sends one or
 * two cart requests whose parsed response goes to the listener before the dialog closes.
 * optionType and selectedVariantId are shared by the spinner, the grid buttons and the two request
 * methods.
 */
package com.selbedex.android.pdp;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.SizeGuideFragment;
import com.selbedex.android.fragment.SelbedexDialogFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.listener.RenderDataListener;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.SizeOption;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.TypefaceHelper;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class SizeSelectionFragmentNew extends SelbedexDialogFragment {
    /**
     * Read from the arguments bundle in onCreateView; stays null in edit mode, where all product
     * data comes from cartItem instead.
     */
    Product product;
    /**
     * Set only by the three-argument constructor and held in a field, not in the arguments, so a
     * dialog rebuilt by the system starts in buy mode.
     */
    boolean editMode = false;
    /**
     * Cart line as JSON; edit mode reads variant_options, max_item_quantity, variant, product_id
     * and category from it.
     */
    JSONObject cartItem = null;
    /**
     * Receives the parsed server response after a successful size or quantity update.
     */
    RenderDataListener renderListener;
    /**
     * Either "quantity" or "size"; it is the key under which a grid click stores the picked id in
     * the done button's tag JSON.
     */
    String optionType;
    /**
     * Variant that the quantity request targets; starts as the cart line's variant and is replaced
     * whenever a size is picked.
     */
    String selectedVariantId;
    /**
     * Assigned only in onSizeOptionClicked, where a null value becomes "cod" before it is appended
     * to the URL.
     */
    String paymentMethod;

    public SizeSelectionFragmentNew() {
        super();
    }

    /**
     * Puts the product in the arguments bundle, so it survives recreation of the fragment, unlike
     * the edit-mode fields.
     */
    public SizeSelectionFragmentNew(Product productObject) {
        Bundle args = new Bundle();
        args.putSerializable("product", productObject);
        setArguments(args);
    }

    /**
     * Edit-mode entry point; no arguments bundle is set, so product stays null.
     */
    public SizeSelectionFragmentNew(boolean editMode, JSONObject cartItem, RenderDataListener renderDataListener) {
        super();
        this.editMode = editMode;
        this.cartItem = cartItem;
        this.renderListener = renderDataListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the product constructor sets arguments; the other two leave this null and product
        // unset.
        if (getArguments() != null) {
            this.product = (Product) getArguments().getSerializable("product");

        }
        View v = inflater.inflate(R.layout.size_selection_new, container, false);
        // requestFeature must run before the dialog's content is added, so it sits here rather
        // than in onViewCreated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why it is applied in
        // onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A buy-mode dialog without a product has nothing to show, so it closes as soon as it
        // starts.
        if (!editMode && product == null) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilt by the system from edit mode through the no-arg constructor, the dialog has no
        // cart line, listener or product, so onStart closes it.
        if (!editMode && product == null) {
            return;
        }

        final Button button = (Button) view.findViewById(R.id.done);

        // Buy mode: the grid lists product sizes and the done button completes the purchase flow.
        if (!editMode) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> paramsa = new ArrayMap<>();
                    // Holds the id string stored by a grid click, or null or empty if no button
                    // was picked, in which case only the toast appears and the dialog stays open.
                    String size = product.getSelectedSize();
                    if (size == null || size.isEmpty() || size.equals("")) {
                        Toast.makeText(getActivity(), "Please choose anysize", Toast.LENGTH_SHORT).show();
                    } else {
                        //Buy button clicks
                        paramsa.put("Buy Success Product_slug", product.getSlug());
                        paramsa.put("Buy Success Product Quality Rating", product.getQualityRating() + "");
                        paramsa.put("Buy Success Product Size", size);
                        paramsa.put("Buy Success Product_Category", product.getCategory());
                        paramsa.put("Buy Success Product ID", product.getProductId() + "");
                        paramsa.put("Buy Success Product Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                        CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", paramsa);
                        // The maps are cleared after tracking, so the analytics call has to finish
                        // with their contents before returning.
                        paramsa.clear();

                        //AppsFlyer event
                        Map<String, Object> map = new ArrayMap<>();
                        map.put("Product ID", product.getProductId());
                        map.put("Price", product.getPrice());
                        AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "Add to Cart", map);
                        map.clear();

                        // The dialog is closed first; then the back stack is popped up to and
                        // including the entry second from the top. With three entries, the one at
                        // index 1 goes along with everything above it. At least two entries must
                        // exist, or getBackStackEntryAt fails.
                        getDialog().dismiss();
                        FragmentManager fm = getFragmentManager();
                        android.support.v4.app.FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2);
                        fm.popBackStack(backEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // Passes the clicked view and product on before the cart is shown for the
                        // chosen size.
                        PdpClickListenerNew.addFacebookEvents(v, product);
                        ((HomeActivity) getActivity()).showCart(size);
                    }
                }
            });

            TextView sizeGuide = (TextView) view.findViewById(R.id.tv_size_guide);
            TypefaceHelper.getInstance().setTypeface(sizeGuide, "mon-reg.otf");
            sizeGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSizeGuide(v);
                }
            });

            // Buy mode builds the grid once; there is no spinner to rebuild it.
            SizeOption[] sizePostOptions = product.getSizes();
            addSizeButtons(sizePostOptions, view);
        } else {
            // Edit mode: the done button becomes SAVE and sends whatever picks the tag JSON holds.
            button.setText("SAVE");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set only by a grid click in edit mode, and the button stays
                    // disabled until then.
                    if (v.getTag() != null) {
                        try {
                            // The tag is a JSONObject; its string form is parsed back into a fresh
                            // object here.
                            JSONObject cartSelectionBody = JSONObjectInstrumentation.init(v.getTag().toString());
                            if (cartSelectionBody.length() != 0) {
                                getView().findViewById(R.id.size_quantity_progress).setVisibility(View.VISIBLE);
                                // optInt gives 0 for a missing key and converts the stored numeric
                                // strings. When both keys are present, two requests go out: size
                                // first, then quantity, and each one closes the dialog when it
                                // completes.
                                if (cartSelectionBody.optInt("size") != 0) {
                                    onSizeOptionClicked(cartSelectionBody.optInt("size"));
                                }
                                if (cartSelectionBody.optInt("quantity") != 0) {
                                    onQuantityOptionClicked(cartSelectionBody.optInt("quantity"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Greyed and disabled until the first grid pick enables it and restores its
            // background.
            button.setEnabled(false);
            button.setBackgroundColor(Color.GRAY);

            view.findViewById(R.id.tv_size_guide).setVisibility(View.GONE);

            // If variant_options is missing the array stays null, and choosing Size in the spinner
            // leaves the current buttons in place, because addSizeButtons ignores null input.
            JSONArray variantOptions = null;
            try {
                variantOptions = cartItem.getJSONArray("variant_options");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // optInt returns 0 when the key is absent, which yields an empty quantity array that
            // addSizeButtons skips.
            int maxQuantity = cartItem.optInt("max_item_quantity");

            // Spinner labels; position 0 is Quantity and position 1 is Size, matching the switch
            // in the listener below.
            List<String> selectionOptions = new ArrayList<>();
            selectionOptions.add("Quantity");
            selectionOptions.add("Size");

            SizeOption[] sizeOptions = null;

            if (variantOptions != null && variantOptions.length() > 0) {
                sizeOptions = new SizeOption[variantOptions.length()];
                for (int i = 0; i < sizeOptions.length; i++) {
                    JSONObject variantOption = variantOptions.optJSONObject(i);
                    // Each variant keeps its id, name and stock; a stock of 0 disables its button
                    // in the grid.
                    sizeOptions[i] = new SizeOption(variantOption.optInt("id"), variantOption.optString("name"), variantOption.optInt("count_on_hand"));
                }
            }

            // Quantities run from 1 to maxQuantity, with id and name both equal to the quantity.
            // For example, a max of 3 gives ids 1, 2, 3 labelled "1", "2", "3". The stock field is
            // set to maxQuantity so none of them is disabled.
            final SizeOption quantityOptions[] = new SizeOption[maxQuantity];
            for (int i = 0; i < maxQuantity; i++) {
                quantityOptions[i] = new SizeOption(i + 1, "" + (i + 1), maxQuantity);
            }
            // The quantity grid is shown first, matching the spinner's default position 0.
            addSizeButtons(quantityOptions, view);

            view.findViewById(R.id.spinner_container).setVisibility(View.VISIBLE);

            Spinner spinner = (Spinner) view.findViewById(R.id.size_quantity_spinner);
            spinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> sizeQuantitySelectionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, selectionOptions);
            sizeQuantitySelectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(sizeQuantitySelectionAdapter);

            final SizeOption[] finalSizeOptions = sizeOptions;
            // Each selection rebuilds the grid and clears its highlight. The done tag keeps
            // earlier picks, so a quantity and a size chosen on separate screens are both saved.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    switch (position) {
                        case 0:
                            optionType = "quantity";
                            addSizeButtons(quantityOptions, getView());
                            break;
                        case 1:
                            optionType = "size";
                            addSizeButtons(finalSizeOptions, getView());
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Default key for clicks made before the user touches the spinner, in line with the
            // quantity grid shown first.
            optionType = "quantity";
            // optString yields an empty string when the cart line has no variant.
            selectedVariantId = cartItem.optString("variant");
        }

    }

    /**
     * Fills the select_size GridLayout with one button per option, sizing the columns from the
     * screen width. If convertToPx multiplies by a density of 3 on a 1080 px screen, the usable
     * width is 1080 - 96 = 984. Each button then needs 108 + 18 = 126, and 984 / 126 = 7, minus 1
     * gives 6 columns. Fourteen options then make 14 / 6 = 2 rows, plus 1 for the remainder of 2,
     * so 3 rows. Null or empty input changes nothing on screen.
     */
    private void addSizeButtons(SizeOption[] sizeOptions, View view) {
        if (sizeOptions != null && sizeOptions.length > 0) {
            final String selectedVariant = "";
            final int sizeTextColor = R.drawable.size_button_selector;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            final GridLayout selectSize = (GridLayout) view.findViewById(R.id.select_size);
            // Clearing first lets a spinner switch replace the buttons instead of appending to
            // them.
            selectSize.removeAllViews();
            int selectSizeSize = sizeOptions.length;
            int marginLeftAndRight = DisplayUtils.convertToPx(6, getActivity()); //dp
            int marginTopAndBottom = DisplayUtils.convertToPx(4, getActivity()); //dp
            int itemLayoutHeight = DisplayUtils.convertToPx(36, getActivity()); //dp
            int itemLayoutWidth = itemLayoutHeight;
            int totalMarginLeftAndRight = marginLeftAndRight;
            int noOfLayoutsInRow = width - DisplayUtils.convertToPx(32, getActivity()); //dp
            // buttons that fit in one row, less one
            noOfLayoutsInRow = noOfLayoutsInRow / (itemLayoutWidth + totalMarginLeftAndRight) - 1;

            int noOfRows = selectSizeSize / noOfLayoutsInRow;
            noOfRows = (selectSizeSize % noOfLayoutsInRow) == 0 ? noOfRows : noOfRows + 1;
            selectSize.setColumnCount(noOfLayoutsInRow);
            selectSize.setRowCount(noOfRows);
            final TextView sizeQuantity = (TextView) view.findViewById(R.id.size_quantity);
            TextView selectSizeLabel = (TextView) view.findViewById(R.id.tv_select_size);
            // In edit mode the label is retitled and centred each time the grid is rebuilt.
            if(editMode){
                selectSizeLabel.setText("EDIT SIZE / QUANTITY");
                selectSizeLabel.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)selectSizeLabel.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                selectSizeLabel.setLayoutParams(layoutParams);
            }
            TypefaceHelper.getInstance().setTypeface(selectSizeLabel, "mon-reg.otf");

            TypefaceHelper.getInstance().setTypeface(sizeQuantity, "mon-reg.otf");

            int i, j, k;
            selectSize.setVisibility(View.VISIBLE);
            // A one-element array lets every click listener in this grid read and update the index
            // of the highlighted button; a rebuild starts it again at -1.
            final int[] prevId = {-1};
            // i walks the options, k is the column and j is the row; k wraps to 0 and j advances
            // once a row holds noOfLayoutsInRow buttons.
            for (i = 0, j = 0, k = 0; i < selectSizeSize; i++, k++) {
                if (k == noOfLayoutsInRow) {
                    k = 0;
                    j++;
                }
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.height = itemLayoutHeight;
                params.width = itemLayoutWidth;
                params.rightMargin = marginLeftAndRight;
                params.leftMargin = marginLeftAndRight;
                params.topMargin = marginTopAndBottom;
                params.bottomMargin = marginTopAndBottom;

                Log.d("TAG", "TopBottom :" + marginTopAndBottom + ":LeftRight:" + marginLeftAndRight);
                params.columnSpec = GridLayout.spec(k);
                params.rowSpec = GridLayout.spec(j);

                final String text = sizeOptions[i].getName();
                final Button button = new Button(getActivity());
                button.setBackgroundResource(sizeTextColor);
                button.setText(text);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                button.setTextColor(getResources().getColor(R.color.black));
                // The id equals the child position, because children are added in order after
                // removeAllViews, so getChildAt(prevId) finds the previously selected button.
                button.setId(i);
                // The click listener reads the option back from the tag rather than from the
                // array.
                button.setTag(sizeOptions[i]);

                SizeOption fullVarientOption = sizeOptions[i];
                Log.d("TAG", "selectedVariant :: sizeOption::" + fullVarientOption.getId() + "::" + i);

                if (selectedVariant != null && selectedVariant.equalsIgnoreCase(String.valueOf(fullVarientOption.getId()))) {

                    button.setSelected(true);
                    button.setPressed(true);
                    button.setTextColor(Color.WHITE);
                    prevId[0] = i;
                }
                // Options with no stock stay visible but cannot be clicked.
                if (sizeOptions[i].getCount_on_hand() == 0) {
                    button.setEnabled(false);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SizeOption sizeOption = (SizeOption) v.getTag();

                        if (!editMode) {
                            // Buy mode shows "N Left" only when stock is below 10; otherwise the
                            // label is hidden.
                            sizeQuantity.setText(sizeOption.getCount_on_hand()  < 10 ? sizeOption.getCount_on_hand()  + " Left" : "");
                            sizeQuantity.setVisibility(sizeOption.getCount_on_hand()  < 10 ? View.VISIBLE : View.GONE);
                        }

                        // Clicking the already-selected button does nothing, so a pick is changed
                        // only by choosing another button.
                        if (!button.isSelected()) {
                            button.setSelected(true);
                            button.setPressed(true);
                            button.setTextColor(Color.WHITE);
                            if (prevId[0] >= 0) {
                                Button prevButton = (Button) selectSize.getChildAt(prevId[0]);
                                prevButton.setSelected(false);
                                prevButton.setTextColor(Color.BLACK);
                            }
                            prevId[0] = v.getId();
                            // Buy mode stores the option id as a string, which the done button
                            // later reads as the chosen size.
                            if (!editMode)
                                product.setSelectedSize(String.valueOf(sizeOption.getId()));
                            else {

                                // Merges into the existing tag JSON so that picks from both
                                // spinner pages are kept. For example, quantity 2 then size 57
                                // gives {"quantity":"2","size":"57"}, and a later pick on the same
                                // page overwrites its key.
                                Object cartSelectionBodyObj = getView().findViewById(R.id.done).getTag();
                                JSONObject cartSelectionBody = new JSONObject();
                                try {
                                    if (cartSelectionBodyObj != null){
                                    cartSelectionBody = JSONObjectInstrumentation.init(cartSelectionBodyObj.toString());
                                    }
                                    cartSelectionBody.put(optionType, String.valueOf(sizeOption.getId()));
                                    Button done = (Button) getView().findViewById(R.id.done);
                                    done.setTag(cartSelectionBody);
                                    done.setEnabled(true);
                                    done.setBackgroundResource(R.drawable.button_secondary_ripple);
                                    // Recorded so that a following quantity request in the same
                                    // SAVE targets the newly chosen variant.
                                    if (optionType.equals("size")) {
                                        selectedVariantId = String.valueOf(sizeOption.getId());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        }
                    }
                });
                button.setLayoutParams(params);
                selectSize.addView(button);
            }
        }
    }

    /**
     * Opens the size guide over this dialog with a slide-in animation and adds it to the back
     * stack, so Back returns here; two analytics events are logged. It relies on product, so it is
     * reachable only in buy mode, where the size-guide label is visible.
     */
    public void openSizeGuide(View v){
        SizeGuideFragment sizeGuidePopUp = new SizeGuideFragment (product);
        FragmentManager ft1 = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction1 = ft1.beginTransaction();
        fragmentTransaction1.setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out);
        fragmentTransaction1.addToBackStack(null);
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("Product ID", product.getProductId() + "");
        map1.put("Product Category", product.getCategory());
        CommonAnalyticsUtil.getInstance().trackEvent("Size Guide Click", map1);
        map1.clear();
        sizeGuidePopUp.show(fragmentTransaction1, "size_guide");
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Guide", "");
    }

    /**
     * Asks the server to move the cart line to variant id, passing the old variant, order, zip and
     * payment method. The path already ends in "?", so the "&" branch is taken. For id 57 the URL
     * starts "shopping_cart/57/update_variant_cart.json?&order=".
     */
    public void onSizeOptionClicked(int id) {
        AQuery aq = new AQuery(getView().findViewById(R.id.size_quantity_edit_view));

        String url = "shopping_cart/" + id + "/update_variant_cart.json?";
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += "order=" + SharedPref.getInstance().getPrefString("order");

        String zipCode = SharedPref.getInstance().getPrefString("pincode");
        if (cartItem.optString("variant") != null) {
            url += "&old_variant=" + cartItem.optString("variant");
        }
        if (zipCode != null) {
            url += "&zip=" + zipCode;
        }
        if (null==paymentMethod)
        {
            paymentMethod="cod";
        }
        url = url + "&payment_method=" + paymentMethod.toString();
        // Every callback first checks that the view and activity still exist, because the response
        // can arrive after the dialog is gone. Only success parses the body and hands it to
        // renderListener. All three outcomes hide the progress view and close the dialog.
        HttpClientHelper.getInstance().request(0, url, null, null, new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void onSucess(final Request request, final String msg, int statusCode, final Properties props) {
                View view = getView();
                if (view != null && getActivity() != null && !getActivity().isFinishing()) {
                    try {
                        JSONObject jsonObject = JSONObjectInstrumentation.init(msg);
                        renderListener.onDataRender(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    view.findViewById(R.id.size_quantity_progress).setVisibility(View.GONE);
                    final Dialog dialog = getDialog();
                    if (dialog != null)
                        dialog.dismiss();
                }
            }

            @Override
            public void onError(final Request request, final String title, final String msg, int statusCode) {
                View view = getView();
                if (view != null && getActivity() != null && !getActivity().isFinishing()) {
                    view.findViewById(R.id.size_quantity_progress).setVisibility(View.GONE);
                    final Dialog dialog = getDialog();
                    if (dialog != null)
                        dialog.dismiss();
                }
            }

            @Override
            public void onFailed(final Request request, int request_code) {
                View view = getView();
                if (view != null && getActivity() != null && !getActivity().isFinishing()) {
                    view.findViewById(R.id.size_quantity_progress).setVisibility(View.GONE);
                    final Dialog dialog = getDialog();
                    if (dialog != null)
                        dialog.dismiss();
                }
            }
        });

        // Logged as soon as the request is sent, whether or not it succeeds.
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("Product ID", cartItem.optString("product_id"));
        eventParams.put("Category", cartItem.optString("category"));
        CommonAnalyticsUtil.getInstance().trackEvent("Cart Item Size Change", eventParams);
        eventParams.clear();
    }

    /**
     * Sets the cart line's quantity by calling add_to_cart on the variant picked in this dialog,
     * or on the cart line's own variant when none was picked.
     */
    public void onQuantityOptionClicked(int quantity) {
        Log.e("Quantity change", quantity + "");
        AQuery aq = new AQuery(getView().findViewById(R.id.size_quantity_edit_view));

        // For quantity 2 and variant 57 this gives "shopping_cart/57/add_to_cart.json?quantity=2",
        // to which "&zip=" and the stored pincode are appended below.
        String url = selectedVariantId == null || selectedVariantId.equals("") ? ("shopping_cart/" + cartItem.optString("variant") + "/add_to_cart.json?quantity=" + quantity) : ("shopping_cart/" + selectedVariantId + "/add_to_cart.json?quantity=" + quantity);
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        String zipCode = SharedPref.getInstance().getPrefString("pincode");
        url += "zip=" + zipCode;

        // Callbacks behave as in onSizeOptionClicked. When SAVE sends both requests, whichever
        // finishes first closes the dialog, and a later callback still updates the listener if the
        // view remains.
        HttpClientHelper.getInstance().request(0, url, null, null, new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void onSucess(final Request request, final String msg, int statusCode, final Properties props) {
                View view = getView();
                if (view != null && getActivity() != null && !getActivity().isFinishing()) {
                    try {
                        JSONObject jsonObject = JSONObjectInstrumentation.init(msg);
                        renderListener.onDataRender(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    view.findViewById(R.id.size_quantity_progress).setVisibility(View.GONE);
                    final Dialog dialog = getDialog();
                    if (dialog != null)
                        dialog.dismiss();
                }
            }

            @Override
            public void onError(final Request request, final String title, final String msg, int statusCode) {
                View view = getView();
                if (view != null && getActivity() != null && !getActivity().isFinishing()) {
                    view.findViewById(R.id.size_quantity_progress).setVisibility(View.GONE);
                    final Dialog dialog = getDialog();
                    if (dialog != null)
                        dialog.dismiss();
                }
            }

            @Override
            public void onFailed(final Request request, int request_code) {
                View view = getView();
                if (view != null && getActivity() != null && !getActivity().isFinishing()) {
                    view.findViewById(R.id.size_quantity_progress).setVisibility(View.GONE);
                    final Dialog dialog = getDialog();
                    if (dialog != null)
                        dialog.dismiss();
                }
            }
        });

        // Records the new quantity as a string together with the cart line's product and category,
        // at send time.
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("Product ID", cartItem.optString("product_id"));
        eventParams.put("Product Category", cartItem.optString("category"));
        eventParams.put("New Quantity", "" + quantity);
        CommonAnalyticsUtil.getInstance().trackEvent("Cart Item Quantity Change", eventParams);
        eventParams.clear();
    }


}
