package unnamed;

/**
 * Stand-in for the app's hidden-string decoder. The project's own strings are kept encoded and are
 * not decoded here: the text that is given is handed back as it is.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String encoded, String key) {
        return encoded;
    }
}
