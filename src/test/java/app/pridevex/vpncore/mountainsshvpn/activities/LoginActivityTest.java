package app.pridevex.vpncore.mountainsshvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.pridevex.vpncore.mountainsshvpn.AppStart;
import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;
import unnamed.SettingsManager;
import unnamed.StringDecoder;

/**
 * The sign-in screen from the app's start. Its start stops in onCreate's remote check (the network check asks for a
 * system service by a hidden name, then the toast reads the theme flag under the key the Application keeps an int
 * under), after the saved user and password are shown: both are read under the same hidden key.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The settings live in statics that outlast a test: the next test's Application makes its own again. */
    @After
    public void dropSettings() {
        SettingsManager.instance = null;
    }

    @Test
    public void startShowsTheSavedUserAndPassword() {
        PrideVexApplication.getNamedPrefs().edit().putString(StringDecoder.decode("", ""), "saved").commit();

        LoginActivity login = (LoginActivity) AppStart.launch();
        System.out.println(AppStart.describe(login));

        assertEquals("saved", login.log.getText().toString());
        assertEquals("saved", login.pas.getText().toString());
    }

    @Test
    public void leavingTheScreenStopsItsPolling() {
        // Without the Application's int under the hidden key, the theme reads get their defaults and onCreate ends
        SettingsManager.settingsPrefs.edit().remove(StringDecoder.decode("", "")).commit();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.syncHandler.hasCallbacks(login.pollRunnable));

        screen.pause().stop().destroy();
        assertFalse(login.syncHandler.hasCallbacks(login.pollRunnable));
    }
}
