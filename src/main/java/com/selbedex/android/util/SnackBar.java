/*
 * Builds Snackbars whose action, when one is set, forwards a click to
 * SnackBarButtonListener.onActionButtonClick, and a null listener makes the click do nothing. Each
 * click handler first looks for its own "onClick" patch. The custom variants paint the bar
 * background, color the message through setMessageTextColor, and restyle the action button either
 * as a refresh icon with no label or as a "RETRY" text button. getCustomSnackBarText and the
 * five-argument getCustomSnackBar fall back to the three-argument getCustomSnackBar when
 * actionText is null. Only getCustomSnackBarForShortTime uses the short duration; the other bars
 * stay until dismissed, and the set* helpers skip a null bar.
 */
package com.selbedex.android.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.listener.SnackBarButtonListener;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Factory helpers for Snackbars. Each method first looks up a Evdezo patch by method name and
 * parameter types, and runs it in place of the body when one exists. Callers must call show()
 * themselves.
 */
@EvdezoInclude
public class SnackBar {

    /**
     * Plain bar with default colors: the message and the action label come straight from the
     * arguments, and it stays until dismissed.
     */
    public static Snackbar getSnackBar(View layout, String snackBarText, String actionText ,
                                       final SnackBarButtonListener listener) {
        String PATCH_KEY = "getSnackBar";
        // A registered Evdezo patch replaces the whole method body.
        Patch existingPatch = EvdezoCrashReporter.getPatch(SnackBar.class, PATCH_KEY, View.class, String.class,
                String.class, SnackBarButtonListener.class);

        if(existingPatch != null){
            final Snackbar snackbar = (Snackbar) existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(existingPatch.getClassForPatch()).setMethod(existingPatch.getMethodForPatch())
                    .setTarget(SnackBar.class).setArguments(new Object[]{layout,snackBarText,actionText,listener})
                    .toPatchJoinPoint());
            return snackbar;
        }else{
            // LENGTH_INDEFINITE keeps the bar visible until code dismisses it or another Snackbar
            // replaces it.
            final Snackbar snackbar =  Snackbar.make(layout,snackBarText,  Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String PATCH_KEY = "onClick";
                    // Inside the anonymous listener, getClass() returns that listener class rather
                    // than SnackBar, so a click patch is keyed by the listener class, and
                    // setTarget(this) passes the listener itself.
                    Patch existingPatch = EvdezoCrashReporter.getPatch(getClass(), PATCH_KEY, View.class);

                    if(existingPatch != null){
                         existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                 .setClassOfMethod(existingPatch.getClassForPatch())
                                 .setMethod(existingPatch.getMethodForPatch()).setTarget(this)
                                 .setArguments(new Object[]{view}).toPatchJoinPoint());
                    }else{
                        // A null listener makes the action a no-op instead of throwing.
                        if (listener != null)
                            listener.onActionButtonClick();
                    }

                }
            });
            return snackbar;
        }
    }


    /**
     * Custom bar whose action shows as a white refresh icon with no label; the message is colored
     * by setMessageTextColor and the background by snack_bar_background.
     */
    public static Snackbar getCustomSnackBar(View layout, String snackBarText, String actionText, Context mContext,
                                             final SnackBarButtonListener listener) {

        String PATCH_KEY = "getCustomSnackBar";
        Patch existingPatch = EvdezoCrashReporter.getPatch(SnackBar.class, PATCH_KEY, View.class, String.class,
                String.class, Context.class, SnackBarButtonListener.class);

        if(existingPatch != null){
            return (Snackbar) existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(existingPatch.getClassForPatch()).setMethod(existingPatch.getMethodForPatch())
                    .setTarget(SnackBar.class)
                    .setArguments(new Object[]{layout,snackBarText,actionText,mContext,listener}).toPatchJoinPoint());
        }else {
            // With no action text this delegates to the overload without an action, which then
            // shows snackBarText.
            if (actionText == null) {
                // setText returns the same Snackbar, so the chained call hands back the
                // three-argument overload's bar with the message filled in. That bar has an empty
                // action label, a black action color, a white message, and no custom background.
                return getCustomSnackBar(layout, mContext, listener).setText(snackBarText);
            } else {
                // Only this branch gets the background color and the icon-styled action button.
                final Snackbar snackbar = Snackbar.make(layout, snackBarText, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(actionText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String PATCH_KEY = "onClick";
                        Patch existingPatch = EvdezoCrashReporter.getPatch(getClass(), PATCH_KEY, View.class);

                        if(existingPatch != null){
                            existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                    .setClassOfMethod(existingPatch.getClassForPatch())
                                    .setMethod(existingPatch.getMethodForPatch()).setTarget(this)
                                    .setArguments(new Object[]{view}).toPatchJoinPoint());
                        }else{
                            if (listener != null)
                                listener.onActionButtonClick();
                        }
                    }
                });
                // getView() is the bar's root layout, so this color fills the whole bar behind the
                // message and the button.
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(mContext.getResources().getColor(R.color.snack_bar_background));
                setMessageTextColor(snackbar, mContext);
                // Finds the Snackbar's own action button by its id in order to restyle it.
                Button button = (Button) sbView.findViewById(R.id.snackbar_action);
                // Clearing the label leaves only the drawable placed at the right, but the click
                // handler set above still fires when it is tapped.
                button.setText("");
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_refresh_white_24dp), null);
                return snackbar;
            }
        }
    }
    /**
     * Same styling as the five-argument getCustomSnackBar, except that both branches use
     * LENGTH_SHORT, so the bar hides on its own.
     */
    public static Snackbar getCustomSnackBarForShortTime(View layout, String snackBarText, String actionText, Context mContext,
                                             final SnackBarButtonListener listener) {

        String PATCH_KEY = "getCustomSnackBarForShortTime";
        Patch existingPatch = EvdezoCrashReporter.getPatch(SnackBar.class, PATCH_KEY, View.class, String.class,
                String.class, Context.class, SnackBarButtonListener.class);

        if(existingPatch != null){
            return (Snackbar) existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(existingPatch.getClassForPatch()).setMethod(existingPatch.getMethodForPatch())
                    .setTarget(SnackBar.class)
                    .setArguments(new Object[]{layout,snackBarText,actionText,mContext,listener}).toPatchJoinPoint());
        }else {
            if (actionText == null) {
                // With no action text the bar keeps the short duration and shows only the message.
                final Snackbar snackbar = Snackbar.make(layout, snackBarText, Snackbar.LENGTH_SHORT);
                // Unlike the null-action branch of getCustomSnackBar, this one sets the background
                // color directly and does not delegate, so the duration stays short.
                snackbar.getView().setBackgroundColor(mContext.getResources().getColor(R.color.snack_bar_background));
                setMessageTextColor(snackbar, mContext);
                return snackbar;
            } else {
                // Apart from the short duration, this branch builds the same icon-only action
                // button as the action branch of getCustomSnackBar.
                final Snackbar snackbar = Snackbar.make(layout, snackBarText, Snackbar.LENGTH_SHORT);
                snackbar.setAction(actionText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String PATCH_KEY = "onClick";
                        Patch existingPatch = EvdezoCrashReporter.getPatch(getClass(), PATCH_KEY, View.class);

                        if(existingPatch != null){
                            existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                    .setClassOfMethod(existingPatch.getClassForPatch())
                                    .setMethod(existingPatch.getMethodForPatch()).setTarget(this)
                                    .setArguments(new Object[]{view}).toPatchJoinPoint());
                        }else{
                            if (listener != null)
                                listener.onActionButtonClick();
                        }
                    }
                });
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(mContext.getResources().getColor(R.color.snack_bar_background));
                setMessageTextColor(snackbar, mContext);
                Button button = (Button) sbView.findViewById(R.id.snackbar_action);
                button.setText("");
                // The drawable goes in the right slot of
                // setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom).
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_refresh_white_24dp), null);
                return snackbar;
            }
        }
    }
    /**
     * Like the five-argument getCustomSnackBar, except that the action shows as a "RETRY" label in
     * white on a drawable background instead of a bare icon.
     */
    public static Snackbar getCustomSnackBarText(View layout, String snackBarText, String actionText, Context mContext,
                                                     final SnackBarButtonListener listener) {

        String PATCH_KEY = "getCustomSnackBarText";
        Patch existingPatch = EvdezoCrashReporter.getPatch(SnackBar.class, PATCH_KEY, View.class, String.class,
                String.class, Context.class, SnackBarButtonListener.class);

        if(existingPatch != null){
            return (Snackbar) existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(existingPatch.getClassForPatch()).setMethod(existingPatch.getMethodForPatch())
                    .setTarget(SnackBar.class)
                    .setArguments(new Object[]{layout,snackBarText,actionText,mContext,listener}).toPatchJoinPoint());
        }else {
            if (actionText == null) {
                // A null actionText gives the same fallback bar as getCustomSnackBar, with no
                // "RETRY" styling.
                return getCustomSnackBar(layout, mContext, listener).setText(snackBarText);
            } else {
                final Snackbar snackbar = Snackbar.make(layout, snackBarText, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(actionText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String PATCH_KEY = "onClick";
                        Patch existingPatch = EvdezoCrashReporter.getPatch(getClass(), PATCH_KEY, View.class);

                        if(existingPatch != null){
                            existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                    .setClassOfMethod(existingPatch.getClassForPatch())
                                    .setMethod(existingPatch.getMethodForPatch()).setTarget(this)
                                    .setArguments(new Object[]{view}).toPatchJoinPoint());
                        }else{
                            if (listener != null)
                                listener.onActionButtonClick();
                        }
                    }
                });
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(mContext.getResources().getColor(R.color.snack_bar_background));
                setMessageTextColor(snackbar, mContext);
                Button button = (Button) sbView.findViewById(R.id.snackbar_action);
                // The visible label is always "RETRY", whatever actionText was passed; actionText
                // only decides whether this branch runs.
                button.setText("RETRY");
                button.setTextColor(mContext.getResources().getColor(R.color.white));
                // The background resource replaces the button's default background, so the white
                // label stays readable on the bar color.
                button.setBackgroundResource(R.drawable.snack_bar_bg_list);
                return snackbar;
            }
        }
    }


    /**
     * Builds a bar with an empty message and an empty action label, which callers fill in
     * afterwards; the other overloads do this with setText.
     */
    public static Snackbar getCustomSnackBar(View layout, Context mContext,
                                              final SnackBarButtonListener listener){

        String PATCH_KEY = "getCustomSnackBar";
        Patch existingPatch = EvdezoCrashReporter.getPatch(SnackBar.class, PATCH_KEY, View.class, Context.class,
                SnackBarButtonListener.class);

        if(existingPatch != null){
            final Snackbar snackbar = (Snackbar) existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(existingPatch.getClassForPatch()).setMethod(existingPatch.getMethodForPatch())
                    .setTarget(SnackBar.class).setArguments(new Object[]{layout,mContext,listener})
                    .toPatchJoinPoint());
            return snackbar;
        }else{
            // The empty message is a placeholder that callers overwrite through setText, as both
            // fallback paths above do.
            final Snackbar snackbar =  Snackbar.make(layout, "",  Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String PATCH_KEY = "onClick";
                    Patch existingPatch = EvdezoCrashReporter.getPatch(getClass(), PATCH_KEY, View.class);

                    if(existingPatch != null){
                        existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(existingPatch.getClassForPatch())
                                .setMethod(existingPatch.getMethodForPatch()).setTarget(this)
                                .setArguments(new Object[]{view}).toPatchJoinPoint());
                    }else{
                        if (listener != null)
                            listener.onActionButtonClick();
                    }

                }
            });
            // This overload sets only the text colors, a black action and a white message, and
            // leaves the bar background at the Snackbar default.
            setActionTextColor(snackbar, mContext);
            setMessageTextColor(snackbar, mContext);
            return snackbar;
        }
    }


    /**
     * Does nothing for a null snackbar; otherwise mContext must be non-null to resolve the color.
     */
    public static void setActionTextColor(Snackbar snackbar, Context mContext){
        String PATCH_KEY = "setActionTextColor";
        Patch existingPatch = EvdezoCrashReporter.getPatch(SnackBar.class, PATCH_KEY, Snackbar.class, Context.class);

        if(existingPatch != null){
            existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(existingPatch.getClassForPatch()).setMethod(existingPatch.getMethodForPatch())
                    .setTarget(SnackBar.class).setArguments(new Object[]{snackbar, mContext}).toPatchJoinPoint());
        }else{
            // ActivityCompat.getColor resolves the color resource against the context's theme on
            // every API level.
            if(snackbar != null)
                snackbar.setActionTextColor(ActivityCompat.getColor(mContext, R.color.black));
        }

    }

    /**
     * Colors the message white and sets its typeface by asset name through TypefaceHelper; a null
     * snackbar is skipped.
     */
    public static void setMessageTextColor(Snackbar snackbar, Context mContext){

        String PATCH_KEY = "setMessageTextColor";
        Patch existingPatch = EvdezoCrashReporter.getPatch(SnackBar.class, PATCH_KEY, Snackbar.class, Context.class);

        if(existingPatch != null){
            existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(existingPatch.getClassForPatch()).setMethod(existingPatch.getMethodForPatch())
                    .setTarget(SnackBar.class).setArguments(new Object[]{snackbar, mContext}).toPatchJoinPoint());
        }else{
            if(snackbar != null) {
                // snackbar_text is the id of the Snackbar's message view, the one that setText
                // changes.
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(ActivityCompat.getColor(mContext, R.color.white));
                TypefaceHelper.getInstance().setTypeface(textView, "mon-reg.otf");
            }
        }

    }

    /**
     * Sets the message size in scaled pixels, because TextView.setTextSize(float) uses sp; for
     * example, 14 gives 14sp. None of the methods above call it.
     */
    public static void setMessageTextSize(Snackbar snackbar, Context mContext, int textSize){
        String PATCH_KEY = "setMessageTextSize";
        Patch existingPatch = EvdezoCrashReporter.getPatch(SnackBar.class, PATCH_KEY, Snackbar.class, Context.class,
                int.class);

        if(existingPatch != null){
            existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(existingPatch.getClassForPatch()).setMethod(existingPatch.getMethodForPatch())
                    .setTarget(SnackBar.class).setArguments(new Object[]{snackbar, mContext, textSize})
                    .toPatchJoinPoint());
        }else{
            if(snackbar != null) {
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextSize(textSize);
            }
        }
    }
}
