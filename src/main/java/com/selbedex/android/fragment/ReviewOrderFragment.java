/*
 * Runs the order review step of checkout. It renders a cart JSON into price adjustment rows, the
 * total, a savings line and the first shipping address, and it wires the buttons for choosing an
 * address, adding an address and placing the order. Placing the order depends on the stored
 * "payment" preference: "cod" submits the order directly through ShoppingCartUtil with a
 * PlaceOrderCallback, while any other value packs the totals, address, COD adjustments and vcash
 * data into a Bundle for HomeActivity's payment screen. renderData sets the chosen address and the
 * savings fields that onClick later reads, and progressDialog5 is shared between placeOrderNewCart
 * and the callback that dismisses it.
 */
package com.selbedex.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.cart.CartViewFg;
import com.selbedex.android.listener.RenderDataListener;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.payment.PaymentActivity;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.ShoppingCartUtil;
import com.selbedex.android.util.SnackBar;
import com.selbedex.android.util.TypefaceHelper;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the review screen; it handles its own button clicks, and its state depends on
 * renderData having run on the current cart before any order is placed.
 */
@EvdezoInclude
public class ReviewOrderFragment extends SelbedexFragment implements View.OnClickListener {
    /**
     * Reported to analytics each time the fragment resumes with a live view.
     */
    public final static String SCREEN_NAME = "Review Order Page";
    /**
     * Checked by renderData together with a remote switch; renderData resets it to false once that
     * branch has run, so it affects one render only.
     */
    public static boolean updateViaAddForm;
    private LayoutInflater layoutInflater;
    /**
     * Replaced with the cart's "shipped_addresses" on every renderData call, so the value given to
     * a constructor only lasts until the first render.
     */
    private JSONArray shippedAddresses;
    /**
     * Static, so it is shared by every instance of this fragment; onClick refuses to place an
     * order or open payment while it is null.
     */
    private static JSONObject selectedAddress;
    /**
     * Read from "vcash_data" in renderData and read again from cartJson at payment time if still
     * null.
     */
    private JSONObject vcashData;
    private boolean prepaidAvailability;
    private boolean codAvailability;
    private JSONObject cartJson = null;
    /**
     * Overwritten in renderData from the "order_totalSave" preference, so the constructor value is
     * not what the summary shows.
     */
    private int totalSave = 0;
    private int totalSaveAdjCart = 0;
    /**
     * Savings from negative "Selbedex Credit" adjustments, rebuilt from zero on every render;
     * onClick may raise it to totalSaveAdjCart before it goes to payment.
     */
    private int totalSaveAdj;
    /**
     * Running sum of every adjustment value, both non-COD and COD; it is reset only when the
     * non-COD list has entries.
     */
    private int adjustmentSum;
    private int codAdjustmentTotal = 0;
    /**
     * Shown only after ShoppingCartUtil accepts the order request; every PlaceOrderCallback
     * outcome dismisses it if it exists.
     */
    ProgressDialog progressDialog5;
    /**
     * Index into shippedAddresses of the address on screen, handed to ChooseAddressFragment so it
     * can mark the current choice.
     */
    private int addressPosition;
    /**
     * Display text of the grand total, parsed into the "grandTotal" extra when going to payment.
     */
    private String grandTotalText;
    private RenderDataListener renderDataListener;
    private CartViewFg cartView;
    /**
     * Written only by setReloadOnChange, and only together with reloadJson.
     */
    private static boolean reloadOnChange = false;
    private static JSONObject reloadJson = null;
    /**
     * When true on resume, the fragment closes itself with a back press and clears the flag,
     * provided the "is_close_pdp" config value is "true", which is its default.
     */
    public static boolean isclose = false;

    /**
     * Keeps the cart view so that renderData can hand it the new cart when the add-form update
     * branch runs.
     */
    public ReviewOrderFragment(CartViewFg cartView, JSONObject cartJson, JSONArray shippedAddresses,
                               boolean codAvailability, boolean prepaidAvailability, String grandTotalText, int totalSaveAdjCart) {
        this.cartView = cartView;
        this.cartJson = cartJson;
        this.shippedAddresses = shippedAddresses;
        this.codAvailability = codAvailability;
        this.prepaidAvailability = prepaidAvailability;
        this.grandTotalText = grandTotalText;
        this.totalSaveAdjCart = totalSaveAdjCart;
    }

