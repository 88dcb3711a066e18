/*
 * Static helpers that recover the app's stored key material and run text through layered decoding,
 * plus small readers for files, assets, URIs and raw resources, and a clipboard helper. The key
 * path starts with storeFixToken, which copies a token produced by native code into
 * SharedPreferences. loadStoredKey decrypts that token, and getKey, deriveKey, shiftText and the
 * cipher helpers all build on it. The prefs and prefsEditor fields are static but are assigned
 * only in the constructor, so getInstance must run before any method that reads prefs.
 * decodeStoredValue chains a native decode, an XXTEA decrypt keyed by deriveKey and
 * decryptPayload, and readConfigFile feeds file or asset text into it.
 */
package app.pridevex.vpncore.mountainsshvpn.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Scanner;

import unnamed.Logger;
import unnamed.KeyedCipher;
import unnamed.SettingsStrings;
import unnamed.ResponseParser;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.TextTransformer;
import unnamed.TransformRule;
import unnamed.XxteaCipher;

public class FileUtils {
    /**
     * Created lazily by getInstance; constructing it is what fills the two static preference
     * fields.
     */
    public static FileUtils instance;
    /**
     * Reassigned each time a FileUtils is constructed; storeFixToken writes through it.
     */
    public static SharedPreferences.Editor prefsEditor;
    public static SharedPreferences prefs;

