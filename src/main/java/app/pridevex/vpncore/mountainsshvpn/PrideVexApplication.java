/*
 * Sets up process-wide state when the app process starts: it keeps a static reference to the
 * Application and opens two preference stores that other classes read through the static getters.
 * It also records whether the stored value under versionKey differs from 31. These statics are
 * only valid after onCreate has run; LoginActivity, for example, reads getNamedPrefs when it is
 * created.
 */
package app.pridevex.vpncore.mountainsshvpn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.pridevex.vpncore.mountainsshvpn.activities.OpenVPNClient;
import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;

import com.tencent.mmkv.MMKV;

import unnamed.AppUtils;
import unnamed.CrashReporter;
import unnamed.SettingsManager;
import unnamed.StringDecoder;

public class PrideVexApplication extends Application {
    /**
     * Assigned in onCreate and null before that, so getInstance and getStringRes throw a
     * NullPointerException if they are called earlier.
     */
    public static PrideVexApplication instance;

    public static SharedPreferences defaultPrefs, namedPrefs;

    public static final String versionKey = StringDecoder.decode("", "");

    public static final String prefsName = StringDecoder.decode("", "");

    public static boolean migrationNeeded = false;

    public static PrideVexApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getDefaultPrefs() {
        return defaultPrefs;
    }

    public static SharedPreferences getNamedPrefs() {
        return namedPrefs;
    }

    public static String getStringRes(int id) {
        return getInstance().getResources().getString(id);
    }

    /**
     * On API 28 and above this requests signing certificates, and below that the legacy
     * signatures; it returns null when the package is not installed, so callers must check for
     * null.
     */
    public PackageInfo getPackageInfo2(String pack) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return getPackageManager().getPackageInfo(pack, PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                return getPackageManager().getPackageInfo(pack, PackageManager.GET_SIGNATURES);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        CrashReporter.install(this);

        namedPrefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Any stored value other than 31 marks migration as needed, including the default 0 on a
        // fresh install: a stored 30 gives true and a stored 31 gives false.
        migrationNeeded = defaultPrefs.getInt(versionKey, 0) != 31;

        if (migrationNeeded) {
            // Writes 31 back, so the flag is true only on the first start after the value differs;
            // the static flag stays true for the rest of this process.
            defaultPrefs.edit().putInt(versionKey, 31).apply();
        }

        // The return value is discarded; the call is made only to create the singleton during
        // startup.
        FileUtils.getInstance();

        SettingsManager.getInstance(this);
        // Must follow getInstance on the line above, which creates the settings singleton this
        // registration uses.
        SettingsManager.setLaunchActivity(OpenVPNClient.class);

        AppUtils utils = new AppUtils(this);
        utils.applyFont(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        // Initialised last, so nothing may use MMKV before onCreate finishes.
        MMKV.initialize(this);
    }

}
