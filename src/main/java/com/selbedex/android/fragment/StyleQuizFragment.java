/*
 * Shows the style quiz screen by inflating a fixed layout. Login checks and progress handling come
 * from SelbedexFragment.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbedex.android.R;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class StyleQuizFragment extends SelbedexFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(StyleQuizFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null) {
            // The patch's Object result is cast to the View that the fragment displays.
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
        } else {
            Log.d(null, "onCreateView called");
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself, and the container only supplies layout parameters.
            return inflater.inflate(R.layout.style_quiz_fragment, container, false);
        }
    }
}
