/*
 * Image view that toggles a bookmark state on tap and swaps between filled and outline icons with
 * a shrink-and-grow animation. It also sends a like or unlike request for the attached product.
 * onClick flips the state through clicked only when a callback is set, then passes the new state
 * to that callback. setBooked copies the flag into the product's liked field, and setProduct reads
 * it back.
 */
package com.selbedex.android.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;

import especial.core.model.ProductList;

import java.util.Properties;

public class BookMark extends AppCompatImageView implements View.OnClickListener {
    /**
     * Local toggle state, kept in step with product.isLiked when a product is attached.
     */
    private boolean booked = false;
    private final OvershootInterpolator interpolator = new OvershootInterpolator(1);
    private ProductList.Product product;
    Callback callback;

    public interface Callback {
        void onClick(boolean isBooked);
    }

    public BookMark(Context context) {
        super(context);
        init();
    }

    public BookMark(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookMark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registers itself as its own click listener and draws the outline icon, since booked starts
     * false.
     */
    private void init() {
        setOnClickListener(this);
        setImage(false);
    }

    public void setProduct(ProductList.Product product) {
        this.product = product;
        // Only the flag changes here; the icon shows it on the next setBooked or click.
        if (product != null) booked = product.isLiked();
    }

    public boolean isBooked() {
        return booked;
    }

    public void setBooked(boolean booked) {
        this.booked = booked;
        if (product != null) product.setLiked(booked);
        setImage(false);
    }

    /**
     * setBooked flips the flag and redraws without a request; the second setImage call then sends
     * the request that matches the new state, so going from false to true sends the like request.
     */
    public boolean clicked() {
        setBooked(!booked);
        setImage(true);
        return booked;
    }

    /**
     * callApi decides whether the change is sent over the network; both icons use the same black
     * tint.
     */
    private void setImage(boolean callApi) {
        animateView();

        if (booked) {
            setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bookmark_filled));
            setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
            if (callApi) {
                likeAPI();
            }
        } else {
            setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bookmark_outline));
            setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
            if (callApi) {
                disLikeAPI();
            }
        }
    }

    // Shrinks the icon, then scales it back up after a short delay
    private void animateView() {
        ViewCompat.animate(this).scaleX(0.0f).setDuration(150).setInterpolator(interpolator).start();
        ViewCompat.animate(this).scaleY(0.0f).setDuration(150).setInterpolator(interpolator).start();

        // The Handler posts to the current thread's looper and restores full scale once the 150ms
        // shrink has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewCompat.animate(BookMark.this).scaleX(1.0f).setDuration(150).start();
                ViewCompat.animate(BookMark.this).scaleY(1.0f).setDuration(150).start();
            }
        }, 150);
    }

    private void likeAPI() {
        if (product != null) {
            Properties headerProp = new Properties();
            headerProp.setProperty("Content-Type", "application/json");
            // Like sends request type 1 to the activities path, with the product's activity object
            // id as a query parameter.
            String url = "user_activities?verb=like&object_id=" + product.getActivity_object_id();
            HttpClientHelper.getInstance().request(1, url, headerProp, null, null);
        }
    }

    private void disLikeAPI() {
        if (product != null) {
            Properties headerProp = new Properties();
            headerProp.setProperty("Content-Type", "application/json");
            // Unlike sends request type 2, with the id both in the path and in the query.
            String url = "user_activities/" + product.getActivity_object_id() + "?verb=like&object_id=" + product.getActivity_object_id();
            HttpClientHelper.getInstance().request(2, url, headerProp, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // With no callback set, a tap changes nothing.
        if (callback != null) {
            callback.onClick(clicked());
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
