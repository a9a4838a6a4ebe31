// Stand-in for Fresco's GenericDraweeHierarchy (com.facebook.drawee.generic): the placeholder,
// failure image, scale type and fade of the ImageView that shows it.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeHierarchy;

public class GenericDraweeHierarchy implements DraweeHierarchy {
    private final Resources resources;
    private ScalingUtils.ScaleType actualImageScaleType;
    private Drawable placeholderImage;
    private Drawable failureImage;
    private int fadeDuration;
    private ImageView view;

    GenericDraweeHierarchy(GenericDraweeHierarchyBuilder builder) {
        resources = builder.getResources();
        actualImageScaleType = builder.getActualImageScaleType();
        placeholderImage = builder.getPlaceholderImage();
        failureImage = builder.getFailureImage();
        fadeDuration = builder.getFadeDuration();
    }

    /** The view this hierarchy is shown in; set by the DraweeView that takes it. */
    public void setView(ImageView view) {
        this.view = view;
        applyScaleType();
        if (view != null && view.getDrawable() == null && placeholderImage != null) {
            view.setImageDrawable(placeholderImage);
        }
    }

    public ImageView getView() {
        return view;
    }

    @Override
    public Drawable getTopLevelDrawable() {
        return view == null ? placeholderImage : view.getDrawable();
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        actualImageScaleType = scaleType;
        applyScaleType();
    }

    public ScalingUtils.ScaleType getActualImageScaleType() {
        return actualImageScaleType;
    }

    private void applyScaleType() {
        if (view != null && actualImageScaleType != null) {
            view.setScaleType(actualImageScaleType.toImageViewScaleType());
        }
    }

    public void setPlaceholderImage(Drawable drawable) {
        placeholderImage = drawable;
    }

    public void setPlaceholderImage(int resourceId) {
        setPlaceholderImage(resources.getDrawable(resourceId));
    }

    public Drawable getPlaceholderImage() {
        return placeholderImage;
    }

    public boolean hasPlaceholderImage() {
        return placeholderImage != null;
    }

    public void setFailureImage(Drawable drawable) {
        failureImage = drawable;
    }

    public Drawable getFailureImage() {
        return failureImage;
    }

    public void setFadeDuration(int durationMs) {
        fadeDuration = durationMs;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    /** Where the image is drawn, in the view's coordinates; empty while no image is shown. */
    public void getActualImageBounds(RectF outBounds) {
        Drawable drawable = view == null ? null : view.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            outBounds.setEmpty();
            return;
        }
        outBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = view.getImageMatrix();
        if (matrix != null) {
            matrix.mapRect(outBounds);
        }
        outBounds.offset(view.getPaddingLeft(), view.getPaddingTop());
    }
}
