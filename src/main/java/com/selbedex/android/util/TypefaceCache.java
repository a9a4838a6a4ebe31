/*
 * Loads typefaces from the app's assets by file name and keeps each loaded one in a process-wide
 * singleton cache, so repeated requests reuse the same object. Both methods are synchronized on
 * their lock and, before doing their own work, defer to a crash-reporter patch when one is
 * available.
 */
package com.selbedex.android.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Hashtable;

@EvdezoInclude
final class TypefaceCache {
    /**
     * Only the application context is held, so the cache does not keep an Activity alive.
     */
    private final Application application;
    private final Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();
    private static TypefaceCache instance;

    private TypefaceCache(Application application) {
        this.application = application;
    }

    /**
     * Returns the cached typeface and loads it on the first request; if loading throws, null is
     * returned and nothing is stored, so the next call for the same name tries again.
     */
    public synchronized Typeface getTypeface(String assetName) {
        Patch patch = EvdezoCrashReporter.getPatch(TypefaceCache.class, "getTypeface", String.class);
        if (patch != null) {
            return (Typeface) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{assetName}).toPatchJoinPoint());
        }
        Typeface tf = typefaces.get(assetName);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(application.getAssets(), assetName);
            } catch (final Exception e) {
                return tf;
            }
            typefaces.put(assetName, tf);
        }
        return tf;
    }

    public static synchronized TypefaceCache getInstance(Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(TypefaceCache.class, "getInstance", Context.class);
        if (patch != null) {
            return (TypefaceCache) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(TypefaceCache.class).setArguments(new Object[]{context}).toPatchJoinPoint());
        }
        if (instance == null) {
            // getApplicationContext lets any Context passed in resolve to the same long-lived
            // Application, which the single instance keeps for all later calls.
            instance = new TypefaceCache((Application) context.getApplicationContext());
        }
        return instance;
    }
}