    // Loads the native library backing the native methods below.
    static {
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    /**
     * Binds the static preference fields to the application's default preferences; until this
     * runs, prefs is null and the key helpers cannot read the stored token.
     */
    public FileUtils() {
        prefs = PrideVexApplication.getDefaultPrefs();
        prefsEditor = prefs.edit();
    }

    /**
     * The token comes from native code; storeFixToken is the caller that persists it.
     */
    public static String getFixToken(Context ctx) {
        return getServiceFixTokenAK(ctx);
    }

    private static native String getServiceFixTokenAK(Context ctx);

    public static String stringToHex(String paramString) {
        return bytesToHex(paramString.getBytes());
    }

    /**
     * Each byte becomes two characters, the high nibble then the low nibble, each used as an index
     * into ResponseParser.HEX_DIGITS. The masks keep negative bytes in range: byte -85 (0xAB)
     * gives indices 10 and 11. The output is twice as long as the byte array.
     */
    public static String bytesToHex(byte[] paramArrayOfbyte) {
        char[] arrayOfChar = ResponseParser.HEX_DIGITS.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        int i = paramArrayOfbyte.length;
        int j = 0;
        while (j < i) {
            int k = paramArrayOfbyte[j];
            stringBuilder.append(arrayOfChar[(k & 0xF0) >> 4]);
            stringBuilder.append(arrayOfChar[k & 0xF]);
            j++;
        }
        return stringBuilder.toString();
    }

    public static String getKey() {
        return loadStoredKey();
    }

    // First four hex digits of the stored key.
    public static String deriveKey() {
        // Uses the first two bytes of the key, so a key shorter than two bytes makes substring
        // throw.
        return stringToHex(loadStoredKey()).substring(0, 4);
    }

    /**
     * Decrypts the token saved by storeFixToken with a key rebuilt through hexToString. Any
     * failure is rethrown unchecked, so callers such as getKey and deriveKey propagate it.
     */
    public static String loadStoredKey() {
        try {
            return ResponseParser.decrypt(
                    prefs.getString(SettingsStrings.FIX_TOKEN, StringDecoder.decode("", "")),
                    hexToString(ResponseParser.ENCODED_KEY));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String encryptText(String text) {
        // The key is computed before the try, so a failure in getKey escapes as a RuntimeException
        // instead of producing the fallback result.
        String derivedKey = StringDecoder.decode("", "") + getKey();
        try {
            return KeyedCipher.encrypt(derivedKey, text);
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Input first goes through the native Dez decode, then through KeyedCipher with the same
     * prefixed key as encryptText. Empty input returns "" directly; null input throws inside the
     * try and yields the fallback string.
     */
    public static String decryptSecret(String encrypted) {
        String derivedKey = StringDecoder.decode("", "") + getKey();
        try {
            if (encrypted.isEmpty()) return "";
            return KeyedCipher.decrypt(derivedKey, decodeDezValue(encrypted));
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Three stages run in order: native Dex decode, XXTEA decrypt keyed by deriveKey, then
     * decryptPayload. An empty XXTEA result, or any exception including a non-numeric derived key,
     * returns "".
     */
    public static String decodeStoredValue(String paramString) {
        try {
            String decoded = decodeDexValue(paramString);
            String str = deriveKey();
            paramString = XxteaCipher.decrypt(decoded, str);
            if (!paramString.isEmpty()) {
                paramString = decryptPayload(paramString);
                return paramString;
            }
        } catch (Exception exception) {
            // falls through to the empty result
        }
        return "";
    }

    /**
     * Each pair of characters is mapped by their positions p and q in ResponseParser.HEX_DIGITS to
     * the byte p*16+q. With an odd length, the final character is ignored. The bytes are turned
     * into text with the platform default charset.
     */
    public static String hexToString(String paramString) {
        String str = ResponseParser.HEX_DIGITS;
        char[] arrayOfChar = paramString.toCharArray();
        int j = paramString.length() / 2;
        byte[] arrayOfByte = new byte[j];
        for (int k = 0;
             k < j; k++) {
            int m = k * 2;
            arrayOfByte[k] = (byte) (str.indexOf(arrayOfChar[m]) * 16 + str.indexOf(arrayOfChar[m + 1]) & 0xFF);
        }
        return new String(arrayOfByte);
    }

    // A stored or typed text without the blanks around it.
    public static String normalizeText(String paramString) {
        return paramString.trim();
    }

    /**
     * deriveKey is parsed as a decimal int, so this throws NumberFormatException unless all four
     * characters are digits. The same transform is applied twice with the same position.
     */
    public static String decryptPayload(String data) {
        TextTransformer cipher = new TextTransformer();
        cipher.setRule(new TransformRule());
        int position = Integer.parseInt(deriveKey());
        String step = cipher.transform(data, position);
        return cipher.transform(step, position);
    }

    /**
     * The output holds one copy of the decoded string per input character, so only the input's
     * length matters.
     */
    public static String makePadding(String paramString) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < paramString.length(); i++) {
            stringBuilder.append(StringDecoder.decode("", ""));
        }
        return stringBuilder.toString();
    }

    /**
     * Writes only when the native token differs from the stored one, and apply commits
     * asynchronously. Any failure, including prefs still being null, is silently ignored.
     */
    public static void storeFixToken(Context ctx) {
        try {
            String fixToken = getFixToken(ctx);
            if (!fixToken.equals(prefs.getString(SettingsStrings.FIX_TOKEN, StringDecoder.decode("", "")))) {
                prefsEditor.putString(SettingsStrings.FIX_TOKEN, getFixToken(ctx)).apply();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file. The text is encoded with the platform default
     * charset, and the stream is closed even if the write fails.
     */
    public static void writeInternalFile(Context context, String fileName, String text) throws IOException {
        FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            outputStream.write(text.getBytes());
        } finally {
            outputStream.close();
        }
    }

    public static String readInternalText(Context context, String fileName) throws IOException {
        // A limit of 0 turns off the size cap in readStreamLimited.
        return readStreamLimited(context.openFileInput(fileName), 0L, fileName);
    }

    public static String readAssetText(Context context, String assetName)
            throws IOException {
        return readStreamLimited(context.getResources().getAssets().open(assetName), 0L, assetName);
    }

    /**
     * Lines are rejoined with "\n" after every line, so non-empty content always ends with a
     * newline and CRLF endings become LF. Returns null when reading fails with an IOException.
     */
    public static String readUriText(Context ctx, Uri uri) {
        StringBuilder text = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(ctx.getContentResolver().openInputStream(uri)));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                text.append(line);
                text.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return text.toString();
    }

    /**
     * Copies in 1024-byte chunks and returns the written file, or null on any exception.
     */
    public static File copyAssetToFiles(Context ctx) {
        try {
            File outFile = new File(ctx.getFilesDir(),
                    StringDecoder.decode("", ""));
            InputStream inputStream = ctx.getAssets().open(StringDecoder.decode("", ""));
            OutputStream outputStream = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int n;
            while ((n = inputStream.read(buffer, 0, 1024)) > 0) {
                outputStream.write(buffer, 0, n);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            return outFile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true on success; any exception is logged and reported as false.
     */
    public static boolean copyToClipboard(Context context, String text) {
        try {
            ((ClipboardManager) context.getSystemService(StringDecoder.decode("", "")))
                    .setPrimaryClip(ClipData.newPlainText(StringDecoder.decode("", ""), text));
            return true;
        } catch (Exception e) {
            Logger.log(e.getMessage());
            return false;
        }
    }

    public static boolean renameFile(String fromPath, String toPath) {
        // If either path is null, returns false without touching the file system; otherwise
        // returns the result of File.renameTo.
        return fromPath != null && toPath != null ? new File(fromPath).renameTo(new File(toPath)) : false;
    }

    // Reads the file from internal storage, falling back to the bundled asset.
    public static String readConfigFile(AppCompatActivity context, String fileName) {
        try {
            // A copy in the app's files directory takes priority over the asset of the same name.
            File configFile = new File(context.getFilesDir(), fileName);
            StringBuilder sb = new StringBuilder();
            char[] cbuf = new char[1024];
            try (Reader reader = configFile.exists()
                    ? new BufferedReader(new InputStreamReader(new FileInputStream(configFile)))
                    : new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
                while (true) {
                    int count = reader.read(cbuf, 0, 1024);
                    if (count <= 0) {
                        break;
                    }
                    sb.append(cbuf, 0, count);
                }
            }
            // decodeStoredValue catches its own errors and returns "", so null comes only from
            // read failures, which are also shown in a toast.
            return decodeStoredValue(sb.toString());
        } catch (Exception exception) {
            Toast.makeText(context, StringDecoder.decode("", "") + exception.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    public static String readRawResource(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        // Tokens are joined without the delimiter text, so every delimiter occurrence is dropped
        // from the result.
        Scanner scanner = new Scanner(inputStream, StringDecoder.decode("", ""))
                .useDelimiter(StringDecoder.decode("", ""));
        StringBuilder stringBuilder = new StringBuilder();
        while (scanner.hasNext())
            stringBuilder.append(scanner.next());
        scanner.close();
        return stringBuilder.toString();
    }

    /**
     * Null or empty input returns "" without calling native code; the other native wrappers below
     * use the same guard.
     */
    public static String decodeDexValue(String paramString) {
        return (paramString != null && !paramString.isEmpty()) ? Dex(paramString) : "";
    }

    private static native String Dex(String paramString);

    public static String encodeIdOrEmpty(String paramString) {
        return (paramString != null && !paramString.isEmpty()) ? encodeID(paramString) : "";
    }

    public static String decodeIdOrEmpty(String paramString) {
        return (paramString != null && !paramString.isEmpty()) ? decodeID(paramString) : "";
    }

    public static String decodeId(String paramString) {
        return decodeIdOrEmpty(paramString);
    }

    private static native String encodeID(String paramString);

    private static native String decodeID(String paramString);

    public static String decodeDezValue(String paramString) {
        return (paramString != null && !paramString.isEmpty()) ? Dez(paramString) : "";
    }

    private static native String Dez(String paramString);

    public static String shiftEncode(String paramString) {
        return shiftText(paramString);
    }

    // XORs with the key character, then rotates digits by 6 and letters by 18; inverse of unshiftChar.
    public static char shiftChar(char paramChar, int paramInt, String paramString) {
        // Example for a character that is a digit after the XOR: '3' rotates by 6 to '9'.
        // unshiftChar then rotates '9' by 4, giving (57-44)%10+48, which is '3', before undoing
        // the XOR.
        paramChar = (char) (paramChar ^ paramString.charAt(paramInt % paramString.length()));
        if (paramChar >= '0' && paramChar <= '9')
            return (char) ((paramChar - 42) % 10 + 48);
        if (paramChar >= 'a' && paramChar <= 'z')
            return (char) ((paramChar - 79) % 26 + 97);
        if (paramChar >= 'A' && paramChar <= 'Z')
            return (char) ((paramChar - 47) % 26 + 65);
        return paramChar;
    }

    public static String shiftText(String paramString) {
        StringBuilder stringBuilder = new StringBuilder();
        // The key string is the decoded prefix plus the first four key characters in upper case,
        // and character i uses key character i modulo its length. A key shorter than four
        // characters makes substring throw.
        String str = StringDecoder.decode("", "") + getKey().substring(0, 4).toUpperCase();
        for (int i = 0; i < paramString.length(); i++)
            stringBuilder.append(shiftChar(paramString.charAt(i), i, str));
        return stringBuilder.toString();
    }

    /**
     * Reverses shiftText using the same key string.
     */
    public static String unshiftText(String paramString) {
        StringBuilder stringBuilder = new StringBuilder();
        String str = StringDecoder.decode("", "") + getKey().substring(0, 4).toUpperCase();
        for (int i = 0; i < paramString.length(); i++)
            stringBuilder.append(unshiftChar(paramString.charAt(i), i, str));
        return stringBuilder.toString();
    }

    // Rotates digits by 4 and letters by 8, then XORs with the key character.
    public static char unshiftChar(char paramChar, int paramInt, String paramString) {
        char c = paramString.charAt(paramInt % paramString.length());
        int value = paramChar;
        if (value >= 48 && value <= 57) {
            value = (value - 44) % 10 + 48;
        } else if (value >= 97 && value <= 122) {
            value = (value - 89) % 26 + 97;
        } else if (value >= 65 && value <= 90) {
            value = (value - 57) % 26 + 65;
        }
        return (char) (value ^ c);
    }

    // Rotates letters by 7; letters without case are dropped.
    public static String rotateLetters(String paramString) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] arrayOfChar = paramString.toCharArray();
        int i = arrayOfChar.length;
        for (int j = 0; j < i; j++) {
            char c1 = arrayOfChar[j];
            if (Character.isLetter(c1)) {
                if (Character.isUpperCase(c1)) {
                    // Example: 'Z' (90) gives (90-58)%26+65 = 71, which is 'G'. Non-letters pass
                    // through unchanged.
                    c1 = (char) ((c1 - 58) % 26 + 65);
                } else if (Character.isLowerCase(c1)) {
                    c1 = (char) ((c1 - 90) % 26 + 97);
                } else {
                    continue;
                }
            }
            stringBuilder.append(c1);
        }
        return stringBuilder.toString();
    }

    public static String getParentPath(String paramString) {
        return (paramString != null) ? (new File(paramString)).getParent() : null;
    }

    /**
     * Each construction reassigns the static preference fields, so later calls reuse the first
     * instance's prefs binding.
     */
    public static FileUtils getInstance() {
        if (instance == null)
            instance = new FileUtils();
        return instance;
    }

    // Reads the whole stream as text; a positive limit caps the number of characters.
    public static String readStreamLimited(InputStream inputStream, long maxChars, String name) throws IOException {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            char[] arrayOfChar = new char[4096];
            while (true) {
                int i = bufferedReader.read(arrayOfChar, 0, 4096);
                if (i > 0) {
                    stringBuilder.append(arrayOfChar, 0, i);
                    // The cap is checked after each chunk is appended. With a limit of 5000, two
                    // full 4096-character chunks reach 8192 and then throw; a limit of 0 or less
                    // reads everything.
                    if (maxChars <= 0L || stringBuilder.length() <= maxChars)
                        continue;
                    throw new FileUtils.StreamTooLargeException(name, maxChars);
                }
                break;
            }
            return stringBuilder.toString();
        } finally {
            // Closes the caller's stream whether reading succeeded, hit the cap or failed.
            inputStream.close();
        }
    }

    /**
     * Thrown by readStreamLimited; its message is formatted from a string resource using the
     * stream name and the limit.
     */
    public static class StreamTooLargeException extends IOException {
        public StreamTooLargeException(String name, long maxChars) {
            super(String.format(PrideVexApplication.getStringRes(StringIds.FILE_TOO_LARGE), name, maxChars));
        }
    }
}
