/*
 * Hides the soft keyboard for the search view's window through the input method service of the
 * listener's activity. Both fields are read from the SearchListener when run, not when built.
 */
package com.selbedex.android.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardRunnable implements Runnable {
    final SearchListener listener;


    HideKeyboardRunnable(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        InputMethodManager imm =
                (InputMethodManager) this.listener.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(this.listener.searchView.getWindowToken(), 0);
    }
}
