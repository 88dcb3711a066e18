package app.pridevex.vpncore.mountainsshvpn.activities;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;

import unnamed.SettingsManager;

/** Base of the app's screens: the settings, the stored preferences and the string resources. */
public class OpenVPNClientBase extends AppCompatActivity {

    public SettingsManager getConfig() {
        return SettingsManager.getInstance(this);
    }

    public SharedPreferences getPref() {
        return PrideVexApplication.getNamedPrefs();
    }

    public String resString(int id) {
        return getResources().getString(id);
    }
}
