// Stand-in for Fresco's GenericDraweeHierarchyBuilder (com.facebook.drawee.generic).
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchyBuilder {
    public static final int DEFAULT_FADE_DURATION = 300;
    public static final ScalingUtils.ScaleType DEFAULT_SCALE_TYPE = ScalingUtils.ScaleType.CENTER_CROP;

    private final Resources resources;
    private ScalingUtils.ScaleType actualImageScaleType = DEFAULT_SCALE_TYPE;
    private Drawable placeholderImage;
    private Drawable failureImage;
    private int fadeDuration = DEFAULT_FADE_DURATION;
    private float desiredAspectRatio;

    public GenericDraweeHierarchyBuilder(Resources resources) {
        this.resources = resources;
    }

    public static GenericDraweeHierarchyBuilder newInstance(Resources resources) {
        return new GenericDraweeHierarchyBuilder(resources);
    }

    public Resources getResources() {
        return resources;
    }

    public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        actualImageScaleType = scaleType;
        return this;
    }

    public ScalingUtils.ScaleType getActualImageScaleType() {
        return actualImageScaleType;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable placeholderDrawable) {
        placeholderImage = placeholderDrawable;
        return this;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(int resourceId) {
        return setPlaceholderImage(resources.getDrawable(resourceId));
    }

    public Drawable getPlaceholderImage() {
        return placeholderImage;
    }

    public GenericDraweeHierarchyBuilder setFailureImage(Drawable failureDrawable) {
        failureImage = failureDrawable;
        return this;
    }

    public Drawable getFailureImage() {
        return failureImage;
    }

    public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
        this.fadeDuration = fadeDuration;
        return this;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public GenericDraweeHierarchyBuilder setDesiredAspectRatio(float desiredAspectRatio) {
        this.desiredAspectRatio = desiredAspectRatio;
        return this;
    }

    public float getDesiredAspectRatio() {
        return desiredAspectRatio;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(this);
    }
}
