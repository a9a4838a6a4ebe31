/*
 * A dialog that lets a shopper change the size variant or the quantity of one cart item and send
 * the change to the cart service. setArgs must supply the item before the dialog is built, because
 * onCreateDialog inflates the layout and init reads the item to build a quantity grid and a size
 * grid of buttons. A spinner switches between the two grids. Each button tap merges a key into a
 * JSON tag on the done button. Tapping done sends the size request first and then the quantity
 * request, and cartCallback passes the updated cart to the listener and closes the dialog.
 */
package com.selbedex.android.cart;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.selbedex.android.R;
import com.selbedex.android.model.SizeOption;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.TypefaceHelper;

import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
@EvdezoInclude
public class FragmentDialogSizeSelection extends DialogFragment implements TraceFieldInterface {

  // The trace New Relic's build step hands in through TraceFieldInterface.
  public Trace _nr_trace;

  @Override
  public void _nr_setTrace(Trace trace) {
    this._nr_trace = trace;
  }

  private View dialogView;
  private View progressView;
  private GridLayout sizeGrid;
  private Button doneButton;
  private TextView selectSizeText, sizeQuantityText;
  /**
   * Must be set through setArgs before onCreateDialog runs, since init dereferences it straight
   * away.
   */
  private ShoppingCart.CartItem cartItem;
  private Spinner quantitySpinner;
  /**
   * selectedOptionType is the JSON key a grid tap writes ("quantity" or "size"). selectedVariant
   * is the variant id that the quantity request is sent against.
   */
  private String selectedOptionType, selectedVariant;
  private View contentLayout;
  /**
   * A quantity chosen alongside a size, held until the size request succeeds; zero means no
   * follow-up request.
   */
  private int pendingQuantity;

  public void setArgs(ShoppingCart.CartItem cartItem) {

    this.cartItem = cartItem;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Get the layout inflater

    LayoutInflater inflater = getActivity().getLayoutInflater();
    // The parent is null because the view becomes the AlertDialog's content, so no root supplies
    // layout params here.
    dialogView = inflater.inflate(R.layout.dialog_fragment_size_selection, null);
    sizeGrid = (GridLayout) dialogView.findViewById(R.id.gl_select_size);
    doneButton = (Button) dialogView.findViewById(R.id.done);
    quantitySpinner = (Spinner) dialogView.findViewById(R.id.size_quantity_spinner);
    sizeQuantityText = (TextView) dialogView.findViewById(R.id.size_quantity);
    selectSizeText = (TextView) dialogView.findViewById(R.id.tv_select_size);
    progressView = dialogView.findViewById(R.id.size_quantity_progress);
    contentLayout = dialogView.findViewById(R.id.rlco);
    init(dialogView);
    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    builder.setView(dialogView);

    return builder.create();
  }

