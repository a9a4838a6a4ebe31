/*
 * Loads a font file from the app's assets and writes it by reflection into a static field of
 * Typeface that the caller names, so later reads of that field return the loaded font.
 * setDefaultFont builds the Typeface and hands it to replaceFont, which does the reflective write.
 * Either method is replaced by a patch when EvdezoCrashReporter has one registered for it. A field
 * name that Typeface does not declare leaves every field unchanged.
 */
package com.selbedex.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.lang.reflect.Field;

@EvdezoInclude
public final class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
    	// Evdezo patch hook: when a patch is registered, it replaces the body.
    	Patch patch = EvdezoCrashReporter.getPatch(FontsOverride.class,"setDefaultFont",android.content.Context.class,java.lang.String.class,java.lang.String.class);
	if(patch != null)
	{
		patch.apply(new PatchJoinPointBuilder()
					.setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch())
					.setTarget(com.selbedex.android.util.FontsOverride.class)
					.setArguments(new Object[]{context,staticTypefaceFieldName,fontAssetName})
					.toPatchJoinPoint());
		return;
	}
	// createFromAsset throws when the asset cannot be read, and then no field is replaced.
	Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    protected static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface) {
    	// Evdezo patch hook: when a patch is registered, it replaces the body.
    	Patch patch = EvdezoCrashReporter.getPatch(FontsOverride.class,"replaceFont",java.lang.String.class,android.graphics.Typeface.class);
	if(patch != null)
	{
		patch.apply(new PatchJoinPointBuilder()
					.setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch())
					.setTarget(com.selbedex.android.util.FontsOverride.class)
					.setArguments(new Object[]{staticTypefaceFieldName,newTypeface})
					.toPatchJoinPoint());
		return;
	}
	try {
	Log.d(null,"bold: "+newTypeface.isBold());
	Log.d(null,"styles: "+newTypeface.getStyle());
            // getDeclaredField looks only at fields declared on Typeface itself, not at inherited
            // ones.
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            // Needed because the target field may not be public; without it set() throws
            // IllegalAccessException.
            staticField.setAccessible(true);
            // The first argument is null because the field is static and has no instance.
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            // A missing field is only printed, and the method returns normally.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
