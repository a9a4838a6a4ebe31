/*
 * Loads Typefaces from app assets; the static getTypeface shares one cache across all callers,
 * while each instance holds a single typeface.
 */
package com.selbedex.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontChanger{ 
    private Typeface typeface;

    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public FontChanger(Typeface tf){
        typeface = tf; 
    } 

    public FontChanger(AssetManager mgr, String fontName){ 
        typeface = Typeface.createFromAsset(mgr, fontName); 

    } 

    /**
     * The cache is keyed by asset path; a failed load returns null without caching, so the next
     * call tries again.
     */
    public static Typeface getTypeface(String font,Context context) { 

        Typeface tempTypeface = fontCache.get(font); 

        if (tempTypeface == null) { 
            try {
                tempTypeface = Typeface.createFromAsset(context .getAssets(), font); 
            } catch (Exception e) {
                return null; 
            } fontCache.put(font, tempTypeface); 
        } 
        return tempTypeface; 
    } 
}
