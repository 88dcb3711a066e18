package app.pridevex.vpncore.mountainsshvpn.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.pridevex.vpncore.mountainsshvpn.AppStart;
import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;
import unnamed.StringDecoder;

/**
 * The sign-in screen from the app's start. Its start stops in onCreate's remote check (the network check asks for a
 * system service by a hidden name, then the toast reads the theme flag under the key the Application keeps an int
 * under), after the saved user and password are shown: both are read under the same hidden key.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startShowsTheSavedUserAndPassword() {
        PrideVexApplication.getNamedPrefs().edit().putString(StringDecoder.decode("", ""), "saved").commit();

        LoginActivity login = (LoginActivity) AppStart.launch();
        System.out.println(AppStart.describe(login));

        assertEquals("saved", login.log.getText().toString());
        assertEquals("saved", login.pas.getText().toString());
    }
}
