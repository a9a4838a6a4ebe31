package com.selbedex.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's fonts (asset files such as "mon-reg.otf") to text views. Fonts are loaded
 * once through TypefaceCache. The context comes from init, or else from the first view given to
 * setTypeface.
 */
public class TypefaceHelper {
    private static TypefaceHelper instance;
    private Context context;

    public static synchronized TypefaceHelper getInstance() {
        if (instance == null) {
            instance = new TypefaceHelper();
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    /**
     * Null while no context is known yet or when the asset cannot be loaded.
     */
    public Typeface getTypeface(String assetName) {
        if (context == null) {
            return null;
        }
        return TypefaceCache.getInstance(context).getTypeface(assetName);
    }

    /**
     * A text view gets the font; a layout passes it on to every text view inside it. A null view
     * or a font that cannot be loaded leaves the views as they are.
     */
    public void setTypeface(View view, String assetName) {
        if (view == null) {
            return;
        }
        if (context == null) {
            context = view.getContext().getApplicationContext();
        }
        if (view instanceof TextView) {
            Typeface typeface = getTypeface(assetName);
            if (typeface != null) {
                ((TextView) view).setTypeface(typeface);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypeface(group.getChildAt(i), assetName);
            }
        }
    }
}
