package com.selbedex.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selbedex.android.model.Product;

/**
 * Base class of the app's popups. A popup made with a layout inflates it and hands every clickable
 * view in it to the given click listener (usually its product page's), then fills it in
 * renderData. A popup given a location opens with its top left corner there; its width (and
 * height) can be set or made full.
 */
public abstract class SelbedexDialogFragment extends DialogFragment {

    private Fragment parentFragment;
    private int layoutId;
    private View.OnClickListener clickListener;
    private int[] location;
    private boolean fullWidth;
    private boolean fullHeight;
    private int width;
    private boolean noDimBackground;
    private int heightPercentage;

    public SelbedexDialogFragment() {
    }

    public SelbedexDialogFragment(Fragment parentFragment, int layoutId, View.OnClickListener clickListener) {
        this.parentFragment = parentFragment;
        this.layoutId = layoutId;
        this.clickListener = clickListener;
    }

    /**
     * The product of the product page this popup belongs to, or null.
     */
    public Product getSelectedProduct() {
        if (parentFragment instanceof NewProductDetailsFragment) {
            return ((NewProductDetailsFragment) parentFragment).getProduct();
        }
        return parentFragment instanceof ProductDetailsFragment ? ((ProductDetailsFragment) parentFragment).getProduct() : null;
    }

    /**
     * Fills the popup's views; called once its view exists.
     */
    public void renderData() {
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public void setFullHeight(boolean fullHeight) {
        this.fullHeight = fullHeight;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * True leaves the screen behind the popup undimmed.
     */
    public void setNoDimBackground(boolean noDimBackground) {
        this.noDimBackground = noDimBackground;
    }

    /**
     * The popup's height as a percentage of the screen's height; 0 keeps the layout's height.
     */
    public void setHeightPercentage(int heightPercentage) {
        this.heightPercentage = heightPercentage;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(layoutId, container, false);
        // A popup given no listener that is a click listener itself hears its own clicks.
        if (clickListener == null && this instanceof View.OnClickListener) {
            clickListener = (View.OnClickListener) this;
        }
        if (clickListener != null) {
            listenToClickable(view);
        }
        return view;
    }

    private void listenToClickable(View view) {
        if (view.isClickable() && !(view instanceof android.widget.AdapterView)) {
            view.setOnClickListener(clickListener);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listenToClickable(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            renderData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (location != null) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = location[0];
            params.y = location[1];
        }
        if (fullWidth) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width != 0) {
            params.width = width;
        }
        if (fullHeight) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (heightPercentage > 0) {
            params.height = getResources().getDisplayMetrics().heightPixels * heightPercentage / 100;
        }
        if (noDimBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
    }
}