  public void init(View view) {

    doneButton.setText("SAVE");
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag is absent until a grid button has been tapped, and the button stays disabled
        // until then.
        if (v.getTag() != null) {
          JSONObject params;
          try {
            // The tag is a JSONObject; it is read back through its string form, so both keys
            // survive from earlier taps.
            params = new JSONObject(v.getTag().toString());
            if (params.length() == 0)
              return;
            showLoading();
            // optInt gives 0 for a missing key and coerces the stored string id. Zero therefore
            // means "not chosen". The quantity request is sent after the size request succeeds; it
            // uses selectedVariant, which a size tap has already moved to the new variant.
            if (params.optInt("size") != 0) {
              pendingQuantity = params.optInt("quantity");
              onSizeOptionClicked(params.optInt("size"));
            } else if (params.optInt("quantity") != 0) {
              onQuantityOptionClicked(params.optInt("quantity"));
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
    // Done stays disabled and grey until the first grid tap enables it and swaps in the ripple
    // background.
    doneButton.setEnabled(false);
    doneButton.setBackgroundColor(Color.GRAY);
    view.findViewById(R.id.tv_size_guide).setVisibility(View.GONE);

    // The quantity buttons run from 1 to this maximum. Each one gets the maximum as its stock, so
    // none is disabled. If the maximum is 0, the array is empty and showSizeOptions draws nothing.
    final int max_item_quantity = cartItem.getMax_item_quantity();
    final List<String> categories = new ArrayList<String>();
    categories.add("Quantity");
    categories.add("Size");
    List<ShoppingCart.VariantOptions> variantOptions = cartItem.getVariant_options();
    // sizeOptions is null when the item has no variants. The size tab then leaves the quantity
    // grid and its "quantity" key in place.
    final SizeOption[] sizeOptions = (variantOptions == null || variantOptions.size() <= 0) ? null
        : new SizeOption[variantOptions.size()];
    if (sizeOptions != null) {
      for (int i = 0; i < sizeOptions.length; i++) {
        ShoppingCart.VariantOptions variantOption = variantOptions.get(i);
        // Variant ids must be numeric strings; Integer.parseInt throws NumberFormatException
        // otherwise.
        int id = Integer.parseInt(variantOption.getId());
        SizeOption sizeOption = new SizeOption(id, variantOption.getName(),
            variantOption.getCount_on_hand());
        sizeOptions[i] = sizeOption;
      }
    }
    final SizeOption[] quantityOptions = new SizeOption[max_item_quantity];
    for (int i = 0; i < max_item_quantity; i++) {
      quantityOptions[i] = new SizeOption(i + 1, (i + 1) + "", max_item_quantity);
    }
    // The quantity grid is drawn first, matching selectedOptionType set at the end of init.
    showSizeOptions(quantityOptions);
    view.findViewById(R.id.spinner_container).setVisibility(View.VISIBLE);
    quantitySpinner.setVisibility(View.VISIBLE);
    // Creating adapter for spinner
    ArrayAdapter<String> dataAdapter =
        new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);

    // Drop down layout style - list view with radio button
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    // attaching data adapter to spinner
    quantitySpinner.setAdapter(dataAdapter);
    quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        switch (position) {


          case 1:
            // The type changes only when there are size options, so taps on the still-visible
            // quantity grid keep writing "quantity".
            if (sizeOptions != null) {
              selectedOptionType = "size";
            }
            showSizeOptions(sizeOptions);
            break;
          case 0:
            selectedOptionType = "quantity";
            showSizeOptions(quantityOptions);
            break;
          default:
            break;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });
    // Set after the listener is attached, so the dialog opens in quantity mode with the original
    // variant as target.
    selectedOptionType = "quantity";
    selectedVariant = cartItem.getVariant();
  }


  private void showSizeOptions(SizeOption[] sizeOptions) {
    if (sizeOptions != null && sizeOptions.length > 0) {
      int finalWidth;
      WindowManager wm = getActivity().getWindowManager();
      Display display = wm.getDefaultDisplay();
      DisplayMetrics displayMetrics = new DisplayMetrics();
      display.getMetrics(displayMetrics);
      finalWidth = displayMetrics.widthPixels;
      // The grid is cleared on every redraw, so switching tabs replaces the buttons instead of
      // adding to them.
      if (sizeGrid.getChildCount() > 0) {
        sizeGrid.removeAllViews();
      }
      int total = sizeOptions.length;
      int column;
      int row;
      final int button_height_width = DisplayUtils.convertToPx(36, getActivity());
      int leftRightDefaultMargin = DisplayUtils.convertToPx(6, getActivity());
      int topBottomDeafultMargin = DisplayUtils.convertToPx(4, getActivity());

      // number of buttons that fit in the screen width less 32dp
      int max_col = (finalWidth - DisplayUtils.convertToPx(32, getActivity()))
          / (button_height_width + leftRightDefaultMargin);

      // use one column fewer than fit
      column = max_col - 1;
      // A ceiling division: 10 options in 6 columns gives 1 row plus 1 for the remainder of 4, so
      // 2 rows.
      row = total / column;
      if (total % column != 0) {
        row += 1;
      }
      sizeGrid.setColumnCount(column);
      sizeGrid.setRowCount(row);
      selectSizeText.setText("EDIT SIZE / QUANTITY");
      selectSizeText.setGravity(Gravity.CENTER);
      RelativeLayout.LayoutParams layoutParams =
          (RelativeLayout.LayoutParams) selectSizeText.getLayoutParams();
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      selectSizeText.setLayoutParams(layoutParams);
      TypefaceHelper.getInstance().setTypeface(selectSizeText, "mon-reg.otf");
      TypefaceHelper.getInstance().setTypeface(sizeQuantityText, "mon-reg.otf");
      sizeGrid.setVisibility(View.VISIBLE);
      int k = 0, i = 0;
      int currentRow = 0;
      // A one-element array so the click listeners can change the selected index. It is local to
      // this redraw, so the highlight resets whenever the grid is redrawn.
      final int selectedIndex[] = new int[1];
      selectedIndex[0] = -1;
      final int c = column;
      final String preselectedId = "";
      for (i = 0; i < total; i++) {
        // Wraps to the next row once k reaches the column count; k and currentRow place each
        // button's cell specs.
        if (k == c) {
          k = 0;
          currentRow++;
        }
        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
        param.height = button_height_width;
        param.width = button_height_width;
        param.rightMargin = leftRightDefaultMargin;
        param.leftMargin = leftRightDefaultMargin;
        param.topMargin = topBottomDeafultMargin;
        param.bottomMargin = topBottomDeafultMargin;
        Log.d("TAG", "TopBottom :" + topBottomDeafultMargin + ":LeftRight:" + leftRightDefaultMargin);
        param.columnSpec = GridLayout.spec(k);
        param.rowSpec = GridLayout.spec(currentRow);
        String size = sizeOptions[i].getName();
        final Button btn = new Button(getActivity());
        btn.setBackgroundResource(R.drawable.size_button_selector);
        btn.setText(size);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn.setTextColor(getResources().getColor(R.color.black));
        // The id equals the child index because buttons are added in order, so
        // getChildAt(selectedIndex) finds the previously highlighted button.
        btn.setId(i);
        // The tag carries the SizeOption that the click handler reads back to get its id.
        btn.setTag(sizeOptions[i]);
        final SizeOption sizeOption = sizeOptions[i];
        Log.d("TAG",
            "selectedVariant :: sizeOption::" + sizeOption.getId() + "::" + i);
        if (preselectedId != null
            && preselectedId.equalsIgnoreCase(String.valueOf(sizeOption.getId()))) {
          btn.setSelected(true);
          btn.setPressed(true);
          btn.setTextColor(Color.WHITE);
          selectedIndex[0] = i;
        }
        // A variant with no stock is shown but cannot be tapped.
        if (sizeOptions[i].getCount_on_hand() == 0) {
          btn.setEnabled(false);
        }
        btn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            SizeOption sizeOption = (SizeOption) v.getTag();
            // Tapping the already-selected button does nothing; there is no deselect.
            if (!btn.isSelected()) {
              btn.setSelected(true);
              btn.setPressed(true);
              btn.setTextColor(Color.WHITE);
              if (selectedIndex[0] >= 0) {
                Button btn = (Button) sizeGrid.getChildAt(selectedIndex[0]);
                btn.setSelected(false);
                btn.setTextColor(Color.BLACK);
              }
              selectedIndex[0] = v.getId();
              Object tag = doneButton.getTag();
              JSONObject joParam = new JSONObject();
              try {
                if (tag != null) {
                  joParam = new JSONObject(tag.toString());
                }
                // The key is the current tab's type, so a later tap in the same grid overwrites
                // it, while the other grid adds its own key. Example: size 42, then quantity 2,
                // gives {"size":"42","quantity":"2"}.
                joParam.put(selectedOptionType, String.valueOf(sizeOption.getId()));
                doneButton.setTag(joParam);
                doneButton.setEnabled(true);
                doneButton.setBackgroundResource(R.drawable.button_secondary_ripple);
                // The variant is switched as soon as a size is tapped, before done, so the
                // follow-up quantity request targets the new variant.
                if (selectedOptionType.equals("size"))
                  selectedVariant = String.valueOf(sizeOption.getId());
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        });
        btn.setLayoutParams(param);
        sizeGrid.addView(btn);
        k++;
      }
    }

  }

  public void onSizeOptionClicked(int size_id) {
    // The path carries the new variant id, while old_variant names the item's original variant,
    // not selectedVariant.
    Uri.Builder builder = buildCartUrl(URLs.SHOPPING_CART + "/" + size_id + "/update_variant_cart.json");
    builder.appendQueryParameter("order", SharedPref.getInstance().getPrefString("order"));
    if (cartItem.getVariant() != null) {
      builder.appendQueryParameter("old_variant", cartItem.getVariant());
    }
    // The response goes to cartCallback, which may chain the pending quantity request.
    HttpCon.getInstance().get(builder.build(), cartCallback, ShoppingCart.class);

    // An analytics event is sent each time a variant update request is issued.
    HashMap<String, String> params = new HashMap<>();
    params.put("Action", "Item edited");
    params.put("Product ID", cartItem.getProduct_id());
    params.put("Category", cartItem.getCategory());
    CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", params);
    params.clear();

  }

  public void onQuantityOptionClicked(int quantity) {
    Uri.Builder builder;
    // Falls back to the item's own variant when no variant has been recorded.
    if (selectedVariant != null && !selectedVariant.equals("")) {
      builder = buildCartUrl(URLs.SHOPPING_CART + "/" + selectedVariant + "/add_to_cart.json");
    } else {
      builder = buildCartUrl(URLs.SHOPPING_CART + "/" + cartItem.getVariant() + "/add_to_cart.json");
    }
    builder.appendQueryParameter("quantity", quantity + "");
    HttpCon.getInstance().get(builder.build(), cartCallback, ShoppingCart.class);
    HashMap<String, String> params = new HashMap<>();
    params.put("Action", "Item edited");
    params.put("Product ID", cartItem.getProduct_id());
    params.put("Product Category", cartItem.getCategory());
    params.put("New Quantity", quantity + "");
    CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", params);
    params.clear();

  }

  /**
   * Every cart request gets the stored pincode as zip, when present and non-empty, and a
   * payment_method value.
   */
  private Uri.Builder buildCartUrl(String urlString) {
    Uri.Builder builder = Uri.parse(urlString).buildUpon();
    Object pincode = SharedPref.getInstance().getPref("pincode");
    if (pincode != null && !pincode.equals("")) {
      builder.appendQueryParameter("zip", pincode.toString());
    }

    String defpayment = SharedPref.getInstance().getPrefString("payment");
    String dpayment_persistance =
        AppConfig.getInstance().get("payment_persistant", "true");
    // The default payment pref is rewritten when persistence is on or no payment is stored. The
    // query below uses the value read before this, or the new default when none was stored.
    if (dpayment_persistance.equals("true") || defpayment == null) {
      String dpayment = AppConfig.getInstance().get("prepaid_as_default", "true");
      if (dpayment.equals("true")) {
        SharedPref.getInstance().setPref("payment", "payu_redirect");
      } else {
        SharedPref.getInstance().setPref("payment", "cod");
      }
    }
    if (defpayment == null) {
      defpayment = SharedPref.getInstance().getPrefString("payment");
    }
    // Example: stored "cod" with persistence on leaves the pref rewritten to the configured
    // default, but the query still sends "cod".
    builder.appendQueryParameter("payment_method", defpayment);
    return builder;

  }

  /**
   * The done button is hidden as well, so it cannot be tapped again while a request is in flight.
   */
  private void showLoading() {
    progressView.setVisibility(View.VISIBLE);
    contentLayout.setVisibility(View.INVISIBLE);
    doneButton.setVisibility(View.INVISIBLE);
  }


  private void hideLoading() {
    progressView.setVisibility(View.GONE);
    contentLayout.setVisibility(View.VISIBLE);
    doneButton.setVisibility(View.VISIBLE);
  }


  /**
   * Only one cart request is sent at a time; each quantity follow-up starts from success.
   */
  private HttpCon.HttpConCallback<ShoppingCart> cartCallback =
      new HttpCon.HttpConCallback<ShoppingCart>() {
        @Override
        public void success(int code, ShoppingCart response, Request request) {
          if (response != null && pendingQuantity != 0) {
            int nextQuantity = pendingQuantity;
            // The field is cleared before the call, so the quantity request's own success ends the
            // chain instead of repeating it.
            pendingQuantity = 0;
            onQuantityOptionClicked(nextQuantity);
            return;
          }
          hideLoading();
          // Without a listener the dialog only hides the spinner and stays open.
          if (response != null && cartListener != null) {
            cartListener.update(response);
            dismiss();
          }
        }

        @Override
        public void error(int code) {
          // Clearing the pending quantity stops a later successful save from sending a quantity
          // left over from a failed attempt.
          pendingQuantity = 0;
          hideLoading();
        }

        @Override
        public void failed() {
          pendingQuantity = 0;
          hideLoading();
        }
      };

  /**
   * Set through setCallback; it receives the updated cart on success.
   */
  private ShoppingCartInterface cartListener = null;

  public void setCallback(ShoppingCartInterface callback) {

    this.cartListener = callback;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Reports the dialog's start and stop to New Relic's application state monitor, paired across
    // onStart and onStop.
    ApplicationStateMonitor.getInstance().activityStarted();
  }

  @Override
  public void onStop() {
    super.onStop();
    ApplicationStateMonitor.getInstance().activityStopped();
  }

}
