// Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco). The real
// pipeline needs native libraries that cannot be loaded here; its images are loaded by Picasso.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    private static Context applicationContext;

    private Fresco() {
    }

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean hasBeenInitialized() {
        return applicationContext != null;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }

    public static void shutDown() {
        applicationContext = null;
    }
}
