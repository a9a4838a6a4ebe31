package com.selbedex.android.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.DisplayUtils;

import especial.core.model.ProductList;

/**
 * Heart icon of a feed card. A tap (or clicked(), for a double tap on the image) likes or unlikes
 * its product on the server (through DisplayUtils.argoToggleLike, which also updates the like count
 * text); a tap then tells the callback the new state.
 */
public class Heart extends ImageView implements View.OnClickListener {

    public interface Callback {
        void onClick(boolean isLiked);
    }

    private ProductList.Product product;
    private TextView likeCountText;
    private Callback callback;

    public Heart(Context context) {
        this(context, null);
    }

    public Heart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setProduct(ProductList.Product product, TextView likeCountText) {
        this.product = product;
        this.likeCountText = likeCountText;
        setImageDrawable(ContextCompat.getDrawable(getContext(), product.isLiked()
                ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_border_black_24dp));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Likes or unlikes the product (also marking it hearted or not) and returns the new state.
     */
    public boolean clicked() {
        DisplayUtils.argoToggleLike(getContext(), product, this, likeCountText);
        product.setHearted(product.isLiked());
        return product.isLiked();
    }

    @Override
    public void onClick(View v) {
        if (product == null) {
            return;
        }
        boolean liked = clicked();
        if (callback != null) {
            callback.onClick(liked);
        }
    }
}
