/*
 * Keeps the program's fixed texts as fields of one interface, each produced by a
 * StringDecoder.decode call when the interface is first initialised, with the path texts also
 * passed through FileUtils.rotateLetters. Any class can read them by name or by implementing the
 * interface. The first read of any field runs every initialiser in the order written, so
 * StringDecoder and FileUtils must be usable before anything here is touched. There are four
 * groups: eighteen setting texts, three preset arrays, ninety-three path texts and sixty-three
 * preference keys. No field is reassigned after initialisation.
 */
package unnamed;

import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;

/** Shared text constants, decoded once when the interface is initialised. */
public interface ActionHandler {
    /**
     * Interface fields are implicitly public, static and final, but this initialiser is a method
     * call and not a constant expression, so the value is not inlined into callers; every read
     * goes through this interface and waits for its initialisation to finish.
     */
    String settingTextOne = StringDecoder.decode("", "");
    String settingTextTwo = StringDecoder.decode("", "");
    String settingTextThree = StringDecoder.decode("", "");
    String settingTextFour = StringDecoder.decode("", "");
    String settingTextFive = StringDecoder.decode("", "");
    String settingTextSix = StringDecoder.decode("", "");
    String settingTextSeven = StringDecoder.decode("", "");
    String settingTextEight = StringDecoder.decode("", "");
    String settingTextNine = StringDecoder.decode("", "");
    String settingTextTen = StringDecoder.decode("", "");
    String settingTextEleven = StringDecoder.decode("", "");
    String settingTextTwelve = StringDecoder.decode("", "");
    String settingTextThirteen = StringDecoder.decode("", "");
    String settingTextFourteen = StringDecoder.decode("", "");
    String settingTextFifteen = StringDecoder.decode("", "");
    String settingTextSixteen = StringDecoder.decode("", "");
    String settingTextSeventeen = StringDecoder.decode("", "");
    /**
     * This is the last of the eighteen setting texts. No code in this interface reads them, so
     * what each number means is settled only by the callers, and moving a declaration changes only
     * when decode runs for it, not which value the name holds.
     */
    String settingTextEighteen = StringDecoder.decode("", "");

