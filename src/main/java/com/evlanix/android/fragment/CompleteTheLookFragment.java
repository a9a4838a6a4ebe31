/*
 * Shows one of a product's looks in a dialog: the look's main image, up to four product tiles with
 * prices, and occasion buttons for switching looks. renderData either requests the looks from the
 * recommendations endpoint, with callback parsing the reply into the selected product and then
 * calling displayLook, or labels the occasion buttons and calls displayLook at once. lookImageUrl,
 * set only by the two-argument constructor, picks the starting look through lookindex and changes
 * which slots hold which products. onClick sends tile taps to HomeActivity's product details and
 * the add-to-cart tap to buyLookClicked, which passes the shown look's variants to the cart.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.Look;
import com.evlanix.android.model.Product;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.view.ImageViewFresco;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;

@SuppressLint("ValidFragment")
public class CompleteTheLookFragment extends SelbedexDialogFragment
    implements View.OnClickListener, CallbackWrapperStack.CallbackWrapper {
  /**
   * Main image URL of the look to open on. When null, look 0 is shown, the occasion buttons can
   * appear, product 0 goes in look_item1 and product 4 in look_item5.
   */
  String lookImageUrl;

  @Override
  public void onStart() {
    super.onStart();
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
  }
  
  /**
   * Public no-argument constructor for the framework; it passes nothing to the superclass and
   * leaves lookImageUrl null.
   */
  public CompleteTheLookFragment() {
    
  }
  
  /**
   * The purple layout is used only when the config value parses as "true" (any case) and the first
   * look has a non-empty main image URL. Looks not loaded yet give the other layout; loaded, the
   * product must have at least one look.
   */
  public CompleteTheLookFragment(ProductDetailsFragment fragment) {
    super(fragment,
      (Boolean.valueOf(AppConfig.getInstance().get("show_purple_complete_look", "false")) &&
       fragment.product.getLooks() != null && ! fragment.product.getLooks()[0].getMainImageUrl().isEmpty()
       ? R.layout.purple_complete_the_look
       : R.layout.complete_the_look),
      fragment.getClickListener());
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
  }

  /**
   * Always uses the purple layout, and keeps the URL so lookindex can find the matching look.
   */
  public CompleteTheLookFragment(ProductDetailsFragment fragment, String imageUrl) {
    super(fragment, R.layout.purple_complete_the_look, fragment.getClickListener());
    lookImageUrl = imageUrl;
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
  }

  /**
   * Finds the shown look by comparing the tag of look_item1 with every non-empty main image URL;
   * the last match wins and no match falls back to look 0. For looks with URLs "a.jpg" and "b.jpg"
   * and tag "b.jpg", index is 1 and that look's variants go to showCart.
   */
  public void buyLookClicked(View v) {
    int index = 0;
    // Relies on the button sitting two levels below the container that holds look_item1; moving it
    // in the layout breaks this lookup.
    View lookContainer = (View) v.getParent().getParent();
    View lookMainImage = lookContainer.findViewById(R.id.look_item1);
    String currentLookImageUrl = lookMainImage.getTag().toString();
    for(int i=0; i<getSelectedProduct().getLooks().length; i++){
      if(! getSelectedProduct().getLooks()[i].getMainImageUrl().isEmpty() &&
         getSelectedProduct().getLooks()[i].getMainImageUrl().equals(currentLookImageUrl)) {
        Log.d("main image url",currentLookImageUrl);
        Log.d("is it queal",getSelectedProduct().getLooks()[i].getMainImageUrl());
        index = i;
      }
    }
    JSONArray looks = getSelectedProduct().getLooks()[index].getVariants();
    
    this.dismiss();
    ((HomeActivity)getActivity()).showCart(looks);
    this.dismiss();  
  }
  
  /**
   * Reply to the recommendations request from renderData. The product image is saved before the
   * full parse and put back afterwards, so the parsed data cannot replace the product's own image.
   */
  public void callback(String url, String json, com.androidquery.b.c_2 status, Properties headers) {
    String productImage = getSelectedProduct().getImage();
    JsonParserUtil.parseProductFull(getSelectedProduct(), json);
    displayLook(lookindex(getSelectedProduct()));
    getSelectedProduct().setImage(productImage);
  }

  /**
   * A failed request leaves the dialog as it is.
   */
  public void onError(String url, String json, com.androidquery.b.c_2 status) {

  }


  /**
   * Linear scan in which the last match wins, and no match gives 0; a null lookImageUrl never
   * equals a URL. With URLs ["", "x", "x"] and lookImageUrl "x" the result is 2.
   */
  public int lookindex(Product product)
  {
    int index = 0;
    for(int i=0; i<product.getLooks().length; i++){
      if(! product.getLooks()[i].getMainImageUrl().isEmpty() &&
         product.getLooks()[i].getMainImageUrl().equals(this.lookImageUrl)) {
        index = i;
      }
    }
    return index;
  }

  public void renderData() {
    // Null looks means they were never fetched, so display waits for callback. For slug
    // "red-dress" the request is "recommendations/red-dress.json?looks=true".
    if(getSelectedProduct().getLooks() == null) {
      String fetchUrl = "recommendations/" + getSelectedProduct().getSlug() +".json?looks=true";
      HttpClientHelper.getInstance().request(0, fetchUrl, null,
                                             (String)null,this);
    } else {
      int index = 0;
      if (this.lookImageUrl != null) {
        index = lookindex(getSelectedProduct());
      }

      int lookLength = getSelectedProduct().getLooks().length;
      ArrayList <Integer> indeses = new ArrayList <Integer> ();
      for(int i=0; i<lookLength; i++) {
        String occasion = getSelectedProduct().getLooks()[i].getOccasion();
        // A null, empty or literal "null" occasion leaves the look without a button. indeses keeps
        // only the positions of looks that have an occasion.
        if (occasion == null || occasion.equals("null") || occasion.equals("")) {
        }
        else {
          indeses.add(i);
        }
        System.out.println(indeses);
      }

      ViewGroup parent = (ViewGroup)getView().findViewById(R.id.lookbuttons);
      int parentlength = parent.getChildCount();
      int indexarraylength = indeses.size();
      // The button strip is shown only with two or more occasion looks and only when no specific
      // look was requested.
      if (indexarraylength > 1 && this.lookImageUrl == null) {
        ViewGroup lookparent = (ViewGroup) getView().findViewById(R.id.lookbuttons);
        lookparent.setVisibility(View.VISIBLE);
      }
      // Child j gets the occasion of the j-th occasion look, and the count includes non-button
      // children. With occasion looks at [0, 2] and three buttons, button 0 shows look 0, button 1
      // shows look 2 and button 2 is hidden. With one or no occasion looks every button is hidden.
      for (int j = 0; j < parentlength; j++) {
        View v = parent.getChildAt(j);
        if (v instanceof Button) {
          Button b = (Button)v;
          if (indexarraylength > 1) {
            if (j < indexarraylength){
              b.setText(getSelectedProduct().getLooks()[indeses.get(j)].getOccasion());

            }
            else {
              b.setVisibility(Button.GONE);
            }
          }
          else {
            b.setVisibility(Button.GONE);
          }
        }
      }
      displayLook(index);
    }
  }
  
  public void displayLook(int lookNumber) {
    ViewGroup looksTabLayout = (ViewGroup)getView().findViewById(R.id.looks);
    com.androidquery.a_2 looksQuery = new com.androidquery.a_2(looksTabLayout);
    looksQuery.b(R.id.feed_view_initial_loading).e(View.GONE);
    
    ViewGroup lookButtonsLayout = (ViewGroup)getView().findViewById(R.id.lookbuttons);
    int count = lookButtonsLayout.getChildCount();
    // Each button's tag must parse as an integer look number. The matching button gets the
    // selected background; the others get white with black text.
    for (int j = 0; j < count; j++) {
      View v = lookButtonsLayout.getChildAt(j);
      if (v instanceof Button) {
        Button b = (Button)v;
        int buttonLookNumber = Integer.parseInt(b.getTag().toString());
        if(buttonLookNumber == lookNumber) {
          b.setBackgroundResource(R.drawable.tab_bar_background_selected);
        }
        else {
          b.setBackgroundColor(Color.parseColor("#ffffff"));
          b.setTextColor(Color.parseColor("#000000"));          
        }
      }
    }
    
    // Runs after the buttons are highlighted, so the tabs update even when there is no look to
    // draw.
    if (getSelectedProduct().getLooks() == null || getSelectedProduct().getLooks().length <= 0)
      return;
    Look look = getSelectedProduct().getLooks()[lookNumber];
    
    ViewGroup sub = (ViewGroup)getView().findViewById(R.id.look);
    com.androidquery.a_2 lookQuery = new com.androidquery.a_2(sub);
    
    ViewGroup r1 = (ViewGroup)sub.findViewById(R.id.ver1);
    com.androidquery.a_2 queryRow1 = new com.androidquery.a_2(r1);
    
    ViewGroup r2 = (ViewGroup)sub.findViewById(R.id.ver2);
    com.androidquery.a_2 queryRow2 = new com.androidquery.a_2(r2);
    // Slot mapping: look_item2 and TextView2 take product 1, look_item3 and TextView3 take product
    // 3, and look_item4 and TextView4 take product 2.
    displayLookItem(queryRow1, 1, R.id.look_item2, look);
    
    displayPrice ((TextView)getView().findViewById(R.id.TextView2), 1, R.id.TextView2, look);
    TextView text1 = (TextView)getView().findViewById(R.id.TextView3);
    TextView text2 = (TextView)getView().findViewById(R.id.TextView4);
    TextView text3 = (TextView)getView().findViewById(R.id.TextView5);
    displayPrice (text1, 3, R.id.TextView3, look);
    displayPrice (text2, 2, R.id.TextView4, look);
    
    // look_item5 and TextView5 take product 4 by default, or product 0 when a specific look was
    // requested, because look_item1 then holds only the main image.
    int productstart = 0;
    if (this.lookImageUrl == null){
      productstart = 4;
      displayLookItem(lookQuery, 0, R.id.look_item1, look);
    }
    displayLookItem(queryRow2, productstart, R.id.look_item5, look);
    displayPrice (text3, productstart, R.id.TextView5, look);
    displayLookItem(queryRow1, 3, R.id.look_item3, look);
    displayLookItem(queryRow2, 2, R.id.look_item4, look);

    // With a main image URL, look_item1 gets that image, the add-to-cart button is wired, the
    // price reads "Rs " plus the look price, and the URL is attached for buyLookClicked to
    // compare.
    if (look.getProducts().length > 0) {
      if (! getSelectedProduct().getLooks()[lookNumber].getMainImageUrl().isEmpty()) {
        ImageUtil.loadImage((ImageViewFresco)lookQuery.b(R.id.look_item1).b(),getSelectedProduct().getLooks()[lookNumber].getMainImageUrl());
        lookQuery.b(R.id.look_item1).f();
        lookQuery.b(R.id.BUTTON_ADD_LOOK_TO_CART).a(this);
        Button price = (Button)getView().findViewById(R.id.look_price);
        price.setText("Rs "+String.valueOf(getSelectedProduct().getLooks()[lookNumber].getLookPrice()));
        ((com.androidquery.a_2)lookQuery.b(R.id.look_item1)).a((Object)look.getMainImageUrl());
      }
      else {
        // Without a main image, look_item1 shows the first product and carries its slug, so
        // tapping it opens that product.
        ImageUtil.loadImage((ImageViewFresco)lookQuery.b(R.id.look_item1).b(),look.getProducts()[0].getImage());
        ((com.androidquery.a_2)lookQuery.b(R.id.look_item1)).a((Object)look.getProducts()[0].getSlug());
      }
    }
  }
  
  private void displayLookItem(com.androidquery.a_2 query, int index, int resId, Look look) {
    // Slots past the product count are left as the layout has them. A look with 3 products leaves
    // look_item3 (index 3) untouched.
    if (index < look.getProducts().length) {
      if (resId == R.id.look_item2)
        query.b(R.id.look_item2_container).f();
      else if (resId == R.id.look_item3)
        query.b(R.id.look_item3_container).f();
      else if (resId == R.id.look_item4)
        query.b(R.id.look_item4_container).f();
      else if (resId == R.id.look_item5)
        query.b(R.id.look_item5_container).f();
      ImageUtil.loadImage((ImageViewFresco)query.b(resId).b(),look.getProducts()[index].getImage());
      ((com.androidquery.a_2)query.b(resId)).a((Object)look.getProducts()[index].getSlug());
      query.b(resId).a(this);
    }
  }
  
  private void displayPrice(TextView textView, int index, int resId, Look look) {
    // Same bound as displayLookItem: a price is made visible only when its product exists.
    if (index < look.getProducts().length) {
      textView.setVisibility(View.VISIBLE);
      textView.setText(look.getProducts()[index].getPrice());
      textView.setText(look.getProducts()[index].getPrice());
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.look_item1:
    case R.id.look_item2:
    case R.id.look_item3:
    case R.id.look_item4:
    case R.id.look_item5:
      // The dialog closes before HomeActivity opens the details for the tapped tile.
      this.dismiss();
       ((HomeActivity)this.getActivity()).productDetailsClicked(v);
      break;
    case R.id.BUTTON_ADD_LOOK_TO_CART:
      this.buyLookClicked(v);
      break;
    }
  }
}
