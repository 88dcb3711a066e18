package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Text cipher under a key given as text: encrypt() gives the stored (Base64) form, decrypt() reads a prepared stored form back. */
public final class KeyedCipher {

    private KeyedCipher() {
    }

    public static String encrypt(String key, String text) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String prepared) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(prepared, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    // The key bytes are the digest of the key text.
    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance(StringDecoder.decode("", "")).digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(StringDecoder.decode("", ""));
        cipher.init(mode, new SecretKeySpec(keyBytes, StringDecoder.decode("", "")));
        return cipher;
    }
}
