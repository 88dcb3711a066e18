package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings rules that advanceSettings' fields rest on. Every hidden key is "", so each check reads back its own
 * last write only.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Test
    public void advanceSettingsValuesFollowTheirStoringRules() {
        SettingsManager settings = new SettingsManager(RuntimeEnvironment.getApplication());

        // a DNS servers text of up to 9 characters is replaced by the default
        settings.setDnsServers("127.0.0.10");
        assertEquals("127.0.0.10", settings.getDnsServers());
        settings.setDnsServers("127.0.0.1");
        assertEquals(StringDecoder.decode("", ""), settings.getDnsServers());

        // bugs and features are stored as one text; a missing second part reads as null
        settings.setBugsAndFeatures("");
        assertArrayEquals(new String[]{"", null}, settings.getBugsAndFeatures());

        // the screens' theme colour is the accent colour under its other names
        settings.setAccentColor(0xFF123456);
        assertEquals(0xFF123456, settings.getThemeColor());
        assertEquals(0xFF123456, settings.getPrimaryColor());
    }
}
