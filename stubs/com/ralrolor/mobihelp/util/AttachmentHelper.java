// Stand-in for the help-desk SDK's AttachmentHelper (com.ralrolor.mobihelp.util). The help desk
// cannot be reached from here, so attachments are never downloaded.
package com.ralrolor.mobihelp.util;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class AttachmentHelper {
    private static final String[] SUPPORTED_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif"};

    private AttachmentHelper() {
    }

    /** Only images are shown as attachments. */
    public static boolean isSupported(String attachmentUrl) {
        if (attachmentUrl == null) {
            return false;
        }
        String path = attachmentUrl.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        for (String extension : SUPPORTED_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** Returns the local file of the attachment, or null: the stand-in downloads nothing. */
    public static String fetchAttachment(Context context, String attachmentUrl) {
        Log.w("MOBIHELP", "Attachment not downloaded: " + attachmentUrl);
        return null;
    }
}
