// Stand-in for Fresco's PipelineDraweeController (com.facebook.drawee.backends.pipeline): loads its
// image with Picasso into the ImageView of its hierarchy.
package com.facebook.drawee.backends.pipeline;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.image.ImageInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;

public class PipelineDraweeController extends AbstractDraweeController<Object, ImageInfo> {
    private final Uri uri;
    private ImageView target;

    PipelineDraweeController(String id, Object callerContext, Uri uri) {
        super(id, callerContext);
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    protected void submitRequest() {
        if (!(getHierarchy() instanceof GenericDraweeHierarchy)) {
            return;
        }
        final GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) getHierarchy();
        target = hierarchy.getView();
        if (target == null) {
            return;
        }
        RequestCreator request = Picasso.with(target.getContext()).load(uri);
        if (hierarchy.getPlaceholderImage() != null) {
            request.placeholder(hierarchy.getPlaceholderImage());
        }
        if (hierarchy.getFailureImage() != null) {
            request.error(hierarchy.getFailureImage());
        }
        if (hierarchy.getFadeDuration() <= 0) {
            request.noFade();
        }
        final ImageView view = target;
        request.into(view, new Callback() {
            @Override
            public void onSuccess() {
                final Drawable drawable = view.getDrawable();
                onNewResult(new ImageInfo() {
                    @Override
                    public int getWidth() {
                        return drawable == null ? 0 : drawable.getIntrinsicWidth();
                    }

                    @Override
                    public int getHeight() {
                        return drawable == null ? 0 : drawable.getIntrinsicHeight();
                    }
                });
            }

            @Override
            public void onError() {
                onFailure(new IOException("Image could not be loaded: " + uri));
            }
        });
    }

    @Override
    protected void releaseRequest() {
        if (target != null) {
            Picasso.with(target.getContext()).cancelRequest(target);
            target = null;
        }
    }
}
