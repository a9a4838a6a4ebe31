/*
 * Builds and styles Snackbar objects for the app. There is a plain one with an action, custom ones
 * with the app background colour and white Titillium message text, and helpers that restyle an
 * existing bar. Every builder attaches a click listener that calls the given
 * SnackBarButtonListener and ignores clicks when it is null. The custom builders return null
 * instead of throwing when the view is null or a NullPointerException occurs while styling, so
 * callers must check the result.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.b_2;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.listener.SnackBarButtonListener;

public class SnackBar {

    /**
     * No styling and no null handling, unlike the custom builders.
     */
    public static Snackbar getSnackBar(View view, String message, String buttonText, final SnackBarButtonListener buttonListener){
        Snackbar snackbar = Snackbar.a
                (view, message, -2)
                .a(buttonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(buttonListener!=null){ buttonListener.onActionButtonClick();}
                    }
                });

        return snackbar;
    }
    /**
     * A null buttonText falls back to the three-argument overload, which drops the message. When
     * redButton is true, the action text is cleared and a refresh icon is shown on its right. The
     * action text colour is set to white in both cases.
     */
    public static Snackbar getCustomSnackBar(View view,String message,String buttonText, Context context, final SnackBarButtonListener buttonListener,boolean redButton)
    {
        try{
            if(view ==null)
                return null;

            if(buttonText == null)
                return getCustomSnackBar(view,context,buttonListener);

            Snackbar snackbar = Snackbar.a
                    (view, message, -2)
                    .a(buttonText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(buttonListener!=null){ buttonListener.onActionButtonClick();}
                        }
                    });

            // Styling looks up the snackbar_action and snackbar_text views. If either is missing,
            // the NullPointerException is caught below, logged, and null is returned.
            snackbar.a().setBackgroundColor(context.getResources().getColor(R.color.snackbar_bg));
            setMessageTextColor(snackbar,context);
            Button actionButton = (Button) snackbar.a().findViewById(R.id.snackbar_action);
            actionButton.setTextColor(context.getResources().getColor(R.color.white));

            if(redButton)
            {
                actionButton.setText("");
                actionButton.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.ic_refresh_white_24dp),null);
            }
            else
            {
                actionButton.setText(buttonText);
            }

            return snackbar;

        }catch (NullPointerException e)
        {
            Log.e("SnackBar NullPointer",""+e);
        }
        return null;

    }

    /**
     * The caller chooses the duration. A null or empty action falls back to the three-argument
     * overload, which drops both the message and the duration.
     */
    public static Snackbar getCustomSnackBarText(View view,String message,String action, int duration, Context context, final SnackBarButtonListener buttonListener)
    {
        try{
            if(view ==null)
                return null;

            if(action == null || action.isEmpty())
                return getCustomSnackBar(view,context,buttonListener);

            Snackbar snackbar = Snackbar.a(view, message, duration)
                    .a(action, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (buttonListener != null) {
                                buttonListener.onActionButtonClick();
                            }
                        }
                    });

            snackbar.a().setBackgroundColor(context.getResources().getColor(R.color.snackbar_bg));
            setMessageTextColor(snackbar, context);
            // The action button gets the caller's text and white colour only inside this branch.
            // Background and message styling match getCustomSnackBar.
            Button actionButton = (Button) snackbar.a().findViewById(R.id.snackbar_action);

            if (!action.isEmpty())
            {
                actionButton.setText(action.isEmpty()?"RETRY":action);
                actionButton.setTextColor(context.getResources().getColor(R.color.white));
            }
            return snackbar;
        }catch (NullPointerException e){

            Log.e("SnackBar NullPointer",""+e);
        }
        return null;
    }

    /**
     * Used as the fallback by both other custom builders. It sets an empty message and empty
     * action text, but the listener is still attached.
     */
    public static Snackbar getCustomSnackBar(View view,Context context, final SnackBarButtonListener buttonListener)
    {
        try{
            if(view ==null)
                return null;
            Snackbar snackbar = Snackbar.a
                    (view, "", -2)
                    .a("", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(buttonListener!=null){ buttonListener.onActionButtonClick();}
                        }
                    });

            snackbar.a().setBackgroundColor(context.getResources().getColor(R.color.snackbar_bg));
            setMessageTextColor(snackbar, context);
            return snackbar;
        }catch (NullPointerException e){

            Log.e("SnackBar NullPointer",""+e);
        }
        return null;
    }
    /**
     * A null snackbar is ignored. Besides the white text, the action gets a rounded white-border
     * background.
     */
    public static void setActionTextColor(Snackbar snackbar, Context context){
        if(snackbar != null){
            snackbar.e(b_2.c(context, R.color.white));
            snackbar.a().findViewById(R.id.snackbar_action).setBackground(context.getResources().getDrawable(R.drawable.round_rect_white_border));
        }
    }
    /**
     * Uses the same snackbar_bg colour as the custom builders.
     */
    public static void setSnackbarBackgroundColor(Snackbar snackbar, Context context){
        setSnackbarBackgroundColor(snackbar, context.getResources().getColor(R.color.snackbar_bg));
    }
    public static void setSnackbarBackgroundColor(Snackbar snackbar, int colorValue){
        // Unlike the other helpers there is no null check, so a null snackbar throws
        // NullPointerException.
        snackbar.a().setBackgroundColor(colorValue);
    }
    /**
     * Every custom builder calls this, so changing the colour or font here affects all of them.
     * The typeface is fetched from FontChanger for each call.
     */
    public static void setMessageTextColor(Snackbar snackbar, Context context){
        if(snackbar != null){
            TextView textView = (TextView) snackbar.a().findViewById(R.id.snackbar_text);
            textView.setTextColor(b_2.c(context, R.color.white));
            textView.setTypeface(FontChanger.getTypeface("Titillium.otf",context));
        }
    }
    public static void setMessageTextSize(Snackbar snackbar, Context context, int size){
        if(snackbar != null){
            TextView textView = (TextView) snackbar.a().findViewById(R.id.snackbar_text);
            // setTextSize(float) reads the value as scaled pixels (sp), so a size of 14 means
            // 14sp.
            textView.setTextSize(size);
        }
    }

}
