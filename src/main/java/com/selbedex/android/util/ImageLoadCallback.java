package com.selbedex.android.util;

/**
 * Subclasses supply both outcome handlers. Neither handler receives any detail about the image or
 * the failure.
 */
public abstract class ImageLoadCallback {
    public abstract void onSuccess();

    public abstract void onError();
}
