package especial.core.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the e-mail sent in the X-CLIENT-DATA header: AES-128 in CBC mode with PKCS5 padding,
 * the key being the first 16 bytes of the SHA-256 of the secret. The result is Base64 (no line
 * breaks) of the random 16-byte IV followed by the cipher text.
 */
public class EmailEncrypter {

    /**
     * Returns null when the text is null or the encryption fails.
     */
    public static String encrypt(String secret, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes("UTF-8"));
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.d("EmailEncrypter", "encryption failed: " + e);
            return null;
        }
    }
}