    /**
     * Keeps a listener that renderData notifies with the new cart in the add-form update branch.
     */
    public ReviewOrderFragment(RenderDataListener renderDataListener, JSONObject cartJson, JSONArray shippedAddresses,
                               boolean codAvailability, boolean prepaidAvailability, String grandTotalText, int totalSaveAdjCart) {
        this.renderDataListener = renderDataListener;
        this.cartJson = cartJson;
        this.shippedAddresses = shippedAddresses;
        this.codAvailability = codAvailability;
        this.prepaidAvailability = prepaidAvailability;
        this.grandTotalText = grandTotalText;
        this.totalSaveAdjCart = totalSaveAdjCart;
    }

    /**
     * Android needs this no-argument form to recreate the fragment; with it cartJson stays null,
     * so onViewCreated renders nothing.
     */
    public ReviewOrderFragment() {
    }


    public ReviewOrderFragment(JSONObject cart) {
        this.cartJson = cart;
    }

    public ReviewOrderFragment(JSONObject cart, int totalSave) {
        this.cartJson = cart;
        this.totalSave = totalSave;
    }

    public ReviewOrderFragment(JSONObject cart, boolean codAvailability, boolean prepaidAvailability) {
        this.cartJson = cart;
        this.codAvailability = codAvailability;
        this.prepaidAvailability = prepaidAvailability;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("ReviewOrderFragment", "onResume: ");
        // The close check runs before the view checks, so a pending close is acted on even when
        // the view is gone.
        if (isclose && AppConfig.getInstance().get("is_close_pdp", "true").equals("true")) {
            isclose = false;
            getActivity().onBackPressed();
        }
        if (getView() == null) {
            return;
        }
        // Screen tracking is skipped while the activity is missing or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;

        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.review_order, container, false);
        // Kept because renderData inflates adjustment rows with it, so renderData must not run
        // before onCreateView.
        layoutInflater = inflater;
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        TypefaceHelper.getInstance().setTypeface(container, "mon-reg.otf");
        AQuery $ = new AQuery(this.getView());


        // Coupon entry and continue-shopping controls from the shared cart layout are hidden on
        // this step.
        $.id(R.id.cart_view_coupon_code_layout).gone();
        $.id(R.id.cart_view_summary_and_controls_continue_shopping).gone();
        $.id(R.id.choose_new_address).clicked(this);
        $.id(R.id.add_new_address).clicked(this);
        $.id(R.id.cart_view_summary_and_controls_place_order).clicked(this);

        Log.d("TAG", "onViewCreated ========:" + cartJson);
        // Without a cart, the layout stays in its empty state until renderData is called from
        // outside.
        if (cartJson != null) {
            renderData(cartJson, view);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Review Order");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("TAG", "isVisibleToUser ::" + isVisibleToUser);
        if (isVisibleToUser) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Review Order");
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        Log.d("TAG", "getUserVisibleHint ::");
        return super.getUserVisibleHint();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d("TAG", "hidden ::" + hidden);
    }

