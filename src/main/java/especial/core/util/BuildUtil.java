package especial.core.util;

import android.os.Build;

public class BuildUtil {

    /**
     * Toolbar elevation and shared-element transitions need Lollipop (API 21) or later.
     */
    public static boolean allowAnimation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
