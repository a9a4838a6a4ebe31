/*
 * A base bottom sheet dialog that opens fully expanded and closes itself, along with the current
 * screen, once the sheet is hidden or reaches its collapsed offset. The layout must contain views
 * with the ids bottom_sheet and top_sheet. The peek height is read only in onViewCreated, so
 * setPeekHeight has to be called before that.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import com.selbedex.android.R;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    protected BottomSheetBehavior bottomSheetBehavior;
    /**
     * With the default of 0, the collapsed sheet has no visible height.
     */
    protected int peekHeight = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setPeekHeight(peekHeight);
        bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        // Expansion is posted with a 100 ms delay instead of being set directly in onViewCreated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // expanded state
                bottomSheetBehavior.setState(3);
            }
        }, 100);

        // Tapping the top area collapses the sheet to its peek height, and the slide callback then
        // closes the dialog.
        view.findViewById(R.id.top_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // collapsed state
                        bottomSheetBehavior.setState(4);
                    }
                }, 100);
            }
        });
    }

    public void setPeekHeight(int value) {
        peekHeight = value;
    }

    protected BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // hidden state
                    if (newState == 5) {
                        // A hidden sheet closes the dialog and also backs out of the current
                        // screen.
                        dismiss();
                        getActivity().onBackPressed();
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    // An offset of exactly 0 is the collapsed position. Reaching it closes the
                    // dialog, which includes collapsing after a top_sheet tap. The activity check
                    // avoids calling back once the fragment is detached.
                    if (slideOffset == 0 && getActivity() != null) {
                        dismiss();
                        getActivity().onBackPressed();
                    }
                }
            };
}
