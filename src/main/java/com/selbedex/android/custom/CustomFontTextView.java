/*
 * Text view that replaces its typeface with font assets loaded through TypefaceHelper after
 * construction has applied the XML attributes. Each constructor ends in applyCustomFont, which
 * either hands off to a runtime patch from EvdezoCrashReporter or picks the regular or bold asset
 * from the platform version and the current typeface's style.
 */
package com.selbedex.android.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selbedex.android.util.TypefaceHelper;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
        // Every constructor calls applyCustomFont() after super, so the typeface and style set from
        // XML can already be read.
        applyCustomFont();
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont();
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyCustomFont();
    }

    private void applyCustomFont() {
        // A patch found for this method replaces all of the font logic below, so nothing else is
        // set.
        Patch patch = EvdezoCrashReporter.getPatch(CustomFontTextView.class, "applyCustomFont", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        Typeface normalTypeface = TypefaceHelper.getInstance().getTypeface("mon-reg.otf");
        // Below Lollipop the regular asset is applied as is, ignoring any bold style; if that
        // asset did not load, control falls through to the style check instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && normalTypeface != null) {
            setTypeface(normalTypeface);
        } else {
            Typeface typeface = getTypeface();
            if (typeface != null) {
                int style = typeface.getStyle();
                // Only a style of exactly BOLD picks the bold asset; ITALIC and BOLD_ITALIC get
                // the regular asset with NORMAL style. With no current typeface nothing is
                // changed.
                if (style == Typeface.BOLD) {
                    setTypeface(TypefaceHelper.getInstance().getTypeface("mon-reg-bold.otf"), style);
                } else {
                    setTypeface(normalTypeface, Typeface.NORMAL);
                }
            }
        }

    }
}
