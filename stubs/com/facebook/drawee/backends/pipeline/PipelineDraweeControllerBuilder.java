// Stand-in for Fresco's PipelineDraweeControllerBuilder (com.facebook.drawee.backends.pipeline).
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.concurrent.atomic.AtomicLong;

public class PipelineDraweeControllerBuilder {
    private static final AtomicLong ID_COUNTER = new AtomicLong();

    private ImageRequest imageRequest;
    private Object callerContext;
    private ControllerListener<? super ImageInfo> controllerListener;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        imageRequest = ImageRequest.fromUri(uri);
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(String uriString) {
        imageRequest = ImageRequest.fromUri(uriString);
        return this;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    public PipelineDraweeControllerBuilder setCallerContext(Object callerContext) {
        this.callerContext = callerContext;
        return this;
    }

    /** Each build makes a new controller, so the old one is not reused. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener<? super ImageInfo> controllerListener) {
        this.controllerListener = controllerListener;
        return this;
    }

    /** Picasso plays no animations. */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        return this;
    }

    /** A failed image stays failed: there is no tap to retry. */
    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean tapToRetryEnabled) {
        return this;
    }

    public AbstractDraweeController build() {
        PipelineDraweeController controller = new PipelineDraweeController(
                "controller-" + ID_COUNTER.getAndIncrement(), callerContext,
                imageRequest == null ? null : imageRequest.getSourceUri());
        controller.addControllerListener(controllerListener);
        return controller;
    }
}
