/*
 * Stores and reads the app's connection, appearance and access settings in two SharedPreferences
 * stores: a named cache store for server, credential and payload data, and the default store for
 * toggles, numbers and display options. getInstance creates one shared object lazily; its
 * constructor fills the static stores, editors and context that every method uses, and each setter
 * writes through a shared editor with apply. Many cache values pass through
 * FileUtils.decryptSecret when read, while the setters store whatever they are given. resolveValue
 * is the central lookup that substitutes the composed server address, ports and hosts into
 * payloads, and getServerAddress, getDisplayName, getDeviceInfoText, requiresPayload and
 * getFormattedJsonConfig build on it. Besides settings, it builds launch PendingIntents, formats
 * byte counts, compares version strings and logs network changes.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;
import app.pridevex.vpncore.mountainsshvpn.activities.OpenVPNClient;
import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The unqualified key constants used throughout, such as keyServerHost and keyPayload, come from
 * the ActionHandler interface this class implements, so a key's name and its stored type are set
 * there.
 */
public class SettingsManager implements ActionHandler {
    /**
     * Static and shared by every instance: settingsPrefs is the application's default store,
     * cachePrefs its named store, and each key is read from only one of the two.
     */
    public static SharedPreferences settingsPrefs;
    public static SharedPreferences cachePrefs;

    /**
     * The editors are created once in the constructor and reused by every setter; each put is
     * followed by apply, so the in-memory value changes at once and the disk write happens in the
     * background.
     */
    public static SharedPreferences.Editor settingsPrefsEditor;
    public static SharedPreferences.Editor cachePrefsEditor;

    /**
     * Replaced on every getInstance call, so the color, theme and string lookups below resolve
     * resources through the most recent caller's context.
     */
    public static  Context appContext;
    public static SettingsManager instance;
    /**
     * Instance field, unlike the others, filled once in the constructor and read only by
     * logNetworkState.
     */
    public final ConnectivityManager connectivityManager;

    /**
     * The last state string built by logNetworkState; it starts null, so the first call always
     * logs.
     */
    public  static String lastNetworkInfo;
    /**
     * Set through setLaunchActivity; while it is null, createActivityIntent returns null and
     * getLaunchPendingIntent uses the fallback intent.
     */
    public  static Class launchActivity;

    /**
     * Overwrites every static field on each run; getInstance runs it only once, when no instance
     * exists.
     */
    public SettingsManager(Context app) {
        appContext = app;
        cachePrefs = PrideVexApplication.getNamedPrefs();
        settingsPrefs = PrideVexApplication.getDefaultPrefs();
        cachePrefsEditor = cachePrefs.edit();
        settingsPrefsEditor = settingsPrefs.edit();

        // The service name is decoded at run time and the result is cast, so that name must select
        // the connectivity service or the cast fails here.
        connectivityManager = (ConnectivityManager) appContext.getSystemService(StringDecoder.decode("", ""));
    }

    /**
     * Tries the intent for the registered launch activity first and falls back to the fixed
     * component intent when that returns null, either because no activity is registered or because
     * building it failed.
     */
    public static PendingIntent getLaunchPendingIntent(Context c) {
        PendingIntent pending = createActivityIntent(c);
        return pending == null ? createFallbackIntent(c) : pending;
    }

    public static void setLaunchActivity(Class launchActivity) {
        SettingsManager.launchActivity = launchActivity;
    }

