package app.pridevex.vpncore.mountainsshvpn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.pridevex.vpncore.mountainsshvpn.activities.MmkvProvider;

/** The Application's start, as Robolectric creates it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PrideVexApplicationTest {

    @Test
    public void startSetsUpPrefsAndTheKeyValueStore() {
        PrideVexApplication app = PrideVexApplication.getInstance();
        assertNotNull(app);
        assertNotNull(PrideVexApplication.getNamedPrefs());
        assertSame(app, unnamed.AppUtils.getAppContext());
        // MmkvProvider opens its store only once the Application has initialised MMKV
        assertNotNull(MmkvProvider.INSTANCE.invoke());
    }
}
