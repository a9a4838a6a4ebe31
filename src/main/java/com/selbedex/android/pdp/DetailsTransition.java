/*
 * Builds a transition set that runs bounds, transform and image-matrix changes strictly one after
 * another instead of in parallel, so a view animates between two layouts in stages.
 */
package com.selbedex.android.pdp;

import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

public class DetailsTransition extends TransitionSet {
    public DetailsTransition() {
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new ChangeBounds()).
                addTransition(new ChangeTransform()).
                addTransition(new ChangeImageTransform());
    }
}
