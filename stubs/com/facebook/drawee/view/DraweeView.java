// Stand-in for Fresco's DraweeView (com.facebook.drawee.view): an ImageView that shows what its
// controller loads.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;

public class DraweeView<DH extends DraweeHierarchy> extends ImageView {
    private DH hierarchy;
    private DraweeController controller;
    private float aspectRatio;
    private boolean attached;

    public DraweeView(Context context) {
        super(context);
    }

    public DraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHierarchy(DH hierarchy) {
        this.hierarchy = hierarchy;
        if (hierarchy instanceof GenericDraweeHierarchy) {
            ((GenericDraweeHierarchy) hierarchy).setView(this);
        }
        if (controller != null) {
            controller.setHierarchy(hierarchy);
            if (attached) {
                controller.onAttach();
            }
        }
    }

    public DH getHierarchy() {
        if (hierarchy == null) {
            throw new NullPointerException("hierarchy is not set!");
        }
        return hierarchy;
    }

    public boolean hasHierarchy() {
        return hierarchy != null;
    }

    public void setController(DraweeController draweeController) {
        if (controller == draweeController) {
            return;
        }
        if (controller != null) {
            controller.onDetach();
            controller.setHierarchy(null);
        }
        controller = draweeController;
        if (controller != null) {
            controller.setHierarchy(hierarchy);
            if (attached) {
                controller.onAttach();
            }
        }
    }

    public DraweeController getController() {
        return controller;
    }

    public boolean hasController() {
        return controller != null;
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (controller != null) {
            controller.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        if (controller != null) {
            controller.onDetach();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) ((width - getPaddingLeft() - getPaddingRight()) / aspectRatio
                    + getPaddingTop() + getPaddingBottom() + 0.5f));
        }
    }
}
