/*
 * Lets the user choose a size and extra product options through spinners, shows the price of the
 * matching variant and submits one of three checkout actions. The product and its extra option map
 * come from the given ProductDetailsFragment in the constructor, so the no-argument constructor
 * leaves both null. onViewCreated builds one spinner for size and one per extra option key, each
 * tagged with its key. onItemSelected and onClick read the spinners back by tag, join their values
 * with underscores and look that name up in the product's variant data. The option field picks
 * which section is set up: 0 for call-to-buy, 1 for home trial, anything else for the buy button.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.model.VariantData;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BlueStoneSupportFragment extends SelbedexFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CallbackWrapperStack.CallbackWrapper {

  Product product;
  HashMap<String, ArrayList<String>> extraVariantOptions;
  LayoutInflater inflater;
  int option;
  ProductDetailsFragment productDetails;

  public BlueStoneSupportFragment() {
  }

  public BlueStoneSupportFragment(ProductDetailsFragment productDetails,int option) {
    this.productDetails = productDetails;
    this.option = option;
    // productDetails.product is read here, so it must be set before this fragment is built.
    product = productDetails.product;
    extraVariantOptions = product.getExtraVariantOptions();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_blue_stone_support, container, false);
    this.inflater = inflater;
    (new com.androidquery.a_2(view)).b(R.id.feed_view_initial_loading).d();
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    com.androidquery.a_2 aq = new com.androidquery.a_2(getView());
    Log.w("ProductImage",product.getImage());
    aq.b(R.id.bluestone_item_image).a(product.getImage());
    aq.b(R.id.bluestone_product_title).a((CharSequence) product.getTitle());

    // The filter rows must exist before any spinner callback or click, since both look the
    // spinners up by tag.
    init1((ViewGroup) aq.b(R.id.bluestone_filters).b());
    // Each branch's button id matches one case in onClick.
    if (option == 0) {
      aq.b(R.id.partial_call_to_buy).f();
      aq.b(R.id.submit_in_call_to_buy).a(this);
    } else if (option == 1) {
      aq.b(R.id.partial_home_try).f();
      aq.b(R.id.submit_in_home_try).a(this);
    } else {
      aq.b(R.id.buy_in_blue).f();
      aq.b(R.id.buy_in_blue).a(this);
    }
  }

  /**
   * Builds one horizontal row per extra option key, holding a RadioGroup whose buttons show each
   * value of that key and are tagged with it.
   */
  private void init(ViewGroup vg) {
    Iterator iterator = extraVariantOptions.keySet().iterator();
    while (iterator.hasNext()) {

      LinearLayout verticalLayout = new LinearLayout(getActivity());
      verticalLayout.setOrientation(LinearLayout.HORIZONTAL);
      verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      // Left padding works out to (int)(0.03 * 100) = 3 pixels.
      verticalLayout.setPadding((int) (0.03 * 100), 0, 0, 0);

      LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      String key = (String) iterator.next();
      ArrayList<String> option = extraVariantOptions.get(key);

      RadioButton rb[] = new RadioButton[option.size()];
      RadioGroup rg1 = new RadioGroup(getActivity()); //create the RadioGroup
      rg1.setLayoutParams(linearLayoutparams);
      rg1.setOrientation(LinearLayout.HORIZONTAL);
      for (int i = 0; i < option.size(); i++) {
        Log.w(key, option.get(i));
        rb[i] = new RadioButton(getActivity());
        rb[i].setText(option.get(i));
        rb[i].setTag(option.get(i));
        rg1.addView(rb[i]);
      }
      verticalLayout.addView(rg1);
      vg.addView(verticalLayout);
    }
  }

  private void init1(ViewGroup vg) {
    // Adding the Size First
    String[] selectedVariantOptions = new String[]{};

    // Position in selectedVariantOptions for the next spinner; slot 0 belongs to size, so it moves
    // to 1 once size is placed.
    int selectedIndex = 0;
    if (product.getSelectedVariantData() != null) {
      // The variant key is size first, then one value per extra key, joined by underscores:
      // "7_gold" gives ["7", "gold"].
      selectedVariantOptions = product.getSelectedVariantData().getVariantKey().split("_");
    }

    SizeOption[] sizes = product.getSizes();
    ArrayList<String> sizeList = new ArrayList<>();
    for (SizeOption size : sizes) {
      sizeList.add(size.getName());
    }

    if (selectedVariantOptions.length == 0) {
      addSpinner(vg, "Size", sizeList, 0);
    } else {
      selectedIndex += 1;
      // indexOf returns -1 when the stored size is not in the list, and that value is passed to
      // setSelection as is.
      addSpinner(vg, "Size", sizeList, sizeList.indexOf(selectedVariantOptions[0]));
    }

    Iterator iterator = extraVariantOptions.keySet().iterator();
    // Keys are visited in the map's iteration order, the same order getSelectedVariantName uses,
    // so each key takes the next slot of the stored key.
    while (iterator.hasNext()) {
      String key = (String) iterator.next();
      if (selectedVariantOptions.length == 0) {
        addSpinner(vg, key, extraVariantOptions.get(key), 0);
      } else {
        addSpinner(vg, key, extraVariantOptions.get(key), extraVariantOptions.get(key).indexOf(selectedVariantOptions[selectedIndex++]));
      }
    }
  }

  /**
   * Shifts an index by one when a stored variant exists, to step over the size slot at 0.
   */
  private int getSelectedIndex(String[] selectedVariantOptions, int i) {
    if (selectedVariantOptions.length != 0) {
      return i + 1;
    }
    return i;
  }

  /**
   * Adds a label and a spinner side by side, each with width 0 and weight 3, so they split the row
   * equally.
   */
  private void addSpinner(ViewGroup vg, String title, ArrayList<String> option, int selectedIndex) {
    LinearLayout spinner_layout = new LinearLayout(getActivity());
    spinner_layout.setOrientation(LinearLayout.HORIZONTAL);
    TextView deliveryLocation = new TextView(getActivity());
    // The label size is 10dp converted to pixels, hence the pixel unit.
    deliveryLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(getActivity(), 10));
    String title1 = title.replaceAll("_", " ");
    // Underscores become spaces and the first letter is capitalised, so "metal_purity" shows as
    // "Metal purity"; the title must be non-empty for substring(0, 1).
    deliveryLocation.setText(title1.substring(0, 1).toUpperCase() + title1.substring(1, title1.length()));
    deliveryLocation.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3f));
    deliveryLocation.setPadding(10, 10, 30, 10);
    spinner_layout.addView(deliveryLocation);
    spinner_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    spinner_layout.setPadding(3, 0, 0, 0);
    Spinner spinnerView = new Spinner(getActivity());
    // Tagged with the raw key, underscores kept, so findViewWithTag in getSelectedVariantName
    // finds it.
    spinnerView.setTag(title);
    spinnerView.setBackgroundResource(R.drawable.rectangle_edit_text2);
    // Every spinner reports to this fragment's onItemSelected.
    spinnerView.setOnItemSelectedListener(this);
    spinnerView.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3f));
    ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, option);
    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    spinnerView.setAdapter(adapter);
    spinnerView.setSelection(selectedIndex);
    spinner_layout.addView(spinnerView);
    vg.addView(spinner_layout);
  }

  @Override
  public void onItemSelected(AdapterView<?> adapter, View arg1, int pos, long arg3) {
    String selectedVariant = getSelectedVariantName(getView());
    // split drops the trailing empty piece, so with one extra key "7_gold_" gives 2 parts,
    // matching 1 + 1; a value that itself contains an underscore raises the count and skips the
    // price update.
    if (selectedVariant.split("_").length == extraVariantOptions.size() + 1) {
      // Drops the trailing underscore to form the variant key.
      String variantName = selectedVariant.substring(0, selectedVariant.length() - 1);
      VariantData selectedVariantData = findTheVariant(variantName);
      if (selectedVariantData != null) {

        TextView price = (TextView) getView().findViewById(R.id.price_in_bluestone);
        price.setText("Rs. " + selectedVariantData.getPrice());
        // Equal prices hide the original price; otherwise it is shown struck through.
        if (selectedVariantData.getPrice() == selectedVariantData.getOriginalPrice()) {
          getView().findViewById(R.id.original_price_in_bluestone).setVisibility(View.GONE);
        } else {
          TextView origPrice = (TextView) getView().findViewById(R.id.original_price_in_bluestone);
          origPrice.setVisibility(View.VISIBLE);
          origPrice.setText("Rs. " + selectedVariantData.getOriginalPrice());
          origPrice.setPaintFlags(origPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        HashMap priceBreakUp = selectedVariantData.getPriceBreakUp();
        if (priceBreakUp != null) {
          String prices = "";
          for (Iterator iterator1 = priceBreakUp.keySet().iterator(); iterator1.hasNext();) {
            String wk = (String) iterator1.next();
            // Components whose value is "0" are left out of the list.
            if (!"0".equals(priceBreakUp.get(wk).toString()))
              prices = prices + wk + " : Rs. " + priceBreakUp.get(wk).toString() + " , ";
          }
          TextView prices1 = (TextView) getView().findViewById(R.id.price_break_up);
          // Trims the last two characters: {Gold=5000} builds "Gold : Rs. 5000 , " and shows "Gold
          // : Rs. 5000 ".
          prices1.setText(prices.length() >= 2 ? prices.substring(0, prices.length() - 2) : prices);
        }
      }
    }
  }

  private VariantData findTheVariant(String variantName) {
    return (VariantData) product.getVariantsData().get(variantName);
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {
  }

  @Override
  public void onClick(View v) {
    String selectedVariant = getSelectedVariantName(getView());
    // Unlike onItemSelected, no part count is checked here; the key is only looked up.
    selectedVariant = selectedVariant.substring(0, selectedVariant.length() - 1);
    VariantData selectedVariantData = findTheVariant(selectedVariant);
    // With no matching variant the click has no effect.
    if (selectedVariantData != null) {
      String selectedvariantId = selectedVariantData.getVariantId();

      switch (v.getId()) {
        case R.id.submit_in_home_try:
          String fullName = ((EditText) getView().findViewById(R.id.person_name_for_home_try)).getText().toString();
          String phoneNo = ((TextView) getView().findViewById(R.id.person_mobile_no_for_home_try)).getText().toString();
          String city = ((TextView) getView().findViewById(R.id.city_for_home_try)).getText().toString();
          // Name and city need at least 3 characters and the phone exactly 10; otherwise a toast
          // is shown and nothing is sent.
          if (fullName.length() < 3 || city.length() < 3 || phoneNo.length() != 10) {
            Toast.makeText(getActivity(), "Please enter the valid data", Toast.LENGTH_SHORT).show();
            break;
          }
          JSONObject params = new JSONObject();
          try {
            params.put("email", SharedPref.getInstance().getPref("email").toString());
            params.put("checkout_type", "home_trial");
            params.put("variant_id", selectedvariantId);
            params.put("name", fullName);
            params.put("phone", phoneNo);
            params.put("city", city);
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
          Properties header1 = new Properties();
          header1.setProperty("Content-Type", "application/json");
          // The body names the variant, contact details and checkout_type, and the path is built
          // from the product slug. The loading view stays visible until callback hides it.
          HttpClientHelper.getInstance().request(1, "shopping_cart/" + product.getSlug() + "/call_to_buy_or_home_trial.json", header1, params.toString(), this);
          getView().findViewById(R.id.bluestone_loading).setVisibility(View.VISIBLE);
          break;

        case R.id.submit_in_call_to_buy:
          String fullName1 = ((EditText) getView().findViewById(R.id.person_name)).getText().toString();
          String phoneNo1 = ((EditText) getView().findViewById(R.id.person_mobile_no)).getText().toString();
          // Same checks as the home trial, without a city.
          if (fullName1.length() < 3 || phoneNo1.length() != 10) {
            Toast.makeText(getActivity(), "Please enter the valid data", Toast.LENGTH_SHORT).show();
            break;
          }
          JSONObject params1 = new JSONObject();
          try {
            params1.put("email", SharedPref.getInstance().getPref("email").toString());
            params1.put("checkout_type", "call_to_buy");
            params1.put("variant_id", selectedvariantId);
            params1.put("name", fullName1);
            params1.put("phone", phoneNo1);
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
          Properties header = new Properties();
          header.setProperty("Content-Type", "application/json");
          HttpClientHelper.getInstance().request(1, "shopping_cart/" + product.getSlug() + "/call_to_buy_or_home_trial.json", header, params1.toString(), this);
          getView().findViewById(R.id.bluestone_loading).setVisibility(View.VISIBLE);
          break;

        case R.id.buy_in_blue:
          ((HomeActivity) getActivity()).showCart(selectedvariantId);
          Log.w("selectedVariant", selectedvariantId);
          break;
      }
    }
  }

  private String getSelectedVariantName(View view) {
    // Builds a name such as "7_gold_": the size value first, then each extra key's spinner value
    // in map iteration order, every value followed by an underscore.
    String selectedVariant = ((Spinner) view.findViewWithTag("Size")).getSelectedItem().toString() + "_";
    Iterator iterator = extraVariantOptions.keySet().iterator();
    while (iterator.hasNext()) {
      selectedVariant += ((Spinner) view.findViewWithTag((String) iterator.next())).getSelectedItem().toString() + "_";
    }
    return selectedVariant;
  }

  @Override
  public void callback(String url, String json, com.androidquery.b.c_2 status, Properties header) {
    // Only 200 from status.g() counts as success; the thank-you text is a configurable message
    // with a built-in fallback.
    if (status.g() == 200) {
      Toast.makeText(getActivity(), AppConfig.getInstance().get("bluestone_checkout_message","Thank you! Our jewellery consultant will soon get in touch with you."), Toast.LENGTH_LONG).show();
      getActivity().getSupportFragmentManager().c();
    } else {
      Toast.makeText(getActivity(), "Network error:", Toast.LENGTH_SHORT).show();
    }
    // The loading view is hidden whether or not the request succeeded.
    getView().findViewById(R.id.bluestone_loading).setVisibility(View.GONE);
  }

  @Override
  public void onError(String url, String json, com.androidquery.b.c_2 status) {

  }
}
