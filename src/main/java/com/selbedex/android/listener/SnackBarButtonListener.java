/*
 * Callback for a snackbar action button, with one no-argument method.
 */
package com.selbedex.android.listener;

public interface SnackBarButtonListener {
    public void onActionButtonClick();
}