    /**
     * There are seven entries, at indices 0 to 6. The order of the decode calls fixes which index
     * holds which text, so inserting or moving an entry shifts every later index for code that
     * keeps a position into this array. The reference is final but the slots are not, so a write
     * to an element is seen by every reader.
     */
    String[] portPresets = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };

    /**
     * There are thirteen entries, at indices 0 to 12, with the same ordering rule as portPresets.
     * The two arrays are separate, so an index valid here, such as 10, throws
     * ArrayIndexOutOfBoundsException if used on portPresets.
     */
    String[] proxyPortPresets = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };
    /**
     * There are seventeen entries, at indices 0 to 16. Callers that loop up to length pick up
     * added entries without other edits, while callers that use a fixed position do not.
     */
    String[] optionListThree = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };
    /**
     * Each path text is decode's result handed to FileUtils.rotateLetters, so both calls run
     * during interface initialisation and only the rotated result is stored. The first such call
     * also initialises FileUtils if that has not happened yet. An exception from either call fails
     * initialisation of the whole interface, and every later access then throws
     * NoClassDefFoundError.
     */
    String pathText1 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    /**
     * Declaration order is evaluation order, so pathText1 is computed before pathText2 and so on
     * down to pathText93. If StringDecoder or FileUtils keep static state between calls, they see
     * the calls in exactly this sequence.
     */
    String pathText2 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText3 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText4 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText5 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText6 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText7 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText8 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText9 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText10 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText11 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText12 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText13 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText14 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText15 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText16 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText17 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText18 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText19 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText20 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText21 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText22 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText23 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText24 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText25 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText26 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText27 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText28 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText29 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText30 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText31 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText32 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText33 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText34 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText35 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText36 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText37 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText38 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText39 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText40 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText41 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText42 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText43 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText44 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText45 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText46 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText47 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText48 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText49 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText50 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText51 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText52 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText53 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText54 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText55 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText56 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText57 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText58 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText59 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText60 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText61 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText62 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText63 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText64 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText65 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText66 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText67 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText68 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText69 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText70 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText71 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText72 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText73 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText74 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText75 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText76 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText77 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText78 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText79 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText80 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText81 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText82 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText83 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText84 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText85 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText86 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText87 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText88 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText89 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText90 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText91 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText92 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    /**
     * This is the last of ninety-three path texts, numbered 1 to 93 with no gaps. A new field
     * added below this one is computed after all of them.
     */
    String pathText93 = FileUtils.rotateLetters(StringDecoder.decode("", ""));

    // Preference keys of the stored settings
    String keyAccentColor = StringDecoder.decode("", "");
    /**
     * A stored setting is found by the key's text and not by the field's name. Renaming a field
     * therefore leaves saved data reachable, but changing its decode arguments leaves values saved
     * under the old text unread.
     */
    String keyActivationCode = StringDecoder.decode("", "");
    String keyAllowedApps = StringDecoder.decode("", "");
    String keyAutoReconnect = StringDecoder.decode("", "");
    String keyAutoScrollLogs = StringDecoder.decode("", "");
    String keyAutoStart = StringDecoder.decode("", "");
    String keyBypassLan = StringDecoder.decode("", "");
    String keyCompression = StringDecoder.decode("", "");
    String keyConfigLocked = StringDecoder.decode("", "");
    String keyConnectionMode = StringDecoder.decode("", "");
    String keyCustomHost = StringDecoder.decode("", "");
    String keyCustomSni = StringDecoder.decode("", "");
    String keyDarkTheme = StringDecoder.decode("", "");
    String keyDebugLogging = StringDecoder.decode("", "");
    String keyDefaultProxy = StringDecoder.decode("", "");
    String keyDeviceId = StringDecoder.decode("", "");
    String keyDnsPrimary = StringDecoder.decode("", "");
    String keyDnsSecondary = StringDecoder.decode("", "");
    String keyDnsServers = StringDecoder.decode("", "");
    String keyFirstLaunch = StringDecoder.decode("", "");
    String keyHideIcon = StringDecoder.decode("", "");
    String keyHostAffix = StringDecoder.decode("", "");
    String keyHostPrefix = StringDecoder.decode("", "");
    String keyHostSuffix = StringDecoder.decode("", "");
    String keyJsonConfig = StringDecoder.decode("", "");
    String keyJsonConfigOverride = StringDecoder.decode("", "");
    String keyKeepAlive = StringDecoder.decode("", "");
    String keyKillSwitch = StringDecoder.decode("", "");
    String keyLicenseKey = StringDecoder.decode("", "");
    String keyLink = StringDecoder.decode("", "");
    String keyPassword = StringDecoder.decode("", "");
    String keyPayload = StringDecoder.decode("", "");
    /**
     * If these index keys and proxy port keys are used with portPresets and proxyPortPresets, a
     * saved number has to stay within 0 to 6 and 0 to 12. A value saved before an array shrinks
     * can then fall out of range.
     */
    String keyPortPresetIndex = StringDecoder.decode("", "");
    String keyProxyHost = StringDecoder.decode("", "");
    String keyProxyPort = StringDecoder.decode("", "");
    String keyProxyPortPresetIndex = StringDecoder.decode("", "");
    String keyPurchased = StringDecoder.decode("", "");
    String keyResolver = StringDecoder.decode("", "");
    String keyRetryDelay = StringDecoder.decode("", "");
    String keyRetryLimit = StringDecoder.decode("", "");
    String keySavePassword = StringDecoder.decode("", "");
    String keySecondaryPayload = StringDecoder.decode("", "");
    String keyServerCategory = StringDecoder.decode("", "");
    String keyServerFlag = StringDecoder.decode("", "");
    String keyServerGroup = StringDecoder.decode("", "");
    String keyServerHost = StringDecoder.decode("", "");
    String keyServerInfo = StringDecoder.decode("", "");
    String keyServerName = StringDecoder.decode("", "");
    String keyServerPort = StringDecoder.decode("", "");
    String keyServerRegion = StringDecoder.decode("", "");
    String keyShowAdvanced = StringDecoder.decode("", "");
    String keyShowAll = StringDecoder.decode("", "");
    String keyShowExtras = StringDecoder.decode("", "");
    String keyShowSpeed = StringDecoder.decode("", "");
    String keyShowStatus = StringDecoder.decode("", "");
    String keyStartMinimized = StringDecoder.decode("", "");
    String keyTrafficCounted = StringDecoder.decode("", "");
    String keyTunnelType = StringDecoder.decode("", "");
    String keyUseDnsServers = StringDecoder.decode("", "");
    String keyUseProxy = StringDecoder.decode("", "");
    String keyUseUdpgw = StringDecoder.decode("", "");
    String keyUsername = StringDecoder.decode("", "");
    /**
     * What must stay unique across all sixty-three keys is the text each one decodes to, not the
     * field name. Two keys with the same text would read and write one shared stored entry.
     */
    String keyVibrate = StringDecoder.decode("", "");

}
