package especial.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.selbedex.android.util.AppConfig;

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
     * Valid only when the signature is one of the release signatures listed (comma-separated) in
     * the setting "app_signatures", and, when allowDebuggable is false, the app is not debuggable.
     * A missing signature or list makes the app invalid.
     */
    public static boolean isValidApp(Context context, String signature, boolean allowDebuggable) {
        if (signature == null) {
            return false;
        }
        if (!allowDebuggable && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return false;
        }
        String accepted = AppConfig.getInstance().get("app_signatures");
        if (accepted == null) {
            return false;
        }
        for (String known : accepted.split(",")) {
            if (known.trim().equals(signature)) {
                return true;
            }
        }
        return false;
    }
}
