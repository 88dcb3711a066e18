package unnamed;

import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;

/** Reads the sign-in server's answers and the stored tokens: hex-encoded XXTEA text under hex-encoded keys. */
public final class ResponseParser {
    public static final String HEX_DIGITS = StringDecoder.decode("", "");
    public static final String ENCODED_KEY = StringDecoder.decode("", "");
    public static final String key = StringDecoder.decode("", "");

    private ResponseParser() {
    }

    // Decrypts hex-encoded XXTEA text with the key; null when it does not decrypt.
    public static String decrypt(String data, String key) {
        return XxteaCipher.decrypt(data, key);
    }

    // The text an answer is checked against: the given hex-encoded text decrypted with the key.
    public static String compute(String data, String key) {
        return decrypt(data, key);
    }

    // Turns a hex-encoded key into the key text.
    public static String transform(String hexKey) {
        return FileUtils.hexToString(hexKey);
    }

    // Reads an answer of the server: decrypts it with the app's key.
    public static String parse(String answer) {
        return decrypt(answer.trim(), transform(key));
    }

    // Whether the app's key is there to read the server's answers with.
    public static boolean isValid() {
        return !transform(key).isEmpty();
    }
}
