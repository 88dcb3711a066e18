/*
 * Declares the preference keys and setting names as interface constants, each computed once by
 * StringDecoder.decode when the interface is initialised. An implementing class also gets
 * ActionHandler's constants.
 */
package unnamed;

/** Preference keys and setting names shared by the screens and services, on top of the texts in {@link ActionHandler}. */
public interface SettingsStrings extends ActionHandler {
    /**
     * Changing any of these values moves where a setting is stored, so values saved under the old
     * key are no longer found.
     */
    String KEY_LOGGED_IN = StringDecoder.decode("", "");
    String KEY_AUTH_URL = StringDecoder.decode("", "");
    String KEY_MAIN_URL = StringDecoder.decode("", "");
    String KEY_UPDATE_URL = StringDecoder.decode("", "");
    String KEY_REQUIRED_VERSION = StringDecoder.decode("", "");
    String FIX_TOKEN = StringDecoder.decode("", "");

    String ACCESS_CODE = StringDecoder.decode("", "");
    String CONFIG_LIST = StringDecoder.decode("", "");
    String FILTERING_SETTINGS = StringDecoder.decode("", "");
    String FIRST_LIST_POSITION = StringDecoder.decode("", "");
    String SECOND_LIST_POSITION = StringDecoder.decode("", "");
    String SELECTED_MAIN = StringDecoder.decode("", "");
    String SELECTED_ALT = StringDecoder.decode("", "");
    String SHOW_ACTIONS = StringDecoder.decode("", "");

    String serverHostKey = StringDecoder.decode("", "");
    String proxyHostKey = StringDecoder.decode("", "");
    String commandKey = StringDecoder.decode("", "");
}
