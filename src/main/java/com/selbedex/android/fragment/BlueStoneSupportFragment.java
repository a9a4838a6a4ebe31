/*
 * Builds the variant picker and checkout step for one product, working from data already held in
 * memory. onViewCreated fills in the image and title, adds one spinner per variant dimension, and
 * shows the checkout section chosen by checkoutType. Each spinner change rebuilds a key from every
 * spinner's current item and looks that key up in the product's variants data, which drives the
 * price and breakup shown. onClick resolves the same key to a variant id, then either opens the
 * cart or sends a JSON request with this fragment as its callback. onSucess handles the reply. All
 * of this depends on product and extraOptions, which only the two-argument constructor sets.
 */
package com.selbedex.android.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.SizeOption;
import com.selbedex.android.model.VariantData;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a jewellery product: one spinner per variant dimension, a live price and breakup, and
 * one of three checkout actions. Every method first asks EvdezoCrashReporter for a patch; when one
 * exists, it runs instead of the body. The lookup key is the name string plus the parameter types,
 * so the private methods that share the name "a" are told apart only by their parameter lists.
 */
@EvdezoInclude
public class BlueStoneSupportFragment extends SelbedexFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, CallbackWrapperStack.CallbackWrapper {

    /**
     * Taken from productFragment.product in the two-argument constructor; it supplies the image,
     * title, sizes, variants data and slug used by every step below.
     */
    Product product;
    ProductDetailsFragment productFragment;
    LayoutInflater inflater;
    /**
     * 0 shows the call-to-buy form, 1 the home-try form, and any other value the buy button; only
     * onViewCreated reads it.
     */
    int checkoutType;
    /**
     * Maps each option name to its values and is taken from the product once. Its key iteration
     * order sets both the spinner order in addSpinners and the part order of the key built in
     * getSelectedVariantKey; these agree because both walk this same map instance.
     */
    HashMap<String, ArrayList<String>> extraOptions;

    /**
     * Leaves every field unset, and onViewCreated reads product, so only an instance built with
     * the two-argument constructor can render.
     */
    public BlueStoneSupportFragment() {
    }

    /**
     * productFragment must be non-null and already hold its product, since product and
     * extraOptions are read from it right away.
     */
    public BlueStoneSupportFragment(ProductDetailsFragment productFragment, int checkoutType) {
        this.productFragment = productFragment;
        this.checkoutType = checkoutType;
        this.product = productFragment.product;
        this.extraOptions = product.getExtraVariantOptions();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null) {
            view = (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
        } else {
            // Inflated without attaching to container; the fragment manager adds the returned view
            // itself.
            view = inflater.inflate(R.layout.fragment_blue_stone_support, container, false);
            AQuery aq = new AQuery(view);
            this.inflater = inflater;
            // The layout's initial loading indicator is hidden at once, because nothing on this
            // screen waits on a fetch before showing content.
            aq.id(R.id.feed_view_initial_loading).gone();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
        } else {
            super.onViewCreated(view, savedInstanceState);
            // getView() is the view returned by onCreateView, so this wraps the same view as the
            // view argument.
            AQuery aq = new AQuery(getView());
            Log.w("ProductImage", product.getImage());
            aq.id(R.id.bluestone_item_image).image(product.getImage());
            aq.id(R.id.bluestone_product_title).text(product.getTitle());
            // Adds the spinners. Their selection callbacks, not this method, fill in the price and
            // breakup.
            addSpinners((ViewGroup) aq.id(R.id.bluestone_filters).getView());
            if (checkoutType == 0) {
                aq.id(R.id.partial_call_to_buy).visible();
                aq.id(R.id.submit_in_call_to_buy).clicked(this);
            } else if (checkoutType == 1) {
                aq.id(R.id.partial_home_try).visible();
                aq.id(R.id.submit_in_home_try).clicked(this);
            } else {
                aq.id(R.id.buy_in_blue).visible();
                aq.id(R.id.buy_in_blue).clicked(this);
            }

        }
    }


