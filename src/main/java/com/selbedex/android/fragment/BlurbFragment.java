/*
 * Shows a product's stylist and blurb, with an optional title, in a full-width dialog.
 * onViewCreated sets the close icon. renderData splits the blurb into two-sentence paragraphs and,
 * for a long blurb, shows only the opening and keeps the full text in the view's tag.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.model.Product;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class BlurbFragment extends SelbedexDialogFragment {

	/**
	 * Optional. When it is null, the title from the layout is left as it is.
	 */
	private String title;

    public BlurbFragment(){}
    /**
     * Passes the blurb layout and the product screen's click listener to the superclass, then
     * widens the dialog to match its parent.
     */
    public BlurbFragment(ProductDetailsFragment productDetailsFragment, String title){
		super(productDetailsFragment, R.layout.blurb_view, productDetailsFragment.getClickListener());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.title = title;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(BlurbFragment.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
        } else {
            AQuery aq = new AQuery(view);
            ImageUtil.loadImage(aq.id(R.id.product_info_close), R.drawable.close_white);
        }
    }

    @Override
	public void renderData() {
        // null parameter types form the lookup key for this no-argument method.
        Patch patch = EvdezoCrashReporter.getPatch(BlurbFragment.class, "renderData", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
        } else {
            Product product = getSelectedProduct();
            if (product != null) {
                AQuery aq = new AQuery(getView());
                aq.id(R.id.product_info_stylist).text("Styled by " + product.getStylist());

                // The split is on each '.', and split drops trailing empty pieces.
                String[] sentences = product.getBlurb().split("\\.");
                StringBuilder blurbSummary = new StringBuilder();
                String temp = null;
                // Example: "A. B. C. D. E." gives 5 pieces. Each non-blank piece gets ". "
                // appended, and "<br><br>" follows indexes 1 and 3, so every two pieces form a
                // paragraph. Blank pieces still count toward the index. After piece 3 the snapshot
                // is "A.  B. <br><br> C.  D. <br><br>".
                for (int i = 0; i < sentences.length; i++) {
                    if (!(sentences[i] == null || sentences[i].trim().length() <= 0)) {
                        blurbSummary.append(sentences[i]);
                        blurbSummary.append(". ");
                        if (i%2 == 1) blurbSummary.append("<br><br>");
                    }
                    // Snapshot of the first four pieces, shown when the blurb is longer than that.
                    // It is taken even when piece 3 is blank.
                    if (i == 3) temp = blurbSummary.toString();
                }
                String finalText = blurbSummary.toString();
                // With more than four pieces, only the snapshot is shown and the full text goes
                // into the view's tag, leaving the view-more link visible. Otherwise the full text
                // is shown and the link is hidden. Html.fromHtml turns each <br> into a line
                // break.
                if (sentences.length > 4) {
                    aq.id(R.id.blurb_text).text(Html.fromHtml(temp));
                    aq.id(R.id.blurb_text).tag(finalText);
                } else {
                    aq.id(R.id.blurb_text).text(Html.fromHtml(finalText));
                    aq.id(R.id.blurb_text_view_more).gone();
                }
                if (title != null) {
                    aq.id(R.id.blurb_title).text(title);
                }
            }
        }
	}
}