    /**
     * Returns null both when launchActivity is unset and when building the PendingIntent throws;
     * in the second case the error is logged first.
     */
    public static PendingIntent createActivityIntent(Context c) {
        try {
            Intent intent = launchActivity != null ? new Intent(c, launchActivity) : null;
            if (intent != null) {
                try {

                    // Reads two public static fields of the launch activity by reflection: the
                    // first gives the extra's name and the second is parsed as the integer value.
                    // A missing field, a null value or non-numeric text throws into the inner
                    // catch, so the intent is still built, only without the extra.
                    Object launchExtraKey = launchActivity.getField(StringDecoder.decode("", "")).get(null);
                    Objects.requireNonNull(launchExtraKey);
                    String launchExtraName = launchExtraKey.toString();
                    Integer launchExtraValue = Integer.valueOf(Integer.parseInt(Objects.requireNonNull(launchActivity.getField(StringDecoder.decode("", ""))
                            .get(null)).toString()));

                    intent.putExtra(launchExtraName, launchExtraValue);

                } catch (Exception ignored) {
                }
                // SINGLE_TOP reuses an existing top instance of the activity, and NEW_TASK lets
                // the intent start from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                // From API 23 on, FLAG_IMMUTABLE is added to FLAG_UPDATE_CURRENT. With request
                // code 0, a later call for an equivalent intent replaces the extras of the
                // existing PendingIntent instead of creating a new one.
                return PendingIntent.getActivity(c, 0, intent,  Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception ex) {
            // The log line starts with the caller context's class name and ends with the exception
            // message; null is then returned so the caller falls back.
            Logger.logError(c.getClass().getCanonicalName() + StringDecoder.decode("", "") + ex.getMessage());
        }

        return null;
    }

    /**
     * Targets an activity by class-name string inside the caller's package, carries one fixed
     * string extra, and brings an existing instance to the front instead of creating another.
     */
    public static PendingIntent createFallbackIntent(Context c) {
        Intent intent = new Intent()
                .setComponent(new ComponentName(c, StringDecoder.decode("", "")))
                .putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Without FLAG_UPDATE_CURRENT, an existing equivalent PendingIntent keeps its earlier
        // extras; below API 23 the flags are 0.
        PendingIntent contentIntent = PendingIntent.getActivity(c, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return contentIntent;

    }



    /**
     * Scales a byte count to one unit letter. With si it works in powers of 1000 after multiplying
     * by 8, otherwise in powers of 1024 on the raw count.
     */
    public static String formatByteCount(long bytes, boolean si) {

        // In si mode the count is turned into bits first; for example, 2000 bytes becomes 16000,
        // so exp is 1 and the printed value is 16000 / 1000 = 16.0.
        bytes *= si ? 8 : 1;
        int unit = si ? 1000 : 1024;
        // Values below one unit skip scaling entirely and are printed as a whole number followed
        // by the mode's unit text.
        if (bytes < unit) return bytes + (si ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        // exp is the floor of log base unit; for example, 5,000,000 bytes without si gives 2.23,
        // so exp 2, th 1048576 and a printed value of about 4.77.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        double th = Math.pow(unit, exp);

        // The letter is taken at index exp - 1 of a decoded letter string, so that string's length
        // limits the largest exponent; a larger exp throws StringIndexOutOfBoundsException.
        String pre = (si ? StringDecoder.decode("", "") : StringDecoder.decode("", "")).charAt(exp - 1) + "";

        // si and binary output use separate format patterns, both filled with the scaled double
        // and the letter under the default locale.
        return si
                ? String.format(Locale.getDefault(), StringDecoder.decode("", ""), bytes / th, pre)
                : String.format(Locale.getDefault(), StringDecoder.decode("", ""), bytes / th, pre);
    }


    public boolean isTrafficCounted() {
        // Defaults to false, so traffic is not counted until setTrafficCounted(true) is stored.
        return settingsPrefs.getBoolean(keyTrafficCounted, false);
    }

    public void setShowAll(boolean value) {
        settingsPrefsEditor.putBoolean(keyShowAll, value).apply();
    }

    public void setAutoReconnect(boolean value) {
        settingsPrefsEditor.putBoolean(keyAutoReconnect, value).apply();
    }

    public boolean isNotificationsEnabled() {
        // Unlike most flags in this store, notifications default to on when the key is unset.
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    public void setKeepAlive(boolean value) {
        settingsPrefsEditor.putBoolean(keyKeepAlive, value).apply();
    }

    public void setVibrate(boolean value) {
        settingsPrefsEditor.putBoolean(keyVibrate, value).apply();
    }

    public boolean isPasswordSaved() {
        return settingsPrefs.getBoolean(keySavePassword, false);
    }

    public void setAccentColor(int value) {
        settingsPrefsEditor.putInt(keyAccentColor, value).apply();
    }

    public void setLastServer(String value) {
        // Stored in the cache store rather than the settings store, under a decoded key.
        cachePrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public String getDnsPrimary() {
        return settingsPrefs.getString(keyDnsPrimary, StringDecoder.decode("", ""));
    }

    public void setUseUdpgw(boolean value) {
        settingsPrefsEditor.putBoolean(keyUseUdpgw, value).apply();
    }

    public void setServerFlag(String value) {
        cachePrefsEditor.putString(keyServerFlag, value).apply();
    }

    public int getTitleColor() {
        // Picks the dark or light color resource from isDarkTheme, resolved through the shared
        // appContext.
        return isDarkTheme() ? appContext.getResources().getColor(ColorIds.titleDark) : appContext.getResources().getColor(ColorIds.titleLight);
    }

    public void setKillSwitch(boolean value) {
        settingsPrefsEditor.putBoolean(keyKillSwitch, value).apply();
    }

    public void setDeviceId(String value) {
        cachePrefsEditor.putString(keyDeviceId, value).apply();
    }

    public boolean isShowAdvanced() {
        // Defaults to true; hasFullAccess and shouldShowExtras both read this flag.
        return settingsPrefs.getBoolean(keyShowAdvanced, true);
    }

    public void setServerName(String value) {
        cachePrefsEditor.putString(keyServerName, value).apply();
    }

    public void setServerInfo(String value) {
        cachePrefsEditor.putString(keyServerInfo, value).apply();
    }

    /**
     * Reads and decrypts the same cache value up to three times. If it contains a decoded marker
     * it is returned alone; otherwise a decoded label, the resolved server host, a space, the
     * resolved server port and a newline are appended to it.
     */
    public String getDeviceInfoText() {
        return FileUtils.decryptSecret(cachePrefs.getString(StringDecoder.decode("", ""), "")).contains(StringDecoder.decode("", ""))
                ? FileUtils.decryptSecret(cachePrefs.getString(StringDecoder.decode("", ""), ""))
                : FileUtils.decryptSecret(cachePrefs.getString(StringDecoder.decode("", ""), "")) + StringDecoder.decode("", "") + resolveValue(keyServerHost) + " " + resolveValue(keyServerPort) + "\n";
    }

    public void setServerRegion(String value) {
        cachePrefsEditor.putString(keyServerRegion, value).apply();
    }

    public void setBypassLan(boolean value) {
        settingsPrefsEditor.putBoolean(keyBypassLan, value).apply();
    }

    public Boolean isConfigLocked() {
        // Returns a boxed Boolean from a primitive read, defaulting to false.
        return cachePrefs.getBoolean(keyConfigLocked, false);
    }

    public void setServerCategory(String value) {
        cachePrefsEditor.putString(keyServerCategory, value).apply();
    }

    public void setDnsServers(String value) {
        value = value.length() <= 9 ? StringDecoder.decode("", "") :  value;
        settingsPrefsEditor.putString(keyDnsServers, value).apply();
    }

    public Set getAllowedApps() {
        // Returns the set held by SharedPreferences, whose documentation forbids modifying it in
        // place; build a new set and pass it to setAllowedApps to change it.
        return settingsPrefs.getStringSet(keyAllowedApps, new HashSet<>());
    }

    public void setCustomSni(String value) {
        cachePrefsEditor.putString(keyCustomSni, value).apply();
    }

    public boolean isDebugLogging() {
        return settingsPrefs.getBoolean(keyDebugLogging, false);
    }
    public void setUseDnsServers(boolean value) {
        settingsPrefsEditor.putBoolean(keyUseDnsServers, value).apply();
    }

    public String getStringCachedSettings() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setShowSpeed(boolean value) {
        settingsPrefsEditor.putBoolean(keyShowSpeed, value).apply();
    }

    public void setResolver(String value) {
        settingsPrefsEditor.putString(keyResolver, value).apply();
    }

    public int getConnectionMode() {
        // Defaults to mode 1, which requiresPayload treats as never needing a payload.
        return settingsPrefs.getInt(keyConnectionMode, 1);
    }

    public void setActivationCode(String value) {
        settingsPrefsEditor.putString(keyActivationCode, value).apply();
    }

    public void setLicenseKey(String value) {
        settingsPrefsEditor.putString(keyLicenseKey, value).apply();
    }

    public String getStringDefaultPair() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setStringUnkeyed(String value) {
        settingsPrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public int getRetryLimit() {
        // Defaults to 3 attempts when nothing is stored.
        return settingsPrefs.getInt(keyRetryLimit, 3);
    }

    public void setHostPrefix(String value) {
        cachePrefsEditor.putString(keyHostPrefix, value).apply();
    }

    public void setStartMinimized(boolean value) {
        settingsPrefsEditor.putBoolean(keyStartMinimized, value).apply();
    }

    /**
     * Creates the instance only on the first call, but still replaces the shared context with c on
     * every call, including later ones.
     */
    public static SettingsManager getInstance(Context c) {
        if (instance == null) {
            instance = new SettingsManager(c);
        }
        appContext = c;

        return instance;
    }

    public int getSubtitleColor() {
        return isDarkTheme() ? appContext.getResources().getColor(ColorIds.subtitleDark) : appContext.getResources().getColor(ColorIds.subtitleLight);
    }

    public void setShowStatus(boolean value) {
        settingsPrefsEditor.putBoolean(keyShowStatus, value).apply();
    }

    public String getDefaultProxy() {
        return settingsPrefs.getString(keyDefaultProxy, StringDecoder.decode("", ""));
    }


    public void setUseProxy(boolean value) {
        settingsPrefsEditor.putBoolean(keyUseProxy, value).apply();
    }

    /**
     * Returns an empty string when the device info text carries the decoded marker. Otherwise the
     * first line names a proxy and the result always ends with a newline.
     */
    public String getDisplayName() {
        StringBuilder builder = new StringBuilder();

        if (getDeviceInfoText().contains(StringDecoder.decode("", ""))) {
            return "";
        } else {
            // proxyParts is computed before the branch, but only the else branch reads it.
            String payload = resolveValue(keyPayload);
            String[] proxyParts = getDefaultProxy().split(StringDecoder.decode("", ""));
            boolean isVerified = payload.contains(StringDecoder.decode("", ""));

            // When the resolved payload contains the decoded marker, the resolved proxy host and
            // port are formatted and the payload follows on its own line.
            if (isVerified) {
                builder.append(String.format(StringDecoder.decode("", ""),
                        resolveValue(ActionHandler.keyProxyHost),
                        resolveValue(ActionHandler.keyProxyPort)
                ));

                builder.append("\n").append(payload);

            } else {
                // Otherwise the stored default proxy is split, and its first two parts fill the
                // pattern; a value with no separator gives one part, so the second argument
                // becomes "".
                builder.append(String.format(StringDecoder.decode("", ""),
                        proxyParts[0], proxyParts.length > 1 ? proxyParts[1] : ""
                ));
            }

            return builder.append("\n").toString();
        }
    }

    public void setTrafficCounted(boolean value) {
        settingsPrefsEditor.putBoolean(keyTrafficCounted, value).apply();
    }

    // Host and port joined, optionally with the stored suffix or prefix applied to the host
    public String getServerAddress() {
        StringBuilder builder;
        // When the affix option is on, a non-empty suffix is checked first and wins over a prefix;
        // an empty affix drops through to the next check and finally to plain host and port.
        if (isHostAffixEnabled()) {
            if (!FileUtils.decryptSecret(cachePrefs.getString(keyHostSuffix, "")).isEmpty()) {
                builder = new StringBuilder();
                builder.append(FileUtils.decryptSecret(cachePrefs.getString(keyServerHost, "")));
                builder.append(StringDecoder.decode("", ""));
                builder.append(FileUtils.decryptSecret(cachePrefs.getString(keyHostSuffix, "")));
                // Both affix forms end with a decoded trailing text instead of the stored port, so
                // callers that split the result get that text as the second part.
                return builder.append(StringDecoder.decode("", "")).toString();
            }
            if (!FileUtils.decryptSecret(cachePrefs.getString(keyHostPrefix, "")).isEmpty()) {
                builder = new StringBuilder();
                builder.append(FileUtils.decryptSecret(cachePrefs.getString(keyHostPrefix, "")));
                builder.append(StringDecoder.decode("", ""));
                builder.append(FileUtils.decryptSecret(cachePrefs.getString(keyServerHost, "")));
                return builder.append(StringDecoder.decode("", "")).toString();
            }
        }
        builder = new StringBuilder();
        builder.append(FileUtils.decryptSecret(cachePrefs.getString(keyServerHost, "")));
        builder.append(StringDecoder.decode("", ""));
        // The host is decrypted but the port is read as stored, with a decoded default.
        return builder.append(cachePrefs.getString(keyServerPort, StringDecoder.decode("", ""))).toString();
    }

    public void setHostAffixEnabled(boolean value) {
        settingsPrefsEditor.putBoolean(keyHostAffix, value).apply();
    }

    public int getRetryDelay() {
        return settingsPrefs.getInt(keyRetryDelay, 5);
    }

    public void setStartOnBoot(boolean value) {
        settingsPrefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public Boolean isFirstLaunch() {
        return cachePrefs.getBoolean(keyFirstLaunch, false);
    }

    public void setDnsPrimary(String value) {
        settingsPrefsEditor.putString(keyDnsPrimary, value).apply();
    }

    public String getLocaleCode() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), "");
    }

    // Returns the stored value for a key, substituting hosts and ports where the key needs it
    public String resolveValue(String key) {
        // Takes the part of the composed address before its separator, so any affix applied by
        // getServerAddress is included in the host returned here.
        if (key.equals(keyServerHost)) {
            return getServerAddress().split(StringDecoder.decode("", ""))[0];
        }
        if (key.equals(keyUsername)) {
            return FileUtils.decryptSecret(cachePrefs.getString(keyUsername, ""));
        }
        if (key.equals(keyPassword)) {
            return FileUtils.decryptSecret(cachePrefs.getString(keyPassword, ""));
        }
        if (key.equals(keyPayload)) {
            // With a custom host, both decoded placeholders in the payload are replaced by the
            // decrypted proxy host; otherwise both are replaced by the server host taken from the
            // composed address.
            if (isCustomHostEnabled()) {
                return FileUtils.decryptSecret(cachePrefs.getString(keyPayload, ""))
                        .replace(StringDecoder.decode("", ""), FileUtils.decryptSecret(cachePrefs.getString(keyProxyHost, "")))
                        .replace(StringDecoder.decode("", ""), FileUtils.decryptSecret(cachePrefs.getString(keyProxyHost, "")));
            }
            return FileUtils.decryptSecret(cachePrefs.getString(keyPayload, ""))
                    .replace(StringDecoder.decode("", ""), getServerAddress().split(StringDecoder.decode("", ""))[0])
                    .replace(StringDecoder.decode("", ""), getServerAddress().split(StringDecoder.decode("", ""))[0]);
        }
        if (key.equals(keySecondaryPayload)) {
            // The secondary payload always takes the server host, whatever the custom host
            // setting.
            return FileUtils.decryptSecret(cachePrefs.getString(keySecondaryPayload, ""))
                    .replace(StringDecoder.decode("", ""), getServerAddress().split(StringDecoder.decode("", ""))[0])
                    .replace(StringDecoder.decode("", ""), getServerAddress().split(StringDecoder.decode("", ""))[0]);
        }
        if (key.equals(keyProxyHost)) {
            // The roles swap here: with a custom host the server host is returned as the proxy
            // host, otherwise the stored proxy host is decrypted.
            return isCustomHostEnabled() ? getServerAddress().split(StringDecoder.decode("", ""))[0] : FileUtils.decryptSecret(cachePrefs.getString(keyProxyHost, ""));
        }
        if (key.equals(keyServerCategory)) {
            return FileUtils.decryptSecret(cachePrefs.getString(keyServerCategory, ""));
        }
        if (key.equals(keyServerRegion)) {
            return FileUtils.decryptSecret(cachePrefs.getString(keyServerRegion, ""));
        }
        if (key.equals(keyHostPrefix)) {
            return FileUtils.decryptSecret(cachePrefs.getString(keyHostPrefix, ""));
        }
        if (key.equals(keyHostSuffix)) {
            return FileUtils.decryptSecret(cachePrefs.getString(keyHostSuffix, ""));
        }
        if (key.equals(keyCustomSni)) {
            // Every occurrence of a decoded piece is removed from the SNI before it is returned.
            String sni = FileUtils.decryptSecret(cachePrefs.getString(keyCustomSni, ""));
            return sni.contains(StringDecoder.decode("", ""))
                    ? sni.replace(StringDecoder.decode("", ""), "") : sni;
        }
        if (key.equals(keyServerName)) {
            // Name, flag and info are returned as stored, with no decryption.
            return cachePrefs.getString(keyServerName, "");
        }
        if (key.equals(keyServerFlag)) {
            return cachePrefs.getString(keyServerFlag, "");
        }
        if (key.equals(keyServerInfo)) {
            return cachePrefs.getString(keyServerInfo, "");
        }
        if (key.equals(keyServerPort)) {
            // The stored preset index defaults to 0 and indexes portPresets directly, so an index
            // outside the array throws. When the preset equals a decoded marker, the port is taken
            // from index 1 of the composed address, which needs that address to contain the
            // separator.
            if (portPresets[cachePrefs.getInt(keyPortPresetIndex, 0)].equals(StringDecoder.decode("", ""))) {
                return getServerAddress().split(StringDecoder.decode("", ""))[1];
            }
            return portPresets[cachePrefs.getInt(keyPortPresetIndex, 0)];
        }
        if (key.equals(keyProxyPort)) {
            // Same preset scheme for the proxy port, except that the marker case falls back to the
            // stored proxy port string.
            if (proxyPortPresets[cachePrefs.getInt(keyProxyPortPresetIndex, 0)].equals(StringDecoder.decode("", ""))) {
                return cachePrefs.getString(keyProxyPort, StringDecoder.decode("", ""));
            }
            return proxyPortPresets[cachePrefs.getInt(keyProxyPortPresetIndex, 0)];
        }
        // Any other key is returned as stored in the cache store, undecrypted, defaulting to "". A
        // null key throws on the first equals call.
        return cachePrefs.getString(key, "");
    }

    public void setLastProfile(String value) {
        cachePrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public String getCountryCode() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setConfigLocked(Boolean value) {
        cachePrefsEditor.putBoolean(keyConfigLocked, value).apply();
    }

    public String getTunnelType() {
        return settingsPrefs.getString(keyTunnelType, StringDecoder.decode("", ""));
    }

    public void setServerGroup(String value) {
        cachePrefsEditor.putString(keyServerGroup, value).apply();
    }

    public boolean isAutoScrollLogs() {
        return settingsPrefs.getBoolean(keyAutoScrollLogs, true);
    }

    public void setAllowedApps(Set value) {
        settingsPrefsEditor.putStringSet(keyAllowedApps, value).apply();
    }

    public int getAppTheme() {
        // Returns a style resource id, not a color, chosen by isDarkTheme.
        return isDarkTheme() ? StyleIds.appThemeDark : StyleIds.appThemeLight;
    }

    public boolean shouldShowExtras() {
        // All three flags default to true, so this returns false only when show-extras,
        // show-advanced and show-all have all been stored as false.
        return settingsPrefs.getBoolean(keyShowExtras, true) || settingsPrefs.getBoolean(keyShowAdvanced, true) || isShowAll();
    }

    public void setPayload(String value) {
        cachePrefsEditor.putString(keyPayload, value).apply();
    }

    public boolean isAutoStart() {
        return settingsPrefs.getBoolean(keyAutoStart, false);
    }

    public String getDnsSecondary() {
        return settingsPrefs.getString(keyDnsSecondary, StringDecoder.decode("", ""));
    }

    public void setLocaleCode(String value) {
        settingsPrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public int getDialogTheme() {
        return isDarkTheme() ? StyleIds.dialogThemeDark : StyleIds.dialogThemeLight;
    }

    public Boolean isPurchased() {
        return cachePrefs.getBoolean(keyPurchased, false);
    }

    public void setConnectionMode(int value) {
        settingsPrefsEditor.putInt(keyConnectionMode, value).apply();
    }

    public boolean isDarkTheme() {
        return settingsPrefs.getBoolean(keyDarkTheme, false);
    }

    // Fills the config template from the stored JSON; falls back to the raw JSON on any error
    public String getFormattedJsonConfig() {
        // The template source is decrypted as is, while the override is decrypted, converted from
        // hex and then normalized before use.
        String rawConfig = FileUtils.decryptSecret(cachePrefs.getString(keyJsonConfig, ""));
        String override = FileUtils.normalizeText(FileUtils.hexToString(FileUtils.decryptSecret(cachePrefs.getString(keyJsonConfigOverride, ""))));
        try {
            JSONObject object = new JSONObject(rawConfig);
            // An empty override is replaced by a field of the stored JSON, so the stored override
            // takes precedence over the JSON when set.
            if (override.isEmpty()) {
                override = object.getString(StringDecoder.decode("", ""));
            }
            String name = object.getString(StringDecoder.decode("", ""));
            // When the JSON field equals a decoded marker, credentials are built from the stored
            // username and password joined by a decoded separator; otherwise the field is used as
            // is.
            String credentials = object.getString(StringDecoder.decode("", ""))
                    .equals(StringDecoder.decode("", ""))
                    ? resolveValue(keyUsername) + StringDecoder.decode("", "") + resolveValue(keyPassword)
                    : object.getString(StringDecoder.decode("", ""));
            // org.json getters throw JSONException for a missing key or an unconvertible type, and
            // any such failure sends the method to the catch, which returns the raw JSON.
            int firstNumber = object.getInt(StringDecoder.decode("", ""));
            int secondNumber = object.getInt(StringDecoder.decode("", ""));
            int thirdNumber = object.getInt(StringDecoder.decode("", ""));
            int fourthNumber = object.getInt(StringDecoder.decode("", ""));
            String nestedFirst = object.getJSONObject(StringDecoder.decode("", ""))
                    .getString(StringDecoder.decode("", ""));
            String nestedSecond = object.getJSONObject(StringDecoder.decode("", ""))
                    .getString(StringDecoder.decode("", ""));
            boolean firstFlag = object.getBoolean(StringDecoder.decode("", ""));
            boolean secondFlag = object.getBoolean(StringDecoder.decode("", ""));
            String extraValue = object.getString(StringDecoder.decode("", ""));
            int fifthNumber = object.getInt(StringDecoder.decode("", ""));
            int sixthNumber = object.getInt(StringDecoder.decode("", ""));
            // The fourteen values are passed in this fixed order, so the decoded pattern's
            // placeholders must match their positions and types.
            return String.format(StringDecoder.decode("", ""), name, override, credentials,
                    firstNumber, secondNumber, thirdNumber,
                    fourthNumber, nestedFirst, nestedSecond, firstFlag,
                    secondFlag, extraValue, fifthNumber, sixthNumber);
        } catch (Exception e) {
            return rawConfig;
        }
    }

    public void setCountryCode(String value) {
        settingsPrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isCompressionEnabled() {
        return settingsPrefs.getBoolean(keyCompression, true);
    }

    public String getLicenseKey() {
        try {
            // The fallback key is decrypted from a decoded text with the hex-decoded
            // ResponseParser key on every call, even when a key is stored; any exception is
            // rethrown unchecked.
            return settingsPrefs.getString(keyLicenseKey, ResponseParser.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(ResponseParser.key)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setRetryLimit(int value) {
        settingsPrefsEditor.putInt(keyRetryLimit, value).apply();
    }

    public boolean isCustomHostEnabled() {
        // The stored custom-host flag counts only for two decoded tunnel types; for any other type
        // this returns false whatever is stored.
        if (!getTunnelType().equals(StringDecoder.decode("", ""))
                && !getTunnelType().equals(StringDecoder.decode("", ""))) {
            return false;
        }
        return settingsPrefs.getBoolean(keyCustomHost, false);
    }

    public String getDeviceId() {
        // When no id is stored, a new random UUID is generated on each call and not saved, so
        // repeated calls differ until setDeviceId stores one.
        return FileUtils.decryptSecret(cachePrefs.getString(keyDeviceId, UUID.randomUUID().toString()));
    }

    public void setDebugLogging(boolean value) {
        settingsPrefsEditor.putBoolean(keyDebugLogging, value).apply();
    }

    public boolean isShowAll() {
        // Defaults to true, which also makes shouldShowExtras and shouldShowStatus true unless it
        // is stored as false.
        return settingsPrefs.getBoolean(keyShowAll, true);
    }

    public boolean isAutoReconnect() {
        return settingsPrefs.getBoolean(keyAutoReconnect, true);
    }

    public void setDefaultProxy(String value) {
        settingsPrefsEditor.putString(keyDefaultProxy, value).apply();
    }

    public boolean isKeepAlive() {
        return settingsPrefs.getBoolean(keyKeepAlive, true);
    }

    public boolean isVibrate() {
        return settingsPrefs.getBoolean(keyVibrate, true);
    }

    public void setProxyHost(String value) {
        cachePrefsEditor.putString(keyProxyHost, value).apply();
    }

    public int getAccentColor() {
        return settingsPrefs.getInt(keyAccentColor, appContext.getResources().getColor(ColorIds.defaultAccent));
    }

    public String getLastServer() {
        return cachePrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setProxyPort(String value) {
        cachePrefsEditor.putString(keyProxyPort, value).apply();
    }

    public boolean isUseUdpgw() {
        return settingsPrefs.getBoolean(keyUseUdpgw, true);
    }

    // True when the first version is higher than the second
    public boolean isNewerVersion(String first, String second) {
        // Both strings are split on the same decoded separator.
        String[] firstParts = first.split(StringDecoder.decode("", ""));
        String[] secondParts = second.split(StringDecoder.decode("", ""));
        int index;
        // The loop has an empty body; it only advances index past the leading parts that are equal
        // as text.
        for (index = 0; index < firstParts.length && index < secondParts.length && firstParts[index].equals(secondParts[index]); index++) {}
        if (index < firstParts.length && index < secondParts.length) {
            // The first differing part decides the result numerically; for example, parts [1, 10]
            // against [1, 9] differ at index 1, and since 10 > 9 the result is true. A non-numeric
            // part throws NumberFormatException.
            return Integer.signum(Integer.valueOf(firstParts[index]).compareTo(Integer.valueOf(secondParts[index]))) > 0;
        }
        // When one part list is a prefix of the other, the longer one is newer, so [1, 2, 3] beats
        // [1, 2]; equal lists give 0 and return false.
        return Integer.signum(firstParts.length - secondParts.length) > 0;
    }

    public void setRetryDelay(int value) {
        settingsPrefsEditor.putInt(keyRetryDelay, value).apply();
    }

    public boolean isKillSwitch() {
        return settingsPrefs.getBoolean(keyKillSwitch, false);
    }

    public boolean isBypassLan() {
        return settingsPrefs.getBoolean(keyBypassLan, false);
    }

    public void setFirstLaunch(Boolean value) {
        cachePrefsEditor.putBoolean(keyFirstLaunch, value).apply();
    }

    public String getLink() {
        String link = cachePrefs.getString(keyLink, "");
        if (link.isEmpty()) {
            return link;
        }
        // Non-empty links gain a decoded prefix unless they already start with it, so stored
        // values with and without the prefix give the same result.
        return !link.startsWith(StringDecoder.decode("", ""))
                ? StringDecoder.decode("", "") + link : link;
    }

    public String[] getDnsServerPair() {
        String[] parts = settingsPrefs.getString(keyDnsServers, StringDecoder.decode("", ""))
                .split(StringDecoder.decode("", ""));
        // The length test runs on Arrays.toString, which adds brackets and commas; a single part
        // "abc" becomes "[abc]", only 5 characters, so the decoded default pair is returned.
        if (Arrays.toString(parts).length() <= 9) {
            return new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        }
        // Keeps only the first two parts; a longer single-part value comes back as a one-element
        // array.
        return parts.length > 1 ? new String[]{parts[0], parts[1]} : parts;
    }

    public void setShowExtras(boolean value) {
        settingsPrefsEditor.putBoolean(keyShowExtras, value).apply();
    }

    public boolean isUseDnsServers() {
        return settingsPrefs.getBoolean(keyUseDnsServers, true);
    }

    public void setServerHost(String value) {
        cachePrefsEditor.putString(keyServerHost, value).apply();
    }

    public boolean isLicenseKeyValid() {
        try {
            // Hashes the stored licence key with computeHash on the client class and compares the
            // hash with the decrypted reference; any exception becomes a RuntimeException.
            return OpenVPNClient.computeHash(getLicenseKey()).equals(ResponseParser.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(ResponseParser.key)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getResolver() {
        return settingsPrefs.getString(keyResolver, StringDecoder.decode("", ""));
    }

    public void setAccessToken(String value) {
        settingsPrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public boolean hasFullAccess() {
        // Evaluated left to right and stops at the first true. isShowAdvanced defaults to true, so
        // the licence check is reached only when the earlier sources are all false.
        return OpenVPNClient.isProUser() || PromoStatus.isActive() || isPurchased() || isLicenseKeyValid() || isShowAdvanced();
    }

    public int getBackgroundColor() {
        return isDarkTheme() ? appContext.getResources().getColor(ColorIds.backgroundDark) : appContext.getResources().getColor(ColorIds.backgroundLight);
    }

    public void setServerPort(String value) {
        cachePrefsEditor.putString(keyServerPort, value).apply();
    }

    public String getActivationCode() {
        try {
            // Same fallback scheme as getLicenseKey: when nothing is stored, a decrypted built-in
            // value is returned.
            return settingsPrefs.getString(keyActivationCode, ResponseParser.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(ResponseParser.key)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void logAppInfo() {
        // The application name is always logged with a decoded label; the formatted line with the
        // tunnel type is added only when the type differs from a decoded value.
        Logger.logLabeled(StringDecoder.decode("", ""), appContext.getResources().getString(StringIds.appName));
        if (!getTunnelType().equals(StringDecoder.decode("", ""))) {
            Logger.logInfo(String.format(StringDecoder.decode("", ""), getTunnelType(), appContext.getResources().getString(StringIds.appName)));
        }
    }

    public void setTunnelType(String value) {
        settingsPrefsEditor.putString(keyTunnelType, value).apply();
    }

    public boolean isActivationCodeValid() {
        try {
            // Compares the code text directly with the decrypted reference, without the hashing
            // that isLicenseKeyValid applies to the licence key.
            return getActivationCode().equals(ResponseParser.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(ResponseParser.key)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isHostAffixEnabled() {
        return settingsPrefs.getBoolean(keyHostAffix, false);
    }

    public void setAutoScrollLogs(boolean value) {
        settingsPrefsEditor.putBoolean(keyAutoScrollLogs, value).apply();
    }

    public String getAccessToken() {
        try {
            return settingsPrefs.getString(StringDecoder.decode("", ""), "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Modes 1 and 8 never need a payload, nor does a device info text carrying the decoded marker;
     * mode 4 always does. Any other mode, 5 included, needs one only when the resolved payload
     * lacks a decoded marker, so mode 5 with the marker present returns false.
     */
    public boolean requiresPayload() {
        if (getConnectionMode() == 1) {
            return false;
        }
        if (getConnectionMode() == 8) {
            return false;
        }
        if (getDeviceInfoText().contains(StringDecoder.decode("", ""))) {
            return false;
        }
        if (getConnectionMode() == 4) {
            return true;
        }
        boolean plainPayload = !resolveValue(keyPayload).contains(StringDecoder.decode("", ""));
        if (getConnectionMode() == 5) {
            return plainPayload;
        }
        getConnectionMode();
        return plainPayload;
    }

    public void setHideIcon(boolean value) {
        settingsPrefsEditor.putBoolean(keyHideIcon, value).apply();
    }

    public int getPopupTheme() {
        return isDarkTheme() ? StyleIds.popupThemeDark : StyleIds.popupThemeLight;
    }

    // Logs the active network state when forced or when it changed since the last call
    public void logNetworkState(boolean force) {
        String state;
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                // A null active network is recorded as a fixed decoded text, so losing and
                // regaining a network both count as changes.
                state = StringDecoder.decode("", "");
            } else {
                String subtypeName = activeNetworkInfo.getSubtypeName();
                String subtype = subtypeName == null ? "" : subtypeName;
                String extraInfo = activeNetworkInfo.getExtraInfo();
                String extra = extraInfo != null ? extraInfo : "";
                // The state line combines type name, detailed state, extra info and subtype, with
                // null extra info and subtype replaced by "".
                state = String.format(StringDecoder.decode("", ""),
                        activeNetworkInfo.getTypeName(), activeNetworkInfo.getDetailedState(), extra, subtype);
            }
        } catch (Exception e) {
            // A failed query uses the exception message as the state, so it is compared and logged
            // like any other state.
            state = e.getMessage();
        }
        if (force || !state.equals(lastNetworkInfo)) {
            Logger.logInfo(state);
        }
        // Updated whether or not a line was logged, so an unchanged state is logged only once
        // unless force is set.
        lastNetworkInfo = state;
    }

    public void setSecondaryPayload(String value) {
        cachePrefsEditor.putString(keySecondaryPayload, value).apply();
    }

    public void setDnsSecondary(String value) {
        settingsPrefsEditor.putString(keyDnsSecondary, value).apply();
    }

    @Override
    public String toString() {
        // Keeps Object's default identity string.
        return super.toString();
    }

    public boolean shouldShowStatus() {
        // The status flag defaults to true, and isShowAll can force the result to true even when
        // the flag is stored as false.
        return settingsPrefs.getBoolean(keyShowStatus, true) || isShowAll();
    }

    public void setAutoStart(boolean value) {
        settingsPrefsEditor.putBoolean(keyAutoStart, value).apply();
    }

    public void setPurchased(Boolean value) {
        cachePrefsEditor.putBoolean(keyPurchased, value).apply();
    }

    public int getCardColor() {
        return isDarkTheme() ? appContext.getResources().getColor(ColorIds.cardDark) : appContext.getResources().getColor(ColorIds.cardLight);
    }

    public void setShowAdvanced(boolean value) {
        settingsPrefsEditor.putBoolean(keyShowAdvanced, value).apply();
    }

    public void setPasswordSaved(boolean value) {
        settingsPrefsEditor.putBoolean(keySavePassword, value).apply();
    }

    public boolean isLicenseKeyVerified() {
        try {
            // Performs the same hash comparison as isLicenseKeyValid.
            return OpenVPNClient.computeHash(getLicenseKey()).equals(ResponseParser.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(ResponseParser.key)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setDarkTheme(boolean value) {
        settingsPrefsEditor.putBoolean(keyDarkTheme, value).apply();
    }

    public void setJsonConfig(String value) {
        cachePrefsEditor.putString(keyJsonConfig, value).apply();
    }

    public void setCompressionEnabled(boolean value) {
        settingsPrefsEditor.putBoolean(keyCompression, value).apply();
    }

    public void setJsonConfigOverride(String value) {
        cachePrefsEditor.putString(keyJsonConfigOverride, value).apply();
    }

    public boolean isShowSpeed() {
        return settingsPrefs.getBoolean(keyShowSpeed, true);
    }

    public void setCustomHostEnabled(boolean value) {
        settingsPrefsEditor.putBoolean(keyCustomHost, value).apply();
    }

    public void setUsername(String value) {
        cachePrefsEditor.putString(keyUsername, value).apply();
    }

    public boolean isUseProxy() {
        return settingsPrefs.getBoolean(keyUseProxy, false);
    }

    public void setHostSuffix(String value) {
        cachePrefsEditor.putString(keyHostSuffix, value).apply();
    }

    public void setPassword(String value) {
        cachePrefsEditor.putString(keyPassword, value).apply();
    }

    public String getDnsServers() {
        // Returns the raw stored string; getDnsServerPair is the form that splits it and applies
        // the length fallback.
        return settingsPrefs.getString(keyDnsServers, StringDecoder.decode("", ""));
    }

    public String getConnectionType() {
        // getConnectionType and getMode both return the tunnel type string, while getTunnelMode
        // and getProxyType both return the numeric connection mode.
        return getTunnelType();
    }

    public String getMode() {
        return getTunnelType();
    }

    public int getTunnelMode() {
        return getConnectionMode();
    }

    public int getProxyType() {
        return getConnectionMode();
    }

    public String getConnectionSubMode() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public String getThemeName() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public boolean isAutoStartEnabled() {
        return isAutoStart();
    }

    public boolean isCustomDnsEnabled() {
        return isUseDnsServers();
    }

    public boolean isRemoteAddressEnabled() {
        return isUseUdpgw();
    }

    public String getRemoteAddress() {
        // Joins a decoded prefix with the port from getUdgpw, which defaults to 7300.
        return StringDecoder.decode("", "") + getUdgpw();
    }

    public String getLocalPort() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public String getProfileName() {
        return resolveValue(keyServerName);
    }

    public boolean isAppFilterEnabled() {
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public Set getFilteredPackages() {
        // Returns the same stored set as getAllowedApps.
        return getAllowedApps();
    }

    public int getPingInterval() {
        // Defaults to 5 when unset.
        return settingsPrefs.getInt(StringDecoder.decode("", ""), 5);
    }

    public boolean isTimedCheckEnabled() {
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    public boolean shouldShowNetwork() {
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public void shouldShowVersionWarning() {
        // Returns nothing and only logs the app information through logAppInfo.
        logAppInfo();
    }

    public String getStringUnkeyed2() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setStringP0(String value) {
        settingsPrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public void setStringG(String value) {
        // Writes through setAccessToken, so it shares that key and overwrites the same stored
        // token.
        setAccessToken(value);
    }

    public void setSwitchUnkeyed(boolean value) {
        settingsPrefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public void setConfigFlag(boolean value) {
        settingsPrefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public String buildConfigString() {
        // Each of the following one-line getters returns another getter's result, so changing the
        // target changes them too.
        return getFormattedJsonConfig();
    }

    public int getPrimaryColor() {
        return getAccentColor();
    }

    public int getThemeColor() {
        return getAccentColor();
    }

    public int getHighlightColor() {
        return getSubtitleColor();
    }

    public int getTextColor() {
        return getTitleColor();
    }

    public boolean isLightTheme() {
        return !isDarkTheme();
    }

    public String getProjectId() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setProjectId(String value) {
        settingsPrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public String getMintVpnVersion() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setMintVpnVersion(String value) {
        settingsPrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public String getDnsDomain() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setDnsDomain(String value) {
        settingsPrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public int getUdgpwStatus() {
        // Defaults to 0 when no status has been stored.
        return settingsPrefs.getInt(StringDecoder.decode("", ""), 0);
    }

    public void setUdgpwStatus(int value) {
        settingsPrefsEditor.putInt(StringDecoder.decode("", ""), value).apply();
    }

    public int getUdgpw() {
        // Defaults to 7300, which getRemoteAddress then appends to its prefix.
        return settingsPrefs.getInt(StringDecoder.decode("", ""), 7300);
    }

    public void setUdgpw(int value) {
        settingsPrefsEditor.putInt(StringDecoder.decode("", ""), value).apply();
    }

    // The two texts stored together, split at their separator; a missing part is null
    public String[] getBugsAndFeatures() {
        // The limit of 2 keeps any later separators inside the second text, and copyOf pads a
        // one-part result to two entries.
        return Arrays.copyOf(settingsPrefs.getString(StringDecoder.decode("", ""), "").split(StringDecoder.decode("", ""), 2), 2);
    }

    public void setBugsAndFeatures(String value) {
        settingsPrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isAdmobEnabled() {
        // Every feature flag from here down to isDtlsEnabled defaults to false when unset and is
        // stored with apply like the other setters.
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public void setAdmobEnabled(boolean value) {
        settingsPrefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isFclogEnabled() {
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public void setFclogEnabled(boolean value) {
        settingsPrefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isMintVpnEnabled() {
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public void setMintVpnEnabled(boolean value) {
        settingsPrefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isFbBnEnabled() {
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public void setFbBnEnabled(boolean value) {
        settingsPrefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isFbadEnabled() {
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public void setFbadEnabled(boolean value) {
        settingsPrefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isDnsBypassEnabled() {
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public void setDnsBypassEnabled(boolean value) {
        settingsPrefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isNhCoreEnabled() {
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public void setNhCoreEnabled(boolean value) {
        settingsPrefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isDtlsEnabled() {
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public void setDtlsEnabled(boolean value) {
        settingsPrefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public String getUpdates() {
        // Returns the stored text, or "" when nothing has been saved.
        return settingsPrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setUpdates(String value) {
        settingsPrefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    // True while the stored licence key is still the built-in one
    public boolean isKeyMatching() {
        // Compares the stored key text, not its hash, with the decrypted built-in value;
        // Objects.equals returns false rather than throwing when either side is null.
        return Objects.equals(getLicenseKey(), ResponseParser.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(ResponseParser.key)));
    }
}
