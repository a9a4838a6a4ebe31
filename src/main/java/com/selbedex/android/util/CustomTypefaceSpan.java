/*
 * A span that swaps a text paint's typeface for a fixed one but keeps any bold or italic the paint
 * already had, faking those styles when the new typeface lacks them. Drawing and measuring both go
 * through the same style step, so measured width matches drawn text. Each method first asks the
 * crash reporter for a registered patch and runs that instead of its own body when one exists.
 */
package com.selbedex.android.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class CustomTypefaceSpan extends TypefaceSpan {
	/**
	 * The typeface these overrides apply; the family string given to the superclass is never read
	 * by them.
	 */
	private final Typeface typeface;

	public CustomTypefaceSpan(String family, Typeface type) {
		super(family);
		typeface = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		Patch patch1 = EvdezoCrashReporter.getPatch(CustomTypefaceSpan.class, "updateDrawState", TextPaint.class);
		if (patch1 != null) {
			patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(patch1.getClassForPatch())
					.setMethod(patch1.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{ds})
					.toPatchJoinPoint());
		} else {
			applyFontStyle(ds, typeface);
		}
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		Patch patch1 = EvdezoCrashReporter.getPatch(CustomTypefaceSpan.class, "updateMeasureState", TextPaint.class);
		if (patch1 != null) {
			patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(patch1.getClassForPatch())
					.setMethod(patch1.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{paint})
					.toPatchJoinPoint());
		} else {
			applyFontStyle(paint, typeface);
		}
	}

	// Fakes bold/italic when the paint's current style has them but the new typeface lacks them
	static private void applyFontStyle(Paint paint, Typeface tf) {
		Patch patch1 = EvdezoCrashReporter.getPatch(CustomTypefaceSpan.class, "a", Paint.class, Typeface.class);
		if (patch1 != null) {
			patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(patch1.getClassForPatch())
					.setMethod(patch1.getMethodForPatch())
					.setTarget(CustomTypefaceSpan.class)
					.setArguments(new Object[]{paint, tf})
					.toPatchJoinPoint());
		} else {
			int oldStyle;

			Typeface old = paint.getTypeface();
			if (old == null) {
				// A paint with no typeface counts as plain, so nothing gets faked.
				oldStyle = 0;
			} else {
				oldStyle = old.getStyle();
			}

			// These are the style bits the old typeface had but the new one lacks. For example, an
			// old BOLD_ITALIC (3) with a new ITALIC (2) gives 3 & ~2 = 1, so only bold is faked.
			int fake = oldStyle & ~tf.getStyle();
			if ((fake & Typeface.BOLD) != 0) {
				paint.setFakeBoldText(true);
			}

			if ((fake & Typeface.ITALIC) != 0) {
				// A negative skew slants glyphs to the right to imitate italic.
				paint.setTextSkewX(-0.25f);
			}

			// The typeface is set last because the old style must be read before it is replaced.
			paint.setTypeface(tf);
		}
	}

}
