/*
 * Modal dialog with a title, an HTML message and one button whose click listener the caller
 * supplies. Values arrive either through the four-argument constructor, in which case onCreateView
 * applies them, or through setData called after the view exists. setData writes directly into the
 * inflated view held in contentView. Touching outside the dialog does not close it.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class MessageBoxFragment extends SelbedexDialogFragment {

    private String title,message,buttonText;
    private View.OnClickListener buttonListener;
    /**
     * Set in onCreateView and read by setData; it is null until the view is built, so setData must
     * not run earlier.
     */
    private View contentView;

    /**
     * Leaves all fields null, so onCreateView skips setData and the caller must fill the dialog
     * with setData after the view is created.
     */
    public MessageBoxFragment(){
        super(null, R.layout.message_box, null);
    }

    public MessageBoxFragment(String title,String message,String buttonText,View.OnClickListener buttonListener) {
        super(null, R.layout.message_box, null);
        this.message = message;
        this.title = title;
        this.buttonText = buttonText;
        this.buttonListener = buttonListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(MessageBoxFragment.class, "onCreateView", LayoutInflater.class ,ViewGroup.class , Bundle.class);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { inflater,container,savedInstanceState }).toPatchJoinPoint());
        } else {
            contentView = super.onCreateView(inflater, container, savedInstanceState);

            // A non-null title is taken as the sign that the constructor supplied the data; the
            // message, button text and listener are then passed on as they are, even if null.
            if(title != null) {
                setData(title, message, buttonText, buttonListener);
            }
            // Relies on getDialog being non-null, which holds when the fragment is shown as a
            // dialog.
            getDialog().setCanceledOnTouchOutside(false);
            return contentView;
        }
    }

    /**
     * Writes only into the views, not into the stored fields, so getMessage still returns the
     * earlier message after this call; the listener given here replaces any the button had before.
     */
    public void setData(String title,String message,String buttonText,View.OnClickListener buttonListener){
        Patch patch = EvdezoCrashReporter.getPatch(MessageBoxFragment.class, "setData", String.class, String.class, String.class, View.OnClickListener.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { title,message,buttonText,buttonListener }).toPatchJoinPoint());
        } else {
            TextView messageView = (TextView)contentView.findViewById(R.id.message);
            // The message goes through DisplayUtils as HTML with links, while the title and button
            // text are set as plain text.
            DisplayUtils.setHtmlWithLinks(messageView,message);
            TextView titleView = (TextView)contentView.findViewById(R.id.title);
            titleView.setText(title);
            Button button = (Button)contentView.findViewById(R.id.submit);
            button.setText(buttonText);
            button.setOnClickListener(buttonListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Patch patch = EvdezoCrashReporter.getPatch(MessageBoxFragment.class, "onSaveInstanceState", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { outState }).toPatchJoinPoint());
        } else {
            // Only the superclass state is written; none of the four fields are put into outState.
            super.onSaveInstanceState(outState);
        }
    }

    public String getMessage() {
        Patch patch = EvdezoCrashReporter.getPatch(MessageBoxFragment.class, "getMessage", null);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { }).toPatchJoinPoint());
        } else {
            // Returns the field set at construction or by setMessage, not text applied later by
            // setData.
            return message;
        }
    }

    public void setMessage(String message) {
        Patch patch = EvdezoCrashReporter.getPatch(MessageBoxFragment.class, "setMessage", String.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { message }).toPatchJoinPoint());
        } else {
            // Updates only the field; the shown message changes only through setData or a later
            // onCreateView.
            this.message = message;
        }
    }
}
