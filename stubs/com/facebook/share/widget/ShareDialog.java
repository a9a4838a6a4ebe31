// Stand-in for the Facebook SDK's ShareDialog: there is no Facebook app or server here, so it shows
// and sends nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent shareContent) {
    }
}
