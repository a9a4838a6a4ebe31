/*
 * Declares a single callback through which a host receives the fragment that should be treated as
 * the selected one.
 */
package com.selbedex.android.pdp;

import android.support.v4.app.Fragment;

public interface BackHandleCallBack {
    public void setSelectedFragment(Fragment backHandledFragment);
}
