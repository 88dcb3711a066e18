package app.pridevex.vpncore.mountainsshvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.pridevex.vpncore.mountainsshvpn.AppStart;
import app.pridevex.vpncore.mountainsshvpn.R;
import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;
import unnamed.ResourceIds;
import unnamed.SettingsManager;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * The screens with their layouts and id holders. LoginActivity is AppStartTest's. advanceSettings and wifiTethering
 * are opened from the main screen; both stop in onCreate at SettingsManager.isDarkTheme() (an int is stored under the
 * hidden key ""), after their layouts are set, so their views are checked as far as that.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The settings live in statics that outlast a test: the next test's Application makes its own again. */
    @After
    public void dropSettings() {
        SettingsManager.instance = null;
    }

    @Test
    public void splashHandsOnToLoginAfterItsDelayOnly() {
        long created = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // showing the screen moves the clock a frame on; the delay counts from onCreate
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenOpensAdvanceSettingsWithItsViewsAndServiceCodesDialog() {
        Activity main = openMainScreen();
        main.findViewById(R.id.open_advance_settings).performClick();
        advanceSettings screen = (advanceSettings) AppStart.next(main);

        Toolbar toolbar = screen.findViewById(ViewIds.toolbar_main);
        assertEquals(screen.getString(ResourceIds.app_name), toolbar.getTitle());
        int[] ids = {ViewIds.ads_section, ViewIds.general_section, ViewIds.custom_vpn, ViewIds.service_codes,
                ViewIds.profile_section_general, ViewIds.profile_top_check_admob, ViewIds.profile_top_check_fclog,
                ViewIds.profile_top_check_mint_vpn, ViewIds.profile_top_check_fb_bn, ViewIds.profile_top_check_fbad,
                ViewIds.profile_top_check_dns_bypass, ViewIds.profile_top_check_nh_core, ViewIds.profile_top_check_dtls,
                ViewIds.profile_check_connect_on_boot, ViewIds.profile_check_admob, ViewIds.profile_check_fclog,
                ViewIds.profile_check_mint_vpn, ViewIds.profile_check_fb_bn, ViewIds.profile_check_fbad,
                ViewIds.profile_check_dns_bypass, ViewIds.profile_check_nh_core, ViewIds.profile_check_dtls,
                ViewIds.inputLayout_project_id, ViewIds.inputLayout_bugs, ViewIds.inputLayout_features,
                ViewIds.inputLayout_updates, ViewIds.inputLayout_mint_vpn_version, ViewIds.inputLayout_udgpw_status,
                ViewIds.inputLayout_dns_servers, ViewIds.inputLayout_dns_domain, ViewIds.inputLayout_udgpw,
                ViewIds.field_project_id, ViewIds.field_bugs, ViewIds.field_features, ViewIds.field_updates,
                ViewIds.field_mint_vpn_version, ViewIds.field_udgpw_status, ViewIds.field_dns_servers,
                ViewIds.field_dns_domain, ViewIds.field_udgpw};
        for (int id : ids) {
            assertNotNull(screen.getResources().getResourceEntryName(id), screen.findViewById(id));
        }
        TextView first = screen.findViewById(ViewIds.txt_a);
        TextView second = screen.findViewById(ViewIds.txt_b);

        // The service codes dialog opens unless editing is locked
        screen.showEditDialog(first, second, true, null);
        assertNull(ShadowDialog.getLatestDialog());
        screen.showEditDialog(first, second, false, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void advanceSettingsSavesWhatTheUserEntersAndTicks() {
        // Without the Application's int under the hidden key, the start gets past the theme reads and sets the
        // listeners; it then stops where the fields it has just saved (strings, same key) are read back as an int.
        SharedPreferences settings = SettingsManager.settingsPrefs;
        String key = StringDecoder.decode("", "");
        settings.edit().remove(key).commit();
        ActivityController<advanceSettings> controller = Robolectric.buildActivity(advanceSettings.class);
        try {
            controller.setup();
        } catch (RuntimeException expected) {
        }
        advanceSettings screen = controller.get();

        screen.editTexts[3].setText("weekly");
        assertEquals("weekly", settings.getString(key, null));
        // Numbers out of int range or a lone minus are not saved, and do not crash the screen
        screen.editTexts[5].setText("99999999999");
        screen.editTexts[8].setText("-");
        assertEquals("weekly", settings.getString(key, null));

        screen.checkBoxes[0].performClick();
        assertTrue(settings.getBoolean(key, false));
        screen.checkBoxes[0].performClick();
        assertFalse(settings.getBoolean(key, true));
        screen.checkBoxes[8].performClick();
        assertTrue(settings.getBoolean(key, false));
    }

    @Test
    public void mainScreenOpensWifiTetheringWithItsViews() {
        Activity main = openMainScreen();
        main.findViewById(R.id.open_wifi_tethering).performClick();
        Activity screen = AppStart.next(main);

        assertTrue(screen instanceof wifiTethering);
        Toolbar toolbar = screen.findViewById(ViewIds.l5);
        assertEquals(screen.getString(StringIds.wifi_tethering), toolbar.getTitle());
        EditText port = screen.findViewById(ViewIds.A3);
        Button start = screen.findViewById(ViewIds.U4);
        Button stop = screen.findViewById(ViewIds.Y4);
        Button info = screen.findViewById(ViewIds.j2);
        Button refresh = screen.findViewById(ViewIds.Q3);
        ImageView settings = screen.findViewById(ViewIds.k);
        TextView status = screen.findViewById(ViewIds.K3);
        TextView address = screen.findViewById(ViewIds.L3);
        for (Object view : new Object[]{port, start, stop, info, refresh, settings, status, address,
                screen.findViewById(ViewIds.V4), screen.findViewById(ViewIds.Z4)}) {
            assertNotNull(view);
        }
    }

    /** The main screen as Android runs it: its bound service answers with the service's own binder. */
    private static Activity openMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrideVexService.class),
                Robolectric.buildService(PrideVexService.class).create().get().onBind(null));
        return Robolectric.buildActivity(OpenVPNClient.class).setup().get();
    }
}
