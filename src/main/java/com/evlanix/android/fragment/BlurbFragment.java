/*
 * Shows a product's blurb in a dialog, cut into sentences with a paragraph break after every
 * second one, plus an optional title.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.R;
import com.evlanix.android.model.Product;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;

@SuppressLint("ValidFragment")
public class BlurbFragment extends SelbedexDialogFragment{

  private String title;

  public BlurbFragment() {
  }

  public BlurbFragment(ProductDetailsFragment productDetailsFragment, String title) {
    super(productDetailsFragment, R.layout.blurb_view, productDetailsFragment.getClickListener());
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.title = title;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    com.androidquery.a_2 aQuery = new com.androidquery.a_2(view);

    ImageUtil.loadImage((ImageViewFresco) aQuery.b(R.id.product_info_close).b(), R.drawable.close_white);
  }

  @Override
  public void renderData() {
    Product product = getSelectedProduct();
    com.androidquery.a_2 aq = new com.androidquery.a_2(getView());
    StringBuilder sb = new StringBuilder();
    String firstFourString = null;
    String blurb = product.getBlurb();
    // Example: "A. B. C. D." splits into four pieces, the trailing empty one dropped, so the short
    // branch renders it; "A. B. C. D. E" gives five.
    String[] strings = blurb.split("\\.");
    for (int i = 0 ; i < strings.length ; i++) {
      if (strings[i] != null && strings[i].trim().length() > 0) {
        sb.append(strings[i]);
        sb.append(". ");
        // Odd indexes end a pair, so breaks follow pieces 1, 3, 5 and so on.
        if (i % 2 == 1) {
          sb.append("<br><br>");
        }
      }
      // Captured after piece 3, even when that piece is blank.
      if (i == 3) {
        firstFourString = sb.toString();
      }
    }
    String fullString = sb.toString();
    // With more than four pieces the first four are rendered as HTML and the full text is also
    // passed on; otherwise the whole text is rendered.
    if (strings.length > 4) {
      aq.b(R.id.blurb_text).a(Html.fromHtml(firstFourString));
      aq.b(R.id.blurb_text).a((Object) fullString);
    } else {
      aq.b(R.id.blurb_text).a(Html.fromHtml(fullString));
      aq.b(R.id.blurb_text_view_more).d();
    }
    // Without a title the layout's own title text stays.
    if (title != null) {
      aq.b(R.id.blurb_title).a((CharSequence) title);
    }
  }
}
