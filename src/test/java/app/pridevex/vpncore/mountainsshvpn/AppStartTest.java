package app.pridevex.vpncore.mountainsshvpn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.pridevex.vpncore.mountainsshvpn.activities.LoginActivity;
import unnamed.ViewIds;

/** The app's start: README's start command runs this test alone and prints the screen that it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsLoginScreen() {
        Activity screen = AppStart.launch();
        System.out.println(AppStart.describe(screen));
        assertTrue(screen instanceof LoginActivity);
        assertNotNull(screen.findViewById(ViewIds.et_username));
        assertNotNull(screen.findViewById(ViewIds.et_password));
        assertNotNull(screen.findViewById(ViewIds.btn_signIn));
    }
}
