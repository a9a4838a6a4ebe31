package especial.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Tells whether the running app is the one that was released: signed with a known certificate
 * and, unless allowed, not a debuggable build.
 */
public class TamperingProtector {

    /**
     * Base64 (no line breaks) of the SHA-256 of the app's first signing certificate, or null when
     * the package shows none.
     */
    public static String getCertificateSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.d("TamperingProtector", "no signature: " + e);
            return null;
        }
    }

    /**
     * Base64 of the SHA-256 of the release signing certificate, filled in for a release build like
     * the other keys of the app (AppConfig.YOUTUBE_API_KEY).
     */
    public static final String RELEASE_SIGNATURE = "YOUR_RELEASE_CERT_SHA256";

    /**
     * Valid only when the signature is the release signature and, when allowDebuggable is false,
     * the app is not debuggable. A missing signature makes the app invalid.
     */
    public static boolean isValidApp(Context context, String signature, boolean allowDebuggable) {
        if (!allowDebuggable && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return false;
        }
        return RELEASE_SIGNATURE.equals(signature);
    }
}