    /**
     * Public so a caller can re-render with a fresh cart; a null rootView falls back to getView().
     * A JSONException stops the render partway, leaving the rows added so far in place.
     */
    public void renderData(JSONObject cartJson, View rootView) {
        if (rootView == null) {
            rootView = getView();
        }
        Log.d("TAG", "renderData::------->" + cartJson);
        if (cartJson != null) {

            AQuery $ = new AQuery(rootView);
            try {

                // Runs only after an address was added through the form and the remote switch,
                // which defaults to "false", is "true". The new cart is forwarded to the cart view
                // and the listener before this screen renders it.
                if (updateViaAddForm && AppConfig.getInstance().get("cart_page_ugly_fix", "false").equals("true")) {
                    Log.d("Nila", "updateViaAddForm");
                    cartView.renderData(cartJson, rootView);
                    if (renderDataListener != null) {
                        renderDataListener.onDataRender(cartJson);
                    }
                    Log.d("Nila", "updateViaAddForm-userAdresses: " + shippedAddresses);
                    updateViaAddForm = false;
                }

                shippedAddresses = cartJson.optJSONArray("shipped_addresses");
                JSONArray nonCodAdjustmentArray = cartJson.optJSONArray("non_cod_adjustments");

                ViewGroup nonCodAdjustmentLinearLayout = (ViewGroup) $.id(R.id.cart_view_adjustments).getView();
                // Cleared first so that a repeated render replaces the rows instead of appending
                // to them.
                nonCodAdjustmentLinearLayout.removeAllViews();

                // The preference must hold an integer string; parseInt throws
                // NumberFormatException otherwise, and the JSONException catch below does not
                // handle that.
                String totalSavings = SharedPref.getInstance().getPrefString("order_totalSave");
                totalSave = Integer.parseInt(totalSavings);
                totalSaveAdj = 0;

                // A missing or empty non-COD list falls to the else branch, which adds one empty
                // placeholder row.
                if (nonCodAdjustmentArray != null && nonCodAdjustmentArray.length() > 0) {
                    adjustmentSum = 0;
                    for (int i = 0; i < nonCodAdjustmentArray.length(); i++) {
                        JSONObject adjustmentJson = nonCodAdjustmentArray.optJSONObject(i);


                        View codView = this.layoutInflater.inflate(R.layout.partial_cart_view_adjustments_new, nonCodAdjustmentLinearLayout, false);
                        AQuery codQuery = new AQuery(codView);
                        Log.d("Address", "adjustmentJson:" + adjustmentJson);
                        // getString throws JSONException when "label" is missing, which ends the
                        // whole render; the COD loop uses optString instead.
                        codQuery.id(R.id.cart_view_adjustment_label).text(adjustmentJson.getString("label"));

                        String str = adjustmentJson.optString("value_amount");
                        // A negative "Selbedex Credit" adjustment counts toward savings only when no
                        // positive totalSaveAdjCart was passed in. For example, a value of "-50"
                        // adds 50 to totalSaveAdj.
                        if (Integer.parseInt(str.trim()) < 0 && adjustmentJson.getString("label").contains("Selbedex Credit")) {
                            if (totalSaveAdjCart <= 0) {
                                totalSaveAdj += (Integer.parseInt(str.trim())) * (-1);
                            }
                        }

                        // "value_amount" must parse as an integer after trimming; for example, "
                        // -50" adds -50.
                        adjustmentSum = adjustmentSum + Integer.parseInt(str.trim());
                        codQuery.id(R.id.cart_view_adjustment_value).text(str);

                        nonCodAdjustmentLinearLayout.addView(codView);

                    }
                } else {
                    // The placeholder is inflated without filling in any text, so it shows
                    // whatever the layout holds by default.
                    View codView = this.layoutInflater.inflate(R.layout.partial_cart_view_adjustments_new, nonCodAdjustmentLinearLayout, false);
                    nonCodAdjustmentLinearLayout.addView(codView);
                }

                // COD rows are appended to the same container, after the non-COD rows.
                JSONArray codAdjustments = cartJson.optJSONArray("cod_adjustments");

                if (codAdjustments != null && codAdjustments.length() > 0) {
                    codAdjustmentTotal = 0;
                    for (int i = 0; i < codAdjustments.length(); i++) {
                        JSONObject adjustmentJson = codAdjustments.optJSONObject(i);


                        View codView = this.layoutInflater.inflate(R.layout.partial_cart_view_adjustments_new, nonCodAdjustmentLinearLayout, false);
                        AQuery codQuery = new AQuery(codView);

                        codQuery.id(R.id.cart_view_adjustment_label).text(adjustmentJson.optString("label"));

                        String str = adjustmentJson.optString("value_amount");
                        // A COD credit counts only while totalSaveAdj is still zero. For example,
                        // a non-COD credit of -50 gives 50, and a COD credit of -30 is then
                        // skipped; with no non-COD credit, -30 gives 30 and a second COD credit of
                        // -20 is skipped.
                        if (Integer.parseInt(str.trim()) < 0 && adjustmentJson.optString("label").contains("Selbedex Credit")) {
                            if (totalSaveAdj <= 0) {
                                totalSaveAdj += (Integer.parseInt(str.trim())) * (-1);
                            }
                        }

                        adjustmentSum = adjustmentSum + Integer.parseInt(str.trim());
                        codQuery.id(R.id.cart_view_adjustment_value).text(str);
                        TextView tv1 = ((TextView) codView.findViewById(R.id.cart_view_adjustment_value));
                        TextView tv2 = ((TextView) codView.findViewById(R.id.cart_view_adjustment_label));
                        TypefaceHelper.getInstance().setTypeface(tv1, "mon-reg.otf");
                        TypefaceHelper.getInstance().setTypeface(tv2, "mon-reg.otf");
                        nonCodAdjustmentLinearLayout.addView(codView);
                    }
                }
                $.id(R.id.cart_view_enable_coupon_code).visible();


                String nolocationStringTotal = cartJson.optString("total");
                // "total" must have at least two whitespace-separated tokens with an integer
                // second token; for example, "Rs. 1,299" splits into "Rs." and "1,299", which
                // gives 1299.
                String totalValue = nolocationStringTotal.split("\\s++")[1].replaceAll(",", "").trim();
                int totalValueInt = Integer.parseInt(totalValue);

                $.id(R.id.cart_view_summary_total_value).text("" + totalValueInt);

                // optInt gives 0 when "grand_total_amount" is missing.
                int grandTotalInt = cartJson.optInt("grand_total_amount");
                $.id(R.id.cart_view_summary_cart_value_value).text("Rs. " + DisplayUtils.getFormattedCount(grandTotalInt));
                Log.d("CODPAY", "Review-totalSave: " + totalSave);
                Log.d("CODPAY", "Review-totalSaveAdj: " + totalSaveAdj);
                Log.d("CODPAY", "Review-totalSaveAdjCart: " + totalSaveAdjCart);

                // Hidden only when the base and both adjusted sums are all zero or less. Otherwise
                // the credit savings win over the cart savings; for example, totalSave 100 with
                // totalSaveAdj 50 shows "Rs. 150".
                if (totalSave <= 0 && totalSave + totalSaveAdj <= 0 && totalSave + totalSaveAdj + totalSaveAdjCart <= 0)
                    $.id(R.id.cart_view_summary_save).gone();
                else if (totalSaveAdj > 0)
                    $.id(R.id.cart_view_summary_save_value).text("Rs. " + DisplayUtils.getFormattedCount(totalSave + totalSaveAdj));
                else if (totalSaveAdjCart > 0)
                    $.id(R.id.cart_view_summary_save_value).text("Rs. " + DisplayUtils.getFormattedCount(totalSave + totalSaveAdjCart));
                else
                    $.id(R.id.cart_view_summary_save_value).text("Rs. " + DisplayUtils.getFormattedCount(totalSave));

                $.id(R.id.cart_view_pincode_container).visibility(View.GONE);


                // The button label follows the same "payment" preference that onClick uses to pick
                // the COD or prepaid path.
                if (SharedPref.getInstance().getPrefString("payment").equals("cod")) {
                    $.id(R.id.cart_view_summary_and_controls_place_order).text("PLACE ORDER IN COD");
                } else {
                    $.id(R.id.cart_view_summary_and_controls_place_order).text("PROCEED TO PAYMENT");
                }

                // One address hides the chooser and two show it; zero, three or more addresses
                // leave it as it was before.
                if (shippedAddresses != null && shippedAddresses.length() == 1) {
                    Log.d("Address", "addresses-length == 1");
                    $.id(R.id.choose_new_address).getTextView().setAlpha(0.5f);
                    $.id(R.id.choose_new_address).clickable(false);
                    $.id(R.id.choose_new_address).gone();
                } else if (shippedAddresses != null && shippedAddresses.length() == 2) {
                    $.id(R.id.choose_new_address).getTextView().setAlpha(1);
                    $.id(R.id.choose_new_address).clickable(true);
                    $.id(R.id.choose_new_address).visible();
                }
                // Each render resets the choice to the first address, so a pick made before a
                // re-render is lost.
                addressPosition = 0;
                if (shippedAddresses != null) {
                    selectedAddress = shippedAddresses.optJSONObject(0);
                }
                // Returns early when there are no addresses, leaving selectedAddress null or at
                // the value just set.
                updatePrimaryAddress(0);

                vcashData = cartJson.optJSONObject("vcash_data");

                Log.d("Credits","vcashData"+vcashData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A null json is ignored completely, so the flag cannot change without a new JSON to go with
     * it.
     */
    public static void setReloadOnChange(boolean bool, JSONObject json) {
        Log.d("JSON", "setreloadOnChange-before :: bool" + bool + "::" + reloadOnChange + "::" + json);
        if (json != null) {
            Log.d("JSON", "Inside reloadJson != null");
            reloadOnChange = bool;
            reloadJson = json;
        }

        Log.d("JSON", "setreloadOnChange-after" + reloadOnChange);
    }

    /**
     * Shows the address at position and makes it the order's address. The position must be a valid
     * index: out of range, optJSONObject gives null and the first optString call throws.
     */
    public void updatePrimaryAddress(int position) {
        Log.d("CreditsDialog", "updatePrimaryAddress-called-position: "+position+" ::"+shippedAddresses);

        if(shippedAddresses == null || shippedAddresses.length() == 0)
            return;

        addressPosition = position;
        selectedAddress = shippedAddresses.optJSONObject(position);

        AQuery $ = new AQuery(getView());
        JSONObject address_obj = shippedAddresses.optJSONObject(position);
        Log.d("CreditsDialog", "address_obj: "+address_obj);

        String firstName = address_obj.optString("firstname");
        // optString returns JSON null as the text "null", so that text is treated as empty here,
        // as for the last name.
        if (firstName != null && !firstName.equals("null") && firstName.length() > 0)
            $.id(R.id.first_name).text(firstName).visible();
        else
            $.id(R.id.first_name).getTextView().setVisibility(View.GONE);

        String lastName = address_obj.optString("lastname");
        if (lastName != null && !lastName.equals("null") && lastName.length() > 0)
            $.id(R.id.last_name).text(lastName).visible();
        else
            $.id(R.id.last_name).getTextView().setVisibility(View.GONE);

        String addressLine = address_obj.optString("address1");
        // An empty address1 leaves the previous address's line on screen, because the text is not
        // cleared.
        if (addressLine != null && addressLine.length() > 0)
            $.id(R.id.address_line).text(address_obj.optString("address1"));

        String landMark = address_obj.optString("landmark");
        Log.d("Address", "landmark" + landMark);
        // A missing or "null" landmark, or one that already contains "N/A", is shown as "Landmark:
        // N/A".
        if (landMark != null && !landMark.equals("null") && landMark.length() > 0 && !landMark.contains("N/A"))
            $.id(R.id.landmark).text(landMark);
        else {
            Log.d("Address", "landmark null case");
            Log.d("Address", "landmark" + landMark);
            $.id(R.id.landmark).text("Landmark: N/A");
        }

        String addCity = address_obj.optString("city");
        if (addCity != null)
            $.id(R.id.address_city).text(DisplayUtils.capitalizeText(addCity));

        String addState = address_obj.optString("state");
        if (addState != null)
            $.id(R.id.address_state).text(DisplayUtils.capitalizeText(addState));

        String addzipCode = address_obj.optString("zipcode");
        if (addzipCode != null)
            $.id(R.id.address_pincode).text(addzipCode);

        String addPhone = address_obj.optString("phone");
        if (addPhone != null)
            $.id(R.id.address_phone).text("Ph: " + addPhone);

        String addAlterPhone = address_obj.optString("alternative_phone");
        if (addAlterPhone != null) {
            // An alternate phone that is empty or "null" hides the row; otherwise it is shown with
            // an "Alt Ph: " prefix.
            if (addAlterPhone.equals("null") || addAlterPhone.equals(""))
                $.id(R.id.address_alternate_phone).gone();
            else
                $.id(R.id.address_alternate_phone).text("Alt Ph: " + addAlterPhone);
        } else
            $.id(R.id.address_alternate_phone).gone();

        // Marks the shown address as the selected one.
        ImageUtil.loadImage((ImageView) $.id(R.id.review_order_enable_1).getView(), R.drawable.quiz_selected_tick);

    }


    /**
     * Shows the coupon form when the argument is true and hides it otherwise.
     */
    private void toggleCouponForm(boolean shouldShowForm) {
        AQuery $ = new AQuery(getView());
        if (shouldShowForm) {
            $.id(R.id.cart_view_coupon_form).visible();
        } else {
            $.id(R.id.cart_view_coupon_form).gone();
        }
    }


    @Override
    public void onClick(View v) {
        Log.d("CreditsDialog", "inside review_order_onClick");
        switch (v.getId()) {

            case R.id.cart_view_enable_coupon_code:
                ((HomeActivity) getActivity()).showClickIndication(v);
                // Flips the form: when it is currently gone, true is passed and the form is shown.
                toggleCouponForm(getView().findViewById(R.id.cart_view_coupon_form).getVisibility() == View.GONE);
                break;
            case R.id.cart_view_summary_and_controls_place_order:
                Log.e("ADDRESS", "address" + selectedAddress);

                // "cod" places the order here; any other stored value goes to the payment screen.
                if (SharedPref.getInstance().getPrefString("payment").equals("cod")) {
                    if (selectedAddress == null) {
                        Toast.makeText(getActivity(), "Please choose the address again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The analytics event is sent right after the request is started, not after
                    // the order succeeds.
                    placeOrderNewCart(selectedAddress);
                    Map<String, String> customEventMap = new HashMap<>();
                    customEventMap.put("PAYMTENT_MODE", "COD");
                    CommonAnalyticsUtil.getInstance().trackEvent("CART_SECONDPAGE", customEventMap);
                } else {
                    Log.d("CreditsDialog", "inside review_order_summary_place_order");
                    if (selectedAddress == null) {
                        Toast.makeText(getActivity(), "Please choose the address again", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Log.d("CODPAY", "totalSaveAdj-1 " + totalSaveAdj);
                    Log.d("CODPAY", "totalSaveAdjCart-1 " + totalSaveAdjCart);

                    // Keeps the larger of the two savings figures, for example 30 against 50 gives
                    // 50. The field itself changes, so the larger value stays for later taps.
                    totalSaveAdj = (totalSaveAdj > totalSaveAdjCart) ? totalSaveAdj : totalSaveAdjCart;


                    Log.d("CODPAY", "totalSaveAdj-2 " + totalSaveAdj);
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    Bundle bundle = new Bundle();

                    // Covers a render that did not reach the vcash step.
                    if(vcashData == null)
                        vcashData = cartJson.optJSONObject("vcash_data");

                    Log.d("Credits","ReviewOrderFrag-vCashJson : "+vcashData);

                    JSONArray codAdjustments = cartJson.optJSONArray("cod_adjustments");
                    String nolocationStringTotal = cartJson.optString("total");
                    // Uses the same "total" parsing as renderData, with the same input needs.
                    String totalValue = nolocationStringTotal.split("\\s++")[1].replaceAll(",", "").trim();
                    int totalValueInt = Integer.parseInt(totalValue);
                    int grandTotalInt = cartJson.optInt("grand_total_amount");

                    bundle.putBoolean("codAvailability", codAvailability);
                    bundle.putBoolean("prepaidAvailability", prepaidAvailability);
                    bundle.putString("selectedAddress", selectedAddress.toString());
                    // Empty JSON text stands in for missing data, so the payment screen always
                    // receives strings that parse.
                    bundle.putString("codAdjustments", codAdjustments != null ? codAdjustments.toString() : new JSONArray().toString());
                    bundle.putString("vCashJson", vcashData != null ? vcashData.toString() : new JSONObject().toString());

                    // "cartTotal" carries grand_total_amount, which is 0 when that key is missing.
                    bundle.putInt("cartTotal", grandTotalInt);
                    bundle.putInt("totalSave", totalSave);
                    bundle.putInt("totalSaveAdj", totalSaveAdj);
                    // With no grand total text, the "grandTotal" extra is left out of the bundle.
                    if (grandTotalText != null) {
                        if (grandTotalText.contains("Rs. ")) {
                            // The amount after the first space is used, with all commas removed.
                            // For example, "Rs. 1,299" gives 1299. Text without "Rs. " is parsed
                            // whole as an integer.
                            String finaltotal1 = grandTotalText.split(" ")[1];
                            bundle.putInt("grandTotal", Integer.parseInt(finaltotal1.replaceAll(",", "")));
                        } else {
                            // This branch requires a plain integer with no commas, or parseInt
                            // throws.
                            bundle.putInt("grandTotal", Integer.parseInt(grandTotalText));
                        }

                    }
                    intent.putExtras(bundle);

                    Map<String, String> customEventMap = new HashMap<>();
                    customEventMap.put("PAYMTENT_MODE", "PREPAID");
                    CommonAnalyticsUtil.getInstance().trackEvent("CART_SECONDPAGE", customEventMap);

                    ((HomeActivity) getActivity()).showPaymentScreen(bundle);
                }
                break;
            case R.id.choose_new_address:
                Log.d("Tomas", "inside choose address");
                // Hands over the address list, this fragment and the current index for the address
                // chooser.
                ChooseAddressFragment addressFrag = new ChooseAddressFragment(shippedAddresses, ReviewOrderFragment.this, addressPosition);
                DisplayUtils.showFragment(getActivity(), addressFrag, "Choose Shipping Address");
                break;
            case R.id.add_new_address:
                Log.d("CreditsDialog", "Adding new Address called");
                // The form receives this fragment so it can refer back to this screen.
                AddressFormFragment addressForm = new AddressFormFragment(ReviewOrderFragment.this);
                DisplayUtils.showFragment(getActivity(), addressForm, "address_entry");
                break;
        }

    }

    /**
     * Sends analytics for the submit, then asks ShoppingCartUtil to place the order with a
     * callback that routes the outcome. The progress dialog, which can be cancelled, appears only
     * when that call returns true.
     */
    public void placeOrderNewCart(JSONObject selectedAddress) {
        String paymentType = SharedPref.getInstance().getPrefString("payment");
        // The flags mean no cart order, no COD flag and tracking on; the callback only stores
        // them.
        PlaceOrderCallback callback = new PlaceOrderCallback(false, false, true);

        String orderId = SharedPref.getInstance().getPrefString("order");
        GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submit Clicked", orderId);

        Map<String, String> eventValues = new HashMap<>();
        eventValues.put("buy_submit_order", orderId);
        CommonAnalyticsUtil.getInstance().trackEvent("Buy Submit", eventValues);

        if (ShoppingCartUtil.placeOrderNewCart(selectedAddress, true, callback, getActivity())) {
            Log.d("CODPAY", "placeOrderNewCart-success");
            progressDialog5 = ProgressDialog.show(getActivity(), "", "Placing Order..", true, true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ReviewOrderFragment", "onCreate: ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only logs; nothing is written to outState.
        Log.i("ReviewOrderFragment", "onSaveInstanceState: ");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("ReviewOrderFragment", "onAttach: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("ReviewOrderFragment", "onDetach: ");
    }

    /**
     * Receives the place-order response. Failures and errors dismiss the dialog and show a retry
     * toast, while a success goes to showerrormessage and then on to HomeActivity.
     */
    @EvdezoInclude
    class PlaceOrderCallback implements CallbackWrapperStack.CallbackWrapper {

        private boolean cartOrder;
        private boolean codEnabled;
        private boolean trackOrder;
        /**
         * Stays null when the response does not parse, so the result intent is sent without
         * "payment_json".
         */
        JSONObject responseJson;

        public PlaceOrderCallback(boolean cartOrder, boolean codEnabled, boolean trackOrder) {
            this.cartOrder = cartOrder;
            this.codEnabled = codEnabled;
            this.trackOrder = trackOrder;
        }

        @Override
        public void onFailed(Request request, int code) {
            if (progressDialog5 != null) {
                progressDialog5.dismiss();
            }
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Could not place the order. Please try again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSucess(Request request, String jsonStr, int code, Properties properties) {
            if (jsonStr != null) {
                Log.d("CODPAY", "PaymentCallbackListener-callback-placeOrder");
            }

            Log.d("CheckCod", "Already stored order: " + SharedPref.getInstance().getPrefString("order"));

            Log.d("Card", "placeOrder-callback-jsonStr: " + jsonStr);
            try {
                // New Relic's wrapper parses the response text into a JSONObject.
                responseJson = JSONObjectInstrumentation.init(jsonStr);
                // A missing "order_success" key counts as success.
                boolean orderSuccess = responseJson.optBoolean("order_success", true);
                // Stops here when the rejection banner was shown or the screen has gone; the
                // dialog is already dismissed in that case.
                if (showerrormessage(orderSuccess)) return;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (progressDialog5 != null) {
                progressDialog5.dismiss();
            }
            // Reports the order as a COD payment result, with the parsed response attached when
            // there is one.
            Intent intent = new Intent();
            intent.putExtra("payment_type", "cod");
            if(responseJson != null)
                intent.putExtra("payment_json", responseJson.toString());
            // Skipped when the fragment has been detached.
            if (getActivity() != null)
                ((HomeActivity) getActivity()).handlePaymentResult(intent, false);
        }

        @Override
        public void onError(Request request, String error, String message, int code) {
            if (progressDialog5 != null) {
                progressDialog5.dismiss();
            }
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Could not place the order. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when it showed the rejection banner, or the screen was already gone. That
     * happens only for a failed order while the remote "uglyfix-102" switch is "true", which is
     * its default. Otherwise the caller carries on as for a success.
     */
    public boolean showerrormessage(boolean orderSuccess) {

        // Remains false for successful orders and when the switch is off, telling the caller to
        // continue.
        boolean flag = false;

        // Order was rejected: offer a way back to the cart
        if (!orderSuccess && AppConfig.getInstance().get("uglyfix-102", "true").equals("true")) {
            // Dismissed before the view check, so the dialog closes even when the screen has gone.
            if (progressDialog5 != null) {
                progressDialog5.dismiss();
            }
            // A response that arrives after the user left the screen has nowhere to show it.
            if (getView() == null || getActivity() == null) return true;
            Map<String, String> eventMap = new HashMap<>();

            // Stays until dismissed and is anchored to the place-order button; its action tracks a
            // click and goes back to the cart with a back press.
            Snackbar cartChangedSnackbar =
                    Snackbar.make(getView().findViewById(R.id.cart_view_summary_and_controls_place_order), "some items can't be delivered to your location. Remove the items  and try again.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("GO TO CART", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map<String, String> actionEventMap = new HashMap<>();
                                    actionEventMap.put("action", "click");
                                    actionEventMap.put("mode", "cod");
                                    CommonAnalyticsUtil.getInstance().trackEvent("GO_TO_CART", actionEventMap);

                                    if (getActivity() != null)
                                        getActivity().onBackPressed();

                                }
                            });
            // Styling is applied through the SnackBar helper after the banner is built.
            SnackBar.setActionTextColor(cartChangedSnackbar, getActivity());
            SnackBar.setMessageTextSize(cartChangedSnackbar, getActivity(), 10);
            cartChangedSnackbar.show();

            // Tracks the banner being shown, separately from its action click.
            eventMap = new HashMap<>();
            eventMap.put("action", "shown");
            eventMap.put("mode", "cod");
            CommonAnalyticsUtil.getInstance().trackEvent("GO_TO_CART", eventMap);

            View snackBarView = cartChangedSnackbar.getView();
            // The background is set on the banner's own view after show(), using the app's colour
            // resource.
            snackBarView.setBackgroundColor(
                    getActivity().getResources().getColor(R.color.snack_bar_background));
            SnackBar.setMessageTextColor(cartChangedSnackbar, getActivity());

            final Button snackbaraction = (Button) snackBarView.findViewById(R.id.snackbar_action);
            // Replaces the action text set in setAction, with a trailing space added.
            snackbaraction.setText("GO TO CART ");

            flag = true;
        }

        return flag;
    }

}