    /**
     * Adds the Size spinner first and then one spinner per extra option, each preselected from the
     * product's selected variant. That variant's key is split on '_' and its parts are used in
     * order through i. For key "7_Gold" with one extra option, Size gets indexOf("7") and the
     * option gets indexOf("Gold"). With no selected variant, every spinner starts at position 0.
     */
    private void addSpinners(ViewGroup v) {
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "a", ViewGroup.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
        } else {
            String[] variantKeys = {};
            if (product.getSelectedVariantData() != null) {
                variantKeys = product.getSelectedVariantData().getVariantKey().split("_");
            }
            // Size choices are the option names, in the order getSizes returns them.
            SizeOption[] sizes = product.getSizes();
            ArrayList<String> sizeList = new ArrayList<String>();
            for (SizeOption s : sizes) {
                sizeList.add(s.getName());
            }

            int i = 0;
            if (variantKeys.length == 0) {
                addSpinner(v, "Size", sizeList, 0);
            } else {
                addSpinner(v, "Size", sizeList, sizeList.indexOf(variantKeys[i++]));
            }
            for (String key : extraOptions.keySet()) {

                if (variantKeys.length == 0) {
                    addSpinner(v, key, extraOptions.get(key), 0);
                } else {
                    // i carries on from the Size step, so the selected key needs at least one part
                    // per spinner, in the same order as extraOptions iterates.
                    addSpinner(v, key, extraOptions.get(key), extraOptions.get(key).indexOf(variantKeys[i++]));
                }

            }
        }
    }

    /**
     * Builds one horizontal row with a label and a spinner and appends it to v. Both have zero
     * width and weight 3, so they split the row evenly. The spinner's tag is key, which is how
     * getSelectedVariantKey finds it again. selected must be a position within values.
     */
    private void addSpinner(ViewGroup v, String key, ArrayList<String> values, int selected) {
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "a", ViewGroup.class, String.class, ArrayList.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v, key, values, selected}).toPatchJoinPoint());
        } else {
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            TextView tv = new TextView(getActivity());
            // 10dp is converted to pixels because the size is set in COMPLEX_UNIT_PX.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(getActivity(), 10f));
            String label = key.replaceAll("_", " ");
            // For example, "metal_purity" becomes "metal purity" and then "Metal purity". key must
            // be non-empty, because its first character is taken.
            tv.setText(label.substring(0, 1).toUpperCase() + label.substring(1, label.length()));
            TableRow.LayoutParams tllp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f);
            tv.setLayoutParams(tllp);
            tv.setPadding(10, 10, 30, 10);
            ll.addView(tv);
            LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(llp2);
            ll.setPadding(3, 0, 0, 0);
            Spinner sizeSpinner = new Spinner(getActivity());
            sizeSpinner.setTag(key);
            sizeSpinner.setBackgroundResource(R.drawable.rectangle_edit_text2);
            // The spinner gets a fresh params object, since the earlier one is already attached to
            // the label.
            tllp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f);
            sizeSpinner.setLayoutParams(tllp);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_item, values);
            spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            sizeSpinner.setAdapter(spinnerAdapter);
            sizeSpinner.setSelection(selected);
            ll.addView(sizeSpinner);
            v.addView(ll);
            // Set once the row is in v: the selection is reported at layout, when every spinner
            // that getSelectedVariantKey looks up is there (a host that reports it at once would
            // otherwise find the later spinners missing).
            sizeSpinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * Runs for whichever spinner changed, but rebuilds the key from all spinners, so it does not
     * matter which one fired.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "onItemSelected", AdapterView.class, View.class, int.class, long.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parent, view, position, id}).toPatchJoinPoint());
        } else {
            View v = getView();
            String selectedVariantKey = getSelectedVariantKey(v);
            // Check if valid variant is selected
            if (selectedVariantKey.split("_").length == extraOptions.size() + 1) {
                // Example with one extra option: "7_Gold_" splits into 2 parts, because split
                // drops the trailing empty part. That equals 1 + 1, so the lookup uses "7_Gold"
                // with the last '_' cut off. A value that itself contains '_' adds parts, and then
                // the shown price is left as it was.
                VariantData variantData = getVariantData(selectedVariantKey.substring(0, selectedVariantKey.length() - 1));
                if (variantData != null) {
                    ((TextView) v.findViewById(R.id.price_in_bluestone)).setText("Rs. " + variantData.getPrice());
                    // The struck-through original price appears only when it differs from the
                    // current price. Otherwise the view is hidden, so a value from an earlier
                    // variant does not remain.
                    if (variantData.getPrice() == variantData.getOriginalPrice()) {
                        v.findViewById(R.id.original_price_in_bluestone).setVisibility(View.GONE);
                    } else {
                        TextView originalPriceView = (TextView) v.findViewById(R.id.original_price_in_bluestone);
                        originalPriceView.setVisibility(View.VISIBLE);
                        originalPriceView.setText("Rs. " + variantData.getOriginalPrice());
                        // The flag is ORed in so the view's other paint flags are kept.
                        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // With no breakup, the breakup text from the previous variant stays on screen.
                    HashMap<String, Integer> priceBreakUp = variantData.getPriceBreakUp();
                    if (priceBreakUp != null) {
                        // Entries whose text is "0" are skipped. Example: {Gold=5000, Stone=0}
                        // builds "Gold : Rs. 5000 , ", and the cut below leaves "Gold : Rs. 5000
                        // ". Entry order follows the map's iteration order.
                        String priceBreakupString = "";
                        for (String key : priceBreakUp.keySet()) {
                            if (!"0".equals(priceBreakUp.get(key).toString())) {
                                priceBreakupString += key + " : Rs. " + priceBreakUp.get(key).toString() + " , ";
                            }
                        }
                        TextView p = (TextView) v.findViewById(R.id.price_break_up);
                        // Drop the trailing separator when there is one
                        if (priceBreakupString.length() >= 2) {
                            p.setText(priceBreakupString.substring(0, priceBreakupString.length() - 2));
                        } else {
                            p.setText(priceBreakupString);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the exact key in the product's variants data and returns null when no variant has
     * it. Both callers check for null before use.
     */
    private VariantData getVariantData(String key) {
        VariantData data = null;
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "a", String.class);
        if (patch != null) {
            data = (VariantData) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{key}).toPatchJoinPoint());
        } else {
            data = (VariantData) product.getVariantsData().get(key);
        }
        return data;
    }

    /**
     * Without a patch nothing happens, and the last shown price stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "onNothingSelected", AdapterView.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parent}).toPatchJoinPoint());
        }
    }

    /**
     * One handler serves all three buttons. The variant is resolved from the spinners before the
     * button is looked at. If the current key matches no variant, the click does nothing and shows
     * no message.
     */
    @Override
    public void onClick(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
        } else {
            String selectedVariantKey = getSelectedVariantKey(getView());
            VariantData data = getVariantData(selectedVariantKey.substring(0, selectedVariantKey.length() - 1));
            if (data != null) {
                String variantId = data.getVariantId();
                switch (v.getId()) {
                    // The activity is cast to HomeActivity, so this button works only under that
                    // activity; the cart is opened with the chosen variant's id.
                    case R.id.buy_in_blue: {
                        ((HomeActivity) getActivity()).showCart(variantId);
                        Log.w("selectedVariant", variantId);
                        break;
                    }
                    case R.id.submit_in_call_to_buy: {
                        String name = ((EditText) getView().findViewById(R.id.person_name)).getText().toString();
                        String phone = ((EditText) getView().findViewById(R.id.person_mobile_no)).getText().toString();
                        // Only lengths are checked: the name needs at least 3 characters and the
                        // phone exactly 10, whether or not they are digits.
                        if (name.length() >= 3 && phone.length() == 10) {
                            Properties headers = new Properties();
                            JSONObject json = new JSONObject();

                            try {
                                // The stored email preference is converted with toString(), so it
                                // must already be set when this form is submitted.
                                json.put("email", SharedPref.getInstance().getPref("email").toString());
                                json.put("checkout_type", "call_to_buy");
                                json.put("variant_id", variantId);
                                json.put("name", name);
                                json.put("phone", phone);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            headers.setProperty("Content-Type", "application/json");
                            // The body is the JSON text and the path is built from the product
                            // slug. This fragment is the callback, so the reply arrives in
                            // onSucess, onFailed or onError.
                            HttpClientHelper.getInstance().request(1,
                                    "shopping_cart/" + product.getSlug() + "/call_to_buy_or_home_trial.json", headers, json.toString(), this);
                            // The loading view is shown once the request call returns; onSucess
                            // hides it again.
                            getView().findViewById(R.id.bluestone_loading).setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getActivity(), "Please enter the valid data", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                    case R.id.submit_in_home_try: {
                        String name = ((EditText) getView().findViewById(R.id.person_name_for_home_try)).getText().toString();
                        String phone = ((TextView) getView().findViewById(R.id.person_mobile_no_for_home_try)).getText().toString();
                        String city = ((TextView) getView().findViewById(R.id.city_for_home_try)).getText().toString();
                        // Same rules as the call-to-buy form, plus a city of at least 3
                        // characters, which is also added to the body.
                        if (name.length() >= 3 && city.length() >= 3 && phone.length() == 10) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("email", SharedPref.getInstance().getPref("email").toString());
                                json.put("checkout_type", "home_trial");
                                json.put("variant_id", variantId);
                                json.put("name", name);
                                json.put("phone", phone);
                                json.put("city", city);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Properties headers = new Properties();
                            headers.setProperty("Content-Type", "application/json");
                            HttpClientHelper.getInstance().request(1,
                                    "shopping_cart/" + product.getSlug() + "/call_to_buy_or_home_trial.json", headers, json.toString(), this);
                            getView().findViewById(R.id.bluestone_loading).setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getActivity(), "Please enter the valid data", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Joins the selected item of the Size spinner and of each option spinner, each followed by
     * '_', for example "7_Gold_". Callers cut the trailing '_' before the lookup. Every tagged
     * spinner must already be in v, because findViewWithTag returns null for a missing tag.
     */
    private String getSelectedVariantKey(View v) {
        String selectedVariantKey = "";
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "a", View.class);
        if (patch != null) {
            selectedVariantKey = (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
        } else {
            selectedVariantKey = ((Spinner) v.findViewWithTag("Size")).getSelectedItem().toString() + "_";
            for (String key : extraOptions.keySet()) {
                selectedVariantKey += ((Spinner) v.findViewWithTag(key)).getSelectedItem().toString() + "_";
            }
        }
        return selectedVariantKey;
    }

    @Override
    public void onFailed(Request request, int statusCode) {
        // Only the patch path responds to a failure; the default body is empty.
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "onFailed", Request.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, statusCode}).toPatchJoinPoint());
        }
    }


    @Override
    public void onError(Request request, String errorMessage, String code, int statusCode) {
        // As with onFailed, only a patch acts on an error report.
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "onError", Request.class, String.class, String.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, errorMessage, code, statusCode}).toPatchJoinPoint());
        }
    }

    @Override
    public void onSucess(Request request, String responseString, int statusCode, Properties responseHeaders) {
        Patch patch = EvdezoCrashReporter.getPatch(BlueStoneSupportFragment.class, "onSucess", Request.class, String.class, int.class, Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, responseString, statusCode, responseHeaders}).toPatchJoinPoint());
        } else {
            View v = getView();
            // The reply can arrive after the screen is gone. With no view, or a missing or
            // finishing activity, there is nothing to update.
            if (v == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Only status 200 counts as success. The thank-you text comes from AppConfig, with the
            // shown text as fallback, and the screen is then popped off the back stack.
            if (statusCode == 200) {
                Toast.makeText(getActivity(), AppConfig.getInstance().get("bluestone_checkout_message", "Thank you! Our jewellery consultant will soon get in touch with you."), Toast.LENGTH_LONG).show();
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                Toast.makeText(getActivity(), "Network error:", Toast.LENGTH_SHORT).show();
            }
            // Reached for both outcomes, so the loading view set in onClick is hidden either way.
            v.findViewById(R.id.bluestone_loading).setVisibility(View.GONE);
        }
    }
}
