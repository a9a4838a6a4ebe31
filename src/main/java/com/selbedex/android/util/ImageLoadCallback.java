/*
 * Abstract Picasso Callback leaving both load outcomes for subclasses to implement.
 */
package com.selbedex.android.util;

import com.squareup.picasso.Callback;

public abstract class ImageLoadCallback implements Callback {
    public abstract void onSuccess();

    public abstract void onError();
}
